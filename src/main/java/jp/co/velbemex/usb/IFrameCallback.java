/*
 * Callback that hands the receiver one frame's bytes as a ByteBuffer.
 */
package jp.co.velbemex.usb;

import java.nio.ByteBuffer;

public interface IFrameCallback {
	public void onFrame(ByteBuffer frame);
}
