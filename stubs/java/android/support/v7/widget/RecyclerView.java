// Replaces the support library's RecyclerView: every item is created and bound (no recycling); rows in view are children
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

public class RecyclerView extends ViewGroup {
    public static final int NO_POSITION = -1;
    public static final int SCROLL_STATE_IDLE = 0;
    public static final int SCROLL_STATE_DRAGGING = 1;

    private Adapter mAdapter;
    private LayoutManager mLayout;
    private ItemAnimator mItemAnimator = new ItemAnimator();
    private final List<ItemDecoration> mDecorations = new ArrayList<>();
    private final List<OnScrollListener> mScrollListeners = new ArrayList<>();
    private OnScrollListener mScrollListener;
    private final State mState = new State();
    // Holders in adapter order; null marks an inserted item not yet created
    private final List<ViewHolder> mHolders = new ArrayList<>();
    private boolean mFullUpdate;
    private int mOffset, mContentMain, mPendingPosition = NO_POSITION, mFirst = NO_POSITION, mLast = NO_POSITION;
    private final int mTouchSlop;
    private float mDownMain, mLastMain;
    private boolean mDragging;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public Adapter getAdapter() {
        return mAdapter;
    }

    @SuppressWarnings("unchecked")
    public void setAdapter(Adapter adapter) {
        if (mAdapter != null) {
            mAdapter.mOwner = null;
            mAdapter.onDetachedFromRecyclerView(this);
        }
        for (ViewHolder h : mHolders) drop(h);
        mHolders.clear();
        mOffset = 0;
        mAdapter = adapter;
        if (adapter != null) {
            adapter.mOwner = this;
            adapter.onAttachedToRecyclerView(this);
        }
        mFullUpdate = true;
        requestLayout();
    }

    /**
     * removeAndRecycleExistingViews is ignored: the old holders are always dropped and recreated,
     * as by setAdapter.
     */
    public void swapAdapter(Adapter adapter, boolean removeAndRecycleExistingViews) {
        setAdapter(adapter);
    }

    public LayoutManager getLayoutManager() {
        return mLayout;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (mLayout != null) mLayout.mRecyclerView = null;
        mLayout = layout;
        // A manager already set on another RecyclerView is taken over silently here; the library
        // throws IllegalArgumentException.
        if (layout != null) layout.mRecyclerView = this;
        mOffset = 0;
        requestLayout();
    }

    public ItemAnimator getItemAnimator() {
        return mItemAnimator;
    }

    public void addItemDecoration(ItemDecoration decor) {
        mDecorations.add(decor);
        requestLayout();
    }

    public void addOnScrollListener(OnScrollListener listener) {
        mScrollListeners.add(listener);
    }

    @Deprecated
    public void setOnScrollListener(OnScrollListener listener) {
        mScrollListener = listener;
    }

    public void scrollToPosition(int position) {
        mPendingPosition = position;
        requestLayout();
    }

    public int getChildAdapterPosition(View child) {
        ViewGroup.LayoutParams lp = child.getLayoutParams();
        ViewHolder h = lp instanceof LayoutParams ? ((LayoutParams) lp).mViewHolder : null;
        return h == null ? NO_POSITION : h.mPosition;
    }

    // Adapter notifications: structure changes now, creating and binding wait for the next layout, as in the library
    void onItemRangeChanged(int start, int count) {
        for (int i = start; i < start + count; i++) {
            if (i < mHolders.size() && mHolders.get(i) != null) mHolders.get(i).mNeedsBind = true;
            else mFullUpdate = true;
        }
        requestLayout();
    }

    void onItemRangeInserted(int start, int count) {
        if (start > mHolders.size()) mFullUpdate = true;
        else for (int i = 0; i < count; i++) mHolders.add(start, null);
        renumber();
    }

    void onItemRangeRemoved(int start, int count) {
        if (start + count > mHolders.size()) mFullUpdate = true;
        else for (int i = 0; i < count; i++) drop(mHolders.remove(start));
        renumber();
    }

    void onDataSetChanged() {
        mFullUpdate = true;
        requestLayout();
    }

