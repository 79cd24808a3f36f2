/*
 * Holds a login reply as an immutable head of result code and message, built once in the
 * constructor.
 */
package com.elnorex.phonelocation.net;

/**
 * A login reply: result code "0" is success, otherwise the message tells why.
 */
public class LoginResponseBean {
    private final Head head;

    public LoginResponseBean(String resultCode, String resultMsg) {
        head = new Head(resultCode, resultMsg);
    }

    public Head getHead() {
        return head;
    }

    /**
     * Also used by RegisterResponseBean, so both replies carry the same pair of code and message.
     */
    public static class Head {
        private final String resultCode;
        private final String resultMsg;

        public Head(String resultCode, String resultMsg) {
            this.resultCode = resultCode;
            this.resultMsg = resultMsg;
        }

        public String getResultCode() {
            return resultCode;
        }

        public String getResultMsg() {
            return resultMsg;
        }
    }
}
