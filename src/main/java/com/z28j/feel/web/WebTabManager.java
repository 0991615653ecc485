/*
 * Owns one RefreshWebView per browser tab and keeps exactly one of them attached to the host
 * BrowserView. Views are created lazily from rows in the webtab repository singleton and cached by
 * tab id. showView is the central path: it moves the host's helper listeners to the chosen view,
 * swaps it into the host, loads the tab's stored URL and, when history is enabled, records it as
 * the current tab. A config-change event re-initialises the settings of every cached view. After
 * destroy() sets host to null, the guarded public methods return null or do nothing.
 */
package com.z28j.feel.web;

import android.text.TextUtils;
import android.widget.FrameLayout;

import com.z28j.db.dao.webtab.WebTab;
import com.pelmebex.event.EventBus;
import com.pelmebex.event.EventListener;
import com.app.setting.AppSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 多个网页视图管理器
 */
public class WebTabManager {
	/**
	 * Live views keyed by webViewId, which is the tab id from webtab.WebTabManager. Only currentView
	 * is attached to the host at a time.
	 */
	private Map<Long, RefreshWebView> webViews = new HashMap<Long, RefreshWebView>();
	private BrowserView host = null;
	private RefreshWebView currentView = null;
	private int currentIndex = 0;

	/**
	 * Runs on every config event but only acts when AppSettings.consumeWebConfigChanged() returns
	 * true; it then re-applies settings to every cached view, including detached ones.
	 */
	public EventListener configListener = new EventListener() {
		@Override
		public void onEvent(String name, Object param) {
			if(AppSettings.consumeWebConfigChanged()){
				Set<Long> ids = webViews.keySet();
				for (Long webViewId: ids) {
					RefreshWebView view = webViews.get(webViewId);
					view.initSettings();
				}
			}
		}
	};

	public WebTabManager(BrowserView host) {
		this.host = host;
		// Registration happens here, so destroy() is the only place that removes this listener
		// from the event bus.
		EventBus.getInstance().register("EVENT_WEB_CONFIG_CHANGED", configListener);
	}

	private void registerView(RefreshWebView view) {
		webViews.put(view.getWebViewId(), view);
	}

	/**
	 * Clears the previous view's listeners before setting the new ones, so a detached view no
	 * longer reports into the shared host helpers. When view is already currentView, this order
	 * clears and then re-sets the same view; reversing it would leave that view with no listeners.
	 */
	private void bindListeners(RefreshWebView view) {
		if (currentView != null) {
			currentView.setWebChromeClient(null);
			currentView.setWebViewClient(null);
			currentView.setDownloadListener(null);
			currentView.setWebVideoListener(null);
			currentView.setXWebViewListener(null);
		}
		view.setWebChromeClient(host.scrollHelper);
		view.setWebViewClient(host.toolbarHelper);
		view.setDownloadListener(host.downloadHandler);
		view.setWebVideoListener(host.viewHelper);
		view.setXWebViewListener(host.progressHelper);
	}

	/**
	 * Returns the cached view, or builds and caches one from the tab row. Returns null when the id
	 * has no row, which showTab passes on as a null result.
	 */
	private RefreshWebView getOrCreateView(long webViewId) {
		RefreshWebView view = findView(webViewId);
		if(view == null) {
			WebTab tab = com.z28j.feel.webtab.WebTabManager.getInstance().getTabById(webViewId);
			if (tab == null) {
				return null;
			}
			view = new RefreshWebView(tab, host.getContext());
			registerView(view);
		}
		return view;
	}

	private RefreshWebView findView(long webViewId) {
		return webViews.get(webViewId);
	}

	public RefreshWebView showHomeOrLast() {
		if (host == null) {
			return null;
		}
		// With history enabled, an empty tab list creates a home tab. Otherwise the saved current
		// tab is reopened, falling back to the first tab in the list.
		if (host.getHistoryEnable()) {
			List<WebTab> tabs = com.z28j.feel.webtab.WebTabManager.getInstance().getAllTabs();
			if (tabs == null || tabs.size() == 0) {
				return newHomeTab();
			}

			WebTab usedTab = com.z28j.feel.webtab.WebTabManager.getInstance().getNowTab();
			if (usedTab == null) {
				usedTab = tabs.get(0);
			}
			if (!AppSettings.isAutoReopenLastPage()) {
				// 不自動開啟上次頁
				usedTab.setUrl("page://home");
				usedTab.setTitle(null);
			}
			AppSettings.setLastClosed(false);
			return showTab(usedTab.getId());
		} else {
			// With history disabled, the view has no tab row, so showView finds no URL to load and
			// records no current tab.
			RefreshWebView view = new RefreshWebView(null, host.getContext());
			registerView(view);
			return showView(view);
		}
	}

	public RefreshWebView showTab(long webViewId) {
		if (host == null) {
			return null;
		}
		return showView(getOrCreateView(webViewId));
	}

