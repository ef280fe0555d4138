/*
 * Forwards each of the three standard view constructors unchanged to AppCompatTextView, so it can
 * be built in code or inflated from XML, with or without a default style attribute.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Text view used by the module's layouts and screens.
 */
public class ApplicationTextView extends AppCompatTextView {

    public ApplicationTextView(Context context) {
        super(context);
    }

    public ApplicationTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ApplicationTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
