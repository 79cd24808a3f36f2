/*
 * Request body for refreshing the login, which Gson sends as
 * {"encryptedToken":...,"encryptedKey":...}.
 */
package com.elnorex.phonelocation.net.net.common.dto;

public class AlyunRefreshTokenDto {
    private String encryptedToken;
    private String encryptedKey;

    public AlyunRefreshTokenDto(String encryptedToken, String encryptedKey) {
        this.encryptedToken = encryptedToken;
        this.encryptedKey = encryptedKey;
    }
}
