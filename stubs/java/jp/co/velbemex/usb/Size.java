// Stand-in for the Velbemex USB camera SDK's frame size (SDK not published).
package jp.co.velbemex.usb;

public class Size {
    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
