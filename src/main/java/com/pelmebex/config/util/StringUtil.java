/*
 * Static helpers for null-tolerant string tests. Several names are aliases that only delegate to
 * isEqual or isEqualIgnoreCase, so changing those two changes every alias.
 */
package com.pelmebex.config.util;

/**
 * Null-safe string checks. Two nulls are equal; null and "" are not.
 */
public class StringUtil {

    public static boolean isEmpty(CharSequence str) {
        // Only length counts: " " is not empty.
        return str == null || str.length() == 0;
    }

    public static boolean isBlank(CharSequence str) {
        // trim drops characters up to U+0020, so " \t\n" is blank; a string of non-breaking spaces
        // (U+00A0) is not.
        return str == null || str.toString().trim().length() == 0;
    }

    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public static boolean equals(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isSame(String a, String b) {
        return isEqual(a, b);
    }

    public static boolean isEqualIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }

    public static boolean isSameIgnoreCase(String a, String b) {
        return isEqualIgnoreCase(a, b);
    }

    /**
     * Both are day labels as DateTimeUtil.formatRelativeDate writes them.
     */
    public static boolean isSameDay(String dayA, String dayB) {
        return isEqual(dayA, dayB);
    }

    /**
     * A bookmark path matches the folder being shown when it is that folder.
     */
    public static boolean matchesFilter(String path, String filter) {
        // Exact equality only: "a/b" does not match filter "a".
        return isEqual(path, filter);
    }

    /**
     * An empty digest never matches; hex case is ignored.
     */
    public static boolean isMd5Match(String expected, String actual) {
        // A null or empty expected fails before comparing; a null actual fails in
        // equalsIgnoreCase. "ABC" against "abc" matches.
        return !isEmpty(expected) && expected.equalsIgnoreCase(actual);
    }
}
