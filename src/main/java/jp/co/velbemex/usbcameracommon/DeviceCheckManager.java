/*
 * An eagerly created singleton forwards an integer change code to one registered listener. Setting
 * a new listener replaces the old one, and codes sent while none is set are dropped.
 */
package jp.co.velbemex.usbcameracommon;

public class DeviceCheckManager {


    public interface OnChangeListener {
        public void onChange(int changeType);
    }

    private OnChangeListener mOnChangeListener = null;
    private static DeviceCheckManager _instance = new DeviceCheckManager();

    public static DeviceCheckManager getInstance() {
        return _instance;
    }

    public void setOnChangeListener(OnChangeListener listener) {
        mOnChangeListener = listener;
    }

    public void executeListener(int changeType) {
        // The field is read once so a listener cleared concurrently is not called after the null
        // check.
        final OnChangeListener listener = mOnChangeListener;
        if (listener != null) {
            listener.onChange(changeType);
        }
    }
}
