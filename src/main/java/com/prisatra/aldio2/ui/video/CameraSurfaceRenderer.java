package com.prisatra.aldio2.ui.video;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Draws the camera preview (an external OES texture fed through a SurfaceTexture) into the
 * GLSurfaceView, letterboxed to the preview size, and drives the encoder: each frame is also
 * handed to TextureMovieEncoder while recording is on. Recording is switched by
 * changeRecordingState from any thread and takes effect on the next frame.
 */
public class CameraSurfaceRenderer implements GLSurfaceView.Renderer {
    private final VideoFragment.CameraHandler cameraHandler;
    private final TextureMovieEncoder videoEncoder;
    private final VideoController controller;

    private TextureProgram program;
    private int textureId;
    private SurfaceTexture surfaceTexture;
    private final float[] stMatrix = new float[16];
    private int surfaceWidth, surfaceHeight;
    private int previewWidth, previewHeight, previewRate;
    private volatile boolean flip;
    private volatile int requestedRecordingState = 0;
    private boolean recording;

    public CameraSurfaceRenderer(VideoFragment.CameraHandler cameraHandler, TextureMovieEncoder videoEncoder, VideoController controller, boolean flip) {
        this.cameraHandler = cameraHandler;
        this.videoEncoder = videoEncoder;
        this.controller = controller;
        this.flip = flip;
    }

    /**
     * 1 starts recording with the next frame, 0 stops it.
     */
    public void changeRecordingState(int state) {
        requestedRecordingState = state;
    }

    /**
     * Stops the encoder at once, for when no more camera frames will come.
     */
    public void forceStopRenderer() {
        requestedRecordingState = 0;
        if (videoEncoder.isRecording()) videoEncoder.stopRecording();
    }

    /**
     * Front cameras: the sent picture is mirrored back so the far side sees it unmirrored; the
     * local preview stays mirror-like.
     */
    public void setFlipMode(boolean flip) {
        this.flip = flip;
    }

    public void setCameraPreviewSize(int width, int height) {
        previewWidth = width;
        previewHeight = height;
    }

    public void setCameraPreviewRate(int rate) {
        previewRate = rate;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        program = new TextureProgram();
        textureId = TextureProgram.createExternalTexture();
        surfaceTexture = new SurfaceTexture(textureId);
        // A recording that outlived the previous view continues with this view's GL context.
        recording = videoEncoder.isRecording();
        if (recording) videoEncoder.updateSharedContext(EGL14.eglGetCurrentContext());
        cameraHandler.sendMessage(cameraHandler.obtainMessage(VideoFragment.CameraHandler.MSG_SET_SURFACE_TEXTURE, surfaceTexture));
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        surfaceWidth = width;
        surfaceHeight = height;
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        surfaceTexture.updateTexImage();
        surfaceTexture.getTransformMatrix(stMatrix);

        if (recording && !videoEncoder.isRecording()) {
            // The encoder stopped by itself (error or forceStopRenderer): do not restart it.
            recording = false;
            requestedRecordingState = 0;
        }
        if (requestedRecordingState == 1 && !recording && previewWidth > 0) {
            videoEncoder.startRecording(new TextureMovieEncoder.EncoderConfig(previewWidth, previewHeight, previewRate,
                    EGL14.eglGetCurrentContext(), controller));
            recording = true;
        } else if (requestedRecordingState == 0 && recording) {
            videoEncoder.stopRecording();
            recording = false;
        }
        if (recording) videoEncoder.frameAvailable(textureId, stMatrix, surfaceTexture.getTimestamp(), flip);

        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (previewWidth > 0 && previewHeight > 0) {
            float scale = Math.min((float) surfaceWidth / previewWidth, (float) surfaceHeight / previewHeight);
            int width = Math.round(previewWidth * scale), height = Math.round(previewHeight * scale);
            GLES20.glViewport((surfaceWidth - width) / 2, (surfaceHeight - height) / 2, width, height);
        }
        program.draw(textureId, stMatrix, false);
    }

