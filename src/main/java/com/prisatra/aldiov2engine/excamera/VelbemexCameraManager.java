/*
 * Coordinates a USB monitor, a UVCCameraHandler and a texture encoder through shared flags. init
 * builds the monitor and handler, openUVCCamera checks the first filtered device and asks for
 * permission, and the monitor's onConnect opens the handler, whose onOpen reruns the size check.
 * That check reports setup complete to the manager callback one second later, and only for a
 * listed size at 30 fps. setUVCVideoEncoder starts the encoder on the caller's EGL context,
 * startUVCCameraPreview streams into the view's texture, and stopUVCCameraPreview and release undo
 * them. Attach and detach events update isConnect and isRecording and may hand off to the
 * callback's releaseCamera.
 */
package com.prisatra.aldiov2engine.excamera;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.media.AudioManager;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.view.Surface;
import android.widget.Toast;

import com.prisatra.aldiov2engine.R;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.VelbemexCameraTextureView;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.UVCCameraTextureViewInterface;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder.UVCCameraTextureMovieEncoder;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder.UVCVideoEncodeController;

import java.util.List;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.usb.DeviceFilter;
import jp.co.velbemex.usb.Size;
import jp.co.velbemex.usb.USBMonitor;
import jp.co.velbemex.usbcameracommon.BluetoothMgr;
import jp.co.velbemex.usbcameracommon.CameraCallback;
import jp.co.velbemex.usbcameracommon.UVCCameraHandler;

/**
 * Runs a UVC camera through the Velbemex USB library. The monitor type depends on API level, and
 * encoded frames are forwarded to the manager callback.
 */
public class VelbemexCameraManager implements UVCCameraManagerInterface {

    private final String TAG = "UVCCameraManager";

    private Context mContext = null;
    private VelbemexCameraTextureView mUVCCameraView = null;
    private UVCCameraHandler mUVCCameraHandler = null;
    private USBMonitorWrapper mUSBMonitorWrapper = null;
    private USBMonitor mUSBMonitor = null;
    private UVCCameraTextureMovieEncoder mUVCTextureEncoder = new UVCCameraTextureMovieEncoder();

    private UVCCameraManagerCallback uvcCameraManagerCallback;
    /**
     * Static, so every instance shares one Handler, created on the thread that calls init and used
     * for the delayed posts; release sets it to null.
     */
    static Handler mHandler;

    private int mCurrentWidth = 0;
    private int mCurrentHeight = 0;
    private int mCurrentFramerate = 0;
    /**
     * Set on attach only for devices that report video capture; cleared on detach of the opened
     * device, or of any device before one is opened.
     */
    private boolean isConnect = false;
    private boolean isRecording = false;
    /**
     * Whether the current width and height appear in the camera's size list; cleared whenever the
     * requested settings change or a device attaches.
     */
    private boolean isSupportedSize = false;
    private boolean isConnectedStartup = false;
    /**
     * Product name of the device chosen in openUVCCamera; once set, detach events for other
     * products are ignored.
     */
    private String targetUVCDeviceName = null;
    /**
     * Selects which of the two monitor fields the other methods use; set by initUSBMonitor.
     */
    private boolean isAboveAndroid14 = false;

    /**
     * Created eagerly, but the constructor overwrites it, so getInstance returns the most recently
     * constructed manager.
     */
    private static VelbemexCameraManager instance = new VelbemexCameraManager();
    public static VelbemexCameraManager getInstance() {
        return instance;
    }

    public VelbemexCameraManager() {
        super();
        instance = this;
    }

    /**
     * Stores the settings, then builds the monitor and the camera handler, which need the stored
     * view and context. Any exception, such as the view not being a VelbemexCameraTextureView or
     * the context not an Activity, returns false with fields partly set.
     */
    @Override
    public boolean init(Context context, int width, int height, int framerate, UVCCameraTextureViewInterface mUVCCameraView, UVCCameraManagerCallback uvcCameraManagerCallback) {
        try {
            mContext = context;

            this.uvcCameraManagerCallback = uvcCameraManagerCallback;

            mCurrentWidth = width;
            mCurrentHeight = height;
            mCurrentFramerate = framerate;

            this.mUVCCameraView = (VelbemexCameraTextureView) mUVCCameraView;
            // Aspect ratio from the integer sizes; for example, 1280 by 720 gives about 1.778.
            this.mUVCCameraView.setAspectRatio(mCurrentWidth / (float) mCurrentHeight);

            // Bound to the Looper of the thread calling init.
            mHandler = new Handler();

            initUSBMonitor();
            initUVCCameraHandler();

            return true;
        } catch (Exception e) {
            return false;
        }
    }

