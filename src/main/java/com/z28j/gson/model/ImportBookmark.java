/*
 * Pairs a bookmark title with its URL; both start null.
 */
package com.z28j.gson.model;

public class ImportBookmark {
    public String title;
    public String url;
}
