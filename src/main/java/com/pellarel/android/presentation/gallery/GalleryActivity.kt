/*
 * Main gallery screen, showing a three-column grid of albums and photos that a presenter fills
 * through showFiles and the other view callbacks. Collaborators are injected before
 * super.onCreate, and the activity attaches itself to the presenter on every resume. Between
 * onStart and onStop it listens for sync and import broadcasts, which trigger reloads and update
 * the sync icon. Menu choices and item menus are forwarded to the presenter, which answers through
 * the view methods. selectedAlbum and albums record the last listing, so back navigation, imports
 * and the move dialog all work from what is on screen.
 */
package com.pellarel.android.presentation.gallery

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.recyclerview.widget.GridLayoutManager
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pellarel.android.R
import com.pellarel.android.component.dialog.InputDialog
import com.pellarel.android.component.fragment.imagepicker.ImagePickerDialog
import com.pellarel.android.core.extension.app
import com.pellarel.android.core.extension.authData
import com.pellarel.android.core.extension.showDialog
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.core.extension.withWriteStoragePermission
import com.pellarel.android.core.vp.BaseActivityView
import com.pellarel.android.etc.IntentHelpers
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.breakintalerts.BreakInAlertsActivity
import com.pellarel.android.presentation.cloudsync.CloudSyncActivity
import com.pellarel.android.presentation.gallery.GalleryContract.View.BreakInButtonState
import com.pellarel.android.presentation.gallery.GalleryContract.View.SyncButtonState
import com.pellarel.android.presentation.gallery.component.AlbumsListItem
import com.pellarel.android.presentation.gallery.component.CloudSyncBannerListItem
import com.pellarel.android.presentation.gallery.component.ImageListItem
import com.pellarel.android.presentation.gallery.component.ItemOffsetDecoration
import com.pellarel.android.presentation.gallery.component.ListAdapter
import com.pellarel.android.presentation.gallery.component.ListItem
import com.pellarel.android.presentation.gallery.component.TitleListItem
import com.pellarel.android.presentation.imageviewer.ImageViewActivity
import com.pellarel.android.presentation.settings.SettingsActivity
import com.pellarel.android.service.AdService
import com.pellarel.android.service.FileLoadWorker
import com.pellarel.android.service.LaunchStatService
import kotlinx.android.synthetic.main.activity_gallery.*
import javax.inject.Inject

class GalleryActivity : BaseActivityView<GalleryContract.View, GalleryContract.Presenter>(), GalleryContract.View {

    @Inject
    override lateinit var presenter: GalleryContract.Presenter
    @Inject
    lateinit var adService: AdService
    @Inject
    lateinit var launchStatService: LaunchStatService

    /**
     * Set only by showFiles, where null means the root is shown. Back navigation and imports read
     * it.
     */
    override var selectedAlbum: File? = null
        private set

    // The albums of the last root listing: the targets of the move dialog.
    private var albums = listOf<File>()
    /**
     * These two states are drawn by onPrepareOptionsMenu. Each setter stores its state and then
     * invalidates the menu so it is redrawn.
     */
    private var syncButtonState = SyncButtonState.synced
    private var breakInButtonState = BreakInButtonState.hidden
    private lateinit var listAdapter: ListAdapter

