/*
 * Static facade that drives a single USB camera through one UVCCameraHandler and one USBMonitor,
 * shared by all methods. init stores the context and view and builds the handler from the current
 * preview and still sizes; start and stop register or unregister USB events and resume or pause
 * the view; destroy releases everything. A device connection opens the handler, onOpen starts the
 * preview, and onStartRecording launches a thread that stops recording when storage runs low.
 * Recording starts only after a confirmation dialog, unless the user asked not to see it again.
 * Most methods return false, null or -1 while no handler exists.
 */
package jp.co.velbemex.usbcameracommon;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.SurfaceTexture;
import android.hardware.usb.UsbDevice;
import android.os.Environment;
import android.os.Handler;
import android.os.StatFs;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import jp.co.velbemex.common.BaseActivity;
import jp.co.velbemex.usb.CameraDialog;
import jp.co.velbemex.usb.IFrameCallback;
import jp.co.velbemex.usb.IPCMCallback;
import jp.co.velbemex.usb.IStillImageCallback;
import jp.co.velbemex.usb.Size;
import jp.co.velbemex.usb.USBMonitor;
import jp.co.velbemex.widget.CameraViewInterface;

public class VelbemexUvcCam {
	private static final String TAG = "VelbemexUvcCam";
	/**
	 * Enables extra logging and the headset toast.
	 */
	public static boolean DEBUG = false;

	static Context mContext = null;
	private static USBMonitor mUSBMonitor = null;
	private static CameraViewInterface mUVCCameraView = null;

	/**
	 * Default preview 640x480, an aspect ratio of 640/480 = 1.333. setResolution must run before
	 * init to take effect, since init reads these values.
	 */
	private static int mPrevWidth = 640;
	private static int mPrevHeight = 480;
	private static final int PREVIEW_MODE = 1;
	/**
	 * With false, init passes 1 as the encoder type.
	 */
	private static final boolean USE_SURFACE_ENCODER = false;
	static Handler mHandler = null;
	private static UVCCameraHandler mCameraHandler = null;

	/**
	 * Stays -1 until setStillSize; passed to createHandler as is.
	 */
	private static int mStillWidth = -1;
	private static int mStillHeight = -1;
	private static DLgMgr mDLgMgr = new DLgMgr();

	// Stops recording when the free storage space runs low
	private static final class MonitorThread extends Thread {
		private UVCCameraHandler mHandler;
		private String mStoragePath;
		/**
		 * Measures free space on the data directory, whatever path the recording uses.
		 */
		public MonitorThread(final UVCCameraHandler handler) {
			mHandler = handler;
			mStoragePath = Environment.getDataDirectory().getAbsolutePath();
		}
		@Override
		public void run() {
			Log.v(TAG, "MonitorThread.run-start");
			// Each pass stops recording once available space is under 20*1000000 = 20,000,000
			// bytes, then waits up to 5 s. A failed stat returns -1, which fails the 0 <= data
			// test, so monitoring continues.
			for( ; mHandler.isRecording(); ) {
				long data = getStorageFreeAreaSize();
				if( (0 <= data) && (data < (20*1000000)) ) {
					Log.v(TAG, "Stop recording");
					// Recording may have stopped during the space check.
					if(mHandler.isRecording()) {
						mHandler.stopRecording();
					}
					break;
				}
				if(mHandler.isRecording()) {
					Sleeping(5000);
				} else {
					break;
				}
			}
			Log.v(TAG, "MonitorThread.run-end");
		}
		/**
		 * Sleeps in 100 ms steps and returns early once recording stops, so the thread ends within
		 * about 100 ms instead of up to 5 s.
		 */
		private void Sleeping(long sleepTime) {
			long calTime = System.currentTimeMillis();
			while( (calTime + sleepTime) > System.currentTimeMillis() ) {
				if(!mHandler.isRecording()) {
					break;
				}
				try {
					Thread.sleep(100);
				} catch(Exception ignored) {}
			}
		}
		private long getStorageFreeAreaSize() {
			try {
				StatFs statFs = new StatFs(mStoragePath);
				if(DEBUG) {
					Log.v(TAG, "total " + statFs.getTotalBytes());
					Log.v(TAG, "free " + statFs.getFreeBytes());
					Log.v(TAG, "available " + statFs.getAvailableBytes());
				}
				// Available bytes, what an app can still use, rather than raw free bytes.
				return statFs.getAvailableBytes();
			} catch(Exception ignored) {}
			return -1;
		}
	}
	/**
	 * Default camera callbacks; a subclass overriding onOpen or onStartRecording without calling
	 * super loses the automatic preview or the storage monitor.
	 */
	public static abstract class CameraListener implements CameraCallback {
		@Override
		public void onOpen() {
			if(DEBUG) Log.v(TAG, "onOpen");
			startPreview();
		}
		@Override
		public void onClose() {}
		@Override
		public void onStartPreview() {}
		@Override
		public void onStopPreview() {}
		@Override
		public void onStartRecording() {
			// A new monitor per recording, bound to the current static handler.
			new MonitorThread(mCameraHandler).start();
		}
		@Override
		public void onStopRecording() {}
		@Override
		public void onError(Exception e) {}
	}

