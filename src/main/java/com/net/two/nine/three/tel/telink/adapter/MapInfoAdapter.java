/*
 * Supplies a custom Google Maps info window that shows only the marker's snippet text. One view is
 * inflated in the constructor and reused for every marker; getInfoWindow rebuilds it only if it is
 * missing, and returns null when there is no context to inflate from.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.net.two.nine.three.tel.telink.R;

public class MapInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private TextView tvSnippet = null;

    private View mView = null;
    public MapInfoAdapter (Context c) {
        mContext = c;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(R.layout.activity_map_view_infowindow, null);
        tvSnippet = (TextView) mView.findViewById(R.id.tv_infowindow_snippet);
    }

    @Override
    public View getInfoContents ( Marker m ) {
        // The map uses this contents view only when getInfoWindow returns null, and returning null
        // here leaves it with its default contents.
        return null;
    }

    @Override
    public View getInfoWindow ( final Marker marker ) {
        if ( mView == null ) {
            if ( inflater == null ) {
                if ( mContext == null ) {
                    return null;
                }
                inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            }

            mView = inflater.inflate(R.layout.activity_map_view_infowindow, null);
            tvSnippet = (TextView) mView.findViewById(R.id.tv_infowindow_snippet);
        }

        // The same TextView serves every marker, so each call overwrites it with the current
        // marker's snippet.
        tvSnippet.setVisibility(View.VISIBLE);
        tvSnippet.setText( marker.getSnippet() );

        return mView;
    }
}
