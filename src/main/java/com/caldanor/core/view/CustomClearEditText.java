/*
 * An AppCompatEditText with only the constructor used for XML inflation and no behaviour of its
 * own.
 */
package com.caldanor.core.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class CustomClearEditText extends AppCompatEditText {
    public CustomClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
