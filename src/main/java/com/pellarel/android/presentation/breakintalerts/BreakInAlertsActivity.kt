/*
 * Lists saved break-in alert files, ordered by file name descending. On each start it reloads
 * them, clears the unseen-alert counter and, while the feature flag is still off, asks the user to
 * enable it. The list is one mutable list handed to the adapter by reference, so onStart refills
 * it in place and notifies the adapter instead of building a new one. Both values live in the
 * preferences file named after the package plus "_preferences". Answering yes writes the flag only
 * inside the block given to withCameraPermission, and answering no closes the screen.
 */
package com.pellarel.android.presentation.breakintalerts

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pellarel.android.R
import com.pellarel.android.core.UserActivity
import com.pellarel.android.core.extension.withCameraPermission
import com.pellarel.android.etc.FileUtils
import com.pellarel.android.presentation.breakintalerts.component.adapter.EventsAdapter
import java.io.File

class BreakInAlertsActivity : UserActivity() {
    lateinit var itemListView: RecyclerView

    /**
     * The adapter holds this same instance, so it must be mutated in place and never reassigned.
     */
    private val eventFileList = mutableListOf<File>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_events)
        initUI()
    }

    override fun onStart() {
        super.onStart()
        val files: List<File> = FileUtils.listAlertFiles(this)
        eventFileList.clear()
        // Names are compared as strings without extensions, so "9.jpg" comes before "10.jpg" and
        // "b.jpg" before "a.jpg".
        eventFileList.addAll(files.sortedByDescending { it.nameWithoutExtension })
        // The adapter is set in onCreate, so it exists by now and the safe call only guards the
        // nullable type.
        itemListView.adapter?.notifyDataSetChanged()

        // Reset the unseen break-in alerts counter
        getSharedPreferences(packageName + "_preferences", Context.MODE_PRIVATE)
            .edit()
            .putInt("break_in_alerts_count", 0)
            .apply()

        // Runs on every start, so the dialog comes back each time while the flag is still false.
        checkPermissions()
    }

    private fun initUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
            it.setTitle(R.string.break_in_alerts_toolbar_title)
        }

        itemListView = findViewById<RecyclerView>(R.id.itemListView)
        itemListView.adapter = EventsAdapter(this, eventFileList)
        itemListView.layoutManager = LinearLayoutManager(this)
    }

    private fun checkPermissions() {
        val preferences = getSharedPreferences(
            packageName + "_preferences",
            Context.MODE_PRIVATE
        )
        // A missing flag counts as off.
        if (!preferences.getBoolean("user_break_in_alerts", false)) {
            MaterialAlertDialogBuilder(this).apply {
                setTitle(R.string.activate_break_in_alerts_dialog_title)
                setMessage(R.string.activate_break_in_alerts_dialog_content)
                // The flag is set inside the permission block, so it stays false unless that block
                // runs.
                setPositiveButton(R.string.yes, { _, _ ->
                    this@BreakInAlertsActivity.withCameraPermission {
                        context.getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
                            .edit()
                            .putBoolean("user_break_in_alerts", true)
                            .apply()
                    }
                })
                // Declining closes the whole screen, not just the dialog.
                setNegativeButton(R.string.no, { _, _ ->
                    finish()
                })
            }.show()
        }
    }

    companion object {
        /**
         * Launches this screen from any context with a plain explicit intent.
         */
        fun start(context: Context) {
            val intent = Intent(context, BreakInAlertsActivity::class.java)
            context.startActivity(intent)
        }
    }
}
