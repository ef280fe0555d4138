package com.vellaza.baselib.util;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;

/**
 * Builds rounded button backgrounds that show a different colour while pressed.
 */
public class ButtonDrawableFactory {

    private static final int CORNER_RADIUS_DP = 4;
    private static final int STROKE_WIDTH_DP = 1;
    private static final float DARKEN_FACTOR = 0.8f;

    /**
     * The colour when idle, a darker tone of it while pressed.
     */
    public static StateListDrawable createStateListDrawable(int color) {
        return createStateListDrawable(darkenColor(color), color);
    }

    public static StateListDrawable createStateListDrawable(int pressedColor, int normalColor) {
        return stateList(rounded(pressedColor), rounded(normalColor));
    }

    /**
     * An outlined button: a border of strokeColor around pressedColor while pressed and
     * normalColor otherwise.
     */
    public static StateListDrawable fromColors(int strokeColor, int pressedColor, int normalColor) {
        GradientDrawable pressed = rounded(pressedColor);
        GradientDrawable normal = rounded(normalColor);
        int strokeWidth = FormatUtils.dpToPx(STROKE_WIDTH_DP);
        pressed.setStroke(strokeWidth, strokeColor);
        normal.setStroke(strokeWidth, strokeColor);
        return stateList(pressed, normal);
    }

    /**
     * The same colour with each RGB channel scaled down to 80%; alpha is kept.
     */
    public static int darkenColor(int color) {
        return Color.argb(Color.alpha(color),
                (int) (Color.red(color) * DARKEN_FACTOR),
                (int) (Color.green(color) * DARKEN_FACTOR),
                (int) (Color.blue(color) * DARKEN_FACTOR));
    }

    private static GradientDrawable rounded(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(FormatUtils.dpToPx(CORNER_RADIUS_DP));
        drawable.setColor(color);
        return drawable;
    }

    private static StateListDrawable stateList(GradientDrawable pressed, GradientDrawable normal) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{}, normal);
        return states;
    }
}
