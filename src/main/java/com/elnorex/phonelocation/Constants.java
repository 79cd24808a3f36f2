package com.elnorex.phonelocation;

import com.elnorex.phonelocation.bean.eventbus.ReplyAskForFriendLocationMsg;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Constants {
    /**
     * Friends' agreements to show their location, not yet used.
     */
    public static List<ReplyAskForFriendLocationMsg> agreeMsgList = new CopyOnWriteArrayList<>();
}
