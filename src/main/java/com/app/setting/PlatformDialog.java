/*
 * A dialog that shows an array of PInfo entries in a grid built in init and passes the tapped
 * entry to the OnPlatformPickListener. The infos array is fixed in the constructor, and init uses
 * it both to size the grid and as the adapter's items.
 */
package com.app.setting;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garralia.feel.R;
import com.z28j.mango.dialog.BaseDialog2;
import com.z28j.gson.model.PInfo;

public class PlatformDialog extends BaseDialog2 {


    public interface OnPlatformPickListener {
        void onPlatformPicked(PInfo platform);
    }

    private OnPlatformPickListener listener;
    private GridView gridView;
    private PInfo[] infos;
    private PlatformAdapter adapter;

    /**
     * infos must be non-null, since init reads its length.
     */
    public PlatformDialog(Context context, PInfo[] infos) {
        super(context);
        this.infos = infos;
    }

    @Override
    public void init() {
        super.init();

        gridView = new GridView(getContext());
        // at most four columns
        gridView.setNumColumns(infos.length <= 4 ? infos.length : 4);
        gridView.setSelector(R.color.b0);

        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        addContent(gridView, lp);

        adapter = new PlatformAdapter();
        gridView.setAdapter(adapter);

        // The adapter is attached to the grid before its items are set.
        adapter.setItems(infos);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The entry at the tapped position is passed on as is; the dialog does not dismiss
                // itself here, and the tap is ignored while no listener is set.
                PInfo info = (PInfo) adapter.getItem(i);


                if (listener != null) {
                    listener.onPlatformPicked(info);
                }

            }
        });
    }


    /**
     * May be called before or after init, because the click handler reads the field only when a
     * tap occurs.
     */
    public void setListener(OnPlatformPickListener listener) {
        this.listener = listener;
    }
}
