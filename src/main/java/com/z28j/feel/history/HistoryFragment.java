/*
 * Shows the browsing history as one list with a header row per day, built in a background task by
 * buildItems and handed to the adapter in the task's onResult. Every delete, mark or clear action
 * also runs in a TaskRunner task and then rebuilds the whole list rather than patching it. Single
 * entries are handled through a long-press popup placed at the last touch point, and several at
 * once through edit mode, which shows the bottom bar, hides the clear button and is left first
 * when back is pressed. Scrolling sets the page title to the day of the first visible row.
 */
package com.z28j.feel.history;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.z28j.db.dao.History;
import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.magsite.core.MagsiteManager;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.list.CustomAdapterView;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.menu.BottomBarView;
import com.z28j.mango.menu.MenuItemModel;
import com.z28j.mango.share.ShareHelper;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.popup.PopupMenu;
import com.z28j.mango.view.popup.PopupMenuItem;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends PageFragment {
  private BottomBarView bottomBar;
  private List<MenuItemModel> bottomActions;
  private CellView listView;

  private ActionItem clearItem;
  /**
   * Raw screen coordinates of the latest touch, written by the touch listener; the long-press
   * popup opens at this point.
   */
  private int touchX = 0;
  private int touchY = 0;
  /**
   * First visible index seen by the previous onScroll call; starting at -1 makes the first call
   * count as a change.
   */
  private int lastVisiblePosition = -1;

  /**
   * Header rows carry their day text as a String payload, while entry rows carry a HistoryItem;
   * the scroll and click handlers tell the two apart by payload type. Headers are not selectable.
   */
  private ListItemData createHeaderItem(String title) {
    ListItemData header = new ListItemData();
    header.text = new StyledText("" + title);
    header.text.textColor = ThemeManager.getColors().dividerColor;
    header.text.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;

    header.payload = title;
    // Night mode takes the theme background; otherwise a fixed color resource is used.
    header.backgroundColor = ThemeManager.isNightMode() ? ThemeManager.getColors().backgroundColor
        : AppState.getContext().getResources().getColor(R.color.v);
    header.selectable = false;

    return header;
  }

  /**
   * Called only from Task.doInBackground. A header goes before the first entry and wherever an
   * entry's day differs from the last header. Entries of one day must therefore arrive together to
   * share a header. Returns null only if loadItems does.
   */
  private List buildItems() {
    List<HistoryItem> histories = HistoryManager.getInstance().loadItems();
    if (histories != null) {
      List<ListItemData> listItemDatas = new ArrayList<ListItemData>();
      String lastDate = null;
      // Read once so every icon in this build gets the same tint.
      int accentColor = ThemeManager.getColors().accentColor;
      for (HistoryItem history : histories) {
        String currentDate = history.getFormattedTime();
        // Example: entries dated today, today and yesterday give header, entry, entry, header,
        // entry.
        if (lastDate == null || !StringUtil.isSameDay(lastDate, currentDate)) {
          listItemDatas.add(createHeaderItem(currentDate));
          lastDate = currentDate;
        }

        ListItemData data = new ListItemData();
        // Types 2 and 3 get their own icons; any other value, including the 0 that HistoryItem
        // returns for a missing type, gets the default icon.
        int type = history.getType();
        if (type == 2) {
          data.icon = new IconModel(R.string.jz, DensityUtils.dpToPx(2.0F));
        } else if (type == 3) {
          data.icon = new IconModel(R.string.l2, DensityUtils.dpToPx(2.0F));
        } else {
          data.icon = new IconModel(R.string.k7, DensityUtils.dpToPx(2.0F));
        }

        data.icon.tint = accentColor;

        data.title = new StyledText(history.getTitle());

        // The handlers read the URL and the database row back from this payload.
        data.payload = history;

        listItemDatas.add(data);
      }

      return listItemDatas;
    }
    return null;
  }

  @Override
  public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle
      savedInstanceState) {
    listView = new CellView(getSafeActivity());
    setTitleId(R.string.jh);

    // Returning false leaves the event unconsumed, so clicks, long presses and scrolling still
    // reach the list.
    listView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        touchX = (int) event.getRawX();
        touchY = (int) event.getRawY();
        return false;

      }
    });

    listView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int
          totalItemCount) {
        // The title is recomputed only when the first visible index changes. Index 0 restores the
        // page title; a later entry row shows its day and a header row shows its own text.
        // Example: scrolling until row 7, an entry from yesterday, is on top sets the title to
        // that day's text.
        if (lastVisiblePosition != firstVisibleItem) {
          LogUtil.logDebug(tag, "onScroll " + firstVisibleItem);
          if (firstVisibleItem > 0) {
            ListItemData item = (ListItemData) listView.getAdapter().getItem(firstVisibleItem);
            if (item != null && item.payload != null) {
              if (item.payload instanceof HistoryItem) {
                setTitleText("" + ((HistoryItem) item.payload).getFormattedTime());
              } else if (item.payload instanceof String) {
                setTitleText("" + item.payload);
              }
            }
          } else {
            setTitleId(R.string.jh);
          }
        }
        lastVisiblePosition = firstVisibleItem;
      }
    });

    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override
      public boolean onItemLongClick(final AdapterView<?> adapterView, View view, final int i, long
          l) {
        LogUtil.logDebug(tag, "onItemLongClick " + i);
        // In edit mode a long press is consumed without opening the popup.
        if (listView.isEditMode()) {
          return true;
        }

        ListItemData item = (ListItemData) listView.getAdapter().getItem(i);
        if (item == null || item.payload == null) {
          return true;
        }

        // Header rows return false and leave the long press unconsumed; an entry with no database
        // row does the same.
        if (!(item.payload instanceof HistoryItem)) {
          return false;
        }

        final HistoryItem model = (HistoryItem) item.payload;
        final History history = model.getHistory();
        if (history == null) {
          return false;
        }

        // Each popup action works on this one entry only: delete, mark, share, copy the URL, or
        // toggle edit mode.
        PopupMenu.show(getSafeActivity(), touchX, touchY, new PopupMenuItem(
                ResourceUtil.getString2(R.string.aw), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              List<History> histories = new ArrayList<History>();
              histories.add(history);
              deleteHistories(histories);
            }
          }), new PopupMenuItem(ResourceUtil.getString2(R.string.lu), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              List<History> histories = new ArrayList<History>();
              histories.add(history);
              markHistories(histories);
            }
          }), new PopupMenuItem(ResourceUtil.getString2(R.string.fn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              List<HistoryItem> items = new ArrayList<HistoryItem>();
              items.add(model);
              shareHistories(items);
            }
          }), new PopupMenuItem(ResourceUtil.getString2(R.string.is), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              ClipboardUtils.copyTextWithToast(model.getUrl());
            }
          }), new PopupMenuItem(ResourceUtil.getString2(R.string.d3), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              // The pressed row is preselected before edit mode is toggled, so entering edit mode
              // starts with that entry selected.
              if (!listView.isEditMode()) {
                listView.setItemSelected(i, true);
              }

              setEditMode(!listView.isEditMode());
            }
          }));

        return true;
      }
    });

    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(final AdapterView<?> parent, View v, int position, long id) {
        // The event is sent for every click, header rows included, before the payload checks.
        StatsUtils.newEvent("ClickHistoryItem").send();

        ListItemData item = (ListItemData) listView.getAdapter().getItem(position);
        if (item == null || item.payload == null) {
          return;
        }

        if (!(item.payload instanceof HistoryItem)) {
          return;
        }

        HistoryItem model = (HistoryItem) item.payload;
        // A URL reported as blocked does nothing: no page opens and this page stays.
        if (MagsiteManager.getInstance().isBlocked(model.getUrl())) {
          return;
        }

        UrlLauncher.open(getSafeActivity(), model.getUrl(), false);
        // After the URL is opened this page is closed.
        popPage();
      }
    });

    // bottomBar is checked because it only exists once createBottomView has run.
    listView.setListener(new CustomAdapterView.Listener() {
      @Override
      public void onSelectionChanged(List<ListItemData> selectedItems) {
        if (bottomBar != null) {
          bottomBar.setSelectedCount(selectedItems.size());
        }
      }
    });

    listView.useCustomAdapter();

    // The clear button asks for confirmation. Only the right button acts: in the background it
    // deletes every row whose private flag is false, then reloads the list through resolveTitle.
    clearItem = new ActionItem(R.string.la,
        DensityUtils.dpToPx(11.0F), new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        final AlertDialog dlg = new AlertDialog(getSafeActivity());
        dlg.setTitle(R.string.ih);
        dlg.setContent(ResourceUtil.getString2(R.string.pn));
        dlg.setLeftButton(ResourceUtil.getString2(R.string.ig), new View
            .OnClickListener() {
          @Override
          public void onClick(View view) {
            dlg.dismiss();
          }
        });
        dlg.setRightButton(ResourceUtil.getString2(R.string.mw), new View
            .OnClickListener() {
          @Override
          public void onClick(View view) {
            TaskRunner.execute(new Task() {
              @Override
              public Object doInBackground() {
                HistoryManager.getInstance().deletePrivate(false);
                return null;
              }

              @Override
              public void onResult(Object data) {
                resolveTitle();
              }
            });

            dlg.dismiss();
          }
        });
        dlg.show();
      }
    });
    setRightButton(clearItem);

    return listView;
  }

  @Override
  protected String getPageName() {
    return "HistoryFragment";
  }

  @Override
  public boolean onKeyEvent(int keyCode, KeyEvent event) {
    // Back first leaves edit mode and consumes the key; otherwise the base class handles it.
    if (keyCode == KeyEvent.KEYCODE_BACK && listView.isEditMode()) {
      setEditMode(false);
      return true;
    }

    return super.onKeyEvent(keyCode, event);
  }

  @Override
  public void onContentReady() {
    // The list is first loaded here, once the content view exists.
    resolveTitle();
  }

  @Override
  protected boolean interceptBack() {
    // Mirrors onKeyEvent: in edit mode back only leaves edit mode.
    if (listView.isEditMode()) {
      setEditMode(false);
      return true;
    }
    return super.interceptBack();
  }

  /**
   * Reloads the list: buildItems runs in the background and onResult replaces the adapter data. A
   * null result keeps the current rows, and the back button is shown either way.
   */
  public void resolveTitle() {
    setActionBarAnimated(true, 100L);

    TaskRunner.execute(new Task() {
      @Override
      public Object doInBackground() {
        return buildItems();
      }

      @Override
      public void onResult(Object data) {
        if (data != null) {
          listView.getAdapter().setData((List) data);
        }
        setGoBackVisible(true);
      }
    });
  }

  @Override
  protected View createBottomView() {
    // The bar starts hidden and is only filled and shown by showBottomBar.
    bottomBar = new BottomBarView(getSafeActivity());
    ViewUtils.hide(bottomBar);
    return bottomBar;
  }

  /**
   * In edit mode the clear button is removed from the action bar; leaving edit mode puts it back.
   */
  private void setEditMode(boolean edit) {
    if (edit) {
      showBottomBar();
    } else {
      hideBottomBar();
    }

    listView.setEditMode(edit);
    setRightButton(edit ? null : clearItem);
  }

  private void hideBottomBar() {
    // bottomActions stays null until the bar has been shown once, so a bar that was never shown is
    // not animated away.
    if (bottomActions != null) {
      ViewUtils.hideAnimated(bottomBar, R.anim.e);
    }
  }

  private void showBottomBar() {
    // The three actions are built once and reused. Each reads the selection when clicked: with
    // nothing selected it shows a toast and stays in edit mode; otherwise it leaves edit mode
    // first and then deletes, marks or shares the selected entries.
    if (bottomActions == null) {
      bottomActions = new ArrayList<MenuItemModel>();
      bottomActions.add(MenuItemModel.create(1, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          List<ListItemData> items = listView.getSelectedItems();
          if (items.size() == 0) {
            ToastUtils.showToastRes(R.string.dh);
            return;
          }

          setEditMode(false);
          List<History> histories = new ArrayList<History>();
          for (ListItemData data : items) {
            // Rows without a payload or without a database row are skipped.
            if (data.payload != null) {
              History history = ((HistoryItem) data.payload).getHistory();
              if (history != null) {
                histories.add(history);
              }
            }
          }
          deleteHistories(histories);
        }
      }));
      bottomActions.add(new MenuItemModel(new IconModel(R.string.l8, DensityUtils.dpToPx(2.0F)),
          ResourceUtil.getString2(R.string.lu),
          new View.OnClickListener() {
            @Override
            public void onClick(View view) {
              List<ListItemData> items = listView.getSelectedItems();
              if (items.size() == 0) {
                ToastUtils.showToastRes(R.string.dh);
                return;
              }

              setEditMode(false);
              List<History> histories = new ArrayList<History>();
              for (ListItemData data : items) {
                if (data.payload != null) {
                  History history = ((HistoryItem) data.payload).getHistory();
                  if (history != null) {
                    histories.add(history);
                  }
                }
              }
              markHistories(histories);
            }
          }).setCount(5));
      bottomActions.add(MenuItemModel.create(3, new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          List<ListItemData> items = listView.getSelectedItems();
          if (items.size() == 0) {
            ToastUtils.showToastRes(R.string.dh);
            return;
          }

          setEditMode(false);
          List<HistoryItem> histories = new ArrayList<HistoryItem>();
          for (ListItemData data : items) {
            histories.add((HistoryItem) data.payload);
          }
          shareHistories(histories);
        }
      }));
    }

    bottomBar.setItems(bottomActions);
    ViewUtils.show(bottomBar);
  }

  /**
   * Runs in the background: each row gets its mark flag, is added to the bookmarks and is written
   * back, and then the list is rebuilt. HistoryManager.updateHistory writes nothing while the
   * no-footprint setting is on. The toast appears only when the rebuilt list is not null.
   */
  private void markHistories(final List<History> histories) {
    TaskRunner.execute(new Task() {
      @Override
      public Object doInBackground() {
        for (History history : histories) {
          history.setIsmark(true);
          BookmarkManager.getInstance().addHistory(history);
          HistoryManager.getInstance().updateHistory(history);
        }
        return buildItems();
      }

      @Override
      public void onResult(Object data) {
        if (data != null) {
          listView.getAdapter().setData((List) data);
          ToastUtils.showToastRes(R.string.pq);
        }
      }
    });
  }

  /**
   * Delete the given histories.
   */
  private void deleteHistories(final List<History> histories) {
    TaskRunner.execute(new Task() {
      @Override
      public Object doInBackground() {
        // Deletion and the rebuild share one background task, so the new list is read after the
        // rows are gone; deleteHistoryList ignores a null or empty list.
        HistoryManager.getInstance().deleteHistoryList(histories);
        return buildItems();
      }

      @Override
      public void onResult(Object data) {
        if (data != null) {
          listView.getAdapter().setData((List) data);
        }
      }
    });
  }

  /**
   * Builds one text holding, for each entry, its title on one line and its URL followed by a blank
   * line, with empty parts skipped. Example: one entry titled A at u gives "A\r\nu  \r\n\r\n", and
   * its URL is also passed on its own; with two or more entries only the text is passed.
   */
  private void shareHistories(List<HistoryItem> histories) {
    StringBuilder sb = new StringBuilder();
    for (HistoryItem item : histories) {
      if (!TextUtils.isEmpty(item.getTitle())) {
        sb.append(item.getTitle() + "\r\n");
      }

      if (!TextUtils.isEmpty(item.getUrl())) {
        sb.append(item.getUrl() + "  \r\n\r\n");
      }
    }

    if (histories.size() == 1) {
      ShareHelper.showTextShareDialog(sb.toString(), histories.get(0).getUrl());
    } else {
      ShareHelper.showTextShareDialog(sb.toString());
    }
  }
}
