/*
 * Wraps the UVCCameraHelper returned by getInstance() so a USB camera can be opened, previewed and
 * closed, and turns the helper's open, preview, frame and error callbacks into capture-callback
 * calls on whichever CameraCaptureSession was last set. openCamera must run first. It registers
 * those callbacks, sets default format 1 at 1920x1080 and 30 fps, and starts the USB monitor,
 * whose attach and connect events reach the caller's ActionListener. Supported preview sizes are
 * cached on open and cleared on close or disconnect, and setPreviewProparties needs that cache
 * filled. openCamera, closeCamera and waitAllFininshCamera lock on one object; the other methods
 * do not.
 */
package com.xc.camera

import android.content.Context
import android.hardware.usb.UsbDevice
import android.os.Handler
import android.view.Surface
import com.jiangdg.usbcamera.UVCCameraHelper
import com.serenegiant.usb.Size
import com.serenegiant.usb.USBMonitor
import com.serenegiant.usb.widget.CameraViewInterface
import java.util.Objects
import java.util.concurrent.Executor

class UvcCamera(context: Context) : CameraViewInterface.Callback {

    val TAG: String = "UvcCameraWrapper"
    val mUVCCameraHelper: UVCCameraHelper = UVCCameraHelper.getInstance()

    val mActivity: Context = context
    enum class CPU_TYPE(val value:Int) {
        CPU_NORMAL(0),
        CPU_MEDIATEK(1),
    }

    init {
        // Tell the helper whether the device runs on a MediaTek CPU

        UVCCameraHelper.CPU_TYPE =
            if (android.os.Build.HARDWARE.contains("mt67")|| android.os.Build.HARDWARE.contains("mt683") || android.os.Build.HARDWARE.contains("mt8")|| android.os.Build.HARDWARE.contains("MT67")|| android.os.Build.HARDWARE.contains("MT683")|| android.os.Build.HARDWARE.contains("MT8")) {
                CPU_TYPE.CPU_MEDIATEK.value   // MediaTek
            }  else {
                CPU_TYPE.CPU_NORMAL.value   // 正常
            }
    }

    /**
     * Null until onOpen fills it. onClose and onDisConnectDev set it back to null.
     */
    var connectedCameraProparties: List<Size>? = null
    var mCtrlBlock: USBMonitor.UsbControlBlock? = null
    /**
     * When this is null, the preview, frame and error callbacks below do nothing.
     */
    var mCurrentSession: CameraCaptureSession? = null
    private val lock = Object()

    fun setCurrentSession(session: CameraCaptureSession) {
        mCurrentSession = session
    }

