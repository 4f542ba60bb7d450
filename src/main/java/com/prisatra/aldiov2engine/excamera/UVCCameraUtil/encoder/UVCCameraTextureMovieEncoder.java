package com.prisatra.aldiov2engine.excamera.UVCCameraUtil.encoder;

import android.graphics.Bitmap;
import android.opengl.EGLContext;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.serenegiant.glutils.EGLBase;
import com.serenegiant.glutils.RenderHandler;

import java.io.IOException;
import java.lang.ref.WeakReference;

import jp.co.velbemex.encoder.IVideoEncoder;

/**
 *
 * This class encodes texture rendered into the encoder's input surface with MediaCodec in real-time
 * and hands the encoded units to a UVCVideoEncodeController.
 *
 */
public class UVCCameraTextureMovieEncoder implements Runnable, IVideoEncoder, com.serenegiant.usb.encoder.IVideoEncoder {
    private static final boolean VERBOSE = false;
    private static final String TAG = UVCCameraTextureMovieEncoder.class.getSimpleName();

    private static final int MSG_START_RECORDING = 0;
    private static final int MSG_STOP_RECORDING = 1;
    private static final int MSG_FRAME_AVAILABLE = 2;
    private static final int MSG_SET_TEXTURE_ID = 3;
    private static final int MSG_UPDATE_SHARED_CONTEXT = 4;
    private static final int MSG_QUIT = 5;

    private int mFrameNum;

    private volatile EncoderHandler mHandler;
    private Object mReadyFence = new Object();      // guards ready/running
    private boolean mReady;
    private boolean mRunning;

    private UVCVideoEncoderCore mVideoEncoder;
    private EncoderConfig config;
    private RenderHandler mRenderHandler;
    private UVCVideoEncodeController controller;
    private int mTextureId;
    private long startTime;

    protected Bitmap bmp;

    public UVCCameraTextureMovieEncoder() {
        mRenderHandler = RenderHandler.createHandler("MediaVideoEncoder");
    }

    /**
     * Needs startRecording to have run first, because it takes the input surface from the encoder
     * core built there.
     */
    public void setEglContext(final EGLBase.IContext context, final int tex_id) {
        mRenderHandler.setEglContext(context, tex_id, mVideoEncoder.getInputSurface(), true);
    }

