/*
 * Opens ImageViewActivity on the middle photo of a three-photo album and checks paging, sharing,
 * saving and deleting. setUp seeds the index, starts the viewer through ImageViewActivity.start
 * from a plain activity so the real intent is used, and waits until the pager has three pages. The
 * share, shows and delete helpers act through the options menu and read results back from the
 * started chooser, the window's views or the confirmation dialog.
 */
package com.pellarel.android.imageviewer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.viewpager.widget.ViewPager
import com.pellarel.android.R
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.imageviewer.ImageViewActivity
import com.pellarel.android.forgetSharePaths
import com.pellarel.android.waitFor
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ImageViewTest {
    private val context: Context = RuntimeEnvironment.getApplication()
    private val repository = GalleryRepository(context)
    private lateinit var album: File
    // The album's photos in the gallery's order: c.jpg, b.jpg, a.jpg.
    private lateinit var photos: List<File>
    private lateinit var activity: ImageViewActivity
    /**
     * Looked up on each access, so it always uses the activity assigned in setUp.
     */
    private val pager get() = activity.findViewById<ViewPager>(R.id.viewPager)

    @Before
    fun setUp() {
        AuthenticationData(context).userPin = "1234"
        forgetSharePaths()
        runBlocking {
            repository.createAlbum("Trip")
            album = repository.getFiles(null).single()
            val dao = FileIndexDatabase.getInstance(context).localFileIndexDao()
            // The root photo is not one of the album's pages.
            listOf("a.jpg" to album.id, "b.jpg" to album.id, "root.jpg" to null, "c.jpg" to album.id)
                .forEachIndexed { i, (name, parentId) ->
                    val key = LocalDataStorage(context).put(name.byteInputStream())
                    // Dates run 1000 ms apart in list order, from a.jpg at 1000 to c.jpg at 4000,
                    // which gives the order noted on photos.
                    dao.create(File(0, parentId, name, 5, Date(1000L * (i + 1)), "image/jpeg", false, key, null, null, null))
                }
            photos = repository.getFiles(album)
        }
        // Opens b.jpg, the middle photo, as the gallery does.
        val caller = Robolectric.buildActivity(Activity::class.java).setup().get()
        // photos[1] is b.jpg, so the pager is expected to open on page 1.
        ImageViewActivity.start(caller, photos[1], album)
        val intent = shadowOf(caller).nextStartedActivity
        activity = Robolectric.buildActivity(ImageViewActivity::class.java, intent).setup().get()
        waitFor { pager.adapter!!.count == 3 }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    // The shared copy of the photo on screen.
    private fun share(): Uri {
        shadowOf(activity).clickMenuItem(R.id.action_share)
        var chooser: Intent? = null
        // nextStartedActivity takes the intent off the queue, so each share call sees only its own
        // chooser.
        waitFor { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        // The URI's last segment is the photo's name, which the tests use to tell which page is
        // shown.
        return send.getParcelableExtra(Intent.EXTRA_STREAM)!!
    }

    private fun shows(text: String): Boolean {
        // Searches the whole window tree for a TextView whose text equals the argument exactly.
        fun find(view: View): Boolean = (view is TextView && view.text.toString() == text) ||
                (view is ViewGroup && (0 until view.childCount).any { find(view.getChildAt(it)) })
        return find(activity.window.decorView)
    }

    private fun delete() {
        shadowOf(activity).clickMenuItem(R.id.action_delete)
        // Idling lets the confirmation dialog appear before its positive button is pressed.
        idle()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun swipesToOlderAndNewerPhotosOfTheAlbum() {
        assertEquals(1, pager.currentItem)
        assertEquals("b.jpg", share().lastPathSegment)
        // Page 2 holds the oldest photo, a.jpg, and page 0 the newest, c.jpg.
        pager.currentItem = 2
        assertEquals("a.jpg", share().lastPathSegment)
        pager.currentItem = 0
        assertEquals("c.jpg", share().lastPathSegment)
    }

    @Test
    fun sharesACopyOfThePhoto() {
        val uri = share()
        assertEquals("b.jpg", context.contentResolver.openInputStream(uri)!!.use { it.reader().readText() })
    }

    @Test
    fun savesACopyToThePhone() {
        shadowOf(context as Application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(activity).clickMenuItem(R.id.action_download)

        @Suppress("DEPRECATION")
        val copy = java.io.File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "b.jpg")
        waitFor { shows(context.getString(R.string.alert_file_download_completed)) }
        assertEquals("b.jpg", copy.readText())
    }

    @Test
    fun deletesAfterConfirmingAndClosesAfterTheLast() {
        delete()
        waitFor { pager.adapter!!.count == 2 }
        assertEquals(listOf("c.jpg", "a.jpg"), runBlocking { repository.getFiles(album) }.map { it.name })
        // contentKey is the stored file's path, and deleting must remove that file.
        assertFalse(java.io.File(photos[1].contentKey!!).exists())
        assertFalse(activity.isFinishing)
        // With the middle page gone, the pager now shows c.jpg.
        assertEquals("c.jpg", share().lastPathSegment)

        delete()
        waitFor { pager.adapter!!.count == 1 }
        delete()
        // Deleting the last remaining photo finishes the viewer.
        waitFor { activity.isFinishing }
        assertEquals(emptyList<File>(), runBlocking { repository.getFiles(album) })
    }
}
