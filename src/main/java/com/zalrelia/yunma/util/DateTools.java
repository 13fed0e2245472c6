package com.zalrelia.yunma.util;

public class DateTools {

    /**
     * Seconds as mm:ss, or hh:mm:ss from one hour on.
     */
    public static String getTimeStr(int seconds) {
        // For example, 3725 gives 01:02:05 and 125 gives 02:05.
        int hours = seconds / 3600;
        int minutes = seconds % 3600 / 60;
        int rest = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, rest);
        }
        return String.format("%02d:%02d", minutes, rest);
    }
}
