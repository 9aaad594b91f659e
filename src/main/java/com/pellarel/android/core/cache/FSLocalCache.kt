package com.pellarel.android.core.cache

import android.content.Context
import java.io.File

/**
 * One file per key in the app cache directory, named by the Base64 of the key plus ".data".
 */
class FSLocalCache(context: Context) : LocalCache {

    private val cacheDir = context.cacheDir

    override fun getBytes(key: String): ByteArray? {
        return File(cacheDir, "${hashKey(key)}.data").readBytes()
    }

    override fun getAsString(key: String): String? {
        return File(cacheDir, "${hashKey(key)}.data").readText()
    }

    override fun putBytes(key: String, byteArray: ByteArray) {
        File(cacheDir, "${hashKey(key)}.data").writeBytes(byteArray)
    }

    override fun putString(key: String, sting: String) {
        File(cacheDir, "${hashKey(key)}.data").writeText(sting)
    }

    override fun remove(key: String) {
        File(cacheDir, "${hashKey(key)}.data").delete()
    }
}
