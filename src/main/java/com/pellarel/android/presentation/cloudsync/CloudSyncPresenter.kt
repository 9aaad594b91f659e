/*
 * Loads what the cloud sync screen shows and carries out deactivation. All work runs in coroutines
 * on the main dispatcher under one Job. Results reach the view only while one is attached, and any
 * exception goes to viewError.
 */
package com.pellarel.android.presentation.cloudsync

import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.service.PinboxApiService
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

class CloudSyncPresenter @Inject constructor(
        private val pinboxApiService: PinboxApiService,
        private val fileIndexDatabase: FileIndexDatabase,
        private val authData: AuthenticationData) : CloudSyncContract.Presenter(), CoroutineScope {

    private val job = Job()
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    override fun onViewAttached(view: CloudSyncContract.View) {
        loadState()
    }

    private fun loadState() {
        view?.setUserEmail(authData.userEmail)
        // Email and sync state are set at once, before the coroutine reads storage.
        view?.setCloudSyncState(if(authData.isSyncEnabled) SyncState.ACTIVE else SyncState.INACTIVE)
        launch {
            try {
                val localFiles = fileIndexDatabase.localFileIndexDao().getAll()
                // Usage is the sum of the entities' sizes, so an empty index gives 0 bytes and 0
                // items.
                view?.setLocalStorageUsage(localFiles.map { it.size }.sum(), localFiles.size)
                // Cloud usage is fetched only when authorized; otherwise the cloud fields keep
                // their previous values.
                if (authData.isAuthorized) {
                    val remoteFiles = pinboxApiService.get(null)
                    view?.setCloudStorageUsage(remoteFiles.map { it.size }.sum(), remoteFiles.size)
                }
            } catch (t: Throwable) {
                view?.viewError(t)
            }
        }
    }

    override fun deactivateCloudSync() {
        launch {
            try {
                authData.reset()
                val dao = fileIndexDatabase.localFileIndexDao()
                // Only entries in STATE_SYNCED are deleted; other local entries stay in the index.
                dao.getAll()
                        .filter{entity -> entity.syncState == File.STATE_SYNCED}
                        .forEach { entity -> dao.delete(entity) }
            } catch (t: Throwable) {
                view?.viewError(t)
            }
            // Runs after the try block even when it failed, so the screen is refreshed either way.
            loadState()
        }
    }

    override fun onViewDetached() {
    }
}
