// Replaces android.arch.lifecycle.ViewModelProvider: gets a view model of a class from a store, making it on first use
package android.arch.lifecycle;

public class ViewModelProvider {

    private final ViewModelStore mStore;

    ViewModelProvider(ViewModelStore store) {
        mStore = store;
    }

    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T get(Class<T> modelClass) {
        String name = modelClass.getCanonicalName();
        if (name == null) throw new IllegalArgumentException("Local and anonymous classes can not be ViewModels");
        String key = "android.arch.lifecycle.ViewModelProvider.DefaultKey:" + name;
        ViewModel viewModel = mStore.get(key);
        if (modelClass.isInstance(viewModel)) return (T) viewModel;
        try {
            viewModel = modelClass.getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Cannot create an instance of " + modelClass, e);
        }
        mStore.put(key, viewModel);
        return (T) viewModel;
    }
}
