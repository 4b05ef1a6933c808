package com.zw.util;

import org.joda.time.DateTime;

public class TimeUtil {

    /**
     * Epoch seconds of the start of the day n days before today.
     */
    public static long getAdvanceDayTime(int n) {
        return new DateTime().withMillisOfDay(0).minusDays(n).getMillis() / 1000;
    }

    public static String timeMillisToString(long millis) {
        return formatDuring(millis);
    }

    /**
     * A duration as days, hours, minutes and seconds, leading zero units left out, e.g. 3723000 ms
     * gives "1小时2分3秒".
     */
    public static String formatDuring(long millis) {
        long seconds = millis / 1000;
        long days = seconds / 86400;
        long hours = seconds % 86400 / 3600;
        long minutes = seconds % 3600 / 60;
        StringBuilder sb = new StringBuilder();
        if (days > 0) {
            sb.append(days).append("天");
        }
        if (sb.length() > 0 || hours > 0) {
            sb.append(hours).append("小时");
        }
        if (sb.length() > 0 || minutes > 0) {
            sb.append(minutes).append("分");
        }
        return sb.append(seconds % 60).append("秒").toString();
    }
}
