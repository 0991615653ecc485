/*
 * Once the superclass onCreate has run, moves the window to the bottom edge and stretches it to
 * full screen width, with the height following the content. A tap outside cancels the dialog.
 */
package com.z28j.mango.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;

import com.app.mango.R;
import com.pelmebex.base.BaseDialog;

/**
 * Dialog whose content (from onCreateView) spans the screen's width at its bottom.
 */
public class BaseLogoDialog extends BaseDialog {

    public BaseLogoDialog(Context context) {
        super(context, R.style.BaseAlertDialog);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
