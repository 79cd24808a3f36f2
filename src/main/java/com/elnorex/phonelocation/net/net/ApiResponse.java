package com.elnorex.phonelocation.net.net;

public class ApiResponse {
    private boolean success;
    private String message;

    public ApiResponse() {
    }

    public ApiResponse(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    /**
     * The reply, or a failed one when the call itself failed and gave null.
     */
    public static ApiResponse orFailed(ApiResponse response) {
        return response == null ? new ApiResponse(false, "请求失败，请重试") : response;
    }

    public boolean success() {
        return success;
    }

    public String getMessage() {
        return message;
    }
}
