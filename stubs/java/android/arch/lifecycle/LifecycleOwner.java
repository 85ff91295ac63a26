// Replaces android.arch.lifecycle.LifecycleOwner: anything that has a Lifecycle (activities, fragments, fragment views)
package android.arch.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
