/*
 * Puts a string in double quotes when it contains a space and returns every other string
 * unchanged.
 */
package com.mileren.internal.io;

public class BootIOUtils {
    public static String quoteIfContainsSpace(String s) {
        return s.contains(" ") ? "\"" + s + "\"" : s;
    }
}
