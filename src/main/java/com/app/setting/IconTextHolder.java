/*
 * Package-private row holder pairing one icon view with one text view.
 */
package com.app.setting;

import android.widget.ImageView;
import android.widget.TextView;

class IconTextHolder {
    public ImageView icon;
    public TextView text;
}