    /**
     * GLES 2 program drawing an external OES texture over the whole viewport, with the
     * SurfaceTexture transform and an optional horizontal mirror. Bound to the GL context current
     * when it is made; the encoder makes its own on its shared context.
     */
    static class TextureProgram {
        private static final String VERTEX_SHADER =
                "uniform mat4 uMVPMatrix;\n" +
                "uniform mat4 uTexMatrix;\n" +
                "attribute vec4 aPosition;\n" +
                "attribute vec4 aTextureCoord;\n" +
                "varying vec2 vTextureCoord;\n" +
                "void main() {\n" +
                "    gl_Position = uMVPMatrix * aPosition;\n" +
                "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
                "}\n";
        private static final String FRAGMENT_SHADER =
                "#extension GL_OES_EGL_image_external : require\n" +
                "precision mediump float;\n" +
                "varying vec2 vTextureCoord;\n" +
                "uniform samplerExternalOES sTexture;\n" +
                "void main() {\n" +
                "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
                "}\n";
        private static final FloatBuffer VERTICES = floatBuffer(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f);
        private static final FloatBuffer TEX_COORDS = floatBuffer(0f, 0f, 1f, 0f, 0f, 1f, 1f, 1f);

        private final int programHandle;
        private final int mvpMatrixLoc, texMatrixLoc, positionLoc, textureCoordLoc;
        private final float[] identity = new float[16];
        private final float[] mirror = new float[16];

        TextureProgram() {
            programHandle = GLES20.glCreateProgram();
            GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
            GLES20.glAttachShader(programHandle, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
            GLES20.glLinkProgram(programHandle);
            int[] status = new int[1];
            GLES20.glGetProgramiv(programHandle, GLES20.GL_LINK_STATUS, status, 0);
            if (status[0] != GLES20.GL_TRUE) {
                throw new RuntimeException("program link failed: " + GLES20.glGetProgramInfoLog(programHandle));
            }
            mvpMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uMVPMatrix");
            texMatrixLoc = GLES20.glGetUniformLocation(programHandle, "uTexMatrix");
            positionLoc = GLES20.glGetAttribLocation(programHandle, "aPosition");
            textureCoordLoc = GLES20.glGetAttribLocation(programHandle, "aTextureCoord");
            Matrix.setIdentityM(identity, 0);
            Matrix.setIdentityM(mirror, 0);
            Matrix.scaleM(mirror, 0, -1f, 1f, 1f);
        }

        static int createExternalTexture() {
            int[] textures = new int[1];
            GLES20.glGenTextures(1, textures, 0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textures[0]);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            return textures[0];
        }

        void draw(int textureId, float[] texMatrix, boolean flip) {
            GLES20.glUseProgram(programHandle);
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
            GLES20.glUniformMatrix4fv(mvpMatrixLoc, 1, false, flip ? mirror : identity, 0);
            GLES20.glUniformMatrix4fv(texMatrixLoc, 1, false, texMatrix, 0);
            GLES20.glEnableVertexAttribArray(positionLoc);
            GLES20.glVertexAttribPointer(positionLoc, 2, GLES20.GL_FLOAT, false, 0, VERTICES);
            GLES20.glEnableVertexAttribArray(textureCoordLoc);
            GLES20.glVertexAttribPointer(textureCoordLoc, 2, GLES20.GL_FLOAT, false, 0, TEX_COORDS);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            GLES20.glDisableVertexAttribArray(positionLoc);
            GLES20.glDisableVertexAttribArray(textureCoordLoc);
            GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
            GLES20.glUseProgram(0);
        }

        void release() {
            GLES20.glDeleteProgram(programHandle);
        }

        private static int loadShader(int type, String source) {
            int shader = GLES20.glCreateShader(type);
            GLES20.glShaderSource(shader, source);
            GLES20.glCompileShader(shader);
            int[] compiled = new int[1];
            GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
            if (compiled[0] == 0) {
                throw new RuntimeException("shader compile failed: " + GLES20.glGetShaderInfoLog(shader));
            }
            return shader;
        }

        private static FloatBuffer floatBuffer(float... values) {
            FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            buffer.put(values).position(0);
            return buffer;
        }
    }
}
