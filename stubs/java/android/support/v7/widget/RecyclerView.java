// Stand-in for the Android support library's RecyclerView, as the app's obfuscated code calls it
// (a_2 adapter, u holder, g item decoration, r state); lays its rows out itself on a framework ViewGroup
// and scrolls them vertically by drag.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Holders are made and bound at once when the adapter is set or reports a change. Every item view is
 * a direct child in adapter order, for the linear and the grid manager alike: the item at position i
 * is getChildAt(i). The grid manager places child i in column i % span of row i / span. Item
 * decoration offsets are added to the child's margins when laid out (the LayoutParams are not
 * rewritten). Taller rows than the list scroll by a vertical drag past the touch slop, within the
 * content (View.scrollBy); such a drag cancels the press on the row it started on, a tap clicks it.
 */
public class RecyclerView extends ViewGroup {
    private a_2 adapter;
    private LinearLayoutManager layoutManager;
    private final List<u> holders = new ArrayList<u>();
    private final List<g> decorations = new ArrayList<g>();
    private final r state = new r();
    private final int touchSlop;
    /** Height of all rows with the padding. */
    private int contentHeight;
    private float downX;
    private float downY;
    private float lastY;
    private boolean dragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setAdapter(a_2 adapter) {
        if (this.adapter != null) {
            this.adapter.recyclerView = null;
        }
        for (u holder : holders) {
            holder.adapterPosition = -1;
        }
        holders.clear();
        removeAllViews();
        this.adapter = adapter;
        if (adapter != null) {
            adapter.recyclerView = this;
            dataSetChanged();
        }
    }

