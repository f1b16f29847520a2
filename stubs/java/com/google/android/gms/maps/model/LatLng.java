// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng: latitude clamped to [-90, 90],
// longitude wrapped into [-180, 180).
package com.google.android.gms.maps.model;

/**
 * Equality is by identity here, unlike Google Maps, whose LatLng compares coordinates.
 */
public final class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        if (-180.0d <= longitude && longitude < 180.0d) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0d) % 360.0d + 360.0d) % 360.0d - 180.0d;
        }
        this.latitude = Math.max(-90.0d, Math.min(90.0d, latitude));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
