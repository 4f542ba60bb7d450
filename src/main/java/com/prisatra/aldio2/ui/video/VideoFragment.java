/*
 * Runs the live-video screen, which sends from the device camera, an external source or a UVC
 * camera manager, and receives a remote H.264 stream onto a TextureView. The live button calls
 * startVideo, which asks the engine to start; the result comes back as AcquireRtvEvent, and only
 * then is the chosen source started through startInternalCamere, startExternalCamera or
 * startUVCCamera. Sending stops through stopFeedWorker and handleStopEncoding, and receiving stops
 * through stopReceiveWorker. Incoming streams start with RtvNotifyEvent, which prepares a decoder
 * that onSample first configures from SPS/PPS and then feeds. The paths share mRecordingEnabled,
 * bExternal, useUVCCamera and the decoder with its DecoderState.
 */
package com.prisatra.aldio2.ui.video;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.EGL14;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;
import androidx.fragment.app.Fragment;

import com.prisatra.aldio2.AldioApplication;
import com.prisatra.aldio2.R;
import com.prisatra.aldio2.databinding.FragmentVideoBinding;
import com.prisatra.aldio2.events.ActivityStateChangeEvent;
import com.prisatra.aldio2.settings.Settings;
import com.prisatra.aldio2.ui.DialogMicPermissionCheck;
import com.prisatra.aldio2.util.TouchGestureDetector;
import com.prisatra.aldio2.util.VersionCheck;
import com.prisatra.aldiov2engine.Const;
import com.prisatra.aldiov2engine.base.CommServerChannel;
import com.prisatra.aldiov2engine.base.VideoCallback;
import com.prisatra.aldiov2engine.base.VideoSender;
import com.prisatra.aldiov2engine.chat.TTSSoundQueue;
import com.prisatra.aldiov2engine.events.AcquireRtvEvent;
import com.prisatra.aldiov2engine.events.ChannelRtvClearEvent;
import com.prisatra.aldiov2engine.events.ChatChannelReadyEvent;
import com.prisatra.aldiov2engine.events.ExternalCameraTypeChangedEvent;
import com.prisatra.aldiov2engine.events.ReleaseRttEvent;
import com.prisatra.aldiov2engine.events.ReleaseRtvEvent;
import com.prisatra.aldiov2engine.events.RtvNotifyEvent;
import com.prisatra.aldiov2engine.events.StopUVCCameraRecordingEvent;
import com.prisatra.aldiov2engine.excamera.VelbemexCameraManager;
import com.prisatra.aldiov2engine.excamera.UVCCameraManagerCallback;
import com.prisatra.aldiov2engine.excamera.UVCCameraManagerInterface;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.VelbemexCameraTextureView;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.UVCCameraTextureViewInterface;
import com.prisatra.aldiov2engine.excamera.UVCCameraUtil.XactiCameraTextureView;
import com.prisatra.aldiov2engine.excamera.XactiCameraManager;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

import org.apache.commons.lang3.tuple.Pair;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Acts as the frame listener for the camera's SurfaceTexture, the surface listener for the receive
 * TextureView, and the engine's video callback, so encoded output, stop notices and incoming
 * samples all arrive here.
 */
