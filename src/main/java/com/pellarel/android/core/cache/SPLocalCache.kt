/*
 * Keeps entries in the private "local_cache" preferences file under the default hashKey of each
 * key. Byte arrays go in as Base64 text and are decoded on read, so strings and bytes share one
 * key space.
 */
package com.pellarel.android.core.cache

import android.content.Context
import android.util.Base64

class SPLocalCache(
    context: Context
) : LocalCache {

    private val preferences = context.getSharedPreferences("local_cache", Context.MODE_PRIVATE)

    override fun getBytes(key: String): ByteArray? {
        // A missing key gives null before any decoding.
        return getAsString(key)?.let { Base64.decode(it, Base64.NO_WRAP) }
    }

    override fun getAsString(key: String): String? {
        return preferences.getString(hashKey(key), null)
    }

    override fun putBytes(key: String, byteArray: ByteArray) {
        putString(key, String(Base64.encode(byteArray, Base64.NO_WRAP)))
    }

    override fun putString(key: String, string: String) {
        preferences
            .edit()
            .putString(hashKey(key), string)
            .apply()
    }

    override fun remove(key: String) {
        preferences.edit().remove(hashKey(key)).apply()
    }
}
