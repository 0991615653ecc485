/*
 * Builds its whole view tree in onCreate: a themed vertical root holding a title view and a
 * content container. It then calls init so subclasses can add views, applies the font to
 * everything, and sizes the window. The views exist only from onCreate on, so setTitle stores the
 * title until then. addContent and attachContent need the container, so they can only run from
 * init onward.
 */
package com.z28j.mango.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ViewUtils;

/**
 * Themed dialog: an optional title over a vertical container. Subclasses fill the container in
 * init, which runs when the dialog is first shown, so fields set after the constructor are seen.
 * The drop-down form opens a narrow, untitled panel at (left, top) of the screen.
 */
public class BaseDialog2 extends Dialog {
    /**
     * Null until onCreate. It is protected so subclasses can fill it in init.
     */
    protected LinearLayout container;
    private TextView titleView;
    /**
     * Kept so a title set before onCreate is applied once titleView exists.
     */
    private String title;
    private final boolean dropDown;
    private final int left;
    private final int top;

    public BaseDialog2(Context context) {
        this(context, false, 0, 0);
    }

    public BaseDialog2(Context context, boolean dropDown, int left, int top) {
        super(context, R.style.BaseAlertDialog);
        this.dropDown = dropDown;
        this.left = left;
        this.top = top;
        // A tap outside the dialog cancels it.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeColors colors = ThemeManager.getColors();
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundResource(colors.shadowBackground);

        int padding = DensityUtils.dpToPx(10);
        titleView = new TextView(getContext());
        titleView.setTextSize(17f);
        titleView.setTextColor(colors.iconColor);
        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(padding, DensityUtils.dpToPx(15), padding, padding);
        root.addView(titleView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        // The drop-down form has no side or bottom padding, so its items reach the panel edges.
        // The normal form has 10dp on the left, right and bottom, with none on top because the
        // title already has its own padding.
        container.setPadding(dropDown ? 0 : padding, 0, dropDown ? 0 : padding, dropDown ? 0 : padding);
        root.addView(container, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Applies the stored title and, through it, the rule for hiding the title view.
        setTitle(title);
        // init runs before applyFont, so views a subclass adds get the font too.
        init();
        FontUtil.applyFont(root);
        setContentView(root);

        Window window = getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // lp.x and lp.y are offsets from the top-left corner. The panel is 130dp wide and does not
        // dim what lies behind it.
        if (dropDown) {
            lp.gravity = Gravity.TOP | Gravity.LEFT;
            lp.x = left;
            lp.y = top;
            lp.width = DensityUtils.dpToPx(130);
            lp.dimAmount = 0f;
        } else {
            // On a 1080 px wide screen the dialog is 918 px wide.
            lp.width = DensityUtils.getScreenWidth() * 85 / 100;
        }
        window.setAttributes(lp);
    }

    /**
     * Fills the container; runs once, when the dialog is first shown.
     */
    public void init() {
    }

    /**
     * Stored until the views exist. A null or empty title, or a drop-down dialog, shows none.
     */
    public BaseDialog2 setTitle(String title) {
        this.title = title;
        if (titleView != null) {
            titleView.setText(title);
            if (dropDown || TextUtils.isEmpty(title)) {
                ViewUtils.hide(titleView);
            } else {
                ViewUtils.show(titleView);
            }
        }
        return this;
    }

    @Override
    public void setTitle(int titleId) {
        // Resolves the string resource and goes through the String overload, so the same show or
        // hide rule applies.
        setTitle(getContext().getString(titleId));
    }

    public void addContent(View view, LinearLayout.LayoutParams params) {
        container.addView(view, params);
    }

    public void attachContent(View view) {
        container.addView(view);
    }
}
