/*
 * Robolectric tests of cloud sync against one CloudStandIn server shared by the whole class. Its
 * address goes into the pinbox.endpoint property, which PBDataStorage here also reads. The tests
 * cover the CloudSyncActivity summary, the purchase that turns sync on, and CloudSyncWorker
 * pushing local changes and pulling other-device items. They also cover deactivation dropping the
 * account and synced rows, and the TechnicalActivity buttons. Accounts are created through the
 * app's own API by reading the code the server prints. Index rows are written directly through the
 * DAO, and worker runs are awaited through WorkManager state.
 */
package com.pellarel.android.cloudsync

import android.view.View
import android.widget.TextView
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.pellarel.android.Application
import com.pellarel.android.R
import com.pellarel.android.core.TechnicalActivity
import com.pellarel.android.core.extension.prettySize
import com.pellarel.android.core.vp.BaseBillableActivityView
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.datastore.PBDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.persistence.entity.File
import com.pellarel.android.presentation.auth.AuthActivity
import com.pellarel.android.presentation.cloudsync.CloudSyncActivity
import com.pellarel.android.service.CloudSyncWorker
import com.pellarel.android.failIndexChanges
import com.pellarel.android.setPin
import com.pellarel.android.startWorkManager
import com.pellarel.android.waitFor
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.PrintStream
import java.util.Date
import kotlinx.coroutines.runBlocking
import org.junit.AfterClass
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import stubs.CloudStandIn

@RunWith(RobolectricTestRunner::class)
class CloudSyncTest {

    /**
     * Getters rather than stored values: Robolectric gives each test a new Application, so every
     * access reaches the current one's component and database.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication() as Application
    private val authData get() = app.appComponent.authenticationData
    private val api get() = app.appComponent.getSharedApiService()
    private val dao get() = FileIndexDatabase.getInstance(app).localFileIndexDao()
    private val localStorage get() = LocalDataStorage(app)
    /**
     * Built on the same endpoint and account as the app, so content can be put on and read from
     * the server directly.
     */
    private val remoteStorage get() = PBDataStorage(authData, System.getProperty("pinbox.endpoint"))

