/*
 * Hosts the settings screen: onCreate inflates the layout, makes the toolbar the action bar with
 * an up arrow and the settings title, then puts a new SettingsFragment into the content container.
 * The companion start method launches this activity from any context with an explicit intent.
 */
package com.pellarel.android.presentation.settings

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import com.pellarel.android.R
import com.pellarel.android.core.UserActivity

class SettingsActivity : UserActivity() {
    private lateinit var settingsFragment: SettingsFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_settings)
        settingsFragment = SettingsFragment()

        val toolbar: Toolbar? = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        val actionbar = supportActionBar
        actionbar?.setDisplayHomeAsUpEnabled(true)
        actionbar?.setDisplayShowHomeEnabled(true)
        actionbar?.setTitle(R.string.settings)

        // Replace, not add, so the container holds only this fragment, and this runs again on
        // every onCreate.
        val ft = supportFragmentManager.beginTransaction()
        ft.replace(R.id.content, settingsFragment).commit()
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, SettingsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
