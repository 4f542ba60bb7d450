package com.prisatra.aldio2.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.core.content.PermissionChecker;

import com.prisatra.aldio2.R;
import com.prisatra.aldio2.base.OffloadData;
import com.prisatra.aldiov2engine.Const;

import java.io.ByteArrayInputStream;

public class SaveUtil {

    /**
     * Saves the image bytes to the gallery and toasts the outcome. Returns 0 when saved, -1 when
     * there are no bytes, -2 when writing failed and -3 when permission is not granted (nothing is
     * shown then; the caller asks for it).
     */
    public static int saveImage(Context context, String extension, byte[] bytes, String permission) {
        if (PermissionChecker.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
            return -3;
        }
        if (bytes == null) {
            Toast.makeText(context, R.string.Fail, Toast.LENGTH_SHORT).show();
            return -1;
        }
        OffloadData offloadData = new OffloadData(Const.OffloadDataType.getEnumFromExtension(extension));
        String path = offloadData.createFile(context).getAbsolutePath();
        if (!AndroidIO.saveStreamToContentResolver(context, new ByteArrayInputStream(bytes), offloadData.getType(), path)) {
            Toast.makeText(context, R.string.Fail, Toast.LENGTH_SHORT).show();
            return -2;
        }
        Toast.makeText(context, R.string.Saved, Toast.LENGTH_SHORT).show();
        return 0;
    }
}