    /**
     * encoder starts. This prepares the encoder, starts the internal encoder thread
     * and waits until its handler is ready.
     * @param config
     */
    public void startRecording(final EncoderConfig config) {
        Log.d(TAG, "Encoder: startRecording()");
        synchronized (mReadyFence) {
            if (mRunning) {
                Log.w(TAG, "Encoder thread already running");
                return;
            }
            // The core is built on the calling thread after the running check, so an IOException from
            // it reaches the caller as a RuntimeException.
            prepareEncoder(config);
            mRunning = true;
            new Thread(this, "TextureMovieEncoder").start();
            // Loops so spurious wakeups and ignored interrupts don't end the wait. It returns only
            // after run() has set mHandler under this lock, so the send below never sees null.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (final InterruptedException e) {
                    // ignore
                }
            }
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_RECORDING, config));
    }

    /**
     * request to stop recording
     */
    public void stopRecording() {
        // Needs a live encoder thread, because mHandler is null before startRecording and after
        // run() exits. STOP is queued ahead of QUIT because quitting the looper discards messages
        // still pending.
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_RECORDING));
        mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        // We don't know when these will actually finish (or even start).  We don't want to
        // delay the UI thread though, so we return immediately.
    }

    /**
     * returns encoder status
     *
     * @return
     */
    public boolean isRecording() {
        synchronized (mReadyFence) {
            return mRunning;
        }
    }

    public long getStartTime() {
        return startTime;
    }

    /**
     * posts the shared EGL context to the encoder thread
     *
     * @param sharedContext
     */
    public void updateSharedContext(final EGLContext sharedContext) {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_UPDATE_SHARED_CONTEXT, sharedContext));
    }

    /**
     * notify frame data is available. Renders the frame into the encoder surface
     * and asks the encoder thread to drain the encoder.
     * @return false if the encoder thread is not ready
     */
    @Override
    public boolean frameAvailableSoon() {
        synchronized (mReadyFence) {
            if (!mReady) return false;
        }
            // Rendering happens here on the caller's side, and the queued message carries no
            // matrix.
            mRenderHandler.draw(null);
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                    0, 1, null));
            return true;
    }

    public boolean frameAvailableSoon(final float[] tex_matrix) {
        synchronized (mReadyFence) {
            if (!mReady) return false;
        }
            mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE,
                    0, 0, tex_matrix));
            return true;
    }

    public void setTextureId(final int id) {
        synchronized (mReadyFence) {
            if (!mReady) return;
        }
        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TEXTURE_ID, id, 0, null));
    }

    /**
     * encoding loop on private thread
     */
    @Override
    public void run() {
        // The looper must exist before EncoderHandler is built, since a Handler binds to the
        // current thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new EncoderHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        Looper.loop();

        Log.d(TAG, "Encoder thread exiting");
        // Clearing both flags makes isRecording report false and lets a later startRecording spawn
        // a new thread.
        synchronized (mReadyFence) {
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    //********************************************************************************
    //********************************************************************************
    /**
     * request to start recording
     * This method is called from EncoderHandler.
     * @param config
     */
    private void handleStartRecording(final EncoderConfig config) {
        Log.d(TAG, "handleStartRecording " + config);
        mFrameNum = 0;
        controller = config.controller;
    }

    /**
     * request to stop recording
     */
    private void handleStopRecording() {
        Log.d(TAG, "handleStopRecording");
        // Elapsed milliseconds times 1,000,000, so 1,500 ms becomes 1,500,000,000; divideToUnit
        // divides it back to 1,500.
        mVideoEncoder.drainEncoder(true,(System.currentTimeMillis() - startTime)*1000000);
        // Releasing first means the controller hears onEncodeStop only after the last unit has
        // been delivered.
        releaseEncoder();
        controller.onEncodeStop();
    }

    /**
     * stores the texture id; called on the encoder thread.
     * @param texId
     */
    private void handleSetTexture(final int texId) {
        mTextureId = texId;
    }

    private void handleFrameAvailable(final float[] transform,final long timeMills,final int frameIndex) {
        mRenderHandler.draw(transform);
        mVideoEncoder.drainEncoder(false,timeMills);
    }

    private void handleUpdateSharedContext(final EGLContext sharedContext) {
        Log.d(TAG, "handleUpdatedSharedContext " + sharedContext);
    }

    private void prepareEncoder(EncoderConfig config) {
        try {
            mVideoEncoder = new UVCVideoEncoderCore(config.mWidth, config.mHeight, config.mFrameRate,
                    config.mBitRate, config.controller);
        } catch (final IOException e) {
            throw new RuntimeException(e);
        }
    }

    private void releaseEncoder() {
        mVideoEncoder.release();
    }

    /**
     * config of encoder
     */
    public static class EncoderConfig {
        final UVCVideoEncodeController controller;
        final int mWidth;
        final int mHeight;
        final int mBitRate;
        final int mFrameRate;
        final EGLContext mEglContext;

        public EncoderConfig(final UVCVideoEncodeController controller, final int width, final int height, final int frame_rate, final EGLContext shared_context) {
            this.controller = controller;
            mWidth = width;
            mHeight = height;
            mFrameRate = frame_rate;
            // 0.075 bits per pixel per frame, so 1280x720 at 30 fps gives 2,073,600. A product
            // above Integer.MAX_VALUE saturates at that value in the cast.
            mBitRate = (int) (0.075 * frame_rate * width * height);
            mEglContext = shared_context;
        }

        @Override
        public String toString() {
            // Throws if controller is null.
            return "EncoderConfig: " + mWidth + "x" + mHeight + " @" + mBitRate + " to '" + controller.toString() + "' ctxt=" + mEglContext;
        }
    }

    /**
     * Handles encoding state change requests.  The handler is created on the encoder thread.
     */
    private static class EncoderHandler extends Handler {
        /**
         * Held weakly so queued messages don't keep the encoder alive. Once it is collected,
         * messages are dropped with a warning.
         */
        private WeakReference<UVCCameraTextureMovieEncoder> mWeakEncoder;

        public EncoderHandler(final UVCCameraTextureMovieEncoder encoder) {
            mWeakEncoder = new WeakReference<UVCCameraTextureMovieEncoder>(encoder);
        }

        @Override  // runs on encoder thread
        public void handleMessage(Message inputMessage) {
            int what = inputMessage.what;
            Object obj = inputMessage.obj;

            UVCCameraTextureMovieEncoder encoder = mWeakEncoder.get();
            if (encoder == null) {
                Log.w(TAG, "EncoderHandler.handleMessage: encoder is null");
                return;
            }

            switch (what) {
                case MSG_START_RECORDING:
                    encoder.handleStartRecording((EncoderConfig) obj);
                    // Frame timestamps are measured from this moment.
                    mWeakEncoder.get().startTime=System.currentTimeMillis();
                    break;
                case MSG_STOP_RECORDING:
                    encoder.handleStopRecording();
                    break;
                case MSG_FRAME_AVAILABLE:
                    long timeStamp = System.currentTimeMillis();
                    timeStamp = (timeStamp - mWeakEncoder.get().startTime) * 1000000;
                    if (inputMessage.arg2 != 0) {
                        // Already rendered on the caller's side; only drain here.
                        encoder.mVideoEncoder.drainEncoder(false, timeStamp);
                    } else {
                        encoder.handleFrameAvailable((float[]) obj,timeStamp,inputMessage.arg1);
                    }
                    break;
                case MSG_SET_TEXTURE_ID:
                    encoder.handleSetTexture(inputMessage.arg1);
                    break;
                case MSG_UPDATE_SHARED_CONTEXT:
                    encoder.handleUpdateSharedContext((EGLContext) inputMessage.obj);
                    break;
                case MSG_QUIT:
                    Looper.myLooper().quit();
                    // Reset so getStartTime reports 0 once the thread has been told to quit.
                    mWeakEncoder.get().startTime=0;
                    break;
                default:
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }


}
