/*
 * Lists up to eight text suggestions and reports the one tapped. setData swaps in a new string
 * array on the UI thread and shows or hides the list. The anonymous BaseAdapter reads that same
 * tips field to build one padded TextView per row. The item click handler hides the soft keyboard,
 * then passes the tapped string to the TipsListener. The adapter and the click handler index tips
 * directly, so rows and taps always reflect the array most recently stored by setData.
 */
package com.app.feel.search;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.mango.util.FontUtil;

public class SearchEngineTipsView extends ListView {

    private String[] tips;
    private BaseAdapter adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            // Caps the row count at eight: an array of 12 tips shows only the first 8, and a null
            // array shows none.
            if (tips == null) {
                return 0;
            } else if (tips.length > 8) {
                return 8;
            }
            return tips.length;
        }

        @Override
        public Object getItem(int p1) {
            if (tips == null) {
                return null;
            }
            // No bounds check here; positions come from getCount(), which never exceeds the array
            // length.
            return tips[p1];
        }

        @Override
        public long getItemId(int p1) {
            return p1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A TextView is built only when no recycled view is given, so padding and font are
            // applied once per view and reuse only replaces the text.
            if (convertView == null) {
                convertView = new TextView(getContext());
                // Converts 15 dp to pixels; at a density of 2.0 this is 30 px on each side.
                int _15 = (int) (15 * getResources().getDisplayMetrics().density);
                convertView.setPadding(_15, _15, _15, _15);
                FontUtil.applyFont(convertView);
            }
            ((TextView) convertView).setText(tips[position]);
            return convertView;
        }
    };
    private TipsListener listener;

    public interface TipsListener {
        public void onTipSelected(String tip);
    }

    public SearchEngineTipsView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        // Rows are separated by a one-pixel divider in the stored overlay color.
        setDivider(new ColorDrawable(StorageManager.overlayColor));
        setDividerHeight(1);
        setAdapter(adapter);
        setSelector(R.color.b0);

        setOnItemClickListener(new OnItemClickListener() {
            // The soft keyboard for this view's window is hidden before the selection is reported.
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
                ((InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getWindowToken(), 0);
                // Reads the tips field at tap time, so the tap resolves against whatever array is
                // current then.
                String tip = tips[position];
                // With no listener set, a tap only hides the keyboard.
                if (listener != null) {
                    listener.onTipSelected(tip);
                }
            }
        });
    }

    public SearchEngineTipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SearchEngineTipsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * getContext() must be an Activity, because it is cast to one to post the update on the UI
     * thread. The array reference is stored as given. A null or empty array makes the view
     * INVISIBLE, which keeps its layout space, after notifying the adapter.
     */
    public void setData(final String[] tips) {
        ((Activity) getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                SearchEngineTipsView.this.tips = tips;
                if (SearchEngineTipsView.this.tips == null || SearchEngineTipsView.this.tips.length == 0) {
                    // The adapter is notified before hiding, so getCount() already returns zero
                    // while the view is invisible.
                    adapter.notifyDataSetChanged();
                    setVisibility(INVISIBLE);
                    return;
                }
                // Visibility is only changed when needed, e.g. after an empty update made the list
                // INVISIBLE.
                if (getVisibility() != VISIBLE) {
                    setVisibility(VISIBLE);
                }
                adapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * Both setters write the same listener field, so whichever is called last wins.
     */
    public void setListener(TipsListener listener) {
        this.listener = listener;
    }

    public void setSearchTipsListener(TipsListener listener) {
        this.listener = listener;
    }
}
