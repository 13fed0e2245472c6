/*
 * Builds a popup that shows twelve grade choices, nine numbered grades followed by three senior
 * grades, as equally sized buttons, and highlights the one that matches the grade label passed in.
 * All the work happens in the constructor, in a fixed order. It inflates the layout, looks up the
 * twelve TextViews, sizes them from the screen width, styles them by the current grade, gives each
 * the caller's single click listener, and then sets up the window itself. A choice is reported
 * only through that listener, and the popup does not close itself on a click. A touch listener on
 * the root view closes the popup when a finger is released above the top of the pop_layout view.
 */
package com.zalrelia.yunma.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalrelia.beikeyunma.R;
import com.zalrelia.yunma.util.DensityUtil;

/**
 * A PopupWindow subclass whose only member code is the constructor. It is shown through
 * PopupWindow's inherited show calls, and it keeps no state that changes after construction apart
 * from what PopupWindow itself tracks.
 */
public class SelectGradePopWindow extends PopupWindow {


    /**
     * The twelve grade buttons. They are filled once in the constructor and used only there. Every
     * later block of the constructor treats them in this same order: the nine numbered grades
     * first, then the three senior grades.
     */
    private TextView grade_one_textview,
            grade_two_textview,
            grade_three_textview,
            grade_four_textview,
            grade_five_textview,
            grade_six_textview,
            grade_seven_textview,
            grade_eight_textview,
            grade_nine_textview,
            senior_one_textview,
            senior_two_textview,
            senior_three_textview;
    /**
     * Root of the inflated layout. It becomes the popup's content view, and the touch listener
     * also reads it on every event to find pop_layout.
     */
    private View mMenuView;

    /**
     * The context is declared as an Activity, and its system services supply both the inflater and
     * the display. The grade label picks which button is highlighted. A null or unknown label
     * restyles none of them. itemsOnClick receives every button click, so it has to tell the
     * buttons apart itself, for example by the id of the clicked view.
     */
    public SelectGradePopWindow(Activity context, String grade, View.OnClickListener itemsOnClick) {
        // Uses PopupWindow's no-argument constructor. The content view, size, focus, animation and
        // background are all set near the end of this constructor, once the buttons are ready.
        super();

        // The inflater comes from the activity's own system service, so the layout is inflated
        // with that activity as its context.
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the layout parameters on the layout file's root are not
        // applied. The popup's own setWidth and setHeight calls further down decide how large the
        // window is.
        mMenuView = inflater.inflate(R.layout.select_grade_pop_window, null);
        // Each lookup needs its id to exist in select_grade_pop_window. A missing id leaves the
        // field null, and the first setLayoutParams call below then throws a NullPointerException.
        grade_one_textview = (TextView) mMenuView.findViewById(R.id.grade_one_textview);
        grade_two_textview = (TextView) mMenuView.findViewById(R.id.grade_two_textview);
        grade_three_textview = (TextView) mMenuView.findViewById(R.id.grade_three_textview);
        grade_four_textview = (TextView) mMenuView.findViewById(R.id.grade_four_textview);
        grade_five_textview = (TextView) mMenuView.findViewById(R.id.grade_five_textview);
        grade_six_textview = (TextView) mMenuView.findViewById(R.id.grade_six_textview);
        grade_seven_textview = (TextView) mMenuView.findViewById(R.id.grade_seven_textview);
        grade_eight_textview = (TextView) mMenuView.findViewById(R.id.grade_eight_textview);
        grade_nine_textview = (TextView) mMenuView.findViewById(R.id.grade_nine_textview);
        senior_one_textview = (TextView) mMenuView.findViewById(R.id.senior_one_textview);
        senior_two_textview = (TextView) mMenuView.findViewById(R.id.senior_two_textview);
        senior_three_textview = (TextView) mMenuView.findViewById(R.id.senior_three_textview);

        // The default display gives the screen size that every button size below is derived from.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // Width of the display in pixels. It is read once here, so the button sizes stay fixed for
        // the life of this popup and are not recomputed if the screen changes while it is shown.
        int width = display.getWidth();
        // Subtracts 80 dp, converted to pixels, from the screen width and splits the rest into
        // three equal widths. Example: if the width is 1080 and dipToPx returns 240, buttonWidth =
        // (1080 - 240) / 3 = 280. Integer division drops the remainder, so a remaining 842 pixels
        // also gives 280.
        int buttonWidth = (width - DensityUtil.dipToPx(context, 80.0F)) / 3;
        // The height is two fifths of the width, but the division runs first and truncates. For
        // 280 this gives 280 / 5 * 2 = 56 * 2 = 112. A width of 283 also gives 112, not the 113
        // that multiplying first would give. Any width below 5 gives a height of 0.
        int buttonHeight = buttonWidth / 5 * 2;
        // One LayoutParams instance carries the computed size, and the same object is handed to
        // all twelve buttons, so every button gets the same width and height whatever its label.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
        // Setting these params replaces the ones the layout file gave this view. Any margins or
        // weight set there are dropped, because the new params have only a width and a height,
        // with zero margins and no weight.
        grade_one_textview.setLayoutParams(layoutParams);
        grade_two_textview.setLayoutParams(layoutParams);
        grade_three_textview.setLayoutParams(layoutParams);
        grade_four_textview.setLayoutParams(layoutParams);
        grade_five_textview.setLayoutParams(layoutParams);
        grade_six_textview.setLayoutParams(layoutParams);
        grade_seven_textview.setLayoutParams(layoutParams);
        grade_eight_textview.setLayoutParams(layoutParams);
        grade_nine_textview.setLayoutParams(layoutParams);
        senior_one_textview.setLayoutParams(layoutParams);
        senior_two_textview.setLayoutParams(layoutParams);
        senior_three_textview.setLayoutParams(layoutParams);

        //通过选中文字传递过来的值来判断选中的文字，然后为其设置背景及文字颜色。
        if ("一年级".equals(grade)) {
            // Every branch writes all twelve backgrounds and all twelve text colours, not just the
            // chosen one, so each branch fully defines the look. The chosen button gets
            // shape_blue_coner with white text; every other button gets shape_blue_coner_line with
            // hot_blue text. equals is called on the constant label, so a null grade matches no
            // branch instead of throwing.
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            // The white text pairs with the filled shape_blue_coner background set above. If a
            // grade is ever added, every branch needs both a background line and a colour line for
            // the new button, or that button keeps its layout-file style whenever another grade is
            // chosen.
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("二年级".equals(grade)) {
            // Same pattern for 二年级: only grade_two_textview gets the filled background and white
            // text, and the other eleven get the outline background and hot_blue text.
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("三年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("四年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("五年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("六年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("七年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("八年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.white));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("九年级".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.white));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("高一".equals(grade)) {
            // The senior labels 高一, 高二 and 高三 map to senior_one_textview, senior_two_textview and
            // senior_three_textview, using the same filled and outline pairing as the numbered
            // grades.
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.white));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("高二".equals(grade)) {
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.white));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
        } else if ("高三".equals(grade)) {
            // This is the last branch, and there is no else. Any grade string other than the
            // twelve labels, including null or an empty string, leaves every button with the
            // background and text colour from the layout file, so none is shown as selected.
            grade_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_three_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_four_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_five_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_six_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_seven_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_eight_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            grade_nine_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_one_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_two_textview.setBackgroundResource(R.drawable.shape_blue_coner_line);
            senior_three_textview.setBackgroundResource(R.drawable.shape_blue_coner);
            grade_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_three_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_four_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_five_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_six_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_seven_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_eight_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            grade_nine_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_one_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_two_textview.setTextColor(context.getResources().getColor(R.color.hot_blue));
            senior_three_textview.setTextColor(context.getResources().getColor(R.color.white));
        }

