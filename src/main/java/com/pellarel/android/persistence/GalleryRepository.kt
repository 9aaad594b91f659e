/*
 * Serves the gallery from the local file index and the content store. Each listing reads every
 * undeleted row once and filters by parentId in memory, with null meaning the root, then sorts by
 * galleryOrder. Albums exist only as index rows, while photos also carry a contentKey into
 * LocalDataStorage. An upload stores the bytes first and creates the row only once its key and
 * size are known. A delete marks the row and then removes the stored bytes.
 */
package com.pellarel.android.persistence

import android.content.Context
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import android.webkit.MimeTypeMap
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.persistence.entity.File
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.apache.commons.io.FilenameUtils

class GalleryRepository(private val context: Context) {

    private val dao = FileIndexDatabase.getInstance(context).localFileIndexDao()
    private val localDataStorage = LocalDataStorage(context)

    // Gallery order: newest first, the later row first on equal dates.
    private val galleryOrder = compareByDescending<File> { it.createdAt }.thenByDescending { it.id }

    /**
     * Only direct children are returned; a photo inside an album is not a child of the root.
     */
    private fun childrenOf(files: List<File>, parentId: Long?) =
        files.filter { it.parentId == parentId }.sortedWith(galleryOrder)

    private suspend fun getChildren(parentId: Long?) = childrenOf(dao.getAll(), parentId)

    /**
     * The root lists its albums first, each with its photos in children, then its own photos.
     */
    suspend fun getFiles(album: File?): List<File> {
        // One read of the index serves the listing and every album's previews.
        val all = dao.getAll()
        val files = childrenOf(all, album?.id)
        files.filter { it.isFolder }.forEach { it.children = childrenOf(all, it.id) }
        return files.filter { it.isFolder } + files.filter { !it.isFolder }
    }

    suspend fun createAlbum(name: String) {
        // A new album is created with a null parent, so it always starts at the root, with the
        // directory MIME type and no content key.
        dao.create(File(0, null, name, 0, Date(), "inode/directory", false, null, null, null, null))
    }

    suspend fun setAlbumName(id: Long, name: String) = dao.setName(id, name)

    suspend fun setParentId(id: Long, albumId: Long?) = dao.setParentId(id, albumId)

    /**
     * The row stays, marked deleted, until CloudSyncWorker removes it remotely; an album takes its
     * photos with it.
     */
    suspend fun deleteFile(file: File) {
        if (file.isFolder) {
            // Children are marked before the album itself, depth first, so albums nested inside it
            // are emptied too.
            getChildren(file.id).forEach { deleteFile(it) }
        }
        dao.setDeleted(file.id)
        file.contentKey?.let { withContext(Dispatchers.IO) { localDataStorage.delete(it) } }
    }

    fun getContentFile(file: File) = file.contentKey?.let { localDataStorage.getFile(it) }

    suspend fun downloadToPhone(file: File, type: String = Environment.DIRECTORY_PICTURES) = withContext(Dispatchers.IO) {
        @Suppress("DEPRECATION")
        val directory = Environment.getExternalStoragePublicDirectory(type)
        directory.mkdirs()
        // A file of the same name already in the pictures folder is overwritten; a row without a
        // content key makes the !! throw.
        localDataStorage.getFile(file.contentKey!!).copyTo(java.io.File(directory, file.name), true)
    }

    /**
     * Older means later in galleryOrder: with photos dated 10 and 20 and the viewed one at 20, the
     * one at 10 is older.
     */
    suspend fun getOlder(file: File, parentFolder: File?) =
        getChildren(parentFolder?.id).filter { galleryOrder.compare(it, file) > 0 }

    suspend fun getNewer(file: File, parentFolder: File?) =
        getChildren(parentFolder?.id).filter { galleryOrder.compare(it, file) < 0 }

    suspend fun uploadFile(name: String?, uri: Uri, albumId: Long?) {
        val resolver = context.contentResolver
        // The name falls back from the caller's name to the provider's display name, then to the
        // URI's last path segment.
        val fileName = name
            ?: resolver.query(uri, arrayOf(OpenableColumns.DISPLAY_NAME), null, null, null)
                ?.use { if (it.moveToFirst()) it.getString(0) else null }
            ?: uri.lastPathSegment!!
        // The MIME type comes from the provider first, then from the name's extension, so "a.jpg"
        // gives image/jpeg, and last from a generic binary type.
        val mimeType = resolver.getType(uri)
            ?: MimeTypeMap.getSingleton().getMimeTypeFromExtension(FilenameUtils.getExtension(fileName))
            ?: "application/octet-stream"

        val contentKey = withContext(Dispatchers.IO) {
            resolver.openInputStream(uri)!!.use { localDataStorage.put(it) }
        }
        val size = localDataStorage.getFile(contentKey).length()

        dao.create(File(0, albumId, fileName, size, Date(), mimeType, false, contentKey, null, null, null))
    }
}
