/*
 * Shows a screen of buttons that start background sync work or clear stored index, local content
 * and remote files. onCreate inflates the layout, injects the fields, then wires each button. All
 * three sync buttons enqueue the same one-time CloudSyncWorker request with no input data. Each
 * clear button launches a coroutine that reads every index row and acts on each one in turn.
 */
package com.pellarel.android.core

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import androidx.appcompat.app.AppCompatActivity
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.pellarel.android.R
import com.pellarel.android.core.extension.getApp
import com.pellarel.android.datastore.LocalDataStorage
import com.pellarel.android.datastore.PBDataStorage
import com.pellarel.android.persistence.FileIndexDatabase
import com.pellarel.android.service.CloudSyncWorker
import com.pellarel.android.service.PinboxApiService
import javax.inject.Inject
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class TechnicalActivity : AppCompatActivity() {

    private val workManager by lazy { WorkManager.getInstance(this) }

    @Inject lateinit var localFileIndexDatabase: FileIndexDatabase
    @Inject lateinit var pinboxApiService: PinboxApiService
    @Inject lateinit var authenticationData: AuthenticationData
    @Inject lateinit var localDataStorage: LocalDataStorage
    @Inject lateinit var remoteDataStorage: PBDataStorage

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_technical)

        getApp().appComponent.inject(this)

        val localFileIndexDao = localFileIndexDatabase.localFileIndexDao()

        findViewById<Button>(R.id.performFullSync).setOnClickListener {
            workManager.enqueue(OneTimeWorkRequest.Builder(CloudSyncWorker::class.java).build())
        }

        findViewById<Button>(R.id.performLocalToRemoteSync).setOnClickListener {
            workManager.enqueue(OneTimeWorkRequest.Builder(CloudSyncWorker::class.java).build())
        }

        findViewById<Button>(R.id.performRemoteToLocalSync).setOnClickListener {
            workManager.enqueue(OneTimeWorkRequest.Builder(CloudSyncWorker::class.java).build())
        }

        findViewById<Button>(R.id.clearLocalIndex).setOnClickListener {
            // Works from the list getAll returns when the coroutine runs, deleting one row per
            // call.
            GlobalScope.launch { localFileIndexDao.getAll().forEach { localFileIndexDao.delete(it) } }
        }

        findViewById<Button>(R.id.clearLocalData).setOnClickListener {
            GlobalScope.launch { localFileIndexDao.getAll()
                .filter { it.contentKey != null }
                .forEach {
                    // The filter above ensures contentKey is non-null here. The stored content is
                    // deleted first, then the row's key is cleared, so the row stays but no longer
                    // points at content.
                    localDataStorage.delete(it.contentKey!!)
                    localFileIndexDao.setContentKey(it.id, null)
                }
            }
        }

        findViewById<Button>(R.id.clearRemoteIndex).setOnClickListener {
            GlobalScope.launch {
                localFileIndexDao.getAll()
                    .filter { it.remoteId != null }
                    .forEach {
                        // The remote delete runs before the remoteId is cleared. If it throws,
                        // forEach stops, and the rows not yet reached keep their remote ids.
                        pinboxApiService.delete(it.remoteId!!)
                        localFileIndexDao.setRemoteId(it.id, null)
                    }
            }
        }
    }

    companion object {
        /**
         * Starts the screen from any Context with a plain explicit intent carrying no extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, TechnicalActivity::class.java))
        }
    }

}
