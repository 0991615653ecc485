/*
 * Shows ThemeFragment as the root page of a FrameActivity and checks it against ThemePresets and
 * ThemeManager. It expects one grid cell per preset, the crown marker on preset 9, and a click
 * that applies preset 1 and stores its index in AppSettings. The right button toggles night mode,
 * which swaps the colours to the default theme; switching it off restores the chosen preset, so
 * the steps rely on their order.
 */
package com.z28j.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.setting.AppSettings;
import com.garralia.feel.R;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThemeFragmentTest {

    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new ThemeFragment();
        }
    }

    /**
     * Returns the first GridView found in a depth-first walk, or null.
     */
    static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
            if (grid != null) {
                return grid;
            }
        }
        return null;
    }

    /** The presets are listed by name, the sponsors' one with its crown; choosing one applies its colours; night mode switches on and off. */
    @Test
    public void listsPresetsAppliesOneAndSwitchesNightMode() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "SQBrowser", "test");
        // AppSettings gets its context before the page reads or writes its models.
        AppSettings.setContext(app);
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ShadowLooper.idleMainLooper();
        // The root page is the only fragment, at index 0.
        ThemeFragment page = (ThemeFragment) host.getFragmentManager().getFragments().get(0);
        GridView grid = findGrid(page.getView());

        assertEquals(ThemePresets.getThemeList().size(), grid.getAdapter().getCount());
        // Asks the adapter for a fresh view of position 1 instead of an attached child, so no
        // layout pass is needed.
        View cell = grid.getAdapter().getView(1, null, grid);
        assertEquals(ThemePresets.getThemeList().get(1).name, ((TextView) cell.findViewById(R.id.gr)).getText().toString());

        // The marker's glyph is kept in a field named text on the drawable's class, read here by
        // reflection.
        Object marker = ((ImageView) grid.getAdapter().getView(9, null, grid).findViewById(R.id.gq)).getDrawable();
        Field glyph = marker.getClass().getDeclaredField("text");
        glyph.setAccessible(true);
        assertEquals(host.getString(R.string.icon_crown), glyph.get(marker)); // the sponsors' preset is marked for sponsors, not as chosen

        // The click gives position and id 1. The result must be preset 1's colour #728AC6, with
        // index 1 stored in the settings.
        grid.performItemClick(cell, 1, 1);
        assertEquals(Color.parseColor("#728AC6"), ThemeManager.getColors().baseColor);
        assertEquals(1, AppSettings.themeIndexModel.getValue().intValue());

        page.getRightButton().clickListener.onClick(null);
        assertTrue(ThemeManager.isNightMode());
        assertTrue(AppSettings.nightModeModel.getValue());
        // In night mode the colours are the default theme object itself.
        assertSame(ThemePresets.getDefaultTheme(), ThemeManager.getColors());
        page.getRightButton().clickListener.onClick(null);
        assertFalse(ThemeManager.isNightMode());
        // Leaving night mode brings back the preset chosen before.
        assertEquals(Color.parseColor("#728AC6"), ThemeManager.getColors().baseColor);
    }
}
