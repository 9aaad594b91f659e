package com.pellarel.android.etc

import android.hardware.Camera
import android.view.ViewGroup
import java.io.File

object CameraUtils {

    /**
     * Takes a front-camera photo and saves it as `<epoch millis>.jpg` in the alert folder. Returns
     * false, taking none, when the device has no front camera.
     */
    fun takeBreakInPhoto(viewGroup: ViewGroup): Boolean {
        val folder = FileUtils.getAlertFolder(viewGroup.context)
        val cameraId = (0 until Camera.getNumberOfCameras()).firstOrNull {
            Camera.CameraInfo().apply { Camera.getCameraInfo(it, this) }.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
        } ?: return false
        val camera = Camera.open(cameraId)
        camera.startPreview()
        camera.takePicture(null, null, Camera.PictureCallback { data, _ ->
            File(folder, "${System.currentTimeMillis()}.jpg").writeBytes(data)
            camera.release()
        })
        return true
    }
}
