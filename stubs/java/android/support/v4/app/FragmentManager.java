// Replaces android.support.v4.app.FragmentManager: holds an activity's (or a fragment's child) fragments and moves them through their lifecycle
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class FragmentManager {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    /**
     * Only onFragmentDestroyed is here, and it is the only callback this stub dispatches; the
     * library's callbacks class also has attach, create, start, resume, pause, stop, view and
     * detach callbacks.
     */
    public abstract static class FragmentLifecycleCallbacks {
        public void onFragmentDestroyed(FragmentManager fm, Fragment f) {
        }
    }

    private final FragmentActivity mHost;
    private final Fragment mParent;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private final ArrayList<Runnable> mPendingActions = new ArrayList<>();
    private final ArrayList<FragmentLifecycleCallbacks> mCallbacks = new ArrayList<>();
    private final ArrayList<Boolean> mCallbacksRecursive = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = this::execPendingActions;
    private Fragment mPrimaryNav;
    private int mBackStackIndex;
    private boolean mExecuting;
    private boolean mDestroyed;
    int mCurState = Fragment.INITIALIZING;
    boolean mStateSaved;

    /** Handles the <fragment> tags of a layout inflated for one of this manager's fragments' parent. */
    final LayoutInflater.Factory2 mLayoutFactory = new LayoutInflater.Factory2() {
        @Override
        public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
            return "fragment".equals(name) ? FragmentManager.this.onCreateView(parent, attrs) : null;
        }

        // This returns null, so a <fragment> tag that reaches this overload is not handled; the
        // library's factory passes this call on to the four-argument one with a null parent.
        @Override
        public View onCreateView(String name, Context context, AttributeSet attrs) {
            return null;
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (mAdded.get(i).mFragmentId == id) return mAdded.get(i);
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (mActive.get(i).mFragmentId == id) return mActive.get(i);
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) return null;
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) return mAdded.get(i);
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (tag.equals(mActive.get(i).mTag)) return mActive.get(i);
        }
        return null;
    }

    public boolean isDestroyed() {
        return mDestroyed;
    }

    public int getBackStackEntryCount() {
        return mBackStack.size();
    }

    /** Undoes the last back-stack transaction, later on the main thread. */
    public void popBackStack() {
        enqueue(this::popBackStackState);
    }

    /** Undoes the last back-stack transaction now, first in the primary navigation fragment's children; false if none. */
    public boolean popBackStackImmediate() {
        execPendingActions();
        if (mPrimaryNav != null && mPrimaryNav.mChildFragmentManager != null
                && mPrimaryNav.mChildFragmentManager.popBackStackImmediate()) {
            return true;
        }
        boolean popped = popBackStackState();
        execPendingActions();
        return popped;
    }

    public void registerFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb, boolean recursive) {
        mCallbacks.add(cb);
        mCallbacksRecursive.add(recursive);
    }

    public void unregisterFragmentLifecycleCallbacks(FragmentLifecycleCallbacks cb) {
        int i = mCallbacks.indexOf(cb);
        if (i < 0) return;
        mCallbacks.remove(i);
        mCallbacksRecursive.remove(i);
    }

    /**
     * Neither enqueue checks mStateSaved, so a commit after the state is saved goes through, where
     * the library throws IllegalStateException; after destroy the transaction is dropped and -1
     * returned, where the library throws unless state loss is allowed.
     */
    int enqueue(FragmentTransaction t) {
        if (!enqueue(() -> execute(t, false))) return -1;
        return t.mAddToBackStack ? mBackStackIndex++ : -1;
    }

    private boolean enqueue(Runnable action) {
        if (mDestroyed) return false;
        mPendingActions.add(action);
        if (mPendingActions.size() == 1) mHandler.post(mExecCommit);
        return true;
    }

    boolean execPendingActions() {
        // A nested call returns false without running anything; the library throws
        // IllegalStateException when transactions are already executing.
        if (mExecuting) return false;
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPendingActions.isEmpty()) {
                mPendingActions.remove(0).run();
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        return didSomething;
    }

    private boolean popBackStackState() {
        if (mBackStack.isEmpty()) return false;
        execute(mBackStack.remove(mBackStack.size() - 1), true);
        return true;
    }

    /** Runs a transaction's operations, or undoes them in reverse (pop), then moves the fragments touched to their state. */
    void execute(FragmentTransaction t, boolean pop) {
        ArrayList<FragmentTransaction.Op> done = new ArrayList<>();
        ArrayList<Fragment> touched = new ArrayList<>();
        ArrayList<Fragment> hiddenChanged = new ArrayList<>();
        for (int i = 0; i < t.mOps.size(); i++) {
            FragmentTransaction.Op op = t.mOps.get(pop ? t.mOps.size() - 1 - i : i);
            Fragment f = op.fragment;
            int cmd = op.cmd;
            if (pop) {
                cmd = cmd == FragmentTransaction.ADD ? FragmentTransaction.REMOVE
                        : cmd == FragmentTransaction.REMOVE ? FragmentTransaction.ADD
                        : cmd == FragmentTransaction.HIDE ? FragmentTransaction.SHOW
                        : cmd == FragmentTransaction.SHOW ? FragmentTransaction.HIDE
                        : cmd == FragmentTransaction.DETACH ? FragmentTransaction.ATTACH
                        : cmd == FragmentTransaction.ATTACH ? FragmentTransaction.DETACH : cmd;
            }
            switch (cmd) {
                case FragmentTransaction.REPLACE:
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old.mContainerId == f.mContainerId && old != f) {
                            removeFragment(old);
                            touched.add(old);
                            done.add(new FragmentTransaction.Op(FragmentTransaction.REMOVE, old));
                        }
                    }
                    addFragment(f);
                    done.add(new FragmentTransaction.Op(FragmentTransaction.ADD, f));
                    break;
                case FragmentTransaction.ADD:
                    addFragment(f);
                    break;
                case FragmentTransaction.REMOVE:
                    removeFragment(f);
                    break;
                case FragmentTransaction.HIDE:
                case FragmentTransaction.SHOW:
                    boolean hide = cmd == FragmentTransaction.HIDE;
                    if (f.mHidden != hide) {
                        f.mHidden = hide;
                        if (f.mView != null) f.mView.setVisibility(hide ? View.GONE : View.VISIBLE);
                        if (!hiddenChanged.contains(f)) hiddenChanged.add(f);
                    }
                    break;
                case FragmentTransaction.DETACH:
                    f.mDetached = true;
                    if (f.mAdded) {
                        mAdded.remove(f);
                        f.mAdded = false;
                    }
                    break;
                case FragmentTransaction.ATTACH:
                    f.mDetached = false;
                    if (!f.mAdded) addFragment(f);
                    break;
                case FragmentTransaction.PRIMARY_NAV:
                    if (pop) {
                        mPrimaryNav = op.oldPrimaryNav;
                    } else {
                        op.oldPrimaryNav = mPrimaryNav;
                        mPrimaryNav = f;
                    }
                    break;
            }
            if (cmd != FragmentTransaction.REPLACE) done.add(op);
            if (f != null && !touched.contains(f)) touched.add(f);
        }
        if (!pop) t.mOps = done;
        if (t.mAddToBackStack) {
            for (FragmentTransaction.Op op : t.mOps) op.fragment.mBackStackNesting += pop ? -1 : 1;
            if (!pop) mBackStack.add(t);
        }
        for (Fragment f : touched) moveToState(f, targetState(f));
        for (Fragment f : hiddenChanged) f.onHiddenChanged(f.mHidden);
    }

    private void addFragment(Fragment f) {
        mAdded.add(f);
        if (!mActive.contains(f)) mActive.add(f);
        f.mFragmentManager = this;
        f.mAdded = true;
        f.mRemoving = false;
    }

    private void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        f.mRemoving = true;
    }

    private int targetState(Fragment f) {
        int state = mCurState;
        if (f.mRemoving) state = f.mBackStackNesting > 0 ? Math.min(state, Fragment.CREATED) : Fragment.INITIALIZING;
        if (f.mDetached) state = Math.min(state, Fragment.CREATED);
        return state;
    }

    void moveToState(Fragment f, int newState) {
        if (f.mState < newState) {
            if (f.mState == Fragment.INITIALIZING) {
                f.mHost = mHost;
                f.mParentFragment = mParent;
                f.mFragmentManager = this;
                f.onAttach(mHost);
                // For a child fragment nothing is told of the attach; the library calls the parent
                // fragment's onAttachFragment instead.
                if (mParent == null) mHost.onAttachFragment(f);
                f.performCreate();
                if (f.mFromLayout && f.mView == null) f.performCreateView(inflaterFor(f), null);
            }
            if (f.mState == Fragment.CREATED && newState > Fragment.CREATED) {
                if (!f.mFromLayout) {
                    ViewGroup container = null;
                    if (f.mContainerId != 0) {
                        View parentView = mParent != null ? mParent.mView : null;
                        container = (ViewGroup) (mParent != null ? (parentView == null ? null : parentView.findViewById(f.mContainerId))
                                : mHost.findViewById(f.mContainerId));
                    }
                    f.performCreateView(inflaterFor(f), container);
                }
                f.performActivityCreated();
            }
            if (f.mState == Fragment.ACTIVITY_CREATED && newState > Fragment.ACTIVITY_CREATED) f.performStart();
            if (f.mState == Fragment.STARTED && newState > Fragment.STARTED) f.performResume();
        } else if (f.mState > newState) {
            if (f.mState == Fragment.RESUMED) f.performPause();
            if (f.mState == Fragment.STARTED && newState < Fragment.STARTED) f.performStop();
            if (f.mState == Fragment.ACTIVITY_CREATED && newState < Fragment.ACTIVITY_CREATED) f.performDestroyView();
            if (f.mState == Fragment.CREATED && newState < Fragment.CREATED) {
                // No onDetach follows onDestroy here, unlike the library, which detaches the
                // fragment after destroying it.
                f.performDestroy();
                dispatchOnFragmentDestroyed(f, false);
                mActive.remove(f);
                mAdded.remove(f);
                if (mPrimaryNav == f) mPrimaryNav = null;
                f.initState();
            }
        }
    }

    /** The inflater a fragment's onCreateView gets: <fragment> tags in its layout go to its child manager. */
    private LayoutInflater inflaterFor(Fragment f) {
        LayoutInflater inflater = mHost.getLayoutInflater().cloneInContext(mHost);
        inflater.setFactory2(f.getChildFragmentManager().mLayoutFactory);
        return inflater;
    }

    /** A <fragment android:name=".." android:id=".."> tag: the fragment is made (or found again) and its view returned. */
    View onCreateView(View parent, AttributeSet attrs) {
        String fname = attrs.getAttributeValue(ANDROID_NS, "name");
        if (fname == null) fname = attrs.getAttributeValue(null, "class");
        int id = attrs.getAttributeResourceValue(ANDROID_NS, "id", View.NO_ID);
        String tag = attrs.getAttributeValue(ANDROID_NS, "tag");
        int containerId = parent != null && parent.getId() != View.NO_ID ? parent.getId() : 0;
        Fragment f = id != View.NO_ID ? findFragmentById(id) : null;
        if (f == null && tag != null) f = findFragmentByTag(tag);
        if (f == null && containerId != 0) f = findFragmentById(containerId);
        // Unlike the library, a tag with no android:id, android:tag or parent id is not refused
        // here, and neither is a duplicate id.
        if (f == null) {
            f = Fragment.instantiate(mHost, fname, null);
            f.mFromLayout = true;
            f.mFragmentId = id != View.NO_ID ? id : containerId;
            f.mContainerId = containerId;
            f.mTag = tag;
            f.mFragmentManager = this;
            f.mHost = mHost;
            f.onInflate(mHost, attrs, null);
            addFragment(f);
            moveToState(f, Math.max(mCurState, Fragment.CREATED));
        } else {
            if (f.mView == null) f.performCreateView(inflaterFor(f), null);
            moveToState(f, mCurState);
        }
        if (id != View.NO_ID) f.mView.setId(id);
        return f.mView;
    }

    private void dispatchOnFragmentDestroyed(Fragment f, boolean onlyRecursive) {
        if (mParent != null && mParent.mFragmentManager != null) mParent.mFragmentManager.dispatchOnFragmentDestroyed(f, true);
        for (int i = 0; i < mCallbacks.size(); i++) {
            if (!onlyRecursive || mCallbacksRecursive.get(i)) mCallbacks.get(i).onFragmentDestroyed(this, f);
        }
    }

    /** Moves every fragment here to the state its activity (or parent fragment) has reached. */
    void dispatchStateChange(int state) {
        if (state > mCurState) mStateSaved = false;
        else if (state == Fragment.ACTIVITY_CREATED && mCurState > state) mStateSaved = true;
        mCurState = state;
        List<Fragment> fragments = new ArrayList<>(mActive);
        for (Fragment f : fragments) moveToState(f, targetState(f));
        execPendingActions();
    }

    void dispatchDestroy() {
        mDestroyed = true;
        execPendingActions();
        dispatchStateChange(Fragment.INITIALIZING);
    }
}
