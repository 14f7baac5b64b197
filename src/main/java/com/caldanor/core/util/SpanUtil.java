/*
 * Colours marked parts of a TextView's text and makes them clickable.
 */
package com.caldanor.core.util;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

public class SpanUtil {
    /**
     * Each part of text from start to end (both included) is coloured and clickable.
     */
    public static void setClickableText(TextView tv, String text, ClickableSpan span, int color, String start, String end) {
        SpannableString spannable = new SpannableString(text);
        // Example: text "a[b]c[d]" with start "[" and end "]". The first match runs from 1 to 3
        // and spans 1..4, covering "[b]". The next search starts at 3, finds "[" at 5, and spans
        // 5..8.
        int from = text.indexOf(start);
        while (from >= 0) {
            int to = text.indexOf(end, from);
            // An opening marker with no closing marker after it ends the scan and leaves that text
            // plain.
            if (to < 0) {
                break;
            }
            // Each match gets its own wrapper that delegates to span, because setting the same
            // span object again would move it.
            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    span.onClick(widget);
                }
            }, from, to + end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new ForegroundColorSpan(color), from, to + end.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            from = text.indexOf(start, to);
        }
        tv.setText(spannable);
        // Without LinkMovementMethod the ClickableSpans receive no taps.
        tv.setMovementMethod(LinkMovementMethod.getInstance());
    }
}
