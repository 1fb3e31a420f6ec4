/*
 * Decides whether a clock time falls inside a window by converting each "H:m" string to minutes
 * since midnight and comparing the numbers. A blank or unparseable bound is treated as open, and a
 * start later than the end is treated as a window that runs across midnight.
 */
package com.pelvoria.chekuang.activity.util;

import android.text.TextUtils;

/**
 * 时间段判断
 */
public class TimeUtil {

    /**
     * now 是否在 start 和 end 之间（含两端）。时间格式为 "H:m"（也接受 "HH:mm:ss"），按数值比较；
     * start 或 end 为空表示该端不限制；start 晚于 end 时视为跨零点的时间段。
     */
    public static boolean isBtween(String start, String end, String now) {
        // An unreadable current time never matches, whatever the bounds are.
        int nowMin = toMinutes(now);
        if (nowMin < 0) {
            return false;
        }
        int startMin = toMinutes(start);
        int endMin = toMinutes(end);
        if (startMin < 0 && endMin < 0) {
            return true;
        }
        if (startMin < 0) {
            return nowMin <= endMin;
        }
        if (endMin < 0) {
            return nowMin >= startMin;
        }
        // Example: start "8:00" gives 480 and end "18:30" gives 1110; now "12:5" gives 725, which
        // lies between them, so the result is true.
        if (startMin <= endMin) {
            return nowMin >= startMin && nowMin <= endMin;
        }
        // 跨零点，如 22:00 - 6:00
        return nowMin >= startMin || nowMin <= endMin;
    }

    /**
     * "H:m" 转为当天的分钟数，空或无法解析时返回 -1
     */
    private static int toMinutes(String time) {
        if (TextUtils.isEmpty(time) || TextUtils.isEmpty(time.trim())) {
            return -1;
        }
        // Only the first two parts are read, so the seconds in "HH:mm:ss" are ignored, and "9"
        // alone gives 540. Hours and minutes are not range-checked, so "25:70" gives 1570.
        String[] parts = time.trim().split(":");
        try {
            int hour = Integer.parseInt(parts[0].trim());
            int minute = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0;
            return hour * 60 + minute;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
