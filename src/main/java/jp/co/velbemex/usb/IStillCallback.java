/*
 * Callback that receives data in a ByteBuffer together with its length.
 */
package jp.co.velbemex.usb;

import java.nio.ByteBuffer;

public interface IStillCallback {
	public void onData(ByteBuffer data, int dataLength);
}