	public RefreshWebView showView(RefreshWebView viewToShow) {
		if (host == null) {
			return null;
		}

		if (viewToShow == null) {
			return null;
		}
		// Listeners are rebound even when the view is already shown, and this happens before the
		// swap.
		bindListeners(viewToShow);
		if (currentView != viewToShow) {
			if (currentView != null) {
				currentView.pauseWebView();
				host.removeView(currentView);
			}

			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
			host.addView(viewToShow, params);

			currentView = viewToShow;
			currentView.resumeWebView();
		}
		// 装入网址
		String url = null;
		WebTab webTab = currentView.getWebTabInfo();
		if(webTab != null) {
			url = webTab.getUrl();
		}

		if (!TextUtils.isEmpty(url)) {
			boolean reload = false;
			if (!url.equals("page://home")) {
				// 是否需要重新加载
				String orgUrl = currentView.getUrl();
				if (orgUrl == null || !orgUrl.equals(url)) {
					reload = true;
				}
			}

			// 进行装入网址
			host.applyUrlOptions(url, reload, true);
		}

		if (host.getHistoryEnable()) {// 保存當前視圖ID
			com.z28j.feel.webtab.WebTabManager.getInstance().setNowTabId(viewToShow.getWebViewId());
		}

		return currentView;
	}

	public RefreshWebView newHomeTab() {
		if (host == null) {
			return null;
		}
		long id = com.z28j.feel.webtab.WebTabManager.getInstance().insertTab(null, "page://home", null, false, 0, null);
		return showTab(id); 
	}

	/**
	 * Creates the view if needed but does not attach it to the host; it only loads the stored URL
	 * into it. Returns null when the tab has no row.
	 */
	public RefreshWebView loadTabUrl(long webViewId) {
		if (host == null) {
			return null;
		}
		// 查找网页
		RefreshWebView view = getOrCreateView(webViewId);
		if(view != null) {
			// 重新装入该页
			WebTab webTab = com.z28j.feel.webtab.WebTabManager.getInstance().getTabById(webViewId);
			String url = null;
			if(webTab != null) {
				url = webTab.getUrl();
			}
			if (url != null) {
				view.loadUrl(url);
			}
		}
		return view;
	}

	public RefreshWebView closeCurrent() {
		if (host == null) {
			return null;
		}
		// 关闭当前视图，再重新创建并显示该标签页。
		if (currentView == null) {
			return null;
		}

		// Destroys the current view and builds a fresh one for the same tab from its repository
		// row. A view with no tab row reloads in place.
		WebTab webTab = currentView.getWebTabInfo();
		if (webTab == null) {
			currentView.reload();
			return currentView;
		}
		host.removeView(currentView);
		currentView.destroyView();
		// The cache entry is removed and currentView is cleared before showTab, so getOrCreateView
		// builds a new view, and showView does not pause or remove the destroyed one.
		webViews.remove(webTab.getId());
		currentView = null;
		return showTab(webTab.getId());
	}

	public void closeTab(long webViewId) {
		if (host == null) {
			return;
		}
		// If the closed view was current, no view stays attached until another is shown. The
		// repository row is deleted even when no view was cached for the id.
		RefreshWebView view = findView(webViewId);
		if (view != null) {
			webViews.remove(webViewId);
			host.removeView(view);
			view.destroyView();
			if (view == currentView) {
				currentView = null;
			}
		}
		// 从数据库删除
		WebTab webTab = com.z28j.feel.webtab.WebTabManager.getInstance().getTabById(webViewId);
		if(webTab != null){
			com.z28j.feel.webtab.WebTabManager.getInstance().deleteTab(webTab);
		}
	}

	public RefreshWebView getCurrentView() {
		return currentView;
	}

	/**
	 * Unregisters the config listener, destroys every cached view and drops host, which turns the
	 * guarded methods into no-ops.
	 */
	public void destroy() {
		configListener.unregister();
		Set<Long> ids = webViews.keySet();
		for (Long webViewId: ids) {
			RefreshWebView view = webViews.get(webViewId);
			host.removeView(view);
			view.destroyView();
		}
		webViews.clear();
		host = null;
	}

	public List<WebTab> getTabs() {
		return com.z28j.feel.webtab.WebTabManager.getInstance().getAllTabs();
	}

	public WebTab getCurrentTab() {
		if (currentView == null) {
			return null;
		}
		WebTab webTab = currentView.getWebTabInfo();
		return webTab;
	}

	/**
	 * Gives the current view's position in the repository's tab list. For example, with tab ids
	 * [5, 9, 12] and current id 9 it returns 1. It returns 0 for a null list, an empty list or no
	 * match, and needs a current view whenever the list is non-empty.
	 */
	public int getCurrentIndex() {
		List<WebTab> webTabs = com.z28j.feel.webtab.WebTabManager.getInstance().getAllTabs();
		if (webTabs != null) {
			if (webTabs.size() == 0) {
				return 0;
			}
		} else {
			return 0;
		}

		for (int i = 0; i < webTabs.size(); i++) {
			WebTab tab = webTabs.get(i);
			if (currentView.getWebViewId() == tab.getId()) {
				return i;
			}
		}
		return 0;
	}

	public void resumeCurrent() {
		if (currentView != null) {
			currentView.resumeWebView();
		}
	}

	/**
	 * Pauses every cached view, including the attached one; resumeCurrent resumes only the
	 * attached view.
	 */
	public void pauseAll() {
		Set<Long> ids = webViews.keySet();
		for (Long webViewId : ids) {
			RefreshWebView view = webViews.get(webViewId);
			view.pauseWebView();
		}
	}
}
