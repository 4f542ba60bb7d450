// Stand-in for the Xacti camera SDK's device access (SDK partly in the tree, rest not published). Plain device stand-in
// with no UVC driver: a connected camera has the save-setting and USB-audio extension-unit controls, which keep the
// values written to them (USB audio starts off, as on a camera already set up); the preview rate is the
// UVCCameraHelper's.
package com.xc.camera

import com.jiangdg.usbcamera.UVCCameraHelper

internal val cameraDeviceAccessHelper = CameraDeviceAccessHelper()

class CameraDeviceAccessHelper {
    private val values = mutableMapOf(
        CameraCharacteristics.UACControl().command to CameraCharacteristics.CameraUACControl.CAMERA_USB_AUDIO_CONTROL_OFF.setting
    )

    /** Bits of the extension-unit controls the connected camera has: none without a camera. */
    fun getSupportedBitmap(): Long = if (CameraDeviceImpl.getConnectUsbDevice() == null) 0L
        else (CameraCharacteristics.XU_BITMAP_SAVE_SETTING or CameraCharacteristics.XU_BITMAP_UAC_CONTROL).toLong()

    fun getModelValue(command: Int): Int = values[connected(command)] ?: 0

    fun setModelValue(command: Int, value: Int) {
        values[connected(command)] = value
    }

    private fun connected(command: Int): Int =
        if (CameraDeviceImpl.getConnectUsbDevice() == null) throw IllegalStateException("no UVC camera open") else command

    fun getPreviewRate(): Int = UVCCameraHelper.getInstance().previewRate

    fun setPreviewRate(rate: Int) = UVCCameraHelper.getInstance().setPreviewRate(rate)
}