    fun openCamera(listener: ActionListener) {
        synchronized(lock) {
            val callback = object : UVCCameraHelper.UVCCameraHelperCallback {
                override fun onOpen() {
                    CameraLogger.i("UvcCamera", "onOpen")
                    // The sizes are cached before listener.onOpened, so the listener can already
                    // call setPreviewProparties.
                    connectedCameraProparties = mUVCCameraHelper.supportedPreviewSizes
                    listener.onOpened()
                }

                override fun onClose() {
                    CameraLogger.i("UvcCamera", "onClose")
                    // The helper's callback is removed and the helper is released, so openCamera
                    // must run again before the camera can be reused.
                    mUVCCameraHelper.removeCallback()
                    mUVCCameraHelper.release()
                    connectedCameraProparties = null
                    listener.onClosed()
                }

                override fun onStartPreview() {
                    CameraLogger.i("UvcCamera", "onStartPreview")
                    val timestamp = System.currentTimeMillis()
                    mCurrentSession?.run {
                        // The counter is reset before onCaptureStarted, so the start is reported
                        // with the reset frame number. mRequest!! throws if the session has no
                        // request.
                        setFrameNumber(0)
                        mCaptureCallback?.onCaptureStarted(this, mRequest!!, timestamp, frameNumber)
                    }
                }

                override fun onStopPreview() {
                    CameraLogger.i("UvcCamera", "onStopPreview")
                    mCurrentSession?.let {
                        it.mCaptureCallback?.apply {
                            // Reports sequence id 0 with the session's current frame number.
                            onCaptureSequenceCompleted(it, 0, it.frameNumber)
                        }
                    }
                }

                override fun onFrameUpdate() {
                    CameraLogger.i("UvcCamera", "onFrameUpdate")
                    // The result is built from frameNumber before addFrameNumber runs, so it
                    // carries the value from before this frame is counted.
                    val result = mCurrentSession?.run {
                        TotalCaptureResult(
                            "Xacti Camera",
                            mRequest,
                            0,
                            frameNumber,
                            CameraCaptureSession.SESSION_ID_NONE
                        )
                    }
                    mCurrentSession?.let {
                        it.addFrameNumber()
                        it.mCaptureCallback?.onCaptureCompleted(it, it.mRequest!!, result)
                    }
                }

                override fun onError(e: Exception?) {
                    CameraLogger.i("UvcCamera", "onError")
                    // A failure is built only when a session exists. It uses REASON_ERROR, false
                    // for the boolean flag, and the current frame number. The exception passed in
                    // is not used.
                    val failure = mCurrentSession?.run {
                        CaptureFailure(
                            mRequest!!,
                            CaptureFailure.REASON_ERROR,
                            false,
                            0,
                            frameNumber,
                            "Xacti Camera"
                        )
                    }
                    mCurrentSession?.let {
                        failure?.let { f ->
                            it.mCaptureCallback?.onCaptureFailed(it, it.mRequest!!, f)
                        }
                    }
                }
            }
            // The callback and the format, size and rate defaults are set before initUSBMonitor
            // runs at the end of this block.
            mUVCCameraHelper.apply {
                waitStatusStable()
                addCallback(callback)
                setDefaultFrameFormat(1)
                setDefaultPreviewSize(1920, 1080)
                setPreviewRate(30)
            }
            val devConnectListener = object : UVCCameraHelper.OnMyDevConnectListener {
                override fun onAttachDev(device: UsbDevice) {
                    CameraLogger.i(TAG, "onAttach")
                    CameraDeviceImpl.setConnectUsbDevice(device)
                    listener.onAttached(device)
                }

                // Detach of the opened camera tears down camera, monitor and helper; nothing is
                // forwarded to the listener here. Another device leaves the camera untouched.
                override fun onDettachDev(device: UsbDevice?) {
                    CameraLogger.i(TAG, "onDettach")
                    // Returns early only when the device is non-null, the helper has a product
                    // name, and the two names differ. A null device or a missing product name
                    // falls through to the teardown.
                    if (device != null && Objects.nonNull(mUVCCameraHelper.productName) && mUVCCameraHelper.productName != device.productName) return
                    CameraDeviceImpl.setConnectUsbDevice(null)

                    mUVCCameraHelper.closeCamera()
                    mUVCCameraHelper.destroyUSBMonitor()
                    mUVCCameraHelper.release()
                }

                override fun onConnectDev(device: UsbDevice?, isConnected: Boolean) {
                    CameraLogger.i(TAG, "onConnect")
                    CameraDeviceImpl.setConnectUsbDevice(device)
                    listener.onConnected()
                }

                // Only the cached sizes are cleared here. The listener is not called.
                override fun onDisConnectDev(device: UsbDevice?) {
                    CameraLogger.i(TAG, "onDisconnect")
                    connectedCameraProparties = null
                }
            }
            mUVCCameraHelper.initUSBMonitor(mActivity, null, devConnectListener)
        }
    }

    fun startPreview(surface: Surface?) {
        surface?.let { mUVCCameraHelper.startPreview(it) }
    }

    fun startRecDraw(surface: Surface?) {
        surface?.let { mUVCCameraHelper.startRecDraw(surface) }
    }

    fun stopPreview() {
        mUVCCameraHelper.stopPreview()
        mUVCCameraHelper.stopRecordDraw()
    }

    fun stopRecDraw() {
        mUVCCameraHelper.stopRecordDraw()
    }

