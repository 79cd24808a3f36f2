package com.elnorex.phonelocation.adapter;

import android.content.Context;

/**
 * The followed friends, shown like the friend list; taps do nothing here.
 */
public class FriendDynamicAdapter extends FriendAdapter {

    public FriendDynamicAdapter(Context context) {
        super(context);
    }
}
