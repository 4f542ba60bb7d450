/*
 * Reads and writes int, float and String values in one named SharedPreferences file opened in
 * private mode. Each call looks the file up again from the stored Context under the current name,
 * so setPrefName redirects every later call. With a null Context, reads return the caller's
 * default and writes are dropped. Writes are committed synchronously through commit.
 */
package jp.co.velbemex.usbcameracommon;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 共通プリファレンス
 */
public class PrefValue {
	// プリファレンスのファイル名を管理
	private String mPrefName = "jp.co.velbemex.usbcameracommon.settings";
	/**
	 * Context used for every lookup; null turns all reads into defaults and all writes into
	 * no-ops.
	 */
	private Context mContext = null;
	/**
	 * コンストラクター
	 */
	public PrefValue(Context m) {
		mContext = m;
	}

	/**
	 * プリファレンスのファイル名修正
	 * @param name プリファレンスファイル名
	 */
	public void setPrefName(String name) {
		// Affects later calls only; values already stored under the old name remain in that file.
		mPrefName = name;
	}
	/**
	 * プリファレンスファイル名チェック
	 * @return プリファレンスファイル名
	 */
	public String getPrefName() {
		return mPrefName;
	}

	//-------------------------------------------------------------------------------------------
	// キーによるプリファレンスの設定値の読み出し
	//-------------------------------------------------------------------------------------------
	public int getInt(final String key, int defValue) {
		int value = defValue;
		SharedPreferences read = openRead(getPrefName());
		if(read != null) {
			// Returns defValue when the key is absent.
			value = read.getInt(key, defValue);
			closeRead(read);
		}
		return value;
	}
	public void setInt(final String key, int value) {
		SharedPreferences.Editor write = openWrite(getPrefName());
		if (write != null) {
			write.putInt(key, value);
			// closeWrite commits, so the value is on disk when this returns.
			closeWrite(write);
		}
	}
	public float getFloat(final String key, float defValue) {
		float value = defValue;
		SharedPreferences read = openRead(getPrefName());
		if (read != null) {
			value = read.getFloat(key, defValue);
			closeRead(read);
		}
		return value;
	}
	public void setFloat(final String key, float value) {
		SharedPreferences.Editor write = openWrite(getPrefName());
		if (write != null) {
			write.putFloat(key, value);
			closeWrite(write);
		}
	}
	public String getString(final String key, String defValue) {
		String value = defValue;
		SharedPreferences read = openRead(getPrefName());
		if (read != null) {
			value = read.getString(key, defValue);
			closeRead(read);
		}
		return value;
	}
	public void setString(final String key, String value) {
		SharedPreferences.Editor write = openWrite(getPrefName());
		if (write != null) {
			write.putString(key, value);
			closeWrite(write);
		}
	}

	//-------------------------------------------------------------------------------------------
	// SharedPreferences操作
	//-------------------------------------------------------------------------------------------
	private SharedPreferences openRead(String key) {
		Context m = getContext();
		if(m == null) {
			return null;
		}
		// The parameter is the preferences file name, not a value key.
		return m.getSharedPreferences( key, Context.MODE_PRIVATE);
	}
	/**
	 * Does nothing; kept as the counterpart of openRead.
	 */
	private void closeRead(SharedPreferences sp) {

	}
	private SharedPreferences.Editor openWrite(String key) {
		Context m = getContext();
		if(m != null) {
			SharedPreferences sp = m.getSharedPreferences( key, Context.MODE_PRIVATE);
			if(sp != null) {
				return sp.edit();
			}
		}
		return null;
	}
	private void closeWrite(SharedPreferences.Editor edit) {
		if (edit != null) {
			// commit writes synchronously; its success result is not passed back to callers.
			edit.commit();
		}
	}
	private Context getContext() {
		return mContext;
	}
}
