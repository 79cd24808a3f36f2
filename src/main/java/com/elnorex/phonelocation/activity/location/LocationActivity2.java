/*
 * Fetches a friend's location on the network executor when the screen opens. It then writes, on
 * the UI thread, either the failure message or the latitude, longitude and time into a single text
 * view.
 */
package com.elnorex.phonelocation.activity.location;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.base.BaseActivity;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.vo.LocationVO;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A friend's last known location, as text.
 */
public class LocationActivity2 extends BaseActivity {

    public static void startIntent(Context context, String userName) {
        context.startActivity(new Intent(context, LocationActivity2.class).putExtra("userName", userName));
    }

    @Override
    protected int layoutId() {
        return R.layout.activity_text;
    }

    @Override
    protected void initView() {
        showBack();
        // The user name serves as both the title and the request argument.
        String userName = getIntent().getStringExtra("userName");
        setTitle(userName);
        TextView content = findViewById(R.id.tvContent);
        AppExecutors.runNetworkIO(() -> {
            DataResponse<LocationVO> response = HttpUtils.getInstance().getService(CommonApiService.class).getLocation(userName);
            AppExecutors.runOnUi(() -> {
                if (response == null || !response.success()) {
                    content.setText(ApiResponse.orFailed(response).getMessage());
                } else {
                    LocationVO location = response.getData();
                    // Locale.US keeps the decimal separator a dot, with six places, so 31.2304
                    // prints as 31.230400. getTime is taken as epoch milliseconds in the device's
                    // zone, not China's: Locale.CHINA sets only the symbols. For example, 0 prints
                    // as 1970-01-01 08:00:00 on a device set to UTC+8.
                    content.setText(String.format(Locale.US, "纬度：%.6f\n经度：%.6f\n时间：%s", location.getLatitude(), location.getLongitude(),
                            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(location.getTime()))));
                }
            });
        });
    }
}
