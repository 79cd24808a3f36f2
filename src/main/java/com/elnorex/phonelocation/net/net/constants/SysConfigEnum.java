/*
 * Config switches, each pairing a server key with a default value.
 */
package com.elnorex.phonelocation.net.net.constants;

public enum SysConfigEnum {
    /**
     * One-key login stays off unless the server config holds "true" for this key.
     */
    USE_PHONE_ONEKEY_LOGIN("use_phone_onekey_login", false);

    private final String keyName;
    private final boolean valueBoolean;

    SysConfigEnum(String keyName, boolean valueBoolean) {
        this.keyName = keyName;
        this.valueBoolean = valueBoolean;
    }

    public String getKeyName() {
        return keyName;
    }

    public boolean getValueBoolean() {
        return valueBoolean;
    }
}
