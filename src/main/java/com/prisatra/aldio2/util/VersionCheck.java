/*
 * Reports whether a fixed external package is installed with a versionCode of at least 2; a
 * package that is not installed gives false.
 */
package com.prisatra.aldio2.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class VersionCheck {

    public static boolean checkExternalCameraVersion(Context context) {

        String externalPackage = "com.prisatra.buddycamera";
        int externalMinimumVersion = 2;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(externalPackage, 0);
            return info.versionCode >= externalMinimumVersion;
        }
        catch (PackageManager.NameNotFoundException ex) {
            return false;
        }
    }
}
