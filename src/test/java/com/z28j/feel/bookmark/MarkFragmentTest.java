/*
 * Drives the bookmarks page from HomeActivity's home panel the way a user does. It lists folders
 * and bookmarks, opens a folder, and uses the long-press menu and multi-select with the bottom
 * bar. It also covers pull-to-refresh, which first asks for a login and then syncs local and cloud
 * bookmarks. Helpers read the page on top of the stack, render its rows as one string and tap
 * dialog entries by their text, idling after each step.
 */
package com.z28j.feel.bookmark;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.EditText;

import com.app.setting.AppSettings;
import com.app.setting.SettingListFragmentTest;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomePanelTest;
import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.account.LoginFragmentTest;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.menu.BottomBarView;
import com.z28j.rpc.RpcManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MarkFragmentTest {

    /** The home panel's Bookmarks entry, as the user opens it. */
    private static MarkFragment open(HomeActivity activity, int position) throws Exception {
        // Entry 6 of the opened home panel pushes a MarkFragment. A position of -1 stays on that
        // page; any other position taps that row and returns the page the tap pushed.
        HomePanelTest.click(HomePanelTest.openPanel(activity), 6);
        if (position >= 0) {
            list(activity).performItemClick(null, position, position);
            HomeStart.idle();
        }
        return (MarkFragment) activity.getPageStack().peek();
    }

    private static MarkListView list(HomeActivity activity) {
        return HomeStart.find(activity.getPageStack().peek().getView(), MarkListView.class);
    }

    /** The rows of the page on top: a folder as [path], a bookmark by its title. */
    private static String rows(HomeActivity activity) throws Exception {
        HomeStart.idle();
        MarkListView list = list(activity);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ListItemData item = list.getAdapter().getItemData(i);
            // Folder rows carry their path string as payload and bookmark rows a MarkEntry, so
            // "[tech] D" reads as a folder followed by a bookmark.
            sb.append(item.payload instanceof String ? "[" + item.payload + "]" : ((MarkEntry) item.payload).getTitle())
                    .append(' ');
        }
        return sb.toString().trim();
    }

    private static void longPress(HomeActivity activity, int position) {
        MarkListView list = list(activity);
        // The long-click listener is called directly with a null view, which is enough to bring up
        // the row's menu dialog.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    /** Taps the item or button with this text in the dialog or popup menu shown last. */
    private static void choose(int text) throws Exception {
        SettingListFragmentTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(text)).performClick();
        HomeStart.idle();
    }

    /** Types into the first field of the dialog shown last and confirms. */
    private static void enter(String text) throws Exception {
        HomeStart.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText(text);
        // Confirms by tapping the entry whose text is R.string.mw, the same entry tapped later to
        // confirm the folder delete.
        choose(R.string.mw);
    }

    private static void add(String url, String title, String path) throws Exception {
        BookmarkManager.getInstance().addBookmark(url, title, false, 0, path);
        // The 2 ms pause gives each add its own time, so the newest-first order that the
        // assertions expect cannot tie.
        Thread.sleep(2);
    }

    /** The bookmarks page lists folders and bookmarks; a folder opens; edit, delete, move, folder rename/delete, multi-select delete and open. */
    @Test
    public void listsAndEditsTheBookmarks() throws Exception {
        AccountManager.getInstance().logout();
        HomeActivity activity = HomeStart.start().get();
        add("http://n1.example/", "N1", "news");
        add("http://t1.example/", "T1", "tech");
        add("http://a.example/", "A", null);
        add("http://b.example/", "B", null);
        add("http://c.example/", "C", null);
        add("http://d.example/", "D", null);
        open(activity, -1);
        // Folders come first, tech before news, then bookmarks newest first, D having been added
        // last.
        assertEquals("[tech] [news] D C B A", rows(activity));

        // Row 1 is the news folder; opening it pushes a MarkFragment whose path is news and which
        // lists only N1.
        assertEquals("news", open(activity, 1).path);
        assertEquals("N1", rows(activity));
        activity.popPage(false);
        // Idling for a second lets the pop finish, so the top-level page is on top again.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Row 2 is D, which is renamed to D2; row 3 is still C, which R.string.aw then removes.
        longPress(activity, 2);
        choose(R.string.bg);
        enter("D2");
        longPress(activity, 3);
        choose(R.string.aw);
        assertEquals("[tech] [news] D2 B A", rows(activity));

        // Row 3 is now B. R.string.d3 starts a selection with B, a tap adds A at row 4, and the
        // bar's second button asks for a folder name, here news.
        longPress(activity, 3);
        choose(R.string.d3);
        list(activity).performItemClick(null, 4, 4);
        BottomBarView bar = HomeStart.find(activity.getPageStack().peek().getView(), BottomBarView.class);
        bar.getChildAt(1).performClick();
        enter("news");
        // Moving B and A into news leaves only D2 at the top level, with news now listed first.
        assertEquals("[news] [tech] D2", rows(activity));
        assertEquals("news", BookmarkManager.getInstance().findByUrl("http://b.example/").getPath());

        // Row 1 is tech; renaming the folder to reading carries T1's path with it.
        longPress(activity, 1);
        choose(R.string.bg);
        enter("reading");
        assertEquals("[news] [reading] D2", rows(activity));
        assertEquals("reading", BookmarkManager.getInstance().findByUrl("http://t1.example/").getPath());
        // Deleting the reading folder takes a confirming tap and removes T1 along with the folder.
        longPress(activity, 1);
        choose(R.string.aw);
        choose(R.string.mw);
        assertEquals("[news] D2", rows(activity));
        assertNull(BookmarkManager.getInstance().findByUrl("http://t1.example/"));

        // Inside news the rows are B, A, N1. Selecting B and N1 and tapping the bar's first button
        // deletes both, leaving A.
        open(activity, 0);
        assertEquals("B A N1", rows(activity));
        longPress(activity, 0);
        choose(R.string.d3);
        list(activity).performItemClick(null, 2, 2);
        HomeStart.find(activity.getPageStack().peek().getView(), BottomBarView.class).getChildAt(0).performClick();
        assertEquals("A", rows(activity));
        activity.popPage(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // Tapping D2 at the top level starts an activity for its URL and leaves a single page on
        // the stack.
        list(activity).performItemClick(null, 1, 1);
        assertEquals("http://d.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(1, activity.getPageStack().size());
    }

    /** The pull's end: Robolectric runs no view animation to its end, where SwipeRefreshLayout calls its listener. */
    private static void pull(PageFragment page) throws Exception {
        // Fails with NoSuchFieldException if SwipeRefreshLayout has no private field named
        // mListener.
        SwipeRefreshLayout layout = HomeStart.find(page.getView(), SwipeRefreshLayout.class);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Pulling the bookmarks page logged out asks for a login; logged in, the pull syncs both ways. */
    @Test
    public void pullToRefreshLogsInThenSyncsBothWays() throws Exception {
        StandInServer server = LoginFragmentTest.startServices(new AtomicInteger());
        // Off, so that only the pull syncs (no upload on add, no sync on login or listing).
        AppSettings.autoSyncBookmarksModel.setValue(false);
        try {
            HomeActivity activity = HomeStart.restart().get();
            MarkFragment page = open(activity, -1);
            // While logged out, the pull pushes a LoginFragment on top instead of syncing.
            pull(page);
            LoginFragment login = (LoginFragment) activity.getPageStack().peek();
            ((EditText) login.getView().findViewById(R.id.ba)).setText("reader@mail.example");
            ((EditText) login.getView().findViewById(R.id.bb)).setText("secret1");
            login.getView().findViewById(R.id.bd).performClick();
            // Done when logged in and the login page has closed, leaving the bookmarks page on
            // top.
            LoginFragmentTest.waitFor(() -> AccountManager.getInstance().isLoggedIn() && activity.getPageStack().peek() == page);

            add("http://local.example/", "Local", null);
            // This bookmark goes straight into the cloud store, and Local was not uploaded because
            // auto-sync is off, so the cloud holds only the one URL.
            RpcManager.syncService.addBookmarkSync("http://cloud.example/", "Cloud", "news");
            assertEquals("{http://cloud.example/=news}", BookmarkSyncTest.cloud().toString());
            pull(page);
            // The pull brings the cloud bookmark down into the news folder and sends Local up at
            // the top level, which cloud() shows with an empty path.
            LoginFragmentTest.waitFor(() -> rows(activity).equals("[news] Local"));
            assertEquals("{http://cloud.example/=news, http://local.example/=}", BookmarkSyncTest.cloud().toString());
            assertEquals("news", BookmarkManager.getInstance().findByUrl("http://cloud.example/").getPath());
        } finally {
            // Restores the auto-sync setting and stops the server even when an assertion fails, so
            // neither carries into later tests.
            AppSettings.autoSyncBookmarksModel.setValue(true);
            server.stop();
        }
    }
}
