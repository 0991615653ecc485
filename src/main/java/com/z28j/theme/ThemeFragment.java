/*
 * Page that shows the preset themes in a three-column grid, with a right-hand button that toggles
 * night mode. The grid's items come from ThemePresets in onContentReady. Tapping a tile calls
 * selectTheme, which builds ThemeColors from the item's colour strings, hands them to
 * ThemeManager, stores the position in AppSettings and sends a stats event. applyTheme rebuilds
 * the right button for the current mode each time it runs, and that button re-themes the activity
 * and this page after switching.
 */
package com.z28j.theme;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;

import com.garralia.feel.R;
import com.app.setting.AppSettings;
import com.app.setting.SupportFragment;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeInfo;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;

public class ThemeFragment extends PageFragment {

    private FrameLayout container;
    private ThemeAdapter adapter;
    private GridView gridView;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        container = new FrameLayout(getSafeActivity());
        gridView = new GridView(getSafeActivity());
        gridView.setNumColumns(3);
        adapter = new ThemeAdapter();
        gridView.setSelector(R.color.b0);
        gridView.setAdapter(adapter);
        gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Padding and spacing are raw pixel values, not dp, so their on-screen size varies with
        // screen density.
        gridView.setPadding(40, 40, 40, 40);
        gridView.setHorizontalSpacing(20);
        gridView.setVerticalSpacing(20);
        gridView.setVerticalScrollBarEnabled(false);
        setTitleId(R.string.gh);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // Tapping the entry already marked selected goes through
                // SupportFragment.promptSupport with selectTheme as its callback, so whether that
                // theme is applied is up to the prompt; any other entry is applied at once. In
                // ThemePresets' list only the last, white entry is marked selected.
                final ThemeInfo themeInfo = adapter.getItem(position);
                if (themeInfo != null) {
                    if (themeInfo.selected) {
                        SupportFragment.promptSupport(ThemeFragment.this, "theme", ResourceUtil.getString2(R.string.pp),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        selectTheme(themeInfo, position);
                                    }
                                });
                    } else {
                        selectTheme(themeInfo, position);
                    }
                }
            }
        });
        // -1 is MATCH_PARENT for width and height; applyTheme runs here so the right button exists
        // before the content is ready.
        container.addView(gridView, -1, -1);
        applyTheme(ThemeManager.getColors());
        return container;
    }

    private void selectTheme(ThemeInfo themeInfo, int position) {
        // Both strings must be in a form Color.parseColor accepts, otherwise it throws
        // IllegalArgumentException before anything is stored.
        int buttonPressedColor = Color.parseColor(themeInfo.path);
        int textColor = Color.parseColor(themeInfo.fileName);
        ThemeColors themeColors = new ThemeColors(buttonPressedColor, textColor);
        ThemeManager.setColors(themeColors);
        // Stores the zero-based grid position, so the white entry, tenth in the list, is saved as
        // 9.
        AppSettings.themeIndexModel.setValue(position);

        String name = "";
        if (themeInfo != null && themeInfo.name != null) {
            name = themeInfo.name;
        }
        // The index is sent as text, and a null name is reported as an empty string.
        StatsUtils.newEvent("SetTheme").put("index", "" + position).put("name", name).send();
    }

    @Override
    protected String getPageName() {
        return "ThemeFragment";
    }

    @Override
    public void applyTheme(ThemeColors themeColors) {
        super.applyTheme(themeColors);
        // The label follows the current mode, and each call replaces the previous button.
        int textId = ThemeManager.isNightMode() ? R.string.l9 : R.string.kt;
        setRightButton(new ActionItem(textId, DensityUtils.dpToPx(12f), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Writes the opposite of the current mode and reads it back: on makes the dark
                // preset the custom theme, and off removes the custom theme.
                AppSettings.nightModeModel.setValue(!ThemeManager.isNightMode());
                if (AppSettings.nightModeModel.getValue()) {
                    ThemeManager.enableCustomTheme(ThemePresets.getDefaultTheme());
                } else {
                    ThemeManager.disableCustomTheme();
                }
                // The activity is re-themed first, then this page; the page call rebuilds this
                // button so its label matches the new mode.
                FrameActivity activity = getPageActivity();
                if (activity != null) {
                    activity.applyTheme(ThemeManager.getColors());
                    activity.applyStatusBarPadding();
                }
                applyTheme(ThemeManager.getColors());
            }
        }));
    }

    @Override
    public void onContentReady() {
        adapter.setItems(ThemePresets.getThemeList());
    }

}
