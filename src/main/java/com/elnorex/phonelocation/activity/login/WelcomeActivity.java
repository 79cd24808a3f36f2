/*
 * Acts as the launch gate. On first run it shows a consent dialog: agreeing stores
 * is_read_protocol and continues, and refusing closes the app screen. initConfig then sets up
 * one-key login, the app name, version and icon, application data, and a config request. The
 * ConfigEvent reply stores the SMS-code flag and the config map in the cached login data, then
 * autoLogin picks one of three paths: the one-key refresh token, one-key login, or password login.
 * When no user is cached, or when an AutoLoginEvent arrives, the handler delays the next step so
 * the screen stays visible until 1.5 s after mTime.
 */
package com.elnorex.phonelocation.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnorex.phonelocation.MainActivity2;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.WelcomeInterface;
import com.elnorex.phonelocation.bean.eventbus.AutoLoginEvent;
import com.elnorex.phonelocation.bean.eventbus.ConfigEvent;
import com.elnorex.phonelocation.dialog.FirstProtocolDialog;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.AlyunRefreshTokenDto;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.SysConfigEnum;
import com.elnorex.phonelocation.one_click_login.LoginUtil;
import com.elnorex.phonelocation.one_click_login.OneKeyLoginUtils;
import com.elnorex.phonelocation.util.AESUtil;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.RSAUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.Map;
import java.util.Objects;

