/*
 * Opens MainActivity2 on a page chosen by index through showPage. The tests check the
 * followed-friends list, the cached-file collection, the account page with its sharing switch,
 * links, sign-out and account deletion, and the settings page. Server state is prepared with
 * direct calls from AppTest. refresh calls the current fragment's onRefresh directly instead of
 * pulling the list, and tests that sign out or delete wait for LoginActivity to start.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.login.LoginActivity;
import com.elnorex.phonelocation.activity.setting.AboutActivity;
import com.elnorex.phonelocation.activity.setting.SOSActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.PathUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class PagesTest extends AppTest {
    private MainActivity2 activity;

    /**
     * These tests use page 1 for followed friends, 2 for the collection, 3 for the account page
     * and 4 for settings.
     */
    private void open(int page) {
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        activity.showPage(page);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * The fragment in the container must implement OnRefreshListener, or the cast throws
     * ClassCastException.
     */
    private void refresh() {
        ((OnRefreshListener) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .onRefresh((SmartRefreshLayout) activity.findViewById(R.id.swipeToLoadLayout));
    }

    private void assertOpens(Class<?> screen) throws Exception {
        assertEquals(screen.getName(), nextActivity(activity).getComponent().getClassName());
    }

    private void assertLoginOpens() throws Exception {
        waitFor(() -> {
            // Polls the application's started-activity queue until LoginActivity appears; each
            // poll removes one entry, so earlier starts are skipped.
            android.content.Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
    }

    @Test
    public void followedListShowsTheFollowedFriends() throws Exception {
        loggedIn(newPhone());
        String token = CacheUtils.getLoginData().getToken();
        // The list opens after only the first friend is followed, so it shows one row. The second
        // follow happens while the list is open and shows only after refresh.
        for (int i = 0; i < 2; i++) {
            String friend = newPhone();
            account(friend);
            call("friend/add?userName=" + friend, token);
            call("friend/follow?follow=true&otherUserName=" + friend, token);
            if (i == 0) {
                open(1);
                RecyclerView recycler = activity.findViewById(R.id.recycler);
                waitFor(() -> recycler.getAdapter().getItemCount() == 1);
            }
        }
        refresh();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 2);
    }

    @Test
    public void collectionListsTheCachedFiles() throws Exception {
        open(2);
        waitFor(() -> activity.findViewById(R.id.rl_empty_data).getVisibility() == View.VISIBLE);
        // createNewFile must return true, so track.mp4 must not already exist in the cache
        // directory before the refresh lists it.
        assertTrue(new File(PathUtil.getFileCacheDir(), "track.mp4").createNewFile());
        refresh();
        waitFor(() -> ((RecyclerView) activity.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_data).getVisibility());
    }

    @Test
    public void mineShowsTheAccountAndSwitchesSharing() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        open(3);
        assertEquals("ID:" + phone, text(R.id.tv_username));
        assertEquals("V1.0.0", text(R.id.tv_app_version));
        assertEquals("800000000", text(R.id.tv_kefu));
        // Sharing starts on for a new account. Turning it off asks for confirmation, while turning
        // it back on shows no dialog.
        waitFor(() -> text(R.id.tvLocationStatus).equals("（位置可被查看）"));
        activity.findViewById(R.id.ivTrackSwitch).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> text(R.id.tvLocationStatus).equals("（位置不被查看）"));
        // The server is queried directly, to confirm the stored sharing flag changed and not just
        // the label.
        assertFalse(call("location/isShared?userName=" + phone, CacheUtils.getLoginData().getToken()).get("data").getAsBoolean());
        activity.findViewById(R.id.ivTrackSwitch).performClick();
        waitFor(() -> text(R.id.tvLocationStatus).equals("（位置可被查看）"));

        activity.findViewById(R.id.rl_sos).performClick();
        assertOpens(SOSActivity.class);
        activity.findViewById(R.id.rl_go_web).performClick();
        assertOpens(WebActivity.class);
        activity.findViewById(R.id.rl_yinsi).performClick();
        assertEquals("隐私协议", nextActivity(activity).getStringExtra("title"));

        activity.findViewById(R.id.rl_sign_out).performClick();
        // Idling first lets the sign-out confirmation appear before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLoginOpens();
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }

    private void deleteWith(String password) {
        activity.findViewById(R.id.rl_zhuxiao).performClick();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog opened by rl_zhuxiao is an androidx one, so it is found through ShadowDialog;
        // the input prompt after it is a framework AlertDialog, read through ShadowAlertDialog
        // once the looper has idled.
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(edit).getView()).setText(password);
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void accountDeletionNeedsThePassword() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        open(3);
        // A blank password is refused on the device with a toast, before any server call.
        deleteWith(" ");
        waitForToast("请在输入框输入完成");
        deleteWith("wrong123");
        // Nothing is awaited after a wrong password, so a fixed sleep gives the request time
        // before the test checks that the cached user is unchanged.
        Thread.sleep(500);
        assertEquals(phone, CacheUtils.getUserPassword().getUserName());
        deleteWith("abc123");
        assertLoginOpens();
        assertEquals("用户名或密码错误", call("user/login?userName=" + phone + "&password=abc123", null).get("message").getAsString());
    }

    @Test
    public void oneKeyDeletionChecksThePhoneNumber() throws Exception {
        String phone = newPhone();
        oneKeyLoggedIn(phone);
        open(3);
        // For a one-key account the prompt takes the phone number instead of a password, and a
        // different number is refused.
        deleteWith("13999999999");
        waitForToast("输入手机号不正确");
        deleteWith(phone);
        assertLoginOpens();
        // After deletion the server rejects the old token.
        assertEquals("请重新登录", call("friend/list", CacheUtils.getLoginData().getToken()).get("message").getAsString());
    }

    @Test
    public void settingShowsTheUserAndLogsOut() throws Exception {
        String phone = newPhone();
        loggedIn(phone);
        // The preference is set before open, so the settings page shows it in the checkbox when it
        // is created.
        SharePreferenceUtils.put("is_save_history", true);
        open(4);
        assertEquals(phone, text(R.id.tvName));
        assertEquals("1.0.0", text(R.id.tvVersion));
        assertEquals("普通用户", text(R.id.tvUserType));
        CheckBox history = activity.findViewById(R.id.radioButton);
        assertTrue(history.isChecked());
        // Unchecking the box writes false at once, which is why get returns false despite its true
        // default.
        history.setChecked(false);
        assertFalse((boolean) SharePreferenceUtils.get("is_save_history", true));
        activity.findViewById(R.id.aboutRelative).performClick();
        assertOpens(AboutActivity.class);
        activity.findViewById(R.id.protocolRelative).performClick();
        assertOpens(ProtocolActivity.class);
        activity.findViewById(R.id.btLogout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertLoginOpens();
        assertEquals("", CacheUtils.getUserPassword().getUserName());
    }
}
