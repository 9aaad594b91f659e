package com.pellarel.android.etc

import android.content.Context
import java.util.UUID

object DeviceHelpers {
    /**
     * A random id made on first use and kept in the default preferences, so it stays the same for
     * this install.
     */
    fun getDeviceUID(context: Context): String {
        val preferences = context.getSharedPreferences("${context.packageName}_preferences", Context.MODE_PRIVATE)
        return preferences.getString("device_uid", null)
            ?: UUID.randomUUID().toString().also { preferences.edit().putString("device_uid", it).apply() }
    }
}
