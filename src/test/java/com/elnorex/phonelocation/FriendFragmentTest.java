/*
 * Exercises the friend list in MainActivity2 against the local server started by AppTest. Each
 * test logs in a fresh user and creates that user's friends through direct server calls before
 * building the activity. The tests then check paging, the empty view, the long-press menu, a tap
 * that requests a location, and the pay gate in front of adding a friend. open must run first,
 * because fragment and row read the activity and recycler fields it sets.
 */
package com.elnorex.phonelocation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.elnorex.phonelocation.activity.AddFriendActivity;
import com.elnorex.phonelocation.activity.setting.PayActivity;
import com.elnorex.phonelocation.adapter.FriendAdapter;
import com.elnorex.phonelocation.fragment.FriendFragment;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.UserVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.stub.BillingStub;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

public class FriendFragmentTest extends AppTest {
    private MainActivity2 activity;
    private RecyclerView recycler;

    /**
     * Logs in a user with the given number of friends and opens the friend list.
     */
    private String[] open(int friends) throws Exception {
        // Index 0 holds the logged-in user and indexes 1 to friends hold the friends, so open(2)
        // returns three numbers.
        String[] names = new String[friends + 1];
        names[0] = newPhone();
        loggedIn(names[0]);
        for (int i = 1; i <= friends; i++) {
            names[i] = newPhone();
            account(names[i]);
            // Each friend is added with the logged-in user's token, so the friend is already on
            // that user's list when the activity loads.
            call("friend/add?userName=" + names[i], CacheUtils.getLoginData().getToken());
        }
        activity = Robolectric.buildActivity(MainActivity2.class).setup().get();
        recycler = activity.findViewById(R.id.recycler);
        return names;
    }

    private FriendFragment fragment() {
        return (FriendFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private UserVO row(int position) {
        return ((FriendAdapter) recycler.getAdapter()).getDatas().get(position);
    }

    @Test
    public void pagesInUntilTheLastPage() throws Exception {
        open(11);
        SmartRefreshLayout layout = activity.findViewById(R.id.swipeToLoadLayout);
        // With 11 friends the first load shows 10 and load-more stays on; the next page adds only
        // the 11th, which is fewer than ten, so load-more turns off.
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        assertTrue((boolean) ReflectionHelpers.getField(layout, "mEnableLoadMore"));
        fragment().onLoadMore(layout);
        waitFor(() -> recycler.getAdapter().getItemCount() == 11);
        assertFalse((boolean) ReflectionHelpers.getField(layout, "mEnableLoadMore"));
        // A refresh reloads only the first page, so the count drops from 11 back to 10.
        fragment().onRefresh(layout);
        waitFor(() -> recycler.getAdapter().getItemCount() == 10);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_empty_data).getVisibility());
    }

    @Test
    public void noFriendsShowsTheEmptyView() throws Exception {
        open(0);
        waitFor(() -> activity.findViewById(R.id.rl_empty_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void longPressFollowsRemarksAndSetsCareContact() throws Exception {
        String[] names = open(1);
        waitFor(() -> recycler.getChildCount() == 1);
        recycler.getChildAt(0).performLongClick();
        // Menu positions: 0 follows the friend, 1 edits the remark, 2 sets the care contact. The
        // follow is checked both in the row and on the server.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        waitFor(() -> row(0).isFollowed());
        assertEquals(1, call("friend/followList", CacheUtils.getLoginData().getToken()).getAsJsonObject("data").getAsJsonArray("content").size());

        // The empty remark comes after a non-empty one, which shows that a remark can be cleared
        // and not only set.
        for (String remark : new String[]{"Mum", ""}) {
            recycler.getChildAt(0).performLongClick();
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
            AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) shadowOf(edit).getView()).setText(remark);
            edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            waitFor(() -> remark.equals(row(0).getFriendRemark()));
        }

        recycler.getChildAt(0).performLongClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // The care contact is saved as the friend's phone under SOSCONTACT, the key SOSActivity
        // reads.
        assertEquals(names[1], SharePreferenceUtils.get("SOSCONTACT", ""));
    }

    @Test
    public void tapAsksForTheLocationOfASharingFriend() throws Exception {
        String[] names = open(1);
        waitFor(() -> recycler.getChildCount() == 1);
        recycler.getChildAt(0).performClick();
        dialog("查看好友位置需征求对方同意才能查看，是否发送请求信息").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitForToast("已发送请求");

        // The friend turns sharing off with their own token, so the next tap shows the
        // sharing-closed dialog and not the request prompt.
        call("location/setShared?sharing=false", account(names[1]).get("token").getAsString());
        recycler.getChildAt(0).performClick();
        dialog("对方已关闭定位和运动轨迹分享");
    }

    @Test
    public void addOpensPayUntilTheFeatureIsBought() throws Exception {
        open(0);
        activity.findViewById(R.id.llAdd).performClick();
        // PayActivity is built from the intent the add click actually started.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, nextActivity(activity)).setup().get();
        pay.findViewById(R.id.btAction).performClick();
        assertFalse(CacheUtils.canUse(FeatureEnum.LOCATION));
        ReflectionHelpers.setStaticField(BillingStub.class, "paid", true);
        // paid is reset in finally, so later tests start unpaid again even if the click throws.
        try {
            pay.findViewById(R.id.btAction).performClick();
        } finally {
            ReflectionHelpers.setStaticField(BillingStub.class, "paid", false);
        }
        // Once LOCATION can be used, btAdd opens AddFriendActivity and not the pay screen.
        activity.findViewById(R.id.btAdd).performClick();
        assertEquals(AddFriendActivity.class.getName(), nextActivity(activity).getComponent().getClassName());
    }
}
