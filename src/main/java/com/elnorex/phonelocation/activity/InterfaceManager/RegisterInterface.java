/*
 * Requests sign-up SMS codes and registers accounts on the network executor, reporting through the
 * EventBus. A code request posts a SendSmsCodeEvent carrying the reply. A registration posts a
 * RegisterResponseBean with "0" on success, "1" otherwise, and the reply's message.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.SendSmsCodeEvent;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;

import de.greenrobot.event.EventBus;

public class RegisterInterface {

    public static void sendSms(String mobile) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).sendSms(mobile);
            EventBus.getDefault().post(new SendSmsCodeEvent(ApiResponse.orFailed(response)));
        });
    }

    public static void loadRegister(String userName, String password) {
        // Registration without a code goes through the same request, with null as the code.
        loadSmsCodeRegister(userName, password, null);
    }

    public static void loadSmsCodeRegister(String userName, String password, String code) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = ApiResponse.orFailed(HttpUtils.getInstance().getService(CommonApiService.class).register(userName, password, code));
            EventBus.getDefault().post(new RegisterResponseBean(response.success() ? "0" : "1", response.getMessage()));
        });
    }
}
