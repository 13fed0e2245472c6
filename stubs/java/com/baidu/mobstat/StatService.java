// Stand-in for the Baidu Mobstat analytics SDK, which is outside code: it records nothing that
// anyone reads.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }
}
