/*
 * Holds a registration reply by reusing LoginResponseBean.Head, so it is read exactly like a login
 * reply.
 */
package com.elnorex.phonelocation.net;

public class RegisterResponseBean {
    private final LoginResponseBean.Head head;

    public RegisterResponseBean(String resultCode, String resultMsg) {
        head = new LoginResponseBean.Head(resultCode, resultMsg);
    }

    public LoginResponseBean.Head getHead() {
        return head;
    }
}
