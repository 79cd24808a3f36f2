/*
 * Builds single screens directly with Robolectric: the text pages, the SOS dialer, adding a
 * friend, and viewing a friend's location after the friend agrees. The last two tests keep
 * MainActivity2 alive. This lets them check that the friend list reloads and that a later tap sees
 * the friend's reply.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.location.LocationActivity2;
import com.elnorex.phonelocation.activity.setting.AboutActivity;
import com.elnorex.phonelocation.activity.setting.SOSActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ScreensTest extends AppTest {

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static String content(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tvContent)).getText().toString();
    }

    @Test
    public void textScreensShowTheirText() {
        Activity privacy = start(WebActivity.class, new Intent().putExtra("title", "隐私协议"));
        assertEquals("隐私协议", privacy.getTitle());
        assertTrue(content(privacy).startsWith("隐私协议"));
        assertTrue(content(start(ProtocolActivity.class, null)).startsWith("用户使用协议"));
        assertEquals("手机定位\n版本：V1.0.0", content(start(AboutActivity.class, null)));
    }

    @Test
    public void sosCallsTheCareContact() {
        // With no SOSCONTACT saved, the call button is hidden. Once a number is saved, the button
        // starts an ACTION_DIAL intent with a tel: URI, which opens the dialer without placing the
        // call.
        assertEquals(View.GONE, start(SOSActivity.class, null).findViewById(R.id.btAction).getVisibility());
        SharePreferenceUtils.put("SOSCONTACT", "13800000000");
        SOSActivity activity = start(SOSActivity.class, null);
        activity.findViewById(R.id.btAction).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13800000000", dial.getDataString());
    }

    @Test
    public void addedFriendReloadsTheFriendList() throws Exception {
        loggedIn(newPhone());
        MainActivity2 main = start(MainActivity2.class, null);
        AddFriendActivity activity = start(AddFriendActivity.class, new Intent().putExtra("phone", ""));
        EditText phone = activity.findViewById(R.id.etInput);
        // Each case pairs an input with its expected toast: empty, too short, and a valid number
        // with no account.
        String[][] refused = {{"", "手机号不能为空"}, {"1380", "请输入正确的手机号码"}, {newPhone(), "该用户不存在"}};
        for (String[] c : refused) {
            phone.setText(c[0]);
            activity.findViewById(R.id.btAction).performClick();
            waitForToast(c[1]);
        }
        String friend = newPhone();
        account(friend);
        phone.setText(friend);
        activity.findViewById(R.id.btAction).performClick();
        // A successful add finishes this screen, and the list in the already open MainActivity2
        // reloads to one friend.
        waitFor(activity::isFinishing);
        waitFor(() -> ((RecyclerView) main.findViewById(R.id.recycler)).getAdapter().getItemCount() == 1);
    }

    @Test
    public void agreementOpensTheFriendsLocation() throws Exception {
        loggedIn(newPhone());
        String me = CacheUtils.getUserPassword().getUserName(), friend = newPhone();
        String friendToken = account(friend).get("token").getAsString();
        call("friend/add?userName=" + friend, CacheUtils.getLoginData().getToken());
        MyApplication.initData(RuntimeEnvironment.getApplication());
        MainActivity2 main = start(MainActivity2.class, null);
        RecyclerView recycler = main.findViewById(R.id.recycler);
        waitFor(() -> recycler.getChildCount() == 1);
        recycler.getChildAt(0).performClick();
        dialog("查看好友位置需征求对方同意才能查看，是否发送请求信息").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("已发送请求");
        // Before the friend replies, the location screen shows a not-yet-agreed message.
        assertEquals("对方尚未同意", content(awaitContent(LocationActivity2.class, friend)));

        // The friend agrees and uploads a position with their own token, as their phone would.
        call("location/reply?agree=true&userName=" + me, friendToken);
        call("location/upload?latitude=39.9&longitude=116.4", friendToken);
        waitFor(() -> {
            // Each poll advances the main looper one second, so delayed work runs until
            // Constants.agreeMsgList holds the friend's agreement.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return !Constants.agreeMsgList.isEmpty();
        });
        // After the agreement, tapping the row starts the location screen for that friend instead
        // of showing the request dialog.
        recycler.getChildAt(0).performClick();
        Intent location = nextActivity(main);
        assertEquals(friend, location.getStringExtra("userName"));
        // Coordinates are shown with six decimals, so 39.9 appears as 39.900000.
        assertTrue(content(awaitContent(LocationActivity2.class, friend)).startsWith("纬度：39.900000\n经度：116.400000"));
    }

    private Activity awaitContent(Class<LocationActivity2> screen, String userName) throws Exception {
        Activity activity = start(screen, new Intent().putExtra("userName", userName));
        // Waits until tvContent is non-empty, since the screen fills it in after loading.
        waitFor(() -> content(activity).length() > 0);
        return activity;
    }
}
