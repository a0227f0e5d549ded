/*
 * Date formatting of the library's dialogs.
 */
package com.baidu.ai.base.util;

import java.util.Calendar;
import java.util.Locale;

public class CalendarUtil {
    /**
     * Year, month and day of the calendar joined by the separator, e.g. "2020.03.07" for ".".
     */
    public static String getYYYYMMDD(Calendar calendar, String separator) {
        return String.format(Locale.US, "%04d%s%02d%s%02d", calendar.get(Calendar.YEAR), separator,
                calendar.get(Calendar.MONTH) + 1, separator, calendar.get(Calendar.DAY_OF_MONTH));
    }
}
