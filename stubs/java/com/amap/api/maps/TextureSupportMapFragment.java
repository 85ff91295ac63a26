// Stands in for the AMap SDK's TextureSupportMapFragment: a support Fragment whose view is the stand-in map; its AMap reads the user's position while resumed
package com.amap.api.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class TextureSupportMapFragment extends Fragment {
    private AMap map;

    public AMap getMap() {
        if (map == null) map = new AMap(getActivity());
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = getMap().view;
        if (view.getParent() != null) ((ViewGroup) view.getParent()).removeView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        getMap().setResumed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        getMap().setResumed(false);
    }
}
