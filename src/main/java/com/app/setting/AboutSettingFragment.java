/*
 * Shows the app's about page: a version label, a mail link, an optional update entry, a remote
 * banner image, an optional right-side icon and an optional right-side button to a web page.
 * createContentView inflates the layout and caches its views, and onContentReady then wires every
 * click handler and reads remote config, so it relies on those cached views being set. Setting
 * items and the URL config are read directly on the calling thread. The about config JSON is
 * parsed in a background task, and its result adds the right button. updateRightIcon reapplies the
 * remote icon from onContentReady, onPageShown and onResume.
 */
package com.app.setting;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.gson.model.AboutConfig;
import com.z28j.gson.model.SettingItem;
import com.z28j.gson.model.SettingItems;
import com.z28j.gson.model.UrlConfig;
import com.z28j.helper.UrlConfigHolder;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.IntentUtil;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ViewUtils;

public class AboutSettingFragment extends PageFragment {
    private TextView versionView;
    private TextView feedbackView;
    private TextView mailLink;
    private ImageView aboutImageView;
    private TextView updateView;

    private ImageView rightIcon;
    private ImageView linkIcon;

    /**
     * Counts taps on the version label for the whole life of the fragment and is never reset, so
     * every multiple of five triggers the developer page.
     */
    private int tapCount = 0;

    /**
     * Shows the icon only when the stored URL is non-empty, tinting it with the current secondary
     * colour before loading it; an empty URL leaves visibility as it already was, so an icon shown
     * earlier stays visible, and each of the three callers reloads the image.
     */
    private void updateRightIcon() {
        String iconUrl = AppSettings.crownModel.getValue();
        if (!TextUtils.isEmpty(iconUrl)) {
            rightIcon.setVisibility(View.VISIBLE);
            rightIcon.setColorFilter(ThemeManager.getColors().secondaryColor);
            ImageUtil.displayImage(iconUrl, rightIcon);
        }
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parentView, Bundle savedState) {
        // attachToRoot is false because the caller receives the view as the return value and
        // attaches it itself.
        View view = inflater.inflate(R.layout.h, parentView, false);
        setTitleId(R.string.he);
        versionView = (TextView) view.findViewById(R.id.b3);
        feedbackView = (TextView) view.findViewById(R.id.b2);
        linkIcon = (ImageView) findViewIn(view, R.id.b5);
        rightIcon = (ImageView) findViewIn(view, R.id.b4);
        updateView = (TextView) findViewIn(view, R.id.b0);
        aboutImageView = (ImageView) findViewIn(view, R.id.ay);
        mailLink = (TextView) findViewIn(view, R.id.b1);
        // The version colour is set once from the theme at creation; applyTheme does not update
        // it.
        versionView.setTextColor(ThemeManager.getColors().secondaryColor);
        return view;
    }

