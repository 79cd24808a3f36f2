/*
 * Carries the logged-in state that CacheUtils stores as JSON and that the token interceptor,
 * feature checks and config switches read.
 */
package com.elnorex.phonelocation.net.net.common.vo;

import com.elnorex.phonelocation.net.net.constants.SysConfigEnum;

import java.util.List;
import java.util.Map;

/**
 * The logged-in user as the server describes it, with the server's config map.
 */
public class LoginVO {
    private String userName;
    private String token;
    private String encryptedRefreshToken;
    /**
     * Epoch milliseconds, since CacheUtils compares it with System.currentTimeMillis; 0 when
     * unset.
     */
    private long refreshTokenExpireTime;
    /**
     * Names of the enabled features, matched against FeatureEnum names by CacheUtils.canUse.
     */
    private List<String> features;
    private Map<String, String> configs;

    public String getUserName() {
        return userName;
    }

    public String getToken() {
        return token;
    }

    public String getEncryptedRefreshToken() {
        return encryptedRefreshToken;
    }

    public void setEncryptedRefreshToken(String encryptedRefreshToken) {
        this.encryptedRefreshToken = encryptedRefreshToken;
    }

    public long getRefreshTokenExpireTime() {
        return refreshTokenExpireTime;
    }

    public List<String> getFeatures() {
        return features;
    }

    public void setConfigs(Map<String, String> configs) {
        this.configs = configs;
    }

    public boolean getConfigBoolean(SysConfigEnum config) {
        return getConfigBoolean(config.getKeyName(), config.getValueBoolean());
    }

    public boolean getConfigBoolean(String key, boolean defaultValue) {
        if (configs == null || !configs.containsKey(key)) {
            return defaultValue;
        }
        // The default applies only when the key is absent. A present value is true only for "true"
        // in any case, so "yes" or null gives false even when the default is true.
        return Boolean.parseBoolean(configs.get(key));
    }
}
