package com.elnorex.phonelocation.help;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class FreeExpireHelp {

    public static boolean isNeedSmsCode() {
        return (boolean) SharePreferenceUtils.get("need_sms_verification_code", false);
    }

    /**
     * Whether the server's config asks for payment before the paid features.
     */
    public static boolean isNeedPay() {
        return CacheUtils.getLoginData().getConfigBoolean("need_pay", true);
    }
}
