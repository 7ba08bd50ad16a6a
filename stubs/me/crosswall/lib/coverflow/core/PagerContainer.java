package me.crosswall.lib.coverflow.core;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Stand-in for the coverflow library's PagerContainer, which no registry serves: a FrameLayout
 * around a ViewPager, its first child, that tells a listener when the user touches a page. The
 * touch still reaches the page.
 */
public class PagerContainer extends FrameLayout {

    public interface PageItemClickListener {
        void onItemClick();
    }

    private PageItemClickListener listener;

    public PagerContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewPager getViewPager() {
        return (ViewPager) getChildAt(0);
    }

    public void setPageItemClickListener(PageItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && listener != null) {
            listener.onItemClick();
        }
        return false;
    }
}
