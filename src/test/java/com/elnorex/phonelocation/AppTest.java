package com.elnorex.phonelocation;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.stub.ServerStub;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import de.greenrobot.event.EventBus;

/**
 * Runs the app against the server stand-in on this machine, as the app's setting points at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    static ServerStub server;
    static int users = 0;

    @Before
    public void startServer() throws Exception {
        if (server == null) {
            server = ServerStub.start(8080, new HashMap<>());
        }
        server.config.put("need_sms_verification_code", "false");
        server.config.put("use_phone_onekey_login", "false");
        server.config.put("need_pay", "true");
        // A fresh bus, so that screens left by earlier tests get no events.
        java.lang.reflect.Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }

    static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> ShadowToast.showedToast(text));
    }

    static AlertDialog dialog(String message) throws InterruptedException {
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static Intent nextActivity(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A phone number no test has used yet.
     */
    static String newPhone() {
        return String.format("1380000%04d", ++users);
    }

    /**
     * A call to the server as another phone would make it.
     */
    static JsonObject call(String path, String token) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL("http://localhost:8080/" + path).openConnection();
        connection.setRequestMethod("POST");
        connection.setRequestProperty("token", token == null ? "" : token);
        return new Gson().fromJson(new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8), JsonObject.class);
    }

    /**
     * Registers a user on the server and logs them in as their own phone would, giving the login data.
     */
    static JsonObject account(String phone) throws Exception {
        call("user/register?userName=" + phone + "&password=abc123", null);
        return call("user/login?userName=" + phone + "&password=abc123", null).getAsJsonObject("data");
    }

    /**
     * Leaves the app logged in as phone, as a password login does.
     */
    static void loggedIn(String phone) throws Exception {
        CacheUtils.setLoginData(new Gson().fromJson(account(phone), LoginVO.class));
        CacheUtils.setUserNamePassword(phone, "abc123");
    }

    /**
     * Leaves the app logged in as phone by one-key login, with its refresh token.
     */
    static void oneKeyLoggedIn(String phone) throws Exception {
        server.config.put("use_phone_onekey_login", "true");
        CacheUtils.setLoginData(new Gson().fromJson(call("user/oneKeyLogin?token=" + phone, null).get("data"), LoginVO.class));
        CacheUtils.setUserNamePassword(phone, "");
    }
}
