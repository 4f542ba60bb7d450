/*
 * Turns a day number into a chat date label: the localized word for today or yesterday, otherwise
 * a date formatted with one of two patterns taken from resources. Which pattern is used depends on
 * whether the day falls in the current year. The strings and formatters are loaded once in the
 * constructor and reused by every call.
 */
package com.prisatra.aldio2.ui.chat;

import android.content.Context;

import com.prisatra.aldio2.R;
import com.prisatra.aldiov2engine.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ChatDateLabelFormatter {
    private final String today;
    private final String yesterday;
    private final SimpleDateFormat formatterMDE;
    private final SimpleDateFormat formatterYMDE;

    public ChatDateLabelFormatter(Context c) {
        today = c.getString(R.string.Today);
        yesterday = c.getString(R.string.Yesterday);
        formatterMDE = new SimpleDateFormat(c.getString(R.string.Format_Date_MDE), Locale.getDefault());
        formatterYMDE = new SimpleDateFormat(c.getString(R.string.Format_Date_YMDE), Locale.getDefault());
    }

    public String format(int distDay) {
        int todayDay = DateUtil.toDays(System.currentTimeMillis());

        // The second test uses a prefix decrement, so it compares against the day before today;
        // with today at 19000, 19000 gives the today label and 18999 gives the yesterday label.
        if (distDay == todayDay) {
            return today;

        } else if (distDay == --todayDay) {
            return yesterday;

        } else {
            Date date = DateUtil.toDate(distDay);
            if (DateUtil.isThisYear(distDay)) {
                return formatterMDE.format(date);

            } else {
                return formatterYMDE.format(date);
            }
        }
    }
}
