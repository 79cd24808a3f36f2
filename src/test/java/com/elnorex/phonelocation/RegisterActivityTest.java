/*
 * Tests RegisterActivity with and without SMS verification, and its agreement link. open fills in
 * a valid password, ticks the agreement box and sets the given phone.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.login.RegisterActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTest {

    private RegisterActivity open(String phone) {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.account_edt)).setText(phone);
        ((EditText) activity.findViewById(R.id.pwd_edt)).setText("abc123");
        ((CheckBox) activity.findViewById(R.id.cb_protocol)).setChecked(true);
        return activity;
    }

    @Test
    public void registersWithoutCode() throws Exception {
        RegisterActivity activity = open(newPhone());
        // Under the default config from AppTest's setup, the code row is hidden and a successful
        // registration finishes the screen.
        assertEquals(View.GONE, activity.findViewById(R.id.rlVerificationCode).getVisibility());
        activity.findViewById(R.id.rl_register).performClick();
        waitForToast("注册成功!");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void registersWithSmsCode() throws Exception {
        // The flag is set on the server and in local preferences, so the activity built next shows
        // the code row.
        server.config.put("need_sms_verification_code", "true");
        SharePreferenceUtils.put("need_sms_verification_code", true);
        String phone = newPhone();
        // Starting with a seven-digit number makes the first send refuse it; the valid phone is
        // typed afterwards.
        RegisterActivity activity = open("1380000");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rlVerificationCode).getVisibility());
        TextView send = activity.findViewById(R.id.tv_verification_code);
        send.performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        ((EditText) activity.findViewById(R.id.account_edt)).setText(phone);
        send.performClick();
        waitForToast("验证码已发送到您的手机");
        // After a send, the button shows a countdown that ends in the seconds character.
        assertTrue(send.getText().toString().endsWith("秒"));
        activity.findViewById(R.id.rl_register).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        EditText code = activity.findViewById(R.id.etVerification);
        // Picks a code that differs from the one the server issued: 111111 if the issued code is
        // 000000, otherwise 000000.
        code.setText("000000".equals(server.smsCode(phone)) ? "111111" : "000000");
        activity.findViewById(R.id.rl_register).performClick();
        waitForToast("验证码错误");
        // server.smsCode gives the code issued to this phone, so this third attempt registers.
        code.setText(server.smsCode(phone));
        activity.findViewById(R.id.rl_register).performClick();
        waitForToast("注册成功!");
    }

    @Test
    public void protocolSpanOpensAgreement() throws Exception {
        RegisterActivity activity = open("");
        TextView protocol = activity.findViewById(R.id.tv_protocol);
        // Finds a ClickableSpan that covers characters 5 to 13 of the protocol text and fires it
        // directly, without a touch.
        ClickableSpan[] spans = ((android.text.Spanned) protocol.getText()).getSpans(5, 13, ClickableSpan.class);
        spans[0].onClick(protocol);
        assertEquals(WebActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }
}
