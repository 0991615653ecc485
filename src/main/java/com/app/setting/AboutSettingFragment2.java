/*
 * Builds a scroll view whose vertical list holds the about text first, then one SupportCellView
 * per cell of the SptInfo read under CONFIG_KEY. onContentReady fills the list once. onPageShown
 * later asks every cell to refresh its action views, relying on the about text being child 0. A
 * cell tap opens a PlatformDialog over the cell's pInfos, and the picked platform pushes a
 * SupportFragment built from the cell and that platform.
 */
package com.app.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeManager;
import com.z28j.gson.model.PInfo;
import com.z28j.gson.model.SptCellInfo;
import com.z28j.gson.model.SptInfo;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.StatsUtils;

/**
 * The sponsor page: the sponsor text and one cell a sponsorship of the online config; a cell
 * offers its payment platforms, and the chosen one opens its SupportFragment.
 */
public class AboutSettingFragment2 extends PageFragment {
    public static final String CONFIG_KEY = "root/half_year_update/spt_info";

    /** Opened from the prompt before a sponsors-only feature rather than from the settings. */
    public boolean fromSupport = false;
    private LinearLayout cellList;
    private TextView aboutView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ScrollView scrollView = new ScrollView(getSafeActivity());
        cellList = new LinearLayout(getSafeActivity());
        cellList.setOrientation(LinearLayout.VERTICAL);
        int padding = DensityUtils.dpToPx(16);
        cellList.setPadding(padding, padding, padding, padding);
        aboutView = new TextView(getSafeActivity());
        aboutView.setTextColor(ThemeManager.getColors().dividerColor);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, height of the content.
        cellList.addView(aboutView, -1, -2);
        scrollView.addView(cellList, -1, -2);
        setTitleId(R.string.g8);
        return scrollView;
    }

    @Override
    protected String getPageName() {
        return "AboutSettingFragment2";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        // Logged each time the content is ready, even when the config then has no sponsor info.
        StatsUtils.logClick(fromSupport ? "spt_open_from_prompt" : "spt_open");
        SptInfo info = ConfigUtil.getObject(CONFIG_KEY, SptInfo.class);
        // With no config the page shows only its title; with no cells it shows just the about
        // text.
        if (info == null) {
            return;
        }
        aboutView.setText(info.about);
        if (info.cells == null) {
            return;
        }
        // Cells appear in config array order; the final loop variable lets each click listener
        // keep its own cell.
        for (final SptCellInfo cell : info.cells) {
            SupportCellView cellView = new SupportCellView(getSafeActivity());
            cellView.bind(cell.imgUrl, cell.m, cell.info, cell.crown);
            cellView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    choosePlatform(cell);
                }
            });
            cellList.addView(cellView, -1, -2);
        }
    }

    private void choosePlatform(final SptCellInfo cell) {
        // A cell with no platforms ignores taps.
        if (cell.pInfos == null || cell.pInfos.length == 0) {
            return;
        }
        final PlatformDialog dialog = new PlatformDialog(getSafeActivity(), cell.pInfos);
        dialog.setListener(new PlatformDialog.OnPlatformPickListener() {
            @Override
            public void onPlatformPicked(PInfo platform) {
                // The dialog is dismissed before the push, so it does not stay over the new page.
                dialog.dismiss();
                SupportFragment fragment = new SupportFragment();
                fragment.setSupportInfo(cell.m, platform.platform, platform.p_img, platform.p_link, cell.crown);
                pushPage(fragment);
            }
        });
        dialog.show();
    }

    @Override
    public void onPageShown() {
        super.onPageShown();
        // Starts at 1 to skip aboutView at index 0. Every later child must be a SupportCellView or
        // the cast throws; when the config was missing the loop never runs.
        for (int i = 1; i < cellList.getChildCount(); i++) {
            ((SupportCellView) cellList.getChildAt(i)).updateActionVisibility();
        }
    }
}
