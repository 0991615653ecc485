/*
 * A themed alert dialog built from the dialog_alert layout, with a title, a scrollable message, an
 * optional custom view, an optional checkbox row and up to two buttons. Each setter stores its
 * value in a field and applies it to the widget only once the views exist. onCreateView inflates
 * the layout and then replays every stored value through the same setters, so setters may be
 * called before or after the dialog is shown. The static helpers chain these setters and call
 * show, and showMessage wraps the button listeners so a click also dismisses the dialog.
 */
package com.pelmebex.view.dialog;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.base.BaseDialog;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.theme.ThemeColors;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.SmoothCheckBox.SmoothCheckBox;

public class AlertDialog extends BaseDialog {
    protected View buttonBackground;
    protected TextView titleView;
    protected TextView contentView;
    protected Button leftButton;
    protected Button rightButton;
    /**
     * The text and listener fields hold the last values passed to the setters, and onCreateView
     * reads them to fill the freshly inflated views.
     */
    protected String contentText;
    protected String titleText;
    protected View customView;
    protected LinearLayout customContainer;
    protected View.OnClickListener leftListener;
    protected String leftButtonText;
    protected View.OnClickListener rightListener;
    protected String rightButtonText;

    protected View checkBoxContainer;
    protected SmoothCheckBox checkBox;
    protected TextView checkBoxTextView;
    private String checkBoxText;
    /**
     * Holds the checkbox state until the widget exists; after that, isCheckBoxChecked reads the
     * widget instead.
     */
    private boolean checkBoxChecked = false;
    private SmoothCheckBox.OnCheckedChangeListener checkBoxListener;
    private boolean contentCentered = false;

    public AlertDialog(Context context) {
        super(context, R.style.BaseAlertDialog);
    }

    /**
     * Sets only the message, so the title stays null and shows the Tips string, and onCreateView
     * supplies a right button labelled ok that dismisses the dialog.
     */
    public static void show2(Context context, String msg) {
        new AlertDialog(context).setContent(msg).show();
    }

    public static void showConfirm(Context context, String msg, View.OnClickListener positive, View.OnClickListener negative) {
        // Delegates to showMessage with the Tips title and the cancel and ok strings as the two
        // button labels.
        showMessage(context, ResourceUtil.getString2(R.string.Tips), msg,
                ResourceUtil.getString2(R.string.cancel),
                ResourceUtil.getString2(R.string.ok), positive, negative);
    }

