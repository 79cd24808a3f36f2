/*
 * Holds the user name of a friend replying to a location request; instances are kept in
 * Constants.agreeMsgList.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class ReplyAskForFriendLocationMsg {
    private final String friendUserName;

    public ReplyAskForFriendLocationMsg(String friendUserName) {
        this.friendUserName = friendUserName;
    }

    public String getFriendUserName() {
        return friendUserName;
    }
}
