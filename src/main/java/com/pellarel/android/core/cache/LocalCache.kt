/*
 * Cache of strings and bytes by key; hashKey turns each key into its stored name, by default
 * Base64 without line breaks.
 */
package com.pellarel.android.core.cache

import android.util.Base64

interface LocalCache {

    fun getBytes(key: String): ByteArray?
    fun getAsString(key: String): String?
    fun putBytes(key: String, byteArray: ByteArray)
    fun putString(key: String, string: String)
    fun remove(key: String)

    fun hashKey(key: String) = String(Base64.encode(key.toByteArray(), Base64.NO_WRAP))
}
