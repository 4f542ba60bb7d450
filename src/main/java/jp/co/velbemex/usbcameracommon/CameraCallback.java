/*
 * Lifecycle notifications for a camera: open, close, preview and recording start and stop, plus
 * errors passed as exceptions.
 */
package jp.co.velbemex.usbcameracommon;

public interface CameraCallback {
	public abstract void onOpen();
	public abstract void onClose();
	public abstract void onStartPreview();
	public abstract void onStopPreview();
	public abstract void onStartRecording();
	public abstract void onStopRecording();
	public abstract void onError(final Exception e);
}
