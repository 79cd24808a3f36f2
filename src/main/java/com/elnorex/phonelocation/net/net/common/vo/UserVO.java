/*
 * A friend entry from the paged friend lists. The setters change only this object; the server is
 * updated only through followFriend and updateFriendRemark.
 */
package com.elnorex.phonelocation.net.net.common.vo;

public class UserVO {
    private String userName;
    private boolean followed;
    private String friendRemark;

    public String getUserName() {
        return userName;
    }

    public boolean isFollowed() {
        return followed;
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
    }

    public String getFriendRemark() {
        return friendRemark;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }
}
