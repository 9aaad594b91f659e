/*
 * Launches the system screens the app hands work off to: the app's settings page, a mail draft to
 * support, the phone's gallery app, and a share chooser for a local file. Each start method fires
 * at once from the given activity. uploadedFromPhoneGalleryEventIntent only builds the import
 * broadcast, and the caller sends it.
 */
package com.pellarel.android.etc

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import androidx.core.content.FileProvider
import com.pellarel.android.R

object IntentHelpers {

    /**
     * GalleryActivity listens for this action and reloads its listing when it arrives.
     */
    const val ACTION_UPLOADED_FROM_PHONE_GALLERY = "com.pellarel.android.UPLOADED_FROM_PHONE_GALLERY"

    fun startAppSettingsActivity(activity: Activity) {
        activity.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        )
    }

    fun startMailToActivity(activity: Activity) {
        val intent = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:${activity.getString(R.string.support_email)}"))
            .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name))
        activity.startActivity(intent)
    }

    /**
     * Saved copies go to the phone's pictures, so the phone's gallery app is opened.
     */
    fun openDownloadFolderIntent(activity: Activity) {
        activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_GALLERY))
    }

    /**
     * The file must lie in a folder that the FileProvider's paths (res/xml/share_paths) expose.
     */
    fun startFileShareIntent(activity: Activity, file: java.io.File, mimeType: String) {
        // The authority is the package name plus ".fileprovider", so it must match the provider's
        // declared authority, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, "${activity.packageName}.fileprovider", file)
        val intent = Intent(Intent.ACTION_SEND)
            .setType(mimeType)
            .putExtra(Intent.EXTRA_STREAM, uri)
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        // The grant flag on the inner intent lets whichever app the user picks read the URI.
        activity.startActivity(Intent.createChooser(intent, null))
    }

    fun uploadedFromPhoneGalleryEventIntent(paths: List<String>): Intent =
        Intent(ACTION_UPLOADED_FROM_PHONE_GALLERY).putStringArrayListExtra("paths", ArrayList(paths))
}
