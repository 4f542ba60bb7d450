package com.prisatra.aldio2.util;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldiov2engine.Const;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AndroidIO {
    private static final String TAG = AndroidIO.class.getSimpleName();
    /**
     * Longest edge of an image sent to chat, in pixels.
     */
    private static final int MAX_IMAGE_EDGE = 1920;

    /**
     * Content Uri of the FileProvider declared as "&lt;package&gt;.fileprovider" (res/xml/file_paths).
     */
    public static Uri generateSharingUri(Context context, File file) {
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    /**
     * Total size of the files directly in the cache directory, where OffloadData puts its temp
     * files. Sub-directories (e.g. Glide's disk cache) are not counted.
     */
    public static long calcCacheSize(Context context) {
        long size = 0;
        File[] files = context.getCacheDir().listFiles();
        if (files != null) for (File f : files) if (f.isFile()) size += f.length();
        return size;
    }

    /**
     * Deletes the files counted by calcCacheSize.
     */
    public static void trimCache(Context context) {
        File[] files = context.getCacheDir().listFiles();
        if (files != null) for (File f : files) if (f.isFile()) f.delete();
    }

    /**
     * Copies the stream into the file and closes both.
     */
    public static void saveStream(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            copy(input, out);
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
    }

    /**
     * Turns the bitmap upright for an EXIF orientation value. Returns the same bitmap when the
     * orientation needs no change (or the bitmap is null), otherwise a new one.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        if (bitmap == null) return null;
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL: matrix.setScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_180: matrix.setRotate(180); break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL: matrix.setRotate(180); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_TRANSPOSE: matrix.setRotate(90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_90: matrix.setRotate(90); break;
            case ExifInterface.ORIENTATION_TRANSVERSE: matrix.setRotate(-90); matrix.postScale(-1, 1); break;
            case ExifInterface.ORIENTATION_ROTATE_270: matrix.setRotate(-90); break;
            default: return bitmap;
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Reads the image of data, turns it upright, shrinks its longest edge to MAX_IMAGE_EDGE and
     * encodes it as PNG for Png data, else JPEG (quality 60 when compressed, else 90). A known
     * location is written as EXIF GPS. Returns null when the image cannot be read or written.
     */
    public static byte[] createResizedBytes(Context context, OffloadData data, Location location, boolean compressed) {
        ContentResolver resolver = context.getContentResolver();
        Bitmap bitmap;
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
            try (InputStream in = resolver.openInputStream(data.getUri())) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            try (InputStream in = resolver.openInputStream(data.getUri())) {
                if (in != null) orientation = new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            }
        } catch (IOException | SecurityException e) {
            Log.w(TAG, "cannot read image: " + e);
            return null;
        }
        if (bitmap == null) return null;

        Bitmap upright = rotateBitmap(bitmap, orientation);
        float scale = (float) MAX_IMAGE_EDGE / Math.max(upright.getWidth(), upright.getHeight());
        Bitmap resized = scale >= 1 ? upright
                : Bitmap.createScaledBitmap(upright, Math.round(upright.getWidth() * scale), Math.round(upright.getHeight() * scale), true);

        boolean png = data.getType() == Const.OffloadDataType.Png;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        resized.compress(png ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, compressed ? 60 : 90, out);
        byte[] bytes = out.toByteArray();
        if (location == null) return bytes;

        File tmp = null;
        try {
            tmp = File.createTempFile("resized", png ? ".png" : ".jpg", context.getCacheDir());
            try (OutputStream fileOut = new FileOutputStream(tmp)) {
                fileOut.write(bytes);
            }
            ExifInterface exif = new ExifInterface(tmp.getAbsolutePath());
            exif.setLatLong(location.getLatitude(), location.getLongitude());
            exif.saveAttributes();
            ByteArrayOutputStream withLocation = new ByteArrayOutputStream();
            try (InputStream fileIn = new FileInputStream(tmp)) {
                copy(fileIn, withLocation);
            }
            return withLocation.toByteArray();
        } catch (IOException e) {
            Log.w(TAG, "cannot add location: " + e);
            return null;
        } finally {
            if (tmp != null) tmp.delete();
        }
    }

    /**
     * Saves the stream into the shared Movies (video) or Pictures (other types) collection under
     * an app-named folder, named after the file of absolutePath plus the type's extension.
     */
    public static boolean saveStreamToContentResolver(Context context, InputStream in, Const.OffloadDataType type, String absolutePath) {
        ContentResolver resolver = context.getContentResolver();
        boolean video = type.getMimeType().startsWith("video");
        String directory = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        String folder = context.getString(R.string.app_name);
        String name = new File(absolutePath).getName() + "." + type.getExtension();

        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, type.getMimeType());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + File.separator + folder);
        } else {
            File dir = new File(Environment.getExternalStoragePublicDirectory(directory), folder);
            dir.mkdirs();
            values.put(MediaStore.MediaColumns.DATA, new File(dir, name).getAbsolutePath());
        }
        Uri uri = resolver.insert(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        if (uri == null) return false;
        try (InputStream input = in; OutputStream out = resolver.openOutputStream(uri)) {
            if (out == null) throw new IOException("no output stream for " + uri);
            copy(input, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "save failed: " + e);
            resolver.delete(uri, null, null);
            return false;
        }
    }
}
