/*
 * Shared base for the app's fragments: it stores the host activity as context in onCreate and
 * offers helpers to start activities with optional extras, find typed views and build an alert
 * dialog. One progress dialog per fragment is created on the first showProgress call and reused by
 * hideProgress; both depend on an attached activity. Subclasses override the empty onClick when
 * they register themselves as click listeners.
 */
package com.elnorex.phonelocation.fragment;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Implements View.OnClickListener with an empty onClick, so subclasses can pass this as a listener
 * and override only when they handle clicks.
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    /**
     * Built on the first showProgress call and kept afterward, so at most one progress dialog
     * exists per fragment.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Assigned in onCreate, so it is already set when subclasses use it in onCreateView, which
     * runs later in the lifecycle.
     */
    public Context context;

    /**
     * Wall-clock milliseconds taken when the instance is constructed, not when it is shown.
     */
    public long time = System.currentTimeMillis();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }


    @Override
    public void onClick(View view) {

    }

    /**
     * 打开Activity
     *
     * @param clazz
     */
    protected void openActivity(Class<?> clazz) {
        openActivity(clazz, null);
    }

    /**
     * 打开Activity
     *
     * @param clazz
     */
    protected void openActivity(Class<?> clazz, Bundle bundle) {
        Intent intent = new Intent(getActivity(), clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        startActivity(intent);
    }

    /**
     * 显示加载进度条
     */
    public void showProgress() {
        showProgress(true);
    }

    /**
     * 显示加载进度条
     */
    public void showProgress(boolean isCanceledOnTouchOutside) {
        // Without an attached activity no dialog can be built, so the call does nothing.
        if (getActivity() == null) {
            return;
        }
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
            // The cancelable flag is applied only when the dialog is first created; later calls
            // with a different value keep the first setting.
            mProgressDialog.setCancelable(isCanceledOnTouchOutside);
            mProgressDialog.setMessage("请稍候...");
        }

        // Repeated calls, e.g. from two overlapping requests, show the dialog once.
        if (!mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }
    }

    /**
     * 隐藏加载进度条
     */
    public void hideProgress() {
        // Does nothing if showProgress never created the dialog or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public <T extends View> T getView(View view, int viewId) {
        // A view of another type fails with ClassCastException where the result is assigned.
        return view.findViewById(viewId);
    }


    protected void showAlertDialog(String title, String msg, DialogInterface.OnClickListener positiveClickListener, DialogInterface.OnClickListener negativeClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title).setMessage(msg);
        // A button is added only for a non-null listener; passing both null gives a dialog with
        // title and message only.
        if (positiveClickListener != null) {
            builder.setPositiveButton("确定", positiveClickListener);
        }
        if (negativeClickListener != null) {
            builder.setNegativeButton("取消", negativeClickListener);
        }
        builder.create().show();
    }
}
