/*
 * Builds the "mine" profile screen: it inflates the layout, binds the account ID, app version and
 * support contact, and wires rows that open SOS, web and privacy pages or start sign-out and
 * account deletion. The location-sharing switch is kept in the `isSwitch` field:
 * `requestGetShareApi` loads it from the server when the view is built, and `requestSetShareApi`
 * changes it. Both run the HTTP call on a plain thread, then post the outcome back through
 * `runOnUiThread`, and only there is `setSwitch` allowed to touch the views. Sign-out and deletion
 * both clear cached credentials and coordinates, then hand over to the login flow, which reopens
 * `MainActivity2`.
 */
package com.elnorex.phonelocation.fragment;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.elnorex.phonelocation.MainActivity2;
import com.elnorex.phonelocation.MyApplication;
import com.elnorex.phonelocation.R;
import com.elnorex.phonelocation.activity.setting.SOSActivity;
import com.elnorex.phonelocation.activity.setting.WebActivity;
import com.elnorex.phonelocation.dialog.DialogFragmentHelper;
import com.elnorex.phonelocation.dialog.DialogTextViewBuilder;
import com.elnorex.phonelocation.interacter.CacheInteracter;
import com.elnorex.phonelocation.net.net.ApiResponse;
import com.elnorex.phonelocation.net.net.AppExecutors;
import com.elnorex.phonelocation.net.net.CacheUtils;
import com.elnorex.phonelocation.net.net.DataResponse;
import com.elnorex.phonelocation.net.net.HttpUtils;
import com.elnorex.phonelocation.net.net.common.CommonApiService;
import com.elnorex.phonelocation.net.net.common.dto.DeleteUserBySelfDto;
import com.elnorex.phonelocation.net.net.common.dto.IsUserLocationSharedDto;
import com.elnorex.phonelocation.net.net.common.dto.SetSharingLocationDto;
import com.elnorex.phonelocation.net.net.constants.SysConfigEnum;
import com.elnorex.phonelocation.one_click_login.LoginUtil;
import com.elnorex.phonelocation.util.PublicUtil;
import com.elnorex.phonelocation.util.SharePreferenceUtils;
import com.elnorex.phonelocation.util.T;

