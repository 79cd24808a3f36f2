/*
 * Body carrying the on or off sharing flag for setShareMyLocation.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class SetSharingLocationDto {
    private boolean sharing;

    public SetSharingLocationDto(boolean sharing) {
        this.sharing = sharing;
    }
}
