/*
 * Starts a purchase through the billing stub when the button is tapped. On success it adds the
 * LOCATION feature name to the cached login data and writes that data back with setLoginData. A
 * purchase that does not complete shows a toast and keeps the screen open.
 */
package com.elnorex.phonelocation.activity.setting;

import android.widget.Button;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.common.vo.LoginVO;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.stub.BillingStub;
import com.elnorex.phonelocation.util.T;

/**
 * Buying VIP, which unlocks the LOCATION feature.
 */
public class PayActivity extends BaseActivity {

    @Override
    protected int layoutId() {
        return R.layout.activity_form;
    }

    @Override
    protected void initView() {
        showBack();
        setTitle("开通VIP");
        ((TextView) findViewById(R.id.tvContent)).setText("开通VIP后可添加好友并查看好友位置");
        Button buy = findViewById(R.id.btAction);
        buy.setText("购买VIP");
        buy.setOnClickListener(v -> {
            // The feature is identified by the enum constant's name string, both in the purchase
            // and in the feature list.
            if (!BillingStub.purchase(FeatureEnum.LOCATION.name())) {
                T.showShort(this, "支付未完成，您仍是普通用户");
                return;
            }
            // Assumes a login is cached and that its feature list accepts additions.
            LoginVO loginVO = CacheUtils.getLoginData();
            loginVO.getFeatures().add(FeatureEnum.LOCATION.name());
            CacheUtils.setLoginData(loginVO);
            T.showShort(this, "开通成功");
            finish();
        });
    }
}
