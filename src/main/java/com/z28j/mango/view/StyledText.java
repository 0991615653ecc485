/*
 * Holds text plus optional colour, size and gravity, and applies them to a TextView. A field left
 * at 0 keeps the view's own value.
 */
package com.z28j.mango.view;

import android.widget.TextView;

/**
 * Text with optional style. 0 leaves the view's own colour, size and gravity.
 */
public class StyledText {
    public String text;
    public int textColor = 0;
    public float textSize = 0;
    public int gravity = 0;

    public StyledText(String text) {
        this.text = text;
    }

    public void applyTo(TextView view) {
        view.setText(text);
        // Because 0 means unset, fully transparent black cannot be chosen as a colour.
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        if (textSize > 0) {
            // The float setTextSize takes scaled pixels (sp).
            view.setTextSize(textSize);
        }
        if (gravity != 0) {
            view.setGravity(gravity);
        }
    }
}