    @Test
    fun screenShowsEmailStateAndUsage() {
        setPin("1234")
        signIn("screen@example.com")
        runBlocking {
            // Two local rows of 100 and 200 bytes and one remote entry declared at 500 bytes. The
            // screen should therefore show counts 2 and 1 and sizes 300 and 500.
            dao.create(photo("a.jpg", ByteArray(100)))
            dao.create(photo("b.jpg", ByteArray(200)))
            // Only an index entry is created remotely; no content is uploaded for this key.
            api.createFile("c.jpg", "key", "image/jpeg", 500, null)
        }
        val activity = Robolectric.buildActivity(CloudSyncActivity::class.java).setup().get()

        // Waits on both counts because the figures arrive asynchronously; the other fields are
        // checked once they show.
        waitFor { activity.text(R.id.localStorageItemsCount) == "2" && activity.text(R.id.remoteStorageItemsCount) == "1" }
        assertEquals("screen@example.com", activity.text(R.id.userEmail))
        assertEquals(300L.prettySize(), activity.text(R.id.localStorageStorageUsed))
        assertEquals(500L.prettySize(), activity.text(R.id.remoteStorageStorageUsed))
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.activateCloudSyncBtn).visibility)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.deactivateCloudSyncBtn).visibility)
    }

    @Test
    fun onlyCompletedPurchaseTurnsSyncOn() {
        setPin("1234")
        val activity = Robolectric.buildActivity(CloudSyncActivity::class.java).setup().get()

        // With no billing service available, the click ends in the billing-unavailable snackbar
        // and sync stays off.
        activity.findViewById<View>(R.id.activateCloudSyncBtn).performClick()
        waitFor { activity.text(com.google.android.material.R.id.snackbar_text) == activity.getString(R.string.alert_billing_unavailable) }
        assertFalse(authData.isSyncEnabled)

        // Purchase JSON for the cloud sync product with purchaseState 0, which the billing library
        // reads as purchased rather than pending.
        val purchase = Purchase("""{"productId":"${BaseBillableActivityView.CLOUD_SYNC_PRODUCT_ID}","purchaseToken":"token","purchaseState":0}""", "signature")
        // Calls the purchases listener directly, as the billing client would after a successful
        // purchase.
        activity.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(), mutableListOf(purchase))
        assertTrue(authData.isSyncEnabled)
        // nextStartedActivity also consumes the intent; the purchase leads on to AuthActivity.
        assertEquals(AuthActivity::class.java.name, shadowOf(activity).nextStartedActivity.component?.className)
    }

    @Test
    fun workerPushesChangesAndPullsOtherDeviceItems() {
        signIn("sync@example.com")
        // Clears WorkManager's static instances and starts it for this test's Application before
        // any work is enqueued.
        startWorkManager()
        val otherBytes = "other device".toByteArray()
        // Builds what the worker must push: folder Trip holding subfolder Day 1 and in-album.jpg,
        // plus root.jpg at the top. The returned ids are kept to change those rows later.
        val (albumId, inAlbumId, rootId) = runBlocking {
            val otherFile = java.io.File.createTempFile("other", ".jpg").apply { writeBytes(otherBytes) }
            // other.jpg exists only on the server, with uploaded content, as another device would
            // have left it.
            api.createFile("other.jpg", remoteStorage.put(otherFile), "image/jpeg", otherBytes.size.toLong(), null)
            // create returns the new row's id, which the following rows use as their parent.
            val albumId = dao.create(File(0, null, "Trip", 0, Date(), "inode/directory", false, null, null, null, null))
            dao.create(File(0, albumId, "Day 1", 0, Date(), "inode/directory", false, null, null, null, null))
            Triple(albumId,
                    dao.create(photo("in-album.jpg", "in album".toByteArray()).copy(parentId = albumId)),
                    dao.create(photo("root.jpg", "root".toByteArray())))
        }

        // First run: every local row goes up and other.jpg comes down.
        sync()
        runBlocking {
            val remote = api.getAll()
            val album = remote.single { it.name == "Trip" }
            val inAlbum = remote.single { it.name == "in-album.jpg" }
            // Remote parent ids must match the server's folder id, so the hierarchy is rebuilt
            // remotely rather than copying local ids.
            assertEquals(album.id, inAlbum.parentId)
            assertEquals(album.id, remote.single { it.name == "Day 1" }.parentId)
            // Reading the bytes back through remote storage proves the content was uploaded, not
            // just the index row.
            assertArrayEquals("in album".toByteArray(), remoteStorage.getStream(inAlbum.contentKey!!).readBytes())
            val pulled = dao.getAll().single { it.name == "other.jpg" }
            assertArrayEquals(otherBytes, localStorage.getFile(pulled.contentKey!!).readBytes())

            // Three local edits for the second run: rename the folder, move root.jpg into it, and
            // mark in-album.jpg deleted.
            dao.setName(albumId, "Holiday")
            dao.setParentId(rootId, albumId)
            dao.setDeleted(inAlbumId)
        }

        sync()
        runBlocking {
            val remote = api.getAll()
            // The album is found by shape, not name, because its name is what the rename should
            // have changed.
            val album = remote.single { it.isFolder && it.parentId == null }
            assertEquals("Holiday", album.name)
            assertEquals(album.id, remote.single { it.name == "root.jpg" }.parentId)
            assertTrue(remote.none { it.name == "in-album.jpg" })
            // Once the deletion is pushed, no row is left marked deleted locally.
            assertTrue(dao.getDeleted().isEmpty())
        }
    }

    @Test
    fun deactivateResetsAccountAndDropsSyncedRows() {
        setPin("1234")
        signIn("off@example.com")
        // Sync is switched on directly so the screen offers deactivation without a purchase.
        authData.isSyncEnabled = true
        runBlocking {
            // synced.jpg carries a remote id and remote content key; local.jpg has neither and
            // must survive deactivation.
            dao.create(photo("synced.jpg", "synced".toByteArray()).copy(remoteId = 1, remoteContentKey = "remote"))
            dao.create(photo("local.jpg", "local".toByteArray()))
        }
        val activity = Robolectric.buildActivity(CloudSyncActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.deactivateCloudSyncBtn).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // The activate button reappearing marks the end of deactivation.
        waitFor { activity.findViewById<View>(R.id.activateCloudSyncBtn).visibility == View.VISIBLE }
        assertFalse(authData.isAuthorized)
        assertFalse(authData.isSyncEnabled)
        assertNull(authData.userEmail)
        // The PIN survives; only the account and sync state are cleared.
        assertEquals("1234", authData.userPin)
        assertEquals(listOf("local.jpg"), runBlocking { dao.getAll() }.map { it.name })
    }

    @Test
    fun deactivateShowsIndexError() {
        setPin("1234")
        signIn("error@example.com")
        authData.isSyncEnabled = true
        runBlocking { dao.create(photo("synced.jpg", "synced".toByteArray()).copy(remoteId = 1, remoteContentKey = "remote")) }
        // From here every DELETE on the files table aborts with "index refused" through a SQLite
        // trigger.
        failIndexChanges("DELETE")
        val activity = Robolectric.buildActivity(CloudSyncActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.deactivateCloudSyncBtn).performClick()
        (ShadowDialog.getLatestDialog() as MaterialDialog).getActionButton(WhichButton.POSITIVE).performClick()

        // The trigger's message is expected to reach the snackbar text.
        waitFor { activity.text(com.google.android.material.R.id.snackbar_text)?.contains("index refused") == true }
        // Sign-out still happens although the index delete failed, so synced.jpg is still listed.
        assertFalse(authData.isAuthorized)
        assertEquals(listOf("synced.jpg"), runBlocking { dao.getAll() }.map { it.name })
    }

    @Test
    fun technicalScreenButtonsSyncAndClear() {
        signIn("tech@example.com")
        startWorkManager()
        runBlocking { dao.create(photo("tech.jpg", "tech".toByteArray())) }
        val activity = Robolectric.buildActivity(TechnicalActivity::class.java).setup().get()

        activity.findViewById<View>(R.id.performFullSync).performClick()
        // WorkManager tags each request with its worker class name. The wait needs at least one
        // such work, and all of them succeeded.
        waitFor {
            WorkManager.getInstance(app).getWorkInfosByTag(CloudSyncWorker::class.java.name).get()
                    .let { works -> works.isNotEmpty() && works.all { it.state == WorkInfo.State.SUCCEEDED } }
        }
        // The content file is looked up before local data is cleared, so its deletion from disk
        // can be checked later.
        val contentFile = localStorage.getFile(runBlocking { dao.getAll() }.single().contentKey!!)
        assertEquals(listOf("tech.jpg"), runBlocking { api.getAll() }.map { it.name })

        activity.findViewById<View>(R.id.clearRemoteIndex).performClick()
        // Clearing the remote index empties the server list and resets the row's remoteId, but
        // keeps the row.
        waitFor { runBlocking { api.getAll().isEmpty() && dao.getAll().single().remoteId == null } }

        activity.findViewById<View>(R.id.clearLocalData).performClick()
        // Clearing local data deletes the content file and nulls the row's contentKey, still
        // keeping the row.
        waitFor { !contentFile.exists() && runBlocking { dao.getAll() }.single().contentKey == null }

        activity.findViewById<View>(R.id.clearLocalIndex).performClick()
        waitFor { runBlocking { dao.getAll() }.isEmpty() }
    }

    /**
     * The bytes go into local storage first, and the key that put returns is stored in the row;
     * size is the byte count.
     */
    private fun photo(name: String, content: ByteArray) =
            File(0, null, name, content.size.toLong(), Date(), "image/jpeg", false, localStorage.put(content.inputStream()), null, null, null)

    private fun sync() {
        val request = OneTimeWorkRequest.Builder(CloudSyncWorker::class.java).build()
        WorkManager.getInstance(app).enqueue(request)
        // Polls this request's own state by id, so other work cannot satisfy the wait. A run that
        // never reaches SUCCEEDED fails after waitFor's 10-second default.
        waitFor { WorkManager.getInstance(app).getWorkInfoById(request.id).get()?.state == WorkInfo.State.SUCCEEDED }
    }

    /**
     * Signs in through the app's API: the stand-in prints the activation code on stdout.
     */
    private fun signIn(email: String) = runBlocking {
        val stdout = System.out
        val printed = ByteArrayOutputStream()
        // stdout is swapped only around the request and restored in finally even if it throws, so
        // the printed code lands in printed.
        System.setOut(PrintStream(printed, true))
        try {
            api.activationRequest("device", email, "en")
        } finally {
            System.setOut(stdout)
        }
        // !! fails at once if no code was printed for this address.
        val code = Regex("activation code for $email: (\\d+)").find(printed.toString())!!.groupValues[1]
        val accessData = api.activate("device", email, code, "en")
        // The token, id and email go into the app's AuthenticationData, which the screens and the
        // PBDataStorage here read.
        authData.accessToken = accessData.accessToken
        authData.userId = accessData.userId
        authData.userEmail = email
    }

    /**
     * Returns null when the view is absent, so waits on snackbar text keep polling until one
     * appears.
     */
    private fun android.app.Activity.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    companion object {
        // Started before the first test and stopped after the last, so server state carries across
        // tests; each test signs in with its own email.
        private lateinit var server: HttpServer

        @BeforeClass
        @JvmStatic
        fun startStandIn() {
            server = CloudStandIn.start(0)
            System.setProperty("pinbox.endpoint", "http://127.0.0.1:${server.address.port}")
        }

        @AfterClass
        @JvmStatic
        fun stopStandIn() {
            server.stop(0)
        }
    }
}
