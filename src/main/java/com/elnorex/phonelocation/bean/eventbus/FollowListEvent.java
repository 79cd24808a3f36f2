/*
 * Event carrying one page of followed friends, posted by FriendInterface.followFriendList after a
 * successful reply.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

public class FollowListEvent {
    private final PagedList<UserVO> list;

    public FollowListEvent(PagedList<UserVO> list) {
        this.list = list;
    }

    public PagedList<UserVO> getList() {
        return list;
    }
}
