/*
 * Parses each string in the "resources" input as a URI, uploads it through the injected gallery
 * repository into an optional album, then broadcasts the uploaded paths.
 */
package com.pellarel.android.service

import android.content.Context
import android.net.Uri

import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters

import com.pellarel.android.Application
import com.pellarel.android.etc.IntentHelpers
import com.pellarel.android.persistence.GalleryRepository

import javax.inject.Inject

class FileLoadWorker(
    private val context: Context, workerParams:
    WorkerParameters,
) : CoroutineWorker(context, workerParams) {

    /**
     * The cast requires an Application context; injection here fills galleryRepository before
     * doWork reads it.
     */
    init {
        (context as Application).appComponent.inject(this)
    }

    @Inject
    lateinit var galleryRepository: GalleryRepository

    override suspend fun doWork(): Result {

        val inputArray: Array<String> = inputData.getStringArray("resources") ?: emptyArray()
        // A missing or 0 albumId becomes null, meaning no album.
        val albumId = inputData.getLong("albumId", 0).takeIf { it != 0L }

        val uploadedItems = mutableListOf<String>()
        inputArray.forEach { path ->
            try {
                val uri: Uri = Uri.parse(path)
                galleryRepository.uploadFile(null, uri, albumId)
                uploadedItems.add(path)
            } catch (e: Exception) {
                // The first failure ends the work without a broadcast, and earlier uploads are not
                // undone.
                return Result.failure()
            }
        }

        context.sendBroadcast(IntentHelpers.uploadedFromPhoneGalleryEventIntent(uploadedItems))

        return Result.success()
    }
}
