/*
 * Keeps a local file index database and a remote album/file service in step as a WorkManager
 * coroutine job. doWork runs the local-to-remote pass first and the remote-to-local pass second,
 * with start and finish broadcasts around them and a progress broadcast per processed item. The
 * outgoing pass creates missing albums, pushes album renames and file parent changes, uploads new
 * files, then deletes remotely what was deleted locally. The incoming pass adds index rows for
 * unseen remote items, links them to local albums, then downloads missing content. Dependencies
 * are injected in init, so they are ready before any pass runs.
 */
package com.pellarel.android.service

import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pellarel.android.Application
import com.pellarel.android.core.util.LogUtil
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.datastore.PBDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.entity.File
import javax.inject.Inject

class CloudSyncWorker(private val context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {

    @Inject
    lateinit var pinboxApiService: PinboxApiService

    @Inject
    lateinit var remoteDataStorage: PBDataStorage

    @Inject
    lateinit var localDataStorage: LocalDataStorage

    @Inject
    lateinit var localFileIndexDatabase: FileIndexDatabase

    /**
     * The cast throws ClassCastException unless the context passed in is the Application; the
     * lateinit fields would throw if used before this injection.
     */
    init {
        (context as Application).appComponent.inject(this)
    }

    private suspend fun remoteToLocalSync() {

        Log.i(LOG_TAG, "perform remote to local sync")

        val dao = localFileIndexDatabase.localFileIndexDao()

        val localFiles = dao.getAll()
        val deletedLocalFiles = dao.getDeleted()

        // Deleted rows are included so an item deleted locally whose remote delete failed is not
        // pulled back in as new.
        val localFileRemoteIds = (localFiles + deletedLocalFiles).map { it.remoteId }

        // pull index
        pinboxApiService
                .getAll()
                .filter {
                    !localFileRemoteIds.contains(it.id)
                }
                .forEach {
                    Log.i(LOG_TAG, "pull index for item #${it.id}")

                    // Remote id, remote parent id and remote content key come from the server
                    // item; local album linking and content are filled in by the two steps below.
                    val localFile = File(
                            0,
                            null,
                            it.name,
                            it.size,
                            it.createdAt,
                            it.mimeType,
                            false,
                            null,
                            it.id,
                            it.parentId,
                            it.contentKey)

                    dao.create(localFile)

                    context.sendBroadcast(Intent("com.pellarel.android.SYNC_ITEM_PROCESSED"))
                }

        // link albums
        dao.getAll().filter { it.remoteParentId != null && it.parentId == null }.forEach {

            // If no local row carries the parent's remote id, parentId stays null and the item is
            // retried on the next run, though the progress broadcast still fires.
            val parent = dao.getAll().find { item -> item.remoteId == it.remoteParentId }
            if (parent != null) {
                dao.setParentId(it.id, parent.id)
            }

            Log.i(LOG_TAG, "perform album linking for item #${it.id}")

            context.sendBroadcast(Intent("com.pellarel.android.SYNC_ITEM_PROCESSED"))
        }

        // pull file content
        dao.getAll().filter { it.remoteContentKey != null && it.contentKey == null }.forEach {
            Log.i(LOG_TAG, "pull content for item #${it.remoteId}")

            try {
                // use closes the remote stream even if the local put throws; a failure is logged,
                // contentKey stays null and the download is retried next run.
                val contentKey = remoteDataStorage.getStream(it.remoteContentKey!!).use { stream ->
                    localDataStorage.put(stream)
                }

                dao.setContentKey(it.id, contentKey)

                context.sendBroadcast(Intent("com.pellarel.android.SYNC_ITEM_PROCESSED"))
            } catch (ex: Exception) {
                LogUtil.logError(ex)
            }

        }

        Log.i(LOG_TAG, "finish remote to local sync")

    }

    private suspend fun localToRemoteSync() {

        Log.i(LOG_TAG, "perform local to remote sync")

        val dao = localFileIndexDatabase.localFileIndexDao()

        // push albums
        dao.getAll().filter { it.remoteId == null && it.isFolder }.forEach {
            Log.i(LOG_TAG, "push index for item #${it.id}")

            // The server knows the parent album by its remote id, set once that album is pushed.
            val album = pinboxApiService.createAlbum(it.name, dao.getAll().find { parent -> parent.id == it.parentId }?.remoteId)

            dao.setRemoteId(it.id, album.id)
        }

        // rename albums
        val localFolders = dao.getAll().filter { it.isFolder && it.remoteId != null }
        val remoteFolders = pinboxApiService.getAll().filter { it.isFolder }
        // A null remote value means the server no longer lists that album, so it is skipped below.
        val folderMap = localFolders.map { local ->
            Pair(local, remoteFolders.find { it.id == local.remoteId })
        }.toMap()

        for ((local, remote) in folderMap) {

            if (remote == null) {
                continue
            }

            if (local.name != remote.name) {
                pinboxApiService.rename(remote.id, local.name)

                Log.i(LOG_TAG, "update album name item #${remote.id}")
            }

        }

        // change parents
        val localFiles = dao.getAll().filter { it.remoteId != null && !it.isFolder }
        val remoteFiles = pinboxApiService.getAll().filter { !it.isFolder }
        val fileMap = localFiles.map { local ->
            Pair(local, remoteFiles.find { it.id == local.remoteId })
        }.toMap()

        for ((local, remote) in fileMap) {

            // Only folders with a remote id are in localFolders, so a file whose album has none is
            // moved to the remote root, e.g. parentId 5 on album remote id 42 with remoteParentId
            // null calls setParentId(remote, 42).
            val localParent = localFolders.find { it.id == local.parentId }

            if (remote == null) {
                continue
            }

            if (local.remoteParentId != localParent?.remoteId) {
                pinboxApiService.setParentId(remote.id, localParent?.remoteId)

                dao.setRemoteParentId(local.id, localParent?.remoteId)

                Log.i(LOG_TAG, "change parent for item #${remote.id}")
            }

        }

        // push files
        val folders = dao.getAll().filter { it.isFolder }

        dao.getAll().filter { it.remoteId == null && !it.isFolder }.forEach {

            val parent = folders.find { item -> item.id == it.parentId }

            try {
                Log.i(LOG_TAG, "push data for item #${it.id}")

                // A null contentKey throws here and is caught below. Content is uploaded before
                // the index entry; if createFile fails, remoteId stays null and the upload repeats
                // next run.
                val contentKey = remoteDataStorage.put(localDataStorage.getFile(it.contentKey!!))

                dao.setRemoteContentKey(it.id, contentKey)

                Log.i(LOG_TAG, "push index for item #${it.id}")
                val file = pinboxApiService.createFile(it.name, contentKey, it.mimeType, it.size, parent?.remoteId)

                dao.setRemoteId(it.id, file.id)

                context.sendBroadcast(Intent("com.pellarel.android.SYNC_ITEM_PROCESSED"))
            } catch (ex: Exception) {
                LogUtil.logError(ex)
            }

        }

        // remove deleted items
        val deletedFiles = dao.getDeleted().sortedBy { it.isFolder }

        for (file in deletedFiles) {
            // An item never pushed has no remote id; it is skipped and its row is kept.
            val remoteFileId = file.remoteId ?: continue

            try {
                Log.i(LOG_TAG, "remove item #$remoteFileId")

                pinboxApiService.delete(remoteFileId)

                // The local row is removed only after the remote delete succeeds.
                dao.delete(file)
            } catch (ex: Exception) {
                LogUtil.logError(ex)
            }

        }

        Log.i(LOG_TAG, "finish local to remote sync")
    }

    override suspend fun doWork(): Result {

        Log.i(LOG_TAG, "start sync")

        context.sendBroadcast(Intent("com.pellarel.android.SYNC_STARTED"))

        return try {

            // Outgoing changes go first so local deletions, renames and moves reach the server
            // before its state is pulled back.
            localToRemoteSync()
            remoteToLocalSync()

            Result.success();

        }
        catch (ex: Exception) {

            // Anything not caught per item, such as a failed getAll, aborts both passes and fails
            // the job.
            Log.e(LOG_TAG, "sync error", ex)

            Result.failure();

        } finally {

            Log.i(LOG_TAG, "finish sync")

            // Runs on success and failure alike, so listeners always see the finish broadcast.
            context.sendBroadcast(Intent("com.pellarel.android.SYNC_FINISHED"))

        }

    }

    companion object {
        const val LOG_TAG = "CloudSyncWorker"
    }
}
