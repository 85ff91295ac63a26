// Replaces AndPermission (com.yanzhenjie.permission, JCenter only): runtime permissions through Android's own checks and requests (asked by a headless fragment of the Activity, answered when the result comes), and the app's settings page with a call on return
package com.yanzhenjie.permission;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private static final String TAG = "com.yanzhenjie.permission";

    public interface Action<T> {
        void onAction(T data);
    }

    public interface ComebackAction {
        void onAction();
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return denied(context, Arrays.asList(permissions)).isEmpty();
    }

    public static boolean hasPermissions(Context context, String[]... permissions) {
        for (String[] group : permissions) if (!hasPermissions(context, group)) return false;
        return true;
    }

    public static boolean hasPermissions(android.support.v4.app.Fragment fragment, String... permissions) {
        return hasPermissions(fragment.getContext(), permissions);
    }

    private static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String p : permissions) if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) denied.add(p);
        return denied;
    }

    private static Activity activity(Context context) {
        while (context instanceof ContextWrapper && !(context instanceof Activity)) context = ((ContextWrapper) context).getBaseContext();
        return (Activity) (context instanceof Activity ? context : null);
    }

    // Added to the Activity for one request or one visit to the settings page, removed when it is answered
    public static class RequestFragment extends android.app.Fragment {
        private PermissionRequest mRequest;
        private SettingRequest mSetting;

        /**
         * The library asks from a transparent Activity of its own, while this stub asks from a
         * fragment added to the caller's Activity, and its results never check the request code.
         */
        static void start(Activity activity, PermissionRequest request, SettingRequest setting) {
            RequestFragment f = new RequestFragment();
            f.mRequest = request;
            f.mSetting = setting;
            activity.getFragmentManager().beginTransaction().add(f, TAG).commitNowAllowingStateLoss();
            if (request != null) {
                f.requestPermissions(request.mPermissions.toArray(new String[0]), 1);
            } else {
                f.startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null)), 2);
            }
        }

        @Override
        public void onCreate(android.os.Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Recreated by the system without its request: nothing to answer
            if (mRequest == null && mSetting == null) finish();
        }

        private void finish() {
            FragmentManager fm = getFragmentManager();
            if (fm != null) fm.beginTransaction().remove(this).commitAllowingStateLoss();
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            finish();
            if (mRequest != null) mRequest.answer();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            finish();
            if (mSetting != null && mSetting.mComeback != null) mSetting.mComeback.onAction();
        }
    }

    public static class Options {
        private final Context mContext;

        Options(Context context) {
            mContext = context;
        }

        public Runtime runtime() {
            return new Runtime(mContext);
        }
    }

    public static class Runtime {
        private final Context mContext;

        Runtime(Context context) {
            mContext = context;
        }

        public PermissionRequest permission(String[]... groups) {
            List<String> permissions = new ArrayList<>();
            for (String[] group : groups) permissions.addAll(Arrays.asList(group));
            return new PermissionRequest(mContext, permissions);
        }

        public SettingRequest setting() {
            return new SettingRequest(mContext);
        }
    }

    public static class PermissionRequest {
        private final Context mContext;
        private final List<String> mPermissions;
        private Action<List<String>> mGranted, mDenied;

        PermissionRequest(Context context, List<String> permissions) {
            mContext = context;
            mPermissions = permissions;
        }

        public PermissionRequest onGranted(Action<List<String>> granted) {
            mGranted = granted;
            return this;
        }

        public PermissionRequest onDenied(Action<List<String>> denied) {
            mDenied = denied;
            return this;
        }

        // Answers at once when every permission is held; otherwise asks (from an Activity only) and answers on the result
        public void start() {
            Activity activity = activity(mContext);
            // With no Activity behind the context, this stub answers at once from the current
            // grants, so any permission not yet held goes to onDenied without the user being
            // asked; the library still asks through its own Activity.
            if (denied(mContext, mPermissions).isEmpty() || activity == null) answer();
            else RequestFragment.start(activity, this, null);
        }

        void answer() {
            List<String> denied = denied(mContext, mPermissions);
            if (denied.isEmpty()) {
                if (mGranted != null) mGranted.onAction(mPermissions);
            } else if (mDenied != null) {
                mDenied.onAction(denied);
            }
        }
    }

    public static class SettingRequest {
        private final Context mContext;
        private ComebackAction mComeback;

        SettingRequest(Context context) {
            mContext = context;
        }

        public SettingRequest onComeback(ComebackAction comeback) {
            mComeback = comeback;
            return this;
        }

        public void start() {
            Activity activity = activity(mContext);
            if (activity != null) {
                RequestFragment.start(activity, null, this);
            } else {
                // onComeback never runs on this path, unlike the library, which calls it when the
                // user returns from the settings page.
                mContext.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", mContext.getPackageName(), null)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
