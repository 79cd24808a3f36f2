/*
 * Reads the care contact stored in shared preferences under the key SOSCONTACT. With no contact,
 * it explains where to set one and hides the button. Otherwise it shows the contact and opens the
 * dialler with the number filled in.
 */
package com.elnorex.phonelocation.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

/**
 * The care contact that the friend list stored, called through the phone's dialler.
 */
public class SOSActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("紧急联系");
        String contact = (String) SharePreferenceUtils.get("SOSCONTACT", "");
        TextView content = findViewById(R.id.tvContent);
        Button call = findViewById(R.id.btAction);
        if (TextUtils.isEmpty(contact)) {
            content.setText("尚未设置关怀对象，请在好友列表长按好友设置");
            call.setVisibility(View.GONE);
            return;
        }
        content.setText("关怀对象：" + contact);
        call.setText("拨打电话");
        // ACTION_DIAL only opens the dialler with the number; the user still places the call.
        call.setOnClickListener(v -> startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + contact))));
    }
}
