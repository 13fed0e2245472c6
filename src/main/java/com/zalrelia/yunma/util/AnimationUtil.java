/*
 * Slides the navigation indicator at a 1-based position over to another position, then swaps which
 * indicator view is visible. While the slide runs, a shared static flag blocks navigation clicks.
 */
package com.zalrelia.yunma.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.zalrelia.yunma.constant.Constants;

import java.util.List;

public class AnimationUtil {

    public static void navigationImageViewAnimation(Activity activity, final List<View> views, int fromPosition, final int toPosition, int NavigationNumber) {
        DisplayMetrics dm1 = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm1);
        int screenWidth = dm1.widthPixels;
        int eachWidth = screenWidth / NavigationNumber;
        // RELATIVE_TO_SELF measures the move in widths of the moving view: going from position 1
        // to 3 shifts it two widths right, and going from 3 to 1 shifts it two widths left.
        Animation navigationAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, toPosition - fromPosition,
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        navigationAnimation.setDuration(500);
        // With no fill after, the moved view snaps back when the animation ends, and the
        // visibility swap in onAnimationEnd shows the target view in its place.
        navigationAnimation.setFillAfter(false);
        navigationAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Navigation clicks stay blocked until onAnimationEnd sets the flag back to true.
                Constants.StaticVariables.IsNavigationCanClick = false;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Constants.StaticVariables.IsNavigationCanClick = true;
                views.get(toPosition - 1).setVisibility(View.VISIBLE);
                views.get(fromPosition - 1).setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        views.get(fromPosition - 1).startAnimation(navigationAnimation);
    }
}
