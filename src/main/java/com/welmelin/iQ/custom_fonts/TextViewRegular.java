/*
 * Loads the JosefinSans Regular font from the app's assets in the constructor, so a view inflated
 * from XML shows it with no further setup.
 */
package com.welmelin.iQ.custom_fonts;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView in JosefinSans Regular.
 */
public class TextViewRegular extends TextView {

    public TextViewRegular(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/josefinsans_regular.ttf"));
    }
}
