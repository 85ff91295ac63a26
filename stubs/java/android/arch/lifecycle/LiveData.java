// Replaces android.arch.lifecycle.LiveData: a value held for observers that are told of it while their owner is started
package android.arch.lifecycle;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public abstract class LiveData<T> {

    private static final Object NOT_SET = new Object();

    private final Object mLock = new Object();
    private final LinkedHashMap<Observer<T>, OwnerObserver> mObservers = new LinkedHashMap<>();
    private Object mData = NOT_SET;
    private Object mPendingData = NOT_SET;
    private int mVersion = -1;

    private final Runnable mPostValueRunnable = new Runnable() {
        @SuppressWarnings("unchecked")
        @Override
        public void run() {
            Object value;
            synchronized (mLock) {
                value = mPendingData;
                mPendingData = NOT_SET;
            }
            setValue((T) value);
        }
    };

    public void observe(LifecycleOwner owner, Observer<T> observer) {
        if (owner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED) return;
        // Observing with the same observer a second time returns quietly here, even under another
        // owner; the library throws IllegalArgumentException when the owners differ.
        if (mObservers.containsKey(observer)) return;
        OwnerObserver wrapper = new OwnerObserver(owner, observer);
        mObservers.put(observer, wrapper);
        owner.getLifecycle().addObserver(wrapper);
    }

    public void removeObserver(Observer<T> observer) {
        OwnerObserver wrapper = mObservers.remove(observer);
        if (wrapper == null) return;
        wrapper.mOwner.getLifecycle().removeObserver(wrapper);
        wrapper.mActive = false;
    }

    public void removeObservers(LifecycleOwner owner) {
        for (OwnerObserver wrapper : new ArrayList<>(mObservers.values())) {
            if (wrapper.mOwner == owner) removeObserver(wrapper.mObserver);
        }
    }

    @SuppressWarnings("unchecked")
    public T getValue() {
        return mData == NOT_SET ? null : (T) mData;
    }

    /** Hands the value to the main thread, where it is set; of values posted before that, only the last is set. */
    protected void postValue(T value) {
        boolean post;
        synchronized (mLock) {
            post = mPendingData == NOT_SET;
            mPendingData = value;
        }
        if (post) new Handler(Looper.getMainLooper()).post(mPostValueRunnable);
    }

    protected void setValue(T value) {
        // This stub does not check that setValue or observe runs on the main thread, unlike the
        // library, which throws IllegalStateException when either is called from a background
        // thread.
        mVersion++;
        mData = value;
        for (OwnerObserver wrapper : new ArrayList<>(mObservers.values())) {
            if (mObservers.get(wrapper.mObserver) == wrapper) considerNotify(wrapper);
        }
    }

    @SuppressWarnings("unchecked")
    private void considerNotify(OwnerObserver wrapper) {
        // A nested setValue has already told this observer the newer value.
        if (!wrapper.mActive || wrapper.mLastVersion >= mVersion) return;
        wrapper.mLastVersion = mVersion;
        wrapper.mObserver.onChanged((T) mData);
    }

    private class OwnerObserver implements LifecycleRegistry.EventObserver {
        final LifecycleOwner mOwner;
        final Observer<T> mObserver;
        boolean mActive;
        int mLastVersion = -1;

        OwnerObserver(LifecycleOwner owner, Observer<T> observer) {
            mOwner = owner;
            mObserver = observer;
        }

        @Override
        public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
            Lifecycle.State state = mOwner.getLifecycle().getCurrentState();
            if (state == Lifecycle.State.DESTROYED) {
                removeObserver(mObserver);
                return;
            }
            boolean active = state.isAtLeast(Lifecycle.State.STARTED);
            if (active == mActive) return;
            mActive = active;
            // Becoming active delivers the latest value, if this observer has not had it.
            if (active) considerNotify(this);
        }
    }
}
