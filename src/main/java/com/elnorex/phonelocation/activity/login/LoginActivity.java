/*
 * Shows the phone-number login form, fills it from the cached user name and password, and starts a
 * login by itself when both cached values are non-empty. Every login, automatic or tapped, goes
 * through onLogin's checks before login() sends the stored fields and shows progress. The reply
 * arrives as a LoginResponseBean event in loginEventBus. A result code of "0" posts
 * LoginSuccessEvent, opens MainActivity2 and closes this screen; any other code shows the server
 * message. The activity is subscribed to EventBus from initView until onDestroy.
 */
package com.elnorex.phonelocation.activity.login;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnorex.phonelocation.MainActivity2;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.InterfaceManager.LoginInterface;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.bean.eventbus.LoginSuccessEvent;
import com.elnorex.phonelocation.dialog.ProtocolDialog;
import com.elnorex.phonelocation.net.LoginResponseBean;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.NetUtil;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class LoginActivity extends BaseActivity {

    private EditText username_edt;
    private EditText password_edt;
    private RelativeLayout login_btn;
    private TextView register;
    private TextView tvProtocol;

    private CheckBox cbProtocol;

    @Override
    protected int layoutId() {
        return R.layout.activity_login;
    }

    /**
     * Hold the cached values at first, then the trimmed field text set by onLogin; login() sends
     * these fields, so they are only current after onLogin has passed every check.
     */
    private String username;
    private String password;

    @Override
    protected void initView() {
        // Subscribing before initData matters because initData may start a login at once, and
        // loginEventBus must already be subscribed to receive the reply.
        EventBus.getDefault().register(this);
        setTitle("登录");
        initViews();
        initData();
    }

    private void initData() {
        username = CacheUtils.getUserPassword().getUserName();
        password = CacheUtils.getUserPassword().getPassword();
        username_edt.setText(username);
        password_edt.setText(password);

        // The automatic login still runs every onLogin check, including the agreement checkbox, so
        // an unchecked box stops it with a toast.
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            onLogin();
        }
    }

    private void initViews() {
        cbProtocol = findViewById(R.id.cb_protocol);
        username_edt = findViewById(R.id.account_edt);
        password_edt = findViewById(R.id.pwd_edt);
        login_btn = findViewById(R.id.rl_login);
        tvProtocol = findViewById(R.id.tvProtocol);

        register = findViewById(R.id.register);

        login_btn.setOnClickListener(this);
        register.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);

        findViewById(R.id.tvProtocol1).setOnClickListener(this);
        findViewById(R.id.tvPrivate).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The base class sees every click first; the switch only adds handling for this screen's
        // own ids.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.register:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.rl_login:
                onLogin();
                break;
            // Both protocol labels open WebActivity with no extras; only the privacy label adds a
            // "title" extra.
            case R.id.tvProtocol:
            case R.id.tvProtocol1:
                startActivity(new Intent(this, WebActivity.class));
                break;
            case R.id.tvPrivate:
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * The checks run in a fixed order and only the first failure is shown: network, empty user
     * name, empty password, each at least 6 characters, password at most 16, user name passes
     * isPhone, password has no special characters, agreement checked. For example, a valid number
     * with password "abc12" fails the 6-character password check and gets no further.
     */
    private void onLogin() {
        if (!NetUtil.isNetWorkAvailable(this)) {
            T.showShort(this, "请链接网络");
            return;
        }
        // Trimming happens before the length checks, so "  12345 " becomes "12345", length 5, and
        // is rejected.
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

        if (username.length() < 6) {
            T.showShort(this, getString(R.string.username_length_not_short_six));
            return;
        }
        if (password.length() < 6) {
            T.showShort(this, getString(R.string.password_length_not_short_six));
            return;
        }

        // Together with the check above, this allows passwords of 6 to 16 characters inclusive.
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
        if (!cbProtocol.isChecked()) {
            T.showShort(this, "请同意我们的用户使用协议才能注册");
            return;
        }
        login();
    }

    private void showProtocolDialog() {
        new ProtocolDialog(this, true).setListener(new ProtocolDialog.OnClickListener() {
            @Override
            public void onCancel() {

            }

            @Override
            public void onOk() {

            }
        }).show();
    }


    private void login() {
        // The progress shown here is hidden at the end of loginEventBus on every branch, including
        // a reply with a null head.
        showProgress();
        LoginInterface.Login(username, password);
    }


    @Subscribe(threadMode = ThreadMode.MainThread)
    public void loginEventBus(LoginResponseBean bean) {
        // Success needs a non-null head and a result code exactly "0"; a null head shows no
        // message and only hides the progress.
        if (bean.getHead() != null && "0".equals(bean.getHead().getResultCode())) {
            EventBus.getDefault().post(new LoginSuccessEvent());
            startActivity(new Intent(this, MainActivity2.class));
            finish();
        } else if (bean.getHead() != null) {
            T.showShort(this, bean.getHead().getResultMsg());
            // The password field is cleared only when the message matches this exact text; the
            // user name is kept.
            if ("用户名或密码错误".equals(bean.getHead().getResultMsg())) {
                password_edt.setText(null);
            }
        }
        hideProgress();
    }

    @Override
        protected void onDestroy() {
            super.onDestroy();
            // Unsubscribing stops login replies from reaching this activity after it is destroyed.
            EventBus.getDefault().unregister(this);
        }
    }
