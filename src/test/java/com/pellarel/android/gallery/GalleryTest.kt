/*
 * Drives GalleryActivity under Robolectric against the real file index database and local data
 * storage. Helpers seed albums and photos, launch the activity, locate list rows, popup menus and
 * dialogs, and answer input dialogs. Tests then act as the user and read the outcome from the
 * ListAdapter's currentList, the started intents or the stored data. Albums are grouped inside
 * AlbumsListItem rows and loose photos are ImageListItem rows. Loading is asynchronous, so most
 * checks after an action go through waitFor. setUp stores a PIN before each test.
 */
package com.pellarel.android.gallery

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.R
import com.pellarel.android.component.dialog.InputDialog
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.GalleryRepository
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.breakintalerts.BreakInAlertsActivity
import com.pellarel.android.presentation.gallery.GalleryActivity
import com.pellarel.android.presentation.gallery.component.AlbumsListItem
import com.pellarel.android.presentation.gallery.component.ImageListItem
import com.pellarel.android.presentation.gallery.component.ListAdapter
import com.pellarel.android.presentation.gallery.component.ListItem
import com.pellarel.android.presentation.gallery.component.UploadingImageListItem
import com.pellarel.android.presentation.gallery.component.view.ListItemAlbumView
import com.pellarel.android.presentation.imageviewer.ImageViewActivity
import com.pellarel.android.service.LaunchStatService
import com.pellarel.android.failIndexChanges
import com.pellarel.android.forgetSharePaths
import com.pellarel.android.waitFor
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPopupMenu
import java.io.ByteArrayOutputStream
import java.util.Date
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class GalleryTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    /**
     * Opened on first use by a helper or assertion.
     */
    private val dao by lazy { FileIndexDatabase.getInstance(context).localFileIndexDao() }

    @Before
    fun setUp() {
        AuthenticationData(context).userPin = "1234"
    }

    /**
     * Creates the album through the repository, then finds it by name in the DAO's full list to
     * get its generated id; first throws if no entry has that name.
     */
    private fun addAlbum(name: String): File = runBlocking {
        GalleryRepository(context).createAlbum(name)
        dao.getAll().first { it.name == name }
    }

    /**
     * Content goes into LocalDataStorage first so the index row can carry the returned key. Id 0
     * lets the DAO assign one, and the row is reread to return it with that id. The size is always
     * 10 and the type image/jpeg, whatever the content.
     */
    private fun addPhoto(name: String, albumId: Long? = null, content: ByteArray = "content of $name".toByteArray()): File = runBlocking {
        val key = LocalDataStorage(context).put(content.inputStream())
        val id = dao.create(File(0, albumId, name, 10, Date(), "image/jpeg", false, key, null, null, null))
        dao.getAll().first { it.id == id }
    }

    /**
     * setup() takes the activity through create, start and resume, so its views and list exist on
     * return.
     */
    private fun launch(): GalleryActivity = Robolectric.buildActivity(GalleryActivity::class.java).setup().get()

    private fun GalleryActivity.list() = findViewById<RecyclerView>(R.id.galleryList)
    private fun GalleryActivity.items(): List<ListItem> = (list().adapter as ListAdapter).currentList
    private fun GalleryActivity.photos() = items().filterIsInstance<ImageListItem>().map { it.file.name }
    private fun GalleryActivity.albums() = items().filterIsInstance<AlbumsListItem>().flatMap { it.albums }

    /**
     * Waits until the RecyclerView has bound a view holder for the first matching position. If no
     * item matches, the position is -1 and no holder will appear.
     */
    private fun GalleryActivity.itemView(predicate: (ListItem) -> Boolean): View {
        val position = items().indexOfFirst(predicate)
        waitFor { list().findViewHolderForAdapterPosition(position) != null }
        return list().findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun GalleryActivity.photoView(name: String) = itemView { it is ImageListItem && it.file.name == name }

    /**
     * Albums are drawn in a nested RecyclerView inside the album row; this returns that inner
     * list's first child, the first album's view, once one is laid out.
     */
    private fun GalleryActivity.albumView(): View {
        val row = itemView { it is AlbumsListItem }.findViewById<RecyclerView>(R.id.albumList)
        waitFor { row.childCount > 0 }
        return row.getChildAt(0)
    }

    /**
     * The action runs on the most recent popup Robolectric recorded, so the long press must open a
     * popup for the call to reach it.
     */
    private fun longPressMenu(view: View, action: Int) {
        view.performLongClick()
        ShadowPopupMenu.getLatestPopupMenu().menu.performIdentifierAction(action, 0)
    }

    private fun latestAlertDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /**
     * Depth-first search for the first view of the given class, starting with the view itself;
     * returns null when none is found.
     */
    private fun <T : View> View.find(type: Class<T>): T? =
        if (type.isInstance(this)) type.cast(this)
        else (this as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { group.getChildAt(it).find(type) } }

    /**
     * Uses the newest InputDialog fragment, types into the first EditText of its window and
     * presses the positive button.
     */
    private fun GalleryActivity.answerInputDialog(text: String) {
        waitFor { supportFragmentManager.fragments.any { it is InputDialog } }
        val dialog = supportFragmentManager.fragments.filterIsInstance<InputDialog>().last().dialog as AlertDialog
        dialog.window!!.decorView.find(EditText::class.java)!!.setText(text)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun listsAlbumsFirstThenPhotos() {
        // The album's photo must appear only as the album's child, not among the two loose
        // ImageListItem rows.
        val album = addAlbum("Trips")
        addPhoto("beach.jpg", album.id)
        addPhoto("a.jpg")
        addPhoto("b.jpg")

        val activity = launch()
        waitFor { activity.photos().size == 2 }

        assertEquals(listOf("Trips"), activity.albums().map { it.name })
        assertEquals(listOf("beach.jpg"), activity.albums()[0].children.map { it.name })
        assertEquals(setOf("a.jpg", "b.jpg"), activity.photos().toSet())
        assertTrue(activity.items().indexOfFirst { it is AlbumsListItem } < activity.items().indexOfFirst { it is ImageListItem })

        // A picture still uploading gets a row of its own.
        (activity.list().adapter as ListAdapter).submitList(listOf(UploadingImageListItem()))
        // Submitting a list straight to the adapter bypasses the presenter; the wait confirms that
        // the new row is bound with the uploading view type.
        waitFor { activity.list().findViewHolderForAdapterPosition(0)?.itemViewType == ListAdapter.UPLOADING_IMAGE_VIEW_TYPE }
    }

    @Test
    fun albumViewBoundAgainShowsOnlyTheNewAlbumsPreviews() {
        // Real 4x4 PNG bytes, so decoding succeeds and the preview slots get drawables.
        val png = ByteArrayOutputStream().also { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val album = addAlbum("Trips")
        (1..4).forEach { addPhoto("$it.png", album.id, png.toByteArray()) }
        val activity = launch()
        waitFor { activity.albums().isNotEmpty() }
        val view = activity.albumView() as ListItemAlbumView
        val lastSlot = view.findViewById<ImageView>(R.id.imageView4)
        // Waits for the fourth preview slot to fill, so the empty slot checked later comes from
        // the rebinding.
        waitFor { lastSlot.drawable != null }

        // The replacement album has one child, so after binding only the first slot should show an
        // image and the fourth must be emptied rather than keep the old preview.
        view.setFile(File(0, null, "Small", 0, Date(), "inode/directory", false, null, null, null, null)
            .apply { children = activity.albums().single().children.take(1) })
        waitFor { view.findViewById<ImageView>(R.id.imageView1).drawable != null }
        assertNull(lastSlot.drawable)
    }

    @Test
    fun opensAlbumAndPhotoThenBackToRoot() {
        val album = addAlbum("Trips")
        addPhoto("beach.jpg", album.id)
        addPhoto("a.jpg")
        val activity = launch()
        waitFor { activity.albums().isNotEmpty() }

        // Opening an album replaces the root list with its photos and sets selectedAlbum; back
        // then returns to the root, where only the loose photo shows.
        activity.albumView().performClick()
        waitFor { activity.photos() == listOf("beach.jpg") }
        assertEquals("Trips", activity.selectedAlbum?.name)

        activity.photoView("beach.jpg").performClick()
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(ImageViewActivity::class.java.name, intent.component?.className)
        // The viewer gets the album the photo came from through the parentFolder extra, as a
        // serialized File.
        assertEquals("Trips", (intent.getSerializableExtra("parentFolder") as File).name)

        activity.onBackPressed()
        waitFor { activity.photos() == listOf("a.jpg") }
        assertEquals(null, activity.selectedAlbum)
    }

    @Test
    fun createsAndRenamesAlbum() {
        val activity = launch()
        waitFor { activity.items().isNotEmpty() }

        // Creating and renaming both go through InputDialog; renaming is reached from the album's
        // long-press menu.
        shadowOf(activity).clickMenuItem(R.id.action_create_album)
        activity.answerInputDialog("Trips")
        waitFor { activity.albums().map { it.name } == listOf("Trips") }

        longPressMenu(activity.albumView(), R.id.action_rename)
        activity.answerInputDialog("Holidays")
        waitFor { activity.albums().map { it.name } == listOf("Holidays") }
    }

    @Test
    fun movesPhotoIntoAlbumAndBack() {
        addAlbum("Trips")
        addPhoto("a.jpg")
        val activity = launch()
        waitFor { activity.photos() == listOf("a.jpg") }

        longPressMenu(activity.photoView("a.jpg"), R.id.action_move)
        // Position 0 of the move dialog is expected to be the album while at the root and, inside
        // the album, the target that takes the photo back out to the root.
        latestAlertDialog().listView.performItemClick(null, 0, 0)
        waitFor { activity.photos().isEmpty() && activity.albums().single().children.map { it.name } == listOf("a.jpg") }

        activity.albumView().performClick()
        waitFor { activity.photos() == listOf("a.jpg") }
        longPressMenu(activity.photoView("a.jpg"), R.id.action_move)
        latestAlertDialog().listView.performItemClick(null, 0, 0)
        waitFor { activity.photos().isEmpty() }
        activity.onBackPressed()
        waitFor { activity.photos() == listOf("a.jpg") }
    }

    @Test
    fun deletesPhoto() {
        val photo = addPhoto("a.jpg")
        val activity = launch()
        waitFor { activity.photos() == listOf("a.jpg") }

        longPressMenu(activity.photoView("a.jpg"), R.id.action_delete)
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.photos().isEmpty() }

        // Deleting must list the row among the DAO's deleted entries and remove the stored content
        // file.
        assertEquals(listOf("a.jpg"), runBlocking { dao.getDeleted() }.map { it.name })
        assertFalse(LocalDataStorage(context).getFile(photo.contentKey!!).exists())

        // A failing index shows its error, and the photo stays.
        addPhoto("b.jpg")
        // reloadFiles brings in b.jpg, which was added after launch; the deletion that follows is
        // expected to end in a snackbar containing "index refused".
        failIndexChanges("UPDATE")
        activity.presenter.reloadFiles()
        waitFor { activity.photos() == listOf("b.jpg") }
        longPressMenu(activity.photoView("b.jpg"), R.id.action_delete)
        latestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { activity.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)?.text?.contains("index refused") == true }
        assertEquals(listOf("b.jpg"), activity.photos())
    }

    @Test
    fun sharesCopyOfPhoto() {
        forgetSharePaths()
        addPhoto("a.jpg")
        val activity = launch()
        waitFor { activity.photos() == listOf("a.jpg") }

        longPressMenu(activity.photoView("a.jpg"), R.id.action_share)
        waitFor { shadowOf(activity).peekNextStartedActivity() != null }

        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/jpeg", send.type)
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // The shared copy is expected under cacheDir/share, named by the URI's last path segment,
        // and holds the photo's plain bytes.
        assertEquals("content of a.jpg", java.io.File(context.cacheDir, "share/${uri.lastPathSegment}").readText())
    }

    @Test
    fun savesPhotoToPhone() {
        // The write permission is granted up front. Once the completion snackbar shows, the copy
        // should appear in the public Pictures directory under the photo's name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        addPhoto("a.jpg")
        val activity = launch()
        waitFor { activity.photos() == listOf("a.jpg") }

        longPressMenu(activity.photoView("a.jpg"), R.id.action_download)
        val message = context.getString(R.string.alert_file_download_completed)
        waitFor { activity.window.decorView.find(com.google.android.material.snackbar.SnackbarContentLayout::class.java)
            ?.find(TextView::class.java)?.text == message }
        @Suppress("DEPRECATION")
        val pictures = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
        assertEquals("content of a.jpg", java.io.File(pictures, "a.jpg").readText())
    }

    @Test
    fun followsBreakInAndSyncStates() {
        // The break-in settings are read from the default preferences file at launch, so each
        // change is followed by a fresh launch.
        val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        val menu = { activity: GalleryActivity, id: Int -> activity.findViewById<Toolbar>(R.id.toolbar).menu.findItem(id) }

        val hidden = launch()
        waitFor { menu(hidden, R.id.action_sync)?.title == context.getString(R.string.gallery_sync_off) }
        assertFalse(menu(hidden, R.id.action_break_in_alerts).isVisible)

        // Enabled with a count of 0 shows the plain title; a count of 2 switches to the unread
        // title.
        preferences.edit().putBoolean("user_break_in_alerts", true).putInt("break_in_alerts_count", 0).commit()
        val visible = launch()
        waitFor { menu(visible, R.id.action_break_in_alerts)?.isVisible == true }
        assertEquals(context.getString(R.string.gallery_break_in_alerts), menu(visible, R.id.action_break_in_alerts).title)

        preferences.edit().putInt("break_in_alerts_count", 2).commit()
        val activity = launch()
        waitFor { menu(activity, R.id.action_break_in_alerts)?.title == context.getString(R.string.gallery_break_in_alerts_unread) }

        // Sync state on the running activity follows these broadcasts, with no relaunch.
        context.sendBroadcast(Intent("com.pellarel.android.SYNC_STARTED"))
        waitFor { menu(activity, R.id.action_sync).title == context.getString(R.string.gallery_sync_syncing) }
        context.sendBroadcast(Intent("com.pellarel.android.SYNC_FINISHED"))
        waitFor { menu(activity, R.id.action_sync).title == context.getString(R.string.gallery_sync_synced) }

        shadowOf(activity).clickMenuItem(R.id.action_break_in_alerts)
        assertEquals(BreakInAlertsActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun spacesFullscreenAdWhileSignedOut() {
        val stats = LaunchStatService(context)
        val launchStat = context.getSharedPreferences("launchStat", Context.MODE_PRIVATE)
        // now is in seconds, so storing now - 60 puts the last ad view one minute back and now -
        // 86400 one day back.
        val now = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis())

        launch()
        assertTrue(stats.getSecondsFromLastFullscreenAdView() < 5)

        // While signed out, a view one minute old is kept by the next launch, but a day-old one is
        // replaced by the launch time.
        launchStat.edit().putLong("fullscreenAdLastView", now - 60).commit()
        launch()
        assertTrue(stats.getSecondsFromLastFullscreenAdView() >= 60)

        launchStat.edit().putLong("fullscreenAdLastView", now - 86400).commit()
        launch()
        assertTrue(stats.getSecondsFromLastFullscreenAdView() < 5)

        // With an accessToken set, the launch leaves even a day-old view time unchanged.
        AuthenticationData(context).accessToken = "token"
        launchStat.edit().putLong("fullscreenAdLastView", now - 86400).commit()
        launch()
        assertTrue(stats.getSecondsFromLastFullscreenAdView() >= 86400)
    }
}
