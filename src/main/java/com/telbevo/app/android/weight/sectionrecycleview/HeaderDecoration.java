/*
 * getItemOffsets reserves a gap as tall as the section's header above each section's first row,
 * and onDrawOver paints headers into those gaps after the rows are drawn. The topmost visible row
 * always gets its section's header, clamped to the top of the list. Each header view is created,
 * bound and measured once per header id and then reused from the cache. onDrawOver records where
 * the pinned header lands in pinnedBounds, which isOnPinnedHeader reads so SectionTouchListener
 * can tell whether a touch hit it.
 */
package com.telbevo.app.android.weight.sectionrecycleview;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;

/**
 * Draws section headers for a SectionedAdapter in a vertical list: each section's first row gets
 * room for its header above it, and the header of the section at the top stays pinned there until
 * the next section's header pushes it up. Headers are cached per header id; call
 * invalidateHeaders when the data changes.
 */
public class HeaderDecoration extends RecyclerView.ItemDecoration {

    private final SectionedAdapter adapter;
    /**
     * Each cached holder stays bound to the first position that asked for its id, so changed
     * header content shows only after invalidateHeaders.
     */
    private final LongSparseArray<RecyclerView.ViewHolder> headers = new LongSparseArray<>();
    /** Where the pinned header was last drawn, in list coordinates; empty when none. */
    private final Rect pinnedBounds = new Rect();

    public HeaderDecoration(SectionedAdapter adapter) {
        this.adapter = adapter;
    }

    public void invalidateHeaders() {
        // The next getItemOffsets or onDrawOver recreates, rebinds and remeasures every header it
        // needs.
        headers.clear();
    }

    /** True when (x, y) falls on the header pinned at the top of the list. */
    public boolean isOnPinnedHeader(int x, int y) {
        // Valid only as of the last onDrawOver, which resets it on every frame.
        return pinnedBounds.contains(x, y);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Views being removed report NO_POSITION and get no gap.
        if (position != RecyclerView.NO_POSITION && isFirstInSection(position)) {
            // The gap equals the header's measured height, which is exactly the space onDrawOver
            // later draws into.
            outRect.set(0, getHeader(parent, position).itemView.getHeight(), 0, 0);
        } else {
            outRect.set(0, 0, 0, 0);
        }
    }

    @Override
    public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        // Cleared first, so a frame with no children leaves nothing that counts as the pinned
        // header.
        pinnedBounds.setEmpty();
        int count = parent.getChildCount();
        long pinnedId = -1;
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            // The adapter can already hold fewer items than the views on screen while a change is
            // laid out; those views are skipped.
            if (position == RecyclerView.NO_POSITION || position >= adapter.getItemCount()) {
                continue;
            }
            long headerId = adapter.getHeaderId(position);
            boolean top = i == 0;
            // Only the top child (the pinned header) and rows that start a section get a header
            // drawn.
            if (!top && !isFirstInSection(position)) {
                continue;
            }
            if (top) {
                pinnedId = headerId;
            } else if (headerId == pinnedId) {
                continue;
            }
            View header = getHeader(parent, position).itemView;
            int left = child.getLeft();
            // Translation is included so headers follow rows during item animations.
            int y = child.getTop() + (int) child.getTranslationY() - header.getHeight();
            if (top) {
                // Once the section's first row scrolls off, y turns negative; clamping holds the
                // header at the top. Example: row top 20, header 48 tall gives -28, drawn at 0.
                y = Math.max(0, y);
                // The next section's header pushes the pinned one up.
                View next = findNextSectionChild(parent, i, headerId);
                if (next != null) {
                    int nextHeaderTop = next.getTop() + (int) next.getTranslationY()
                            - getHeader(parent, parent.getChildAdapterPosition(next)).itemView.getHeight();
                    // Example: header height 48 and the next section's row at top 80 put that
                    // header at 32, so the pinned one goes to min(0, 32 - 48) = -16 and slides up
                    // as the next header arrives.
                    y = Math.min(y, nextHeaderTop - header.getHeight());
                }
                pinnedBounds.set(left, y, left + header.getWidth(), y + header.getHeight());
            }
            // The translate must be undone after each header, or later headers would be drawn
            // offset.
            canvas.save();
            canvas.translate(left, y);
            header.draw(canvas);
            canvas.restore();
        }
    }

    private View findNextSectionChild(RecyclerView parent, int from, long headerId) {
        // Returns the first child after from whose row belongs to another section, or null when
        // the rest of the screen shares the section.
        for (int i = from + 1; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION && position < adapter.getItemCount()
                    && adapter.getHeaderId(position) != headerId) {
                return child;
            }
        }
        return null;
    }

    private boolean isFirstInSection(int position) {
        // Position 0 always starts a section; the rule depends on the requirement that a section's
        // rows are adjacent.
        return position == 0 || adapter.getHeaderId(position) != adapter.getHeaderId(position - 1);
    }

    @SuppressWarnings("unchecked")
    private RecyclerView.ViewHolder getHeader(RecyclerView parent, int position) {
        long headerId = adapter.getHeaderId(position);
        RecyclerView.ViewHolder holder = headers.get(headerId);
        if (holder == null) {
            holder = adapter.onCreateHeaderViewHolder(parent);
            adapter.onBindHeaderViewHolder(holder, position);
            View header = holder.itemView;
            // getChildMeasureSpec below reads the width and height from the layout params, so a
            // header without them gets MATCH_PARENT width and WRAP_CONTENT height.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            int widthSpec = View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY);
            // An UNSPECIFIED height lets the header take its natural height. Example: a
            // 1080-pixel-wide list with 16 pixels of padding on each side measures a MATCH_PARENT
            // header at exactly 1048.
            int heightSpec = View.MeasureSpec.makeMeasureSpec(parent.getHeight(), View.MeasureSpec.UNSPECIFIED);
            int childWidth = ViewGroup.getChildMeasureSpec(widthSpec,
                    parent.getPaddingLeft() + parent.getPaddingRight(), header.getLayoutParams().width);
            int childHeight = ViewGroup.getChildMeasureSpec(heightSpec,
                    parent.getPaddingTop() + parent.getPaddingBottom(), header.getLayoutParams().height);
            header.measure(childWidth, childHeight);
            // The header is never attached to the list, so it is laid out at the origin here, and
            // onDrawOver positions it by translating the canvas.
            header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());
            headers.put(headerId, holder);
        }
        return holder;
    }
}
