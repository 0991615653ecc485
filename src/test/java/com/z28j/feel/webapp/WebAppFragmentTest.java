/*
 * Checks that WebAppEditFragment fills its fields from the WebAppData it is given, and that saving
 * writes one WebApp row. The test runs on a plain Application inside a minimal Host activity whose
 * root page is Blank, so none of the browser starts up. collect gathers the editor's text fields
 * in layout order, so fields.get(0) and fields.get(1) can be read as the name and the URL. The
 * database is restarted first, so the single-row assertion sees only what this save wrote.
 */
package com.z28j.feel.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.z28j.db.dao.WebApp;
import com.z28j.helper.DbManager;
import com.z28j.helper.DbManagerTest;
import com.z28j.mango.util.AppState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class WebAppFragmentTest {

    /**
     * Minimal FrameActivity whose root page is Blank, giving the edit page a page stack to be
     * pushed onto.
     */
    public static class Host extends FrameActivity {
        @Override
        public PageFragment createRootPage(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new Blank();
        }
    }

    /**
     * Root page with an empty plain View as its content.
     */
    public static class Blank extends PageFragment {
        @Override
        public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(getSafeActivity());
        }

        @Override
        protected String getPageName() {
            return "Blank";
        }
    }

    /**
     * Depth-first, the view before its children, in child order. The list index therefore follows
     * the order of the fields in the layout.
     */
    private static void collect(View view, List<EditText> fields) {
        if (view instanceof EditText) {
            fields.add((EditText) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), fields);
        }
    }

    /** "add to home" opens the editor with the page's data; saving adds the app to the home grid's store. */
    @Test
    public void addsThePageToTheHomeApps() throws Exception {
        // Opens the databases afresh, so the store holds no apps before the save.
        DbManagerTest.restart();
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        WebAppData data = new WebAppData();
        data.name = "Daily news";
        data.url = "http://news.example/";
        data.bgColor = "#E65051";
        data.iconUrl = "http://news.example/apple-touch-icon.png";
        WebAppEditFragment page = new WebAppEditFragment();
        page.setWebAppData(data);
        host.pushPage(page);
        // Runs the posted work that creates the pushed page's view before its fields are read.
        ShadowLooper.idleMainLooper();
        List<EditText> fields = new java.util.ArrayList<>();
        collect(page.getView(), fields);
        assertEquals("Daily news", fields.get(0).getText().toString());
        assertEquals("http://news.example/", fields.get(1).getText().toString());

        fields.get(0).setText("News");
        // Calls the right button's click listener directly, passing no view.
        page.getRightButton().clickListener.onClick(null);
        // Exactly one row, carrying the edited name, the category "CUSTOM" and the colour and icon
        // URL passed in.
        List<WebApp> apps = WebAppManager.getInstance().queryIds();
        assertEquals(1, apps.size());
        assertEquals("News", apps.get(0).getName());
        assertEquals("CUSTOM", apps.get(0).getCategory());
        assertEquals("#E65051", apps.get(0).getBgcolor());
        assertEquals("http://news.example/apple-touch-icon.png", apps.get(0).getIconurl());
        assertTrue(WebAppManager.getInstance().needsReload());
    }
}
