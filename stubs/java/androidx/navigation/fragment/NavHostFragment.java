// Replaces androidx.navigation.fragment.NavHostFragment: the <fragment> of a layout that hosts a navigation graph (app:navGraph, app:defaultNavHost)
package androidx.navigation.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.navigation.NavController;
import androidx.navigation.Navigation;

public class NavHostFragment extends Fragment {

    private int mGraphId;
    private boolean mDefaultNavHost;
    private NavController mNavController;

    @Override
    public void onInflate(Context context, AttributeSet attrs, Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("navGraph".equals(attrs.getAttributeName(i))) mGraphId = attrs.getAttributeResourceValue(i, 0);
            if ("defaultNavHost".equals(attrs.getAttributeName(i))) mDefaultNavHost = attrs.getAttributeBooleanValue(i, false);
        }
    }

    /** Destinations go in this fragment's own view; as the default host it takes the Back button. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mNavController = new NavController(requireContext(), getChildFragmentManager(), getId());
        if (mDefaultNavHost) getFragmentManager().beginTransaction().setPrimaryNavigationFragment(this).commit();
        // Unlike the library's NavHostFragment, which can also take its graph from its arguments
        // and restores its back stack from savedInstanceState, this stub sets the graph from
        // layout attributes only, on every creation.
        if (mGraphId != 0) mNavController.setGraph(mGraphId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(inflater.getContext());
        frameLayout.setId(getId());
        return frameLayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Navigation.setViewNavController(view, mNavController);
    }
}
