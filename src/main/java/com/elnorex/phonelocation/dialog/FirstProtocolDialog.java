/*
 * Shows the user and privacy agreement as a system AlertDialog whose two buttons report consent or
 * refusal to one listener. setListener must be called before a button is tapped, since both
 * handlers call the listener directly.
 */
package com.elnorex.phonelocation.dialog;

import android.app.AlertDialog;
import android.content.Context;

/**
 * Shown on first launch; it cannot be dismissed without choosing.
 */
public class FirstProtocolDialog {

    public interface ProtocolClickListener {
        void onConsent();

        void onReject();
    }

    private final Context context;
    private ProtocolClickListener listener;

    public FirstProtocolDialog(Context context) {
        this.context = context;
    }

    public FirstProtocolDialog setListener(ProtocolClickListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Not cancelable, so back presses and outside taps do nothing; each button closes the dialog
     * after its callback runs.
     */
    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("用户使用协议和隐私协议")
                .setMessage("欢迎使用手机定位！使用前请您仔细阅读《用户使用协议》和《隐私协议》。"
                        + "我们仅在您同意后收集账号、设备和位置信息，用于向您和您同意的好友提供位置查看服务，"
                        + "未经您同意不会向他人展示您的位置。您可在设置中随时查看协议全文。\n"
                        + "点击“同意”即表示您已阅读并同意上述协议。")
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> listener.onConsent())
                .setNegativeButton("不同意", (dialog, which) -> listener.onReject())
                .show();
    }
}
