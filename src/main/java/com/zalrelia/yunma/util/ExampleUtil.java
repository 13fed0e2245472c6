/*
 * Two checks: whether the active network is connected, and whether a text consists only of the
 * characters the regex allows.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExampleUtil {

    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives false rather than an error.
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * Letters, digits, _, Chinese characters and @!#$&*+=.| only, as the push service accepts.
     */
    public static boolean isValidTagAndAlias(String text) {
        // The pattern needs at least one character, so an empty string fails; a null text throws.
        return text.matches("^[\\u4E00-\\u9FA50-9a-zA-Z_@!#$&*+=.|]+$");
    }
}