public class VideoFragment extends Fragment implements
        SurfaceTexture.OnFrameAvailableListener,
        TextureView.SurfaceTextureListener,
        VideoCallback,
        VideoController
{
    public static final String TAG = VideoFragment.class.getSimpleName();
    /**
     * Compared against Camera.CameraInfo.facing values; it starts at 0, which is
     * CAMERA_FACING_BACK, and invertButtonClick swaps it between back and front.
     */
    private int cameraSelect = 0;

    private TouchGestureDetector textureViewGestureDetector;
    GLSurfaceView mGLView;
    // camera settings
    private Camera mCamera;
    /**
     * True while this device is sending. The start methods set it after a successful acquire, the
     * stop paths clear it, and onCreateView reloads it from the shared encoder.
     */
    private boolean mRecordingEnabled;
    /**
     * openCamera or SettingResolution fills these; openCamera may have already swapped width and
     * height for portrait, and these values are what engine.startVideo reports as the stream size.
     */
    private int mCameraPreviewWidth, mCameraPreviewHeight, mCameraPreviewRate;


    /**
     * Posts renderer and encoder events back to the UI thread, where handleSetSurfaceTexture and
     * handleStopEncoding must run.
     */
    private CameraHandler mCameraHandler;
    /**
     * Static, so every instance of this fragment shares one encoder; onCreateView reads
     * isRecording from it to restore mRecordingEnabled when views are rebuilt.
     */
    private static TextureMovieEncoder sVideoEncoder = new TextureMovieEncoder();
    private AldioApplication app;

    /**
     * Bound to the private looper thread started in the constructor, and used to post renderer
     * state changes and timer creation off the UI thread; it stays null until that thread has run.
     */
    private Handler subHandler;
    private CameraSurfaceRenderer mRenderer;

    TextureView textureView;
    RotationAwareLayout liveLayout;

    /**
     * Receives remote or external H.264 samples in onSample; creation, configuration and release
     * go through decoderState so a sample never reaches a released decoder.
     */
    private MediaCodec decoder;
    /**
     * EMPTY makes onSample drop every sample, UNINITIALIZED makes it collect SPS/PPS, and STARTED
     * makes it feed the decoder.
     */
    private DecoderState decoderState = DecoderState.EMPTY;
    /**
     * The receive TextureView's surface, kept from onSurfaceTextureAvailable so clearTextureView
     * can paint it black.
     */
    private SurfaceTexture surfaceTexture;

    /**
     * Size of the incoming or external stream; it sets the decoder's MediaFormat and drives
     * setAspectRatio.
     */
    private int streamWidth, streamHeight;

    /**
     * Reused by every dequeueOutputBuffer call in onSample rather than allocated per sample.
     */
    private MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    FrameLayout invertButton, liveButton, rotateButton, lightButton;
    AppCompatImageView liveButtonImageView, lightIcon;
    /**
     * Used to post timestamp updates to the thread that created the fragment, both from Timer
     * tasks and from onSample.
     */
    private Handler handler = new Handler();
    /**
     * True between onResume and onPause; the event handlers reconnect the video channel only while
     * it is set.
     */
    private boolean visible;
    /**
     * Reloaded from the Video.external setting in enableVideoUI whenever the channel connects, and
     * it selects the external or local path in start and stop.
     */
    private boolean bExternal = false;
    TextView senderName, recCaption, timestampText;
    FrameLayout recIcon, talkButtonVideo;
    ConstraintLayout infoLayout;
    RotationAwareLayout previewLayout;
    LinearLayout videoInformation;
    ConstraintLayout timestampFrame;
    TextView videoInformationText;
    /**
     * Texture that the renderer hands over through MSG_SET_SURFACE_TEXTURE; the local camera
     * previews into it.
     */
    private SurfaceTexture currentSurfaceTexture;
    private VideoScaleDetector videoScaleDetector;
    private Boolean lightEnable = false;
    /**
     * SPS and PPS NAL units held separately until both have arrived, then passed as csd-0 and
     * csd-1 and cleared.
     */
    private byte[] sps;
    private byte[] pps;
    /**
     * Window rotation captured in openCamera; the two rotation helpers read it to choose the
     * preview orientation.
     */
    private int displayRotation = 0;
    /**
     * Last whole second posted from onSample, so the timestamp text changes once per second and
     * not once per sample.
     */
    private int previousReceiveSec = 0;
    /**
     * Elapsed-time ticker for sending; disableRecordUI cancels it and sets it to null.
     */
    private Timer timer;

    /**
     * Degrees applied to the receive TextureView; the rotate button steps it by 90 and
     * setAspectRatio fits the scale to it.
     */
    private float videoRotation = 0;
    /**
     * Stays null until settingExternalCamera maps a known setting value; enableVideoUI shows the
     * type name only when it is set.
     */
    private Const.ExternalCameraType externalCameraType= null;

    /**
     * Lifecycle of the receive decoder; the code shown assigns EMPTY, UNINITIALIZED and STARTED.
     */
    private enum DecoderState {
        EMPTY,
        UNINITIALIZED,
        CONFIGURED,
        STARTED,
    }
    RotationAwareLayout velbemexCameraLayout, xactiCameraLayout;
    VelbemexCameraTextureView velbemexCameraView;
    XactiCameraTextureView xactiCameraView;
    /**
     * Singleton manager for the selected external camera type; it is set together with
     * useUVCCamera in settingExternalCamera and released when the type changes.
     */
    private UVCCameraManagerInterface uvcCamera;
    public boolean useUVCCamera = false;
    private DialogMicPermissionCheck dialogMicPermissionCheck;

    /**
     * Needs the application for engine and settings access; the constructor also starts the looper
     * thread behind subHandler and watches the external-camera setting.
     */
    public VideoFragment(AldioApplication app)
    {
        // Registered in onCreateView once the views exist, and unregistered in onDestroy.
        this.app = app;

        // Looper.prepare must come before new Handler() so the handler binds to this thread's
        // looper; Looper.loop then blocks to serve posted work.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Looper.prepare();
                subHandler = new Handler();
                Looper.loop();
            }
        });
        thread.start();

        // Any change to Video.external swaps the source type, so whatever is being sent or
        // received is stopped at once through forceStopVideo.
        app.settings.addObserver("Video.external", new Settings.OnSettingChangedListener() {
            @Override
            public void onChange(String key, String value) {
                forceStopVideo();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, with its looper thread, handlers and camera state, across
        // configuration changes instead of rebuilding it.
        setRetainInstance(true);
    }

    /**
     * Binds the views and listeners, makes this fragment the engine's video callback, builds the
     * GL renderer for the local camera, sets up the pinch handlers, prepares an external camera if
     * one is configured, and registers for EventBus events.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        FragmentVideoBinding binding = FragmentVideoBinding.inflate(inflater, container, false);
        RelativeLayout v = binding.getRoot();

        previewLayout  = binding.previewLayout;
        liveLayout = binding.liveLayout;
        mGLView = binding.GLSurfaceView;
        textureView = binding.textureView;
        invertButton = binding.invertButton;
        liveButton = binding. liveButton;
        liveButtonImageView = binding.liveButtonImageView;
        recCaption = binding.recCaption;
        videoInformation = binding.videoInformation;
        videoInformationText = binding.videoInformationText;
        timestampFrame = binding.timestampFrame;
        timestampText = binding.timestampText;
        recIcon = binding.recIcon;
        infoLayout = binding.infoLayout;
        senderName = binding.senderName;
        lightButton = binding.lightButton;
        lightIcon = binding.lightIcon;
        talkButtonVideo = binding.talkButtonVideo;
        rotateButton = binding.rotateButton;
        velbemexCameraLayout = binding.VelbemexCameraLayout;
        xactiCameraLayout = binding.XactiCameraLayout;
        velbemexCameraView = binding.VelbemexCameraView;
        xactiCameraView = binding.XactiCameraView;

        invertButton.setOnClickListener(this::invertButtonClick);
        lightButton.setOnClickListener(this::lightButtonClick);
        liveButton.setOnClickListener(this::liveButtonClick);
        rotateButton.setOnClickListener(this::rotateButtonClick);

        talkButtonVideo.setOnTouchListener(this::talkTouch);
        // From here on the engine delivers onEncoded, onEncodeStop and onSample to this fragment.
        app.engine.setVideoCallback(this);

        textureView.setSurfaceTextureListener(this);
        // Created before the renderer because the renderer is given this handler to post messages
        // back to the UI thread.
        mCameraHandler = new CameraHandler(this);

        mRecordingEnabled = sVideoEncoder.isRecording();

        mGLView.setEGLContextClientVersion(2);     // select GLES 2.0
        // The renderer's flip flag is true only when the front camera is selected; openCamera
        // refreshes it after each switch.
        mRenderer = new CameraSurfaceRenderer(mCameraHandler, sVideoEncoder, this,cameraSelect == Camera.CameraInfo.CAMERA_FACING_FRONT);
        mGLView.setRenderer(mRenderer);
        // In RENDERMODE_WHEN_DIRTY a frame is drawn only when onFrameAvailable calls
        // requestRender.
        mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        talkButtonVideo.setContentDescription("hf_add_commands:\u30c8\u30fc\u30af\u306e\u958b\u59cb|\u30c8\u30fc\u30af\u306e\u7d42\u4e86");

        // Pinch on the local preview becomes a camera zoom index; openCamera sets the upper bound
        // to the camera's maximum zoom.
        videoScaleDetector = new VideoScaleDetector(getContext(), mGLView);
        videoScaleDetector.setOnScaleChangeLister(new VideoScaleDetector.OnScaleChangeListener() {
            @Override
            public void onChange(int zoom) {
                Camera.Parameters params = mCamera.getParameters();
                params.setZoom(zoom);
                mCamera.setParameters(params);
            }
        });

        // Pinch on the receive view scales the view itself; setAspectRatio sets the allowed range
        // so the user cannot shrink below the fitted size.
        textureViewGestureDetector = new TouchGestureDetector(getContext(), textureView);
        textureViewGestureDetector.setOnScaleChangeListener(new TouchGestureDetector.OnScaleChangeListener() {
            @Override
            public void onChange(float zoom) {
                textureView.setScaleX(zoom);
                textureView.setScaleY(zoom);
            }
        });

        // External-camera managers are set up only on Android Q and later, and only when
        // Video.external is 1.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            int external = (int)(app.settings.get("Video.external"));
            int externalCameraType = (int)(app.settings.get("Video.externalCameraType"));
            if (external == 1) {
                settingExternalCamera(externalCameraType);
            }
        }
        // Guarded because the retained instance can run onCreateView more than once, and EventBus
        // rejects a second registration of the same subscriber.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreateView; it happens here and not in onDestroyView, so
        // events are still received while the view is being rebuilt.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Connects the video channel each time the fragment becomes visible; 0 shows the controls, and
     * any other code is passed to disableVideoUI for a message.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.getActivity();
        visible = true;

        short error = app.engine.connectVideoChannel();
        if (error == 0) {
            enableVideoUI();
        } else {
            disableVideoUI(error);
        }
    }

    /**
     * The channel is closed on pause only for the local camera, so an external source keeps its
     * channel; a held push-to-talk is also ended.
     */
    @Override
    public void onPause() {
        super.onPause();

        visible = false;
        if(!bExternal){
            closeVideoChannel();
        }

        if(app.engine.pttScreenHolding){
            app.engine.stopScreenHoldTalk();
        }
    }

    /**
     * Posted so the fit is recalculated after the TextureView has been laid out at its new size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if(textureView.getVisibility() == View.VISIBLE) textureView.post(new Runnable() {
            @Override
            public void run() {
                setAspectRatio(streamWidth, streamHeight, videoRotation);
            }
        });
    }

    /**
     * Pins the activity to its current orientation while sending on a tablet, and a false argument
     * releases it.
     */
    public void lockScreenOrientation(Boolean lockFlg) {
        Activity activity = getActivity();
        if (lockFlg) {
            int orientation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();
            // The equality is true when rotation 0/180 comes with a landscape configuration, or
            // rotation 90/270 with portrait, which marks a landscape-natural device; in that case
            // SCREEN_ORIENTATION_LOCKED is used instead of the table below.
            boolean naturalLandscape = (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180)
                    == (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
            if (naturalLandscape) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
                return;
            }
            // For portrait-natural devices the rotation maps directly: 90 to landscape, 180 to
            // reverse portrait, 270 to reverse landscape, and 0 to portrait.
            switch (orientation) {
                case Surface.ROTATION_90:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                case Surface.ROTATION_180:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
                    break;
                case Surface.ROTATION_270:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                    break;
                default:
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    static final int FILTER_NONE = 0;
    static final int FILTER_BLACK_WHITE = 1;
    static final int FILTER_BLUR = 2;
    static final int FILTER_SHARPEN = 3;
    static final int FILTER_EDGE_DETECT = 4;
    static final int FILTER_EMBOSS = 5;

    /**
     * Runs on the looper of the thread that created it, which is the UI thread when created in
     * onCreateView, and turns renderer and encoder messages into fragment calls.
     */
    static class CameraHandler extends Handler {
        public static final int MSG_SET_SURFACE_TEXTURE = 0;
        public static final int MSG_STOP_ENCODING = 1;

        // Weak reference to the fragment; only access this from the UI thread.
        private WeakReference<VideoFragment> mWeakFragment;

        public CameraHandler(VideoFragment fragment) {
            mWeakFragment = new WeakReference<VideoFragment>(fragment);
        }

        public void invalidateHandler() {
            mWeakFragment.clear();
        }

        @Override  // runs on UI thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Log.d(TAG, "CameraHandler [" + this + "]: what=" + what);

            VideoFragment fragment = mWeakFragment.get();
            // If the fragment is gone, or invalidateHandler has cleared the reference, the message
            // is dropped.
            if (fragment == null) {
                Log.w(TAG, "CameraHandler.handleMessage: activity is null");
                return;
            }

            switch (what) {
                case MSG_SET_SURFACE_TEXTURE:
                    fragment.handleSetSurfaceTexture((SurfaceTexture) inputMessage.obj);
                    break;
                case MSG_STOP_ENCODING :
                    fragment.handleStopEncoding();
                    break;
                default:
                    // Only the two message codes above are expected, so any other value fails
                    // loudly.
                    throw new RuntimeException("unknown msg " + what);
            }
        }
    }

    /**
     * Stores the renderer's texture, registers this fragment for its frames, and attaches it to
     * the camera if one is already open; if not, openCamera attaches it later.
     */
    private void handleSetSurfaceTexture(SurfaceTexture st) {
        currentSurfaceTexture = st;
        currentSurfaceTexture.setOnFrameAvailableListener(this);
        try {
            if(mCamera != null) mCamera.setPreviewTexture(currentSurfaceTexture);
        } catch (IOException ioe) {
            // The IOException is rethrown unchecked because Handler.handleMessage cannot declare
            // it.
            throw new RuntimeException(ioe);
        }
    }

    /**
     * Full teardown of a send, run on the UI thread; it is reached through MSG_STOP_ENCODING from
     * onEncodeStop or the UVC release callback, and directly when a start cannot proceed.
     */
    private void handleStopEncoding() {
        app.engine.stopVideo();
        releaseCamera();

        if(useUVCCamera && uvcCamera != null){
            if (uvcCamera.getRecording()) {
                uvcCamera.stopUVCCameraPreview();
            }
        }
        mGLView.setVisibility(View.INVISIBLE);
        velbemexCameraView.setVisibility(View.INVISIBLE);
        xactiCameraView.setVisibility(View.INVISIBLE);
        // For an external source the information text returns, since the external-camera type is
        // shown there.
        if (bExternal) videoInformation.setVisibility(View.VISIBLE);
        disableRecordUI();
    }

    /**
     * Resets the send controls to their idle state: record icon, REC caption, a hidden 00:00
     * timestamp, and the elapsed-time timer stopped.
     */
    private void disableRecordUI() {

        if(useUVCCamera) {
            if (uvcCamera != null && uvcCamera.getRecording()) {
                mGLView.setVisibility(View.INVISIBLE);
                velbemexCameraView.setVisibility(View.INVISIBLE);
                xactiCameraView.setVisibility(View.INVISIBLE);
                videoInformation.setVisibility(View.VISIBLE);
            }
        }

        liveButtonImageView.setEnabled(true);
        liveButtonImageView.setImageDrawable(getResources().getDrawable(R.drawable.record_button, getActivity().getTheme()));
        recCaption.setVisibility(View.VISIBLE);
        recCaption.setEnabled(true);
        timestampFrame.setVisibility(View.INVISIBLE);
        timestampText.setText("00:00");
        recIcon.setVisibility(View.INVISIBLE);

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture st) {
        mGLView.requestRender();
    }

    private void showToastCannotOpenCamera(String message) {
        Toast.makeText(getContext(), getResources().getString(R.string.Cannot_Open_Camera) + " : " + message ,Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the camera facing cameraSelect and sets it up for recording at the size and rate
     * chosen by Video.resolution. It returns false after showing a toast when the camera cannot be
     * opened or lacks the size or frame rate; the camera is released before each false return that
     * follows a successful open.
     */
    private Boolean openCamera() {
        int resolutionWidth = 0;
        int resolutionHeight = 0;

        int videoResolution = (int)app.settings.get("Video.resolution");
        // Setting 0 gives 1280x720 at 15 fps, 1 gives 1280x720 at 30 fps, and 2 gives 1920x1080 at
        // 15 fps; any other value leaves the size at 0x0 and the rate unchanged.
        switch (videoResolution) {
            case 0:
                resolutionWidth = 1280; resolutionHeight = 720;
                mCameraPreviewRate = 15;
                break;
            case 1: // 1280 x 720
                resolutionWidth = 1280; resolutionHeight = 720;
                mCameraPreviewRate = 30;
                break;
            case 2: // 1920 x 1080
                resolutionWidth = 1920; resolutionHeight = 1080;
                mCameraPreviewRate = 15;
                break;
        }

        // Precondition: callers release any open camera first; a second open would leave the first
        // one unreleased.
        if (mCamera != null) {
            throw new RuntimeException("camera already initialized");
        }

        Camera.CameraInfo info = new Camera.CameraInfo();

        // Try to find a camera facing the selected direction.
        int numCameras = Camera.getNumberOfCameras();
        // Opens the first camera whose facing matches cameraSelect; an open failure ends the
        // attempt with a toast and does not try the next camera.
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == cameraSelect) {
                try {
                    mCamera = Camera.open(i);
                } catch (RuntimeException e) {
                    showToastCannotOpenCamera(e.getMessage());
                    return false;
                }
                break;
            }
        }
        // Camera.open() with no argument opens the first back-facing camera and returns null when
        // there is none, which the check below catches.
        if (mCamera == null) {
            Log.d(TAG, "No front-facing camera found; opening default");
            try {
                mCamera = Camera.open();    // opens first back-facing camera
            } catch (RuntimeException e) {
                showToastCannotOpenCamera(e.getMessage());
                return false;
            }

        }
        if (mCamera == null) {
            showToastCannotOpenCamera("Unable to open camera");
            return false;
        }

        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        Display display = null;

        // The activity's own Display is used from API 30 on, and the default display of the window
        // manager before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display = getActivity().getDisplay();
        } else {
            display = windowManager.getDefaultDisplay();
        }
        displayRotation = display.getRotation();

        Camera.Parameters parms = mCamera.getParameters();

        if(parms.isVideoStabilizationSupported()){
            parms.setVideoStabilization(true);
        }

        // An unsupported resolution is rejected before any parameter is applied, and the camera is
        // released so a later attempt can reopen it.
        if (!CameraUtils.confirmSupportedPreviewSize(parms, resolutionWidth,resolutionHeight)) {
            Toast.makeText(getContext(), R.string.Camera_Error_Invalid_Resolution, Toast.LENGTH_LONG).show();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            return false;
        }

        CameraUtils.choosePreviewSize(parms, resolutionWidth, resolutionHeight);

        Camera.Size size = parms.getPreviewSize();
        // On tablets the preview keeps the sensor order in a landscape window and is swapped in a
        // portrait one; phones always swap. For example, 1280x720 on a phone becomes 720 wide and
        // 1280 tall, and that is the size sent to the engine.
        if (app.isTablet) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Rect bounds= windowManager.getCurrentWindowMetrics().getBounds();
                int height = bounds.height();
                int width = bounds.width();
                if (height < width) {
                    mCameraPreviewWidth = size.width;
                    mCameraPreviewHeight = size.height;
                }else {
                    mCameraPreviewWidth = size.height;
                    mCameraPreviewHeight = size.width;
                }
            } else {
                if(display.getHeight() < display.getWidth()) {
                    mCameraPreviewWidth = size.width;
                    mCameraPreviewHeight = size.height;
                }
                else {
                    mCameraPreviewWidth = size.height;
                    mCameraPreviewHeight = size.width;
                }
            }
        }
        else{
            mCameraPreviewWidth = size.height;
            mCameraPreviewHeight = size.width;
        }

        // A first element of 0 means no supported range fits the requested rate, so the camera is
        // released and the open fails.
        int[] fpsRange = CameraUtils.getPreviewFpsRange(parms, mCameraPreviewRate);

        if (fpsRange[0] == 0) {
            Toast.makeText(getContext(), R.string.Camera_Error_Invalid_FrameRate, Toast.LENGTH_LONG).show();
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            return false;
        }

        CameraUtils.choosePreviewFps(parms, fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);

        // Continuous video autofocus is used when the camera lists it; otherwise the camera's
        // default focus mode stays.
        List<String> focusModes = parms.getSupportedFocusModes();
        for (String mode : focusModes) {
            if (mode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                parms.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            }
        }
        parms.setRecordingHint(true);
        mCamera.setParameters(parms);

        // Preview orientation is chosen from the lens facing, the sensor's mounting angle and
        // displayRotation through the two tables below.
        int rotation;
        if(info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            rotation = getCameraRotationForFrontface(info.orientation);
        } else {
            rotation = getCameraRotationForBackface(info.orientation);
        }
        mCamera.setDisplayOrientation(rotation);

        try {
            // currentSurfaceTexture may not have arrived from the renderer yet; when it does,
            // handleSetSurfaceTexture attaches it to the camera.
            mCamera.setPreviewTexture(currentSurfaceTexture);
        } catch (IOException e) {
            e.printStackTrace();
        }

        mRenderer.setFlipMode(cameraSelect == Camera.CameraInfo.CAMERA_FACING_FRONT);

        // The GL view is resumed before size and rate are queued, so those values are set on the
        // GL thread where the renderer uses them.
        mGLView.onResume();
        mGLView.queueEvent(new Runnable() {
            @Override public void run() {
                mRenderer.setCameraPreviewSize(mCameraPreviewWidth, mCameraPreviewHeight);
                mRenderer.setCameraPreviewRate(mCameraPreviewRate);
            }
        });

        videoScaleDetector.setMaxScale(mCamera.getParameters().getMaxZoom());
        return true;
    }

    /**
     * Maps display rotation and the front sensor's angle to a setDisplayOrientation value. For
     * example, with the display at ROTATION_0 and the sensor at 270 it returns 270, and at
     * ROTATION_90 with sensor 270 it returns 180.
     */
    private int getCameraRotationForFrontface(int orientation) {
        switch (displayRotation) {
            case Surface.ROTATION_0:
                if (orientation == 90 || orientation == 180) {
                    return 90;
                } else {
                    return 270;
                }
            case Surface.ROTATION_90:
                if (orientation == 90 || orientation == 180) {
                    return 90;
                }
                else if (orientation == 270) {
                    return 180;
                } else {
                    return 270;
                }
            case Surface.ROTATION_180:
                if (orientation == 90 || orientation == 180) {
                    return 270;
                } else {
                    return 90;
                }
            case Surface.ROTATION_270:
                if (orientation == 90 || orientation == 180) {
                    return 90;
                } else if (orientation == 270) {
                    return 0;
                } else {
                    return 270;
                }
            default:
                if (orientation == 90 || orientation == 180) {
                    return 90;
                } else {
                    return 270;
                }
        }
    }

    /**
     * Same mapping for back cameras. For example, with the display at ROTATION_0 a sensor at 90
     * falls through to 270, and a sensor at 270 gives 90; unrecognised display rotations use the
     * two-way rule in the default case.
     */
    private int getCameraRotationForBackface(int orientation) {
        switch (displayRotation) {
            case Surface.ROTATION_0:
                if (orientation == 0) {
                    return 180;
                } else if (orientation == 180) {
                    return 0;
                } else if (orientation == 270) {
                    return 90;
                }
                else {
                    return 270;
                }
            case Surface.ROTATION_90:
                if (orientation == 90) {
                    return 180;
                } else if (orientation == 180) {
                    return 90;
                } else if (orientation == 270) {
                    return 0;
                } else {
                    return 270;
                }
            case Surface.ROTATION_180:
                if (orientation == 0) {
                    return 0;
                } else if (orientation == 180) {
                    return 180;
                } else if (orientation == 270) {
                    return 270;
                } else {
                    return 90;
                }
            case Surface.ROTATION_270:
                if (orientation == 90) {
                    return 0;
                } else if (orientation == 180) {
                    return 90;
                } else if (orientation == 270) {
                    return 0;
                } else {
                    return 270;
                }
            default:
                if (orientation == 90 || orientation == 180) {
                    return 90;
                } else {
                    return 270;
                }
        }
    }

    /**
     * Stops the preview before releasing, and does nothing when no camera is open, so it can be
     * called repeatedly.
     */
    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
            Log.d(TAG, "releaseCamera -- done");
        }
    }

    private void closeVideoChannel(){
        if(app.engine != null){
            app.engine.closeVideoChannel();
        }
    }

    @Override
    public void onEncoded(byte[] bytes, int offset, int bufferLength, int presentationTimeUs, int flags) {
        app.engine.videoSendSample(bytes, offset, bufferLength, presentationTimeUs, flags);
    }

    @Override
    public void onEncodeStop() {
        mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraHandler.MSG_STOP_ENCODING));
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // Kept only for clearTextureView; the decoder instead takes the surface from textureView
        // when it is configured.
        surfaceTexture = surface;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // Returning false leaves the SurfaceTexture unreleased by the TextureView, so releasing it
        // is up to the application.
        return false;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Connection failed: shows the message for the known codes (-8 insufficient option, -10
     * peer-to-peer, -3 unavailable), keeps the previous text for any other code, and hides every
     * video control.
     */
    private void disableVideoUI(short error) {
        if (error == -8) {
            videoInformationText.setText(R.string.Livecast_Unavailable_Option_Insufficient);
        } else if (error == -10) {
            videoInformationText.setText(R.string.Livecast_Unavailable_Peer_To_Peer);
        } else if (error == -3) {
            videoInformationText.setText(R.string.Livecast_Unavailable);
        }
        videoInformation.setVisibility(View.VISIBLE);
        invertButton.setVisibility(View.GONE);
        liveButton.setVisibility(View.GONE);
        liveButton.setEnabled(true);
        lightButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
    }

    private void enableVideoUI() {
        // bExternal is refreshed from settings each time the channel connects. When it is 1, the
        // type name is shown only if settingExternalCamera has set externalCameraType.
        bExternal = (int)(app.settings.get("Video.external")) == 1;
        if (bExternal) {
            invertButton.setVisibility(View.GONE);
            lightButton.setVisibility(View.GONE);
            videoInformation.setVisibility(View.VISIBLE);
            if (externalCameraType != null) {
                videoInformationText.setText(getString(R.string.Selected_External_Camera_Type, getResources().getStringArray(R.array.External_Camera_Type)[externalCameraType.getValue()]));
            }
        } else {
            invertButton.setVisibility(View.VISIBLE);
            lightButton.setVisibility(View.VISIBLE);
            videoInformationText.setText("");
            videoInformation.setVisibility(View.GONE);
        }
        // The rotate and live buttons are shown for both source types; only the invert and light
        // buttons depend on bExternal.
        rotateButton.setVisibility(View.VISIBLE);
        liveButton.setVisibility(View.VISIBLE);
        liveButton.setEnabled(true);

        // hide the information text while sending or receiving video
        if (mRecordingEnabled || textureView.getVisibility() == View.VISIBLE) {
            videoInformation.setVisibility(View.GONE);
        }
    }

    /**
     * Switches between front and back lenses by releasing the camera and reopening it. It is
     * ignored for an external source, for a connected UVC camera, and on the three listed device
     * names.
     */
    public void invertButtonClick(View view) {
        if(bExternal) return;
        if (useUVCCamera && uvcCamera.getConnect()) return;

        if (! (Build.DEVICE.equals("HMT-1") || Build.DEVICE.equals("HMT-1Z1") || Build.DEVICE.equals("Navigator-500")) ){
            if (mRecordingEnabled) {
                mCamera.stopPreview();
            }

            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (cameraSelect == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraSelect = Camera.CameraInfo.CAMERA_FACING_BACK;
            } else {
                cameraSelect = Camera.CameraInfo.CAMERA_FACING_FRONT;
            }

            // Without camera permission the camera is released and the facing is toggled, but
            // nothing is reopened until a later open.
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                Boolean result = openCamera();
                // If the new lens cannot be opened while sending, the send flag is cleared and the
                // renderer is told to stop on the subHandler thread, not the UI thread.
                if (! result) {
                    if (mRecordingEnabled) {
                        mRecordingEnabled = false;
                        subHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mRenderer.forceStopRenderer();
                            }
                        });
                    }
                    return;
                }
                // A newly opened camera starts with default parameters, so the torch state is
                // applied again.
                setLightMode();
            }

            if (mRecordingEnabled) {
                mCamera.startPreview();
            }
        }
    }

    /**
     * Flips the torch state and its icon. The camera is changed only while sending; otherwise
     * startInternalCamere applies the stored state through setLightMode.
     */
    public void lightButtonClick(View view) {
        if (useUVCCamera && uvcCamera.getConnect()) return;

        if (lightEnable) {
            lightIcon.setImageResource(R.drawable.light_off);
        } else {
            lightIcon.setImageResource(R.drawable.light_on);
        }

        lightEnable = !lightEnable;
        setLightMode();
    }

    /**
     * Applies lightEnable only while a local camera is open and sending. The torch is used only if
     * the camera lists it; a null list of flash modes returns without changing the parameters.
     */
    private void setLightMode() {
        if (mCamera != null && mRecordingEnabled) {
            Camera.Parameters params = mCamera.getParameters();
            if (lightEnable) {
                List<String> flashModes = params.getSupportedFlashModes();
                if (flashModes == null) return;
                for (String flashMode:flashModes) {
                    if (flashMode.equals(Camera.Parameters.FLASH_MODE_TORCH)) {
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        break;
                    }
                }

            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }

            mCamera.setParameters(params);
        }
    }
    /**
     * Asks the engine to begin sending; the source itself starts later in onAcquireRtvRes. Tablets
     * lock orientation first, and every path except the UVC one calls engine.startVideo here.
     */
    private void startVideo(){
        if (app.isTablet) lockScreenOrientation(true);
        if (bExternal) {
            if(useUVCCamera){
                // For a UVC camera only the open is started here; engine.startVideo follows in
                // successOpenUVCCamera once the manager reports setup complete.
                if (uvcCamera.getConnect()) {
                    settingUVCCamera();
                } else {
                    Toast.makeText(getContext(), R.string.UVC_Can_not_connect, Toast.LENGTH_LONG).show();
                }
                return;
            }
            if (!VersionCheck.checkExternalCameraVersion(getContext())) {
                Toast.makeText(getContext(), R.string.Need_Latest_Buddycamera, Toast.LENGTH_LONG).show();
                return;
            }

            // The source's codec, size and frame rate come from the engine asynchronously; a
            // nonzero status ends the start without a message, and the device label falls back to
            // a fixed string when the bundle has none.
            app.engine.getExternalCameraInfo().whenComplete((bundle, ex) -> {
                if (bundle.getShort("status") != 0) {
                    return;
                }

                int status = app.engine.startVideo(
                        Const.VideoCodecType.getEnum(bundle.getByte("codec")),
                        bundle.getShort("width"), bundle.getShort("height"),
                        bundle.getInt("rateDenominator"), bundle.getInt("rateNumerator"),
                        bundle.containsKey("device") ? bundle.getString("device") : "EW-1");

                if (status == 0) {
                    // The live button stays disabled until onAcquireRtvRes re-enables it, which
                    // prevents a second start request.
                    liveButton.setEnabled(false);
                    Log.d("CAMERA", "button disabled");
                }
            });

        } else {
            // local camera
            if (mCamera == null) {
               // The camera is opened here only if not already open; a failed open has already
               // shown its own toast.
               boolean openCamera = openCamera();
                if(!openCamera) return;
            }

            String deviceModel = Build.MODEL + ":Android" + Build.VERSION.SDK_INT;
            // The frame rate is given as a denominator of 1 and a numerator equal to the preview
            // rate, with the preview size narrowed to short.
            int status = app.engine.startVideo(Const.VideoCodecType.H264, (short)mCameraPreviewWidth, (short)mCameraPreviewHeight, 1, mCameraPreviewRate, deviceModel);

            if (status == 0) {
                liveButton.setEnabled(false);
                Log.d("CAMERA", "button disabled");
            }
        }
    }

    // Clears the texture view to black.
    private void clearTextureView() {
        // Builds a temporary EGL display, context and window surface on the receive surface,
        // clears it to opaque black, swaps once, and destroys all of them. It does nothing before
        // the TextureView has a surface.
        if (surfaceTexture == null) return;

        EGL10 egl = (EGL10) EGLContext.getEGL();
        EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        egl.eglInitialize(display, null);

        // Requests an 8-bit RGBA config that can render OpenGL ES 2.0, taking the first match.
        final int[] attribList = new int[] {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE, 0,
                EGL10.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        egl.eglChooseConfig(display, attribList, configs, configs.length, numConfigs);
        EGLConfig config = configs[0];

        int[] contextAttribs = new int[]
                {
                        0x3098, 2,
                        EGL10.EGL_NONE
                };
        EGLContext eglCtx = egl.eglCreateContext(display, config, EGL10.EGL_NO_CONTEXT, contextAttribs);
        EGLSurface eglSurface = egl.eglCreateWindowSurface(display, config, surfaceTexture, new int[] { EGL10.EGL_NONE });

        egl.eglMakeCurrent(display, eglSurface, eglSurface, eglCtx);
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        egl.eglSwapBuffers(display, eglSurface);
        egl.eglDestroySurface(display, eglSurface);
        egl.eglMakeCurrent(display, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        egl.eglDestroyContext(display, eglCtx);
        egl.eglTerminate(display);
    }

    /**
     * Releases the decoder under the decoderState lock so onSample cannot use it while it is being
     * freed; EMPTY then makes later samples be dropped.
     */
    private void freeDecoderSafe() {
        synchronized (decoderState) {
            if (decoder != null) {
                decoder.release();
                decoder = null;
            }
            decoderState = DecoderState.EMPTY;
        }
    }

    /**
     * Stops sending from the current source. Tablets release the orientation lock, UVC goes
     * through handleStopEncoding, and a non-UVC external source stops the external camera, the
     * engine video and the decoder.
     */
    private void stopFeedWorker() {
        if (app.isTablet) lockScreenOrientation(false);
        if (bExternal) {
            if(useUVCCamera){
                if (uvcCamera != null && uvcCamera.getRecording()) {
                    handleStopEncoding();
                }
                return;
            }
            app.engine.stopExternalCamera();
            app.engine.stopVideo();
            freeDecoderSafe();
        }
        else {
            // For the local camera only the torch and the renderer's recording state change here;
            // handleStopEncoding, reached through MSG_STOP_ENCODING, releases the camera.
            if (mCamera != null) {
                Camera.Parameters params = mCamera.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                subHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mRenderer.changeRecordingState(0);
                    }
                });
            }
        }
    }

    /**
     * Ends reception and returns the screen to idle, with the receive view hidden and blanked and
     * the information text shown again.
     */
    private void stopReceiveWorker() {
        // The decoder is released before clearTextureView, because EGL cannot attach to a surface
        // that a codec still holds as its output.
        freeDecoderSafe();

        textureView.setVisibility(View.INVISIBLE);
        clearTextureView();
        timestampFrame.setVisibility(View.INVISIBLE);
        timestampText.setText("00:00");

        infoLayout.setVisibility(View.INVISIBLE);
        videoInformation.setVisibility(View.VISIBLE);
        disableRecordUI();
    }

    /**
     * Stops whichever direction is active: sending when mRecordingEnabled is set, otherwise
     * receiving.
     */
    private void forceStopVideo() {
        if (mRecordingEnabled) {
            mRecordingEnabled = false;
            stopFeedWorker();
        } else {
            stopReceiveWorker();
        }
    }

    /**
     * Toggles sending. Stopping clears the flag first so later events see the fragment as idle;
     * starting needs camera permission and otherwise requests it with code 7 without starting.
     */
    public void liveButtonClick(View view) {

        if (mRecordingEnabled) {
            mRecordingEnabled = false;
            liveButtonImageView.setEnabled(false);
            stopFeedWorker();

        } else {
            if (PermissionChecker.checkSelfPermission(getContext(), Manifest.permission.CAMERA) == PermissionChecker.PERMISSION_GRANTED) {
                startVideo();
            } else {
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CAMERA}, 7);
            }
        }
    }

    /**
     * Drives talk from the video screen. Without microphone permission it shows a dialog, and
     * under a speech restriction it plays an alert; both return false so no further events of that
     * gesture are delivered.
     */
    public boolean talkTouch(View view, MotionEvent event){
        if(PermissionChecker.checkSelfPermission(requireContext(), Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED){
            dialogMicPermissionCheck = new DialogMicPermissionCheck();
            dialogMicPermissionCheck.show(getParentFragmentManager(), "DialogMicPermissionCheck");
            return false;
        }

        if(app.engine.getSpeechRestricted()){
            app.engine.playSpeechRestrictionAlert();
            return false;
        }

        // Mode 0 is press-and-hold, talking from ACTION_DOWN until ACTION_UP; any other mode
        // toggles on each ACTION_DOWN, depending on whether the engine is already talking.
        if ((int) (app.settings.get("Talk.miniTalkButtonMode")) == 0) {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                app.engine.startScreenHoldTalk(null);
                talkButtonVideo.setBackgroundResource(R.drawable.button_bg_blue_circle_pressed);
            } else if (MotionEvent.ACTION_UP == event.getAction()) {
                app.engine.stopScreenHoldTalk();
                talkButtonVideo.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
            }
        } else {
            if (MotionEvent.ACTION_DOWN == event.getAction()) {
                if (app.engine.isTalking()) {
                    app.engine.stopTalk();
                    talkButtonVideo.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
                } else {
                    app.engine.toggleTalk(null);
                    talkButtonVideo.setBackgroundResource(R.drawable.button_bg_blue_circle_pressed);
                }
            }
        }
        return true;
    }

    /**
     * Works only while the receive view is showing, cycling 0, 90, 180, 270 and back to 0, and
     * refits the scale each time.
     */
    public void rotateButtonClick(View view) {

        if (textureView.getVisibility() == View.VISIBLE) {
            videoRotation = (videoRotation + 90) % 360;
            setAspectRatio(streamWidth, streamHeight, videoRotation);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseRttRes(ReleaseRttEvent evt) {
        talkButtonVideo.setBackgroundResource(R.drawable.button_bg_blue_circle_default);
    }

    private ActivityStateChangeEvent.ActivityState activityState;
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onActivityStateChangeEvent(ActivityStateChangeEvent evt) {
        if (evt.state == ActivityStateChangeEvent.ActivityState.Running && visible) {
            short error = app.engine.connectVideoChannel();
            if (error == 0) {
                enableVideoUI();
            } else {
                disableVideoUI(error);
            }
        } else if (evt.state == ActivityStateChangeEvent.ActivityState.Paused) {
            if(!bExternal) {
                if (useUVCCamera && uvcCamera.getRecording()) {
                    return;
                }
                closeVideoChannel();
            }
        }
    }



    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChatChannelReady(ChatChannelReadyEvent evt) {
        if (visible) {
            short error = app.engine.connectVideoChannel();
            if (error == 0) {
                enableVideoUI();
            } else {
                disableVideoUI(error);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onChannelRtvClearEvent(ChannelRtvClearEvent evt) {
        forceStopVideo();
        if(evt.resultCode == 8){
            app.engine.talkAutoEnd(getResources().getString(R.string.Live_Cast_Exceed_Duration_Limit));
        }
    }

    /**
     * Starts the local camera after the engine granted sending. It shows the GL preview, hides and
     * blanks the other views, sets the recording flag and torch, then starts the renderer and
     * elapsed-time timer on the subHandler thread.
     */
    private void startInternalCamere() {
        mGLView.setVisibility(View.VISIBLE);
        textureView.setVisibility(View.INVISIBLE);
        velbemexCameraView.setVisibility(View.INVISIBLE);
        xactiCameraView.setVisibility(View.INVISIBLE);

        clearTextureView();

        mRecordingEnabled = true;
        setLightMode();

        subHandler.post(new Runnable() {
            // Belongs to this Runnable, so each send starts counting from zero.
            long previousSec = 0;
            @Override
            public void run() {
                mRenderer.changeRecordingState(1);

                timer = new Timer();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        long startTime = sVideoEncoder.getStartTime();
                        // A start time of 0 means the encoder has not begun, so nothing is shown
                        // yet.
                        if (startTime == 0) return;
                        // Whole seconds since the encoder started; for example 61,500 ms gives 61,
                        // shown as 01:01.
                        long sec = (System.currentTimeMillis() - startTime) / 1000;
                        if (sec != previousSec) {
                            previousSec = sec;
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    timestampText.setText(parseSecToTimestamp((int)sec));
                                }
                            });
                        }
                    }
                };
                // Polled four times a second so the displayed second changes within about 250 ms
                // of the real one.
                timer.scheduleAtFixedRate(task, 0, 250);
            }
        });

        // If the camera is not open, the start is undone at once through handleStopEncoding.
        if (mCamera != null) {
            mCamera.startPreview();
        } else {
            handleStopEncoding();
        }
    }

    /**
     * Prepares to show the external source's H.264 stream. The decoder is created in UNINITIALIZED
     * so onSample waits for SPS/PPS; if creation throws, the decoder and state are left as they
     * were.
     */
    private void startExternalCamera() {
        try {
            decoder = MediaCodec.createDecoderByType("video/avc");
            decoderState = DecoderState.UNINITIALIZED;

        } catch (IOException e) {
            e.printStackTrace();
        }

        // A fixed 1280x720 is assumed for the external stream; tablets swap the layout's desired
        // size and keep rotation 0, while phones rotate the view by 90 degrees.
        streamWidth = 1280;
        streamHeight = 720;
        if (app.isTablet) {
            liveLayout.setDesiredSize(streamHeight, streamWidth);
            textureView.setRotation(0);
        } else {
            textureView.setRotation(90);
        }

        mGLView.setVisibility(View.INVISIBLE);
        textureView.setVisibility(View.VISIBLE);
        velbemexCameraView.setVisibility(View.INVISIBLE);
        xactiCameraView.setVisibility(View.INVISIBLE);
        videoInformation.setVisibility(View.GONE);

        liveLayout.invalidate();
        liveLayout.requestLayout();

        app.engine.startExternalCamera();
        mRecordingEnabled = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAcquireRtvRes(AcquireRtvEvent evt) {
        liveButton.setEnabled(true);
        Log.d("CAMERA", "button enabled");
        if (evt.result == 0) {
            liveButtonImageView.setImageDrawable(getResources().getDrawable(R.drawable.stop_button, getActivity().getTheme()));
            recCaption.setVisibility(View.INVISIBLE);
            timestampFrame.setVisibility(View.VISIBLE);
            recIcon.setVisibility(View.VISIBLE);
            infoLayout.setVisibility(View.INVISIBLE);

            if (bExternal) {
                if(useUVCCamera){
                    if(uvcCamera.getConnect()){
                        startUVCCamera();
                    } else {
                        Toast.makeText(getContext(), R.string.Livecast_Error_Insufficient, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    startExternalCamera();
                }
            } else {
                startInternalCamere();
            }
        } else if(evt.result == 2){
            app.engine.playSystemSound(Const.SystemSoundType.AcquireBusy);
        } else if(evt.result == -8){
            Toast.makeText(getContext(), R.string.Livecast_Error_Insufficient, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Formats minutes and seconds within the hour. For example, 125 gives min 2, seconds 5 and
     * "02:05"; 3725 removes 3600 first and also gives "02:05".
     */
    private String parseSecToTimestamp(int sec) {
        int hour = (sec / 3600) * 3600;
        int min = ((sec - hour) / 60);
        int seconds = sec - (hour + (min * 60));
        return String.format("%02d:%02d", min, seconds);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReleaseRtvRes(ReleaseRtvEvent evt) {
        if(mRecordingEnabled) {
            mRecordingEnabled = false;
            stopFeedWorker();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRtvNofityEvent(RtvNotifyEvent ev) {
        boolean bButton = false;
        VideoSender videoSender = null;
        for (VideoSender time: ev.senders.values()) {
            if ((time.userTenantId == app.engine.getCurrentTenantId()) && (time.userId == app.engine.getCurrentUserId())) continue;

            bButton = true;
            videoSender = time;
        }

        Log.d("VIDEO", "onRtvNotifyEvent " + bButton);

        if (bButton) {
            // Any previous decoder is freed and a new one starts in UNINITIALIZED, so each sender
            // change waits for fresh SPS/PPS before decoding.
            freeDecoderSafe();
            try {
                decoder = MediaCodec.createDecoderByType("video/avc");
                decoderState = DecoderState.UNINITIALIZED;

            } catch (IOException e) {
                e.printStackTrace();
            }

            streamWidth = videoSender.width;
            streamHeight = videoSender.height;
            // Tablets use rotation 0 with the layout's desired size swapped; phones rotate a
            // landscape stream by 90, so 1280x720 gives 90 and 720x1280 gives 0.
            if (app.isTablet) {
                liveLayout.setDesiredSize(streamHeight, streamWidth);

                videoRotation = 0;
            } else {
                if (streamWidth > streamHeight) {
                    videoRotation = 90;
                } else {
                    videoRotation = 0;
                }
            }

            liveLayout.invalidate();
            liveLayout.requestLayout();

            mGLView.setVisibility(View.INVISIBLE);
            velbemexCameraView.setVisibility(View.INVISIBLE);
            xactiCameraView.setVisibility(View.INVISIBLE);
            textureView.setVisibility(View.VISIBLE);
            videoInformation.setVisibility(View.GONE);
            timestampFrame.setVisibility(View.VISIBLE);
            recIcon.setVisibility(View.INVISIBLE);

            infoLayout.setVisibility(View.VISIBLE);
            senderName.setText(videoSender.userName);

            textureView.setRotation(videoRotation);
            // The pinch zoom left from an earlier stream is reset to 1.
            textureView.setScaleX(1.0f);
            textureView.setScaleY(1.0f);

        } else {
            // When no other sender remains, reception stops and the screen returns to idle.
            stopReceiveWorker();
        }
    }

    /**
     * Looks for a start code: a byte 1 preceded by more than two zero bytes. For 00 00 00 01 at
     * offset 0 it returns (0, 3); with no match it returns the buffer length and 0, and a
     * three-byte 00 00 01 is not matched.
     */
    private Pair<Integer, Integer> findStart(byte[] buffer, int offset) {
        int zeroCount = 0;
        int i = offset;
        for (; i < buffer.length; i++) {
            if (buffer[i] == (byte) 1 && zeroCount > 2) {
                return Pair.of(i - zeroCount, zeroCount);
            } else if (buffer[i] == (byte) 0) {
                zeroCount++;
            } else {
                zeroCount = 0;
            }
        }

        return Pair.of(i, 0);
    }

    @Override
    public void onSample(CommServerChannel channel, byte type, int presentationTimeUs, byte[] sample)
    {
        // The first four bytes are overwritten with the 00 00 00 01 Annex B start code that
        // MediaCodec's AVC decoder takes as input, which puts the NAL header at index 4.
        sample[0] = 0; sample[1] = 0; sample[2] = 0; sample[3] = 1;

        // Dividing by 1000 gives the seconds shown; for example 61000 gives 61 and the text 01:01.
        int sec = presentationTimeUs / 1000;
        if (sec != previousReceiveSec) {
            previousReceiveSec = sec;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    timestampText.setText(parseSecToTimestamp(sec));
                }
            });
        }

        synchronized (decoderState) {
            if (decoderState == DecoderState.EMPTY) return;

            // Until SPS (type 7) and PPS (type 8) have both arrived, samples are only collected
            // and not decoded. Once both are present the decoder is configured to render onto the
            // TextureView's surface and started, and the sample that completed the pair is not
            // queued.
            if (decoderState == DecoderState.UNINITIALIZED) {

                byte unitType = getUnitType(sample[4]);
                if (unitType == 7) {
                    sps = sample;
                } else if (unitType == 8) {
                    pps = sample;
                }

                if ((sps != null) && (pps != null)) {
                    MediaFormat format = MediaFormat.createVideoFormat("video/avc", streamWidth, streamHeight);
                    format.setByteBuffer("csd-0", ByteBuffer.wrap(sps));
                    format.setByteBuffer("csd-1", ByteBuffer.wrap(pps));
                    SurfaceTexture surfaceTexture = textureView.getSurfaceTexture();
                    decoder.configure(format, new Surface(surfaceTexture), null, 0);
                    decoder.start();

                    decoderState = DecoderState.STARTED;
                    sps = null;
                    pps = null;
                }

                return;
            }

            // Waits up to 1 ms per try for an input buffer and retries until the sample is queued,
            // draining output between attempts. It leaves only when output reports TRY_AGAIN_LATER
            // after the sample has been queued.
            for (;;)
            {
                if (sample != null) {
                    int inIndex = decoder.dequeueInputBuffer(1000);
                    if (inIndex >= 0) {
                        ByteBuffer buffer = decoder.getInputBuffer(inIndex);
                        buffer.put(sample);
                        decoder.queueInputBuffer(inIndex, 0, sample.length, 0, 0);
                        sample = null;
                    }

                }
                int outIndex = decoder.dequeueOutputBuffer(info, 1000);
                switch (outIndex) {
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        Log.d("DecodeActivity", "New format " + decoder.getOutputFormat());
                        break;

                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        if (sample == null)
                            return;
                        continue ;

                    default:
                        // Passing true renders the frame to the output surface as the buffer is
                        // returned.
                        decoder.releaseOutputBuffer(outIndex, true);
                        break;
                }
            }
        }
    }

    /**
     * Logs the NAL type of a sample, then up to its first ten bytes in hex.
     */
    private void dumpSample(byte[] sample) {
        if (sample.length == 0) {
            Log.d("TEST", "Zero Sample");
            return;
        }

        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%02X ", getUnitType(sample[4])));

        for (int i = 0; i < Math.min(10, sample.length); i++) {
            sb.append(String.format("%02X ", sample[i]));
        }

        Log.d("VideoFragment", sb.toString());
    }

    /**
     * Rotates the receive view and scales it so the rotated video fits. The scale becomes the
     * pinch minimum, with 5 as the maximum.
     */
    private void setAspectRatio(int streamWidth, int streamHeight, float videoRotation) {
        float videoWidth = textureView.getWidth();
        float videoHeight = textureView.getHeight();

        textureView.setRotation(videoRotation);

        // Height divided by width, so 1280x720 gives 0.5625 and 720x1280 about 1.78.
        double videoRatio = (double)streamHeight / (double)streamWidth;

        if (app.isTablet) {
            if (videoRotation % 180 == 0) {
                textureView.setScaleX(1.0f);
                textureView.setScaleY(1.0f);

                textureViewGestureDetector.setScaleRange(1.0f, 5.0f);
            } else {
                // On a portrait tablet a quarter-turn scales by 1/ratio, for example 1.78 for a
                // 1280x720 stream; in landscape it scales by ratio, about 0.5625.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    int videoFitHeight = (int)(videoWidth / videoRatio);
                    float scale = (float)videoFitHeight / videoWidth;

                    textureView.setScaleX(scale);
                    textureView.setScaleY(scale);

                    textureViewGestureDetector.setScaleRange(scale, 5.0f);

                } else {

                    int videoFitWidth = (int)(videoHeight * videoRatio);
                    float scale = (float)videoFitWidth / videoHeight;

                    textureView.setScaleX(scale);
                    textureView.setScaleY(scale);

                    textureViewGestureDetector.setScaleRange(scale, 5.0f);
                }
            }
        } else {
            // On phones a portrait stream needs scaling only at 90 or 270 degrees, and a landscape
            // stream only at 0 or 180; both cases give a scale of about 0.5625 for a 16:9 stream.
            if (streamHeight > streamWidth) {

                if (videoRotation % 180 == 0) {
                    textureView.setScaleX(1.0f);
                    textureView.setScaleY(1.0f);

                    textureViewGestureDetector.setScaleRange(1.0f, 5.0f);
                } else {
                    int videoFitHeight = (int)(videoWidth / videoRatio);
                    float scale = (float)videoFitHeight / videoWidth;

                    textureView.setScaleX(scale);
                    textureView.setScaleY(scale);

                    textureViewGestureDetector.setScaleRange(scale, 5.0f);
                }
            } else {
                if (videoRotation % 180 == 0) {
                    int videoFitHeight = (int)(videoHeight * videoRatio);
                    float scale = (float)videoFitHeight / videoHeight;

                    textureView.setScaleX(scale);
                    textureView.setScaleY(scale);

                    textureViewGestureDetector.setScaleRange(scale, 5.0f);
                } else {
                    textureView.setScaleX(1.0f);
                    textureView.setScaleY(1.0f);

                    textureViewGestureDetector.setScaleRange(1.0f, 5.0f);
                }
            }
        }
    }

    @Subscribe
    public void onExternalCameraTypeChanged(ExternalCameraTypeChangedEvent event){
        if(Objects.nonNull(uvcCamera)){
            uvcCamera.release();
            uvcCamera = null;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                settingExternalCamera(event.externalCameraType);
            }
        }, 500);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    private void settingExternalCamera(int externalCameraType) {
        this.externalCameraType = Const.ExternalCameraType.getExternalCameraTypeByValue(externalCameraType);

        if(Objects.isNull(this.externalCameraType)) {
            useUVCCamera = false;
            return;
        }

        switch (this.externalCameraType) {
            case Xacti:
                uvcCamera = XactiCameraManager.getInstance();
                setupUVCCameraManager(xactiCameraView);
                useUVCCamera = true;
                break;
            case Velbemex:
                uvcCamera = VelbemexCameraManager.getInstance();
                setupUVCCameraManager(velbemexCameraView);
                useUVCCamera = true;
                break;
            default:
                useUVCCamera = false;
                break;
        }
    }

    @Subscribe
    public void onStopUVCCameraRecordingEvent(StopUVCCameraRecordingEvent event){
        if(Objects.nonNull(uvcCamera) && uvcCamera.getRecording()){
            mRecordingEnabled = false;
            stopFeedWorker();
        }
    }

    /**
     * Loads size and rate from settings, rotates both UVC views, and initialises the manager with
     * callbacks. The callbacks speak announcements through the TTS queue, post MSG_STOP_ENCODING
     * on release, send frames to the engine, start sending on setup complete, and reset the
     * controls on close.
     */
    private boolean setupUVCCameraManager(UVCCameraTextureViewInterface UVCCameraView){
        SettingResolution();
        setUVCAspectRatio();
        return uvcCamera.init(getContext(), mCameraPreviewWidth, mCameraPreviewHeight, mCameraPreviewRate, UVCCameraView,new UVCCameraManagerCallback() {
            @Override
            public void announceMessage(String messageText) {
                TTSSoundQueue queue = new TTSSoundQueue(messageText, app.engine.getClientIdAndIncriment());
                app.engine.tryToPlay(queue, true);
            }

            @Override
            public void releaseCamera() {
                 mRecordingEnabled = false;
                 mCameraHandler.sendMessage(mCameraHandler.obtainMessage(CameraHandler.MSG_STOP_ENCODING));
            }

            @Override
            public void onUVCCameraFrame(byte[] bytes, int offset, int bufferLength, int presentationTimeUs, int flags) {
                app.engine.videoSendSample(bytes, offset, bufferLength, presentationTimeUs, flags);
            }

            @Override
            public void onUVCCameraSetUpComplete() {
                successOpenUVCCamera();
            }

            @Override
            public void onUVCCameraCloseComplete() {
                disableRecordUI();
            }
        });
    }


    /**
     * Refreshes size and rate from settings and asks the manager to open the camera; success
     * arrives later through onUVCCameraSetUpComplete.
     */
    private void settingUVCCamera(){
        SettingResolution();
        uvcCamera.openUVCCamera(mCameraPreviewWidth, mCameraPreviewHeight, mCameraPreviewRate);
    }

    /**
     * Same start request as the local camera path, with a fixed device label; the live button
     * waits for onAcquireRtvRes.
     */
    private void successOpenUVCCamera(){
        int status = app.engine.startVideo(Const.VideoCodecType.H264, (short)mCameraPreviewWidth, (short)mCameraPreviewHeight, 1, mCameraPreviewRate, "UVCCamera");
        if (status == 0) {
            liveButton.setEnabled(false);
            Log.d("CAMERA", "button disabled");
        }
    }

    /**
     * Starts UVC sending after the engine grants it. It shows the view of the configured type,
     * sets the flag and torch, and sets up the encoder; if the encoder or connection fails, it
     * undoes the start through handleStopEncoding.
     */
    private void startUVCCamera () {
        textureView.setVisibility(View.INVISIBLE);
        mGLView.setVisibility(View.INVISIBLE);
        videoInformation.setVisibility(View.GONE);

        Const.ExternalCameraType cameraType = Const.ExternalCameraType.getExternalCameraTypeByValue((int)app.settings.get("Video.externalCameraType"));
        switch (cameraType){
            case Xacti:
                velbemexCameraView.setVisibility(View.INVISIBLE);
                xactiCameraView.setVisibility(View.VISIBLE);
                break;
            case Velbemex:
                velbemexCameraView.setVisibility(View.VISIBLE);
                xactiCameraView.setVisibility(View.INVISIBLE);
                break;
            // Any other type returns before mRecordingEnabled is set, so nothing is started.
            default:
                return;
        }

        mRecordingEnabled = true;
        setLightMode();
        boolean setUpResult = uvcCamera.setUVCVideoEncoder();


        if (setUpResult) {
            subHandler.post(new Runnable() {
                long previousSec = 0;

                @Override
                public void run() {

                    timer = new Timer();
                    TimerTask task = new TimerTask() {
                        @Override
                        public void run() {
                            long startTime = uvcCamera.getEncoderStartTime();
                            if (startTime == 0) return;
                            long sec = (System.currentTimeMillis() - startTime) / 1000;
                            if (sec != previousSec) {
                                previousSec = sec;
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        timestampText.setText(parseSecToTimestamp((int) sec));
                                    }
                                });
                            }
                        }
                    };
                    timer.scheduleAtFixedRate(task, 0, 250);
                }
            });

            if (uvcCamera.getConnect()) {
                uvcCamera.startUVCCameraPreview();
            } else {
                handleStopEncoding();
            }

        } else {
            handleStopEncoding();
        }
    }

    /**
     * Same resolution table as openCamera but with no portrait swap; an unrecognised value leaves
     * the previous size and rate in place.
     */
    private void SettingResolution(){
        int videoResolution = (int) app.settings.get("Video.resolution");
        switch (videoResolution) {
            case 0:
                mCameraPreviewWidth = 1280;
                mCameraPreviewHeight = 720;
                mCameraPreviewRate = 15;
                break;
            case 1: // 1280 x 720
                mCameraPreviewWidth = 1280;
                mCameraPreviewHeight = 720;
                mCameraPreviewRate = 30;
                break;
            case 2: // 1920 x 1080
                mCameraPreviewWidth = 1920;
                mCameraPreviewHeight = 1080;
                mCameraPreviewRate = 15;
                break;
        }
    }

    private void setUVCAspectRatio(){
        velbemexCameraView.setRotation(90);
        xactiCameraView.setRotation(90);
    }

    /**
     * The low five bits of the NAL header byte are the H.264 nal_unit_type; for example 0x67 gives
     * 7 (SPS), which onSample compares with 7 and 8.
     */
    private byte getUnitType(byte nalType){
        return (byte)(nalType & 0x1f);
    }
}
