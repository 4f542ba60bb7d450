/*
 * Describes a file to send or receive, tagged with an offload data type, and creates its backing
 * file. The type comes either from a content URI's MIME type or directly from the caller.
 * createFile or createTempFile then makes a timestamp-named file and replaces uri and absolutePath
 * with values for that file.
 */
package com.prisatra.aldio2.base;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.util.AndroidIO;
import com.prisatra.aldiov2engine.Const;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class OffloadData {

    private final Const.OffloadDataType type;
    private Uri uri;
    private String absolutePath;
    private SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");


    public OffloadData(Context context, Uri uri) {
        this.type = Const.OffloadDataType.getEnumFromMimeType(context.getContentResolver().getType(uri));
        this.uri = uri;
    }

    public OffloadData(Const.OffloadDataType type) {
        this.type = type;
    }

    public File createFile(Context context) {

        File imageDir;

        // Image and video types go under the app-specific pictures directory and all others under
        // documents, each in a subfolder named after the app.
        switch (type) {
            case Jpeg, Png, Qt, Mp4 -> {
                imageDir = new File(
                        context.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                        context.getString(R.string.app_name));
            }
            default -> {
                imageDir = new File(
                        context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS),
                        context.getString(R.string.app_name));
            }
        }
        if (!imageDir.exists()) {
            imageDir.mkdir();
        }

        // The name has seconds precision and no extension, so two calls within one second produce
        // the same name.
        File file = new File(imageDir, generateFileName());
        absolutePath = file.getAbsolutePath();

        uri = AndroidIO.generateSharingUri(context, file);

        return file;
    }

    public File createTempFile(Context context) throws IOException {
        // Cache サイズ取得とクリーニング
        long cacheSize = AndroidIO.calcCacheSize(context);
        // The threshold is 1024 * 1024 * 16 = 16,777,216 bytes of cache.
        if (cacheSize > 1024 * 1024 * 16) {
            AndroidIO.trimCache(context);
        }

        // File.createTempFile inserts generated characters between prefix and suffix, so names
        // stay distinct even within the same second.
        File file = File.createTempFile(
                generateFileName(),
                "." + type.getExtension(),
                context.getCacheDir()
        );
        absolutePath = file.getAbsolutePath();

        uri = AndroidIO.generateSharingUri(context, file);

        return file;
    }

    private String generateFileName() {
        Date now = new Date();
        return format.format(now);
    }

    /**
     * Null for an instance made from a type alone until one of the create methods has run.
     */
    public Uri getUri() {
        return uri;
    }

    public String getAbsolutePath() {
        return absolutePath;
    }

    public Const.OffloadDataType getType() {
        return type;
    }
}
