/*
 * Shows the configured web-app categories as a grid of text cells and reports taps on them. load
 * parses the config JSON in a background task, and onResult swaps in the new list and notifies the
 * adapter. The adapter reads the categories field on every call, so the grid redraws from whatever
 * list is current. The click listener sends each cell to the url callback or the category callback
 * through the protected notify methods, which subclasses may override to change the receiver.
 * onMeasure makes the grid as tall as all of its rows.
 */
package com.z28j.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeManager;
import com.z28j.gson.model.WebAppCategoryInfo;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the web-app categories of the online config (a JSON array of WebAppCategoryInfo under
 * CONFIG_KEY). A tap reports the category, or the url of an entry that has one and no id.
 */
public class CategoryPicker extends GridView {
    public static final String CONFIG_KEY = "root/week_update/webapp_category";

    public interface CategoryListener {
        void onCategoryClick(WebAppCategoryInfo category, int position);

        void onUrlClick(String url);
    }

    /**
     * May stay null; both notify methods then drop the tap.
     */
    public CategoryListener listener;
    private final boolean compact;
    /**
     * Starts empty, so the grid shows no cells until a load succeeds. The list is replaced as a
     * whole in onResult and never changed in place.
     */
    private List<WebAppCategoryInfo> categories = new ArrayList<WebAppCategoryInfo>();

    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return categories.size();
        }

        @Override
        public Object getItem(int position) {
            return categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Only this adapter creates cells for the grid, so a recycled convertView is always a
            // TextView.
            TextView view = (TextView) convertView;
            // Padding, size and background are set once, when the cell is created. Text and color
            // are set on every bind so that a recycled cell shows its new position and the current
            // theme color.
            if (view == null) {
                view = new TextView(getContext());
                view.setGravity(Gravity.CENTER);
                // Compact cells get 8 dp of padding and 13 sp text; the full grid gets 14 dp and
                // 15 sp.
                int padding = DensityUtils.dpToPx(compact ? 8 : 14);
                view.setPadding(padding, padding, padding, padding);
                view.setTextSize(compact ? 13 : 15);
                view.setBackgroundResource(ThemeManager.getColors().commonSelector);
            }
            view.setTextColor(ThemeManager.getColors().dividerColor);
            view.setText(categories.get(position).name);
            return view;
        }
    };

    /**
     * compact: the small bar shown as a list header (more columns, smaller text).
     */
    public CategoryPicker(Context context, boolean compact) {
        super(context);
        this.compact = compact;
        setNumColumns(compact ? 4 : 3);
        setSelector(android.R.color.transparent);
        setAdapter(adapter);
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                WebAppCategoryInfo category = categories.get(position);
                // Only an entry with a url and no id opens the url. An entry with both, or with
                // neither, is reported as a category.
                if (category.id == null && category.url != null) {
                    notifyUrlClick(category.url);
                } else {
                    notifyCategoryClick(category, position);
                }
            }
        });
    }

    /**
     * Shows every row, also where the parent leaves the height open (as a list header).
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Integer.MAX_VALUE >> 2 is the largest size that fits in the 30 bits a MeasureSpec keeps
        // for size, since the top two bits hold the mode. AT_MOST with this size makes GridView
        // measure the height of every row, even when the parent passes an open height.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }

    protected void notifyCategoryClick(WebAppCategoryInfo category, int position) {
        if (listener != null) {
            listener.onCategoryClick(category, position);
        }
    }

    protected void notifyUrlClick(String url) {
        if (listener != null) {
            listener.onUrlClick(url);
        }
    }

    /**
     * Reads the categories off the main thread; forceRequest asks the config server again.
     */
    public void load(final boolean forceRequest) {
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                // forceRequest is passed straight to ConfigUtil.getString; the string it returns
                // is parsed as a list of WebAppCategoryInfo.
                return JsonUtil.fromJson(ConfigUtil.getString(CONFIG_KEY, forceRequest),
                        new TypeToken<List<WebAppCategoryInfo>>() {
                        }.getType());
            }

            @Override
            public void onResult(Object result) {
                // A null result keeps the categories already shown instead of emptying the grid.
                if (result != null) {
                    categories = (List<WebAppCategoryInfo>) result;
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }
}
