/*
 * Passes both constructor arguments straight to TextInputEditText and adds nothing else, so it
 * must be created with a context and an attribute set.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputEditText;

/**
 * Text input used by the module's layouts.
 */
public class ApplicationTextInputEditText extends TextInputEditText {

    public ApplicationTextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