    private void renumber() {
        for (int i = 0; i < mHolders.size(); i++) if (mHolders.get(i) != null) mHolders.get(i).mPosition = i;
        requestLayout();
    }

    private void drop(ViewHolder h) {
        if (h == null) return;
        h.mPosition = NO_POSITION;
        if (h.itemView.getParent() == this) {
            removeViewInLayout(h.itemView);
            mAdapter.onViewDetachedFromWindow(h);
            invalidate();
        }
    }

    @SuppressWarnings("unchecked")
    private ViewHolder create(int type) {
        ViewHolder h = mAdapter.onCreateViewHolder(this, type);
        h.mItemViewType = type;
        ViewGroup.LayoutParams p = h.itemView.getLayoutParams();
        LayoutParams lp = p == null ? (LayoutParams) generateDefaultLayoutParams()
                : p instanceof LayoutParams ? (LayoutParams) p : (LayoutParams) generateLayoutParams(p);
        lp.mViewHolder = h;
        h.itemView.setLayoutParams(lp);
        return h;
    }

    @SuppressWarnings("unchecked")
    private void bind(ViewHolder h, int position) {
        h.mPosition = position;
        h.mNeedsBind = false;
        mAdapter.onBindViewHolder(h, position);
    }

    private void processUpdates() {
        if (mAdapter == null) return;
        int n = mAdapter.getItemCount();
        if (mFullUpdate || mHolders.size() != n) {
            List<ViewHolder> old = new ArrayList<>(mHolders);
            mHolders.clear();
            for (int i = 0; i < n; i++) {
                int type = mAdapter.getItemViewType(i);
                ViewHolder h = i < old.size() ? old.get(i) : null;
                if (h != null && h.mItemViewType == type) old.set(i, null);
                else h = create(type);
                mHolders.add(h);
                bind(h, i);
            }
            for (ViewHolder h : old) drop(h);
        } else {
            for (int i = 0; i < n; i++) {
                ViewHolder h = mHolders.get(i);
                if (h != null && !h.mNeedsBind) continue;
                int type = mAdapter.getItemViewType(i);
                if (h == null || h.mItemViewType != type) {
                    drop(h);
                    h = create(type);
                    mHolders.set(i, h);
                }
                bind(h, i);
            }
        }
        mFullUpdate = false;
        mState.mItemCount = n;
    }

    void getDecorInsets(View child, Rect out) {
        out.setEmpty();
        Rect r = new Rect();
        for (ItemDecoration d : mDecorations) {
            r.setEmpty();
            d.getItemOffsets(r, child, this, mState);
            out.left += r.left;
            out.top += r.top;
            out.right += r.right;
            out.bottom += r.bottom;
        }
    }

    private boolean vertical() {
        return mLayout.canScrollVertically();
    }

    private int mainPadding() {
        return vertical() ? getPaddingTop() + getPaddingBottom() : getPaddingLeft() + getPaddingRight();
    }

