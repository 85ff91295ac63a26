// Replaces the design library's BottomSheetBehavior: sets its view's state (expanded, collapsed to the peek height, hidden) by moving it down
package android.support.design.widget;

import android.view.View;

import java.lang.ref.WeakReference;
import java.util.WeakHashMap;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_DRAGGING = 1;
    public static final int STATE_SETTLING = 2;
    public static final int STATE_EXPANDED = 3;
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;
    public static final int PEEK_HEIGHT_AUTO = -1;

    private static final WeakHashMap<View, BottomSheetBehavior<?>> sBehaviors = new WeakHashMap<>();

    private final WeakReference<View> mView;
    private int mState = STATE_COLLAPSED;
    private int mPeekHeight = PEEK_HEIGHT_AUTO;
    private BottomSheetCallback mCallback;

    private BottomSheetBehavior(View view) {
        mView = new WeakReference<>(view);
        view.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> place());
        place();
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> BottomSheetBehavior<V> from(V view) {
        BottomSheetBehavior<?> behavior = sBehaviors.get(view);
        if (behavior == null) {
            behavior = new BottomSheetBehavior<V>(view);
            sBehaviors.put(view, behavior);
        }
        return (BottomSheetBehavior<V>) behavior;
    }

    public int getState() {
        return mState;
    }

    /**
     * The sheet jumps to its new place with a single onSlide call and no settling animation, and
     * it never follows a drag, unlike the library.
     */
    public void setState(int state) {
        if (state == mState) return;
        mState = state;
        place();
        View view = mView.get();
        if (mCallback != null && view != null) {
            mCallback.onSlide(view, state == STATE_EXPANDED ? 1f : state == STATE_HIDDEN ? -1f : 0f);
            mCallback.onStateChanged(view, state);
        }
    }

    public int getPeekHeight() {
        return mPeekHeight;
    }

    public void setPeekHeight(int peekHeight) {
        mPeekHeight = peekHeight == PEEK_HEIGHT_AUTO ? PEEK_HEIGHT_AUTO : Math.max(0, peekHeight);
        place();
    }

    public void setBottomSheetCallback(BottomSheetCallback callback) {
        mCallback = callback;
    }

    // The sheet lies at the bottom of its parent; collapsed, only its top peek height shows
    private void place() {
        View view = mView.get();
        if (view == null) return;
        int height = view.getHeight();
        view.setTranslationY(mState == STATE_EXPANDED ? 0 : mState == STATE_HIDDEN ? height
                : Math.max(0, height - peekHeight(view)));
    }

    // As the library: auto is the parent's height less a 16:9 keyline of its width, at least 64dp
    private int peekHeight(View view) {
        if (mPeekHeight != PEEK_HEIGHT_AUTO) return mPeekHeight;
        int min = (int) (64 * view.getResources().getDisplayMetrics().density);
        View parent = view.getParent() instanceof View ? (View) view.getParent() : null;
        return parent == null ? min : Math.max(min, parent.getHeight() - parent.getWidth() * 9 / 16);
    }

    public abstract static class BottomSheetCallback {
        public abstract void onStateChanged(View bottomSheet, int newState);

        public abstract void onSlide(View bottomSheet, float slideOffset);
    }
}
