/*
 * Wraps one database History row for the list, passing its URL and title through; its time is
 * formatted as relative date text on the first request, and that text is reused after.
 */
package com.z28j.feel.history;

import com.z28j.db.dao.History;
import com.z28j.mango.util.DateTimeUtil;

public class HistoryItem {
  private History history;
  private String formattedTime;

  public HistoryItem(History history) {
    this.history = history;
  }

  public String getUrl() {
    return history.getUrl();
  }

  public String getTitle() {
    return history.getTitle();
  }

  public History getHistory() {
    return history;
  }

  public String getFormattedTime() {
    if (formattedTime == null) {
      formattedTime = DateTimeUtil.formatRelativeDate(history.getTime());
    }
    return formattedTime;
  }

  /**
   * A missing row and a missing type both give 0.
   */
  public int getType() {
    if (history != null && history.getType() != null) {
      return history.getType();
    }
    return 0;
  }
}
