/*
 * Adds no behaviour over AppCompatButton; it declares only the constructor that layout inflation
 * calls.
 */
package com.vellaza.language.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button used by the module's layouts.
 */
public class ApplicationButton extends AppCompatButton {

    public ApplicationButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