    public void initUVCCameraHandler() {
        // Any earlier handler is released first, so repeated calls keep only one.
        if (mUVCCameraHandler != null) {
            mUVCCameraHandler.release();
            mUVCCameraHandler = null;
        }
        // mContext must be an Activity here, or the cast throws.
        mUVCCameraHandler = UVCCameraHandler.createHandler2((Activity) mContext, mUVCCameraView, 1,
                mCurrentWidth, mCurrentHeight, 1,
                mCurrentWidth, mCurrentHeight, 1f, 1,
                mCurrentFramerate, null, null, null, null
        );

        // cameraCallback's onOpen runs setUVCAspectRatio once the camera opens.
        mUVCCameraHandler.addCallback(cameraCallback);
    }

    public void initUSBMonitor() {
        // API 34 and above use USBMonitorWrapper, lower levels USBMonitor, and the same listener
        // serves both; only a monitor of the chosen kind is destroyed before it is recreated.
        if (Build.VERSION.SDK_INT >= 34) {
            isAboveAndroid14 = true;

            if (mUSBMonitorWrapper != null) {
                mUSBMonitorWrapper.destroy();
                mUSBMonitorWrapper = null;
            }

            mUSBMonitorWrapper = new USBMonitorWrapper(mContext, mOnDeviceConnectListener);
            mUSBMonitorWrapper.register();
        } else {
            isAboveAndroid14 = false;

            if (mUSBMonitor != null) {
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }

            mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
            mUSBMonitor.register();
        }
    }

    /**
     * Only the first device matching the first filter in device_filter is tried. Returns false
     * when that device is rejected by manufacturer or when requestPermission returns true, and
     * true otherwise, including when no device matched.
     */
    @Override
    public boolean openUVCCamera(int width, int height, int framerate) {
        List<UsbDevice> devices = null;
        List<DeviceFilter> deviceFilterList = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);

        if (isAboveAndroid14) {
            devices = mUSBMonitorWrapper.getDeviceList(deviceFilterList.get(0));
        } else {
            devices = mUSBMonitor.getDeviceList(deviceFilterList.get(0));
        }

        // New settings invalidate the earlier size check, so isSupportedSize is cleared before
        // setUVCAspectRatio runs again.
        if (mCurrentWidth != width || mCurrentHeight != height || mCurrentFramerate != framerate) {
            isSupportedSize = false;
            mCurrentWidth = width;
            mCurrentHeight = height;
            mCurrentFramerate = framerate;
        }

        if (!devices.isEmpty()) {
            UsbDevice usbDevice = devices.get(0);
            // A null manufacturer name is also treated as the wrong camera.
            if (usbDevice.getManufacturerName() == null || usbDevice.getManufacturerName().trim().equals("XACTI")) {
                Toast.makeText(mContext, "設定と異なるカメラが接続されています。", Toast.LENGTH_SHORT).show();
                return false;
            }

            if (isAboveAndroid14) {
                // A true result ends the call with false before the target name is recorded.
                if (mUSBMonitorWrapper.requestPermission(usbDevice)) {
                    return false;
                }
            } else {
                if (mUSBMonitor.requestPermission(usbDevice)) {
                    return false;
                }
            }

            // Recorded so onDettach can tell this camera apart from other USB devices.
            targetUVCDeviceName = usbDevice.getProductName();

            setUVCAspectRatio();
        }

