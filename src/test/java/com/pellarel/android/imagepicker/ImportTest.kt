/*
 * Imports media from a fake phone media store into the gallery and checks what gets stored.
 * TestMediaProvider is registered under the MediaStore authority in setUp and answers both the
 * image and the video collection from one SQLite table, serving item content from files in
 * cacheDir. import() opens the picker from GalleryActivity, delivers the storage permission, lays
 * out the grid, taps cells and presses import. Each test then waits for the single FileLoadWorker
 * job to end before reading the repository.
 */
package com.pellarel.android.imagepicker

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.view.View
import android.widget.Button
import androidx.recyclerview.widget.RecyclerView
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.pellarel.android.R
import com.pellarel.android.component.fragment.imagepicker.ImagePickerDialog
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.presentation.gallery.GalleryActivity
import com.pellarel.android.service.FileLoadWorker
import com.pellarel.android.startWorkManager
import com.pellarel.android.waitFor
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The phone's media store as a device keeps it: pictures and videos in one table, so their ids
 * grow together, and each item's content in a file.
 */
class TestMediaProvider : ContentProvider() {
    /**
     * In-memory database created in onCreate, so each registered provider starts empty.
     */
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        db = SQLiteDatabase.create(null)
        // media_type tells the two collections apart: mediaType sets 1 for images and 3 for
        // videos.
        db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY AUTOINCREMENT, media_type INTEGER, _display_name TEXT, " +
                "mime_type TEXT, date_added INTEGER, bucket_id TEXT, bucket_display_name TEXT, duration INTEGER)")
        return true
    }

    // content://media/external/{images|video}/media[/id]
    private fun mediaType(uri: Uri) = if (uri.pathSegments[1] == "video") "3" else "1"

    /**
     * Content for id n lives in cacheDir/media-n; only addMedia writes it, so an item added
     * without content has no file.
     */
    private fun content(uri: Uri) = File(context!!.cacheDir, "media-" + ContentUris.parseId(uri))

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?, sortOrder: String?): Cursor {
        // Each query is limited to the collection's media_type, and the caller's selection is
        // wrapped in parentheses so an OR inside it cannot escape that filter; args keep the same
        // order, media type first.
        var where = "media_type = ?" + (selection?.let { " AND ($it)" } ?: "")
        var args = arrayOf(mediaType(uri)) + (selectionArgs ?: emptyArray())
        // Four path segments (external, images or video, media, id) mean an item URI, so its id
        // becomes an extra filter.
        if (uri.pathSegments.size == 4) {
            where += " AND _id = ?"
            args += uri.lastPathSegment!!
        }
        return db.query("files", projection, where, args, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        // Stamping media_type from the URI makes a row visible only in the collection it was
        // inserted through; the returned URI ends with the new row id.
        values!!.put("media_type", mediaType(uri))
        return ContentUris.withAppendedId(uri, db.insert("files", null, values))
    }

    /**
     * Returns the stored mime_type of the first matching row, or null when no row matches.
     */
    override fun getType(uri: Uri): String? =
        query(uri, arrayOf("mime_type"), null, null, null).use { if (it.moveToFirst()) it.getString(0) else null }

    /**
     * For an item added without content the file is missing, so opening it fails;
     * unreadablePictureFailsTheImport depends on this.
     */
    override fun openFile(uri: Uri, mode: String): ParcelFileDescriptor =
        ParcelFileDescriptor.open(content(uri), ParcelFileDescriptor.parseMode(mode))

    /**
     * Updates and deletes change nothing and report zero rows.
     */
    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?) = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class ImportTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = GalleryRepository(context)
    private lateinit var gallery: GalleryActivity

    @Before
    fun setUp() {
        AuthenticationData(context).userPin = "1234"
        // Registered before the activity is built, so the picker's media queries reach it.
        Robolectric.setupContentProvider(TestMediaProvider::class.java, MediaStore.AUTHORITY)
        startWorkManager()
        gallery = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()
    }

    // A row of the phone's media store, with its content unless content is null.
    private fun addMedia(collection: Uri, name: String, mimeType: String, dateAdded: Long, content: String?): Uri {
        val values = ContentValues().apply {
            put(MediaStore.MediaColumns.DISPLAY_NAME, name)
            put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
            put(MediaStore.MediaColumns.DATE_ADDED, dateAdded)
            // All added media share one bucket.
            put(MediaStore.MediaColumns.BUCKET_ID, "1")
            put(MediaStore.MediaColumns.BUCKET_DISPLAY_NAME, "Camera")
        }
        val uri = context.contentResolver.insert(collection, values)!!
        // With null the row exists but its content file does not.
        content?.let { text -> context.contentResolver.openOutputStream(uri)!!.use { it.write(text.toByteArray()) } }
        return uri
    }

    // Opens the picker from the gallery, taps the cells at the given positions and imports them.
    private fun import(vararg positions: Int) {
        shadowOf(gallery).clickMenuItem(R.id.action_import)
        // Idling the main looper lets the picker fragment be added before it is looked up.
        shadowOf(Looper.getMainLooper()).idle()
        val picker = gallery.supportFragmentManager.fragments.filterIsInstance<ImagePickerDialog>().single()
        // The user grants the storage permission that the open picker asks for.
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        val request = shadowOf(gallery).lastRequestedPermission
        // The permission result is delivered by hand for the last request the gallery made.
        gallery.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        val grid = picker.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // An explicit 900x1800 measure and layout makes the grid bind view holders, so the tapped
        // positions can be found.
        grid.measure(View.MeasureSpec.makeMeasureSpec(900, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.EXACTLY))
        grid.layout(0, 0, 900, 1800)
        // Taps run in order, so a repeated position taps the same cell again.
        positions.forEach { grid.findViewHolderForAdapterPosition(it)!!.itemView.performClick() }
        picker.requireView().findViewById<Button>(R.id.importButton).performClick()
    }

    /**
     * Work infos tagged with FileLoadWorker's class name; get() blocks until WorkManager returns
     * them.
     */
    private fun works() = WorkManager.getInstance(context).getWorkInfosByTag(FileLoadWorker::class.java.name).get()

    @Test
    fun importsChosenPicturesNewestFirstIntoTheOpenAlbum() {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "old.jpg", "image/jpeg", 100, "old picture")
        addMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "clip.mp4", "video/mp4", 200, "a video")
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "new.png", "image/png", 300, "new picture")
        runBlocking { repository.createAlbum("Phone") }
        // The new album is the only root file, so single() picks it; loading it makes it the album
        // the import should target.
        val album = runBlocking { repository.getFiles(null) }.single()
        gallery.presenter.loadFiles(album)
        waitFor { gallery.selectedAlbum == album }

        // The two newest; the oldest is tapped twice, so it is left out.
        import(0, 1, 2, 2)

        waitFor { works().singleOrNull()?.state == WorkInfo.State.SUCCEEDED }
        val imported = runBlocking { repository.getFiles(album) }.sortedBy { it.name }
        assertEquals(listOf("clip.mp4", "new.png"), imported.map { it.name })
        assertEquals(listOf("video/mp4", "image/png"), imported.map { it.mimeType })
        // Sizes are the content byte counts: "a video" has 7 bytes and "new picture" 11; sorting
        // by name puts clip.mp4 first.
        assertEquals(listOf(7L, 11L), imported.map { it.size })
        // contentKey is read as a file path holding the imported bytes.
        assertEquals("a video", File(imported[0].contentKey!!).readText())
        assertEquals(listOf(album.id, album.id), imported.map { it.parentId })
    }

    @Test
    fun unreadablePictureFailsTheImport() {
        addMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "gone.jpg", "image/jpeg", 100, null)

        import(0)

        // The missing content file makes the single worker fail, and nothing is added to the root.
        waitFor { works().singleOrNull()?.state == WorkInfo.State.FAILED }
        assertEquals(emptyList<Any>(), runBlocking { repository.getFiles(null) })
    }
}
