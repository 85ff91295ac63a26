// Stands in for the GlideApp class that Glide's annotation processor generates for the app: the entry point that gives GlideRequests for an Activity, a Fragment or a Context
package com.fenviren.dj.dalvivo_check_control.common.glide;

import android.app.Activity;
import android.content.Context;

/**
 * Each with builds a new GlideRequests around its argument; the private constructor leaves only
 * the static entry points.
 */
public final class GlideApp {

    private GlideApp() {
    }

    public static GlideRequests with(Context context) {
        return new GlideRequests(context);
    }

    public static GlideRequests with(Activity activity) {
        return new GlideRequests(activity);
    }

    public static GlideRequests with(android.support.v4.app.Fragment fragment) {
        return new GlideRequests(fragment);
    }
}
