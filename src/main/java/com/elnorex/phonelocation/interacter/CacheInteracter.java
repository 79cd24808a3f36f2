package com.elnorex.phonelocation.interacter;

import android.content.Context;

import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * The own position is kept as text under "latitude" and "longitude", so no precision is lost.
 */
public class CacheInteracter {

    public CacheInteracter(Context context) {
    }

    public void setLatitude(double latitude) {
        SharePreferenceUtils.put("latitude", String.valueOf(latitude));
    }

    public void setLongitude(double longitude) {
        SharePreferenceUtils.put("longitude", String.valueOf(longitude));
    }
}
