/*
 * Declares the server's POST endpoints for accounts, friends and location sharing. @Query values
 * go into the URL, while @Body objects are sent as JSON that Gson builds from their private
 * fields.
 */
package com.elnorex.phonelocation.net.net.common;

import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.PagedList;
import com.elnorex.phonelocation.net.net.common.dto.AlyunRefreshTokenDto;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.FollowFriendDto;
import com.elnorex.phonelocation.net.net.common.dto.FriendListDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.common.dto.UpdateFriendRemarkDto;
import com.elnorex.phonelocation.net.net.common.vo.LocationVO;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;

import java.util.Map;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Each call returns the server's reply, or null when the call itself failed.
 */
public interface CommonApiService {

    @POST("user/login")
    DataResponse<LoginVO> login(@Query("userName") String userName, @Query("password") String password);

    /**
     * LoginUtil passes the one-key SDK token here and, on success, caches the returned LoginVO.
     */
    @POST("user/oneKeyLogin")
    DataResponse<LoginVO> oneKeyLogin(@Query("token") String token);

    @POST("user/register")
    ApiResponse register(@Query("userName") String userName, @Query("password") String password, @Query("code") String code);

    @POST("user/sendSms")
    ApiResponse sendSms(@Query("mobile") String mobile);

    /**
     * The map's values are text; LoginVO.getConfigBoolean reads such values with
     * Boolean.parseBoolean.
     */
    @POST("config")
    DataResponse<Map<String, String>> getConfig();

    @POST("device/new")
    ApiResponse newDeviceUser(@Query("deviceId") String deviceId);

    @POST("user/refreshToken")
    DataResponse<LoginVO> alyunRefreshToken(@Body AlyunRefreshTokenDto dto);

    @POST("user/delete")
    ApiResponse deleteUserBySelf(@Body DeleteUserBySelfDto dto);

    /**
     * Paged by FriendListDto at ten users a page; getTotalPages tells how many pages exist.
     */
    @POST("friend/list")
    DataResponse<PagedList<UserVO>> friendList(@Body FriendListDto dto);

    /**
     * FollowFriendDto has no setters, so this always asks for page 0 with 100 users.
     */
    @POST("friend/followList")
    DataResponse<PagedList<UserVO>> followFriendList(@Body FollowFriendDto dto);

    /**
     * Sends the friend in the JSON body and the follow or unfollow choice as a query flag.
     */
    @POST("friend/follow")
    ApiResponse followFriend(@Body UpdateFriendRemarkDto dto, @Query("follow") boolean follow);

    @POST("friend/remark")
    ApiResponse updateFriendRemark(@Body UpdateFriendRemarkDto dto);

    /**
     * data is a Boolean object and is null if the reply leaves it out.
     */
    @POST("location/isShared")
    DataResponse<Boolean> isUserLocationShared(@Body IsUserLocationSharedDto dto);

    @POST("location/setShared")
    ApiResponse setShareMyLocation(@Body SetSharingLocationDto dto);

    @POST("location/request")
    ApiResponse requestGetLocation(@Query("userName") String userName, @Query("type") int type);

    @POST("friend/add")
    ApiResponse addFriend(@Query("userName") String userName);

    @POST("location/get")
    DataResponse<LocationVO> getLocation(@Query("userName") String userName);
}
