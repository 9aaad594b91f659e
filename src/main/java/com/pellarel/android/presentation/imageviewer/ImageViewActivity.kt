/*
 * Shows images in a swipeable pager that starts at one file and grows in both directions as the
 * user reaches either end. onCreate reads the start file and optional parent folder from the
 * intent, then asks the presenter for that file and for the files before and after it. The
 * presenter answers through setFile, appendFiles, prependFiles and removeFile, which all change
 * the shared files list and then refresh the adapter. Injection and setView must run before any
 * presenter call, and the adapter must exist before the first callback arrives.
 */
package com.pellarel.android.presentation.imageviewer

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.pellarel.android.R
import com.pellarel.android.core.extension.app
import com.pellarel.android.core.extension.showMessage
import com.pellarel.android.core.extension.withWriteStoragePermission
import com.pellarel.android.core.vp.BaseActivityView
import com.pellarel.android.etc.IntentHelpers
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.imageviewer.component.adapter.ImageViewPagerAdapter
import com.pellarel.android.presentation.imageviewer.component.view.ImageViewPager
import com.pellarel.android.service.AdService
import javax.inject.Inject

class ImageViewActivity : BaseActivityView<ImageViewContract.View, ImageViewContract.Presenter>(),
    ImageViewContract.View, ViewPager.OnPageChangeListener {

    @Inject
    override lateinit var presenter: ImageViewContract.Presenter
    @Inject
    lateinit var adService: AdService

    /**
     * Ordered pages; this same instance is handed to the pager adapter, so each change here is
     * followed by notifyDataSetChanged.
     */
    private val files = mutableListOf<File>()
    private lateinit var pagerAdapter: PagerAdapter
    var initialFile: File? = null
    var parentFolder: File? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come first: presenter and adService are lateinit and would throw if read before
        // injection.
        app.appComponent.imageViewComponent.inject(this)
        presenter.setView(this)

        setContentView(R.layout.activity_image_view)
        configureToolbar()

        pagerAdapter = ImageViewPagerAdapter(this, files)
        val viewPager = findViewById<ImageViewPager>(R.id.viewPager)
        // Keeps one neighbour page on each side built beside the visible one.
        viewPager.offscreenPageLimit = 1
        viewPager.adapter = pagerAdapter
        viewPager.addOnPageChangeListener(this)

        // The start file must be present, but the parent folder may be absent and then reaches the
        // presenter as null.
        initialFile = intent.getSerializableExtra(KEY_FILE) as File
        parentFolder = intent.getSerializableExtra(KEY_PARENT_FOLDER) as File?

        presenter.load(initialFile!!)
        presenter.loadNext(initialFile!!, parentFolder)
        presenter.loadPrevious(initialFile!!, parentFolder)
    }

    companion object {
        private const val KEY_FILE = "file"
        private const val KEY_PARENT_FOLDER = "parentFolder"

        /**
         * Both extras go in as Serializable values, matching the getSerializableExtra reads in
         * onCreate.
         */
        fun start(context: Context, file: File, parentFolder: File?) {
            val intent = Intent(context, ImageViewActivity::class.java)
            intent.putExtra(KEY_FILE, file)
            intent.putExtra(KEY_PARENT_FOLDER, parentFolder)
            context.startActivity(intent)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_preview_image_context, menu)

        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Reads the file from the page on screen before dispatch, so share, download and delete
        // all act on the visible image.
        val file = files[findViewById<ImageViewPager>(R.id.viewPager).currentItem]

        when (item.itemId) {

            android.R.id.home -> {
                finish()
            }
            R.id.action_share -> {
                presenter.shareFile(file)
            }
            R.id.action_download -> {
                downloadFile(file)
            }

            R.id.action_delete -> {
                // Deletion waits for the positive button; the presenter then reports back through
                // removeFile.
                with(MaterialAlertDialogBuilder(this)) {
                    setMessage(R.string.gallery_dialog_picture_delete)
                    setPositiveButton(R.string.yes) { _, _ ->
                        presenter.delete(file)
                    }
                    setNegativeButton(R.string.no, null)
                    show()
                }
            }
        }

        // Handled items still return the superclass result.
        return super.onOptionsItemSelected(item)
    }

    override fun viewDownloadCompleteAlert() {
        showMessage(R.string.alert_file_download_completed, R.string.open) {
            IntentHelpers.openDownloadFolderIntent(this)
        }
    }

    override fun setFile(file: File) {
        files.add(file)
        pagerAdapter.notifyDataSetChanged()
    }

    /**
     * Ends the viewer once no image is left; otherwise it refreshes the pager and moves back one
     * page.
     */
    override fun removeFile(file: File) {
        files.remove(file)

        if (files.isEmpty()) {
            finish()
        }
        pagerAdapter.notifyDataSetChanged()
        findViewById<ImageViewPager>(R.id.viewPager).currentItem -= 1
        showMessage(R.string.alert_image_deleted)
    }

    override fun appendFiles(files: List<File>) {
        // The first older and newer loads run at once; a prepend that lands on the last page asks
        // for the older ones again, so pages already shown are not added twice.
        this.files.addAll(files.filter { it !in this.files })
        pagerAdapter.notifyDataSetChanged()
    }

    override fun prependFiles(files: List<File>) {
        this.files.addAll(0, files)
        pagerAdapter.notifyDataSetChanged()
        val viewPager = findViewById<ImageViewPager>(R.id.viewPager)
        // Keeps the same image on screen: on page 2, prepending 3 files moves that image to index
        // 5, set without animation.
        viewPager.setCurrentItem(files.size + viewPager.currentItem, false)
    }

    override fun showShareDialog(file: File, content: java.io.File) {
        IntentHelpers.startFileShareIntent(this, content, file.mimeType)
    }

    private fun downloadFile(file: File) {
        // The download to the DCIM directory starts only inside the permission callback.
        withWriteStoragePermission {
            presenter.download(file, Environment.DIRECTORY_DCIM)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    /**
     * Reaching an edge asks for more: with 5 files, selecting index 4 calls loadNext(files[4]),
     * and index 0 calls loadPrevious(files[0]). A single page triggers both.
     */
    override fun onPageSelected(position: Int) {
        if (position == files.size - 1) {
            presenter.loadNext(files[position], parentFolder)
        }

        if (position == 0) {
            presenter.loadPrevious(files[position], parentFolder)
        }
    }

    override fun onPageScrolled(
        position: Int,
        positionOffset: Float,
        positionOffsetPixels: Int
    ) {
    }

    private fun configureToolbar() {
        // The home-as-up button shown here arrives as android.R.id.home, which finishes the
        // activity.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))

        supportActionBar?.apply {
            setDisplayHomeAsUpEnabled(true)
            setDisplayShowTitleEnabled(false)
        }
    }
}
