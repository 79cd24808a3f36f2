/*
 * On each broadcast, wraps the message extra into a reply object, adds it to the shared
 * Constants.agreeMsgList, posts it on the default EventBus and tells the user.
 */
package com.elnorex.phonelocation.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.Constants;
import com.elnorex.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;

/**
 * A pushed message: the named friend agreed to show their location.
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ReplyAskForFriendLocationMsg msg = new ReplyAskForFriendLocationMsg(intent.getStringExtra("message"));
        // Kept in the list as well as posted, so it remains after the broadcast ends.
        Constants.agreeMsgList.add(msg);
        EventBus.getDefault().post(msg);
        T.showShort(context, msg.getFriendUserName() + "同意了您查看位置的请求");
    }
}
