/*
 * Form screen for adding a friend by phone number. The number may arrive prefilled through the
 * phone extra, and it is trimmed and checked locally before anything is sent. The request runs on
 * the network executor, and the result is handled back on the UI thread. On success the screen
 * posts a RequestFriendEvent and closes; on failure it shows the reply's message.
 */
package com.elnorex.phonelocation.activity;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.bean.eventbus.RequestFriendEvent;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.util.AppValidationMgr;
import com.elnorex.phonelocation.util.T;

import de.greenrobot.event.EventBus;

public class AddFriendActivity extends BaseActivity {

    /**
     * A null phone leaves the input empty, because setText treats null as empty text.
     */
    public static void startIntent(Context context, String phone) {
        context.startActivity(new Intent(context, AddFriendActivity.class).putExtra("phone", phone));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("添加好友");
        ((TextView) findViewById(R.id.tvContent)).setText("输入好友的手机号");
        EditText phoneEdit = findViewById(R.id.etInput);
        phoneEdit.setVisibility(View.VISIBLE);
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        Button add = findViewById(R.id.btAction);
        add.setText("添加");
        add.setOnClickListener(v -> {
            // Trimmed so that stray spaces neither fail the format check nor reach the server.
            String phone = phoneEdit.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                T.showShort(this, "手机号不能为空");
            } else if (!AppValidationMgr.isPhone(phone)) {
                T.showShort(this, "请输入正确的手机号码");
            } else {
                addFriend(phone);
            }
        });
    }

    private void addFriend(String phone) {
        showProgress();
        AppExecutors.runNetworkIO(() -> {
            ApiResponse response = ApiResponse.orFailed(HttpUtils.getInstance().getService(CommonApiService.class).addFriend(phone));
            // The UI-thread hop is needed because the dialog, the toast and finish must all run on
            // the main thread.
            AppExecutors.runOnUi(() -> {
                // The progress dialog is dismissed on both outcomes, before the result is shown.
                hideProgress();
                if (response.success()) {
                    T.showShort(this, "添加成功");
                    EventBus.getDefault().post(new RequestFriendEvent());
                    finish();
                } else {
                    T.showShort(this, response.getMessage());
                }
            });
        });
    }
}
