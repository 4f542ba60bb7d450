// Stand-in for the UVCCamera library's EGL helper (not on Maven Central): only the shared-context type is used here.
package com.serenegiant.glutils;

public abstract class EGLBase {
    /** An EGL context that a renderer can share textures with. */
    public interface IContext {
    }
}
