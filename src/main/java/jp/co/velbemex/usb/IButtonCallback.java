/*
 * Callback that receives a button event as an integer type and state.
 */
package jp.co.velbemex.usb;

public interface IButtonCallback {
	public void onButton(int type, int state);
}
