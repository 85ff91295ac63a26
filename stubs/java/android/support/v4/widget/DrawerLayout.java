// Replaces the support library's DrawerLayout: a content child and drawer children (layout_gravity start/end) that open and close at once
package android.support.v4.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DrawerLayout extends FrameLayout {
    public static final int LOCK_MODE_LOCKED_CLOSED = 1;

    private final List<DrawerListener> mListeners = new ArrayList<>();
    private final Set<View> mOpen = new HashSet<>();
    private boolean mScrimTouch;

    public DrawerLayout(Context context) {
        this(context, null);
    }

    public DrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DrawerLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addDrawerListener(DrawerListener listener) {
        mListeners.add(listener);
    }

    public void openDrawer(int gravity) {
        setOpen(drawerOrNull(gravity), true);
    }

    /**
     * A side with no drawer is ignored here, while the library throws IllegalArgumentException.
     */
    public void closeDrawer(int gravity) {
        setOpen(drawerOrNull(gravity), false);
    }

    public boolean isDrawerOpen(int gravity) {
        View drawer = drawerOrNull(gravity);
        return drawer != null && mOpen.contains(drawer);
    }

    /**
     * Only LOCK_MODE_LOCKED_CLOSED does anything here; the library also stores the mode and opens
     * the drawers for LOCK_MODE_LOCKED_OPEN.
     */
    public void setDrawerLockMode(int lockMode) {
        if (lockMode == LOCK_MODE_LOCKED_CLOSED) closeDrawers();
    }

    private void closeDrawers() {
        for (View drawer : new ArrayList<>(mOpen)) setOpen(drawer, false);
    }

    /**
     * Changes happen at once: listeners get one onDrawerSlide at 0 or 1 and never
     * onDrawerStateChanged, where the library animates and reports each state.
     */
    private void setOpen(View drawer, boolean open) {
        if (mOpen.contains(drawer) == open) return;
        if (open) mOpen.add(drawer);
        else mOpen.remove(drawer);
        drawer.setVisibility(open ? VISIBLE : INVISIBLE);
        invalidate();
        for (DrawerListener l : new ArrayList<>(mListeners)) {
            l.onDrawerSlide(drawer, open ? 1f : 0f);
            if (open) l.onDrawerOpened(drawer);
            else l.onDrawerClosed(drawer);
        }
    }

    private int side(View child) {
        int gravity = ((LayoutParams) child.getLayoutParams()).gravity;
        return gravity == LayoutParams.UNSPECIFIED_GRAVITY ? 0
                : Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
    }

    private boolean isDrawer(View child) {
        int side = side(child);
        return side == Gravity.LEFT || side == Gravity.RIGHT;
    }

    private View drawerOrNull(int gravity) {
        int side = Gravity.getAbsoluteGravity(gravity, getLayoutDirection()) & Gravity.HORIZONTAL_GRAVITY_MASK;
        for (int i = 0; i < getChildCount(); i++) {
            if (isDrawer(getChildAt(i)) && side(getChildAt(i)) == side) return getChildAt(i);
        }
        return null;
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (!isDrawer(child)) return;
        // a drawer takes the touches its children leave, so they do not reach the content under it
        child.setClickable(true);
        if (!mOpen.contains(child)) child.setVisibility(INVISIBLE);
    }

    @Override
    public void onViewRemoved(View child) {
        super.onViewRemoved(child);
        mOpen.remove(child);
    }

    // The content under an open drawer is dimmed, and a touch on it closes the drawers
    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean result = super.drawChild(canvas, child, drawingTime);
        if (!mOpen.isEmpty() && !isDrawer(child)) canvas.drawColor(0x99000000);
        return result;
    }

    /**
     * No edge swipe opens or drags a drawer here; a touch can only close them.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mScrimTouch = !mOpen.isEmpty();
            for (View drawer : mOpen) {
                if (ev.getX() >= drawer.getLeft() && ev.getX() < drawer.getRight()) mScrimTouch = false;
            }
        }
        return mScrimTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!mScrimTouch) return super.onTouchEvent(ev);
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) closeDrawers();
        return true;
    }

    public interface DrawerListener {
        void onDrawerSlide(View drawerView, float slideOffset);

        void onDrawerOpened(View drawerView);

        void onDrawerClosed(View drawerView);

        void onDrawerStateChanged(int newState);
    }
}
