package com.pellarel.android.core.cache

import android.content.Context
import android.util.Base64
import java.io.File

/**
 * One file per key in the app cache directory, named by the URL-safe Base64 of the key plus ".data".
 * A key that was never stored, or was removed, reads as null.
 */
class FSLocalCache(context: Context) : LocalCache {

    private val cacheDir = context.cacheDir

    override fun getBytes(key: String): ByteArray? {
        return File(cacheDir, "${hashKey(key)}.data").takeIf { it.exists() }?.readBytes()
    }

    override fun getAsString(key: String): String? {
        return File(cacheDir, "${hashKey(key)}.data").takeIf { it.exists() }?.readText()
    }

    override fun putBytes(key: String, byteArray: ByteArray) {
        File(cacheDir, "${hashKey(key)}.data").writeBytes(byteArray)
    }

    override fun putString(key: String, string: String) {
        File(cacheDir, "${hashKey(key)}.data").writeText(string)
    }

    override fun remove(key: String) {
        File(cacheDir, "${hashKey(key)}.data").delete()
    }

    // Standard Base64 may hold "/", which a file name can't.
    override fun hashKey(key: String) = String(Base64.encode(key.toByteArray(), Base64.NO_WRAP or Base64.URL_SAFE))
}