    public static void showMessage(Context context, String title, String msg, String positiveButton, String negativeButton,
                                   final View.OnClickListener positive, final View.OnClickListener negative) {
        // The positiveButton label goes on the left button and the negativeButton label on the
        // right.
        final AlertDialog dialog = new AlertDialog(context);
        dialog
                .setLeftButton(positiveButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each wrapper runs the caller's listener when one is given and then
                        // dismisses, so either button closes the dialog even when its listener is
                        // null.
                        if (positive != null) {
                            positive.onClick(view);
                        }
                        dialog.dismiss();
                    }
                })
                .setRightButton(negativeButton, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (negative != null) {
                            negative.onClick(view);
                        }
                        dialog.dismiss();
                    }
                })
                .setContent(msg)
                .setTitleText(title)
                .show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The widgets are looked up only here. Until this runs every widget field is null, and
        // that is what tells the setters to store their value without touching a view.
        View rootView = inflater.inflate(R.layout.dialog_alert, container, false);
        buttonBackground = rootView.findViewById(R.id.dialog_alert_LinearLayout_bg);
        titleView = (TextView) rootView.findViewById(R.id.dialog_alert_TextView_title);
        contentView = (TextView) rootView.findViewById(R.id.dialog_alert_TextView_content);
        leftButton = (Button) rootView.findViewById(R.id.dialog_alert_Button_left);
        rightButton = (Button) rootView.findViewById(R.id.dialog_alert_Button_right);
        customContainer = (LinearLayout) rootView.findViewById(R.id.dialog_alert_custom_LinearLayout);

        checkBoxContainer = rootView.findViewById(R.id.dialog_check_alert_LinearLayout_checkbox);
        checkBox = (SmoothCheckBox) rootView.findViewById(R.id.dialog_check_alert_CheckBox_check);
        checkBoxTextView = (TextView) rootView.findViewById(R.id.dialog_check_alert_TextView_checkbox);

        // Lets a long message scroll inside the TextView instead of growing the dialog.
        contentView.setMovementMethod(new ScrollingMovementMethod());

        // Hidden by default; setLeftButton below shows it again only when leftButtonText is
        // non-empty.
        leftButton.setVisibility(View.GONE);
        // If no right listener was set beforehand, the right button just dismisses, and a null
        // right label becomes ok. A dialog with nothing configured therefore still shows one
        // closing button.
        if (rightListener == null) {
            rightListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            };
        }
        if (rightButtonText == null) {
            rightButtonText = getContext().getString(R.string.ok);
        }
        // Tapping anywhere in the checkbox row flips the box, not only the box itself.
        checkBoxContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean lastStatus = checkBox.isChecked();
                checkBox.setChecked(!lastStatus, true);
            }
        });
        // Replays the stored values; each setter now finds its view non-null and applies the
        // value.
        setLeftButton(leftButtonText, leftListener);
        setRightButton(rightButtonText, rightListener);
        setTitleText(titleText);
        setContent(contentText);
        setCustomView(customView);
        setContentCentered(contentCentered);
        setCheckBox(checkBoxText, checkBoxChecked, checkBoxListener);
        return rootView;
    }

    public AlertDialog setCustomView(View customView) {
        this.customView = customView;
        // Passing null hides the container. A non-null view is attached only while the container
        // is empty, so once one view is in place a later view is stored in the field but not
        // added, and the first one stays shown.
        if (customContainer == null) {
            return this;
        }
        if (this.customView == null) {
            ViewUtils.hide(customContainer);
        } else {
            if (customContainer.getChildCount() == 0) {
                customContainer.addView(this.customView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            ViewUtils.show(customContainer);
        }
        return this;
    }

    public AlertDialog setTitleText(String title) {
        this.titleText = title;
        if (titleView == null) {
            return this;
        }
        // A null title falls back to the Tips string rather than leaving the title empty.
        if (this.titleText == null) {
            titleView.setText(R.string.Tips);
            return this;
        }
        titleView.setText(title);
        return this;
    }

    public AlertDialog setLeftButton(String text, View.OnClickListener listener) {
        this.leftButtonText = text;
        this.leftListener = listener;
        if (leftButton == null) {
            return this;
        }
        // An empty or null label hides the button and leaves its previous click listener in place.
        // A non-empty label shows the button and installs the listener, which may be null.
        if (TextUtils.isEmpty(text)) {
            leftButton.setVisibility(View.GONE);
        } else {
            leftButton.setText(text);
            leftButton.setVisibility(View.VISIBLE);
            leftButton.setOnClickListener(listener);
        }
        return this;
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        buttonBackground.setBackgroundResource(colors.shadowBackground);
        rightButton.setTextColor(colors.secondaryColor);
        titleView.setTextColor(colors.iconColor);
        contentView.setTextColor(colors.dividerColor);
        leftButton.setTextColor(colors.dividerColor);
        checkBoxTextView.setTextColor(colors.dividerColor);
    }

    /**
     * Stores the label, state and listener and pushes them to the widgets once they exist. The row
     * is shown only for a non-empty label, so setCheckBox(null, true, l) keeps the state but hides
     * the row.
     */
    public void setCheckBox(String checkBoxText, boolean isChecked, SmoothCheckBox.OnCheckedChangeListener checkListener) {
        this.checkBoxText = checkBoxText;
        this.checkBoxChecked = isChecked;
        this.checkBoxListener = checkListener;
        if (checkBoxTextView != null) {
            checkBoxTextView.setText(this.checkBoxText);
            checkBox.setChecked(this.checkBoxChecked);
            checkBox.setOnCheckedChangeListener(this.checkBoxListener);
        }

        if (StringUtil.isEmpty(this.checkBoxText)) {
            ViewUtils.hide(checkBoxContainer);
        } else {
            ViewUtils.show(checkBoxContainer);
        }
    }

    public boolean isCheckBoxChecked() {
        // Before the views exist this returns the stored value; afterwards it returns the live
        // widget state, which includes the user's taps.
        if (checkBox != null) {
            return checkBox.isChecked();
        } else {
            return checkBoxChecked;
        }
    }

    public AlertDialog setContent(String content) {
        this.contentText = content;
        if (contentView == null) {
            return this;
        }
        contentView.setText(content);
        // The text is set even when empty, and empty content then hides the view so no blank gap
        // is left.
        if (StringUtil.isEmpty(content)) {
            ViewUtils.hide(contentView);
        } else {
            ViewUtils.show(contentView);
        }
        return this;
    }

    public AlertDialog setRightButton(String text, View.OnClickListener listener) {
        this.rightButtonText = text;
        this.rightListener = listener;
        if (rightButton == null) {
            return this;
        }
        // Follows the same rules as setLeftButton: an empty label hides the button, otherwise the
        // label, visibility and listener are applied.
        if (TextUtils.isEmpty(text)) {
            rightButton.setVisibility(View.GONE);
        } else {
            rightButton.setText(text);
            rightButton.setVisibility(View.VISIBLE);
            rightButton.setOnClickListener(listener);
        }
        return this;
    }

    public void setContentCentered(boolean centered) {
        contentCentered = centered;
        if (contentView != null) {
            contentView.setGravity(contentCentered ? Gravity.CENTER : Gravity.LEFT);

            // setTextAlignment exists only from API 17, so older devices rely on gravity alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                contentView.setTextAlignment(contentCentered ? TextView.TEXT_ALIGNMENT_CENTER : TextView.TEXT_ALIGNMENT_TEXT_START);
            }
        }
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the resource id and goes through setTitleText, so the title is also stored for
        // replay in onCreateView.
        setTitleText(ResourceUtil.getString2(titleId));
    }
}
