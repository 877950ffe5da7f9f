/*
 * True only for a non-null string of at least one character; a string of blanks counts.
 */
package com.mileren.internal.utils;

public class StringUtils {
    public static boolean hasLength(String s) {
        return s != null && !s.isEmpty();
    }
}
