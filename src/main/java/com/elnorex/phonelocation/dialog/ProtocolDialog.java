/*
 * Asks again for agreement in a shorter AlertDialog and reports the choice to one listener, which
 * setListener must supply before a tap.
 */
package com.elnorex.phonelocation.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class ProtocolDialog {

    public interface OnClickListener {
        void onCancel();

        void onOk();
    }

    private final Context context;
    private final boolean cancelable;
    private OnClickListener listener;

    /**
     * With cancelable set to true, the back key can close the dialog without onOk or onCancel
     * running.
     */
    public ProtocolDialog(Context context, boolean cancelable) {
        this.context = context;
        this.cancelable = cancelable;
    }

    public ProtocolDialog setListener(OnClickListener listener) {
        this.listener = listener;
        return this;
    }

    public void show() {
        new AlertDialog.Builder(context)
                .setTitle("用户使用协议和隐私协议")
                .setMessage("请阅读并同意《用户使用协议》和《隐私协议》后继续使用。")
                .setCancelable(cancelable)
                .setPositiveButton("同意", (dialog, which) -> listener.onOk())
                .setNegativeButton("不同意", (dialog, which) -> listener.onCancel())
                .show();
    }
}
