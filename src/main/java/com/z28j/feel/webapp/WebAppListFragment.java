/*
 * Shows the web apps of one category and lets the user subscribe to or open them. showCategory
 * stores the category and, once the view exists, loads its list in the background from the config
 * string keyed by the category id. Each item is marked subscribed if WebAppManager holds its id,
 * and blocked ids are dropped. When nothing loads, a receiver waits for an online-config broadcast
 * and retries; onDestroy unregisters it. Subscribing writes the app through WebAppManager off the
 * main thread, and opening either launches the URL outside the page or pushes an in-app web page.
 */
package com.z28j.feel.webapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.gson.reflect.TypeToken;
import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.gson.model.WebAppInfo;
import com.z28j.helper.BlackListChecker;
import com.pelmebex.base.BaseListView;
import com.pelmebex.config.AppConfig;
import com.pelmebex.frame.PageFragment;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.StatsUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class WebAppListFragment extends PageFragment {

	private WebAppAdapter adapter;
	private ListView listView;
	private WebAppCategoryInfo category = null;
	/**
	 * Non-null only while registered; onResult registers it at most once because it checks for
	 * null first.
	 */
	ConfigChangeReceiver receiver;
	/**
	 * When true, opening an item launches it through UrlLauncher and pops this page instead of
	 * pushing a SingleWebFragment.
	 */
	public boolean openExternal = false;

	/**
	 * Loads the category's items in the background. A null category or id, empty config or a parse
	 * error returns null, which onResult treats as "no data yet".
	 */
	private void resolveTitle() {
		TaskRunner.execute(new Task() {
			@Override
			public Object doInBackground() {
				// category is read when the task runs, so a showCategory call made meanwhile
				// changes what gets loaded.
				if (category != null && category.id != null) {
					String content = ConfigUtil.getString(category.id);
					if (!TextUtils.isEmpty(content)) {
						try {
							List<WebAppInfo> results = (List<WebAppInfo>) JsonUtil.fromJson(
									content,
									new TypeToken<List<WebAppInfo>>() {
									}.getType());
							List<WebAppInfo> newdatas = new ArrayList<WebAppInfo>();
							Set<String> subscribedIds = WebAppManager
									.getInstance().getWebAppIds();
							// An item counts as subscribed when a stored row's wid equals its id.
							for (WebAppInfo wa : results) {
								if (subscribedIds.contains(wa.id)) {
									wa.isSub = true;
								} else {
									wa.isSub = false;
								}
							}
							// Blocked items are removed after marking, and the rest keep their
							// config order.
							for (WebAppInfo resultRe : results) {
								if (!BlackListChecker.isKeyBlocked(getSafeActivity(),
										resultRe.id, true)) {
									newdatas.add(resultRe);
								}
							}
							results = newdatas;
							return results;
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
				return null;
			}

			@Override
			public void onResult(Object arg) {
				if (arg != null) {
					List<WebAppInfo> results = (List<WebAppInfo>) arg;
					adapter.setItems(results);
					adapter.notifyDataSetChanged();
					setGoBackVisible(true);
				} else {
					// No data yet: reload once the online config changes
					if (receiver == null) {
						IntentFilter intentFilter = new IntentFilter();
						intentFilter
								.addAction("ACTION_ONLINE_CONFIG_CHANGE");
						receiver = new ConfigChangeReceiver(
								WebAppListFragment.this);
						getSafeActivity().registerReceiver(receiver, intentFilter);
					}
				}
			}
		});

	}

	/**
	 * Holds the fragment weakly, so the registered receiver does not keep it reachable.
	 */
	private static class ConfigChangeReceiver extends BroadcastReceiver {
		WeakReference<WebAppListFragment> fragmentRef;

		public ConfigChangeReceiver(WebAppListFragment fragment) {
			fragmentRef = new WeakReference<WebAppListFragment>(fragment);
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			WebAppListFragment fragment = fragmentRef.get();
			if (fragment == null)
				return;
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action == null)
				return;
			// The receiver stays registered after a successful reload, so each later config change
			// reloads the list again.
			if ("ACTION_ONLINE_CONFIG_CHANGE".equals(action)) {
				fragment.resolveTitle();
			}
		}
	}

	@Override
	public void onDestroy() {
		if (receiver != null)
			getSafeActivity().unregisterReceiver(receiver);
		receiver = null;
		super.onDestroy();
	}

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The adapter exists only from here on, so a showCategory call made before this only
		// stores the category until the call further down.
		listView = new BaseListView(getSafeActivity());
		adapter = new WebAppAdapter(inflater);
		listView.setDividerHeight(1);
		listView.setDivider(new ColorDrawable(AppConfig.dividerColor));
		listView.setSelector(R.color.b0);
		listView.setPadding(DensityUtils.dpToPx(5), DensityUtils.dpToPx(5),
				DensityUtils.dpToPx(5), DensityUtils.dpToPx(5));
		listView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

		adapter.setActionListener(new WebAppAdapter.WebAppActionListener() {
			@Override
			public void onSubscribe(Object itemData, int position) {
				// Taps are ignored while no category is set.
				if (itemData != null && category != null) {
					final WebAppInfo r = (WebAppInfo) itemData;
					// isSub is set on the main thread first, so the notifyDataSetChanged in
					// onResult shows the button disabled even before the database write is seen.
					r.isSub = true;
					final Task task = new Task() {

						@Override
						public Object doInBackground() {
							WebAppManager.getInstance().addWebApp(category.id,
									r);
							// The flag stays in memory for other screens to read through
							// needsReload.
							WebAppManager.getInstance().setNeedsReload(true);
							return null;
						}

						@Override
						public void onResult(Object arg) {
							adapter.notifyDataSetChanged();
						}
					};
					TaskRunner.execute(task);
					StatsUtils.newEvent("SubscribWebApp").put("m_id",r.id).put("name",r.name).send();
				}
			}

			@Override
			public void onOpen(Object itemData, int position) {
				if (itemData != null && category != null) {
					final WebAppInfo r = (WebAppInfo) itemData;
					if (openExternal) {
						UrlLauncher.open(AppState.getActivity(), r.url,
								false, true);
						popPage();
					} else {
						SingleWebFragment fragment = new SingleWebFragment();
						fragment.setUrl(r.url);
						fragment.setTitleText(r.name);
						fragment.setUseWebTitle(false);
						pushPage(fragment);
					}
				}
			}
		});

		listView.setAdapter(adapter);
		setActionBarAnimated(true, 100);
		showCategory(category);
		return listView;
	}

	@Override
	protected String getPageName() {
		return "WebAppFragment";
	}

	public void onLoad() {

	}

	/**
	 * Before createContentView runs, this only stores the category; the title and the load follow
	 * when createContentView calls it again. A null category gives an empty title and a null load
	 * result, which registers the config receiver.
	 */
	public void showCategory(WebAppCategoryInfo category) {
		this.category = category;
		if (adapter != null) {
			setTitleText(category != null && category.name != null
					? category.name : "");
			resolveTitle();
		}
	}
}
