/*
 * Presenter for an image viewer: it hands a single file to the view, pages through neighbouring
 * files by asking the gallery repository for older or newer entries, and runs share, download and
 * delete actions. Each action launches a coroutine in this presenter's own scope, catches any
 * exception and passes it to the view's error display. Results go through the nullable view
 * property, so they are dropped when no view is attached.
 */
package com.pellarel.android.presentation.imageviewer

import android.content.Context
import com.pellarel.android.etc.FileUtils
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.persistence.entity.File
import java.io.FileNotFoundException
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class ImageViewPresenter @Inject constructor(
    private val context: Context,
    private val galleryRepository: GalleryRepository
) : ImageViewContract.Presenter() {

    private val job = Job()
    /**
     * Every launch below runs on the main thread as a child of this single Job.
     */
    override val coroutineContext = job + Dispatchers.Main

    override fun onViewAttached(view: ImageViewContract.View) {

    }

    override fun onViewDetached() {

    }

    override fun load(file: File) {
        view?.setFile(file)
    }

    override fun loadNext(file: File, parentFolder: File?) {
        launch {
            try {
                // With no view attached the fetch is skipped; the local copy keeps this view even
                // if it detaches during the fetch.
                val view = view ?: return@launch
                val files = galleryRepository.getOlder(file, parentFolder)

                // Folders and the current file are removed, so a result of [folder A, current,
                // image B] appends only [image B].
                val others = files.filter { !it.isFolder }.filter { it.id != file.id }
                view.appendFiles(others)
            } catch (e: Exception) {
                view?.viewError(e)
            }
        }
    }

    override fun loadPrevious(file: File, parentFolder: File?) {
        launch {
            try {
                val view = view ?: return@launch
                val files = galleryRepository.getNewer(file, parentFolder)

                val others = files.filter { !it.isFolder }.filter { it.id != file.id }
                // Newer files are prepended so they come before the current one.
                view.prependFiles(others)
            } catch (e: Exception) {
                view?.viewError(e)
            }
        }
    }

    override fun shareFile(file: File) {
        launch {
            try {
                val source = galleryRepository.getContentFile(file)
                val destination = FileUtils.genTmpFile(context, file.name)

                // A missing content file becomes a FileNotFoundException carrying the content key,
                // reported through the catch below.
                source ?: throw FileNotFoundException(file.contentKey)
                // Off the main thread: a large photo or video takes a while to copy.
                withContext(Dispatchers.IO) { source.copyTo(destination) }

                view?.showShareDialog(file, destination)

            } catch (e: Exception) {
                view?.viewError(e)
            }
        }
    }

    override fun download(file: File, directory: String) {
        launch {
            try {
                galleryRepository.downloadToPhone(file, directory)
                // Reached only when the repository call returns without throwing.
                view?.viewDownloadCompleteAlert()
            } catch (e: Exception) {
                view?.viewError(e)
            }
        }
    }

    override fun delete(file: File) {
        launch {
            try {
                galleryRepository.deleteFile(file)
                view?.removeFile(file)
            } catch (e: Exception) {
                view?.viewError(e)
            }
        }
    }
}
