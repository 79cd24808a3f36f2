/*
 * Adds a typed data payload to a reply; data stays null when the reply has none.
 */
package com.elnorex.phonelocation.net.net;

public class DataResponse<T> extends ApiResponse {
    private T data;

    public T getData() {
        return data;
    }
}