    /**
     * Active only between onStart and onStop, so broadcasts sent while the screen is stopped are
     * not received.
     */
    private val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            when (intent.action) {
                ACTION_SYNC_STARTED -> setSyncButtonState(SyncButtonState.syncing)
                // Each processed item reloads with silently = true. The finish event changes the
                // icon and then does a normal reload.
                ACTION_SYNC_ITEM_PROCESSED -> presenter.reloadFiles(silently = true)
                ACTION_SYNC_FINISHED -> {
                    setSyncButtonState(SyncButtonState.synced)
                    presenter.reloadFiles()
                }
                IntentHelpers.ACTION_UPLOADED_FROM_PHONE_GALLERY -> presenter.reloadFiles()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fields are injected before super.onCreate, so they are already set when anything in the
        // base class runs.
        app.appComponent.galleryComponent.inject(this)
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_gallery)
        setSupportActionBar(toolbar)
        initList()
        showFullscreenAdIfNecessary()
    }

    private fun initList() {
        // Item taps go to onFileClick and item menus to showFileMenu. The last lambda opens
        // CloudSyncActivity.
        listAdapter = ListAdapter(this, ::onFileClick, ::showFileMenu) { CloudSyncActivity.start(this) }
        val layoutManager = GridLayoutManager(this, GRID_COLUMNS_COUNT)
        // Photos take one column; headings, the album row and the banner take the whole row.
        layoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // A photo at position 4 spans 1 column. The title at position 0 spans all 3, which
            // puts it on a row of its own.
            override fun getSpanSize(position: Int): Int =
                if (listAdapter.currentList[position] is ImageListItem) 1 else GRID_COLUMNS_COUNT
        }
        galleryList.layoutManager = layoutManager
        galleryList.addItemDecoration(ItemOffsetDecoration(this, GRID_COLUMNS_COUNT))
        galleryList.adapter = listAdapter
    }

    private fun showFullscreenAdIfNecessary() {
        // Shown only to signed-out users and at most once per 600 seconds. After 700 seconds since
        // the last view the ad is requested, and after 300 seconds nothing happens.
        if (!authData.isAuthorized && launchStatService.getSecondsFromLastFullscreenAdView() > FULLSCREEN_AD_SPACING_SECONDS) {
            adService.showAdmobFullScreenAdIfNecessary(this)
            // The time is recorded after every attempt, whether or not the ad service shows
            // anything, so the 600-second spacing restarts each time.
            launchStatService.notifyFullscreenAdViewed()
        }
    }

    override fun onStart() {
        super.onStart()
        val filter = IntentFilter().apply {
            addAction(ACTION_SYNC_STARTED)
            addAction(ACTION_SYNC_ITEM_PROCESSED)
            addAction(ACTION_SYNC_FINISHED)
            addAction(IntentHelpers.ACTION_UPLOADED_FROM_PHONE_GALLERY)
        }
        // On Android 13 and later the receiver is registered with RECEIVER_NOT_EXPORTED, which
        // keeps other apps' broadcasts out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED)
        else registerReceiver(receiver, filter)
    }

    override fun onResume() {
        super.onResume()
        // The view is handed to the presenter on every resume, not only on create.
        presenter.attachView(this)
    }

    override fun onStop() {
        // This pairs with the registration in onStart. Unregistering a receiver that is not
        // registered throws, so the two calls must stay in matching lifecycle methods.
        unregisterReceiver(receiver)
        super.onStop()
    }

    override fun onBackPressed() {
        // Inside an album, back returns to the root.
        if (selectedAlbum != null) presenter.loadFiles(null) else super.onBackPressed()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_gallery, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu): Boolean {
        // The when must cover every state, because its value is destructured into the icon and
        // title pair.
        val (syncIcon, syncTitle) = when (syncButtonState) {
            SyncButtonState.syncing -> R.drawable.ic_cloud_loading to R.string.gallery_sync_syncing
            SyncButtonState.synced -> R.drawable.ic_cloud_loaded to R.string.gallery_sync_synced
            SyncButtonState.failed -> R.drawable.ic_cloud_failed to R.string.gallery_sync_failed
            SyncButtonState.off -> R.drawable.ic_cloud_not_loaded to R.string.gallery_sync_off
        }
        menu.findItem(R.id.action_sync).setIcon(syncIcon).setTitle(syncTitle)

        // The hidden state removes the item. The visible states differ only in icon and title.
        val unread = breakInButtonState == BreakInButtonState.visible_unread
        menu.findItem(R.id.action_break_in_alerts)
            .setVisible(breakInButtonState != BreakInButtonState.hidden)
            .setIcon(if (unread) R.drawable.ic_break_in_unread else R.drawable.ic_break_in)
            .setTitle(if (unread) R.string.gallery_break_in_alerts_unread else R.string.gallery_break_in_alerts)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_sync -> presenter.runSync()
            R.id.action_break_in_alerts -> BreakInAlertsActivity.start(this)
            R.id.action_create_album -> showDialog(InputDialog().apply {
                titleResource = R.string.gallery_create_album
                onPositiveButtonClick = { presenter.createAlbum(it) }
            })
            R.id.action_import -> showDialog(ImagePickerDialog().apply {
                onPicked = { importFiles(it) }
            })
            R.id.action_cloud_sync -> CloudSyncActivity.start(this)
            R.id.action_settings -> SettingsActivity.start(this)
        }
        return super.onOptionsItemSelected(item)
    }

    private fun importFiles(uris: List<Uri>) {
        // URIs are passed as strings because work data has no Uri type. The root is sent as album
        // id 0.
        val request = OneTimeWorkRequest.Builder(FileLoadWorker::class.java)
            .setInputData(workDataOf(
                "resources" to uris.map { it.toString() }.toTypedArray(),
                "albumId" to (selectedAlbum?.id ?: 0L)
            ))
            .build()
        WorkManager.getInstance(this).enqueue(request)
    }

    private fun onFileClick(file: File) {
        // Tapping an album opens it in place through loadFiles. Tapping a photo goes to openFile.
        if (file.isFolder) presenter.loadFiles(file) else presenter.openFile(file)
    }

    private fun showFileMenu(file: File, anchor: View) {
        PopupMenu(this, anchor).apply {
            // Albums and photos get different menus, so this one handler serves the actions of
            // both.
            menuInflater.inflate(if (file.isFolder) R.menu.menu_gallery_album else R.menu.menu_gallery_photo, menu)
            setOnMenuItemClickListener { item ->
                when (item.itemId) {
                    R.id.action_move -> showMoveToAlbumDialog(file)
                    R.id.action_rename -> showDialog(InputDialog().apply {
                        titleResource = R.string.gallery_rename_album
                        defaultInputText = file.name
                        onPositiveButtonClick = { presenter.renameAlbum(file, it) }
                    })
                    R.id.action_delete -> MaterialAlertDialogBuilder(this@GalleryActivity)
                        .setMessage(R.string.gallery_dialog_delete)
                        .setPositiveButton(R.string.yes) { _, _ -> presenter.deleteFile(file) }
                        .setNegativeButton(R.string.no, null)
                        .show()
                    R.id.action_share -> presenter.shareFile(file)
                    // Runs inside withWriteStoragePermission, because the download writes to the
                    // phone's public pictures folder.
                    R.id.action_download -> withWriteStoragePermission { presenter.downloadFile(file) }
                }
                // Every click is consumed, whatever its item.
                true
            }
            show()
        }
    }

    override fun clearFiles() {
        listAdapter.submitList(emptyList())
    }

    override fun showFiles(files: List<File>, album: File?) {
        selectedAlbum = album
        val items = mutableListOf<ListItem>()
        if (album == null) {
            // Albums are cached only at the root, so the move dialog keeps the root's album list
            // while an album is open.
            albums = files.filter { it.isFolder }
            // The banner is added only when sync is off, so its isActive is always false here.
            if (!authData.isSyncEnabled) items.add(CloudSyncBannerListItem(isActive = authData.isSyncEnabled))
            if (albums.isNotEmpty()) {
                items.add(TitleListItem(getString(R.string.gallery_albums)))
                items.add(AlbumsListItem(albums))
            }
            items.add(TitleListItem(getString(R.string.photos)))
        } else {
            items.add(TitleListItem(album.name, bold = true))
        }
        // Grid indexes start at 1, as ItemOffsetDecoration counts the columns.
        files.filter { !it.isFolder }.forEachIndexed { index, file -> items.add(ImageListItem(file, index + 1)) }
        listAdapter.submitList(items)
    }

    override fun viewFile(file: File, content: java.io.File?) {
        ImageViewActivity.start(this, file, selectedAlbum)
    }

    override fun showShareDialog(file: File, content: java.io.File) {
        IntentHelpers.startFileShareIntent(this, content, file.mimeType)
    }

    override fun setBreakInButtonState(state: BreakInButtonState) {
        breakInButtonState = state
        // Invalidating makes the system call onPrepareOptionsMenu again, which draws the new
        // state.
        invalidateOptionsMenu()
    }

    override fun setSyncButtonState(state: SyncButtonState) {
        syncButtonState = state
        invalidateOptionsMenu()
    }

    override fun viewDownloadCompleteAlert() {
        showMessage(R.string.alert_file_download_completed, R.string.open) {
            IntentHelpers.openDownloadFolderIntent(this)
        }
    }

    override fun showMoveToAlbumDialog(file: File) {
        // The root (null) and every album, but not the one the file is in.
        val targets = (listOf<File?>(null) + albums).filter { it?.id != file.parentId }
        // With albums A (id 1) and B (id 2) and a photo in A, the choices are the root and B.
        // Picking index 1 moves the photo to B.
        MaterialAlertDialogBuilder(this)
            .setTitle(R.string.gallery_move_to_album)
            .setItems(targets.map { it?.name ?: getString(R.string.gallery_root) }.toTypedArray()) { _, which ->
                presenter.moveToAlbum(file, targets[which])
            }
            .show()
    }

    companion object {
        /**
         * The same count drives the grid, the span lookup and the item spacing.
         */
        private const val GRID_COLUMNS_COUNT = 3
        /**
         * Ten minutes, compared against LaunchStatService's seconds since the last full-screen ad.
         */
        private const val FULLSCREEN_AD_SPACING_SECONDS = 600L
        /**
         * The sync sender must use these same strings, or the receiver ignores its broadcasts.
         */
        private const val ACTION_SYNC_STARTED = "com.pellarel.android.SYNC_STARTED"
        private const val ACTION_SYNC_ITEM_PROCESSED = "com.pellarel.android.SYNC_ITEM_PROCESSED"
        private const val ACTION_SYNC_FINISHED = "com.pellarel.android.SYNC_FINISHED"

        fun start(context: Context) {
            context.startActivity(Intent(context, GalleryActivity::class.java))
        }
    }
}
