/*
 * Wraps the reply to a location request and exposes only its success flag and message. Both
 * getters dereference the reply, so it must not be null.
 */
package com.elnorex.phonelocation.bean.eventbus;

import com.elnorex.phonelocation.net.net.ApiResponse;

public class RequestLocationEvent {
    private final ApiResponse response;

    public RequestLocationEvent(ApiResponse response) {
        this.response = response;
    }

    public boolean success() {
        return response.success();
    }

    public String getMessage() {
        return response.getMessage();
    }
}
