package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;

import de.greenrobot.event.EventBus;

/**
 * Logs in on the network executor and posts a LoginResponseBean whose code is "0" on success and
 * "1" otherwise, together with the reply's message. The package-private login helper does the
 * request and the caching.
 */
public class LoginInterface {

    public static void Login(String userName, String password) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = ApiResponse.orFailed(login(userName, password));
            EventBus.getDefault().post(new LoginResponseBean(response.success() ? "0" : "1", response.getMessage()));
        });
    }

    /**
     * Keeps the credentials and the login data on success.
     */
    static DataResponse<LoginVO> login(String userName, String password) {
        // Runs the request on the calling thread. It is shared with WelcomeInterface's auto-login,
        // and both callers invoke it from the network executor, so both paths cache credentials
        // the same way.
        DataResponse<LoginVO> response = HttpUtils.getInstance().getService(CommonApiService.class).login(userName, password);
        // A null reply counts as failure and leaves the cache untouched.
        if (response != null && response.success()) {
            CacheUtils.setUserNamePassword(userName, password);
            CacheUtils.setLoginData(response.getData());
        }
        return response;
    }
}
