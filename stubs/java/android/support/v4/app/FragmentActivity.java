// Replaces android.support.v4.app.FragmentActivity: an activity with support fragments, a Lifecycle and a ViewModelStore
package android.support.v4.app;

import android.app.Activity;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleOwner;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ViewModelStore;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;

public class FragmentActivity extends Activity implements LifecycleOwner {

    private final FragmentManager mFragmentManager = new FragmentManager(this, null);
    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private final SparseArray<Fragment> mPendingFragmentResults = new SparseArray<>();
    private int mNextRequestIndex;
    private ViewModelStore mViewModelStore;
    private boolean mCreated;

    public FragmentManager getSupportFragmentManager() {
        return mFragmentManager;
    }

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    /** Kept through a configuration change; cleared when the activity is finished. */
    public ViewModelStore getViewModelStore() {
        if (mViewModelStore == null) mViewModelStore = new ViewModelStore();
        return mViewModelStore;
    }

    /**
     * Only the ViewModelStore is carried across a configuration change; the library also carries
     * retained fragments and offers onRetainCustomNonConfigurationInstance, which this class does
     * not.
     */
    @Override
    public final Object onRetainNonConfigurationInstance() {
        return mViewModelStore;
    }

    public void onAttachFragment(Fragment fragment) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Object retained = getLastNonConfigurationInstance();
        if (mViewModelStore == null && retained instanceof ViewModelStore) mViewModelStore = (ViewModelStore) retained;
        mFragmentManager.dispatchStateChange(Fragment.CREATED);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    /** <fragment> tags of the activity's layouts make support fragments. */
    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) return mFragmentManager.onCreateView(parent, attrs);
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mCreated) {
            mCreated = true;
            mFragmentManager.dispatchStateChange(Fragment.ACTIVITY_CREATED);
        }
        mFragmentManager.execPendingActions();
        mFragmentManager.dispatchStateChange(Fragment.STARTED);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragmentManager.execPendingActions();
        mFragmentManager.dispatchStateChange(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
        mFragmentManager.dispatchStateChange(Fragment.STARTED);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mFragmentManager.mStateSaved = true;
    }

    @Override
    protected void onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
        mFragmentManager.dispatchStateChange(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
        mFragmentManager.dispatchDestroy();
        if (mViewModelStore != null && !isChangingConfigurations()) mViewModelStore.clear();
    }

    /** Back first undoes the fragments' back stack. */
    @Override
    public void onBackPressed() {
        if (mFragmentManager.mStateSaved || !mFragmentManager.popBackStackImmediate()) super.onBackPressed();
    }

    /** A fragment's request carries its index in the upper 16 bits, so its result goes back to it. */
    void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        // Unlike the library, which throws IllegalArgumentException, nothing keeps requestCode
        // within 16 bits, so a larger code spills into the index; for index 0 and request 5 the
        // code sent is (1 << 16) + 5 = 65541.
        int index = mNextRequestIndex++;
        mPendingFragmentResults.put(index, fragment);
        startActivityForResult(intent, ((index + 1) << 16) + requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int index = (requestCode >> 16) - 1;
        if (index >= 0) {
            Fragment fragment = mPendingFragmentResults.get(index);
            mPendingFragmentResults.remove(index);
            if (fragment != null) fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
