/*
 * Callback that receives PCM bytes with their size, bit depth, channel count and sampling rate.
 */
package jp.co.velbemex.usb;

public interface IPCMCallback {
	public void onPCM(byte[] pcm, int size, int bit, int channel, int samplingRate);
}
