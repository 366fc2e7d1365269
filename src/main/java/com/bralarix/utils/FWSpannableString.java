/*
 * Builds styled text by appending pieces to one CharSequence; each piece can carry any number of
 * spans that cover its whole length.
 */
package com.bralarix.utils;

import android.text.SpannableString;
import android.text.TextUtils;

public class FWSpannableString {
    public CharSequence text = "";

    public void clear() {
        text = "";
    }

    public void addString(String string) {
        SpannableString span = new SpannableString(string);
        // concat keeps the spans of the earlier pieces in the result.
        text = TextUtils.concat(text, span);
    }

    public void addString(String string, Object... whats) {
        SpannableString span = new SpannableString(string);
        for (Object what : whats) {
            // Each span runs from 0 to the piece's length, covering the whole piece.
            span.setSpan(what, 0, string.length(), 0);
        }
        text = TextUtils.concat(text, span);
    }
}
