/*
 * Starts a login. With the one-key switch off, it opens the password screen. Otherwise it trades
 * the one-key SDK token for login data on the network pool, caches that data and runs the callback
 * on the main thread. On failure it falls back to the password screen.
 */
package com.elnorex.phonelocation.one_click_login;

import android.content.Context;
import android.content.Intent;

import com.elnorex.phonelocation.activity.login.LoginActivity;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.SysConfigEnum;
import com.elnorex.phonelocation.stub.OneKeySdk;

/**
 * One-key login by the phone's own number when the config turns it on, else the password login
 * screen, which is also the way out when a one-key login fails.
 */
public class LoginUtil {

    public static void startLogin(Context context, Runnable callback) {
        // The application context outlives the caller, since it is used later from a background
        // thread.
        Context appContext = context.getApplicationContext();
        // Before any login data is cached, the config map is null, so the default of false sends
        // the user to the password screen.
        if (!CacheUtils.getLoginData().getConfigBoolean(SysConfigEnum.USE_PHONE_ONEKEY_LOGIN)) {
            openLoginActivity(appContext);
            return;
        }
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class).oneKeyLogin(OneKeySdk.getLoginToken());
            if (response != null && response.success()) {
                // Only the user name is kept, with an empty password.
                CacheUtils.setUserNamePassword(response.getData().getUserName(), "");
                CacheUtils.setLoginData(response.getData());
                // The callback runs only on success; after a failure it is never called.
                AppExecutors.runOnUi(callback);
            } else {
                openLoginActivity(appContext);
            }
        });
    }

    private static void openLoginActivity(Context context) {
        AppExecutors.runOnUi(() -> context.startActivity(new Intent(context, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)));
    }
}
