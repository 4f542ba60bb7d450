// Stand-in for the Velbemex USB camera SDK's video encoder interface (SDK not published).
package jp.co.velbemex.encoder;

public interface IVideoEncoder {
    /** Told before a new frame is drawn; false when the encoder is not ready for it. */
    boolean frameAvailableSoon();
}
