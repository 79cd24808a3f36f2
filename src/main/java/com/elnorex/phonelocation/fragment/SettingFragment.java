/*
 * Settings screen that shows the user name, app version and VIP status, stores a save-history
 * preference and opens the about and protocol pages. Clicks on the rows come back to this
 * fragment's `onClick`, which picks the action by view ID. Sign-out goes through a dialog that
 * can't be cancelled; it resets the session flags and then hands over to the login flow, which
 * reopens `MainActivity2`.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.elnorex.phonelocation.MainActivity2;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.ProtocolActivity;
import com.elnorex.phonelocation.activity.setting.AboutActivity;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.constants.FeatureEnum;
import com.elnorex.phonelocation.one_click_login.LoginUtil;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;

public class SettingFragment extends BaseFragment {

    private RelativeLayout aboutRelative, btLogout;
    private RelativeLayout protocolRelative;
    private AppCompatCheckBox radioButton;
    private TextView tvUserType;

    public SettingFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_setting, container, false);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        radioButton = view.findViewById(R.id.radioButton);
        tvUserType = view.findViewById(R.id.tvUserType);
        protocolRelative = view.findViewById(R.id.protocolRelative);
        aboutRelative = view.findViewById(R.id.aboutRelative);
        btLogout = view.findViewById(R.id.btLogout);
        tvUserType = view.findViewById(R.id.tvUserType);
        // Passing `this` sends all three row clicks to the `onClick` override below, which tells
        // them apart by ID.
        protocolRelative.setOnClickListener(this);
        aboutRelative.setOnClickListener(this);
        btLogout.setOnClickListener(this);
        TextView name = view.findViewById(R.id.tvName);
        name.setText(CacheUtils.getUserPassword().getUserName());

        TextView version = view.findViewById(R.id.tvVersion);
        version.setText(PublicUtil.getVersionName());

        // The checkbox starts from the stored preference, false if missing, and every toggle
        // writes straight back to it, so no separate save step is needed.
        radioButton.setChecked((Boolean) SharePreferenceUtils.get("is_save_history", false));
        radioButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharePreferenceUtils.put("is_save_history", isChecked);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check covers an `onResume` that comes before `initView` has bound the label.
        if (tvUserType != null) {
            // Re-evaluated on each resume, so access gained on another screen shows up when the
            // user comes back here.
            tvUserType.setText(CacheUtils.canUse(FeatureEnum.LOCATION) ? "Vip用户" : "普通用户");
        }
    }

    @Override
    public void onClick(View v) {
        // The base handler runs before this fragment's own switch; unmatched IDs get only the base
        // behavior.
        super.onClick(v);
        int id = v.getId();
        switch (id) {
            case R.id.btLogout:
                logoutDialog();
                break;
            case R.id.aboutRelative:
                startActivity(new Intent(context, AboutActivity.class));
                break;
            case R.id.protocolRelative:
                startActivity(new Intent(context, ProtocolActivity.class));
                break;
        }
    }

    private void logoutDialog() {
        // Because `setCancelable(false)` is set, the back key or a tap outside can't close the
        // dialog, so only the two buttons can.
        new AlertDialog.Builder(context)
                .setTitle("退出")
                .setMessage("确定退出登陆？")
                .setPositiveButton("退出", new DialogInterface.OnClickListener() { //设置确定按钮
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        MyApplication.exitApp();
                        // Clears credentials, resets the protocol-read flag and sets
                        // `IS_FIRST_SAVE` back to true before login restarts.
                        CacheUtils.setUserNamePassword("", "");
                        SharePreferenceUtils.put("is_read_protocol", false);
                        SharePreferenceUtils.put("IS_FIRST_SAVE", true);

                        // After login, the app reopens `MainActivity2` in a new task, started from
                        // the application context.
                        LoginUtil.startLogin(getContext(), () -> {
                            Intent intent = new Intent(MyApplication.appContext, MainActivity2.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            MyApplication.appContext.startActivity(intent);
                        });

                        dialog.dismiss();
                    }

                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).setCancelable(false).create().show();
    }

}
