/*
 * Empty marker event; only its type carries meaning.
 */
package com.elnorex.phonelocation.bean.eventbus;

public class LoginSuccessEvent {
}
