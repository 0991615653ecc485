/*
 * Builds a page holding a CategoryPicker and routes its callbacks. A category with an id opens a
 * WebAppListFragment for that category and logs a stats event. A URL tap opens the URL and then
 * pops this page. The title-bar right button pushes a WebAppRecommendFragment, and the picker
 * starts loading as soon as the view is created.
 */
package com.z28j.feel.webapp;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.StatsUtils;
import com.z28j.views.CategoryPicker;

public class WebAppHomeFragment extends PageFragment {

	@Override
	public View createContentView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LinearLayout layout = new LinearLayout(getSafeActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		CategoryPicker tileView = new CategoryPicker(getSafeActivity(),false);
		layout.addView(tileView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setTitleId(R.string.iy);
		setRightButton(new ActionItem(R.string.kx, DensityUtils.dpToPx(11), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebAppRecommendFragment fragment = new WebAppRecommendFragment();
				pushPage(fragment);
			}
		}));
		tileView.listener = new CategoryPicker.CategoryListener() {
			@Override
			public void onCategoryClick(WebAppCategoryInfo category,int position) {
				// A null category, or one with no id, is ignored without opening a page.
				if (category != null) {
					if (category.id != null) {
						WebAppListFragment fragment = new WebAppListFragment();
						fragment.showCategory(category);
						pushPage(fragment);
						// The position is sent as a string, for example "3".
						StatsUtils.newEvent("ClickWebAppCategory").put("index", position+"").put("m_id",category.id).send();
					}
				}
			}

			@Override
			public void onUrlClick(String url) {
				UrlLauncher.open(AppState.getActivity(), url, false);
				popPage();
			}
		};
		tileView.load(true);
		return layout;
	}

	@Override
	protected String getPageName() {
		return "WebAppHomeFragment";
	}

	public void onLoad() {

	}

}
