// Stand-in for the carrier's one-key login SDK, a sign-in service that can't be had here: its
// login token is the device's own number, which the server stand-in takes as the phone to log in.
package com.elnorex.phonelocation.stub;

import android.annotation.SuppressLint;
import android.content.Context;
import android.telephony.TelephonyManager;

public class OneKeySdk {
    private static TelephonyManager telephonyManager;

    public static void init(Context context) {
        telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint("MissingPermission")
    public static String getLoginToken() {
        return telephonyManager == null ? null : telephonyManager.getLine1Number();
    }
}
