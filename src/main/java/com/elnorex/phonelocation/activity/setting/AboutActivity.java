/*
 * Shows the app name with its version name below it, prefixed with V, on a text screen. For
 * example, version 1.2.0 appears as V1.2.0.
 */
package com.elnorex.phonelocation.activity.setting;

import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.util.PublicUtil;

public class AboutActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("关于");
        ((TextView) findViewById(R.id.tvContent)).setText(PublicUtil.getAppName() + "\n版本：V" + PublicUtil.getVersionName());
    }
}
