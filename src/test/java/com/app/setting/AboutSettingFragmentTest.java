/*
 * Drives the real HomeActivity from HomeStart into Settings › About, using the
 * SettingListFragmentTest helpers to read and pop the page stack. It checks the version label, the
 * right button and the update row loading config URLs into a web page, five version taps opening
 * the Developer page, and the Sponsor us row.
 */
package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.webtab.HomeStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutSettingFragmentTest {

    /** The about page shows the version and the config's links; five taps on the version open the developer page; the sponsor row its page. */
    @Test
    public void aboutShowsVersionAndRemoteLinksFiveTapsOpenTheDeveloperPage() throws Exception {
        final HomeActivity home = HomeStart.start().get();
        SettingListFragmentTest.openSettings(home);

        SettingListFragmentTest.row(home, "About").performClick();
        final PageFragment about = SettingListFragmentTest.top(home);
        TextView version = (TextView) about.getView().findViewById(R.id.b3);
        assertTrue(version.getText().toString().startsWith("V"));
        // The right button appears only later, so the test waits for it before clicking.
        HomeStart.waitFor(() -> about.getRightButton() != null);
        // The listener is called directly with a null view; it does not use the view.
        about.getRightButton().clickListener.onClick(null);
        assertEquals("http://config-host.example/about.html", SettingListFragmentTest.loadedUrl(SettingListFragmentTest.top(home)));
        SettingListFragmentTest.back(home);
        View update = about.getView().findViewById(R.id.b0);
        assertEquals(View.VISIBLE, update.getVisibility());
        update.performClick();
        assertEquals("http://config-host.example/changelog.html", SettingListFragmentTest.loadedUrl(SettingListFragmentTest.top(home)));
        SettingListFragmentTest.back(home);
        // Exactly five taps; the Developer page is expected right after the fifth.
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        assertEquals("Developer", SettingListFragmentTest.top(home).getTitle2());
        SettingListFragmentTest.back(home);
        // The two backs leave the Developer page and then About, returning to the settings list
        // that has the Sponsor us row.
        SettingListFragmentTest.back(home);
        SettingListFragmentTest.row(home, "Sponsor us").performClick();
        assertTrue(SettingListFragmentTest.top(home) instanceof AboutSettingFragment2);
    }
}
