package com.z28j.feel.webtab;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.z28j.db.dao.webtab.WebTab;
import com.z28j.helper.DbManagerTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class WebTabManagerTest {

    @Before
    public void setUp() throws Exception {
        DbManagerTest.restart();
    }

    @After
    public void tearDown() {
        DbManagerTest.closeDatabases();
    }

    @Test
    public void tabsAreListedBackAndTheCurrentTabSurvivesARestart() throws Exception {
        WebTabManager tabs = WebTabManager.getInstance();
        tabs.insertTab(null, "page://home", null, false, 0, null);
        long id = tabs.insertTab(null, "http://b.example/", "B", false, 0, null);
        tabs.setNowTabId(id);

        DbManagerTest.restart();

        List<WebTab> all = tabs.getAllTabs();
        assertEquals(2, all.size());
        assertEquals("page://home", all.get(0).getUrl());
        assertEquals("http://b.example/", all.get(1).getUrl());
        assertEquals("http://b.example/", tabs.getNowTab().getUrl());
    }
}
