// Stand-in for AndroidSwipeLayout: its last child (the surface) slides left to reveal its first child (the bottom view) (stubs/, see README).
package com.daimajia.swipe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SwipeLayout extends FrameLayout {

    /**
     * This stub's listener has only the four open and close callbacks; the library's SwipeListener
     * also declares onUpdate and onHandRelease, which nothing here calls.
     */
    public interface SwipeListener {
        void onStartOpen(SwipeLayout layout);

        void onOpen(SwipeLayout layout);

        void onStartClose(SwipeLayout layout);

        void onClose(SwipeLayout layout);
    }

    private static final int CLOSE = 0, MIDDLE = 1, OPEN = 2;

    private final List<SwipeListener> listeners = new ArrayList<SwipeListener>();
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private int status = CLOSE;
    private boolean opened, dragging;
    private float downX, downY, startX;

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addSwipeListener(SwipeListener listener) {
        listeners.add(listener);
    }

    /**
     * The smooth flag is ignored: the surface jumps straight to the open offset, whereas the
     * library animates the move when smooth is true.
     */
    public void open(boolean smooth) {
        opened = true;
        slide(-getChildAt(0).getWidth());
    }

    public void close() {
        close(true);
    }

    /**
     * As in open, smooth is ignored and the surface snaps shut at once, where the library slides
     * it closed when smooth is true.
     */
    public void close(boolean smooth) {
        opened = false;
        slide(0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        View bottomView = getChildAt(0);
        bottomView.layout(right - left - bottomView.getMeasuredWidth(), 0, right - left, bottomView.getMeasuredHeight());
        if (!dragging) {
            // open() before the first layout knew no width yet.
            slide(opened ? -bottomView.getWidth() : 0);
        }
    }

    private void slide(float x) {
        View bottomView = getChildAt(0);
        x = Math.max(-bottomView.getWidth(), Math.min(0, x));
        getChildAt(getChildCount() - 1).setTranslationX(x);
        bottomView.setVisibility(x < 0 ? VISIBLE : INVISIBLE);
        int old = status;
        status = x == 0 ? CLOSE : x == -bottomView.getWidth() ? OPEN : MIDDLE;
        if (status == old) {
            return;
        }
        for (SwipeListener listener : new ArrayList<SwipeListener>(listeners)) {
            if (old == CLOSE) {
                listener.onStartOpen(this);
            } else if (old == OPEN) {
                listener.onStartClose(this);
            }
            if (status == OPEN) {
                listener.onOpen(this);
            } else if (status == CLOSE) {
                listener.onClose(this);
            }
        }
    }

    /** Follows a sideways drag; true while one is under way or has just ended. */
    private boolean drag(MotionEvent ev) {
        View surface = getChildAt(getChildCount() - 1);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                startX = surface.getTranslationX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    dragging = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                if (dragging) {
                    slide(startX + dx);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    opened = surface.getTranslationX() < -getChildAt(0).getWidth() / 2f;
                    slide(opened ? -getChildAt(0).getWidth() : 0);
                    return true;
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!drag(ev) && ev.getActionMasked() == MotionEvent.ACTION_UP) {
            performItemClick();
        }
        return true;
    }

    /** This layout takes the touches of its row, so a tap on it clicks the row of its list. */
    private void performItemClick() {
        ViewParent p = getParent();
        while (p instanceof View && !(p instanceof AdapterView)) {
            p = p.getParent();
        }
        if (p instanceof AdapterView && ((AdapterView<?>) p).isEnabled()) {
            AdapterView<?> list = (AdapterView<?>) p;
            int position = list.getPositionForView(this);
            if (position != AdapterView.INVALID_POSITION) {
                list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()),
                        position, list.getItemIdAtPosition(position));
            }
        }
    }
}
