/*
 * Event carrying only whether the automatic login succeeded.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class AutoLoginEvent {
    private final boolean success;

    public AutoLoginEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
