/*
 * Callback that receives a status report: class, event, selector, attribute and a trailing buffer.
 */
package jp.co.velbemex.usb;

import java.nio.ByteBuffer;

public interface IStatusCallback {
	public void onStatus(final int statusClass, final int event, final int selector, final int statusAttribute, final ByteBuffer trailer);
}
