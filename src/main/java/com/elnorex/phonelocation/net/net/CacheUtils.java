/*
 * Reads and writes the saved user name, password and login data in the shared preferences, with
 * login data stored as Gson JSON under one key. Each getLoginData call parses that JSON again, so
 * a change to the returned object is kept only after setLoginData.
 */
package com.elnorex.phonelocation.net.net;

import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.google.gson.Gson;

import java.util.List;

/**
 * The cached credentials and login data, kept in the shared preferences.
 */
public class CacheUtils {
    private static final Gson GSON = new Gson();

    public static class UserPassword {
        private final String userName;
        private final String password;

        UserPassword(String userName, String password) {
            this.userName = userName;
            this.password = password;
        }

        public String getUserName() {
            return userName;
        }

        public String getPassword() {
            return password;
        }
    }

    public static UserPassword getUserPassword() {
        return new UserPassword((String) SharePreferenceUtils.get("user_name", ""), (String) SharePreferenceUtils.get("password", ""));
    }

    public static void setUserNamePassword(String userName, String password) {
        SharePreferenceUtils.put("user_name", userName);
        SharePreferenceUtils.put("password", password);
    }

    public static LoginVO getLoginData() {
        // Gson returns null for the empty default, as before the first login. An empty LoginVO
        // with null fields is then returned instead, so callers need no null check.
        LoginVO loginVO = GSON.fromJson((String) SharePreferenceUtils.get("login_data", ""), LoginVO.class);
        return loginVO == null ? new LoginVO() : loginVO;
    }

    public static void setLoginData(LoginVO loginVO) {
        SharePreferenceUtils.put("login_data", GSON.toJson(loginVO));
    }

    public static boolean isRefreshTokenValid() {
        LoginVO loginVO = getLoginData();
        // The expiry is compared with System.currentTimeMillis, so it must be in epoch
        // milliseconds; an unset expiry of 0 counts as expired.
        return loginVO.getEncryptedRefreshToken() != null && loginVO.getRefreshTokenExpireTime() > System.currentTimeMillis();
    }

    public static boolean canUse(FeatureEnum feature) {
        List<String> features = getLoginData().getFeatures();
        // Matches the enum constant's name as text, for example LOCATION against "LOCATION"; with
        // no feature list the result is false.
        return features != null && features.contains(feature.name());
    }
}
