package com.prisatra.aldio2.util;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import org.apache.commons.lang3.StringUtils;

public class StringUtil {

    public static boolean containsIgnoreCase(String str, String searchStr) {
        return StringUtils.containsIgnoreCase(str, searchStr);
    }

    /**
     * True when str parses as the given number type (Integer, Long, otherwise Double).
     */
    public static boolean isNumeric(String str, Class<? extends Number> type) {
        if (str == null) return false;
        try {
            if (type == Integer.class) Integer.parseInt(str);
            else if (type == Long.class) Long.parseLong(str);
            else Double.parseDouble(str);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Opens the system share sheet with the text as plain text.
     */
    public static void openShareStringTab(String text, FragmentActivity activity) {
        if (activity == null) return;
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
