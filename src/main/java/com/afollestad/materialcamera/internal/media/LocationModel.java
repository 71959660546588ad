/*
 * Holds six text fields for one capture's place, each with a plain getter and setter and no
 * parsing or checks. Being Serializable, it can be written out together with a MediaModel that
 * holds it.
 */
package com.afollestad.materialcamera.internal.media;

import java.io.Serializable;

/**
 * Where a capture was taken. Every value is kept as text, as the database stores it.
 */
public class LocationModel implements Serializable {

    /**
     * Coordinates are Strings, not numbers, so any parsing is up to the reader. A null means the
     * value was never set.
     */
    private String latitude;
    private String longitude;
    private String altitude;
    private String locationName;
    /**
     * Horizontal and vertical accuracy are separate text fields, and nothing here checks that they
     * are numeric.
     */
    private String horizontalAccuracy;
    private String verticalAccuracy;

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }
    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }
    public String getAltitude() {
        return altitude;
    }

    public void setAltitude(String altitude) {
        this.altitude = altitude;
    }
    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }
    public String getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public void setHorizontalAccuracy(String horizontalAccuracy) {
        this.horizontalAccuracy = horizontalAccuracy;
    }
    public String getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setVerticalAccuracy(String verticalAccuracy) {
        this.verticalAccuracy = verticalAccuracy;
    }
}
