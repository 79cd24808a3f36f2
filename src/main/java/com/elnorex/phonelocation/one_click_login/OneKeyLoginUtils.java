package com.elnorex.phonelocation.one_click_login;

import android.content.Context;

import com.elnorex.phonelocation.stub.OneKeySdk;

public class OneKeyLoginUtils {

    /**
     * Sets up the carrier's one-key SDK; the listener, if any, runs once it is ready.
     */
    public void init(Context context, Runnable listener) {
        OneKeySdk.init(context);
        if (listener != null) {
            listener.run();
        }
    }
}
