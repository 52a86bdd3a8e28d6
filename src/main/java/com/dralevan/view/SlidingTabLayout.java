/*
 * Keeps a tab row in step with a ViewPager. The pager's scroll and selection events go through
 * pageListener both to the inner TabStrip, which stores a position and offset and repaints its
 * indicator, and to scrollToTab, which moves this scroll view. Both setViewPager and the adapter's
 * observer rebuild the tabs through populateTabStrip, and onLayout scrolls again once the new tabs
 * have their positions.
 */
package com.dralevan.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrollable strip of tabs, one per page of the bound ViewPager, titled by the adapter's
 * getPageTitle. A line under the current tab, coloured by the TabColorizer, follows the pager as
 * it scrolls; tapping a tab selects its page. The tabs are rebuilt on setViewPager and whenever
 * the adapter's data set changes.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabColorizer {
        int getIndicatorColor(int position);
    }

    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private PagerAdapter adapter;
    private TabColorizer tabColorizer;

    /**
     * One listener instance, so setViewPager can remove from an old pager the exact object it
     * added.
     */
    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            tabStrip.onPageScrolled(position, positionOffset);
            scrollToTab(position, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            tabStrip.onPageScrolled(position, 0f);
            scrollToTab(position, 0f);
        }
    };

    private final DataSetObserver dataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            populateTabStrip();
        }
    };

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCustomTabColorizer(TabColorizer tabColorizer) {
        this.tabColorizer = tabColorizer;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Detaches from the previous pager and adapter before the fields are overwritten;
        // otherwise they would keep calling into this view. Passing null unbinds both and leaves
        // an empty strip.
        if (this.viewPager != null) {
            this.viewPager.removeOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.unregisterDataSetObserver(dataSetObserver);
        }
        this.viewPager = viewPager;
        // The adapter is read only here, so an adapter set on the pager later is not seen until
        // setViewPager is called again.
        adapter = viewPager != null ? viewPager.getAdapter() : null;
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageListener);
        }
        if (adapter != null) {
            adapter.registerDataSetObserver(dataSetObserver);
        }
        populateTabStrip();
    }

    private void populateTabStrip() {
        tabStrip.removeAllViews();
        if (adapter == null) {
            return;
        }
        // 16dp in pixels, e.g. 32 at a density of 2; each tab gets that on both sides and half of
        // it, 16, above and below.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView tab = new TextView(getContext());
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            tab.setTypeface(Typeface.DEFAULT_BOLD);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setText(adapter.getPageTitle(i));
            final int position = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(position);
                }
            });
            tabStrip.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // viewPager is non-null here because a non-null adapter only comes from it; this puts the
        // indicator on the current page with no offset.
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // New tabs get their positions only here, so the current one is brought into view now.
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0f);
        }
    }

    /**
     * Scrolls so the view starts half a tab width before the tab's interpolated left edge, e.g.
     * left 400, width 200 and offset 0.5 give x = 500 and a scroll to 400; a position with no tab
     * does nothing.
     */
    private void scrollToTab(int position, float positionOffset) {
        View tab = tabStrip.getChildAt(position);
        if (tab != null) {
            // Keeps the current tab, with part of the one before it, in view.
            int x = tab.getLeft() + (int) (positionOffset * tab.getWidth());
            // Clamped at 0 so the first tab never asks for a negative scroll; HorizontalScrollView
            // clamps the far end itself.
            scrollTo(Math.max(0, x - tab.getWidth() / 2), 0);
        }
    }

    /**
     * The row of tabs; draws the indicator under the tab at the scroll position, sliding towards
     * the next one by the page offset.
     */
    private class TabStrip extends LinearLayout {

        private final Paint paint = new Paint();
        /**
         * 3dp in pixels, drawn flush with the strip's bottom edge.
         */
        private final int indicatorHeight;
        private int position;
        private float offset;

        TabStrip(Context context) {
            super(context);
            // A LinearLayout skips onDraw by default; without this the indicator would never
            // paint.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            indicatorHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            View tab = getChildAt(position);
            if (tab == null) {
                return;
            }
            int left = tab.getLeft();
            int right = tab.getRight();
            View next = getChildAt(position + 1);
            // Slides both edges towards the next tab's edges by the offset, e.g. tab 0..100, next
            // 100..250 and offset 0.4 give 40..160; on the last tab it stays put.
            if (offset > 0f && next != null) {
                left = (int) (left + offset * (next.getLeft() - left));
                right = (int) (right + offset * (next.getRight() - right));
            }
            // The colour follows the left-hand position for the whole slide, so it changes only
            // when that position changes.
            paint.setColor(tabColorizer != null ? tabColorizer.getIndicatorColor(position) : DEFAULT_INDICATOR_COLOR);
            canvas.drawRect(left, getHeight() - indicatorHeight, right, getHeight(), paint);
        }
    }
}
