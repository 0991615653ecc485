/*
 * Shows a themed list of Suggestion rows and reports taps to a SuggestionListener.
 * updateSuggestions swaps or clears the backing list on the UI thread and refreshes the adapter,
 * whose getView chooses icon, labels and padding from each row's type. Tapping a row sends it to
 * onSuggestionClick, except for types 5 and 6. The per-row action icon, located through the
 * position stored in its tag, either sends text to onQueryClick or clears history or records the
 * clipboard preview. Taps on this view outside the rows call onBlankClick.
 */
package com.zalratec.feel.nvbar;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.app.feel.search.SearchEngineUtil;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.view.iconfont.IconFontTextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SuggestionList extends LinearLayout {

    /**
     * onSuggestionClick receives the whole row, onQueryClick a text taken from the row (empty for
     * types 5 and 6), and onBlankClick a tap outside the rows.
     */
    public interface SuggestionListener {
        void onSuggestionClick(Suggestion suggestion);

        void onQueryClick(String text);

        void onBlankClick();
    }

    private ListView listView;
    /**
     * A raw list whose elements are cast to Suggestion in getView and both click handlers, so any
     * other element type throws ClassCastException; updateSuggestions replaces or clears it.
     */
    private List suggestions = new ArrayList();
    /**
     * Collects the urls of tapped rows, and of type 1, 2 and 4 rows whose action icon was used.
     */
    private Set<String> selectedKeys = new HashSet<String>();

    private SuggestionListener listener;
    private LayoutInflater inflater;

    private BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            // A null list counts as empty.
            if (suggestions == null)
                return 0;
            return suggestions.size();
        }

        @Override
        public Object getItem(int position) {
            // Positions at or past the end return null instead of throwing, and itemClickListener
            // returns early on null.
            if (suggestions == null || position >= getCount()) {
                return null;
            }
            return suggestions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated and their child views cached in a ViewHolder tag, while
            // recycled rows reuse that holder. The action listener is attached only once per view
            // because it reads the row position from the tag set on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.b0, null);
                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.gy);
                holder.urlView = (TextView) convertView.findViewById(R.id.gx);
                holder.iconView = (IconFontTextView) convertView.findViewById(R.id.gv);
                holder.actionView = (IconFontTextView) convertView.findViewById(R.id.gw);
                FontUtil.applyFont(convertView);
                convertView.setTag(holder);

                holder.actionView.setOnClickListener(itemClickListener);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Colours are reapplied on every bind, so after notifyDataSetChanged the recycled rows
            // pick up a theme change.
            ThemeColors colors = ThemeManager.getColors();
            holder.titleView.setTextColor(colors.currentTextColor);
            holder.urlView.setTextColor(colors.currentTextColor);
            holder.iconView.setColorFilter(colors.currentTextColor);
            holder.actionView.setColorFilter(colors.currentTextColor);

            Suggestion suggestion = (Suggestion) suggestions.get(position);

            holder.titleView.setText(suggestion.title);
            holder.urlView.setText(suggestion.url);

            int iconPadding = 0;
            int actionPadding = DensityUtils.dpToPx(14);

            // Types 0, 3 and 4 show the icon and title only, and types 1 and 2 also show the url
            // line. Types 5 and 6 hide the icon and use a different action glyph with 16 dp action
            // padding instead of 14. Any other type keeps whatever icons and visibility the
            // recycled view last had.
            switch (suggestion.type) {
            case 0:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.string.l2);
                holder.actionView.setImageResource(R.string.jy);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.GONE);
                iconPadding = DensityUtils.dpToPx(3);
                break;
            case 3:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.string.kh);
                holder.actionView.setImageResource(R.string.jy);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.GONE);
                iconPadding = DensityUtils.dpToPx(3);
                break;
            case 1:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.string.k0);
                holder.actionView.setImageResource(R.string.jy);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.VISIBLE);
                iconPadding = DensityUtils.dpToPx(3);
                break;
            case 2:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.string.k7);
                holder.actionView.setImageResource(R.string.jy);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.VISIBLE);
                iconPadding = DensityUtils.dpToPx(3);
                break;
            case 4:
                holder.iconView.setVisibility(View.VISIBLE);
                holder.iconView.setImageResource(R.string.k6);
                holder.actionView.setImageResource(R.string.jy);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.GONE);
                iconPadding = DensityUtils.dpToPx(3);
                break;
            case 5:
                holder.iconView.setVisibility(View.GONE);
                holder.actionView.setImageResource(R.string.la);
                holder.titleView.setText(suggestion.title);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.GONE);
                iconPadding = DensityUtils.dpToPx(3);
                actionPadding = DensityUtils.dpToPx(16);
                break;
            case 6: {
                holder.iconView.setVisibility(View.GONE);
                holder.actionView.setImageResource(R.string.la);
                holder.titleView.setText(suggestion.title);
                holder.titleView.setVisibility(View.VISIBLE);
                holder.urlView.setVisibility(View.GONE);
                iconPadding = DensityUtils.dpToPx(3);
                actionPadding = DensityUtils.dpToPx(16);
            }
                break;
            }
            holder.iconView.setPadding(iconPadding, iconPadding, iconPadding, iconPadding);
            holder.actionView.setPadding(actionPadding, actionPadding, actionPadding, actionPadding);

            // Stored position that itemClickListener reads back to find this row.
            holder.actionView.setTag(position);

            // Types 5 and 6 get a plain colour background and the rest get the pressable drawable;
            // onItemClick also does not forward taps on them.
            boolean clickable = suggestion.type != 5 && suggestion.type != 6;
            convertView.setBackgroundResource(clickable ? R.drawable.j : R.color.b0);

            return convertView;
        }

        class ViewHolder {
            public TextView titleView;
            public TextView urlView;
            public IconFontTextView iconView;
            public IconFontTextView actionView;
        }
    };

    /**
     * Create suggestion with the specified context.
     * 
     * @param context
     */
    public SuggestionList(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Initiate views.
     * 
     * @param context
     */
    private void initViews(Context context) {
        inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.aq, this, true);

        // Being clickable lets taps on this view outside the rows reach the onBlankClick handler
        // set below.
        setClickable(true);

        listView = (ListView) findViewById(R.id.g8);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Hide keyboard.
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // The keyboard is hidden on every row tap, before the bounds checks.
                imm.hideSoftInputFromWindow(getWindowToken(), 0);

                // Positions outside 0 to size-1 are ignored.
                if (position < 0) {
                    return;
                }

                if (position >= suggestions.size())
                    return;

                Suggestion suggestion = (Suggestion) suggestions.get(position);

                // The url is recorded for every in-range tap, including types 5 and 6, which are
                // not forwarded; only type 0 titles are added to search history.
                selectedKeys.add(suggestion.url);

                if (listener != null && suggestion.type != 5 && suggestion.type != 6) {
                    listener.onSuggestionClick(suggestion);
                }
                if (suggestion.type == 0) {
                    SearchEngineUtil.addHistory(suggestion.title);
                }
            }
        });

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onBlankClick();
                }
            }
        });

        // Sets the initial background colour from the current theme.
        applyTheme(ThemeManager.getColors());
    }

    /**
     * Handles the per-row action icon: types 1, 2 and 4 send their url to onQueryClick and record
     * it, while types 0 and 3 send their title. Type 5 clears search history, and type 6 saves a
     * non-null clipboard preview under LastDealClipboardUrl; both then send an empty query. Any
     * other type does nothing.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag holds the position set in getView, and getItem returns null if the list has
            // since shrunk below it.
            Integer i = (Integer) v.getTag();
            Suggestion suggestion = (Suggestion) adapter.getItem(i);
            if (listener == null || suggestion == null) {
                return;
            }

            switch (suggestion.type) {
            case 1:
            case 2:
            case 4:
                listener.onQueryClick(suggestion.url);
                selectedKeys.add(suggestion.url);
                break;
            case 0:
            case 3:
                listener.onQueryClick(suggestion.title);
                break;
            case 5: {
                SearchEngineUtil.clearHistory();
                listener.onQueryClick("");
            }
                break;
            case 6:
                String url = ClipboardUtils.getClipboardPreview();
                if (url != null) {
                    Prefs.putString("LastDealClipboardUrl", url);
                }
                listener.onQueryClick("");
                break;
            }
        }
    };

    public void applyTheme(ThemeColors colors) {
        // notifyDataSetChanged rebinds the visible rows, so their text and icon colours follow the
        // new theme as well.
        setBackgroundColor(colors.currentColor);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Posts the update to the hosting Activity's UI thread, so the context must be an Activity. A
     * non-null list becomes the field itself, not a copy, and null clears the list currently held,
     * which after an earlier call is the caller's own list object.
     */
    public void updateSuggestions(List<?> newSuggestions, int themeColor) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (suggestions != null) {
                    synchronized (suggestions) {
                        if (newSuggestions != null) {
                            suggestions = newSuggestions;
                        } else {
                            suggestions.clear();
                        }
                    }
                }
                adapter.notifyDataSetChanged();
                applyTheme(ThemeManager.getColors());
            }
        });
    }

    public void setListener(SuggestionListener listener) {
        this.listener = listener;
    }

    /**
     * Only delegates to the base implementation.
     */
    @Override
    public void setVisibility(int newVisibility) {
        super.setVisibility(newVisibility);
    }
}
