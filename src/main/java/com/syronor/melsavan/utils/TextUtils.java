package com.syronor.melsavan.utils;

public class TextUtils {

    /**
     * True for null and for the empty string.
     */
    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }
}
