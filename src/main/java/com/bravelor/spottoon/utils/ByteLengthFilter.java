/*
 * Android calls filter on each edit with the replacement text and the field's current text. It
 * returns null to accept the edit, or the longest prefix of the replacement that fits the byte
 * budget.
 */
package com.bravelor.spottoon.utils;

import android.text.InputFilter;
import android.text.Spanned;

import java.nio.charset.Charset;

/**
 * Keeps a text field within MAX_BYTE bytes of CHARSET: typed or pasted text is cut to what still
 * fits, never splitting a character.
 */
public class ByteLengthFilter implements InputFilter {
    private static final int MAX_BYTE = 20;
    private static final Charset CHARSET = Charset.forName("UTF-8");

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Bytes left for the new text once the part it replaces is taken out.
        int keep = MAX_BYTE - getByteLength(dest.subSequence(0, dstart)) - getByteLength(dest.subSequence(dend, dest.length()));
        if (getByteLength(source.subSequence(start, end)) <= keep) {
            // null accepts the new text unchanged.
            return null;
        }
        int cut = end;
        // Example: with 3 ASCII bytes already in the field, keep is 17. Pasting ten Hangul
        // syllables of 3 bytes each shrinks to five, which is 15 bytes.
        while (cut > start && getByteLength(source.subSequence(start, cut)) > keep) {
            cut--;
        }
        // A surrogate pair is kept or dropped whole.
        if (cut > start && Character.isHighSurrogate(source.charAt(cut - 1))) {
            // Needed because a lone high surrogate encodes as a single replacement byte, so the
            // byte count alone would keep half an emoji.
            cut--;
        }
        return source.subSequence(start, cut);
    }

    private int getByteLength(CharSequence text) {
        return text.toString().getBytes(CHARSET).length;
    }
}
