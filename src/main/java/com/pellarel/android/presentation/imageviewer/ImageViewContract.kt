/*
 * Defines both sides of the image viewer. The presenter is also a coroutine scope: it loads a file
 * and its neighbours in an optional folder, and it deletes, downloads and shares files. The view
 * takes the results through its list, alert and share callbacks.
 */
package com.pellarel.android.presentation.imageviewer

import com.pellarel.android.persistence.entity.File
import kotlinx.coroutines.CoroutineScope

class ImageViewContract {
    abstract class Presenter : com.pellarel.android.core.vp.Presenter<View>(), CoroutineScope {
        abstract fun load(file: File)
        abstract fun loadNext(file: File, parentFolder: File?)
        abstract fun loadPrevious(file: File, parentFolder: File?)

        abstract fun delete(file: File)
        abstract fun download(file: File, directory: String)
        abstract fun shareFile(file: File)
    }

    interface View : com.pellarel.android.core.vp.View {
        fun setFile(file: File)
        fun appendFiles(files: List<File>)
        fun prependFiles(files: List<File>)
        fun removeFile(file: File)

        fun viewDownloadCompleteAlert()
        fun showShareDialog(file: File, content: java.io.File)
    }
}
