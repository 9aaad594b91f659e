/*
 * Defines how the gallery screen and its presenter talk to each other. The presenter loads, syncs,
 * moves, shares and deletes files and albums, and sends results back through View calls such as
 * showFiles, viewFile and the button-state setters. Both the contract and the presenter are
 * coroutine scopes, so presenter work runs in coroutines tied to that scope.
 */
package com.pellarel.android.presentation.gallery

import com.pellarel.android.core.vp.ContentScreenView
import com.pellarel.android.persistence.entity.File
import kotlinx.coroutines.CoroutineScope

interface GalleryContract : CoroutineScope {

    interface View : com.pellarel.android.core.vp.View, ContentScreenView {
        val selectedAlbum: File?

        fun clearFiles()
        fun showFiles(files: List<File>, album: File? = null)
        fun viewFile(file: File, content: java.io.File?)
        fun showShareDialog(file: File, content: java.io.File)
        fun setBreakInButtonState(state: BreakInButtonState)
        fun setSyncButtonState(state: SyncButtonState)

        fun viewDownloadCompleteAlert()
        fun showMoveToAlbumDialog(file: File)

        /**
         * The enum constants are lowercase, so their name strings are lowercase too.
         */
        enum class SyncButtonState { syncing, synced, failed, off }
        enum class BreakInButtonState { visible, visible_unread, hidden }
    }

    abstract class Presenter : com.pellarel.android.core.vp.Presenter<GalleryContract.View>(), CoroutineScope {
        abstract fun runSync()
        abstract fun reloadFiles(silently: Boolean = false)
        abstract fun loadFiles(album: File?)
        abstract fun moveToAlbum(file: File, album: File?)
        abstract fun openFile(file: File)
        abstract fun downloadFile(file: File)
        abstract fun shareFile(file: File)
        abstract fun deleteFile(file: File)
        abstract fun createAlbum(name: String)
        abstract fun renameAlbum(file: File, newName: String)
    }
}