    public a_2 getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
        requestLayout();
    }

    /** Rows are always measured here, so the hint changes nothing. */
    public void setHasFixedSize(boolean hasFixedSize) {
    }

    /** Adds an item decoration. */
    public void a(g decoration) {
        decorations.add(decoration);
        requestLayout();
    }

    /** The adapter position of a child item view, or -1. */
    public int f(View child) {
        for (u holder : holders) {
            if (holder.itemView == child) {
                return holder.adapterPosition;
            }
        }
        return -1;
    }

    void dataSetChanged() {
        int count = adapter.a();
        while (holders.size() > count) {
            u removed = holders.remove(holders.size() - 1);
            removed.adapterPosition = -1;
            removeView(removed.itemView);
        }
        for (int position = 0; position < count; position++) {
            bind(position);
        }
        requestLayout();
    }

    void itemChanged(int position) {
        if (position >= 0 && position < holders.size()) {
            bind(position);
            requestLayout();
        }
    }

    /** Rebinds the holder at this position, making a new one when there is none or its type changed. */
    @SuppressWarnings("unchecked")
    private void bind(int position) {
        int type = adapter.b(position);
        u holder = position < holders.size() ? holders.get(position) : null;
        if (holder == null || holder.viewType != type) {
            u created = adapter.b(this, type);
            created.viewType = type;
            if (holder != null) {
                holder.adapterPosition = -1;
                removeViewAt(position);
                holders.set(position, created);
            } else {
                holders.add(created);
            }
            addView(created.itemView, position);
            holder = created;
        }
        holder.adapterPosition = position;
        adapter.a(holder, position);
    }

    private int spanCount() {
        return layoutManager == null ? 1 : layoutManager.spanCount();
    }

    /** Margins plus decoration offsets of a holder's item view. */
    private Rect insets(u holder) {
        Rect insets = new Rect(holder.decorInsets);
        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof MarginLayoutParams) {
            MarginLayoutParams margins = (MarginLayoutParams) params;
            insets.left += margins.leftMargin;
            insets.top += margins.topMargin;
            insets.right += margins.rightMargin;
            insets.bottom += margins.bottomMargin;
        }
        return insets;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Rect offsets = new Rect();
        for (u holder : holders) {
            holder.decorInsets.setEmpty();
            for (g decoration : decorations) {
                offsets.setEmpty();
                decoration.a(offsets, holder.itemView, this, state);
                holder.decorInsets.left += offsets.left;
                holder.decorInsets.top += offsets.top;
                holder.decorInsets.right += offsets.right;
                holder.decorInsets.bottom += offsets.bottom;
            }
        }

        int span = spanCount();
        int horizontalPadding = getPaddingLeft() + getPaddingRight();
        boolean widthUnspecified = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED;
        int columnWidth = Math.max(0, (MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding) / span);
        int columnSpec = widthUnspecified ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(columnWidth, MeasureSpec.EXACTLY);
        int rowSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        contentHeight = 0;
        int rowHeight = 0;
        int contentWidth = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (i % span == 0) {
                contentHeight += rowHeight;
                rowHeight = 0;
            }
            u holder = holders.get(i);
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            Rect insets = insets(holder);
            ViewGroup.LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(columnSpec, insets.left + insets.right, params.width),
                    getChildMeasureSpec(rowSpec, insets.top + insets.bottom, params.height));
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + insets.top + insets.bottom);
            contentWidth = Math.max(contentWidth, (child.getMeasuredWidth() + insets.left + insets.right) * span);
        }
        contentHeight += rowHeight + getPaddingTop() + getPaddingBottom();

        setMeasuredDimension(resolveSize(contentWidth + horizontalPadding, widthMeasureSpec),
                resolveSize(contentHeight, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int span = spanCount();
        int columnWidth = Math.max(0, (r - l - getPaddingLeft() - getPaddingRight()) / span);
        int rowTop = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < holders.size(); i++) {
            if (i % span == 0) {
                rowTop += rowHeight;
                rowHeight = 0;
            }
            u holder = holders.get(i);
            View child = holder.itemView;
            if (child.getVisibility() == GONE) {
                continue;
            }
            Rect insets = insets(holder);
            int left = getPaddingLeft() + (i % span) * columnWidth + insets.left;
            int top = rowTop + insets.top;
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + insets.top + insets.bottom);
        }
        // Fewer rows may have left the list scrolled past its end.
        scrollTo(0, getScrollY());
    }

    /** Keeps the scroll within the content. */
    @Override
    public void scrollTo(int x, int y) {
        super.scrollTo(0, Math.max(0, Math.min(y, contentHeight - getHeight())));
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    /** Takes the events over from the row once they make a vertical drag. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            dragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            startDragIfPastSlop(event);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDragIfPastSlop(event)) {
                    scrollBy(0, (int) (lastY - event.getY()));
                    lastY = event.getY();
                }
                break;
            default:
                dragging = false;
        }
        return true;
    }

    private boolean startDragIfPastSlop(MotionEvent event) {
        float dy = Math.abs(event.getY() - downY);
        if (dy > touchSlop && dy > Math.abs(event.getX() - downX)) {
            dragging = true;
            lastY = event.getY();
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    /** Adapter: a() count, b(int) view type, b(ViewGroup,int) create holder, a(VH,int) bind. */
    public static abstract class a_2<VH extends u> {
        RecyclerView recyclerView;

        public abstract int a();

        public int b(int position) {
            return 0;
        }

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract void a(VH holder, int position);

        /** Item changed: rebinds that position. */
        public final void c(int position) {
            if (recyclerView != null) {
                recyclerView.itemChanged(position);
            }
        }

        public final void notifyDataSetChanged() {
            if (recyclerView != null) {
                recyclerView.dataSetChanged();
            }
        }
    }

    /** View holder. */
    public static abstract class u {
        public final View itemView;
        int adapterPosition = -1;
        int viewType;
        final Rect decorInsets = new Rect();

        public u(View itemView) {
            if (itemView == null) {
                throw new IllegalArgumentException("itemView may not be null");
            }
            this.itemView = itemView;
        }

        /** The adapter position this holder is bound to, or -1. */
        public final int d() {
            return adapterPosition;
        }
    }

    /** Item decoration. */
    public static abstract class g {
        /** Offsets of one item view, applied around it like margins. */
        public void a(Rect outRect, View view, RecyclerView parent, r state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    /** Layout state handed to item decorations. */
    public static class r {
    }
}
