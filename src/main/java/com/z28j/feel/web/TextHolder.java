package com.z28j.feel.web;

/**
 * Holds a single string that setText overwrites on each call.
 */
public class TextHolder {
    private String text;

    public void setText(String value) {
        text = value;
    }
}