public class WelcomeActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        // Subscribing before protocol() matters because initConfig may run right away, and its
        // config request answers through ConfigEvent.
        EventBus.getDefault().register(this);
        protocol();
    }

    private void protocol() {
        // The stored default is false, so the first launch shows the dialog; the cast requires the
        // stored value to be a Boolean.
        boolean isReadProtocol = (boolean) SharePreferenceUtils.get("is_read_protocol", false);

        if (isReadProtocol) {
            initConfig();
            return;
        }

        new FirstProtocolDialog(this).setListener(new FirstProtocolDialog.ProtocolClickListener() {
            @Override
            public void onConsent() {
                SharePreferenceUtils.put("is_read_protocol", true);
                initConfig();
            }

            @Override
            public void onReject() {
                finish();
            }
        }).show();
    }

    private void initConfig() {
        new OneKeyLoginUtils().init(this, null);
        initView();
        MyApplication.initData(getApplicationContext());
        WelcomeInterface.getConfig();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void configEventBus(ConfigEvent event) {
        // Types 0 and 1 are failures that stop here with a toast, leaving the user on this screen
        // with no login; any other type continues.
        if (event.getType() == 0) {
            Toast.makeText(this, "网络未打开，请打开网络重试", Toast.LENGTH_SHORT).show();
            return;
        }

        if (event.getType() == 1) {
            Toast.makeText(this, "请求配置失败，请重新打开App", Toast.LENGTH_SHORT).show();
            return;
        }

        Map<String, String> configs = event.getMap();
        // A missing map or key stores false. Boolean.parseBoolean is true only for "true" in any
        // letter case, so "1" or "yes" store false.
        if (configs != null && configs.containsKey("need_sms_verification_code")) {
            boolean needSmsVerificationCode = Boolean.parseBoolean(event.getMap().get("need_sms_verification_code"));
            SharePreferenceUtils.put("need_sms_verification_code", needSmsVerificationCode);
        } else {
            SharePreferenceUtils.put("need_sms_verification_code", false);
        }

        LoginVO loginData = CacheUtils.getLoginData();
        // The event's map replaces the cached configs and is saved before autoLogin, because
        // login() reads USE_PHONE_ONEKEY_LOGIN from this cached data.
        loginData.setConfigs(event.getMap());

        CacheUtils.setLoginData(loginData);

        autoLogin();
    }

    /**
     * The start time for both minimum-delay calculations: 1500 ms minus the time elapsed since
     * autoLogin began.
     */
    private long mTime = 0;

    private void autoLogin() {
        mTime = System.currentTimeMillis();

        final String userName = CacheUtils.getUserPassword().getUserName();
        final String password = CacheUtils.getUserPassword().getPassword();

        // Only the user name decides the path; the password is passed on as stored, even if empty.
        if (!TextUtils.isEmpty(userName)) {
            login(userName, password);
            return;
        }

        // keep the welcome screen visible for at least 1.5 seconds
        long delayTime = 1500L - (System.currentTimeMillis() - mTime);
        // mTime was set just above, so the delay is close to 1500 ms. Removing pending what=0
        // messages first keeps only one queued.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, delayTime < 0 ? 0 : delayTime);
    }

    private void login(String userName, String password) {
        // With one-key login enabled, a valid cached refresh token is exchanged for a new session,
        // or else the one-key login flow starts. Otherwise the password login result returns later
        // as an AutoLoginEvent.
        if (CacheUtils.getLoginData().getConfigBoolean(SysConfigEnum.USE_PHONE_ONEKEY_LOGIN)) {
            if (CacheUtils.isRefreshTokenValid()) {
                refreshToken(CacheUtils.getLoginData().getEncryptedRefreshToken());
            } else {
                LoginUtil.startLogin(this, () -> {
                    startActivity(new Intent(this, MainActivity2.class));
                    finish();
                });
            }
        } else {
            WelcomeInterface.Login(userName, password);
        }
    }


    /**
     * Runs on the network executor. It creates a fresh AES key, encrypts it with RSA, encrypts the
     * token with that key and sends both. The token in the reply is decrypted with the same key
     * before the login data is cached. A non-success reply is thrown as IllegalStateException, so
     * it shares the catch block's toast, and UI work is posted back with runOnUi.
     */
    public void refreshToken(String refreshToken) {
        AppExecutors.runNetworkIO(() -> {
            try {
                String aesKey = AESUtil.generateKey();
                //每次请求动态秘钥
                String encryptedKey = RSAUtil.encrypt(aesKey);
                String encryptedToken = AESUtil.encrypt(refreshToken, aesKey);
                AlyunRefreshTokenDto refreshDto = new AlyunRefreshTokenDto(encryptedToken, encryptedKey);
                DataResponse<LoginVO> refreshResponse = HttpUtils.getInstance().getService(CommonApiService.class).alyunRefreshToken(refreshDto);
                if (refreshResponse.success()) {
                    LoginVO loginVO = refreshResponse.getData();
                    final String token = AESUtil.decrypt(loginVO.getEncryptedRefreshToken(), aesKey);
                    // The decrypted token is stored back into the same field before the whole
                    // LoginVO is cached.
                    loginVO.setEncryptedRefreshToken(token);
                    CacheUtils.setLoginData(loginVO);
                    AppExecutors.runOnUi(() -> {
                        startActivity(new Intent(this, MainActivity2.class));
                        finish();
                    });
                    Log.e("url", "刷新token成功");
                } else {
                    throw new IllegalStateException(refreshResponse.getMessage());
                }
            } catch (Exception e) {
                AppExecutors.runOnUi(() -> Toast.makeText(this, "登录失败，请退出重试", Toast.LENGTH_SHORT).show());
                e.printStackTrace();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(AutoLoginEvent autoLoginEvent) {
        // The delay is measured from mTime in autoLogin: a reply after 400 ms waits 1100 ms, and a
        // reply after 2000 ms gives -500, clamped to 0.
        long delayTime = 1500L - (System.currentTimeMillis() - mTime);
        handler.removeMessages(1);
        Message message = new Message();
        message.what = 1;
        message.obj = autoLoginEvent;
        handler.removeMessages(message.what);
        handler.sendMessageDelayed(message, delayTime < 0 ? 0 : delayTime);
    }

    /**
     * Objects.requireNonNull throws a NullPointerException if getAppInfo returns null, so the icon
     * line needs app info to be present.
     */
    private void initView() {
        ((TextView) findViewById(R.id.tvName)).setText(PublicUtil.getAppName());
        ((TextView) findViewById(R.id.tvVersionName)).setText("版本：V" + PublicUtil.getVersionName());
        ((ImageView) findViewById(R.id.ivImage)).setImageResource(Objects.requireNonNull(PublicUtil.getAppInfo()).applicationInfo.icon);
    }

    @Override
    protected void onDestroy() {
        // Removing queued messages stops a delayed what=0 or what=1 from starting activities after
        // this screen is gone.
        handler.removeCallbacksAndMessages(null);
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    /**
     * what=0 means no cached user, and what=1 carries an AutoLoginEvent; both call newDeviceUser
     * first. Only a non-null, successful event goes straight to MainActivity2; every other case
     * starts LoginUtil.startLogin, whose callback opens MainActivity2 and closes this screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    WelcomeInterface.newDeviceUser();
                    LoginUtil.startLogin(WelcomeActivity.this, () -> {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity2.class));
                        finish();
                    });
                    break;
                case 1:
                    WelcomeInterface.newDeviceUser();
                    AutoLoginEvent autoLoginEvent = (AutoLoginEvent) msg.obj;
                    if (autoLoginEvent != null && autoLoginEvent.isSuccess()) {
                        startActivity(new Intent(WelcomeActivity.this, MainActivity2.class));
                        finish();
                    } else {
                        LoginUtil.startLogin(WelcomeActivity.this, () -> {
                            startActivity(new Intent(WelcomeActivity.this, MainActivity2.class));
                            finish();
                        });
                    }
                    break;
            }
        }
    };
}
