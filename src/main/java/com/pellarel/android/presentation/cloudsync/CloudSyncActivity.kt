/*
 * Runs the cloud sync screen, which shows local and cloud storage usage, the signed-in email and
 * buttons to turn sync on or off. The injected presenter is attached in onResume and fills the
 * screen through the set methods here. Activation starts the billing flow, and deactivation
 * reaches the presenter only after a confirmation dialog.
 */
package com.pellarel.android.presentation.cloudsync

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View.GONE
import android.view.View.VISIBLE
import com.afollestad.materialdialogs.MaterialDialog
import com.android.billingclient.api.PurchasesUpdatedListener
import com.pellarel.android.R
import com.pellarel.android.core.TechnicalActivity
import com.pellarel.android.core.extension.getApp
import com.pellarel.android.core.extension.hide
import com.pellarel.android.core.extension.prettySize
import com.pellarel.android.core.extension.show
import com.pellarel.android.core.vp.BaseBillableActivityView
import kotlinx.android.synthetic.main.activity_cloud_sync.*
import javax.inject.Inject

class CloudSyncActivity : BaseBillableActivityView<CloudSyncContract.View, CloudSyncContract.Presenter>(),
        CloudSyncContract.View, PurchasesUpdatedListener {

    @Inject
    override lateinit var presenter: CloudSyncContract.Presenter


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must happen before onResume uses the presenter, so it comes right after
        // super.onCreate.
        getApp().appComponent.cloudSyncComponent.inject(this)
        setContentView(R.layout.activity_cloud_sync)
        initUI()
    }


    private fun initUI() {
        setSupportActionBar(toolbar)
        supportActionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setDisplayShowHomeEnabled(true)
        }

        activateCloudSyncBtn.setOnClickListener {
            launchBillingFlow()
        }
        deactivateCloudSyncBtn.setOnClickListener {
            MaterialDialog(this).show {
                title(R.string.deactivate)
                message(R.string.cloud_sync_deactivate_dialog_message)
                // Only the Yes button deactivates sync; Cancel closes the dialog and does nothing
                // else.
                positiveButton(R.string.yes) {
                    presenter.deactivateCloudSync()
                }
                negativeButton(R.string.cancel)
            }
        }

        // The button is hidden at creation, so its listener below only matters if something shows
        // it again.
        technicalScreenBtn.visibility = GONE
        technicalScreenBtn.setOnClickListener {
            TechnicalActivity.start(it.context)
        }
    }

    override fun onResume() {
        super.onResume()
        // Attaching hands this view to the presenter. It runs on every resume, not once, so the
        // presenter can refill the screen whenever it comes back to the foreground.
        presenter.attachView(this)
    }

    override fun setLocalStorageUsage(storageUsed: Long, itemsCount: Int) {
        localStorageItemsCount.text = "$itemsCount"
        localStorageStorageUsed.text = storageUsed.prettySize()
    }

    override fun setCloudStorageUsage(storageUsed: Long, itemsCount: Int) {
        remoteStorageItemsCount.text = "$itemsCount"
        remoteStorageStorageUsed.text = storageUsed.prettySize()
    }

    override fun setCloudSyncState(state: SyncState) {
        // At most one of the two buttons is visible at a time: INACTIVE shows activate, and ACTIVE
        // shows deactivate.
        activateCloudSyncBtn.visibility = if(state == SyncState.INACTIVE) VISIBLE else GONE
        deactivateCloudSyncBtn.visibility = if(state == SyncState.ACTIVE) VISIBLE else GONE
    }

    override fun setUserEmail(email: String?) {
        // A null email hides the field instead of showing an empty label.
        if (email != null) {
            userEmail.text = email
            userEmail.show()
        } else {
            userEmail.hide()
        }
    }

    companion object {
        fun start(context: Context) {
            context.startActivity(Intent(context, CloudSyncActivity::class.java))
        }
    }
}
