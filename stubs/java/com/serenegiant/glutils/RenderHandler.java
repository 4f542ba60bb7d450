// Stand-in for the UVCCamera library's texture renderer (not on Maven Central). Plain stand-in: renders nothing (no GL device).
package com.serenegiant.glutils;

public class RenderHandler {
    public static RenderHandler createHandler(String name) {
        return new RenderHandler();
    }

    /** Would draw textureId of sharedContext into surface. */
    public void setEglContext(EGLBase.IContext sharedContext, int textureId, Object surface, boolean recordable) {
    }

    /** texMatrix may be null for the identity transform. */
    public void draw(float[] texMatrix) {
    }
}
