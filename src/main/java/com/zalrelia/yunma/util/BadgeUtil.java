/*
 * Clears the app's launcher badge by broadcasting a badge-count update with a count of 0, naming
 * this package and, when it can be found, its launch activity.
 */
package com.zalrelia.yunma.util;

import android.content.Context;
import android.content.Intent;

public class BadgeUtil {

    /**
     * Sets the launcher icon's badge to 0 through the launcher's badge broadcast.
     */
    public static void resetBadgeCount(Context context) {
        Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        intent.putExtra("badge_count", 0);
        intent.putExtra("badge_count_package_name", context.getPackageName());
        // The class name is added only when the package has a launch intent with a component;
        // otherwise the broadcast carries just the package name.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (launch != null && launch.getComponent() != null) {
            intent.putExtra("badge_count_class_name", launch.getComponent().getClassName());
        }
        context.sendBroadcast(intent);
    }
}
