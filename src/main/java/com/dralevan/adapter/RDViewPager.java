/*
 * A ViewPager that reports when the user drags beyond the first or last page.
 * onInterceptTouchEvent records the x of each ACTION_DOWN and compares it with the x of every
 * later move. It always returns the superclass result, so paging itself is unchanged.
 */
package com.dralevan.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class RDViewPager extends ViewPager {
    private static final String TAG    = "RDViewPager";
    OnSwipeOutListener mListener;
    /**
     * The x of the latest ACTION_DOWN, which sets the drag direction.
     */
    float mStartDragX;

    public RDViewPager(Context context) {
        super(context);
    }
    public RDViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSwipeOutListener(OnSwipeOutListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();

        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                mStartDragX = x;
                break;

            case MotionEvent.ACTION_MOVE:
                // For example, down at 100 and a move to 140 on page 0 calls onSwipeOutAtStart;
                // this fires on each qualifying move event, so one drag can call it many times.
                if (mStartDragX < x && getCurrentItem() == 0) {
                    if (mListener != null)
                        mListener.onSwipeOutAtStart();
                } else if (mStartDragX > x && getCurrentItem() == getAdapter().getCount() - 1) {
                    if (mListener != null) {
                        mListener.onSwipeOutAtEnd();

                    }
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Callback for drags beyond either end of the pages.
     */
    public interface OnSwipeOutListener {
        void onSwipeOutAtStart();
        void onSwipeOutAtEnd();
    }
}
