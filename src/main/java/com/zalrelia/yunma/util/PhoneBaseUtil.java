/*
 * Reads and writes string settings in one private SharedPreferences file named by a constant,
 * reads the SIM's line number, and tells whether the active network is Wi-Fi. Every preference
 * call opens the file by that same name, so the getter and setter share one set of stored values.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalrelia.yunma.constant.Constants;

public class PhoneBaseUtil {

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(Constants.PublicConstants.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Returns "" when the key is unset, never null: callers split and compare the value.
     */
    public static String getShareData(Context context, String key) {
        return preferences(context).getString(key, "");
    }

    public static void setShareData(Context context, String key, String value) {
        // commit writes synchronously on the calling thread, and its result is ignored, so a
        // failed write is not reported.
        preferences(context).edit().putString(key, value).commit();
    }

    /**
     * The SIM's line number, or "" when the phone does not know it.
     */
    public static String getMobileNum(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A missing manager and an unknown number both become "", so callers cannot tell the two
        // apart.
        String number = telephonyManager == null ? null : telephonyManager.getLine1Number();
        return number == null ? "" : number;
    }

    public static boolean isWifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network counts as not Wi-Fi.
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