        return true;
    }


    /**
     * Called both from openUVCCamera and from the handler's onOpen, so the setup callback may be
     * posted more than once. isSupportedSize is only ever set here on an exact width and height
     * match, never cleared.
     */
    private void setUVCAspectRatio() {
        try {
            List<Size> list = mUVCCameraHandler.getSupportedSizeList();
            // Without a list, nothing is shown and no callback is posted.
            if (Objects.isNull(list)) {
                return;
            }

            for (Size size : list) {
                if (size.height == mCurrentHeight && size.width == mCurrentWidth) {
                    isSupportedSize = true;
                    break;
                }
            }

            // For example, 1280x720 present in the list at 30 fps posts onUVCCameraSetUpComplete
            // after 1000 ms, while the same size at 15 fps shows the unsupported toast instead.
            if (isSupportedSize && mCurrentFramerate == 30) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        uvcCameraManagerCallback.onUVCCameraSetUpComplete();
                    }
                }, 1000);
            } else {
                Toast.makeText(mContext, R.string.UVC_Not_support_resolution_and_frame_rate, Toast.LENGTH_LONG).show();
            }
        } catch (IllegalArgumentException e) {
            // An IllegalArgumentException is reported as an unsupported format; any other
            // exception is reported as a disconnect.
            Toast.makeText(mContext, R.string.UVC_Not_support_resolution_and_frame_rate, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.UVC_Disconnected_during_connection, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The encoder takes the EGL context current on the calling thread, EGL_NO_CONTEXT if there is
     * none, and is handed to the view one second later on mHandler; returns false with a toast if
     * startRecording throws.
     */
    @Override
    public boolean setUVCVideoEncoder() {
        try {
            mUVCTextureEncoder.startRecording(new UVCCameraTextureMovieEncoder.EncoderConfig(mUVCVideoController, mCurrentWidth, mCurrentHeight, mCurrentFramerate,
                    EGL14.eglGetCurrentContext()));

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mUVCCameraView.setVideoEncoder(mUVCTextureEncoder);

                }
            }, 1000);

            return true;
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.UVC_Error_during_connection, Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Previews into a Surface over the view's SurfaceTexture and marks recording, which
     * stopUVCCameraPreview, release and onDettach check; returns true unless a call throws.
     */
    @Override
    public boolean startUVCCameraPreview() {
        SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
        mUVCCameraHandler.startPreview(new Surface(st));

        isRecording = true;

        // Registers a Bluetooth listener so headset changes switch the audio routing.
        checkBluetoothHeadset();

        return true;
    }

    @Override
    public void stopUVCCameraPreview() {
        // Returns early when not recording, so repeated stops, or a release after a stop, do
        // nothing and the close callback fires only once per start.
        if (!isRecording) {
            return;
        }

        // Cleared before stopping, so the state reads stopped even if a stop call below throws.
        isRecording = false;

        mUVCTextureEncoder.stopRecording();
        mUVCCameraHandler.stopPreview();

        checkBluetoothHeadset();

        uvcCameraManagerCallback.onUVCCameraCloseComplete();
    }

    @Override
    public void release() {
        // Stopping first ends the encoder and preview and fires the close callback before the
        // monitors and handler are destroyed.
        if (isRecording) {
            stopUVCCameraPreview();
        }

        // Both monitor kinds are checked, whichever one initUSBMonitor created.
        if (mUSBMonitorWrapper != null) {
            mUSBMonitorWrapper.destroy();
            mUSBMonitorWrapper = null;
        }

        if (mUSBMonitor != null) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }

        if (mUVCCameraHandler != null) {
            // The handler is stopped before release and then dropped, so a later init creates a
            // new one.
            mUVCCameraHandler.stopPreview();
            mUVCCameraHandler.release();
            mUVCCameraHandler = null;
        }

        if (mHandler != null) {
            mHandler = null;
        }
    }

    /**
     * Called on both start and stop of the preview; each call passes BluetoothMgr a new listener
     * that uses mContext.
     */
    private void checkBluetoothHeadset() {
        BluetoothMgr.getInstance().init(mContext, new BluetoothMgr.ConnectChangeListener() {
            @Override
            public void onChange(boolean connect) {
                if (connect) {
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                    // A connected headset moves audio to communication mode and routes it over
                    // Bluetooth SCO.
                    audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                    audioManager.startBluetoothSco();
                    audioManager.setBluetoothScoOn(true);
                } else {
                    AudioManager audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

                    // On disconnect the steps are undone in reverse order: SCO is stopped first
                    // and normal mode is set last.
                    audioManager.stopBluetoothSco();
                    audioManager.setBluetoothScoOn(false);
                    audioManager.setMode(AudioManager.MODE_NORMAL);
                }
            }
        });
    }

    @Override
    public boolean getConnect() {
        return isConnect;
    }

    @Override
    public boolean getRecording() {
        return isRecording;
    }

    @Override
    public long getEncoderStartTime() {
        // 0 when there is no encoder; otherwise whatever start time the encoder reports.
        if (mUVCTextureEncoder != null) {
            return mUVCTextureEncoder.getStartTime();
        }

        return 0;
    }

    public boolean getConnectedStartup() {
        return isConnectedStartup;
    }

    /**
     * Reads the capability from the text of UsbDevice.toString(); for example, text containing
     * mHasVideoCapture=true yields true, and a missing field yields false.
     */
    private boolean extractVideoCaptureCapability(final UsbDevice device) {
        boolean videoCapture = false;

        String deviceInfo = device.toString();

        // mHasVideoCaptureの値を抽出する正規表現パターン
        String regex = "mHasVideoCapture=(true|false)";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(deviceInfo);

        // マッチする値が見つかれば、その値を取得する
        if (matcher.find()) {
            String videoCaptureValue = matcher.group(1);
            videoCapture = Boolean.parseBoolean(videoCaptureValue);
        }

        return videoCapture;
    }

    /**
     * Shared by both monitor kinds; handles the attach, detach and connect steps of the flow.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener
            = new USBMonitor.OnDeviceConnectListener() {

        @Override
        public void onAttach(UsbDevice device) {
            // The connected toast shows on every attach until a capture-capable device has set
            // isConnect.
            if (!isConnect) {
                Toast.makeText(mContext, R.string.UVC_Connected, Toast.LENGTH_LONG).show();
            }
            if (extractVideoCaptureCapability(device)) {
                isConnect = true;
            }
            // Any attach invalidates the size check, so it runs again for the new device.
            isSupportedSize = false;
        }

        @Override
        public void onDettach(UsbDevice device) {
            // A device other than the opened camera leaves the camera state untouched.
            if (Objects.nonNull(targetUVCDeviceName) && !targetUVCDeviceName.equals(device.getProductName())) {
                return;
            }
            Toast.makeText(mContext, R.string.UVC_Disconnected, Toast.LENGTH_SHORT).show();

            // While streaming, the manager callback is asked to release the camera, and an
            // announcement is made only when a target name was recorded.
            if (isRecording) {
                uvcCameraManagerCallback.releaseCamera();

                if (Objects.nonNull(targetUVCDeviceName) && targetUVCDeviceName.equals(device.getProductName())) {
                    uvcCameraManagerCallback.announceMessage(mContext.getResources().getString(R.string.UVC_Camera_Disconnected));
                }
                isRecording = false;
            }
            // These flags are cleared whether or not the camera was recording.
            isConnect = false;
            isConnectedStartup = false;
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
            // cameraCallback.onOpen, registered on this handler, runs the size check after the
            // open.
            mUVCCameraHandler.open(ctrlBlock);
        }

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
        }

        @Override
        public void onCancel(UsbDevice device) {
        }
    };

    /**
     * Only onOpen and onError act; the other events are ignored.
     */
    private CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void onOpen() {
            setUVCAspectRatio();
        }

        @Override
        public void onError(Exception e) {
            // Any handler error only shows a toast; flags and callbacks are left as they are.
            Toast.makeText(mContext, "配信に失敗しました。カメラの接続、他アプリの動作を確認してください。", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onClose() {
        }

        @Override
        public void onStartPreview() {
        }

        @Override
        public void onStopPreview() {
        }

        @Override
        public void onStartRecording() {
        }

        @Override
        public void onStopRecording() {
        }
    };

    /**
     * Passed to the encoder in setUVCVideoEncoder; each encoded frame is forwarded to the manager
     * callback with its arguments unchanged.
     */
    private final UVCVideoEncodeController mUVCVideoController
            = new UVCVideoEncodeController() {
        @Override
        public void onEncoded(byte[] buffer, int size, int id, int offset, int duration) {
            uvcCameraManagerCallback.onUVCCameraFrame(buffer, size, id, offset, duration);
        }

        @Override
        public void onEncodeStop() {
        }
    };
}
