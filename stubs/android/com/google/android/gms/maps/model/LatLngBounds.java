package com.google.android.gms.maps.model;

/** Stand-in for Maps' LatLngBounds (Google Maps cannot run on this host): a box that needs at least one point. */
public class LatLngBounds {

    public static final class Builder {
        private int points;

        public Builder include(LatLng point) {
            points++;
            return this;
        }

        public LatLngBounds build() {
            if (points == 0) {
                throw new IllegalStateException("no included points");
            }
            return new LatLngBounds();
        }
    }
}
