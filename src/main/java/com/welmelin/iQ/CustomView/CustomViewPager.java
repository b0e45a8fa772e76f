/*
 * Behaves as a plain ViewPager, with only the constructor that layout inflation uses.
 */
package com.welmelin.iQ.CustomView;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The full screen image pager.
 */
public class CustomViewPager extends ViewPager {

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
