/*
 * Watches USB attach and detach, opens an external camera through the com.xc.camera Camera2-style
 * API, writes camera-side settings (audio control, save setting, frame rate) and then runs a
 * repeating preview request whose frames reach the texture view and, through
 * UVCCameraTextureMovieEncoder, the callback as encoded data. init must run first: it stores the
 * size and rate, view, Handler and CameraManager and registers a USB monitor. openUVCCamera then
 * opens the camera, and xactiCallback.onOpened configures it and ends in
 * checkCameraResolutionCompatibility, which reports readiness through onUVCCameraSetUpComplete.
 * startUVCCameraPreview builds the capture session and setUVCVideoEncoder starts encoding.
 * mCameraDevice, mCaptureSession, mCameraManager, isUACEnabledOnConnect and sessionConfiguration
 * are shared by these callbacks, and initXactiCamera resets them on close, error and detach so the
 * next open starts fresh.
 */
package com.prisatra.aldiov2engine.excamera;

import android.app.Activity;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;
import android.widget.Toast;

import com.jiangdg.usbcamera.UVCCameraHelper;
import com.prisatra.aldiov2engine.R;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.UVCCameraTextureViewInterface;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.XactiCameraTextureView;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder.UVCCameraTextureMovieEncoder;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder.UVCVideoEncodeController;
import com.serenegiant.usb.Size;
import com.xc.camera.CameraCaptureSession;
import com.xc.camera.CameraCharacteristics;
import com.xc.camera.CameraDevice;
import com.xc.camera.CameraManager;
import com.xc.camera.CaptureFailure;
import com.xc.camera.CaptureRequest;
import com.xc.camera.OutputConfiguration;
import com.xc.camera.SessionConfiguration;
import com.xc.camera.TotalCaptureResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.co.velbemex.usb.DeviceFilter;
import jp.co.velbemex.usb.USBMonitor;

/**
 * Xacti Camera API(Camera2)と、USBカメラの映像をViewへ描画するUVCCameraVIewを制御するClass
 *
 */
public class XactiCameraManager implements UVCCameraManagerInterface {

    private final String TAG = XactiCameraManager.class.getSimpleName();

    // Instance
    private static XactiCameraManager instance = new XactiCameraManager();

    // USBカメラ接続監視
    private USBMonitorWrapper mUSBMonitorWrapper = null;
    /**
     * Used only below Android 14; on 14 and above mUSBMonitorWrapper takes its place, and
     * isAboveAndroid14 decides which one openUVCCamera queries.
     */
    private USBMonitor mUSBMonitor;
    private Context mContext = null;

    private XactiCameraTextureView mUVCCameraView = null;

    /**
     * Set by initUSBMonitor from the running SDK level.
     */
    private boolean isAboveAndroid14 = false;

    /**
     * Created once with the manager and never replaced; setUVCVideoEncoder starts it and
     * stopUVCCameraPreview stops it.
     */
    private UVCCameraTextureMovieEncoder mUVCTextureEncoder = new UVCCameraTextureMovieEncoder();
    /**
     * Wraps the view's SurfaceTexture and becomes the single output of the session configuration;
     * init sets it back to null so a new view gets its own Surface.
     */
    private Surface mUVCCameraSurface;


    /**
     * Set in onOpened and cleared by stopUVCCameraPreview or initXactiCamera; the null check in
     * createXactiCameraPreviewSession depends on this.
     */
    private CameraDevice mCameraDevice = null;

    /**
     * Built in init on the calling thread's looper, so init must run on a thread that has one, or
     * the constructor throws and init returns false.
     */
    static Handler mHandler;

    private CameraCaptureSession mCaptureSession = null;
    private CaptureRequest mPreviewRequest = null;
    private CaptureRequest.Companion.Builder mPreviewRequestBuilder = null;
    private CameraManager mCameraManager = null;
    /**
     * Audio control state the camera reported when it was opened, read before it is switched off.
     * Null means the camera has not been opened since the last attach or reset, and openUVCCamera
     * branches on this value.
     */
    private CameraCharacteristics.CameraUACControl isUACEnabledOnConnect = null;

    /**
     * Requested width, height and frame rate, written by init and openUVCCamera and read by the
     * encoder config, the frame rate switch and the resolution check.
     */
    private int mCurrentWidth = 0;
    private int mCurrentHeight = 0;
    private int mCurrentFramerate = 0;

