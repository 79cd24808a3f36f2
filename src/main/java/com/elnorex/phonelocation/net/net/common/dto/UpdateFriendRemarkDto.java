/*
 * Body naming a friend and a remark. By default Gson omits a field left null, so an unset remark
 * is not sent.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class UpdateFriendRemarkDto {
    private String otherUserName;
    private String friendRemark;

    public void setOtherUserName(String otherUserName) {
        this.otherUserName = otherUserName;
    }

    public void setFriendRemark(String friendRemark) {
        this.friendRemark = friendRemark;
    }
}
