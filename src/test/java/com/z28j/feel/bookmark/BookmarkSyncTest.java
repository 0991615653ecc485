/*
 * Checks that a bookmark added while logged in reaches the sync service. It reuses
 * LoginFragmentTest's services and reads the cloud store back through RpcManager's sync service.
 */
package com.z28j.feel.bookmark;

import static org.junit.Assert.assertEquals;

import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragmentTest;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.account.AccountService;
import com.z28j.rpc.sync.CloudBookmark;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class BookmarkSyncTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // This test has no use for the call counter, so a throwaway one is passed.
        server = LoginFragmentTest.startServices(new AtomicInteger());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void login() throws Exception {
        // Logs in through the account RPC directly rather than the login page, then stores the
        // returned user info and session key as the current account.
        AccountService.LoginResult result = RpcManager.accountService.loginOrRegister("reader@mail.example", "md5");
        AccountManager.getInstance().saveAccount(result.getUserInfo(), result.getSessionKey());
    }

    /** The cloud store as url → path (or "" for the top level). */
    static Map<String, String> cloud() throws Exception {
        // A TreeMap keeps the URLs sorted, so the map's toString is stable for the string
        // comparisons in MarkFragmentTest.
        Map<String, String> urls = new TreeMap<>();
        for (CloudBookmark bookmark : RpcManager.syncService.fetchBookmarks()) {
            urls.put(bookmark.getUrl(), bookmark.getPath() == null ? "" : bookmark.getPath());
        }
        return urls;
    }

    /** A bookmark added while logged in is uploaded (MarkFragmentTest pulls to sync both ways). */
    @Test
    public void aLoggedInAddIsUploaded() throws Exception {
        login();
        BookmarkManager.getInstance().addBookmark("http://new.example/", "New", false, 0, "news");
        // The upload completes asynchronously, so the test polls the cloud until the URL shows up.
        LoginFragmentTest.waitFor(() -> cloud().containsKey("http://new.example/"));
        assertEquals("news", cloud().get("http://new.example/"));
    }
}
