/*
 * Exercises GalleryRepository under Robolectric against the real file index database and the app's
 * local content folder. Each test seeds rows through add(), which stores content with
 * LocalDataStorage and inserts index rows through the DAO. It then checks the repository's listing
 * order, moves, renames, deletion, neighbour lookup, upload and download. The results are read
 * back through the repository, the DAO and the storage, so each assertion sees what was actually
 * persisted.
 */
package com.pellarel.android.persistence

import android.content.ContentProvider
import android.content.ContentValues
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.provider.OpenableColumns
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.persistence.entity.File
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GalleryRepositoryTest {

    private val context = RuntimeEnvironment.getApplication()
    private val repository = GalleryRepository(context)
    private val dao = FileIndexDatabase.getInstance(context).localFileIndexDao()
    private val storage = LocalDataStorage(context)

    /**
     * Folders get no content key. Every other row stores its own name as its bytes, which is why
     * the downloaded copy of "p.jpg" reads "p.jpg". The row is read back by the id that create
     * returns, so the test works with the stored values.
     */
    private fun add(name: String, time: Long, parentId: Long? = null, mimeType: String = "image/jpeg") = runBlocking {
        val key = if (mimeType == "inode/directory") null else storage.put(name.byteInputStream())
        val id = dao.create(File(0, parentId, name, 1, Date(time), mimeType, false, key, null, null, null))
        dao.getAll().first { it.id == id }
    }

    @Test
    fun listsAlbumsWithTheirPhotosThenRootPhotosNewestFirst() = runBlocking {
        val album = add("Trip", 1, mimeType = "inode/directory")
        add("a1", 10, album.id)
        add("a2", 20, album.id)
        add("root", 5)

        val root = repository.getFiles(null)
        // "Trip" (time 1) comes before "root" (time 5), so albums are listed ahead of root photos
        // whatever their times.
        assertEquals(listOf("Trip", "root"), root.map { it.name })
        // An album carries its photos newest first: a2 at time 20 before a1 at time 10.
        assertEquals(listOf("a2", "a1"), root[0].children.map { it.name })
        assertEquals(listOf("a2", "a1"), repository.getFiles(album).map { it.name })
    }

    @Test
    fun movesRenamesAndDeletes() = runBlocking {
        val album = add("Trip", 1, mimeType = "inode/directory")
        val photo = add("p", 10)
        repository.setParentId(photo.id, album.id)
        repository.setAlbumName(album.id, "Holiday")
        assertEquals(listOf("Holiday"), repository.getFiles(null).map { it.name })
        assertEquals(listOf("p"), repository.getFiles(album).map { it.name })

        // The local album value still holds the old name, so a copy with the new name is passed.
        repository.deleteFile(album.copy(name = "Holiday"))
        assertEquals(emptyList<File>(), repository.getFiles(null))
        // Deleting the album also takes the photo inside it, and both rows stay visible to
        // getDeleted.
        assertEquals(setOf(album.id, photo.id), dao.getDeleted().map { it.id }.toSet())
        assertFalse(storage.getFile(photo.contentKey!!).exists())
    }

    @Test
    fun neighboursFollowGalleryOrderWithinTheParent() = runBlocking {
        add("old", 10)
        val middle = add("middle", 20)
        add("new", 30)
        // At time 15 this row falls between "old" and "middle", but its parent is 99.
        add("elsewhere", 15, 99)

        // Only "old" comes back, not "elsewhere", so neighbours are looked up within the given
        // parent only.
        assertEquals(listOf("old"), repository.getOlder(middle, null).map { it.name })
        assertEquals(listOf("new"), repository.getNewer(middle, null).map { it.name })
    }

    @Test
    fun uploadsFromAContentUri() = runBlocking {
        val uri = Uri.parse("content://photos/7")
        // The provider answers the display-name query and the MIME type, and the shadow resolver
        // supplies the bytes.
        Robolectric.setupContentProvider(PhotoProvider::class.java, "photos")
        shadowOf(context.contentResolver).registerInputStream(uri, "jpeg bytes".byteInputStream())
        val album = add("Trip", 1, mimeType = "inode/directory")

        repository.uploadFile(null, uri, album.id)

        val uploaded = repository.getFiles(album).single()
        // The size 10 is the length of "jpeg bytes".
        assertEquals(listOf("beach.jpg", "image/jpeg", 10L), listOf(uploaded.name, uploaded.mimeType, uploaded.size))
        assertEquals("jpeg bytes", repository.getContentFile(uploaded)!!.readText())
    }

    @Test
    fun downloadsACopyToThePhonePictures() = runBlocking {
        // The copy lands in the public Pictures folder under the row's name.
        repository.downloadToPhone(add("p.jpg", 10))

        val copy = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "p.jpg")
        assertEquals("p.jpg", copy.readText())
    }

    /**
     * Only query and getType matter here: every query returns one row whose DISPLAY_NAME is
     * "beach.jpg", whatever the URI or projection.
     */
    class PhotoProvider : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?) =
            MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME)).apply { addRow(arrayOf("beach.jpg")) }
        override fun getType(uri: Uri) = "image/jpeg"
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0
        override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
    }
}
