package com.pellarel.android.core.extension

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

private const val PERMISSION_REQUEST_CODE = 311

// The block that waits for the answer to the last request.
private var pendingBlock: (() -> Unit)? = null

/**
 * Runs the block when every permission is granted, else asks for them and runs it once
 * onPermissionsResult reports them all granted; the activity's onRequestPermissionsResult
 * answers a denial.
 */
private fun Activity.withPermissions(permissions: Array<String>, block: () -> Unit) {
    if (permissions.all { ContextCompat.checkSelfPermission(this, it) == PackageManager.PERMISSION_GRANTED }) {
        block()
    } else {
        pendingBlock = block
        ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE)
    }
}

fun onPermissionsResult(requestCode: Int, grantResults: IntArray) {
    if (requestCode != PERMISSION_REQUEST_CODE) return
    val block = pendingBlock
    pendingBlock = null
    if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) block?.invoke()
}

fun Activity.withCameraPermission(block: () -> Unit) = withPermissions(arrayOf(Manifest.permission.CAMERA), block)

fun Activity.withBiometricPermission(block: () -> Unit) = withPermissions(arrayOf(Manifest.permission.USE_FINGERPRINT), block)

fun Activity.withWriteStoragePermission(block: () -> Unit) =
    withPermissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), block)
