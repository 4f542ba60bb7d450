/*
 * Callback that onSave notifies with a path string.
 */
package jp.co.velbemex.usb;

public interface IStillImageCallback {
	public void onSave(String path);
}
