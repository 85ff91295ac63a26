// Replaces android.arch.lifecycle.ViewModelProvider: gets a view model of a class from a store, making it on first use
package android.arch.lifecycle;

public class ViewModelProvider {

    private final ViewModelStore mStore;

    ViewModelProvider(ViewModelStore store) {
        mStore = store;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String key = modelClass.getName();
        ViewModel viewModel = mStore.get(key);
        if (modelClass.isInstance(viewModel)) return (T) viewModel;
        try {
            viewModel = modelClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        mStore.put(key, viewModel);
        return (T) viewModel;
    }
}
