// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker: a marker kept by the map stand-in;
// showing its info window asks the map's InfoWindowAdapter for the view.
package com.google.android.gms.maps.model;

public final class Marker {
    /** What a marker needs from the map that holds it. */
    public interface Owner {
        void removeMarker(Marker marker);

        void showInfoWindow(Marker marker);
    }

    private final Owner owner;
    private final LatLng position;
    private final String title;
    private final String snippet;

    public Marker(Owner owner, MarkerOptions options) {
        this.owner = owner;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void remove() {
        owner.removeMarker(this);
    }

    public void showInfoWindow() {
        owner.showInfoWindow(this);
    }
}