    private int crossPadding() {
        return vertical() ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        if (mLayout == null || MeasureSpec.getMode(widthSpec) == MeasureSpec.EXACTLY
                && MeasureSpec.getMode(heightSpec) == MeasureSpec.EXACTLY) {
            setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
                    getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
            return;
        }
        processUpdates();
        boolean v = vertical();
        int crossSpec = v ? widthSpec : heightSpec, mainSpec = v ? heightSpec : widthSpec;
        int crossMode = MeasureSpec.getMode(crossSpec);
        int crossAvail = crossMode == MeasureSpec.UNSPECIFIED ? 0
                : Math.max(0, MeasureSpec.getSize(crossSpec) - crossPadding());
        int mainAvail = MeasureSpec.getMode(mainSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(mainSpec) - mainPadding() : -1;
        int[] size = mLayout.fill(this, mHolders, crossAvail, crossMode, mainAvail);
        int main = resolveSize(size[0] + mainPadding(), mainSpec);
        int cross = crossMode == MeasureSpec.EXACTLY ? MeasureSpec.getSize(crossSpec)
                : resolveSize(size[1] + crossPadding(), crossSpec);
        setMeasuredDimension(v ? cross : main, v ? main : cross);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (mLayout == null) return;
        processUpdates();
        boolean v = vertical();
        int avail = (v ? getHeight() : getWidth()) - mainPadding();
        mContentMain = mLayout.fill(this, mHolders, Math.max(0, (v ? getWidth() : getHeight()) - crossPadding()),
                MeasureSpec.EXACTLY, avail)[0];
        int start = v ? getPaddingTop() : getPaddingLeft();
        if (mPendingPosition >= 0 && mPendingPosition < mHolders.size()) {
            ViewHolder h = mHolders.get(mPendingPosition);
            int s = h.mDecStart - start, e = h.mDecEnd - start;
            // the least scroll that shows the item, as LinearLayoutManager does
            if (e - s > avail || s < mOffset) mOffset = s;
            else if (e > mOffset + avail) mOffset = e - avail;
        }
        mPendingPosition = NO_POSITION;
        mOffset = clampOffset(mOffset);
        int first = mFirst, last = mLast;
        attachVisible();
        if (mFirst != NO_POSITION && (mFirst != first || mLast != last)) dispatchOnScrolled(0, 0);
    }

    private int clampOffset(int offset) {
        int size = vertical() ? getHeight() : getWidth();
        return Math.max(0, Math.min(offset, mContentMain + mainPadding() - size));
    }

    // Children are the rows that intersect the viewport, in adapter order; the others are bound but detached
    @SuppressWarnings("unchecked")
    private void attachVisible() {
        boolean v = vertical();
        int size = v ? getHeight() : getWidth();
        int index = 0;
        mFirst = mLast = NO_POSITION;
        for (ViewHolder h : mHolders) {
            if (h == null) continue;
            int s = h.mDecStart - mOffset, e = h.mDecEnd - mOffset;
            boolean visible = e > s ? e > 0 && s < size : s >= 0 && s < size;
            View c = h.itemView;
            if (visible) {
                if (c.getParent() != this) {
                    if (c.getParent() instanceof ViewGroup) ((ViewGroup) c.getParent()).removeView(c);
                    addViewInLayout(c, index, c.getLayoutParams(), true);
                    mAdapter.onViewAttachedToWindow(h);
                } else if (getChildAt(index) != c) {
                    removeViewInLayout(c);
                    addViewInLayout(c, index, c.getLayoutParams(), true);
                }
                int dx = v ? 0 : -mOffset, dy = v ? -mOffset : 0;
                c.layout(h.mLeft + dx, h.mTop + dy, h.mRight + dx, h.mBottom + dy);
                index++;
                if (mFirst == NO_POSITION) mFirst = h.mPosition;
                mLast = h.mPosition;
            } else if (c.getParent() == this) {
                removeViewInLayout(c);
                mAdapter.onViewDetachedFromWindow(h);
            }
        }
        invalidate();
    }

    @Override
    public void scrollBy(int x, int y) {
        if (mLayout == null) return;
        int old = mOffset;
        mOffset = clampOffset(mOffset + (vertical() ? y : x));
        if (mOffset == old) return;
        attachVisible();
        dispatchOnScrolled(vertical() ? 0 : mOffset - old, vertical() ? mOffset - old : 0);
    }

    @Override
    public void scrollTo(int x, int y) {
        // As in the library: there is no absolute scroll position; use scrollBy or scrollToPosition
    }

    private void dispatchOnScrolled(int dx, int dy) {
        if (mScrollListener != null) mScrollListener.onScrolled(this, dx, dy);
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrolled(this, dx, dy);
    }

    private void setScrollState(int state) {
        if (mScrollListener != null) mScrollListener.onScrollStateChanged(this, state);
        for (OnScrollListener l : new ArrayList<>(mScrollListeners)) l.onScrollStateChanged(this, state);
    }

    private float main(MotionEvent e) {
        return vertical() ? e.getY() : e.getX();
    }

    // Dragging scrolls the list; a drag past the touch slop is taken from the children
    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return mLayout != null && drag(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (mLayout == null) return false;
        drag(e);
        if (mDragging && e.getActionMasked() == MotionEvent.ACTION_MOVE) {
            int d = Math.round(mLastMain - main(e));
            if (d != 0) {
                scrollBy(d, d);
                mLastMain -= d;
            }
        }
        return true;
    }

    private boolean drag(MotionEvent e) {
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownMain = mLastMain = main(e);
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(main(e) - mDownMain) > mTouchSlop) {
                    mDragging = true;
                    mLastMain = main(e);
                    if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                    setScrollState(SCROLL_STATE_DRAGGING);
                }
                break;
            // No fling here: releasing a drag goes straight to SCROLL_STATE_IDLE, where the
            // library may fling and report SCROLL_STATE_SETTLING first.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) setScrollState(SCROLL_STATE_IDLE);
                mDragging = false;
                break;
        }
        return mDragging;
    }

    // View.canScrollVertically reads these three: SmartRefreshLayout asks it before a pull or a load-more
    @Override
    protected int computeVerticalScrollOffset() {
        return mLayout != null && vertical() ? mOffset : 0;
    }

    @Override
    protected int computeVerticalScrollExtent() {
        return mLayout != null && vertical() ? getHeight() - mainPadding() : 0;
    }

    /**
     * Only the vertical values are given; for a horizontal list View's defaults answer, so
     * canScrollHorizontally reports false, unlike the library.
     */
    @Override
    protected int computeVerticalScrollRange() {
        return mLayout != null && vertical() ? mContentMain : 0;
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends MarginLayoutParams {
        ViewHolder mViewHolder;

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        /**
         * One owner only: setting this adapter on a second RecyclerView stops notifications to the
         * first, while the library's observers reach every RecyclerView that uses it.
         */
        private RecyclerView mOwner;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        }

        public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        }

        public void onViewAttachedToWindow(VH holder) {
        }

        public void onViewDetachedFromWindow(VH holder) {
        }

        public final void notifyDataSetChanged() {
            if (mOwner != null) mOwner.onDataSetChanged();
        }

        public final void notifyItemChanged(int position) {
            notifyItemRangeChanged(position, 1);
        }

        public final void notifyItemRangeChanged(int positionStart, int itemCount) {
            if (mOwner != null) mOwner.onItemRangeChanged(positionStart, itemCount);
        }

        public final void notifyItemInserted(int position) {
            notifyItemRangeInserted(position, 1);
        }

        public final void notifyItemRangeInserted(int positionStart, int itemCount) {
            if (mOwner != null) mOwner.onItemRangeInserted(positionStart, itemCount);
        }

        public final void notifyItemRemoved(int position) {
            notifyItemRangeRemoved(position, 1);
        }

        public final void notifyItemRangeRemoved(int positionStart, int itemCount) {
            if (mOwner != null) mOwner.onItemRangeRemoved(positionStart, itemCount);
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int mPosition = NO_POSITION;
        int mItemViewType;
        boolean mNeedsBind;
        // Frame of the item view and the decorated extent along the scroll axis, in content coordinates
        int mLeft, mTop, mRight, mBottom, mDecStart, mDecEnd;

        /**
         * A null itemView is accepted here; the library's constructor throws
         * IllegalArgumentException.
         */
        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        public final int getLayoutPosition() {
            return mPosition;
        }

        /**
         * Same value as getLayoutPosition here, renumbered at notify time; in the library only the
         * adapter position follows pending changes, and the layout position waits for the next
         * layout.
         */
        public final int getAdapterPosition() {
            return mPosition;
        }

        public final int getItemViewType() {
            return mItemViewType;
        }
    }

    // Places items in rows of spanCount() spans along the scroll axis (one span per row for a list)
    public abstract static class LayoutManager {
        RecyclerView mRecyclerView;

        public boolean canScrollHorizontally() {
            return false;
        }

        public boolean canScrollVertically() {
            return false;
        }

        void requestLayout() {
            if (mRecyclerView != null) mRecyclerView.requestLayout();
        }

        int spanCount() {
            return 1;
        }

        int spanSize(int position) {
            return 1;
        }

        /** Measures and places every item; returns {extent along the scroll axis, widest extent across it}. */
        int[] fill(RecyclerView rv, List<ViewHolder> holders, int crossAvail, int crossMode, int mainAvail) {
            boolean v = canScrollVertically();
            int spans = Math.max(1, spanCount()), n = holders.size();
            int padCross = v ? rv.getPaddingLeft() : rv.getPaddingTop(), padMain = v ? rv.getPaddingTop() : rv.getPaddingLeft();
            int[] spanIndex = new int[n], spanSize = new int[n];
            int main = 0, maxCross = 0, i = 0;
            Rect in = new Rect();
            while (i < n) {
                int end = i, used = 0;
                while (end < n) {
                    int s = Math.min(spans, Math.max(1, spanSize(end)));
                    if (used > 0 && used + s > spans) break;
                    spanIndex[end] = used;
                    spanSize[end] = s;
                    used += s;
                    end++;
                }
                int row = 0;
                for (int pass = 0; pass < 2; pass++) {
                    for (int j = i; j < end; j++) {
                        View c = holders.get(j).itemView;
                        LayoutParams lp = (LayoutParams) c.getLayoutParams();
                        int lpMain = v ? lp.height : lp.width;
                        if (pass == 1 && (spans == 1 || lpMain != ViewGroup.LayoutParams.MATCH_PARENT)) continue;
                        rv.getDecorInsets(c, in);
                        int cs = crossAvail * spanIndex[j] / spans, ce = crossAvail * (spanIndex[j] + spanSize[j]) / spans;
                        int crossMargin = v ? lp.leftMargin + lp.rightMargin + in.left + in.right
                                : lp.topMargin + lp.bottomMargin + in.top + in.bottom;
                        int mainMargin = v ? lp.topMargin + lp.bottomMargin + in.top + in.bottom
                                : lp.leftMargin + lp.rightMargin + in.left + in.right;
                        int crossSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(ce - cs, crossMode),
                                crossMargin, v ? lp.width : lp.height);
                        int mainSpec = pass == 1 ? MeasureSpec.makeMeasureSpec(Math.max(0, row - mainMargin), MeasureSpec.EXACTLY)
                                : lpMain >= 0 ? MeasureSpec.makeMeasureSpec(lpMain, MeasureSpec.EXACTLY)
                                : lpMain == ViewGroup.LayoutParams.MATCH_PARENT && spans == 1 && mainAvail >= 0
                                ? MeasureSpec.makeMeasureSpec(Math.max(0, mainAvail - mainMargin), MeasureSpec.EXACTLY)
                                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
                        c.measure(v ? crossSpec : mainSpec, v ? mainSpec : crossSpec);
                        int w = c.getMeasuredWidth(), h = c.getMeasuredHeight();
                        int itemMain = (v ? h : w) + mainMargin;
                        row = Math.max(row, itemMain);
                        maxCross = Math.max(maxCross, cs + (v ? w : h) + crossMargin);
                        int x = v ? padCross + cs + lp.leftMargin + in.left : padMain + main + lp.leftMargin + in.left;
                        int y = v ? padMain + main + lp.topMargin + in.top : padCross + cs + lp.topMargin + in.top;
                        ViewHolder vh = holders.get(j);
                        vh.mLeft = x;
                        vh.mTop = y;
                        vh.mRight = x + w;
                        vh.mBottom = y + h;
                        vh.mDecStart = padMain + main;
                        vh.mDecEnd = padMain + main + itemMain;
                    }
                }
                main += row;
                i = end;
            }
            return new int[]{main, maxCross};
        }
    }

    public static class State {
        int mItemCount;

        public int getItemCount() {
            return mItemCount;
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
            outRect.set(0, 0, 0, 0);
        }
    }

    // Items change at once here; the durations are kept for callers that set them
    public static class ItemAnimator {
        private long mChangeDuration = 250, mMoveDuration = 250;

        public long getChangeDuration() {
            return mChangeDuration;
        }

        public void setChangeDuration(long changeDuration) {
            mChangeDuration = changeDuration;
        }

        public long getMoveDuration() {
            return mMoveDuration;
        }

        public void setMoveDuration(long moveDuration) {
            mMoveDuration = moveDuration;
        }
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }
}
