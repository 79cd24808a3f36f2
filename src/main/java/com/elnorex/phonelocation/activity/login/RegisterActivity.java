/*
 * Handles sign-up by phone number and password, with an SMS code step that is on or off according
 * to FreeExpireHelp.isNeedSmsCode(), read once when the views are set up. Tapping the code label
 * requests an SMS for a number that passes isPhone; a successful SendSmsCodeEvent then starts a
 * 90-second countdown that locks the label. The register button runs register()'s checks, then
 * loadRegister chooses the SMS-code call or the plain call using the same flag. A
 * RegisterResponseBean with result code "0" shows a toast and closes the screen; otherwise the
 * server message is shown.
 */
package com.elnorex.phonelocation.activity.login;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.RegisterInterface;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.bean.eventbus.SendSmsCodeEvent;
import com.elnorex.phonelocation.help.FreeExpireHelp;
import com.elnorex.phonelocation.net.RegisterResponseBean;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;
import com.elnorex.phonelocation.util.TextViewUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * 注册
 */

public class RegisterActivity extends BaseActivity {

    private EditText username_edt;
    private EditText password_edt;
    private RelativeLayout register;
    private TextView tvProtocol;
    private CheckBox cbProtocol;
    private MyCountDownTimer myCountDownTimer;
    private ProgressDialog loadingDialog;

    private LinearLayout rlVerificationCode;
    private EditText etVerification;
    private TextView tvVerificationCode;
    /**
     * Set once in initViews; it decides both whether the code row is visible and which register
     * request loadRegister sends, so the two always agree.
     */
    private boolean isShowVerificationCode;

    @Override
    protected int layoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void initView() {
        EventBus.getDefault().register(this);
        setTitle("注册");
        showBack();
        loadingDialog = new ProgressDialog(this);
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 90000 ms in 1000 ms steps; onTick shows whole seconds by integer division, so 45500 ms
        // remaining displays "45秒".
        myCountDownTimer = new MyCountDownTimer(90000, 1000);
        initViews();
    }

    private void initViews() {
        isShowVerificationCode = FreeExpireHelp.isNeedSmsCode();
        username_edt = findViewById(R.id.account_edt);
        cbProtocol = findViewById(R.id.cb_protocol);
        etVerification = findViewById(R.id.etVerification);
        tvVerificationCode = findViewById(R.id.tv_verification_code);
        rlVerificationCode = findViewById(R.id.rlVerificationCode);
        password_edt = findViewById(R.id.pwd_edt);
        register = findViewById(R.id.rl_register);
        tvProtocol = findViewById(R.id.tv_protocol);

        register.setOnClickListener(this);
        findViewById(R.id.tvPrivate).setOnClickListener(this);

        // Makes a colored, clickable span of the tv_protocol string, bounded by the two index
        // arguments, that opens WebActivity when tapped.
        TextViewUtils.setSpan(tvProtocol, R.string.tv_protocol, true, R.color.color0092D5, 5, 13, view -> {
                    startActivity(new Intent(this, WebActivity.class));
        }
        );

        rlVerificationCode.setVisibility(isShowVerificationCode ? View.VISIBLE : View.GONE);
        tvVerificationCode.setOnClickListener((view -> {
            // The number is read as typed and checked only with isPhone; an invalid one shows a
            // toast and sends nothing. The countdown is not started here but only when the send
            // succeeds.
            String mobile = username_edt.getText().toString();
            if (AppValidationMgr.isPhone(mobile)) {
                RegisterInterface.sendSms(mobile);
            } else {
                Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
            }
        }));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_register:
                register();
                break;
            case R.id.tvProtocol:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.tvPrivate:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run in order and stop at the first failure: agreement checked, network, empty user
     * name, empty password, password length 6 to 16, user name passes isPhone, no special
     * characters in the password. For example, "1234567" as password with a non-phone user name
     * passes the length checks and fails at isPhone.
     */
    private void register() {

        if (!cbProtocol.isChecked()) {
            T.showShort(this, "请同意我们的用户使用协议才能注册");
            return;
        }

        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请链接网络");
            return;
        }
        username = username_edt.getText().toString().trim();
        password = password_edt.getText().toString().trim();
        if (TextUtils.isEmpty(username)) {
            T.showShort(this, getString(R.string.username_not_null));
            return;
        }

        if (TextUtils.isEmpty(password)) {
            T.showShort(this, getString(R.string.password_not_null));
            return;
        }

        if (password.length() < 6) {
            T.showShort(this, getString(R.string.password_length_not_short_six));
            return;
        }
        if (password.length() > 16) {
            T.showShort(this, getString(R.string.confirm_password_length_not_long_32));
            return;
        }

        if (!AppValidationMgr.isPhone(username)) {
            T.showShort(this, getString(R.string.username_only_input_phone_number));
            return;
        }


        if (AppValidationMgr.hasSpecialCharacter(password)) {
            T.showShort(this, getString(R.string.password_only_input_char_and_number));
            return;
        }
        loadRegister();
    }

    private void loadRegister() {
        // The SMS path only rejects an empty code, and it does not show the loading dialog; only
        // the plain path shows it.
        if (isShowVerificationCode) {
            String phoneCode = etVerification.getText().toString();
            if (TextUtils.isEmpty(phoneCode)) {
                Toast.makeText(this, "验证码不能为空", Toast.LENGTH_SHORT).show();
                return;
            }
            RegisterInterface.loadSmsCodeRegister(username, password, phoneCode);
        } else {
            loadingDialog.show();
            RegisterInterface.loadRegister(username, password);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the timer stops later ticks from updating the label of a destroyed screen.
        myCountDownTimer.cancel();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Returns null when the package is not found; the exception is only printed.
     */
    private String getVersionName(Context context, String pkName) {
        String versionName = null;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(pkName, 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void registerEventBus(RegisterResponseBean responseBean) {
        loadingDialog.dismiss();
        // The head is read with no null check, so every RegisterResponseBean handled here must
        // carry a head.
        if ("0".equals(responseBean.getHead().getResultCode())) {
            T.showShort(this, "注册成功!");
            finish();
        } else {
            T.showShort(this, responseBean.getHead().getResultMsg());
        }
    }


    /**
     * Each tick disables the code label and shows the seconds left; onFinish enables it again with
     * the text "重新获取", so another code can be requested.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            tvVerificationCode.setClickable(false);
            tvVerificationCode.setText(millisUntilFinished / 1000 + "秒");
        }

        @Override
        public void onFinish() {
            tvVerificationCode.setText("重新获取");
            tvVerificationCode.setClickable(true);
        }
    }

    /**
     * Set by register() after trimming and read by loadRegister, which therefore must run only
     * after register() has passed its checks.
     */
    private String username;
    private String password;

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void sendSmsEventBus(SendSmsCodeEvent event) {
        // A null event is ignored. On failure, the "" + concatenation turns a null message into
        // the text "null" rather than throwing.
        if (event != null) {
            ApiResponse response = event.getApiResponse();
            if (response.success()) {
                Toast.makeText(this, "验证码已发送到您的手机", Toast.LENGTH_SHORT).show();
                myCountDownTimer.start();
            } else {
                Toast.makeText(this, "" + response.getMessage(), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
