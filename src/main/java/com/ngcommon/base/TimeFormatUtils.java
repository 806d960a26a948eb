package com.ngcommon.base;

import android.content.Context;
import android.text.format.DateFormat;

/**
 * Time format helpers.
 */
public final class TimeFormatUtils {
    private TimeFormatUtils() {
    }

    /**
     * True when the user's system setting (or, when unset, the locale) uses a 24-hour clock.
     */
    public static boolean is24HourFormat(Context context) {
        return DateFormat.is24HourFormat(context);
    }
}
