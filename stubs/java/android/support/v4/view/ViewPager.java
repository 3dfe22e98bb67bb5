// Stand-in for the Android support library's ViewPager, as the app's obfuscated code calls it;
// a framework FrameLayout that shows the current page.
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages within the offscreen limit of the current one are instantiated through the adapter; only the
 * current page's view is VISIBLE, the others are GONE. A swipe is a change of the current item
 * (setCurrentItem), which tells the listeners the selected page.
 */
public class ViewPager extends FrameLayout {
    private z adapter;
    private int currentItem;
    private int offscreenPageLimit = 1;
    private final SparseArray<Object> pages = new SparseArray<Object>();
    private final List<e> listeners = new ArrayList<e>();

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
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

    public z getAdapter() {
        return adapter;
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
