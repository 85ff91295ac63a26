// Replaces SmartRefreshLayout (com.scwang.smartrefresh.layout, JCenter only): holds one content view; pulling it down from its top and letting go asks for a refresh, pulling up at its end (or dragging it to its end) asks for more
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

/**
 * Unlike the library, this stub shows no header or footer view; a pull only shifts the content
 * view.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {
    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private OnRefreshLoadMoreListener mListener;
    private boolean mEnableRefresh = true, mEnableLoadMore = true, mNoMoreData;
    private int mState = IDLE;
    private final int mTouchSlop;
    // A pull shows the content moved down by half the finger's travel; a refresh needs 60dp of it
    private final float mTrigger;
    private float mDownY, mLastY;
    private boolean mPulling;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The srl attributes in attrs are not read here, unlike the library, so enabling refresh and
     * load-more is left to the setters.
     */
    public SmartRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mTrigger = 60 * context.getResources().getDisplayMetrics().density;
    }

    private View content() {
        return getChildCount() > 0 ? getChildAt(0) : null;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        mListener = listener;
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        mEnableRefresh = enabled;
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        mEnableLoadMore = enabled;
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        mNoMoreData = noMoreData;
        return this;
    }

    @Override
    public RefreshLayout finishRefresh() {
        // The state goes idle at once with no closing animation, where the library closes its
        // header over a short delay.
        if (mState == REFRESHING) mState = IDLE;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        if (mState == LOADING) mState = IDLE;
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed, boolean success, final boolean noMoreData) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                finishLoadMore();
                if (noMoreData) mNoMoreData = true;
            }
        };
        if (delayed > 0) postDelayed(finish, delayed);
        else finish.run();
        return this;
    }

    // The request reaches the listener on a later pass of the main loop (after attachment if not yet attached)
    @Override
    public boolean autoRefresh() {
        if (mState != IDLE || !mEnableRefresh) return false;
        // No header animation plays before onRefresh, unlike the library's autoRefresh.
        mState = REFRESHING;
        post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) mListener.onRefresh(SmartRefreshLayout.this);
            }
        });
        return true;
    }

    private void refresh() {
        if (mState != IDLE || !mEnableRefresh) return;
        mState = REFRESHING;
        if (mListener != null) mListener.onRefresh(this);
    }

    private void loadMore() {
        if (mState != IDLE || !mEnableLoadMore || mNoMoreData) return;
        mState = LOADING;
        if (mListener != null) mListener.onLoadMore(this);
    }

    private boolean canPullDown(float dy) {
        View c = content();
        return dy > mTouchSlop && mEnableRefresh && mState == IDLE && (c == null || !c.canScrollVertically(-1));
    }

    // Seen for every event, even while the content keeps the gesture to itself
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownY = mLastY = y;
            mPulling = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            View c = content();
            if (y < mLastY && mDownY - y > mTouchSlop && (c == null || !c.canScrollVertically(1))) loadMore();
            mLastY = y;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPullDown(ev.getY() - mDownY)) mPulling = true;
        return mPulling;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        View c = content();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                if (!mPulling && canPullDown(dy)) mPulling = true;
                if (mPulling && c != null) c.setTranslationY(Math.max(0, dy - mTouchSlop) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mPulling) {
                    if (c != null) c.setTranslationY(0);
                    mPulling = false;
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && (dy - mTouchSlop) / 2 >= mTrigger) refresh();
                }
                break;
        }
        return true;
    }
}