	public static class onDeviceListener implements USBMonitor.OnDeviceConnectListener {
		@Override
		public void onAttach(UsbDevice device) {

		}
		@Override
		public void onConnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock, boolean createNew) {
			// Opens the camera on the shared handler, so init must have run before the device
			// connects.
			mCameraHandler.open(ctrlBlock);
		}
		@Override
		public void onDisconnect(UsbDevice device, USBMonitor.UsbControlBlock ctrlBlock) {
		}
		@Override
		public void onDettach(UsbDevice device) {
		}
		@Override
		public void onCancel(UsbDevice device) {
		}
	}

	public static USBMonitor getUSBMonitor() {
		return mUSBMonitor;
	}

	/**
	 * Returns false, changing nothing, on a null context or view or a non-positive preview size.
	 * The context is cast to Activity when the handler is built, and new Handler() binds to the
	 * calling thread's Looper.
	 */
	public static boolean init(Context context, CameraViewInterface cameraViewInt, IFrameCallback frame_cb, IPCMCallback audioCallback, CameraListener cameraListener, IStillImageCallback stillImageCallback, USBMonitor.OnDeviceConnectListener devListener) {
		if(context == null) {
			return false;
		}
		if(cameraViewInt == null) {
			return false;
		}
		if(mPrevWidth <= 0) {
			return false;
		}
		if(mPrevHeight <= 0) {
			return false;
		}
		mContext = context;
		mHandler = new Handler();
		// The monitor is built once; a later init keeps the first connect listener.
		if (mUSBMonitor == null) {
			mUSBMonitor = new USBMonitor(mContext, devListener);
		}
		mUVCCameraView = cameraViewInt;
		mUVCCameraView.setAspectRatio((float)mPrevWidth / mPrevHeight);
		// A new handler replaces the previous one on every init.
		mCameraHandler = UVCCameraHandler.createHandler((Activity)mContext, mUVCCameraView,
				USE_SURFACE_ENCODER ? 0 : 1, mPrevWidth, mPrevHeight, PREVIEW_MODE, mStillWidth, mStillHeight,
				frame_cb, audioCallback, cameraListener, stillImageCallback);
		return true;
	}

	public static boolean InitStill(String filepath, String folder, int pictureSound) {
		// The handler reports success as 0; requires init first.
		return (0 == mCameraHandler.InitStill(filepath, folder, pictureSound));
	}

	public static void setResolution(int prev_width, int prev_height) {
		mPrevWidth = prev_width;
		mPrevHeight = prev_height;
	}

	public static void setStillSize(int width, int height){
		mStillWidth = width;
		mStillHeight = height;
	}

	/**
	 * Registers for USB events before resuming the view.
	 */
	public static void start() {
		mUSBMonitor.register();
		if (mUVCCameraView != null) {
			mUVCCameraView.onResume();
		}
	}
	public static void pause() {
		// Only acts while recording: stops via stopRecording2, then after 1000 ms closes the
		// camera with SCO off and ends the process.
		if(mCameraHandler.isRecording()) {
			mCameraHandler.stopRecording2();
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					Log.v(TAG, "===========================================> exit");
					disconnect(true);
					System.exit(0);
				}
			}, 1000);
		}
	}
	/**
	 * Ends the process only when none of the three dialog flags is set.
	 */
	private static void exit() {
		Log.v(TAG, "BluetoothMgr.getInstance().isEnable() " + BluetoothMgr.getInstance().isEnable());
		Log.v(TAG, "BaseActivity.isShowDlg() " + BaseActivity.isShowDlg());
		Log.v(TAG, "CameraDialog.isShowDlg() " + CameraDialog.isShowDlg());
		Log.v(TAG, "USBMonitor.isShowDlg() " + USBMonitor.isShowDlg());
		if(!BaseActivity.isShowDlg()) {
			if(!CameraDialog.isShowDlg()) {
				if(!USBMonitor.isShowDlg()) {
					Log.v(TAG, "###################################### System.exit(0) #########################");
					System.exit(0);
				}
			}
		}
	}

	/**
	 * Closes the camera first, then pauses the view and stops USB events.
	 */
	public static void stop() {
		mCameraHandler.close();
		if (mUVCCameraView != null) {
			mUVCCameraView.onPause();
		}
		mUSBMonitor.unregister();
	}
	/**
	 * Nulling the fields makes the query methods return false, null or -1 afterwards.
	 */
	public static void destroy() {
		if (mCameraHandler != null) {
			mCameraHandler.release();
			mCameraHandler = null;
		}
		if (mUSBMonitor != null) {
			mUSBMonitor.destroy();
			mUSBMonitor = null;
		}
		mUVCCameraView = null;
		mContext = null;
	}

	public static boolean isRecording() {
		if(mCameraHandler == null) return false;
		return mCameraHandler.isRecording();
	}
	/**
	 * True means the dialog was shown or skipped, not that recording has begun; the start happens
	 * in the callback, which ignores fOk, so Ok and cancel both start it.
	 */
	public static boolean startRecording(final String path) {
		if(mCameraHandler == null) {
			return false;
		}
		if(isRecording()) {
			return false;
		}
		if(mContext == null) {
			return false;
		}
		mDLgMgr.showRecStartMsg(mContext, R.string.msg_record_start, R.string.checkbox_record_start, new DLgMgr.OnDlgCloseListener() {
			@Override
			public void onClose(boolean fOk) {
				mCameraHandler.startRecording(path);
			}
		});
		return true;
	}

	public static boolean stopRecording() {
		if(mCameraHandler == null) return false;
		mCameraHandler.stopRecording();
		return true;
	}
	public static boolean isOpened() {
		if(mCameraHandler == null) return false;
		return mCameraHandler.isOpened();
	}
	/**
	 * Still capture is refused while recording.
	 */
	public static boolean captureStillImage() {
		if(mCameraHandler == null) return false;
		if(isRecording()) return false;
		mCameraHandler.CaptureStillTrigger();
		return true;
	}
	public static boolean captureImageInMovie(final String path){
		if(mCameraHandler == null) return false;
		if(isRecording()) return  false;
		mCameraHandler.captureStill(path);
		return true;
	}
	//----------------------------------------------------------------------
	public static boolean connect() {
		// On every Bluetooth change SCO is set to match, then after 100 ms the camera picker
		// dialog opens. Always returns true.
		BluetoothMgr.getInstance().init(mContext, new BluetoothMgr.ConnectChangeListener() {
			@Override
			public void onChange(boolean fEnable) {
				Log.v(TAG, "BluetoothMgr.getInstance().init -------> onChange( " + fEnable + " )");
				BluetoothMgr.scoEnable(mContext, fEnable);
				if(DEBUG && fEnable) {
					Toast.makeText(mContext, "BT Headset", Toast.LENGTH_SHORT).show();
				}
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						CameraDialog.showDialog((Activity)mContext);
					}
				}, 100);
			}
		});
		return true;
	}
	public static boolean disconnect(boolean bCloseAudio) {
		if(mCameraHandler == null) {
			return false;
		}
		// When requested, SCO is switched off before the camera closes.
		if(bCloseAudio) {
			BluetoothMgr.scoEnable(mContext, false);
		}
		mCameraHandler.close();
		return true;
	}
	public static boolean startPreview() {
		if(mUVCCameraView == null) return false;
		final SurfaceTexture st = mUVCCameraView.getSurfaceTexture();
		// Wraps the view's texture in a new Surface for the handler.
		mCameraHandler.startPreview(new Surface(st));
		return true;
	}
	public static boolean isActive() {
		return mCameraHandler != null  && mCameraHandler.isOpened();
	}
	public static boolean checkSupportFlag(final int flag) {
		if(mCameraHandler == null) return false;
		return (mCameraHandler != null) && mCameraHandler.checkSupportFlag(flag);
	}
	/**
	 * -1 signals that no handler exists.
	 */
	public static int getValue(final int flag) {
		if(mCameraHandler == null) return -1;
		return mCameraHandler != null ? mCameraHandler.getValue(flag) : 0;
	}
	public static int setValue(final int flag, final int value) {
		if(mCameraHandler == null) return -1;
		return mCameraHandler != null ? mCameraHandler.setValue(flag, value) : 0;
	}
	public static int resetValue(final int flag) {
		if(mCameraHandler == null) return -1;
		return mCameraHandler != null ? mCameraHandler.resetValue(flag) : 0;
	}
	public static List<Size> getSupportedSizeList() {
		if(mCameraHandler == null) return null;
		return mCameraHandler.getSupportedSizeList();
	}
	public static List<Size> getSupportedSizeListStill() {
		if(mCameraHandler == null) return null;
		return mCameraHandler.getSupportedSizeListStill();
	}
	public static void setAutoFocus(boolean bOn) {
		if(mCameraHandler == null) return;
		mCameraHandler.setAutoFocus(bOn);
	}
	//----------------------------------------------------------------------
	// Recording start dialog
	//----------------------------------------------------------------------
	public static class DLgMgr {
		public interface OnDlgCloseListener{
			void onClose(boolean fOk);
		}
		/**
		 * When the stored flag is 1 the dialog is skipped and the listener gets false at once. The
		 * margin is 10 dp in pixels, e.g. density 2.0 gives 20 px.
		 */
		public void showRecStartMsg(final Context context, int strMsg, int strChkBox, final OnDlgCloseListener listener) {
			if(getPrefValue(context, 0) == 1) {
				if(listener != null) {
					listener.onClose(false);
				}
				return;
			}
			int margin = (int)( 10 * context.getResources().getDisplayMetrics().density );
			AlertDialog.Builder dlg = new AlertDialog.Builder(context);
			LinearLayout layout = new LinearLayout(context);
			layout.setOrientation(LinearLayout.VERTICAL);				// 向き（縦）
			layout.setGravity(Gravity.LEFT);								// コントロールの配置
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(0, 0, 0, 0);
			layout.setLayoutParams(params);
			dlg.setView(layout);
			TextView txtView = null;
			CheckBox chkBox = null;
			// A resource id of 0 leaves out that view.
			if(strMsg != 0) {
				txtView = new TextView(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				txtView.setLayoutParams(params2);
				params2.setMargins(margin, margin, margin, margin);
				txtView.setLayoutParams(params2);
				txtView.setText(strMsg);
				layout.addView(txtView);
			}
			if(strChkBox != 0) {
				chkBox = new CheckBox(context);
				LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				chkBox.setLayoutParams(params2);
				params2.setMargins(margin, margin, margin, margin);
				chkBox.setLayoutParams(params2);
				chkBox.setText(strChkBox);
				layout.addView(chkBox);
			}
			final CheckBox checkBox = chkBox;
			dlg.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// The checkbox state is saved on both Ok and cancel; checked writes 1, so
					// later calls skip the dialog.
					writeCheckState(context, checkBox);
					if(listener != null) {
						listener.onClose(true);
					}
				}
			});
			dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					writeCheckState(context, checkBox);
					if(listener != null) {
						listener.onClose(false);
					}
				}
			});
			dlg.create().show();
		}
		private void writeCheckState(Context m, CheckBox checkBox) {
			// Without a checkbox the stored flag is left unchanged.
			if(checkBox != null) {
				setPrefValue(m, checkBox.isChecked() ? 1 : 0);
			}
		}
		//------------------------------------
		// shared pref
		//------------------------------------
		private int getPrefValue(Context m, int defValue) {
			// Stored under "never_show" in PrefValue's default file.
			return new PrefValue(m).getInt("never_show", defValue);
		}
		private void setPrefValue(Context m, int value) {
			new PrefValue(m).setInt("never_show", value);
		}
	}
}
