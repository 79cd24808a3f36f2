/*
 * Builds three kinds of dialog: a list whose choice is reported through IChoose, a one-line text
 * prompt, and a confirm dialog. The first two are plain AlertDialogs shown directly on the
 * activity. The confirm dialog is hosted in a DialogFragment that receives its message and
 * callbacks through fields before being shown under the tag confirm.
 */
package com.elnorex.phonelocation.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

public class DialogFragmentHelper {

    public interface IChoose {
        /**
         * The value means different things per dialog: a string resource id for the list dialog
         * and a button constant for the confirm dialog.
         */
        void onChoose(Integer which);
    }

    public interface ICancel {
        void onCancel();
    }

    public interface ITextListener {
        void onClick(String text);
    }

    /**
     * Hands back the chosen entry's string id, not its index.
     */
    public static void showListAlertDialog(FragmentActivity activity, int[] stringIds, IChoose choose) {
        // Labels are resolved from the ids up front, index for index. Tapping position 1 of ids
        // {a, b} therefore reports b.
        String[] items = new String[stringIds.length];
        for (int i = 0; i < stringIds.length; i++) {
            items[i] = activity.getString(stringIds[i]);
        }
        new AlertDialog.Builder(activity)
                .setItems(items, (dialog, which) -> choose.onChoose(stringIds[which]))
                .show();
    }

    /**
     * The OK button hands over the text untrimmed. Cancel only closes the dialog and never calls
     * the listener.
     */
    public static void showEditTextDialog(FragmentActivity activity, String title, String text, String hint,
                                          ITextListener listener) {
        EditText editText = new EditText(activity);
        editText.setText(text);
        editText.setHint(hint);
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setView(editText)
                .setPositiveButton("确定", (dialog, which) -> listener.onClick(editText.getText().toString()))
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * onChoose gets DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE.
     */
    public static void showConfirmDialog(FragmentManager manager, String message, IChoose choose,
                                         boolean cancelable, ICancel cancel) {
        ConfirmDialog dialog = new ConfirmDialog();
        dialog.message = message;
        dialog.choose = choose;
        dialog.cancel = cancel;
        // With cancelable false, back presses and outside taps do nothing, so the ICancel only
        // runs when cancelable is true.
        dialog.setCancelable(cancelable);
        dialog.show(manager, "confirm");
    }

    /**
     * The callbacks live only in fields, so a copy the system recreates has none and only closes.
     */
    public static class ConfirmDialog extends DialogFragment {
        private String message;
        private IChoose choose;
        private ICancel cancel;

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // One listener serves both buttons, and which tells them apart. With no IChoose set,
            // the buttons only close the dialog.
            DialogInterface.OnClickListener listener = (dialog, which) -> {
                if (choose != null) {
                    choose.onChoose(which);
                }
            };
            return new AlertDialog.Builder(requireContext())
                    .setMessage(message)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", listener)
                    .create();
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            super.onCancel(dialog);
            // Reached through back presses or outside taps, not through the buttons, which dismiss
            // the dialog rather than cancel it.
            if (cancel != null) {
                cancel.onCancel();
            }
        }
    }
}
