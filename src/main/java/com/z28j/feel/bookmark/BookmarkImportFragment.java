/*
 * Shows a list of bookmarks parsed from a JSON array string, with every row preselected, and
 * imports the checked ones through BookmarkManager when the bottom menu item is tapped. The JSON
 * text is held in the url field. The caller can set it through setUrl, and each page title
 * received from a BrowserView that loads importUrl replaces it. resolveTitle parses that text in a
 * background task and hands the rows to the CellView adapter. bookmarkList and listView are built
 * in createContentView and createBottomView, and onDestroy releases the browser and its listener.
 */
package com.z28j.feel.bookmark;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.feel.web.BrowserView;
import com.z28j.feel.web.WebViewListener;
import com.z28j.gson.model.ImportBookmark;
import com.z28j.mango.list.CustomAdapterView;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.adapterview.cell.CellView;
import com.z28j.mango.menu.MenuItemModel;
import com.z28j.mango.menu.MenuView;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.ViewUtils;
import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;

import java.util.ArrayList;
import java.util.List;

public class BookmarkImportFragment extends PageFragment {

    /**
     * Content view in edit mode; each row's payload is an ImportBookmark, and the checked rows are
     * what the import action reads.
     */
    private CellView bookmarkList;

    /**
     * Assigned only in createBottomView, which is why onSelectionChanged checks it for null.
     */
    private MenuView listView;
    /**
     * Built once by setupMenu and reused on later calls.
     */
    private List<MenuItemModel> menuItems;

    /**
     * Stays null unless importUrl was set when onContentReady ran.
     */
    private BrowserView browser;

    /**
     * JSON array text of ImportBookmark objects that resolveTitle parses; each title the browser
     * reports overwrites it.
     */
    public String url;

    /**
     * Page to load in the BrowserView; when it is null no browser is created and only url is
     * parsed.
     */
    public String importUrl;

