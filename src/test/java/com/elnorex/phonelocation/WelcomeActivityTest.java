/*
 * Drives WelcomeActivity under Robolectric through its start-up paths: the consent dialog, loading
 * the server configuration, and choosing the next screen. Consent is stored in preferences under
 * is_read_protocol, and most tests write that key before the activity starts. The server and the
 * waiting helpers are inherited. Because network work finishes off the main thread, tests poll
 * with waitFor, or idle the paused main looper so that posted work and started activities become
 * visible before they assert.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.elnorex.phonelocation.activity.login.LoginActivity;
import com.elnorex.phonelocation.activity.login.WelcomeActivity;
import com.elnorex.phonelocation.help.FreeExpireHelp;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

public class WelcomeActivityTest extends AppTest {

    @Test
    public void launcherShowsConsentThenNameAndVersion() throws Exception {
        // Resolving the package's launch intent shows that WelcomeActivity is the launcher entry.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.elnorex.phonelocation");
        assertEquals(WelcomeActivity.class.getName(), launch.getComponent().getClassName());
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class, launch).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The name and version appear only after the user agrees, and not at once, so the test
        // waits for the name view to fill.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> ((TextView) activity.findViewById(R.id.tvName)).length() > 0);
        assertEquals("手机定位", ((TextView) activity.findViewById(R.id.tvName)).getText().toString());
        assertEquals("版本：V1.0.0", ((TextView) activity.findViewById(R.id.tvVersionName)).getText().toString());
    }

    /**
     * Answers the latest dialog with the positive button to agree or the negative one to decline.
     * It then idles the main looper so that work posted by the click has run before the caller
     * asserts.
     */
    private WelcomeActivity consent(boolean agree) {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        ShadowAlertDialog.getLatestAlertDialog().getButton(agree ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void rejectClosesTheApp() {
        assertTrue(consent(false).isFinishing());
        // The get call falls back to false, so this passes whether the flag was stored as false or
        // never written.
        assertFalse((boolean) SharePreferenceUtils.get("is_read_protocol", false));
    }

    @Test
    public void consentLoadsTheConfig() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, agreeing still stores consent, but the activity shows the
        // no-network toast instead of requesting the configuration.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        consent(true);
        waitForToast("网络未打开，请打开网络重试");
        assertTrue((boolean) SharePreferenceUtils.get("is_read_protocol", false));

        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Stopping and clearing the server makes the configuration request fail. Consent is
        // already stored from the first phase, so this start answers no dialog and still reaches
        // the request.
        server.stop();
        server = null;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitForToast("请求配置失败，请重新打开App");

        // With a fresh server whose configuration marks SMS codes as required, the test waits
        // until that value has been copied into preferences.
        startServer();
        server.config.put("need_sms_verification_code", "true");
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        waitFor(() -> (boolean) SharePreferenceUtils.get("need_sms_verification_code", false));
        assertTrue(FreeExpireHelp.isNeedPay());
    }

    @Test
    public void cachedUserLogsInAfterTheWelcomeTime() throws Exception {
        SharePreferenceUtils.put("is_read_protocol", true);
        String phone = newPhone();
        account(phone);
        CacheUtils.setUserNamePassword(phone, "abc123");
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits until the cached user name and password have produced a login token, then pauses
        // 100 ms in real time before it advances the looper clock.
        waitFor(() -> CacheUtils.getLoginData().getToken() != null);
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Traced: after 400 ms of looper time nothing has started, and after 1500 ms in total
        // MainActivity2 has started. The welcome delay therefore falls between those two points.
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(MainActivity2.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void failedOrNoCachedLoginOpensTheLoginScreen() throws Exception {
        SharePreferenceUtils.put("is_read_protocol", true);
        // Two cases reach the login screen. The first is a fresh number that has no account, so
        // the cached login fails. The second is an empty user name, so there is no cached login at
        // all.
        for (String phone : new String[]{newPhone(), ""}) {
            CacheUtils.setUserNamePassword(phone, "abc123");
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            waitFor(() -> {
                // Each check moves the looper 100 ms ahead. The started activity is read from the
                // application shadow because the built activity is not kept.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
            });
        }
    }

    private Intent startAfterConsent() throws Exception {
        SharePreferenceUtils.put("is_read_protocol", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Peeking leaves the intent in the queue, so the get call below can still return it.
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void oneKeyLoginUsesTheDeviceNumber() throws Exception {
        server.config.put("use_phone_onekey_login", "true");
        String phone = newPhone();
        // The device's line number is set to a fresh phone number. After one-key login, both the
        // cached credentials and the login data carry that number.
        shadowOf((TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number(phone);
        assertEquals(MainActivity2.class.getName(), startAfterConsent().getComponent().getClassName());
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        assertEquals(phone, CacheUtils.getLoginData().getUserName());
    }

    @Test
    public void validRefreshTokenIsExchanged() throws Exception {
        // Sets up a prior one-key login so that a refresh token is cached. Starting the activity
        // must exchange it for a different token that is still valid.
        oneKeyLoggedIn(newPhone());
        String token = CacheUtils.getLoginData().getEncryptedRefreshToken();
        assertEquals(MainActivity2.class.getName(), startAfterConsent().getComponent().getClassName());
        assertNotEquals(token, CacheUtils.getLoginData().getEncryptedRefreshToken());
        assertTrue(CacheUtils.isRefreshTokenValid());
    }

    @Test
    public void refusedOrFailedRefreshShowsLoginFailed() throws Exception {
        oneKeyLoggedIn(newPhone());
        LoginVO loginVO = CacheUtils.getLoginData();
        // A refresh token that cannot be decrypted is rejected, and the activity shows the
        // login-failed toast.
        loginVO.setEncryptedRefreshToken("refused");
        CacheUtils.setLoginData(loginVO);
        SharePreferenceUtils.put("is_read_protocol", true);
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        waitForToast("登录失败，请退出重试");
        // Toasts are cleared so the second wait cannot match the first toast. The server is then
        // stopped, so a direct refresh call fails on the network and must show the same message.
        ShadowToast.reset();
        server.stop();
        server = null;
        activity.refreshToken("any");
        waitForToast("登录失败，请退出重试");
    }
}
