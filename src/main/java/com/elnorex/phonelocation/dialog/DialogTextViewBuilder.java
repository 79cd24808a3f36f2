/*
 * Builds, shows and returns a system AlertDialog with a title, a message and a confirm button,
 * plus an optional second button that only closes it. The builder methods just set fields and
 * chain. build(...) reads all of them at once, so a setting changed after build does not affect
 * the dialog already shown.
 */
package com.elnorex.phonelocation.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class DialogTextViewBuilder {

    /**
     * Called from the confirm button; the dialog closes after it returns.
     */
    public interface ListenerRealize {
        void oneClick();
    }

    /**
     * Not cancelable unless isCancelable() is called; build(true) also lets a tap outside close it.
     */
    public static class Builder {
        private final Context context;
        private final String title;
        private final String text;
        private final String okText;
        private String cancelText;
        private boolean cancelable;
        private ListenerRealize listener;

        public Builder(Context context, String title, String text, String okText) {
            this.context = context;
            this.title = title;
            this.text = text;
            this.okText = okText;
        }

        /**
         * A null text leaves only the confirm button. The second button has no click handler, so
         * it just closes the dialog.
         */
        public Builder twoButton(String cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder isCancelable() {
            cancelable = true;
            return this;
        }

        public Builder listener(ListenerRealize listener) {
            this.listener = listener;
            return this;
        }

        public AlertDialog build(boolean canceledOnTouchOutside) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(text)
                    .setCancelable(cancelable)
                    .setPositiveButton(okText, (dialog, which) -> {
                        if (listener != null) {
                            listener.oneClick();
                        }
                    });
            if (cancelText != null) {
                builder.setNegativeButton(cancelText, null);
            }
            AlertDialog dialog = builder.create();
            // Per Android's Dialog, passing true here also makes the dialog cancelable, even when
            // isCancelable() was not called.
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            dialog.show();
            return dialog;
        }
    }
}
