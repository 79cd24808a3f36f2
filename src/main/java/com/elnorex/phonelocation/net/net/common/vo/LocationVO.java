/*
 * A location reply filled in by Gson. Any field missing from the reply stays 0, so a time of 0
 * means none was sent.
 */
package com.elnorex.phonelocation.net.net.common.vo;

public class LocationVO {
    private double latitude;
    private double longitude;
    private long time;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public long getTime() {
        return time;
    }
}
