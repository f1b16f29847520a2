/*
 * Supplies a custom Google Maps info window with an optional image, a title and a snippet. The
 * bitmap is fixed at construction, so every marker using this adapter shows the same image, or no
 * image when it is null. A single view is inflated up front and shared by all markers, with a lazy
 * re-inflation path that returns null when no context is available.
 */
package com.net.two.nine.three.tel.telink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.net.two.nine.three.tel.telink.R;

public class MapMarkerInfoAdapter implements GoogleMap.InfoWindowAdapter {
    private Context mContext = null;
    private LayoutInflater inflater = null;
    private Bitmap imageBitmap = null;
    private RelativeLayout rlInfoImage = null;
    private ImageView ivInfoImage = null;
    private TextView tvSnippet = null;
    private TextView tvTitle = null;

    private View mView = null;
    public MapMarkerInfoAdapter (Context c, Bitmap bm) {
        mContext = c;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageBitmap = bm;
        mView = inflater.inflate(R.layout.activity_map_view_info_marker, null);
        rlInfoImage = (RelativeLayout) mView.findViewById(R.id.rl_info_marker);
        ivInfoImage = (ImageView) mView.findViewById(R.id.iv_info_marker);
        tvSnippet = (TextView) mView.findViewById(R.id.tv_info_marker_snippet);
        tvTitle = (TextView) mView.findViewById(R.id.tv_info_marker_title);
    }

    @Override
    public View getInfoContents ( Marker m ) {
        // The map falls back to this contents view only when getInfoWindow returns null, and null
        // here leaves its default contents.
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

            mView = inflater.inflate(R.layout.activity_map_view_info_marker, null);
            rlInfoImage = (RelativeLayout) mView.findViewById(R.id.rl_info_marker);
            ivInfoImage = (ImageView) mView.findViewById(R.id.iv_info_marker);
            tvSnippet = (TextView) mView.findViewById(R.id.tv_info_marker_snippet);
            tvTitle = (TextView) mView.findViewById(R.id.tv_info_marker_title);
        }
        // All three parts are made visible first because the shared view may still have parts
        // hidden by the previous marker; the checks below then hide whatever this marker lacks.
        rlInfoImage.setVisibility(View.VISIBLE);
        tvSnippet.setVisibility(View.VISIBLE);
        tvTitle.setVisibility(View.VISIBLE);

        if (imageBitmap == null ) {
            rlInfoImage.setVisibility(View.GONE);
        }else{
            ivInfoImage.setImageBitmap(imageBitmap);
        }
        tvSnippet.setText( marker.getSnippet() );
        // A title that is null, empty or only whitespace hides the title line, so a title of two
        // spaces hides it while any visible text shows it.
        if (marker.getTitle() == null || "".equals(marker.getTitle().trim())) {
            tvTitle.setVisibility(View.GONE);
        }else{
            tvTitle.setText(marker.getTitle());
        }
        return mView;
    }
}
