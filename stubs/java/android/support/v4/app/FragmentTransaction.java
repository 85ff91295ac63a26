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

    /** Runs later on the main thread. */
    public int commit() {
        // A second commit of the same transaction is accepted here, while the library throws
        // IllegalStateException.
        return mManager.enqueue(this);
    }

    public int commitAllowingStateLoss() {
        return mManager.enqueue(this);
    }

    /**
     * Runs even with addToBackStack set, which the library rejects for commitNow.
     */
    public void commitNowAllowingStateLoss() {
        mManager.execute(this, false);
    }

    private FragmentTransaction addOp(int cmd, int containerViewId, Fragment fragment, String tag) {
        fragment.mFragmentManager = mManager;
        if (tag != null) fragment.mTag = tag;
        if (containerViewId != 0) fragment.mContainerId = fragment.mFragmentId = containerViewId;
        mOps.add(new Op(cmd, fragment));
        return this;
    }
}
