// Stand-in for the Android support library's ViewPager, as the app's obfuscated code calls it;
// a framework FrameLayout that shows the current page and turns pages by a horizontal drag.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages within the offscreen limit of the current one are instantiated through the adapter; only the
 * current page's view is VISIBLE, the others are GONE. A horizontal drag past the touch slop is
 * a swipe, not a click on the page's views: when it ends, the next (leftwards) or previous page
 * becomes the current item (setCurrentItem), which tells the listeners the selected page.
 */
public class ViewPager extends FrameLayout {
    private z adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final SparseArray<Object> pages = new SparseArray<Object>();
    private final List<e> listeners = new ArrayList<e>();
    private final int touchSlop;
    private float downX;
    private float downY;

    public ViewPager(Context context) {
        this(context, null);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(z adapter) {
        if (this.adapter != null) {
            for (int i = 0; i < pages.size(); i++) {
                this.adapter.a(this, pages.keyAt(i), pages.valueAt(i));
            }
            pages.clear();
        }
        this.adapter = adapter;
        currentItem = 0;
        populate();
    }

    public void setCurrentItem(int item) {
        if (adapter == null || adapter.b() <= 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.b() - 1));
        if (item == currentItem) {
            return;
        }
        currentItem = item;
        populate();
        for (e listener : new ArrayList<e>(listeners)) {
            listener.b(item);
        }
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setOffscreenPageLimit(int limit) {
        offscreenPageLimit = Math.max(1, limit);
        populate();
    }

    /** Takes the events over from the page once they make a swipe. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        }
        return event.getActionMasked() == MotionEvent.ACTION_MOVE && isSwipe(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && isSwipe(event)) {
            setCurrentItem(currentItem + (event.getX() < downX ? 1 : -1));
        }
        return true;
    }

    private boolean isSwipe(MotionEvent event) {
        float dx = Math.abs(event.getX() - downX);
        return dx > touchSlop && dx > Math.abs(event.getY() - downY);
    }

    /** Adds a page change listener. */
    public void a(e listener) {
        listeners.add(listener);
    }

    private void populate() {
        if (adapter == null) {
            return;
        }
        int first = Math.max(0, currentItem - offscreenPageLimit);
        int last = Math.min(adapter.b() - 1, currentItem + offscreenPageLimit);
        for (int i = pages.size() - 1; i >= 0; i--) {
            int position = pages.keyAt(i);
            if (position < first || position > last) {
                Object page = pages.valueAt(i);
                pages.removeAt(i);
                adapter.a(this, position, page);
            }
        }
        for (int position = first; position <= last; position++) {
            if (pages.indexOfKey(position) < 0) {
                pages.put(position, adapter.a(this, position));
            }
        }
        for (int i = 0; i < getChildCount(); i++) {
            showIfCurrent(getChildAt(i));
        }
    }

    private void showIfCurrent(View child) {
        Object page = pages.get(currentItem);
        child.setVisibility(page != null && adapter.a(child, page) ? VISIBLE : GONE);
    }

    /** Page views can arrive later (a fragment's view), so each one is shown or hidden as it comes. */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (adapter != null) {
            showIfCurrent(child);
        }
    }

    /** Page change listener. */
    public interface e {
        /** Page scrolled. */
        void a(int position, float positionOffset, int positionOffsetPixels);

        /** Page selected. */
        void b(int position);

        /** Scroll state changed. */
        void a(int state);
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public LayoutParams() {
            super(MATCH_PARENT, MATCH_PARENT);
        }
    }
}
