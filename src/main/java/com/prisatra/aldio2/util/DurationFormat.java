package com.prisatra.aldio2.util;

import android.icu.text.MeasureFormat;
import android.icu.util.Measure;
import android.icu.util.MeasureUnit;
import android.os.Build;
import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Formats a number of seconds in the locale's short unit words, e.g. 90 gives "1 min, 30 sec" in
 * English. Zero parts are left out. Before API 24 it falls back to "m:ss".
 */
public class DurationFormat {

    public static String format(Locale locale, int seconds) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return DateUtils.formatElapsedTime(seconds);
        }
        List<Measure> parts = new ArrayList<>();
        if (seconds >= 3600) parts.add(new Measure(seconds / 3600, MeasureUnit.HOUR));
        if (seconds % 3600 >= 60) parts.add(new Measure(seconds % 3600 / 60, MeasureUnit.MINUTE));
        if (seconds % 60 != 0 || parts.isEmpty()) parts.add(new Measure(seconds % 60, MeasureUnit.SECOND));
        return MeasureFormat.getInstance(locale, MeasureFormat.FormatWidth.SHORT).formatMeasures(parts.toArray(new Measure[0]));
    }
}
