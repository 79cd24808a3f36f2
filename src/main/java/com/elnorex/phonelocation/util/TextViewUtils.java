/*
 * Turns one range of a string resource into a clickable, colored link inside a TextView, replacing
 * the view's text and sending taps on that range to the given listener.
 */
package com.elnorex.phonelocation.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class TextViewUtils {

    public static void setSpan(TextView textView, int stringRes, boolean underline, int colorRes,
                               int start, int end, View.OnClickListener listener) {
        int color = ContextCompat.getColor(textView.getContext(), colorRes);
        SpannableString text = new SpannableString(textView.getContext().getString(stringRes));
        // start is inclusive and end exclusive, and SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted
        // at either edge out of the link; a range past the string's length makes setSpan throw.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                listener.onClick(widget);
            }

            @Override
            public void updateDrawState(TextPaint paint) {
                paint.setColor(color);
                paint.setUnderlineText(underline);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(text);
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // onClick would never run.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
