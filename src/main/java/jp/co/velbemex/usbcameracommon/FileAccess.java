/*
 * Creates a pending MediaStore entry for a video or an image on the primary external volume, opens
 * it for writing, and publishes it on close. Video entries are written through a read/write
 * ParcelFileDescriptor, and image entries through an OutputStream. Each open calls close first, so
 * at most one entry is held at a time. The getters hand out the descriptor or stream only between
 * a successful open and the next close. close flushes and releases the writer, then rewrites the
 * entry with IS_PENDING set to 0.
 */
package jp.co.velbemex.usbcameracommon;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileDescriptor;
import java.io.OutputStream;

//-----------------------------------------------------------------------------
//  @brief ストレージ アクセスクラス
//-----------------------------------------------------------------------------
// Require API 29 (Android 10) or later
public class FileAccess {
    /**
     * Values used to insert the entry, reused by close for the update. Non-null only after a
     * successful open, and close uses it as the sign that an entry must be published.
     */
    private ContentValues mContentValue = null;
    /**
     * Set only by the video path; stays null for images.
     */
    private ParcelFileDescriptor mParcelFD = null;
    private FileDescriptor mFD = null;
    private Context mContext = null;
    private android.net.Uri mUri = null;
    /**
     * Set only by the image path; stays null for videos.
     */
    private OutputStream mOutputStream = null;
    private enum Type {
        Unknown, Video, Image, Audio
    }
    /**
     * Selects which IS_PENDING column close writes.
     */
    private Type mType = Type.Unknown;

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public boolean openVideoFileWrit(Context context, String fileName, String mimeType) {
        // Releases and publishes any previously opened entry, so the fields describe only the new
        // one.
        close();        // クローズ
        if(context == null || fileName == null || mimeType == null) {
            return false;
        }
        // Example: "DCIM/Camera/clip.mp4" gives name "clip.mp4" and folder "DCIM/Camera"; a bare
        // "clip.mp4" gives a null folder, so RELATIVE_PATH is left out.
        String fName = pathToFileName(fileName);
        String folder = pathToFolder(fileName);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fName);
            values.put(MediaStore.Video.Media.MIME_TYPE, mimeType);
            if(folder != null && folder.length() > 0) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, folder);       // 必ずトップのフォルダを指定すること。
            }
            // close later writes 0 here; until then the entry stays hidden.
            values.put(MediaStore.Video.Media.IS_PENDING, 1);                   // 処理中に取得されないようにPendingを１にする
            Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            // The Uri of the new row is what both the descriptor and the later update in close
            // refer to; any exception from insert or open lands in the catch and returns false.
            Uri item = context.getApplicationContext().getContentResolver().insert(collection, values);
            ParcelFileDescriptor parcelFD = context.getContentResolver().openFileDescriptor(item, "rw");
            // The descriptor is stored before the check, so close can release it even if this
            // method then returns false.
            mParcelFD = parcelFD;
            FileDescriptor fd = parcelFD.getFileDescriptor();
            mFD = fd;
            // Only on success are values, context, Uri and type recorded; without mContentValue,
            // close skips the publishing update.
            if(parcelFD != null && fd != null) {
                mContentValue = values;
                mContext = context;
                mUri = item;
                mType = Type.Video;
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public boolean openImageFileWrit(Context context, String fileName, String mimeType) {
        close();        // クローズ
        if(context == null || fileName == null || mimeType == null) {
            return false;
        }
        String fName = pathToFileName(fileName);
        String folder = pathToFolder(fileName);
        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fName);
            values.put(MediaStore.Images.Media.MIME_TYPE, mimeType);
            if(folder != null && folder.length() > 0) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, folder);       // 必ずトップのフォルダを指定すること。
            }
            values.put(MediaStore.Images.Media.IS_PENDING, 1);                      // 処理中に取得されないようにPendingを１にする
            Uri collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY);
            Uri item = context.getApplicationContext().getContentResolver().insert(collection, values);
            // Images get a stream rather than a descriptor, so getFD and getParcelFD return null
            // after this open.
            OutputStream outStream = context.getContentResolver().openOutputStream(item);
            if(outStream != null) {
                mContentValue = values;
                mOutputStream = outStream;
                mContext = context;
                mUri = item;
                mType = Type.Image;
                return true;
            }
        } catch (Exception ignored) {}
        return false;
    }

    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public void close() {
        // The descriptor is closed before the entry is published, so the written data is complete
        // when it becomes visible.
        if(mParcelFD != null) {
            try {
                mParcelFD.close();
            } catch (Exception ignored) {}
        }
        if(mContentValue != null) {
            try {
                String type = "";
                // The stream is flushed and closed before the pending flag is cleared, for the
                // same reason.
                if(mOutputStream != null) {
                    try {
                        mOutputStream.flush();
                        mOutputStream.close();
                    } catch (Exception ignored) {}
                }
                if(mType == Type.Video) {
                    type = MediaStore.Video.Media.IS_PENDING;
                } else if(mType == Type.Image) {
                    type = MediaStore.Images.Media.IS_PENDING;
                }
                // Rewrites all stored values with the pending flag now 0, which makes the entry
                // visible to other readers.
                mContentValue.put(type, 0);
                mContext.getContentResolver().update(mUri, mContentValue, null, null);
                mContentValue.clear();
            } catch (Exception ignored) {}
        }
        // Clears the handles so a second close does nothing and getters return null.
        mContentValue = null;
        mParcelFD = null;
        mFD = null;
        mOutputStream = null;
    }

    /**
     * Null unless an open has succeeded and close has not run since.
     */
    public android.content.ContentValues getContentValues() {
        return mContentValue;
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public ParcelFileDescriptor getParcelFD() {
        return mParcelFD;
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public FileDescriptor getFD() {
        return mFD;
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public OutputStream getOutputStream() {
        return mOutputStream;
    }
    //-------------------------------------------------------------------------
    public static String pathToFileName(String filePath) {
        // Last path element, e.g. "a/b/c.jpg" gives "c.jpg".
        return new File(filePath).getName();
    }
    //-------------------------------------------------------------------------
    //-------------------------------------------------------------------------
    public static String pathToFolder(String filePath) {
        // Everything before the last separator, or null when the path has none.
        return new File(filePath).getParent();
    }
}
