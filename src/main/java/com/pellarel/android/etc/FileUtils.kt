package com.pellarel.android.etc

import android.content.Context
import java.io.File

object FileUtils {

    /**
     * Break-in photos, named `<epoch millis>.jpg`.
     */
    fun getAlertFolder(context: Context): File = File(context.filesDir, "alerts").apply { mkdirs() }

    fun listAlertFiles(context: Context): List<File> = getAlertFolder(context).listFiles()?.toList() ?: emptyList()

    /**
     * A fresh file in the share folder (cacheDir/share); a stale one of the same name is deleted.
     */
    fun genTmpFile(context: Context, name: String): File =
        File(File(context.cacheDir, "share").apply { mkdirs() }, name).apply { delete() }
}
