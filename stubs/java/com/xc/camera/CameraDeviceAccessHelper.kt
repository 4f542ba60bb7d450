// Stand-in for the Xacti camera SDK's device access (SDK partly in the tree, rest not published). Plain device stand-in:
// with no UVC driver here no extension-unit control is reported; the preview rate is the UVCCameraHelper's.
package com.xc.camera

import com.jiangdg.usbcamera.UVCCameraHelper

internal val cameraDeviceAccessHelper = CameraDeviceAccessHelper()

class CameraDeviceAccessHelper {
    /** Bits of the extension-unit controls the open camera has: none without a camera. */
    fun getSupportedBitmap(): Long = 0L

    fun getModelValue(command: Int): Int = throw IllegalStateException("no UVC camera open")

    fun setModelValue(command: Int, value: Int): Unit = throw IllegalStateException("no UVC camera open")

    fun getPreviewRate(): Int = UVCCameraHelper.getInstance().previewRate

    fun setPreviewRate(rate: Int) = UVCCameraHelper.getInstance().setPreviewRate(rate)
}
