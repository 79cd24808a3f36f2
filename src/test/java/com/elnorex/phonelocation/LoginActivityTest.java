/*
 * Checks LoginActivity's input validation, successful and failed password logins, automatic login
 * from cached credentials, and the links to registration and the agreements. Each account is
 * registered on the local server first.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;

import android.widget.CheckBox;
import android.widget.EditText;

import com.elnorex.phonelocation.activity.login.LoginActivity;
import com.elnorex.phonelocation.activity.login.RegisterActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTest {

    /**
     * A new activity is built for every attempt, so each case starts from a freshly set-up screen.
     */
    private LoginActivity login(String user, String password) {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_edt)).setText(user);
        ((EditText) activity.findViewById(R.id.pwd_edt)).setText(password);
        activity.findViewById(R.id.rl_login).performClick();
        return activity;
    }

    @Test
    public void checksRunInOrder() {
        // Each row passes every earlier check and fails the next one, so the toast shows the order
        // of the checks. For example, 12345678 has eight characters, so it passes the
        // six-character minimum and only then fails the phone-number rule.
        String[][] cases = {
                {"", "", "用户名不能为空"},
                {"13800000000", " ", "密码不能为空"},
                {"13800", "abc123", "用户名不能少于6位"},
                {"13800000000", "abc", "密码不能少于6位"},
                {"13800000000", "abc12345678901234", "密码不能超过16位"},
                {"12345678", "abc123", "用户名只能输入手机号码"},
                {"13800000000", "abc12$", "密码只能输入字母和数字"}};
        for (String[] c : cases) {
            login(c[0], c[1]);
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        // Input that passes every field check is still refused while the agreement box is
        // unchecked.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(false);
        ((EditText) activity.findViewById(R.id.account_edt)).setText("13800000000");
        ((EditText) activity.findViewById(R.id.pwd_edt)).setText("abc123");
        activity.findViewById(R.id.rl_login).performClick();
        assertEquals("请同意我们的用户使用协议才能注册", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goodCredentialsOpenMainAndAreCached() throws Exception {
        String phone = newPhone();
        account(phone);
        // The credentials typed here are the ones account registered, and the next started
        // activity must be MainActivity2.
        assertEquals(MainActivity2.class.getName(), nextActivity(login(phone, "abc123")).getComponent().getClassName());
        // The typed user name and the server's login data are both cached.
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        assertEquals(phone, CacheUtils.getLoginData().getUserName());
    }

    @Test
    public void wrongPasswordShowsMessageAndClearsIt() throws Exception {
        String phone = newPhone();
        account(phone);
        LoginActivity activity = login(phone, "wrong123");
        waitForToast("用户名或密码错误");
        // On failure only the password field is cleared, and the account stays for another try.
        assertEquals("", ((EditText) activity.findViewById(R.id.pwd_edt)).getText().toString());
        assertEquals(phone, ((EditText) activity.findViewById(R.id.account_edt)).getText().toString());
    }

    @Test
    public void cachedCredentialsLogInAtOnce() throws Exception {
        String phone = newPhone();
        account(phone);
        // With credentials already cached, the activity logs in during setup without any typing or
        // clicking.
        CacheUtils.setUserNamePassword(phone, "abc123");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity2.class.getName(), nextActivity(activity).getComponent().getClassName());
    }

    @Test
    public void linksOpenTheirScreens() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.register).performClick();
        assertEquals(RegisterActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        activity.findViewById(R.id.tvProtocol1).performClick();
        assertEquals(WebActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
        activity.findViewById(R.id.tvPrivate).performClick();
        // The privacy link also opens WebActivity, so it is told apart by its title extra.
        assertEquals("隐私协议", nextActivity(activity).getStringExtra("title"));
    }
}
