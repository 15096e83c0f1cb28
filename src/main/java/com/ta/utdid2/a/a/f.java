package com.ta.utdid2.a.a;

/**
 * String helpers.
 */
public class f {
    /**
     * True for null and for "".
     */
    public static boolean isEmpty(String str) {
        // Text of only spaces is not empty here, since nothing is trimmed.
        return str == null || str.length() == 0;
    }
}
