package com.z28j.feel.pagehistory;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.AdapterView;

import com.garralia.feel.R;
import com.pelmebex.frame.PageFragment;
import com.z28j.feel.web.RefreshWebView;
import com.z28j.mango.view.category.CategoryAdapter;
import com.z28j.mango.view.category.CategoryItem;
import com.z28j.mango.view.category.CategoryListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The current tab's back/forward list, the page shown marked; a tap goes to that page.
 */
public class PageHistoryFragment extends PageFragment {
    private RefreshWebView webView;
    private CategoryAdapter adapter;
    private int currentIndex;

    public void setWebView(RefreshWebView webView) {
        this.webView = webView;
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CategoryListView listView = new CategoryListView(getSafeActivity());
        adapter = new CategoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                webView.getWebView().goBackOrForward(position - currentIndex);
                popPage();
            }
        });
        setTitleId(R.string.page_history_title);
        return listView;
    }

    @Override
    protected String getPageName() {
        return "PageHistoryFragment";
    }

    @Override
    public void onContentReady() {
        super.onContentReady();
        if (webView == null) {
            return;
        }
        WebBackForwardList history = webView.getWebView().copyBackForwardList();
        currentIndex = history.getCurrentIndex();
        List<CategoryItem> items = new ArrayList<CategoryItem>();
        for (int i = 0; i < history.getSize(); i++) {
            WebHistoryItem page = history.getItemAtIndex(i);
            CategoryItem item = new CategoryItem(TextUtils.isEmpty(page.getTitle()) ? page.getUrl() : page.getTitle(),
                    i == currentIndex);
            item.path = page.getUrl();
            items.add(item);
        }
        adapter.setItems(items);
    }
}