public class MineFragment extends BaseFragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Bound in `initView`; `setSwitch` later repaints the switch icon and status label together,
     * always on the UI thread.
     */
    private TextView tvLocationStatus;
    private ImageView ivTrackSwitch;
    private TextView tvUserName;
    private TextView tvAppVersion;

    public MineFragment() {
    }


    /**
     * Puts the two strings into the arguments bundle under `ARG_PARAM1` and `ARG_PARAM2`, so they
     * are restored with the fragment's arguments.
     */
    public static MineFragment newInstance(String param1, String param2) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // `attachToRoot` is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void initView(View view) {
        tvUserName = view.findViewById(R.id.tv_username);
        ivTrackSwitch = view.findViewById(R.id.ivTrackSwitch);
        tvLocationStatus = view.findViewById(R.id.tvLocationStatus);
        tvAppVersion = view.findViewById(R.id.tv_app_version);

        // Starts the status query before the listeners exist; the switch stays on the default
        // "off" image until the server reply arrives.
        requestGetShareApi();

        view.findViewById(R.id.rl_sos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SOSActivity.class));
            }
        });
        view.findViewById(R.id.rl_go_web).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, WebActivity.class));
            }
        });
        view.findViewById(R.id.rl_yinsi).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title", "隐私协议");
                startActivity(intent);
            }
        });
        view.findViewById(R.id.rl_sign_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutDialog();
            }
        });
        view.findViewById(R.id.rl_zhuxiao).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logoutAccountDialog();
            }
        });

        //位置共享
        view.findViewById(R.id.ivTrackSwitch).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning sharing off asks for confirmation first, while turning it on is sent
                // straight away; either way the argument is the opposite of the current state.
                if (isSwitch) {
                    new DialogTextViewBuilder.Builder(context, "温馨提示", "是否关闭共享数据？\n关闭后，你的好友将不能查看你的位置信息", "是").twoButton("否").listener(new DialogTextViewBuilder.ListenerRealize() {
                        @Override
                        public void oneClick() {
                            // Runs only when the dialog's first ("是") button is pressed; "否" just
                            // closes the dialog.
                            requestSetShareApi(false);
                        }
                    }).build(true);
                } else {
                    requestSetShareApi(true);
                }
            }
        });

        String version = PublicUtil.getVersionName();
        tvAppVersion.setText("V" + version);

        // The ID shown is the user name from the cached credentials, not from the login response.
        String userName = CacheUtils.getUserPassword().getUserName();
        tvUserName.setText("ID:" + userName);

        String kefu_qq = PublicUtil.metadata("KEFU_QQ");
        TextView tv_kefu = view.findViewById(R.id.tv_kefu);
        tv_kefu.setText(kefu_qq);

        View rl_kefu = view.findViewById(R.id.rl_kefu);
        // Hides the support row when the metadata value is null or blank; for example "  " trims
        // to "" and so gives GONE.
        rl_kefu.setVisibility(kefu_qq != null && !kefu_qq.trim().equals("") ? View.VISIBLE : View.GONE);

    }

    private void requestGetShareApi() {
        showProgress();
        // The blocking HTTP call runs off the main thread, and only the result handling is posted
        // back to the UI thread.
        new Thread(() -> {
            //查询位置共享状态
            final DataResponse<Boolean> response = HttpUtils.getInstance()
                    .getService(CommonApiService.class)
                    .isUserLocationShared(new IsUserLocationSharedDto(CacheUtils.getLoginData().getUserName()));

            FragmentActivity activity = getActivity();
            // If the fragment has been detached, `getActivity` is null and the reply is thrown
            // away with no UI update.
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                hideProgress();
                // A null response and a response that reports failure both show a toast and leave
                // `isSwitch` unchanged.
                if (response == null) {
                    T.showShort(getActivity(), "请求失败，请重试");
                } else if (!response.success()) {
                    T.showShort(getActivity(), response.getMessage());
                } else {
                    // The server's flag becomes the local state that the click handler reads.
                    isSwitch = response.getData();
                    setSwitch();
                }
            });
        }).start();
    }

    /**
     * Local copy of the server's sharing flag; it is false until the first query succeeds.
     */
    private boolean isSwitch = false;
    /**
     * The parameter shadows the field, so the request carries the wanted value while the lambda
     * below writes the field through `this`.
     */
    final void requestSetShareApi(boolean isSwitch) {
        showProgress();
        new Thread(() -> {
            //设置位置共享
            final ApiResponse response = HttpUtils.getInstance()
                    .getService(CommonApiService.class)
                    .setShareMyLocation(new SetSharingLocationDto(isSwitch));

            FragmentActivity activity = getActivity();
            if (activity == null) return;
            activity.runOnUiThread(() -> {
                hideProgress();
                if (response == null) {
                    T.showShort(getActivity(), "请求失败，请重试");
                } else if (!response.success()) {
                    T.showShort(getActivity(), response.getMessage());
                } else {
                    // On success the field is flipped rather than copied; because callers always
                    // pass the opposite of the current value, the flip gives the requested state
                    // (for example true becomes false after "close" is confirmed).
                    this.isSwitch = !this.isSwitch;
                    setSwitch();
                }
            });
        }).start();
    }

    private void setSwitch() {
        ivTrackSwitch.setImageResource(isSwitch ? R.drawable.ic_switch_check : R.drawable.ic_switch_default);
        tvLocationStatus.setText(isSwitch ? "（位置可被查看）" : "（位置不被查看）");
    }

    private void logoutAccountDialog() {
        // Step one of account deletion: a warning dialog whose confirm button opens the input
        // dialog; cancel does nothing.
        final AlertDialog.Builder normalDialog = new AlertDialog.Builder(getActivity());
        normalDialog.setTitle("温馨提示");
        normalDialog.setMessage("注销帐号将抹去该账号下所有信息，请您认真考虑是否注销，确定注销请点击确定按钮并输入密码");
        normalDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showEditPasswordDialog();
            }
        });
        normalDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        normalDialog.create().show();
    }

    private void showEditPasswordDialog() {
        // The one-key phone login flag chooses what the user must type: the phone number or the
        // account password.
        boolean isUsePhoneNumLogin = CacheUtils.getLoginData().getConfigBoolean(SysConfigEnum.USE_PHONE_ONEKEY_LOGIN.getKeyName(), SysConfigEnum.USE_PHONE_ONEKEY_LOGIN.getValueBoolean());
        String title = isUsePhoneNumLogin ? "输入手机号" : "输入密码";
        String hint = isUsePhoneNumLogin ? "输入当前手机号注销" : "输入帐号的密码";
        DialogFragmentHelper.showEditTextDialog(getActivity(), title, "", hint, new DialogFragmentHelper.ITextListener() {
            @Override
            public void onClick(String password) {
                // Whitespace-only input counts as empty, so it only shows a toast and no request
                // is made.
                if (password.trim().equals("")) {
                    Toast.makeText(context, "请在输入框输入完成", Toast.LENGTH_SHORT).show();
                } else {
                    if(CacheUtils.getLoginData().getConfigBoolean(SysConfigEnum.USE_PHONE_ONEKEY_LOGIN.getKeyName(), SysConfigEnum.USE_PHONE_ONEKEY_LOGIN.getValueBoolean())){
                        // In phone mode the untrimmed input must exactly match the cached user
                        // name; for example "138... " with a trailing space is rejected.
                        if(!password.equals(CacheUtils.getUserPassword().getUserName())){
                            Toast.makeText(context, "输入手机号不正确", Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }
                    logoutAccount(password);
                }
            }
        });
    }

    private void logoutAccount(String password) {
        AppExecutors.runNetworkIO(new Runnable() {
            @Override
            public void run() {
                // In phone mode the DTO gets an empty password, because the phone number was
                // already checked locally.
                DeleteUserBySelfDto dto = new DeleteUserBySelfDto(CacheUtils.getLoginData().getConfigBoolean(SysConfigEnum.USE_PHONE_ONEKEY_LOGIN) ? "" : password);
                ApiResponse apiResponse = HttpUtils.getInstance().getService(CommonApiService.class).deleteUserBySelf(dto);
                // The session is cleared only when the server reports success; a null or failed
                // response does nothing, and no message is shown.
                if (apiResponse != null && apiResponse.success()) {
                    MyApplication.exitApp();
                    // Clears stored credentials, the protocol-read flag, cached coordinates (set
                    // to 0,0) and the save time, so the next login starts fresh.
                    CacheUtils.setUserNamePassword("", "");
                    SharePreferenceUtils.put("is_read_protocol", false);
                    CacheInteracter cacheInteracter = new CacheInteracter(context);
                    cacheInteracter.setLatitude(0);
                    cacheInteracter.setLongitude(0);
                    SharePreferenceUtils.remove("save_time");

                    // Once login finishes, `MainActivity2` is started from the application
                    // context, which needs `FLAG_ACTIVITY_NEW_TASK` because that context is not an
                    // activity.
                    LoginUtil.startLogin(getContext(), () -> {
                        Intent intent = new Intent(MyApplication.appContext, MainActivity2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.appContext.startActivity(intent);
                    });
                }
            }
        });
    }

    private void logoutDialog() {
        // Only the positive button acts; the cancel callback is empty.
        DialogFragmentHelper.showConfirmDialog(getFragmentManager(), "确定退出登录", new DialogFragmentHelper.IChoose() {
            @Override
            public void onChoose(Integer chooseIndex) {
                if (chooseIndex == DialogInterface.BUTTON_POSITIVE) {
                    MyApplication.exitApp();
                    // Unlike account deletion, this keeps the protocol-read flag and clears only
                    // credentials, coordinates and the save time.
                    CacheUtils.setUserNamePassword("", "");
                    CacheInteracter cacheInteracter = new CacheInteracter(context);
                    cacheInteracter.setLatitude(0);
                    cacheInteracter.setLongitude(0);
                    SharePreferenceUtils.remove("save_time");

                    LoginUtil.startLogin(getContext(), () -> {
                        Intent intent = new Intent(MyApplication.appContext, MainActivity2.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        MyApplication.appContext.startActivity(intent);
                    });
                }
            }
        }, true, new DialogFragmentHelper.ICancel() {
            @Override
            public void onCancel() {

            }
        });
    }

}