    @Override
    protected String getPageName() {
        return "AboutSettingFragment";
    }

    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);

        // feedbackView is null until createContentView has run, so a theme applied before that
        // skips the colour instead of throwing.
        if (feedbackView != null) {
            feedbackView.setTextColor(colors.dividerColor);
        }
    }

    @Override
    public void onContentReady() {
        StatsUtils.logClick("AboutFragmentOpen");

        // The mask only styles email addresses in the text as links; the click listener below
        // opens a mail composer for the whole view.
        mailLink.setAutoLinkMask(Linkify.EMAIL_ADDRESSES);
        mailLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri mailUri = Uri.parse("mailto:feedback@mail.example");
                Intent intent = new Intent(Intent.ACTION_SENDTO, mailUri);
                // NEW_TASK is added so the start does not depend on the caller being an activity
                // context.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                IntentUtil.startActivitySafely(intent);
            }
        });

        // Hidden by default: missing config, a null item list or no item with a matching id all
        // leave the entry hidden.
        ViewUtils.hide(updateView);
        SettingItems settingItems = ConfigUtil.getObject("root/half_year_update/setting_item", SettingItems.class);
        if (settingItems != null && settingItems.settingItems != null) {
            for (final SettingItem item : settingItems.settingItems) {
                // The loop breaks on the first item with id 80002, so only that item's URL and
                // title flag are captured by the click handler.
                if (item.id == 80002) {
                    ViewUtils.show(updateView);
                    updateView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            SingleWebFragment fragment = new SingleWebFragment();
                            fragment.setUrl(item.url);
                            fragment.setTitleText(ResourceUtil.getString2(R.string.jc));
                            fragment.setUseWebTitle(item.useWebTitle);
                            pushPage(fragment);
                        }
                    });

                    break;
                }
            }
        }

        UrlConfig urlConfig = UrlConfigHolder.getUrlConfig();
        if (urlConfig != null) {
            if (!TextUtils.isEmpty(urlConfig.about_img_url_v1)) {
                ImageUtil.displayImage(urlConfig.about_img_url_v1, aboutImageView, ImageUtil.fullOptions);
            }
            if (!TextUtils.isEmpty(urlConfig.about_icon_url)) {
                // the about icon is not shown
            }
        }

        // A null tag leaves whatever text the layout already holds; the format call returns the
        // tag unchanged.
        String versionTag = AppUtils.getVersionTag(getSafeActivity());
        if (versionTag != null) {
            String formatString = String.format("%s", versionTag);
            versionView.setText(formatString);
        }

        versionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tap 1 through 4 do nothing, tap 5 opens the page, taps 6 through 9 do nothing,
                // tap 10 opens it again.
                tapCount++;
                // every fifth tap opens the developer settings
                if (tapCount % 5 == 0) {
                    pushPage(SettingListFragment.newInstance("DeveloperSettingFragment"));
                }
            }
        });

        feedbackView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppState.isDebugMode()) {
                    SingleWebFragment fragment = new SingleWebFragment();
                    fragment.setUrl("");
                    pushPage(fragment);
                }
            }
        });

        // The JSON is read and parsed off the main thread; any empty string or parse failure is
        // turned into a null result rather than an exception.
        TaskRunner.execute(requestManager, new Task() {
            @Override
            public Object doInBackground() {
                String aboutConfigJson = ConfigUtil.getString("root/half_year_update/about_config");
                if (!TextUtils.isEmpty(aboutConfigJson)) {
                    try {
                        return JsonUtil.fromJson(aboutConfigJson, AboutConfig.class);
                    } catch (Throwable th) {
                        th.printStackTrace();
                        return null;
                    }
                }
                return null;
            }

            @Override
            public void onResult(Object data) {
                // Null here means no config string or a parse failure, and no button is added.
                if (data == null) {
                    return;
                }
                final AboutConfig aboutConfig = (AboutConfig) data;
                // Without a target URL there is nothing to open, so the button is not created at
                // all.
                if (TextUtils.isEmpty(aboutConfig.rightTargetUrl)) {
                    return;
                }

                View.OnClickListener onClickListener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SingleWebFragment fragment = new SingleWebFragment();
                        fragment.setUrl(aboutConfig.rightTargetUrl);
                        fragment.setTitleText(aboutConfig.contentTitle);
                        fragment.setUseWebTitle(aboutConfig.useWebTitle);
                        pushPage(fragment);
                    }
                };
                if (!TextUtils.isEmpty(aboutConfig.rightTargetIconUrl)) {
                    ActionItem actionItem = new ActionItem(R.string.kh, onClickListener);
                    actionItem.iconUrl = aboutConfig.rightTargetIconUrl;
                    // The padding from config is in dp and is scaled to pixels, e.g. 4 at density
                    // 2.0 gives 8; the cast drops any fraction, so 3 at density 1.5 gives 4.
                    actionItem.iconPadding = (int) (aboutConfig.iconPadding * getResources().getDisplayMetrics().density);
                    setRightButton(actionItem);
                } else {
                    // With no icon URL the button falls back to a text-only one using the same
                    // string and listener.
                    setRightButton(R.string.kh, onClickListener);
                }
            }
        });

        updateRightIcon();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        updateRightIcon();
    }

    @Override
    public void onResume() {
        super.onResume();
        updateRightIcon();
    }
}
