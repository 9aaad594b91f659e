/*
 * Drives the gallery screen by launching a main-thread coroutine for each user action, calling
 * GalleryRepository, and sending any failure to the view's viewError. Actions that change data
 * then reload the list for the view's currently selected album and queue a cloud sync. The view is
 * looked up when it is needed, so calls made while no view is attached either return early or skip
 * their view callbacks. Sync is queued only when the stored auth data is authorized, and it always
 * goes through one unique WorkManager job.
 */
package com.pellarel.android.presentation.gallery

import android.content.Context
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pellarel.android.core.extension.getAuthData
import com.pellarel.android.etc.FileUtils
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.service.CloudSyncWorker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.FileNotFoundException
import kotlin.coroutines.CoroutineContext

class GalleryPresenter(private val context: Context, private val galleryRepository: GalleryRepository) :
    GalleryContract.Presenter() {

    private val job = Job()
    /**
     * Every launched coroutine is a child of job and runs on Dispatchers.Main, so view callbacks
     * happen on the main thread.
     */
    override val coroutineContext: CoroutineContext = job + Dispatchers.Main

    private val workManager by lazy { WorkManager.getInstance(context) }

    override fun loadFiles(album: File?) {
        // The view is captured before launch, so loadFiles does nothing when no view is attached.
        val view = this.view ?: return

        this.launch {
            try {
                val mediaList = galleryRepository.getFiles(album)
                view.showFiles(mediaList, album)
            } catch (error: Exception) {
                view.viewError(error)
            }
        }
    }

    override fun createAlbum(name: String) {
        val view = this.view ?: return

        this.launch {
            try {
                galleryRepository.createAlbum(name)
            } catch (error: Exception) {
                view.viewError(error)
            } finally {
                // Because this is in finally, the list reloads and sync is queued even when album
                // creation threw.
                reloadFiles(false)
                runSync()
            }
        }
    }

    override fun deleteFile(file: File) {
        this.launch {
            try {
                galleryRepository.deleteFile(file)
            } catch (error: Exception) {
                // The view is read again after the suspending call, so the error reaches whichever
                // view is attached at that moment.
                this@GalleryPresenter.view?.viewError(error)
            }

            reloadFiles(false)
            runSync()
        }
    }

    override fun openFile(file: File) {
        this.view?.viewFile(file, null)
    }

    override fun renameAlbum(file: File, newName: String) {
        this.launch {
            try {
                galleryRepository.setAlbumName(file.id, newName)
            } catch (error: Exception) {
                this@GalleryPresenter.view?.viewError(error)
            }

            reloadFiles(false)
            runSync()
        }
    }

    override fun reloadFiles(silently: Boolean) {
        // The refresh uses the view's selectedAlbum at call time rather than the album an action
        // worked on.
        val view = this.view ?: return
        val album = view.selectedAlbum
        loadFiles(album)
    }

    override fun moveToAlbum(file: File, album: File?) {
        this.launch {
            try {
                // When album is null, a null parent id is passed to the repository.
                galleryRepository.setParentId(file.id, album?.id)
            } catch (error: Exception) {
                this@GalleryPresenter.view?.viewError(error)
            } finally {
                reloadFiles(false)
                runSync()
            }
        }
    }

    override fun runSync() {
        if (context.getAuthData().isAuthorized) {
            val syncWork =
                OneTimeWorkRequest.Builder(CloudSyncWorker::class.java)
                    .build()

            // With KEEP, a new request is dropped while a "CloudSync" job is still pending or
            // running, so several quick edits share one sync.
            workManager.enqueueUniqueWork("CloudSync", ExistingWorkPolicy.KEEP, syncWork)
        }
    }

    override fun shareFile(file: File) {
        this.launch {
            try {
                val contentFile = galleryRepository.getContentFile(file)
                val filePath = FileUtils.genTmpFile(context, file.name)
                // The copy runs on the IO dispatcher. A null contentFile makes the block yield
                // null, so a FileNotFoundException carrying contentKey is thrown and then reported
                // through viewError.
                withContext(Dispatchers.IO) { contentFile?.copyTo(filePath) } ?: throw FileNotFoundException(file.contentKey)
                this@GalleryPresenter.view?.showShareDialog(file, filePath)
            } catch (error: Exception) {
                this@GalleryPresenter.view?.viewError(error)
            }
        }
    }

    override fun downloadFile(file: File) {
        this.launch {
            try {
                galleryRepository.downloadToPhone(file)
                this@GalleryPresenter.view?.viewDownloadCompleteAlert()
            } catch (error: Exception) {
                this@GalleryPresenter.view?.viewError(error)
            } finally {
                // Downloading reloads the list but queues no sync.
                reloadFiles(false)
            }
        }
    }

    override fun onViewAttached(view: GalleryContract.View) {
        loadFiles(view.selectedAlbum)
        // Only the off state is set here; an authorized user leaves the sync button as the view
        // already has it.
        if (!context.getAuthData().isAuthorized) {
            view.setSyncButtonState(GalleryContract.View.SyncButtonState.off)
        }

        val preferences =
            context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)

        // A missing preference counts as false and hides the button. Otherwise the count picks the
        // state: 3 unread alerts give visible_unread, 0 gives visible.
        if (!preferences.getBoolean("user_break_in_alerts", false)) {
            view.setBreakInButtonState(GalleryContract.View.BreakInButtonState.hidden)
        } else {
            preferences.getInt("break_in_alerts_count", 0)
                .let {
                    if (it > 0) view.setBreakInButtonState(GalleryContract.View.BreakInButtonState.visible_unread)
                    else view.setBreakInButtonState(GalleryContract.View.BreakInButtonState.visible)
                }
        }
    }

    override fun onViewDetached() {

    }
}
