// Stand-in for Google Maps' com.google.android.gms.maps.SupportMapFragment (a support-v4 Fragment): its
// view is an empty frame and its map is the GoogleMap stand-in.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    public GoogleMap getMap() {
        // Never null here, even before onCreateView.
        if (map == null) {
            map = new GoogleMap(this);
        }
        return map;
    }
}
