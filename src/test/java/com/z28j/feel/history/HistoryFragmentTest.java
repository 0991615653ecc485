/*
 * Drives the history page the way a user reaches it, through the home panel of one running
 * HomeActivity, and checks its rows, its popup-menu actions, a row click and clear-all against the
 * history store. Rows are read from the page's CellView adapter: a String payload is a day header
 * and a HistoryItem payload is a visit. State carries from step to step, so each assertion sees
 * the list as the previous action left it. Every read idles first, so queued list work has landed
 * before rows are counted.
 */
package com.z28j.feel.history;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.app.setting.SettingListFragmentTest;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.HomePanelTest;
import com.garralia.feel.R;
import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.webtab.HomeStart;
import com.z28j.helper.DbManager;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.list.ListItemData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HistoryFragmentTest {

    /** The home panel's History entry, as the user opens it. */
    private static HistoryFragment open(HomeActivity activity) {
        // Entry 5 of the opened panel is the one that pushes the history page. The cast on peek
        // fails if some other page ends up on top.
        HomePanelTest.click(HomePanelTest.openPanel(activity), 5);
        return (HistoryFragment) activity.getPageStack().peek();
    }

    private static CellView list(HistoryFragment page) {
        return HomeStart.find(page.getView(), CellView.class);
    }

    /** The rows: a day header as [day], a visit by its title. */
    private static String rows(HistoryFragment page) throws Exception {
        // Idling first lets pending list loads finish. Without it the count could reflect an older
        // list.
        HomeStart.idle();
        CellView list = list(page);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object payload = ((ListItemData) list.getAdapter().getItem(i)).payload;
            sb.append(payload instanceof String ? "[" + payload + "]" : ((HistoryItem) payload).getTitle()).append(' ');
        }
        // trim drops the trailing space. An empty list gives "", which is what the clear-all step
        // expects.
        return sb.toString().trim();
    }

    /** Long-presses the row and taps the item of the popup menu. */
    private static void choose(HistoryFragment page, int position, int item) throws Exception {
        // Calls the long-click listener directly, with a null view and the position as the id. The
        // popup it opens is then the latest dialog, and the item is found there by its string's
        // text.
        list(page).getOnItemLongClickListener().onItemLongClick(list(page), null, position, position);
        SettingListFragmentTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                RuntimeEnvironment.getApplication().getString(item)).performClick();
    }

    /** The history page lists visits by day; a visit is deleted, turned into a bookmark, opened; clear all empties it. */
    @Test
    public void listsVisitsByDayAndActsOnThem() throws Exception {
        HomeActivity activity = HomeStart.start().get();
        // Three days back puts this row outside today, which gives the list a second day group.
        // The null id lets the DAO assign one.
        long threeDaysAgo = System.currentTimeMillis() - 3 * 24 * 3600 * 1000L;
        DbManager.getDaoSession().getHistoryDao().insert(
                new History(null, "http://old.example/", "Old", threeDaysAgo, false, null, false, 0, 0));
        HistoryManager.getInstance().saveOrUpdate("http://news.example/", "News", false, 0, 0);
        // The 2 ms pause makes Sport's timestamp strictly later than News. That fixes the
        // newest-first order as Sport, then News.
        Thread.sleep(2);
        HistoryManager.getInstance().saveOrUpdate("http://sport.example/", "Sport", false, 0, 0);
        // In loadItems' newest-first order, index 2 is Old. Its header text is read rather than
        // computed, so the assertion does not depend on the date format.
        String oldDay = HistoryManager.getInstance().loadItems().get(2).getFormattedTime();
        HistoryFragment page = open(activity);
        assertEquals("[Today] Sport News [" + oldDay + "] Old", rows(page));

        // Row 0 is the [Today] header, so row 1 is Sport. After the R.string.aw item, Sport is
        // gone.
        choose(page, 1, R.string.aw);
        assertEquals("[Today] News [" + oldDay + "] Old", rows(page));

        // After the removal the rows are [Today] News [day] Old, so row 3 is Old. The R.string.lu
        // item must show the R.string.pq toast and leave a bookmark with Old's URL and title.
        choose(page, 3, R.string.lu);
        HomeStart.idle();
        assertEquals(activity.getString(R.string.pq), ShadowToast.getTextOfLatestToast());
        Mark mark = BookmarkManager.getInstance().findByUrl("http://old.example/");
        assertEquals("Old", mark.getTitle());
        // The bookmark points back to the history row by id, read here from the adapter's row 3.
        assertEquals(((HistoryItem) ((ListItemData) list(page).getAdapter().getItem(3)).payload).getHistory().getId(),
                mark.getHistory_id());

        // Row 1 is now News. Clicking it starts an activity with its URL and leaves one page on
        // the stack.
        list(page).performItemClick(null, 1, 1);
        HomeStart.idle();
        assertEquals("http://news.example/", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        assertEquals(1, activity.getPageStack().size());

        page = open(activity);
        assertEquals("[Today] News [" + oldDay + "] Old", rows(page));
        // The right button opens a confirmation dialog, and its R.string.mw item confirms. After
        // that not even the day headers remain.
        page.getRightButton().clickListener.onClick(null);
        SettingListFragmentTest.text(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                activity.getString(R.string.mw)).performClick();
        assertEquals("", rows(page));
    }
}
