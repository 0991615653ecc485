/*
 * Builds a horizontal find bar in code: a single-line input that stretches, a count label, and
 * three square icon buttons. Every edit clears the count and passes the whole text to the
 * listener. The owner then reports progress back through updateResult. All three buttons share one
 * click handler that tells them apart by identity. onShow and onHide pair focus and keyboard
 * handling with clearing, and applyTheme colors every part from the theme's current text color.
 */
package com.z28j.views;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * Find-in-page bar: the text to find, the "match/total" count, previous, next and close.
 */
public class FindInPageView extends LinearLayout {

    public interface FindInPageListener {
        void onFindText(String text);

        void onNext();

        void onPrevious();

        void onClose();
    }

    private EditText input;
    private TextView resultText;
    private IconFontTextView previousButton;
    private IconFontTextView nextButton;
    private IconFontTextView closeButton;
    /**
     * May be null. Edits then still clear the count, but clicks and text go nowhere.
     */
    private FindInPageListener listener;

    public FindInPageView(Context context) {
        this(context, null);
    }

    public FindInPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = DensityUtils.dpToPx(40);
        int padding = DensityUtils.dpToPx(10);

        input = new EditText(context);
        input.setSingleLine();
        // Color 0 is fully transparent, so the input shows no box of its own inside the bar.
        input.setBackgroundColor(0);
        input.setHint(R.string.find_hint);
        // Width 0 with weight 1 gives the input all the width left after the count and the
        // buttons.
        addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        resultText = new TextView(context);
        resultText.setPadding(padding, 0, padding, 0);
        addView(resultText, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Buttons are added in call order, so they sit left to right as previous, next, close.
        previousButton = addButton(context, R.string.find_previous, size, padding);
        nextButton = addButton(context, R.string.find_next, size, padding);
        closeButton = addButton(context, R.string.find_close, size, padding);

        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The old count is cleared so it does not stay on screen for the new text until
                // the listener calls updateResult.
                resultText.setText("");
                if (listener != null) {
                    // This also fires for the setText("") in onShow, so opening the bar sends an
                    // empty search to the listener.
                    listener.onFindText(s.toString());
                }
            }
        });
        OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener == null) {
                    return;
                }
                if (v == previousButton) {
                    listener.onPrevious();
                } else if (v == nextButton) {
                    listener.onNext();
                } else {
                    listener.onClose();
                }
            }
        };
        previousButton.setOnClickListener(clickListener);
        nextButton.setOnClickListener(clickListener);
        closeButton.setOnClickListener(clickListener);
    }

    /**
     * Adds the icon as a size-by-size square with equal padding on every side, after whatever the
     * bar already holds.
     */
    private IconFontTextView addButton(Context context, int glyph, int size, int padding) {
        IconFontTextView button = new IconFontTextView(context);
        button.setImageResource(glyph);
        button.setPadding(padding, padding, padding, padding);
        addView(button, size, size);
        return button;
    }

    public void setListener(FindInPageListener listener) {
        this.listener = listener;
    }

    /**
     * index is the 0-based active match. With no match the count reads "0/0" once counting is
     * done, and nothing while it goes on.
     */
    public void updateResult(int index, int total, boolean done) {
        // For example, index 2 with total 5 reads "3/5".
        if (total > 0) {
            resultText.setText((index + 1) + "/" + total);
        } else {
            resultText.setText(done ? "0/0" : "");
        }
    }

    public void applyTheme(ThemeColors colors) {
        input.setTextColor(colors.currentTextColor);
        // The AND keeps the RGB and caps alpha at 0x80, so opaque 0xFF333333 becomes 0x80333333,
        // about half transparent.
        input.setHintTextColor(colors.currentTextColor & 0x80FFFFFF);
        resultText.setTextColor(colors.currentTextColor);
        previousButton.setColorFilter(colors.currentTextColor);
        nextButton.setColorFilter(colors.currentTextColor);
        closeButton.setColorFilter(colors.currentTextColor);
    }

    /**
     * Starts empty with the keyboard up.
     */
    public void onShow() {
        // Clearing the text runs afterTextChanged, which empties the count and tells the listener
        // about the empty text.
        input.setText("");
        input.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Focus is requested first so the keyboard opens for the input.
        imm.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
    }

    public void onHide() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden through the input's window token before focus is cleared.
        imm.hideSoftInputFromWindow(input.getWindowToken(), 0);
        input.clearFocus();
        resultText.setText("");
    }
}
