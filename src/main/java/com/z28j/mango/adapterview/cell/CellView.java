/*
 * Adapter-backed view whose content is a CellContentView filled from a CellData model. The adapter
 * builds the content view and binds each model to it, and it is used only after useCustomAdapter
 * installs it.
 */
package com.z28j.mango.adapterview.cell;

import android.content.Context;
import android.view.View;

import com.z28j.mango.list.CustomAdapterView;
import com.z28j.mango.adapterview.ViewAdapter;
import com.z28j.mango.util.ViewUtils;

public class CellView extends CustomAdapterView<CellData, CellContentView> {

    public CellView(Context context) {
        super(context);
        setup(context);
    }

    public CellView(Context context, View underlay, Object view, boolean proprietary) {
        super(context, underlay, view, proprietary);
        setup(context);
    }

    private void setup(Context context) {
    }

    /**
     * Casts in bindView assume every view it receives came from createView and every model is a
     * CellData.
     */
    private ViewAdapter adapter = new ViewAdapter() {
        @Override
        public View createView(Context context) {
            return createContentView(context);
        }

        public CellContentView createContentView(Context context) {
            return new CellContentView(context);
        }

        @Override
        public void bindView(View view, Object model) {
            bindContent((CellContentView) view, (CellData) model);
        }

        public void bindContent(CellContentView content, CellData model) {
            // A null model keeps the cell's space but shows nothing.
            if (model == null) {
                content.setVisibility(INVISIBLE);
            } else {
                // Each part is shown only when its binder is present, so one model may show only a
                // title, only an icon or neither.
                if (model.titleBinder == null) {
                    ViewUtils.hide(content.titleView);
                } else {
                    model.titleBinder.applyTo(content.titleView);
                    ViewUtils.show(content.titleView);
                }
                if (model.iconBinder != null) {
                    ViewUtils.show(content.iconView);
                    model.iconBinder.applyTo(content.iconView);
                } else {
                    ViewUtils.hide(content.iconView);
                }
            }
        }
    };

    /**
     * Until this is called, the adapter field is not connected to the view.
     */
    public void useCustomAdapter() {
        setCustomViewAdapter(adapter);
    }
}
