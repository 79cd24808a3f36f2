/*
 * A fixed page request with no setters: page 0 with 100 entries.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class FollowFriendDto {
    private int pageIndex;
    private int pageSize = 100;
}
