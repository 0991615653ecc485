/*
 * Keeps browsing history in the History table through a lazily created singleton. Visits arrive
 * through saveOrUpdate, which updates rows with the same URL or else falls back to insertHistory;
 * the list page reads rows back with loadItems and removes them with deleteHistoryList and
 * deletePrivate. Each database call catches every Throwable and returns quietly, so a failure
 * shows up as no change, as null from searchHistory or as an empty list from loadItems. While the
 * no-footprint setting is on, nothing is inserted or updated.
 */
package com.z28j.feel.history;

import android.database.sqlite.SQLiteFullException;
import android.net.Uri;
import android.text.TextUtils;

import com.z28j.db.dao.History;
import com.z28j.db.dao.HistoryDao;
import com.z28j.helper.DbManager;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.StringUtils;
import com.app.setting.AppSettings;

import java.util.ArrayList;
import java.util.List;

public class HistoryManager {
  /**
   * URL of the latest insertHistory call that passed the duplicate check; it is stored even when
   * the write is then skipped.
   */
  private String lastUrl = null;
  public static HistoryManager instance;

  /**
   * Synchronized so that two threads calling at once cannot each create an instance.
   */
  public static synchronized HistoryManager getInstance() {
    if (instance == null) {
      instance = new HistoryManager();
    }
    return instance;
  }

  private void insertHistory(String url, String title, boolean isPrivate,
                             int color, int type) {
    // Skips a URL that equals the previous one or matches it on scheme, host, path and query; two
    // URLs that differ only in their fragment count as the same.
    if (lastUrl != null) {
      if (StringUtils.isEqual(lastUrl, url)) {
        return;
      }

      Uri url1 = Uri.parse(url);
      Uri url2 = Uri.parse(lastUrl);
      if (url1 != null && url2 != null) {
        if (StringUtils.isEqual(url1.getScheme() + url1.getHost() + url1.getPath()
            + url1.getQuery(), url2.getScheme() + url2.getHost() + url2.getPath()
            + url2.getQuery())) {
          return;
        }
      }
    }

    // Set before the no-footprint and empty-URL checks, so a skipped visit still counts as the
    // last one.
    lastUrl = url;

    if (AppSettings.isNoFootprint()) {
      return;
    }

    if (TextUtils.isEmpty(url)) {
      return;
    }

    long time = System.currentTimeMillis();
    try {
      History h = new History(null, url, title, time, isPrivate, null,
          false, color, type);
      DbManager.getDaoSession().getHistoryDao()
          .insert(h);
    } catch (SQLiteFullException t) {
      StatsUtils.logError("HistorySQLiteFullException");
      deletePrivate(false);
    } catch (Throwable e) {
      // squelch
    }
  }

  public List<History> searchHistory(String string) {
    // string must not be null. Anything over 100 characters is cut to its first 99; exactly 100 is
    // kept.
    if (string.length() > 100) {
      string = string.substring(0, 99);
    }

    try {
      return DbManager.getDaoSession()
          .getHistoryDao()
          .queryBuilder()
          .whereOr(HistoryDao.Properties.Url.like("%" + string + "%"),
              HistoryDao.Properties.Title.like("%" + string + "%"))
          .list();
    } catch (Throwable e) {
      // squelch
    }
    return null;
  }

  /**
   * Deletes, in one transaction, the rows whose time is strictly before the given value, in the
   * same milliseconds the rows were stamped with.
   */
  public void deleteOlderThan(long time) {
    try {
      List<History> histories = DbManager.getDaoSession().getHistoryDao()
          .queryBuilder()
          .where(HistoryDao.Properties.Time.lt(time))
          .list();
      if (histories != null && !histories.isEmpty()) {
        DbManager.getDaoSession().getHistoryDao()
            .deleteInTx(histories);
      }
    } catch (Throwable e) {
      // squelch
    }
  }

  public void updateHistory(History history) {
    if (AppSettings.isNoFootprint()) {
      return;
    }

    try {
      DbManager.getDaoSession().getHistoryDao()
          .update(history);
    } catch (Throwable e) {
      // squelch
    }
  }

  /**
   * Rows with this URL get a new title, time, color and type in one transaction and keep their
   * private flag. Only when none exist is a row inserted, and then the last-URL check still
   * applies. Calls run one at a time: a visit and its title come in two pool tasks at once.
   */
  public synchronized void saveOrUpdate(String url, String title, boolean isPrivate,
                           int color, int type) {
    try {
      if (AppSettings.isNoFootprint()) {
        return;
      }

      List<History> histories = DbManager.getDaoSession()
          .getHistoryDao()
          .queryBuilder()
          .where(HistoryDao.Properties.Url.eq(url))
          .list();

      if (histories != null && histories.size() > 0) {
        for (History h : histories) {
          h.setTitle(title);
          // Every matching row gets the current time, so it sorts as newest in loadItems.
          h.setTime(System.currentTimeMillis());
          h.setColor(color);
          h.setType(type);
        }

        DbManager.getDaoSession().getHistoryDao()
            .updateInTx(histories);
      } else {
        // Only this path creates a row, and it is the only place the private flag is used.
        insertHistory(url, title, isPrivate, color, type);
      }
    } catch (Throwable e) {
      // squelch
    }
  }

  public void deleteHistoryList(List<History> list) {
    if (list == null || list.isEmpty()) {
      return;
    }

    try {
      DbManager.getDaoSession().getHistoryDao()
          .deleteInTx(list);
    } catch (Throwable e) {
      // squelch
    }
  }

  /**
   * The argument picks which flag value goes: false removes ordinary rows, as the clear button and
   * the full-database path do, and true removes private ones.
   */
  public void deletePrivate(boolean isPrivate) {
    try {
      List<History> list = DbManager.getDaoSession().getHistoryDao()
          .queryBuilder()
          .where(HistoryDao.Properties.Isprivate.eq(isPrivate))
          .list();
      DbManager.getDaoSession().getHistoryDao()
          .deleteInTx(list);
    } catch (Throwable e) {
      // squelch
    }
  }

  /**
   * Never returns null: a failing query leaves the list empty. Rows come newest first, which the
   * day headers on the list page rely on.
   */
  public ArrayList<HistoryItem> loadItems() {
    ArrayList<HistoryItem> items = new ArrayList<HistoryItem>();
    try {
      List<History> histories = DbManager.getDaoSession().getHistoryDao()
          .queryBuilder()
          .orderDesc(HistoryDao.Properties.Time)
          .list();
      for (History history : histories) {
        HistoryItem item = new HistoryItem(history);
        items.add(item);
      }
    } catch (Throwable e) {
    }

    return items;
  }
}
