/*
 * Wraps the friend endpoints of the common API service. Every call runs on the network executor
 * and reports through the EventBus instead of returning a value. The private check method decides
 * success and, on failure, schedules a toast of the reply's message on the UI thread.
 */
package com.elnorex.phonelocation.activity.InterfaceManager;

import com.elnorex.phonelocation.bean.eventbus.FollowEvent;
import com.elnorex.phonelocation.bean.eventbus.FollowListEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.FollowFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.MyApplication;

import de.greenrobot.event.EventBus;

/**
 * A failed call shows why; a failed page comes as an empty one, other failures post nothing.
 */
public class FriendInterface {

    /**
     * The service is fetched anew for each request rather than held in a field.
     */
    private static CommonApiService service() {
        return HttpUtils.getInstance().getService(CommonApiService.class);
    }

    public static void friendList(FriendListDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = service().friendList(dto);
            // The page is posted bare, with no wrapper event, unlike followFriendList's
            // FollowListEvent. Subscribers therefore distinguish the two results by event type.
            EventBus.getDefault().post(check(response) ? response.getData() : new PagedList<UserVO>());
        });
    }

    public static void followFriendList(FollowFriendDto dto) {
        AppExecutors.runNetworkIO(() -> {
            DataResponse<PagedList<UserVO>> response = service().followFriendList(dto);
            if (check(response)) {
                EventBus.getDefault().post(new FollowListEvent(response.getData()));
            }
        });
    }

    public static void followFriend(UpdateFriendRemarkDto dto, boolean follow) {
        AppExecutors.runNetworkIO(() -> {
            // Both values of follow post the same FollowEvent that a remark update posts, so
            // subscribers cannot tell these outcomes apart.
            if (check(service().followFriend(dto, follow))) {
                EventBus.getDefault().post(new FollowEvent());
            }
        });
    }

    public static void updateFriendRemark(UpdateFriendRemarkDto dto) {
        AppExecutors.runNetworkIO(() -> {
            if (check(service().updateFriendRemark(dto))) {
                EventBus.getDefault().post(new FollowEvent());
            }
        });
    }

    private static boolean check(ApiResponse response) {
        // Normalised once so that the toast and the returned flag come from the same reply.
        ApiResponse reply = ApiResponse.orFailed(response);
        if (!reply.success()) {
            // Uses the application context because these static helpers hold no activity.
            AppExecutors.runOnUi(() -> T.showShort(MyApplication.appContext, reply.getMessage()));
        }
        return reply.success();
    }
}
