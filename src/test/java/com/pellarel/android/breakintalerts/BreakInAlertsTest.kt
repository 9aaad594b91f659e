/*
 * Robolectric test of the break-in alert flow. Alerts are enabled with an unread count of 2 in the
 * default preferences. One alert file dated an hour ago is written, and a new photo is taken
 * through CameraUtils with a front camera registered in ShadowCamera. The test checks that the
 * gallery toolbar shows the unread title, then opens BreakInAlertsActivity from that menu item.
 * There it expects both photos newest first, with dates read from their millisecond file names,
 * and the count reset to 0. Finally the gallery must show the plain title after it comes back.
 */
package com.pellarel.android.breakintalerts

import android.content.Context
import android.hardware.Camera
import android.os.Looper
import android.widget.FrameLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import com.pellarel.android.Application
import com.pellarel.android.R
import com.pellarel.android.core.AuthenticationData
import com.pellarel.android.etc.CameraUtils
import com.pellarel.android.etc.DateUtils
import com.pellarel.android.etc.FileUtils
import com.pellarel.android.presentation.breakintalerts.BreakInAlertsActivity
import com.pellarel.android.presentation.gallery.GalleryActivity
import java.io.File
import java.util.Date
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera

@RunWith(RobolectricTestRunner::class)
class BreakInAlertsTest {
    private val app: Application = RuntimeEnvironment.getApplication() as Application
    /**
     * A getter, so each read opens the file named "<package>_preferences", the default preferences
     * name on Android.
     */
    private val preferences get() = app.getSharedPreferences("${app.packageName}_preferences", Context.MODE_PRIVATE)

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun screenListsPhotosNewestFirstAndMarksThemRead() {
        AuthenticationData(app).userPin = "1234"
        app.wasInBackground = false
        // apply() writes to disk in the background but updates the in-memory values at once, so
        // screens built next read them.
        preferences.edit().putBoolean("user_break_in_alerts", true).putInt("break_in_alerts_count", 2).apply()
        // An earlier alert, and one taken now by the front camera.
        val earlier = File(FileUtils.getAlertFolder(app), "${System.currentTimeMillis() - 3_600_000}.jpg").apply { writeBytes(ByteArray(0)) }
        // Registers camera 0 as front-facing so that a front camera exists under Robolectric for
        // the photo below.
        ShadowCamera.addCameraInfo(0, Camera.CameraInfo().apply { facing = Camera.CameraInfo.CAMERA_FACING_FRONT })
        CameraUtils.takeBreakInPhoto(FrameLayout(app))
        // single fails unless exactly one new file appeared beside the earlier one.
        val newest = FileUtils.listAlertFiles(app).single { it != earlier }

        val galleryController = Robolectric.buildActivity(GalleryActivity::class.java).setup()
        val gallery = galleryController.get()
        idle()
        // A local function, so each call reads the menu item as it stands at that moment.
        fun button() = gallery.findViewById<Toolbar>(R.id.toolbar).menu.findItem(R.id.action_break_in_alerts)
        assertEquals(app.getString(R.string.gallery_break_in_alerts_unread), button().title)

        shadowOf(gallery).clickMenuItem(R.id.action_break_in_alerts)
        // The intent the menu click started is used to build the alerts screen, so its extras
        // reach that screen.
        val intent = shadowOf(gallery).nextStartedActivity
        // The gallery is paused and stopped as if covered by the alerts screen, so
        // restart().resume() later follows the return path.
        galleryController.pause().stop()
        val alerts = Robolectric.buildActivity(BreakInAlertsActivity::class.java, intent).setup().get()
        idle()
        val list = alerts.findViewById<RecyclerView>(R.id.itemListView)
        fun date(position: Int) = list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<TextView>(R.id.date).text
        assertEquals(2, list.adapter!!.itemCount)
        // File names are epoch milliseconds. The earlier file is named now minus 3,600,000 ms, one
        // hour older, so it must come second.
        assertEquals(DateUtils.getDateTimeFormat(app, Date(newest.nameWithoutExtension.toLong())), date(0))
        assertEquals(DateUtils.getDateTimeFormat(app, Date(earlier.nameWithoutExtension.toLong())), date(1))
        // The -1 default tells a missing key apart from the expected reset to 0.
        assertEquals(0, preferences.getInt("break_in_alerts_count", -1))

        // Brings the gallery back to the front, so the title checked below reflects the state
        // after the alerts were opened.
        galleryController.restart().resume()
        idle()
        assertEquals(app.getString(R.string.gallery_break_in_alerts), button().title)
    }
}
