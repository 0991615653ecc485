/*
 * Shows a bookmark list page for one folder path (empty path for the top level), with dialogs to
 * add, edit, move, delete, refresh, share and copy bookmarks and folders. A MarkListView holds the
 * rows: each row payload is either a String folder path or a MarkEntry wrapping a Mark. Each
 * change runs in a TaskRunner task that calls BookmarkManager in the background, then reads
 * listView.getMarkInfos() and hands that list to the adapter in onResult. A long-press popup or
 * the multi-select mode drives the changes; multi-select swaps the right add button for a bottom
 * bar of batch actions. Pull-to-refresh syncs from the cloud when the user is logged in.
 */
package com.z28j.feel.bookmark;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;

import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.z28j.db.dao.Mark;
import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.z28j.feel.webapp.WebAppData;
import com.z28j.feel.webapp.WebAppFragment;
import com.z28j.magsite.core.MagsiteManager;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.FrameActivity;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.list.CustomAdapterView;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.menu.BottomBarView;
import com.z28j.mango.menu.MenuItemModel;
import com.z28j.mango.share.ShareHelper;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IconModel;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.item.EditItem;
import com.z28j.mango.view.item.ItemDialog;
import com.z28j.mango.view.item.PairedButtonItem;
import com.z28j.mango.view.popup.PopupMenu;
import com.z28j.mango.view.popup.PopupMenuItem;
import com.z28j.rpc.RpcManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class MarkFragment extends PageFragment {
    /**
     * Folder this page lists; copied into listView.filterText both when the view is built and in
     * onContentReady. Empty means the top level, the only level where pull-to-refresh syncs.
     */
    public String path = "";
    /**
     * Raw screen coordinates of the last touch on the list, used to anchor the long-press popup
     * menu.
     */
    private int touchX = 0, touchY = 0;
    /**
     * Batch actions for the bottom bar; stays null until edit mode is first entered, which also
     * tells hideBottomBar whether the bar was ever shown.
     */
    private List<MenuItemModel> bottomItems;
    private MarkListView listView;
    private BottomBarView bottomBar;
    /**
     * Add button shown in the title bar outside edit mode; setEditMode removes it while
     * multi-select is on and puts it back afterwards.
     */
    private ActionItem actionButton;

    /**
     * Reloads the list after a login; registered in createContentView and unregistered in
     * onDestroyView.
     */
    private EventListener loginListener = new EventListener() {
        @Override
        public void onEvent(String event, Object data) {
            resolveTitle();
        }
    };

    /**
     * Opens the edit dialog for an existing mark from outside this page. The folder choices come
     * from BookmarkManager.listPaths() on the calling thread, and the callback is null, so no page
     * list is reloaded after saving.
     */
    public static void open(Mark mark) {
        showEditDialog(mark.getTitle(), mark.getUrl(), mark.getPath(), mark
                , BookmarkManager.getInstance().listPaths(), null);
    }

    /**
     * Stamps the mark with the current time and saves it in the background, then reloads the list.
     * A null entry or an entry without a mark returns without doing anything.
     */
    private void refreshMark(MarkEntry entry) {
        if (entry == null) {
            return;
        }
        final Mark mark = entry.getMark();
        if (mark == null) {
            return;
        }
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                mark.setTime(System.currentTimeMillis());
                BookmarkManager.getInstance().updateMark(mark, null);
                // The reload is read in the background after the update, so the new time is
                // already stored when the rows are rebuilt.
                return listView.getMarkInfos();
            }

            @Override
            public void onResult(Object result) {
                if (result != null) {
                    listView.getAdapter().setData((List<ListItemData>) result);
                }
            }
        });
    }

    /**
     * Shows the add/edit dialog with a callback that reloads this page's list once the save task
     * has finished.
     */
    private void showMarkDialog(final String title, final String url, final String path, final Mark existing
            , final List<String> paths) {
        showEditDialog(title, url, path, existing, paths, new Callable() {
            @Override
            public Object call() {
                // This reload task goes through the overload that takes getRequestManager(), while
                // the other tasks in this page use the one-argument form.
                TaskRunner.execute(getRequestManager(), new Task() {
                    @Override
                    public Object doInBackground() {
                        return listView.getMarkInfos();
                    }

                    @Override
                    public void onResult(Object result) {
                        super.onResult(result);
                        if (result != null) {
                            listView.getAdapter().setData((List<ListItemData>) result);
                        }
                    }
                });
                return null;
            }
        });
    }

    /**
     * Builds and shows the add/edit dialog with title, URL and folder fields. When existing is
     * null, saving adds a new bookmark; otherwise the existing mark is changed in place. Nothing
     * is shown when there is no current activity.
     */
    private static void showEditDialog(final String title, final String url, final String path, final Mark existing
            , final List<String> paths, final Callable callback) {
        Activity activity = AppState.getActivity();
        if (activity == null) {
            return;
        }

        final ItemDialog dialog = new ItemDialog(activity);
        // The dialog title resource differs between editing an existing mark and creating a new
        // one.
        dialog.setTitle(existing != null ? R.string.ja : R.string.mt);

        final EditItem titleItem = new EditItem(title, ResourceUtil.getString2(R.string.hq));
        dialog.addItem(titleItem);

        final EditItem urlItem = new EditItem(url, ResourceUtil.getString2(R.string.gz));
        dialog.addItem(urlItem);

        final EditItem pathItem = new EditItem(path, ResourceUtil.getString2(R.string.po));
        dialog.addItem(pathItem);

        // The folder picker appears only when there is at least one known path; choosing one
        // overwrites the folder field text.
        if (paths != null && paths.size() > 0) {
            BookmarkPicker picker = new BookmarkPicker(paths, path, new BookmarkPicker.OnPathSelectedListener() {
                @Override
                public void onPathSelected(String selected) {
                    pathItem.getEditText().setText(selected);
                }
            });
            dialog.addItem(picker);
        }

        PairedButtonItem buttonItem = new PairedButtonItem(ResourceUtil.getString2(R.string.ig)
                , new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        }, ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText _title = titleItem.getEditText();
                final EditText _url = urlItem.getEditText();
                final EditText _path = pathItem.getEditText();
                // The title and URL fields are required; if either edit text is missing, the click
                // does nothing and the dialog stays open.
                if (_title == null || _url == null) {
                    return;
                }
                final String titleStr = _title.getText().toString();
                // The URL and folder are trimmed, but the title is kept as typed, so a title of
                // only spaces passes an isEmpty check only if StringUtil.isEmpty does not trim.
                final String urlStr = _url.getText().toString().trim();
                String pathStr = null;
                if (_path != null) {
                    pathStr = _path.getText().toString().trim();
                }
                final String pathStrClone = pathStr;

                // Checks run in order and only the first failure is shown: with an empty title and
                // an empty URL, only the title message appears. A 100-character title passes and a
                // 101-character title fails.
                int errorText = 0;
                if (StringUtil.isEmpty(titleStr)) {
                    errorText = R.string.gl;
                } else if (titleStr.length() > 100) {
                    errorText = R.string.gn;
                } else if (StringUtil.isEmpty(urlStr)) {
                    errorText = R.string.h0;
                }
                if (errorText != 0) {
                    ToastUtils.showToastRes(errorText);
                    return;
                }

                TaskRunner.execute(new Task() {
                    @Override
                    public Object doInBackground() {
                        // An edited mark is changed in place and saved; the second argument of
                        // updateMark is the url passed into this dialog, that is, the value before
                        // editing, while the mark now holds urlStr.
                        if (existing != null) {
                            existing.setTitle(titleStr);
                            existing.setUrl(urlStr);
                            existing.setPath(pathStrClone);
                            BookmarkManager.getInstance().updateMark(existing, url);
                        } else {
                            // A new bookmark is added with the trimmed URL, the title, false, 0
                            // and the folder path.
                            BookmarkManager.getInstance().addBookmark(urlStr
                                    , titleStr, false, 0, pathStrClone);
                        }
                        return null;
                    }

                    @Override
                    public void onResult(Object result) {
                        // The callback runs on the result side after the save; any exception it
                        // throws is swallowed, so a failed reload does not surface.
                        try {
                            if (callback != null) {
                                callback.call();
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

                // The dialog closes right after the save is scheduled, without waiting for the
                // background work.
                dialog.dismiss();
            }
        });

        dialog.addItem(buttonItem);
        dialog.show();
    }

    /**
     * Entering edit mode builds and shows the bottom bar and clears the right button (ab stays
     * null). Leaving edit mode hides the bar and restores the add button.
     */
    private void setEditMode(boolean editMode) {
        ActionItem ab = null;
        if (editMode) {
            initBottomMenu();
            listView.setEditMode(true);
        } else {
            this.hideBottomBar();
            listView.setEditMode(false);
            ab = actionButton;
        }
        setRightButton(ab);
    }

    /**
     * Opens the edit dialog for a mark, offering the folders the list currently knows, and reloads
     * the list after saving.
     */
    private void showMarkEditor(Mark mark) {
        showMarkDialog(mark.getTitle()
                , mark.getUrl(), mark.getPath(), mark, listView.pathList);
    }

    /**
     * The bar is only animated out once bottomItems exists, since before the first edit mode the
     * bar is still in the hidden state set by createBottomView.
     */
    private void hideBottomBar() {
        if (bottomItems != null) {
            ViewUtils.hideAnimated(bottomBar, R.anim.e);
        }
    }

    /**
     * Builds the batch actions once, then on every call gives them to the bottom bar and shows it.
     * bottomBar must already exist, which createBottomView provides.
     */
    private void initBottomMenu() {
        if (bottomItems == null) {
            bottomItems = new ArrayList<MenuItemModel>();
            // Delete action. An empty selection only shows a toast. Rows whose payload or mark is
            // null are skipped.
            bottomItems.add(MenuItemModel.create(1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<ListItemData> selection = listView.getSelectedItems();
                    if (selection.size() == 0) {
                        ToastUtils.showToastRes(R.string.dh);
                        return;
                    }

                    // The selection is read first, then edit mode is left before the delete work
                    // is queued.
                    setEditMode(false);

                    final List<Mark> list = new ArrayList<Mark>();
                    for (ListItemData item : selection) {
                        if (item.payload == null) {
                            continue;
                        }
                        Mark mark = ((MarkEntry) item.payload).getMark();
                        if (mark != null) {
                            list.add(mark);
                        }
                    }

                    TaskRunner.execute(new Task() {
                        @Override
                        public Object doInBackground() {
                            BookmarkManager.getInstance().deleteMarks(list);
                            return listView.getMarkInfos();
                        }

                        @Override
                        public void onResult(Object result) {
                            if (result != null) {
                                listView.getAdapter().setData((List<ListItemData>) result);
                            }
                        }
                    });
                }
            }));
            // Move action: asks for one target folder and moves all selected marks into it.
            bottomItems.add(new MenuItemModel(new IconModel(R.string.l_, DensityUtils.dpToPx(2.0F))
                    , ResourceUtil.getString2(R.string.jb)
                    , new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With no selection, only a toast is shown and the dialog does not open.
                    final List<ListItemData> selection = listView.getSelectedItems();
                    if (selection.size() == 0) {
                        ToastUtils.showToastRes(R.string.dh);
                        return;
                    }

                    List<Mark> selectedMarks = new ArrayList<Mark>();
                    String path = null;
                    for (ListItemData li : selection) {
                        if (li.payload == null) {
                            continue;
                        }
                        Mark mark = ((MarkEntry) li.payload).getMark();
                        if (mark != null) {
                            selectedMarks.add(mark);
                            // The folder field starts with the path of the last selected mark that
                            // has one; for marks in folders "a" then "b", it starts with "b".
                            path = mark.getPath();
                        }
                    }
                    final List<Mark> marks = selectedMarks;

                    final ItemDialog dialog = new ItemDialog(getSafeActivity());
                    dialog.setTitleChained(ResourceUtil.getString2(R.string.jb));
                    final EditItem pathItem = new EditItem(path, ResourceUtil.getString2(R.string.po));
                    dialog.addItem(pathItem);
                    if (listView.pathList != null && listView.pathList.size() > 0) {
                        BookmarkPicker picker = new BookmarkPicker(listView.pathList, path, new BookmarkPicker.OnPathSelectedListener() {
                            @Override
                            public void onPathSelected(String selected) {
                                pathItem.getEditText().setText(selected);
                                ViewUtils.hideSoftKeyboard();
                            }
                        });
                        dialog.addItem(picker);
                    }

                    PairedButtonItem buttonItem = new PairedButtonItem(ResourceUtil.getString2(R.string.ig)
                            , new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }, ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                        // Cancelling keeps edit mode and the selection; confirming queues the
                        // move, closes the dialog and leaves edit mode.
                        @Override
                        public void onClick(View v) {
                            final EditText _path = pathItem.getEditText();
                            // The trimmed text is the target folder; it is null only when the edit
                            // text is missing.
                            final String pathStr = (_path != null) ? _path.getText().toString().trim() : null;
                            TaskRunner.execute(new Task() {
                                @Override
                                public Object doInBackground() {
                                    BookmarkManager.getInstance().moveMarks(pathStr, marks);
                                    return listView.getMarkInfos();
                                }

                                @Override
                                public void onResult(Object result) {
                                    if (result != null) {
                                        listView.getAdapter().setData((List<ListItemData>) result);
                                    }
                                }
                            });

                            dialog.dismiss();

                            setEditMode(false);
                        }
                    });
                    dialog.addItem(buttonItem);
                    dialog.show();
                }
            }));
            // Share action: joins the selected rows into one text and opens the share dialog.
            bottomItems.add(MenuItemModel.create(3, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final List<ListItemData> selection = listView.getSelectedItems();
                    int count = selection.size();
                    if (count == 0) {
                        ToastUtils.showToastRes(R.string.dh);
                        return;
                    }

                    setEditMode(false);

                    // Each row adds its title plus CRLF and its URL plus two spaces and two CRLFs,
                    // skipping empty parts; rows "A" with "u" and "B" with "v" give "A\r\nu
                    // \r\n\r\nB\r\nv  \r\n\r\n".
                    StringBuilder sb = new StringBuilder();
                    for (ListItemData item : selection) {
                        MarkEntry entry = (MarkEntry) item.payload;
                        if (!TextUtils.isEmpty(entry.getTitle())) {
                            sb.append(entry.getTitle() + "\r\n");
                        }
                        if (!TextUtils.isEmpty(entry.getUrl())) {
                            sb.append(entry.getUrl() + "  \r\n\r\n");
                        }
                    }
                    // With exactly one row, the URL is passed as well as the text; with several
                    // rows only the joined text is shared.
                    if (selection.size() == 1) {
                        ShareHelper.showTextShareDialog(sb.toString()
                                , ((MarkEntry) selection.get(0).payload).getUrl());
                        return;
                    } else {
                        ShareHelper.showTextShareDialog(sb.toString());
                    }
                }
            }));
        }
        bottomBar.setItems(bottomItems);
        ViewUtils.show(bottomBar);
    }

    /**
     * Opens the dialog with empty fields and no existing mark, so saving adds a new bookmark.
     */
    private void showCreateDialog() {
        showMarkDialog(null, null, null, null, listView.pathList);
    }

    /**
     * Builds the list, wires its touch, click, long-press and selection listeners, installs the
     * add button and login listener, loads the rows, and wraps the list in a SwipeRefreshLayout
     * that is returned as the page content.
     */
    @Override
    public View createContentView(LayoutInflater inflater
            , ViewGroup container, Bundle savedInstanceState) {
        listView = new MarkListView(getSafeActivity());
        listView.filterText = this.path;

        // The default title is used only when no title was set earlier, for example by the code
        // that opens a folder page.
        if (getTitle2() == null) {
            setTitleId(R.string.ho);
        }

        // remember the touch position to anchor the popup menu
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                touchX = (int) motionEvent.getRawX();
                touchY = (int) motionEvent.getRawY();
                // Returning false lets the touch continue to the list, so clicks, long presses and
                // scrolling still work.
                return false;
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
                // In edit mode a long press is consumed without opening a menu.
                if (listView.isEditMode()) {
                    return true;
                }

                ListItemData item = (ListItemData) listView.getAdapter().getItemData(position);
                if (item == null || item.payload == null) {
                    return true;
                }

                // A String payload marks a folder row, whose value is the folder path. A MarkEntry
                // payload marks a bookmark row. Any other payload is ignored.
                if (item.payload instanceof String) {
                    // Folder menu: rename or move the folder, delete everything under it, or
                    // refresh its newest mark.
                    final String folderPath = (String) item.payload;
                    PopupMenuItem itemModifyFolder = new PopupMenuItem(ResourceUtil.getString2(R.string.bg)
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            final ItemDialog dialog = new ItemDialog(getSafeActivity());
                            dialog.setTitle(R.string.jb);

                            // The field starts with the current folder path; confirming calls
                            // movePath from that path to the trimmed text.
                            final EditItem pathItem = new EditItem(folderPath, ResourceUtil.getString2(R.string.po));
                            dialog.addItem(pathItem);
                            if (listView.pathList != null && listView.pathList.size() > 0) {
                                BookmarkPicker picker = new BookmarkPicker(listView.pathList, folderPath, new BookmarkPicker.OnPathSelectedListener() {
                                    @Override
                                    public void onPathSelected(String selected) {
                                        pathItem.getEditText().setText(selected);
                                        ViewUtils.hideSoftKeyboard();
                                    }
                                });
                                dialog.addItem(picker);
                            }

                            PairedButtonItem buttonItem = new PairedButtonItem(ResourceUtil.getString2(R.string.ig)
                                    , new View.OnClickListener() {
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            }, ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    final EditText _path = pathItem.getEditText();
                                    final String pathStr = (_path != null) ? _path.getText().toString().trim() : null;
                                    TaskRunner.execute(new Task() {
                                        @Override
                                        public Object doInBackground() {
                                            BookmarkManager.getInstance().movePath(folderPath, pathStr);
                                            return listView.getMarkInfos();
                                        }

                                        @Override
                                        public void onResult(Object result) {
                                            if (result != null) {
                                                listView.getAdapter().setData((List<ListItemData>) result);
                                            }
                                        }
                                    });
                                    dialog.dismiss();
                                }
                            });
                            dialog.addItem(buttonItem);
                            dialog.show();
                        }
                    });

                    PopupMenuItem itemDeleteFolder = new PopupMenuItem(ResourceUtil.getString2(R.string.aw)
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Deleting a folder needs a confirming click in an alert; only the
                            // confirm listener queues deleteByPath, and the first listener passed
                            // is null.
                            AlertDialog.showMessage(getSafeActivity()
                                    , ResourceUtil.getString2(R.string.gj)
                                    , ResourceUtil.getString2(R.string.iw)
                                    , ResourceUtil.getString2(R.string.ig)
                                    , ResourceUtil.getString2(R.string.mw)
                                    , null
                                    , new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    TaskRunner.execute(new Task() {
                                        @Override
                                        public Object doInBackground() {
                                            BookmarkManager.getInstance().deleteByPath(folderPath);
                                            return listView.getMarkInfos();
                                        }

                                        @Override
                                        public void onResult(Object result) {
                                            if (result != null) {
                                                listView.getAdapter().setData((List<ListItemData>) result);
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    });

                    PopupMenuItem itemRefresh = new PopupMenuItem(ResourceUtil.getString2(R.string.hr)
                            , new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // findLatestByPath runs on the calling thread; refreshMark then only
                            // stamps and saves that entry if it and its mark are present.
                            MarkEntry entry = BookmarkManager.getInstance().findLatestByPath(folderPath);
                            refreshMark(entry);
                        }
                    });

                    // The popup is anchored at the raw coordinates saved by the touch listener,
                    // which fires before the long press.
                    PopupMenu.show(getSafeActivity(), touchX, touchY, itemModifyFolder
                            , itemDeleteFolder, itemRefresh);
                    return true;
                }

                // Rows whose payload is neither a String nor a MarkEntry get no menu but still
                // consume the long press.
                if (!(item.payload instanceof MarkEntry)) {
                    return true;
                }
                final MarkEntry entry = (MarkEntry) item.payload;

                // Shares one bookmark in the same text layout as the batch share, also passing its
                // URL.
                PopupMenuItem itemShare = new PopupMenuItem(ResourceUtil.getString2(R.string.fn), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        StringBuilder sb = new StringBuilder();
                        if (!TextUtils.isEmpty(entry.getTitle())) {
                            sb.append(entry.getTitle()).append("\r\n");
                        }
                        if (!TextUtils.isEmpty(entry.getUrl())) {
                            sb.append(entry.getUrl()).append("  \r\n\r\n");
                        }
                        ShareHelper.showTextShareDialog(sb.toString(), entry.getUrl());
                    }
                });

                PopupMenuItem itemEdit = new PopupMenuItem(ResourceUtil.getString2(R.string.bg), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry == null) {
                            return;
                        }
                        Mark mark = entry.getMark();
                        if (mark == null) {
                            return;
                        }
                        showMarkEditor(mark);
                    }
                });

                PopupMenuItem itemDelete = new PopupMenuItem(ResourceUtil.getString2(R.string.aw), new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The mark is read and deleted in the background; a missing mark skips the
                        // delete but the list is still reloaded.
                        TaskRunner.execute(new Task() {
                            @Override
                            public Object doInBackground() {
                                Mark mark = entry.getMark();
                                if (mark != null) {
                                    BookmarkManager.getInstance().deleteMark(mark);
                                }
                                return listView.getMarkInfos();
                            }

                            @Override
                            public void onResult(Object result) {
                                if (result != null) {
                                    listView.getAdapter().setData((List<ListItemData>) result);
                                }
                            }
                        });
                    }
                });

                PopupMenuItem itemRefresh = new PopupMenuItem(ResourceUtil.getString2(R.string.hr)
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        refreshMark(entry);
                    }
                });

                // Opens a web app page for the bookmark, using its title, URL and, when set, its
                // color.
                PopupMenuItem itemAddShortcut = new PopupMenuItem(ResourceUtil.getString2(R.string.ls)
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry == null) {
                            return;
                        }
                        Mark mark = entry.getMark();
                        if (mark != null) {
                            WebAppFragment fragment = new WebAppFragment();
                            WebAppData app = new WebAppData();
                            app.name = mark.getTitle();
                            app.url = mark.getUrl();
                            if (mark.getColor() != null) {
                                // Masking with 0xFFFFFF drops the top byte and %06X pads to six
                                // hex digits: a color of 0xFF336699 becomes "#336699" and
                                // 0x000A0B0C becomes "#0A0B0C".
                                app.bgColor = String.format("#%06X", 0xFFFFFF & mark.getColor());
                            }
                            fragment.setWebApp(app);
                            pushPage(fragment);
                        }
                    }
                });

                PopupMenuItem itemCopy = new PopupMenuItem(ResourceUtil.getString2(R.string.is)
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (entry != null) {
                            ClipboardUtils.copyTextWithToast(entry.getUrl());
                        }
                    }
                });

                // Starts multi-select from this row: outside edit mode the pressed row is selected
                // first, then edit mode is toggled, so the bottom bar opens with one item already
                // chosen.
                PopupMenuItem itemMulti = new PopupMenuItem(ResourceUtil.getString2(R.string.d3)
                        , new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!listView.isEditMode()) {
                            listView.setItemSelected(position, true);
                        }
                        setEditMode(!listView.isEditMode());
                    }
                });

                PopupMenu.show(getSafeActivity(), touchX, touchY, itemShare, itemEdit
                        , itemDelete, itemRefresh, itemAddShortcut, itemCopy, itemMulti);
                return true;
            }
        });

        // click
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The click is recorded as a stats event before the row is checked, so clicks on
                // rows without a payload are counted too.
                StatsUtils.newEvent("ClickMarkItem").send();

                ListItemData item = (ListItemData) listView.getAdapter().getItemData(i);
                if (item == null || item.payload == null) {
                    return;
                }

                // A folder row opens a new page for that folder, with the folder path as both its
                // title and filter.
                if (item.payload instanceof String) {
                    String folderPath = (String) item.payload;
                    MarkFragment fragment = new MarkFragment();
                    fragment.setTitleText(folderPath);
                    fragment.path = folderPath;
                    pushPage(fragment);
                    return;
                }
                if (!(item.payload instanceof MarkEntry)) {
                    return;
                }
                MarkEntry entry = (MarkEntry) item.payload;

                // Clicks on blocked URLs do nothing, with no message.
                if (MagsiteManager.getInstance().isBlocked(entry.getUrl())) {
                    return;
                }

                // After the URL is opened, this page is popped so the user lands on the opened
                // content.
                UrlLauncher.open(getSafeActivity(), entry.getUrl(), false);

                FrameActivity pageActivity = getPageActivity();
                if (pageActivity != null) {
                    pageActivity.popPage(true);
                }
            }
        });

        // edit mode
        listView.setListener(new CustomAdapterView.Listener() {
            @Override
            public void onSelectionChanged(List<ListItemData> list) {
                // Keeps the bottom bar's selected count in step with the list's selection while in
                // edit mode.
                if (bottomBar != null) {
                    bottomBar.setSelectedCount(list.size());
                }
            }
        });

        // right button
        actionButton = new ActionItem(R.string.kx
                , DensityUtils.dpToPx(11.0F), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showCreateDialog();
            }
        });
        setRightButton(actionButton);

        EventBus.getInstance().register("EVENT_LOGINED", loginListener);

        // Loads the rows for the current filter right away; resolveTitle, onPageShown and the
        // login listener reload them later.
        listView.refreshMarks();

        // SwipeRefreshLayout
        final SwipeRefreshLayout refreshLayout = new SwipeRefreshLayout(getSafeActivity());
        // The list fills the refresh layout in both directions (-1 is MATCH_PARENT).
        refreshLayout.addView(listView, -1, -1);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                StatsUtils.logClick("clickSyncCloudBookmarks");
                // When RPC is not set up, or on a folder page, the spinner is stopped at once and
                // no sync runs.
                if (!RpcManager.initialized) {
                    refreshLayout.setRefreshing(false);
                    return;
                }
                if (!StringUtil.isEmpty(path)) {
                    refreshLayout.setRefreshing(false);
                    return; // only sync top level
                }

                // A logged-in user gets a start toast and a background sync; a success toast is
                // shown only when the sync returns true. The list reloads and the spinner stops
                // whatever the outcome.
                if (AccountManager.getInstance().isLoggedIn()) {
                    ToastUtils.showToastRes(R.string.g9);
                    TaskRunner.execute(new Task() {
                        @Override
                        public Object doInBackground() {
                            return BookmarkManager.getInstance().syncFromCloud();
                        }

                        @Override
                        public void onResult(Object result) {
                            super.onResult(result);
                            if (result != null && (Boolean) result) {
                                ToastUtils.showToastRes(R.string.g_);
                            }
                            resolveTitle();
                            refreshLayout.setRefreshing(false);
                        }
                    });
                } else {
                    // Without a login, the login page is opened; after login the login listener
                    // reloads this list.
                    pushPage(new LoginFragment());
                    refreshLayout.setRefreshing(false);
                }
            }
        });
        refreshLayout.setColorSchemeColors(ThemeManager.getColors().secondaryColor);
        return refreshLayout;
    }

    @Override
    protected String getPageName() {
        return "MarkFragment";
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // While multi-select is active, Back first leaves edit mode and consumes the key, instead
        // of closing the page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (listView.isEditMode()) {
                setEditMode(false);
                return true;
            }
        }
        return super.onKeyEvent(keyCode, event);
    }

    @Override
    public void onContentReady() {
        // A non-empty path becomes the title, and the list filter is set from path again before
        // the reload, so a path assigned after the view was built is still applied.
        if (!StringUtil.isEmpty(path)) {
            setTitleText(path);
        }
        if (listView != null) {
            listView.filterText = path;
        }
        resolveTitle();
    }

    /**
     * Back handling through the page frame follows the same rule as onKeyEvent: in edit mode it
     * leaves edit mode and consumes the back action.
     */
    @Override
    protected boolean interceptBack() {
        if (listView.isEditMode()) {
            setEditMode(false);
            return true;
        }
        return super.interceptBack();
    }

    /**
     * Despite its name, this only asks the list to reload its marks.
     */
    public void resolveTitle() {
        listView.refreshMarks();
    }

    @Override
    public void onPageShown() {
        // Reloads each time the page becomes visible, so changes made on pushed pages (folders,
        // editing, login) show on return.
        super.onPageShown();
        resolveTitle();
    }

    @Override
    public void onDestroyView() {
        // Unregisters the login listener so a later login does not reload a destroyed list.
        loginListener.unregister();
        super.onDestroyView();
    }

    @Override
    protected View createBottomView() {
        bottomBar = new BottomBarView(getSafeActivity());
        ViewUtils.hide(bottomBar);
        return bottomBar;
    }
}
