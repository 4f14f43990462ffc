/*
 * Mutable holder for one run's location and satellite list, filled separately by GpsCollector
 * callbacks. A null field means that part has not arrived, while an empty satellite list still
 * counts as received once locateTimeout has passed. describe prints the list size, or 0 when the
 * list is null.
 */
package com.melvarex.x.gps;

import android.location.Location;

import java.util.List;

public class LocationData2 {
    private Location location;
    private List<GpsSatelliteInfo> gpsSatellites;

    public Location getLocation() {
        return this.location;
    }

    public String describe() {
        return "LocationData{mLocation=" + (this.location == null ? "" : this.location.toString()) + ", mGpsSatellites=" + (this.gpsSatellites == null ? 0 : this.gpsSatellites.size()) + '}';
    }

    public List<GpsSatelliteInfo> getGpsSatellites() {
        return this.gpsSatellites;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public void setGpsSatellites(List<GpsSatelliteInfo> gpsSatellites) {
        this.gpsSatellites = gpsSatellites;
    }
}
