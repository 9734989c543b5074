/*
 * Shows "page / pages" for a ViewPager, and clears its text when the pager has one page, none, or
 * no adapter. setViewPager adds a listener that redraws on each page selection, then draws once
 * for the page already showing.
 */
package com.aldenor.orpheodroidutils.slideshow;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.TextView;

/** Shows "page / pages" of a pager that has more than one page. */
public class PageIndicator extends TextView {

    public PageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager pager) {
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                show(pager);
            }
        });
        show(pager);
    }

    private void show(ViewPager pager) {
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // Positions count from zero, so item 2 of 5 reads "3 / 5".
        setText(count > 1 ? (pager.getCurrentItem() + 1) + " / " + count : "");
    }
}
