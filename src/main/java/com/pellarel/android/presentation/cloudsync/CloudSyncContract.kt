/*
 * Defines both sides of the cloud sync screen: what the view can be told (usage, sync state,
 * email) and the one user action the presenter handles, deactivation.
 */
package com.pellarel.android.presentation.cloudsync

interface CloudSyncContract {
    interface View : com.pellarel.android.core.vp.View{
        fun setLocalStorageUsage(storageUsed: Long, itemsCount: Int)
        fun setCloudStorageUsage(storageUsed: Long, itemsCount: Int)
        fun setCloudSyncState(state: SyncState)
        fun setUserEmail(email: String?)
    }

    abstract class Presenter : com.pellarel.android.core.vp.Presenter<View>() {
        abstract fun deactivateCloudSync()
    }
}
