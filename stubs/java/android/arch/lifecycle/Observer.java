// Replaces android.arch.lifecycle.Observer: callback of LiveData
package android.arch.lifecycle;

public interface Observer<T> {
    void onChanged(T t);
}
