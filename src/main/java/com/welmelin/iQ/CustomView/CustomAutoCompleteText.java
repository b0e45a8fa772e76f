package com.welmelin.iQ.CustomView;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The search box with its suggestion dropdown.
 */
public class CustomAutoCompleteText extends AutoCompleteTextView {

    public CustomAutoCompleteText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
