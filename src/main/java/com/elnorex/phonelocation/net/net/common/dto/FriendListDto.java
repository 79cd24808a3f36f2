/*
 * A page request of ten; for example, setPageIndex(2) sends {"pageIndex":2,"pageSize":10}.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class FriendListDto {
    private int pageIndex;
    private int pageSize = 10;

    public FriendListDto setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
        return this;
    }
}