    /**
     * True after a device that reports video capture is attached; cleared on any detach that is
     * not ignored.
     */
    private boolean isConnect = false;
    /**
     * True from startUVCCameraPreview until stop or detach; it guards stopUVCCameraPreview,
     * release and the detach handling.
     */
    private boolean isRecording = false;

    /**
     * Product name of the device opened last; while recording, detaches from devices with another
     * name are ignored.
     */
    private String targetUVCDeviceName = null;
    private UVCCameraManagerCallback uvcCameraManagerCallback;

    /**
     * The constructor overwrites the static field, so this returns the most recently constructed
     * manager.
     */
    public static XactiCameraManager getInstance() {
        return instance;
    }

    public XactiCameraManager() {
        instance = this;
    }

    /**
     * Starts the encoder with the stored size and rate and the EGL context current on the calling
     * thread (EGL_NO_CONTEXT if there is none). After 1000 ms it hands the encoder to the view on
     * mHandler. Only exceptions thrown while starting are caught here; a failure inside the
     * delayed Runnable is not.
     */
    @Override
    public boolean setUVCVideoEncoder() {
        try {
            mUVCTextureEncoder.startRecording(new UVCCameraTextureMovieEncoder.EncoderConfig(
                    mUVCVideoController, mCurrentWidth, mCurrentHeight, mCurrentFramerate, EGL14.eglGetCurrentContext()));
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // mUVCCameraView should set video encoder.
                    mUVCCameraView.setVideoEncoder(mUVCTextureEncoder);
                }
            },1000);
        } catch (Exception e) {
            Toast.makeText(mContext, R.string.UVC_Error_during_connection,Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    @Override
    public boolean getConnect(){
        return isConnect;
    }

    @Override
    public boolean getRecording() {return isRecording;}

    /**
     * Marks recording and returns true even when createXactiCameraPreviewSession requests no
     * session, for example while mCameraDevice is still null; the session itself arrives later in
     * xactiStateCallback.
     */
    @Override
    public boolean startUVCCameraPreview() {
        // The Surface is created once per view from its texture and reused by later preview
        // sessions.
        if (Objects.isNull(mUVCCameraSurface)) {
            mUVCCameraSurface = new Surface(mUVCCameraView.getSurfaceTexture());
        }
        createXactiCameraPreviewSession();
        isRecording = true;
        return true;
    }

    /**
     * Stops the encoder, then closes the session, then the device, and drops the manager. Each
     * reference is nulled in finally, so a close that throws still leaves the field cleared.
     */
    @Override
    public void stopUVCCameraPreview() {

        // check is recording on going or not.
        if(!isRecording)
            // if recording doesn't start, stop function doesn't work next.
            return;

        isRecording = false;

        mUVCTextureEncoder.stopRecording();

        if (mCaptureSession != null) {
            try {
                mCaptureSession.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCaptureSession = null;
            }
        }

        if (mCameraDevice != null) {
            try {
                mCameraDevice.close();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mCameraDevice = null;
            }
        }

        // With the manager gone, openXactiCamera cannot run again until openUVCCamera or init
        // creates a new CameraManager.
        if (mCameraManager != null) {
            mCameraManager = null;
        }
    }

    @Override
    public long getEncoderStartTime() {
        if(mUVCTextureEncoder != null)
           return mUVCTextureEncoder.getStartTime();
        else
            return 0L;
    }

    /**
     * Stops the preview first if it is running, then destroys whichever USB monitor exists, so
     * neither one keeps its listener registered.
     */
    @Override
    public void release() {
        if(isRecording)
            stopUVCCameraPreview();



        if(mUSBMonitorWrapper != null){
            mUSBMonitorWrapper.destroy();
            mUSBMonitorWrapper = null;
        }

        if(Objects.nonNull(mUSBMonitor)) {
            mUSBMonitor.destroy();
            mUSBMonitor = null;
        }
    }

    /**
     * Casts viewInterface to XactiCameraTextureView and context to Activity; any exception,
     * including a failed cast or a Handler created on a thread without a looper, makes init return
     * false. Example: 1920 by 1080 gives an aspect ratio of about 1.778, and a height of 0 gives
     * Infinity rather than an exception.
     */
    @Override
    public boolean init(Context context,
                        int cameraWidth,
                        int cameraHeight,
                        int cameraFrameRate,
                        UVCCameraTextureViewInterface viewInterface,
                        UVCCameraManagerCallback cameraManagerCallback){

        try{
            mContext = context;
            uvcCameraManagerCallback = cameraManagerCallback;

            mCurrentWidth = cameraWidth;
            mCurrentHeight = cameraHeight;
            mCurrentFramerate = cameraFrameRate;

            // Setting mUvcCameraView
            mUVCCameraView = (XactiCameraTextureView)viewInterface;
            // Clearing both cached objects makes the next preview build a Surface and session
            // configuration for this view.
            mUVCCameraSurface = null;
            sessionConfiguration = null;

            float aspectRatio = (float) cameraWidth / cameraHeight;

            mUVCCameraView.setAspectRatio(aspectRatio);

            mHandler = new Handler();

            mCameraManager = new CameraManager((Activity)mContext);

            initUSBMonitor();

            return true;
        }catch (Exception e){
            return  false;
        }
    }

    /**
     * API 34 (UPSIDE_DOWN_CAKE) and above uses the wrapper; lower levels use USBMonitor. An
     * existing monitor of the chosen kind is destroyed first, so calling this again leaves only
     * one registered listener of that kind. Both kinds share mOnDeviceConnectListener.
     */
    public void initUSBMonitor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            isAboveAndroid14 = true;
            if (Objects.nonNull(mUSBMonitorWrapper)) {
                mUSBMonitorWrapper.destroy();
                mUSBMonitorWrapper = null;
            }
            mUSBMonitorWrapper = new USBMonitorWrapper(mContext, mOnDeviceConnectListener);
            mUSBMonitorWrapper.register();
        } else {
            isAboveAndroid14 = false;
            if (Objects.nonNull(mUSBMonitor)) {
                mUSBMonitor.destroy();
                mUSBMonitor = null;
            }
            mUSBMonitor = new USBMonitor(mContext, mOnDeviceConnectListener);
            mUSBMonitor.register();
        }
    }

    /**
     * Only attach and detach do any work; the connect, disconnect and cancel hooks are empty.
     */
    private final USBMonitor.OnDeviceConnectListener mOnDeviceConnectListener = new USBMonitor.OnDeviceConnectListener() {
        @Override
        public void onAttach(UsbDevice device) {

            // The connected toast shows only while no capture device is marked connected, so a
            // second attach does not repeat it.
            if(!isConnect)
                Toast.makeText(mContext, R.string.UVC_Connected,Toast.LENGTH_LONG).show();

            //コンパクトビデオカメラとかそれ以外のUSB機器とかの場合の対応
            boolean hasVideo = extractVideoCaptureCapability(device);
            // A device whose description lacks mHasVideoCapture=true, or has it set to false,
            // shows the toast but does not mark a connection.
            if(hasVideo)
                isConnect = true;
        }

        @Override
        public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {}

        @Override
        public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {}

        @Override
        public void onDettach(UsbDevice device) {

            Toast.makeText(mContext, R.string.UVC_Disconnected,Toast.LENGTH_SHORT).show();

            if(isRecording){
                // Returning here leaves isConnect and the camera objects untouched, so another
                // device unplugged during recording does not stop it.
                if(Objects.nonNull(targetUVCDeviceName) && !targetUVCDeviceName.equals(device.getProductName()))
                    return;

                // Also runs when targetUVCDeviceName is null; in that case no disconnect message
                // is announced.
                uvcCameraManagerCallback.releaseCamera();

                if(Objects.nonNull(targetUVCDeviceName)) {
                    if(targetUVCDeviceName.equals(device.getProductName())){
                        uvcCameraManagerCallback.announceMessage(mContext.getResources().getString(R.string.UVC_Camera_Disconnected));
                    }
                }

                isRecording = false;
            }

            isConnect = false;
            // Clearing the audio state and resetting the camera makes the next openUVCCamera go
            // down the openXactiCamera branch.
            isUACEnabledOnConnect = null;

            initXactiCamera();

        }

        @Override
        public void onCancel(UsbDevice device) {

        }

    };

    /**
     * Builds a new CameraManager on every call, because stop and reset drop it. Only the first
     * device matched by the first filter in R.xml.device_filter is examined, and an empty filter
     * list throws from get(0). It always returns false; success is reported later through the
     * callback.
     */
    @Override
    public boolean openUVCCamera(int cameraWidth, int cameraHeight, int cameraFrameRate) {

        mCameraManager = new CameraManager((Activity) mContext);

        List<DeviceFilter> filter = DeviceFilter.getDeviceFilters(mContext, R.xml.device_filter);

        List<UsbDevice> usbDeviceList;

        if (isAboveAndroid14) {
            usbDeviceList = mUSBMonitorWrapper.getDeviceList(filter.get(0));
        } else {
            usbDeviceList = mUSBMonitor.getDeviceList(filter.get(0));
        }

        mCurrentWidth = cameraWidth;
        mCurrentHeight = cameraHeight;
        mCurrentFramerate = cameraFrameRate;

        if (usbDeviceList.size() > 0) {

            UsbDevice device = usbDeviceList.get(0);
            String manufactureName = device.getManufacturerName();

            // The manufacturer name must equal XACTI after trimming; otherwise a toast says a
            // camera different from the settings is connected.
            if (Objects.nonNull(manufactureName) && manufactureName.trim().equals("XACTI")) {

                // Trace: if the camera reported audio ON when it was opened, onOpened turns it off
                // but keeps ON stored, so this call asks the user to replug. The detach resets the
                // value to null, the next call reopens the camera, and it now reads OFF. While the
                // value is OFF, later calls report setup complete without reopening.
                if (Objects.isNull(isUACEnabledOnConnect)) {

                    targetUVCDeviceName = device.getProductName();

                    openXactiCamera();

                } else if (isUACEnabledOnConnect == CameraCharacteristics.CameraUACControl.CAMERA_USB_AUDIO_CONTROL_OFF) {

                    uvcCameraManagerCallback.onUVCCameraSetUpComplete();
                } else {

                    Toast.makeText(mContext, "カメラの初期設定が完了しました。カメラを抜き、再度差し込んでください。", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(mContext, "設定と異なるカメラが接続されています。", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, "カメラが接続されていません。", Toast.LENGTH_SHORT).show();
        }

        return false;
    }

    /**
     * Looks for a supported size with exactly the stored width and height and a frame rate whose
     * truncated value equals the stored rate. Example: 29.97 truncates to 29 and does not match
     * 30, while 30.0 does. The first match sets the aspect ratio and reports setup complete. A
     * null size list returns with no toast and no callback.
     */
    public void checkCameraResolutionCompatibility() {

        try {
            List<Size> mSizeList = UVCCameraHelper.getInstance().getSupportedPreviewSizes();

            if(Objects.isNull(mSizeList)) {
                return;
            }

            /**
             * Even within the same resolution, different frame rate settings can exist.
             */
            for (Size size : mSizeList) {

                if(size.height == mCurrentHeight && size.width == mCurrentWidth) {

                    // A size entry with a null or empty fps array is skipped rather than counted
                    // as a mismatch.
                    if (Objects.isNull(size.fps) || size.fps.length == 0) {
                        continue;
                    }

                    for (float fps : size.fps) {
                        // When the resolution and frame rate match
                        if (mCurrentFramerate == (int) fps) {
                            float aspectRatio = (float) mCurrentWidth / mCurrentHeight;
                            mUVCCameraView.setAspectRatio(aspectRatio);
                            uvcCameraManagerCallback.onUVCCameraSetUpComplete();
                            return;
                        }
                    }
                }

            }

            // Reached only when no size and rate pair matched.
            Toast.makeText(mContext, R.string.UVC_Not_support_resolution_and_frame_rate, Toast.LENGTH_LONG).show();
        } catch(IllegalArgumentException ilex) {
            Toast.makeText(mContext, R.string.UVC_Not_support_resolution_and_frame_rate, Toast.LENGTH_LONG).show();
        } catch(Exception ex) {
            Toast.makeText(mContext, R.string.UVC_Disconnected_during_connection, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Xacti Camera
     */
    private final CameraDevice.StateCallback xactiCallback = new CameraDevice.StateCallback() {
        // The parameter shadows the field, so the field is assigned through
        // XactiCameraManager.this. The audio control, save setting and frame rate setting must all
        // be present; if any is missing a firmware-too-old toast is shown and configuration stops
        // with the device left open. If the characteristics are null, nothing happens.
        @Override
        public void onOpened(CameraDevice mCameraDevice) {
            XactiCameraManager.this.mCameraDevice = mCameraDevice;

            String cameraId = mCameraDevice.getId();
            CameraCharacteristics cameraCharacteristics = mCameraManager.getCameraCharacteristics(cameraId);

            if (Objects.nonNull(cameraCharacteristics)) {
                Object tmp = cameraCharacteristics.get(CameraCharacteristics.Companion.getCAMERA_UAC_CONTROL());

                if (tmp != null) {

                    CameraCharacteristics.UACControl uacControl = (CameraCharacteristics.UACControl) tmp;

                    // The value is stored before it is changed, so the check further down reflects
                    // what the camera reported when it was opened.
                    isUACEnabledOnConnect = uacControl.get();

                    if (isUACEnabledOnConnect == CameraCharacteristics.CameraUACControl.CAMERA_USB_AUDIO_CONTROL_ON) {
                        uacControl.set(CameraCharacteristics.CameraUACControl.CAMERA_USB_AUDIO_CONTROL_OFF);
                    }

                    Object obj = cameraCharacteristics.get(CameraCharacteristics.Companion.getCAMERA_SAVE_SETTING());

                    if (Objects.isNull(obj)) {

                        android.widget.Toast.makeText(mContext,"カメラのファームウェアが古いため使用できません。アップデートを行ってください。", android.widget.Toast.LENGTH_SHORT).show();;

                        return;
                    }

                    CameraCharacteristics.SaveSetting saveSetting = (CameraCharacteristics.SaveSetting) obj;

                    saveSetting.set(CameraCharacteristics.CameraSaveSetting.CAMERA_SAVE_SETTING_DO_REQUEST);

                    obj = cameraCharacteristics.get(CameraCharacteristics.Companion.getCAMERA_FRAMERATE_SETTING());

                    if (Objects.isNull(obj)) {

                        android.widget.Toast.makeText(mContext,"カメラのファームウェアが古いため使用できません。アップデートを行ってください。", android.widget.Toast.LENGTH_SHORT).show();;

                        return;
                    }

                    CameraCharacteristics.FramerateSetting framerateSetting = (CameraCharacteristics.FramerateSetting) obj;

                    // Only 5, 10, 15, 25 and 30 are mapped; for example 24 falls to default, which
                    // shows the unsupported toast and stops before the resolution check.
                    switch (mCurrentFramerate) {
                        case 5:
                            framerateSetting.set(CameraCharacteristics.CameraFramerateSetting.CAMERA_FRAMERATE_SETTING_5);
                            break;
                        case 10:
                            framerateSetting.set(CameraCharacteristics.CameraFramerateSetting.CAMERA_FRAMERATE_SETTING_10);
                            break;
                        case 15:
                            framerateSetting.set(CameraCharacteristics.CameraFramerateSetting.CAMERA_FRAMERATE_SETTING_15);
                            break;
                        case 25:
                            framerateSetting.set(CameraCharacteristics.CameraFramerateSetting.CAMERA_FRAMERATE_SETTING_25);
                            break;
                        case 30:
                            framerateSetting.set(CameraCharacteristics.CameraFramerateSetting.CAMERA_FRAMERATE_SETTING_30);
                            break;
                        default:
                            Toast.makeText(mContext, R.string.UVC_Not_support_resolution_and_frame_rate, Toast.LENGTH_SHORT).show();

                            return;
                    }

                    // A camera that had audio ON only gets the replug prompt here; the resolution
                    // check waits for a later open that reads OFF.
                    if(isUACEnabledOnConnect == CameraCharacteristics.CameraUACControl.CAMERA_USB_AUDIO_CONTROL_ON) {
                        Toast.makeText(mContext, "カメラの初期設定が完了しました。カメラを抜き、再度差し込んでください。", Toast.LENGTH_SHORT).show();
                    } else {
                        checkCameraResolutionCompatibility();
                    }

                } else {

                    android.widget.Toast.makeText(mContext,"カメラのファームウェアが古いため使用できません。アップデートを行ってください。", android.widget.Toast.LENGTH_SHORT).show();;

                }
            }
        }

        // Clears every camera object and the stored audio state, so the next openUVCCamera reopens
        // the camera from scratch.
        @Override
        public void onClosed() {
            initXactiCamera();
        }

        // Logs the error code, shows a toast saying streaming failed and asking the user to check
        // the camera connection and other apps, then resets like onClosed.
        @Override
        public void onError(CameraDevice camera, int error) {
            Log.i(TAG, "ERROR:Case" + error);
            Toast.makeText(mContext,"配信に失敗しました。カメラの接続、他アプリの動作を確認してください。",Toast.LENGTH_LONG).show();
            initXactiCamera();
        }
    };

    /**
     * Closes in the same order as stopUVCCameraPreview but leaves the encoder and isRecording
     * alone. It also clears the audio state and the cached session configuration, so a later
     * preview builds a new configuration.
     */
    public void initXactiCamera() {
        if (mCaptureSession != null) {
            try {
                mCaptureSession.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                mCaptureSession = null;
            }
        }

        if (mCameraDevice != null) {
            try {
                mCameraDevice.close();
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                mCameraDevice = null;
            }
        }

        if (mCameraManager != null) {
            mCameraManager = null;
        }

        isUACEnabledOnConnect = null;
        sessionConfiguration = null;
    }

    /**
     * Opens with an empty camera id and runs callbacks on the main executor. Below API 28 nothing
     * is opened, yet it still returns true. mCameraManager must be non-null here.
     */
    public boolean openXactiCamera() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            mCameraManager.openCamera("", mContext.getMainExecutor(), xactiCallback);
        }
        return true;
    }

    /**
     * On success it stores the session, builds a preview-template request targeting the view's
     * getSurface() and repeats it with a null handler. An exception is only printed, leaving the
     * session stored with no preview running. A failed configuration is only logged and
     * isRecording stays true.
     */
    private final CameraCaptureSession.StateCallback xactiStateCallback = new CameraCaptureSession.StateCallback() {
        @Override
        public void onConfigured(CameraCaptureSession session) {

            XactiCameraManager.this.mCaptureSession = session;

            try {
                mPreviewRequestBuilder = mCameraDevice.createCaptureRequest(CameraDevice.Companion.getTEMPLATE_PREVIEW());

                // Finally, we start displaying the camera preview.
                mPreviewRequestBuilder.addTarget(mUVCCameraView.getSurface());

                mPreviewRequest = mPreviewRequestBuilder.build();

                if (mPreviewRequest != null) {
                    CameraCaptureSession.CaptureCallback captureCallback = new CameraCaptureSession.CaptureCallback() {

                        @Override
                        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                            Log.e(TAG, "----- onCaptureStarted -----");
                        }

                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {}

                        @Override
                        public void onCaptureFailed(CameraCaptureSession session,
                                                    CaptureRequest request,
                                                    CaptureFailure failure) {
                        }

                        @Override
                        public void onCaptureSequenceCompleted(CameraCaptureSession session, int sequenceId, long frameNumber) {}

                        @Override
                        public void onCaptureSequenceAborted(CameraCaptureSession session, int sequenceId) {}
                    };

                    mCaptureSession.setRepeatingRequest(mPreviewRequest, captureCallback, null);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            Log.i(TAG, "onConfigureFailed");
        }
    };

    /**
     * Built once and reused until init or initXactiCamera clears it, so the outputs and executor
     * captured at first build are the ones every later session uses.
     */
    private SessionConfiguration sessionConfiguration;

    /**
     * Does nothing below API 28 or without a view. The outputs list is rebuilt on each call but is
     * only used when no cached configuration exists. A session is requested only while a device is
     * open, and the result is delivered to xactiStateCallback.
     */
    public void createXactiCameraPreviewSession() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

            List<OutputConfiguration> outputs;

            OutputConfiguration config;

            if (Objects.isNull(mUVCCameraView)) {
                return;
            }

            outputs = new ArrayList<>();

            config = new OutputConfiguration(mUVCCameraSurface);

            outputs.add(config);

            Executor executor = mContext.getMainExecutor();

            if (Objects.isNull(sessionConfiguration)) {

                sessionConfiguration = new SessionConfiguration(SessionConfiguration.CREATOR.getSESSION_REGULAR(), outputs, executor, xactiStateCallback);
            }

            if (mCameraDevice != null) {
                mCameraDevice.createCaptureSession(sessionConfiguration);
            }
        }
    }

    /**
     * Forwards each encoded buffer unchanged to the manager callback, with its offset, size,
     * timestamp and key frame bit; the stop notification does nothing.
     */
    private final UVCVideoEncodeController mUVCVideoController = new UVCVideoEncodeController() {
        @Override
        public void onEncodeStop() {

        }

        @Override
        public void onEncoded(byte[] data, int offset, int size, int timestamp, int keyFrameBit) {
            uvcCameraManagerCallback.onUVCCameraFrame(data, offset, size, timestamp, keyFrameBit);
        }
    };

    /**
     * Reads the flag from the device's toString text; the first match decides, and if the pattern
     * is absent the result is false. Example: text containing mHasVideoCapture=true yields true.
     */
    private boolean extractVideoCaptureCapability(UsbDevice device) {

        Pattern pattern = Pattern.compile("mHasVideoCapture=(true|false)");

        Matcher matcher = pattern.matcher(device.toString());

        if (matcher.find()) {
            String result = matcher.group(1);
            return Boolean.parseBoolean(result);
        } else {
            return false;
        }
    }
}
