/*
 * Shows one fixed category. The constructor builds a WebAppCategoryInfo with a set id and a
 * localized name and passes it to showCategory before the page is ever attached.
 */
package com.z28j.feel.webapp;

import com.garralia.feel.R;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.util.ResourceUtil;

/**
 * The recommended web apps of the online config (the list the home grid takes its
 * recommendations from), shown and subscribed like a category.
 */
public class WebAppRecommendFragment extends WebAppListFragment {

    public WebAppRecommendFragment() {
        WebAppCategoryInfo category = new WebAppCategoryInfo();
        category.id = "root/week_update/home_recomend";
        category.name = ResourceUtil.getString2(R.string.webapp_recommend_title);
        showCategory(category);
    }
}
