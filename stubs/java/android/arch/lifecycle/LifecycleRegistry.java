// Replaces android.arch.lifecycle.LifecycleRegistry: a Lifecycle moved by its owner, which brings every observer to its state
package android.arch.lifecycle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;

public class LifecycleRegistry extends Lifecycle {

    /** Observers told of every event directly (LiveData's owner-bound observers), not through annotations. */
    interface EventObserver extends LifecycleObserver {
        void onStateChanged(LifecycleOwner source, Event event);
    }

    private final LifecycleOwner mOwner;
    private final ArrayList<LifecycleObserver> mObservers = new ArrayList<>();
    private final IdentityHashMap<LifecycleObserver, State> mStates = new IdentityHashMap<>();
    private State mState = State.INITIALIZED;

    public LifecycleRegistry(LifecycleOwner provider) {
        mOwner = provider;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (mStates.containsKey(observer)) return;
        mObservers.add(observer);
        mStates.put(observer, mState == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        sync(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        mObservers.remove(observer);
        mStates.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return mState;
    }

    public void handleLifecycleEvent(Event event) {
        State next = stateAfter(event);
        if (next == mState) return;
        boolean up = next.compareTo(mState) > 0;
        mState = next;
        List<LifecycleObserver> observers = new ArrayList<>(mObservers);
        // Up in the order observers came, down in the reverse order.
        for (int i = 0; i < observers.size(); i++) {
            sync(observers.get(up ? i : observers.size() - 1 - i));
        }
    }

    private void sync(LifecycleObserver observer) {
        State state;
        while ((state = mStates.get(observer)) != null && state != mState) {
            Event event;
            if (state.compareTo(mState) < 0) {
                event = state == State.CREATED ? Event.ON_START : state == State.STARTED ? Event.ON_RESUME : Event.ON_CREATE;
            } else {
                event = state == State.RESUMED ? Event.ON_PAUSE : state == State.STARTED ? Event.ON_STOP : Event.ON_DESTROY;
            }
            mStates.put(observer, stateAfter(event));
            dispatch(observer, event);
        }
    }

    private static State stateAfter(Event event) {
        switch (event) {
            case ON_CREATE:
            case ON_STOP:
                return State.CREATED;
            case ON_START:
            case ON_PAUSE:
                return State.STARTED;
            case ON_RESUME:
                return State.RESUMED;
            // Unlike the library, which throws IllegalArgumentException for ON_ANY, this stub lets
            // ON_ANY fall through to DESTROYED, so handleLifecycleEvent(ON_ANY) destroys the
            // lifecycle.
            default:
                return State.DESTROYED;
        }
    }

    private void dispatch(LifecycleObserver observer, Event event) {
        if (observer instanceof EventObserver) {
            ((EventObserver) observer).onStateChanged(mOwner, event);
            return;
        }
        // Annotated methods take (), (owner) or (owner, event); an override is called once.
        HashSet<String> seen = new HashSet<>();
        for (Class<?> c = observer.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                OnLifecycleEvent a = m.getAnnotation(OnLifecycleEvent.class);
                if (a == null || !seen.add(m.getName() + m.getParameterCount())) continue;
                if (a.value() != event && a.value() != Event.ON_ANY) continue;
                // This stub checks neither the types nor the number of parameters, and it allows
                // the (owner, event) form for any event. The library instead throws
                // IllegalArgumentException when a method's parameters are not LifecycleOwner then
                // Event, when there are more than two, or when an Event parameter is used for
                // anything but ON_ANY.
                Object[] args = m.getParameterCount() == 0 ? new Object[0]
                        : m.getParameterCount() == 1 ? new Object[]{mOwner} : new Object[]{mOwner, event};
                try {
                    m.setAccessible(true);
                    m.invoke(observer, args);
                } catch (InvocationTargetException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof RuntimeException) throw (RuntimeException) cause;
                    if (cause instanceof Error) throw (Error) cause;
                    throw new RuntimeException(cause);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
