/*
 * Shows one stored browser tab as a card with a screenshot, an accent bar, a title and a close
 * button, inflated from a layout. The title comes from resolveTitle, which maps the home page URL
 * to a fixed string and otherwise prefers the tab's title over its URL. refreshTitle re-reads the
 * tab on a background thread and reports the new title, while showAnimated and hideAnimated slide
 * and fade the content area. setListener must be called before the close button is tapped.
 */
package com.z28j.feel.webtab;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.z28j.db.dao.webtab.WebTab;
import com.garralia.feel.R;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.view.iconfont.IconFontTextView;

/**
 * 快照模式，显示快照图片
 */
public class WebTabCardView extends RelativeLayout {
    /**
     * refreshTitle replaces this with the freshly loaded row, so later getWebTab and getWebTabId
     * calls see the stored state.
     */
    private WebTab webTab;
    protected ImageView screenshotView;
    private View accentBar;
    private TextView titleView;
    private IconFontTextView closeButton;

    private View contentView;

    private View dividerView;
    private CloseListener listener;

    private boolean selected = false;

    public WebTabCardView(Context context, WebTab webTab) {
        super(context);
        this.webTab = webTab;
        initViews(context);
    }

    private void initViews(final Context context) {
        LayoutInflater.from(context).inflate(R.layout.b2, this, true);
        screenshotView = (ImageView) findViewById(R.id.gz);
        contentView = findViewById(R.id.h0);
        accentBar = findViewById(R.id.h2);
        titleView = (TextView) findViewById(R.id.h3);
        closeButton = (IconFontTextView) findViewById(R.id.h1);
        dividerView = findViewById(R.id.h6);
        applyTheme();

        setTtitle(this.resolveTitle());
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClose();
            }
        });
        // 设置图片
        String imgFile = webTab.getScreenshoturl();
        // Without a screenshot path the card gets a white background and no image load is started.
        if (!TextUtils.isEmpty(imgFile)) {
            // ImgDisplay acts on no loading callback, so the image view shows whatever the loader
            // leaves in it.
            ImageUtil.displayImage(imgFile, screenshotView, new ImgDisplay());
        } else {
            setBackgroundColor(Color.WHITE);
        }
        // Applies the app font to the whole inflated tree, so it has to run after inflation.
        FontUtil.applyFont(this);
    }

    public void showAnimated() {
        contentView.setVisibility(View.VISIBLE);
        // The content slides up from one content height below its place while fading in over 100
        // ms. If contentView has not been laid out, its height is 0 and only the fade shows.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, contentView.getHeight(), 0);
        translateAnimation.setDuration(100);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        contentView.startAnimation(animationSet);
    }

    /**
     * Reloads the tab on a background thread before resolving the title. The result is null when
     * the tab has neither a title nor a URL, or is no longer stored, and then nothing is updated.
     */
    public void refreshTitle(final TitleChangeListener listener) {
        applyTheme();
        TaskRunner.execute(new Task() {

            @Override
            public Object doInBackground() {
                // This runs off the main thread, and webTab is swapped here before onResult reads
                // its id.
                WebTab freshTab = WebTabManager.getInstance().getTabById(webTab.getId());
                if (freshTab == null) {
                    return null;
                }
                webTab = freshTab;
                return resolveTitle();
            }

            @Override
            public void onResult(Object result) {
                if (result == null) {
                    return;
                }
                setTtitle(result.toString());
                listener.onTitleChanged(webTab.getId(), result.toString());
            }
        });
    }

    public void hideAnimated() {
        // Mirrors showAnimated. The content is set INVISIBLE at the end because the animation does
        // not keep its final state, so the view would otherwise pop back in; INVISIBLE keeps its
        // layout space.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, contentView.getHeight());
        translateAnimation.setDuration(100);
        translateAnimation.setInterpolator(new DecelerateInterpolator());
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setInterpolator(new DecelerateInterpolator());

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                contentView.setVisibility(View.INVISIBLE);
            }
        });
        contentView.startAnimation(animationSet);
    }

    public String resolveTitle() {
        if (webTab == null) {
            return ResourceUtil.getString2(R.string.ca);
        }

        String title = webTab.getTitle();
        String url = webTab.getUrl();

        if (url != null && url.equals("page://home")) {
            return ResourceUtil.getString2(R.string.ca);
        } else if (!TextUtils.isEmpty(title)) {
            return title;
        } else {
            return url;
        }
    }

    public void updateTitle() {
        setTtitle(resolveTitle());
    }

    private class ImgDisplay implements ImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }

    /**
     * Reads the current theme colors on each call, so calling it again after a theme change
     * recolors the card; refreshTitle does this before reloading.
     */
    public void applyTheme() {
        accentBar.setBackgroundColor(ThemeManager.getColors().baseColor);
        closeButton.setBackgroundResource(ThemeManager.getColors().buttonSelector);
        titleView.setTextColor(ThemeManager.getColors().baseTextColor);
        closeButton.setColorFilter(ThemeManager.getColors().baseTextColor);
    }

    public WebTab getWebTab() {
        return webTab;
    }

    public long getWebTabId() {
        return webTab.getId();
    }

    public interface CloseListener {
        public void onClose();
    }

    public void setListener(CloseListener listener) {
        this.listener = listener;
    }

    public void setTtitle(String title) {
        this.titleView.setText(title);
    }

    public interface TitleChangeListener {
        public void onTitleChanged(long tabId, String newTitle);
    }

}