    /**
     * Finds the cached size matching width x height and, within it, the fps index equal to fps.
     * With duplicates, the last match wins. For example, with sizes [640x480 fps 15,30; 1920x1080
     * fps 30], a call (1920, 1080, 30) selects size 1 and fps index 0. If no size matches, the
     * size at mCurrentTargetResolutionIndex is used and searched for fps instead. It throws if the
     * cache is null, that is, before onOpen.
     */
    fun setPreviewProparties(width: Int, height: Int, fps: Int) {
        // 0xffff marks an index that was not found
        var tmpWidthIndex = 0xffff
        var tmpFpsIndex = 0xffff
        for ((widthIndex, s) in connectedCameraProparties!!.withIndex()) {
            if ((s.height == height) && (s.width == width)) {
                for ((fpsIndex, f) in s.fps.withIndex()) {
                    if ((f.toInt() == fps)) {
                        tmpFpsIndex = fpsIndex
                    }
                }
                tmpWidthIndex = widthIndex
            }
        }
        if(tmpWidthIndex != 0xffff){
            // Stored in the companion, so later unmatched requests fall back to this size.
            mCurrentTargetResolutionIndex = tmpWidthIndex
        }else{
            tmpWidthIndex = mCurrentTargetResolutionIndex
            for ((fpsIndex, f) in connectedCameraProparties!![tmpWidthIndex].fps.withIndex()) {
                if ((f.toInt() == fps)) {
                    tmpFpsIndex = fpsIndex
                }
            }
        }
        if (tmpFpsIndex != 0xffff) {
            // Changes the cached Size object in place. When no fps matched, its frameIntervalIndex
            // is left as it was.
            connectedCameraProparties!![tmpWidthIndex].frameIntervalIndex = tmpFpsIndex
        }
        mUVCCameraHelper.setPreviewProparties(connectedCameraProparties!![tmpWidthIndex])
    }
    fun getCurrentPreviewRate(): Int {
        return mUVCCameraHelper.previewRate
    }

    /**
     * Only the camera and the USB monitor are shut down here. The helper is not released, and the
     * cached sizes are not cleared.
     */
    fun closeCamera() {
        synchronized(lock) {
            mUVCCameraHelper.closeCamera()
            mUVCCameraHelper.destroyUSBMonitor()
        }
    }

    /**
     * Blocks until no openCamera or closeCamera holds the lock, then sleeps 100 ms while still
     * holding it.
     */
    @Throws(InterruptedException::class)
    fun waitAllFininshCamera() {
        synchronized(lock) {
            Thread.sleep(100)
        }
    }

    fun deviceName(): String? {
        // Reads the device that CameraDeviceImpl stores on attach or connect. It was cleared on
        // detach, so the result is null when no device is set.
        return CameraDeviceImpl.getConnectUsbDevice()?.deviceName
    }

    fun serialNumber(): String? {
        return CameraDeviceImpl.getConnectUsbDevice()?.serialNumber
    }

    private var mUVCCameraView: Surface? = null

    /**
     * Runs each command by posting it to the given Handler. requireNonNull throws if the handler
     * is null.
     */
    private class CameraHandlerExecutor(handler: Handler) : Executor {
        private val mHandler = Objects.requireNonNull(handler)
        override fun execute(command: Runnable) {
            mHandler.post(command)
        }
    }

    /**
     * These fields belong to the class, so every UvcCamera instance shares them.
     */
    companion object {
        var mCurrentTargetFrameRateIndex: Int = 0
        var mCurrentTargetResolutionIndex: Int = 0
    }

    interface ActionListener {
        fun onOpened()
        fun onClosed()
        fun onAttached(device: UsbDevice)
        fun onConnected()
        fun onDisconnect()
    }

    override fun onSurfaceCreated(view: CameraViewInterface?, surface: Surface?) {
        TODO("Not yet implemented")
    }

    override fun onSurfaceChanged(
        view: CameraViewInterface?,
        surface: Surface?,
        width: Int,
        height: Int
    ) {
        TODO("Not yet implemented")
    }

    override fun onSurfaceDestroy(view: CameraViewInterface?, surface: Surface?) {
        TODO("Not yet implemented")
    }

    abstract class StateCallbackKK : CameraDevice.StateCallback() {
        fun onActive(camera: CameraDevice?) {
        }

        fun onBusy(camera: CameraDevice?) {
        }

        fun onIdle(camera: CameraDevice?) {
        }

        fun onRequestQueueEmpty() {
        }

        fun onSurfacePrepared(surface: Surface?) {
        }

        fun onUnconfigured(camera: CameraDevice?) {
        }
    }
}
