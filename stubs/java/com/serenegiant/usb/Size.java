// Stand-in for the UVCCamera library's preview size (not on Maven Central): a resolution with its frame rates.
package com.serenegiant.usb;

public class Size {
    public int width;
    public int height;
    /** Frame rates offered at this resolution. */
    public float[] fps;
    /** Index into fps of the rate chosen for preview. */
    public int frameIntervalIndex;

    public Size(int width, int height, float[] fps) {
        this.width = width;
        this.height = height;
        this.fps = fps;
    }
}
