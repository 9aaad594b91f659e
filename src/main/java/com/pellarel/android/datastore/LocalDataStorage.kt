package com.pellarel.android.datastore

import android.content.Context
import java.io.File
import java.io.InputStream
import java.util.UUID

/**
 * One file per item in the app-private "content" folder. The key is the file's absolute path, so
 * Glide can load a contentKey directly.
 */
class LocalDataStorage(context: Context) {

    private val contentDir = File(context.filesDir, "content")

    fun put(stream: InputStream): String {
        contentDir.mkdirs()
        val file = File(contentDir, UUID.randomUUID().toString())
        file.outputStream().use { stream.copyTo(it) }
        return file.absolutePath
    }

    fun getFile(key: String) = File(key)

    fun delete(key: String) {
        File(key).delete()
    }
}