        //设置各个textview选中监听器。
        grade_one_textview.setOnClickListener(itemsOnClick);
        // All twelve buttons share the one listener. Setting a click listener also makes a view
        // clickable, so a tap on a button is consumed by that button and never reaches the root
        // view's touch listener. Nothing here dismisses the popup after a click, so the caller's
        // listener must call dismiss if the popup should close once a grade is picked.
        grade_two_textview.setOnClickListener(itemsOnClick);
        grade_three_textview.setOnClickListener(itemsOnClick);
        grade_four_textview.setOnClickListener(itemsOnClick);
        grade_five_textview.setOnClickListener(itemsOnClick);
        grade_six_textview.setOnClickListener(itemsOnClick);
        grade_seven_textview.setOnClickListener(itemsOnClick);
        grade_eight_textview.setOnClickListener(itemsOnClick);
        grade_nine_textview.setOnClickListener(itemsOnClick);
        senior_one_textview.setOnClickListener(itemsOnClick);
        senior_two_textview.setOnClickListener(itemsOnClick);
        senior_three_textview.setOnClickListener(itemsOnClick);

        // 设置PopupWindow的View
        this.setContentView(mMenuView);
        // 设置PopupWindow弹出窗体的宽
        this.setWidth(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体的高
        this.setHeight(LayoutParams.MATCH_PARENT);
        // 设置PopupWindow弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置PopupWindow弹出窗体动画效果
        this.setAnimationStyle(R.style.PopupAnimation);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0x80000000);
        // 设置PopupWindow弹出窗体的背景
        this.setBackgroundDrawable(dw);
        // The window is MATCH_PARENT in both directions, so there is no area outside it to tap.
        // Closing on a tap is therefore handled here, by watching touches that land on the root
        // view itself.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {

            // This listener only receives touches that no child consumed, such as taps on empty
            // space rather than on a grade button. Returning true for every action, ACTION_DOWN
            // included, is what lets the matching ACTION_UP arrive here later. Returning false on
            // the down event would stop the rest of that gesture from being delivered to this
            // listener.
            public boolean onTouch(View v, MotionEvent event) {

                // getTop is measured from pop_layout's parent, while event.getY is measured from
                // mMenuView. The two agree when pop_layout is a direct child of mMenuView. The
                // lookup runs again on every touch event, and it would throw if the layout had no
                // pop_layout.
                int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                // Truncated to whole pixels, and y grows downward from the top of mMenuView. For
                // example, with pop_layout's top at 600, a release at y = 420 closes the popup and
                // a release at y = 650 does not.
                int y = (int) event.getY();
                // Only the release position is tested. A gesture that starts inside the panel and
                // ends above its top closes the popup, while one that starts above it and ends
                // inside it does not.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        // PopupWindow's own dismiss removes the window. This object keeps its
                        // content view, its styling and its listeners, so a caller that holds on
                        // to it can show it again with the same grade highlighted.
                        dismiss();
                    }
                }
                // Touches at or below the top of pop_layout that miss every button are consumed as
                // well. They do nothing and never close the popup.
                return true;
            }
        });

    }

}
