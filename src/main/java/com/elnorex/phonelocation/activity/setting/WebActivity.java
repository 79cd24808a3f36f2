/*
 * Shows one of two bundled string resources as text. Any title extra other than the privacy one,
 * including a missing extra, selects the user agreement.
 */
package com.elnorex.phonelocation.activity.setting;

import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;

/**
 * The user agreement, or the privacy policy when the extra "title" is 隐私协议.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initView() {
        showBack();
        boolean privacy = "隐私协议".equals(getIntent().getStringExtra("title"));
        setTitle(privacy ? "隐私协议" : "用户协议");
        ((TextView) findViewById(R.id.tvContent)).setText(privacy ? R.string.privacy_policy : R.string.user_agreement);
    }
}