    /**
     * Creates the single import item on first use, then applies the item list to the menu and
     * shows it on every call.
     */
    private void setupMenu() {
        if (null == menuItems) {
            menuItems = new ArrayList<MenuItemModel>();

            menuItems.add(new MenuItemModel(new IconModel(R.string.k1), ResourceUtil.getString2(R.string.lg),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // With nothing selected, a toast is shown and no task is started.
                            List<ListItemData> selectedItems = bookmarkList.getSelectedItems();
                            if (selectedItems.size() == 0) {
                                ToastUtils.showToastRes(R.string.dh);
                                return;
                            }

                            // Payloads are copied into a final list on the UI thread, so the
                            // background task never reads the adapter.
                            final List<ImportBookmark> bookmarks = new ArrayList<ImportBookmark>();
                            for (ListItemData item : selectedItems) {
                                ImportBookmark bookmark = (ImportBookmark) item.payload;
                                bookmarks.add(bookmark);
                            }

                            TaskRunner.execute(new Task() {
                                @Override
                                public Object doInBackground() {
                                    // The cloud sync is queued as a separate task, so this task
                                    // returns as soon as it has handed the sync to TaskRunner,
                                    // without waiting on it.
                                    BookmarkManager.getInstance().importBookmarks(bookmarks, false);
                                    TaskRunner.execute(new Task() {
                                        @Override
                                        public Object doInBackground() {
                                            BookmarkManager.getInstance().syncFromCloud();
                                            return null;
                                        }
                                    });
                                    return null;
                                }

                                @Override
                                public void onResult(Object result) {
                                    super.onResult(result);
                                    // Closes this page once the import call has returned.
                                    popPage();
                                }
                            });
                        }
                    }));
        }

        listView.setItems(menuItems);
        ViewUtils.show(listView);
    }

    @Override
    public View createContentView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Edit mode lets rows be checked; resolveTitle marks every parsed row as checked.
        bookmarkList = new CellView(getSafeActivity());
        bookmarkList.setEditMode(true);
        setTitleId(R.string.lg);

        bookmarkList.setListener(new CustomAdapterView.Listener() {

            @Override
            public void onSelectionChanged(List<ListItemData> items) {
                if (null != listView) {
                    // Keeps the menu count in step with the checked rows; for example, unchecking
                    // one of five parsed bookmarks sets it to 4.
                    listView.setSelectedCount(items.size());
                }
            }
        });

        bookmarkList.useCustomAdapter();
        return bookmarkList;
    }

    @Override
    protected String getPageName() {
        return "MarkImportFragment";
    }

    /**
     * Sets the JSON text that resolveTitle parses on the next onContentReady or title event.
     */
    public void setUrl(String resultUrl) {
        this.url = resultUrl;
    }

    @Override
    public void onContentReady() {
        // Parses any url given before the page opened; browser titles trigger it again later.
        resolveTitle();
        if (importUrl != null) {
            browser = new BrowserView(getSafeActivity());
            browser.setHistoryEnable(false);
            browser.setActivity(getSafeActivity());

            // Registered before newTab and loadUrl so that events from the first load reach
            // bookmarkCallback.
            browser.stateController.addListener(bookmarkCallback);
            browser.newTab();
            browser.inputLocked = true;
            browser.loadUrl(importUrl);
        }
    }

    /**
     * Runs on requestManager. It parses url into ImportBookmark[] in the background, trims each
     * entry and builds one checked row per entry. A null url or a null parse result leaves the
     * current list untouched.
     */
    public void resolveTitle() {
        if (null == url) {
            return;
        }
        TaskRunner.execute(
                requestManager,
                new Task() {

                    @Override
                    public Object doInBackground() {
                        ImportBookmark[] bookmarks = JsonUtil.fromJson(url, ImportBookmark[].class);
                        if (null != bookmarks) {
                            List<ListItemData> resultList = new ArrayList<ListItemData>();

                            for (ImportBookmark item : bookmarks) {
                                // Trimming keeps nulls as null; for example, a title of "  News "
                                // becomes "News".
                                item.title = null == item.title ? null : item.title.trim();
                                item.url = null == item.url ? null : item.url.trim();

                                ListItemData itemData = new ListItemData();
                                itemData.title = new StyledText(item.title);
                                itemData.subtitle = new StyledText(item.url);
                                itemData.payload = item;
                                // Every row starts checked, so importing right away takes all
                                // parsed bookmarks.
                                itemData.checked = true;
                                resultList.add(itemData);
                            }
                            return resultList;
                        } else {
                            // Here bookmarks is null, so onResult skips setData.
                            return bookmarks;
                        }
                    }

                    @Override
                    public void onResult(Object parseResults) {
                        if (null != parseResults) {
                            // Replaces the whole adapter data, so earlier rows and their check
                            // states are discarded.
                            bookmarkList.getAdapter().setData((List<ListItemData>) parseResults);
                        }
                    }
                }
        );
    }

    /**
     * Drives parsing from the web page: each finished load asks the web view for its bookmarks,
     * and each received title is treated as the JSON array and parsed.
     */
    private WebViewListener bookmarkCallback = new WebViewListener() {

        @Override
        public void onShowFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        }

        @Override
        public void onPageStarted(String url, Bitmap icon, String title) {
            super.onPageStarted(url, icon, title);
            setActionBarAnimated(true, 800L);
        }

        @Override
        public void onPageFinished(String url, String title) {
            super.onPageFinished(url, title);
            if(null != browser) {
                // Called after every finished load, not only the first.
                browser.getWebView().getAllBookMark();
            }
            setGoBackVisible(true);
        }

        @Override
        public void onTitleReceived(String title) {
            super.onTitleReceived(title);

            // The title replaces url, so the list shows what the latest title parses to; a title
            // that parses to null leaves the list as it was.
            BookmarkImportFragment.this.url = title;
            resolveTitle();
        }

    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 仅在有导入地址时才创建了浏览器
        if (browser != null) {
            browser.stateController.removeListener(bookmarkCallback);
            browser.destroy();
        }
    }

    @Override
    protected View createBottomView() {
        // Created before setupMenu, which calls setItems on it.
        listView = new MenuView(getSafeActivity());

        setupMenu();

        return listView;
    }
}
