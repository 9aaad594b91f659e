/*
 * Queries the device MediaStore for images or videos, optionally limited to one bucket, and maps
 * every readable row into a LocalMediaFile with a content URI, its bucket id and name, and a video
 * flag with a duration. Both queries sort newest first by date added and read rows through a
 * cursor closed by use. Any row that throws while being read is logged and skipped. Image entries
 * always carry isVideo false and duration 0.
 */
package com.pellarel.android.service

import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.util.Log

@Suppress("DEPRECATION")
class MediaStoreService(private val context: Context) {
    /**
     * One media item; videoDuration is 0 for images and the MediaStore duration, in milliseconds,
     * for videos.
     */
    data class LocalMediaFile(
        val uri: Uri, val bucketId: String, val bucketName: String, val isVideo: Boolean, val videoDuration: Long,
    )

    fun getPhotos(bucket: String?): List<LocalMediaFile> {
        val imageList: MutableList<LocalMediaFile> = mutableListOf()
        val collection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.BUCKET_ID,
        )

        /**
         * A null bucket leaves the selection and its arguments null, so every image is returned;
         * otherwise the bucket id is bound to the placeholder.
         */
        val selection = bucket?.let { MediaStore.Images.Media.BUCKET_ID + "=?" }
        val selectionArgs = bucket?.let { arrayOf(it) }

        val sortOrder = "${MediaStore.Images.Media.DATE_ADDED} DESC"
        /**
         * use closes the cursor when done; the resolver may return null, and then the list stays
         * empty.
         */
        context.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder).use { cursor ->
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Each row is read in its own try, so one bad row does not end the scan; a
                    // null bucket name or id fails Kotlin's non-null check in the LocalMediaFile
                    // constructor and is skipped the same way.
                    try {
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID)
                        val bucketDisplayNameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME)
                        val bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_ID)

                        val id = cursor.getLong(idColumn)
                        val bucketName = cursor.getString(bucketDisplayNameColumn)
                        val bucketId = cursor.getString(bucketIdColumn)
                        // Appends the row id to the collection URI, so id 42 gives a content URI
                        // ending in /42.
                        val uri = Uri.withAppendedPath(collection, id.toString())

                        imageList.add(
                            LocalMediaFile(
                                uri = uri,
                                bucketId = bucketId,
                                bucketName = bucketName,
                                isVideo = false,
                                videoDuration = 0,
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("MediaStoreService error", e.toString())
                    }
                }
            }
        }
        return imageList
    }

    /**
     * Works like getPhotos over the video collection, also reading each row's duration.
     */
    fun getVideo(bucket: String?): List<LocalMediaFile> {
        val videoList: MutableList<LocalMediaFile> = mutableListOf()
        val collection = MediaStore.Video.Media.EXTERNAL_CONTENT_URI
        val projection = arrayOf(
            MediaStore.Video.Media._ID,
            MediaStore.Video.Media.DATE_ADDED,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Video.Media.BUCKET_ID,
            MediaStore.Video.Media.DURATION
        )

        val selection = bucket?.let { MediaStore.Video.Media.BUCKET_ID + "=?" }
        val selectionArgs = bucket?.let { arrayOf(it) }

        val sortOrder = "${MediaStore.Video.Media.DATE_ADDED} DESC"
        context.contentResolver.query(collection, projection, selection, selectionArgs, sortOrder).use { cursor ->
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    try {
                        val idColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media._ID)
                        val bucketDisplayNameColumn =
                            cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_DISPLAY_NAME)
                        val bucketIdColumn = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.BUCKET_ID)
                        // getColumnIndex returns -1 instead of throwing when the column is
                        // missing.
                        val durationColumn = cursor.getColumnIndex(MediaStore.Video.Media.DURATION)

                        val id = cursor.getLong(idColumn)
                        val duration = cursor.getLong(durationColumn)
                        val bucketName = cursor.getString(bucketDisplayNameColumn)
                        val bucketId = cursor.getString(bucketIdColumn)

                        val uri = Uri.withAppendedPath(collection, id.toString())

                        videoList.add(
                            LocalMediaFile(
                                uri = uri,
                                bucketId = bucketId,
                                bucketName = bucketName,
                                isVideo = true,
                                videoDuration = duration,
                            )
                        )
                    } catch (e: Exception) {
                        Log.e("MediaStoreService error", e.toString())
                    }
                }
            }

        }
        // Returns the collected videos, empty when the query yields nothing.
        return videoList
    }
}
