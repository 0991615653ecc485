/*
 * A single-line, centered text field row. createView builds the EditText from the initial text and
 * hint and keeps a reference to it, so the caller can read what the user typed through
 * getEditText.
 */
package com.z28j.mango.view.item;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;

public class EditItem extends ContentItem {
    /**
     * Only the initial value: createView copies it into the field and shows null as empty.
     */
    public String text;
    private String hint;
    private EditText editText;

    public EditItem(String text, String hint) {
        this.text = text;
        this.hint = hint;
    }

    @Override
    public View createView(Context context) {
        editText = new EditText(context);
        editText.setGravity(Gravity.CENTER);
        editText.setText(text != null ? text : "");
        if (hint != null) {
            editText.setHint(hint);
        }
        // The hint color comes from the theme even when no hint is set.
        editText.setHintTextColor(ThemeManager.getColors().shadowColor);
        editText.setSingleLine();
        // setTextSize(float) takes sp, so the text is 14sp.
        editText.setTextSize(14f);
        editText.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        editText.setBackgroundResource(R.drawable.bg_common_edit);
        editText.setTextColor(ThemeManager.getColors().dividerColor);

        return editText;
    }

    /**
     * Returns null until createView has run, and the most recently built field if it has run more
     * than once.
     */
    public EditText getEditText() {
        return editText;
    }

    @Override
    public LinearLayout.LayoutParams createLayoutParams(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(paddingHorizontal, marginTop, paddingHorizontal, marginBottom);
        return layoutParams;
    }
}
