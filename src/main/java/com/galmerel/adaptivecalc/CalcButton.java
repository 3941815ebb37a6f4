/*
 * Adds nothing to AppCompatButton; its two-argument constructor lets XML layouts inflate it with
 * attributes.
 */
package com.galmerel.adaptivecalc;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Custom button class
 *
 */
public class CalcButton extends AppCompatButton {
    public CalcButton(Context context, AttributeSet set) {
        super(context, set);
    }
}
