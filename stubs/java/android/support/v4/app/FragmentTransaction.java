// Replaces android.support.v4.app.FragmentTransaction: a batch of fragment operations, run by its FragmentManager
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    static final int ADD = 1, REPLACE = 2, REMOVE = 3, HIDE = 4, SHOW = 5, DETACH = 6, ATTACH = 7, PRIMARY_NAV = 8;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        Fragment oldPrimaryNav;

        Op(int cmd, Fragment fragment) {
            this.cmd = cmd;
            this.fragment = fragment;
        }
    }

    final FragmentManager mManager;
    ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    public FragmentTransaction add(Fragment fragment, String tag) {
        return addOp(ADD, 0, fragment, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return addOp(ADD, containerViewId, fragment, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return addOp(ADD, containerViewId, fragment, tag);
    }

    /** Removes the fragments added to the container, then adds this one. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        if (containerViewId == 0) throw new IllegalArgumentException("Must use non-zero containerViewId");
        return addOp(REPLACE, containerViewId, fragment, null);
    }

    public FragmentTransaction hide(Fragment fragment) {
        mOps.add(new Op(HIDE, fragment));
        return this;
    }

    public FragmentTransaction show(Fragment fragment) {
        mOps.add(new Op(SHOW, fragment));
        return this;
    }

    /** Takes the fragment out of the screen, its view destroyed, but keeps it in the manager. */
    public FragmentTransaction detach(Fragment fragment) {
        mOps.add(new Op(DETACH, fragment));
        return this;
    }

    public FragmentTransaction attach(Fragment fragment) {
        mOps.add(new Op(ATTACH, fragment));
        return this;
    }

    /** The fragment whose child manager handles a back press first. */
    public FragmentTransaction setPrimaryNavigationFragment(Fragment fragment) {
        mOps.add(new Op(PRIMARY_NAV, fragment));
        return this;
    }

    /** popBackStack undoes this transaction; fragments it removes keep their instance until then. */
    public FragmentTransaction addToBackStack(String name) {
        mAddToBackStack = true;
        return this;
    }

    /** Runs later on the main thread; throws if the activity's state is already saved. */
    public int commit() {
        return commitInternal(false);
    }

    public int commitAllowingStateLoss() {
        return commitInternal(true);
    }

    public void commitNowAllowingStateLoss() {
        if (mAddToBackStack) throw new IllegalStateException("This transaction is already being added to the back stack");
        markCommitted();
        mManager.execute(this, false);
    }

    private FragmentTransaction addOp(int cmd, int containerViewId, Fragment fragment, String tag) {
        fragment.mFragmentManager = mManager;
        if (tag != null) {
            if (fragment.mTag != null && !tag.equals(fragment.mTag)) {
                throw new IllegalStateException("Can't change tag of fragment " + fragment + ": was " + fragment.mTag + " now " + tag);
            }
            fragment.mTag = tag;
        }
        if (containerViewId != 0) {
            if (fragment.mFragmentId != 0 && fragment.mFragmentId != containerViewId) {
                throw new IllegalStateException("Can't change container ID of fragment " + fragment);
            }
            fragment.mContainerId = fragment.mFragmentId = containerViewId;
        }
        mOps.add(new Op(cmd, fragment));
        return this;
    }

    private void markCommitted() {
        if (mCommitted) throw new IllegalStateException("commit already called");
        mCommitted = true;
    }

    private int commitInternal(boolean allowStateLoss) {
        markCommitted();
        return mManager.enqueue(this, allowStateLoss);
    }
}
