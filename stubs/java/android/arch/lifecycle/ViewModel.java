// Replaces android.arch.lifecycle.ViewModel: screen data kept in its owner's ViewModelStore until the owner is finished
package android.arch.lifecycle;

public abstract class ViewModel {

    protected void onCleared() {
    }

    final void clear() {
        onCleared();
    }
}
