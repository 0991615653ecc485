/*
 * Header view for the account list. It inflates its own layout, then fills in the user's email and
 * an avatar image. The avatar is loaded only when the URL config holds a non-empty about_icon_url;
 * otherwise the layout's own image stays. updateEmail reads the account from AccountManager on
 * every call, so callers can run it again to refresh the text.
 */
package com.z28j.account;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.gson.model.UrlConfig;
import com.z28j.helper.UrlConfigHolder;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.rpc.account.UserAccount;

public class AccountHeaderView extends RelativeLayout {

    private TextView emailView;

    private ImageView avatarView;

    public AccountHeaderView(Context context) {
        super(context);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.a4, this, true);
        FontUtil.applyFont(this);

        emailView = (TextView) findViewById(R.id.dx);
        avatarView = (ImageView) findViewById(R.id.ch);
        // The background is translucent white in night mode and solid white otherwise. It is
        // chosen once at construction, so a later theme change is not reflected here.
        setBackgroundColor(ThemeManager.isNightMode() ? Color.parseColor("#11ffffff") : Color.WHITE);
        emailView.setTextColor(ThemeManager.getColors().dividerColor);
        
        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig != null && !TextUtils.isEmpty(urlConfig.about_icon_url)) {
            ImageUtil.displayImage(urlConfig.about_icon_url, avatarView, ImageUtil.fullOptions);
        }

        updateEmail();
    }

    public void updateEmail() {
        UserAccount account = AccountManager.getInstance().getAccount();
        // With no account the email line is hidden entirely rather than left blank; after logout
        // the account is kept, so the old email still shows.
        if (account == null) {
            emailView.setVisibility(GONE);
        } else {
            emailView.setVisibility(VISIBLE);
            emailView.setText(account.getEmail());
        }
    }

}
