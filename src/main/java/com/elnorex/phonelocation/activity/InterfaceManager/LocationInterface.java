/*
 * Asks the server, on the network executor, for the location of the named user with the given
 * type. The result is always posted as a RequestLocationEvent, after the reply has been passed
 * through orFailed, whether the call succeeded or failed.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.RequestLocationEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;

import de.greenrobot.event.EventBus;

public class LocationInterface {

    public static void requestGetLocation(String userName, int type) {
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = HttpUtils.getInstance().getService(CommonApiService.class).requestGetLocation(userName, type);
            EventBus.getDefault().post(new RequestLocationEvent(ApiResponse.orFailed(response)));
        });
    }
}
