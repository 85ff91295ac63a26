// Replaces androidx.navigation.Navigation (navigation 1.0): finds the NavController of the nav host around a view
package androidx.navigation;

import android.app.Activity;
import android.view.View;
import android.view.ViewParent;

import java.util.WeakHashMap;

public final class Navigation {

    private static final WeakHashMap<View, NavController> sControllers = new WeakHashMap<>();

    private Navigation() {
    }

    public static void setViewNavController(View view, NavController controller) {
        sControllers.put(view, controller);
    }

    /** The controller set on the view or the nearest of its parents. */
    public static NavController findNavController(View view) {
        for (Object v = view; v instanceof View; v = ((View) v).getParent()) {
            NavController controller = sControllers.get(v);
            if (controller != null) return controller;
        }
        // Returns null here; the library throws IllegalStateException instead.
        return null;
    }

    public static NavController findNavController(Activity activity, int viewId) {
        return findNavController(activity.findViewById(viewId));
    }
}
