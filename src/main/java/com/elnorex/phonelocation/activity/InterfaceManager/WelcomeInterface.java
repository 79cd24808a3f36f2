/*
 * Startup calls for the welcome flow. Auto-login reuses LoginInterface.login, so credentials are
 * cached as for a manual login, and posts only a success flag. The config fetch posts one of three
 * ConfigEvent outcomes, and newDeviceUser reports the device id without posting any result.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import android.provider.Settings;

import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.NetUtil;

import java.util.Map;

import de.greenrobot.event.EventBus;

public class WelcomeInterface {

    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LoginVO> response = LoginInterface.login(userName, password);
            EventBus.getDefault().post(new AutoLoginEvent(response != null && response.success()));
        });
    }

    public static void getConfig() {
        AppExecutors.runNetworkIO(() -> {
            // An offline start skips the request and posts type 0. This lets subscribers tell a
            // missing network apart from a failed request, which posts type 1.
            if (!NetUtil.isNetWorkAvailable(MyApplication.appContext)) {
                EventBus.getDefault().post(new ConfigEvent(0, null));
                return;
            }
            DataResponse<Map<String, String>> response = HttpUtils.getInstance().getService(CommonApiService.class).getConfig();
            if (response == null || !response.success()) {
                EventBus.getDefault().post(new ConfigEvent(1, null));
            } else {
                EventBus.getDefault().post(new ConfigEvent(2, response.getData()));
            }
        });
    }

    public static void newDeviceUser() {
        // The id is read on the calling thread, before the hop to the network executor.
        String deviceId = Settings.Secure.getString(MyApplication.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        // The reply is discarded, and no event is posted whatever the outcome.
        AppExecutors.runNetworkIO(() -> HttpUtils.getInstance().getService(CommonApiService.class).newDeviceUser(deviceId));
    }
}
