package com.app.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.z28j.mango.util.AppState;
import com.z28j.setting.config.NoPictureModel;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AppSettingsTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        AppState.init(app, app, "Test", "key");
        AppSettings.setContext(app);
    }

    @Test
    public void settingReadsBackAfterStoreIsOpenedAgain() {
        AppSettings.setWebViewUa(3);
        AppSettings.noPictureModel.setValue(2);

        AppSettings.setContext(app);
        assertEquals(3, AppSettings.getWebViewUa());
        assertEquals(2, new NoPictureModel().getValue().intValue());
    }

    @Test
    public void configModelWithNoSavedValueGivesDefault() {
        assertTrue(AppSettings.searchHistoryModel.getValue());
        assertEquals("", AppSettings.readerThemeModel.getValue(""));
        assertNull(AppSettings.customLocaleModel.getLocaleString(app));
    }
}
