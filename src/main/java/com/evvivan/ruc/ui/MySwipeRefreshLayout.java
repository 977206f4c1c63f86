/*
 * Swipe-to-refresh container that can be told which child decides whether the content is scrolled
 * down. It also refuses to take over a gesture once the finger moves sideways beyond the touch
 * slop, leaving horizontal drags to the children.
 */
package com.evvivan.ruc.ui;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.GridView;
import android.widget.ListView;

public class MySwipeRefreshLayout extends SwipeRefreshLayout {

    /**
     * Set through setListView; while null, the base class decides whether the child can scroll up.
     */
    View listView;
    public boolean specialCase;
    public boolean listScroll;


    public MySwipeRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean canChildScrollUp() {
        // For each kind of view the answer is whether it can still scroll toward the top, and only
        // then is the pull handed to the child instead of starting a refresh.
        if (listView != null) {
            if (listView instanceof ListView) {
                return listView.canScrollVertically(-1);
            } else if (listView instanceof GridView) {
                return listView.canScrollVertically(-1);
            } else {
                return listView.canScrollVertically(-1);
            }
        }
        return super.canChildScrollUp();
    }

    /**
     * Taken from the view configuration in both constructors; sideways movement beyond it
     * releases the gesture.
     */
    private int mTouchSlop;
    private float mPrevX;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        final ViewConfiguration vc = ViewConfiguration.get(context);
        mTouchSlop = vc.getScaledTouchSlop();

    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is the reference for measuring sideways movement during the
                // same gesture.
                mPrevX = ev.getX();
                break;

            case MotionEvent.ACTION_MOVE:
                final float eventX = ev.getX();
                float xDiff = Math.abs(eventX - mPrevX);

                // For example, with a slop of 16 pixels a move 20 pixels sideways returns false,
                // so the child keeps the gesture.
                if (xDiff > mTouchSlop) {
                    return false;
                }
        }

        // Downs and small moves go to the base class, which decides whether to start the refresh
        // pull.
        return super.onInterceptTouchEvent(ev);
    }

    public void setListView(View listView) {
        this.listView = listView;
    }
}
