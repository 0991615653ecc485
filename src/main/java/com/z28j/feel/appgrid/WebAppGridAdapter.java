/*
 * Adapts a list of WebApp records to grid cells, inflating each cell once and reusing it through
 * an AppViewHolder kept in the view's tag. Each bind loads the app's icon with the universal image
 * loader, choosing between plain and rounded display options, tints the icon background and sets
 * the cell height from iconHeight. The editing and showDelete flags are set from outside and
 * decide which overlay shows on the next bind. Taps on the picture overlay all go through one
 * shared listener, which reads the cell position from the view tag and passes the WebApp to
 * OnWebAppClickListener.
 */
package com.z28j.feel.appgrid;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.z28j.db.dao.WebApp;
import com.garralia.feel.R;
import com.z28j.dynamicgrid.BaseGridAdapter;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.view.vividview.VividImageView;
import com.app.setting.AppSettings;

import java.util.List;

public class WebAppGridAdapter extends BaseGridAdapter {
    private OnWebAppClickListener clickListener;
    private boolean editing = false;
    private boolean showDelete = false;
    private int iconHeight = 0;
    /**
     * Options for icons shown FIT_CENTER: cached in memory and on disk, decoded mutable as
     * ARGB_8888.
     */
    DisplayImageOptions displayOptions;
    /**
     * Built lazily by the first view holder, because its corner radius needs the display density
     * from a view's resources.
     */
    DisplayImageOptions roundedOptions;

    public WebAppGridAdapter(Context context, List<WebApp> items, int numColumns, int width) {
        super(context, items, numColumns);
        // Icon height is 72% of the cell width minus 12 dp. E.g. if width is 300 px and dpToPx(12)
        // is 24 px, (300 - 24) * 0.72 = 198.72, cast to 198.
        iconHeight = (int) ((width - DensityUtils.dpToPx(12.0F)) * 0.72f);

        BitmapFactory.Options ops = new BitmapFactory.Options();
        ops.inMutable = true;

        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .decodingOptions(ops).bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public void setListener(OnWebAppClickListener listener) {
        clickListener = listener;
    }

    /**
     * Only stores the flag; cells change when they are next bound.
     */
    public void setEditable(boolean editing) {
        this.editing = editing;
    }

    /**
     * Uses the same formula as the constructor. Cells pick up the new height on their next bind,
     * since bind reapplies it.
     */
    public void resize(int numColumns, int width) {
        iconHeight = (int) ((width - DensityUtils.dpToPx(12.0F)) * 0.72f);
        setColumnCount(numColumns);
    }

    /**
     * Stored flag read in bind: when true, the picture overlay stays hidden in edit mode.
     */
    public void onUserVisible(boolean visible) {
        this.showDelete = visible;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        AppViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.b6, null);
            holder = new AppViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (AppViewHolder) convertView.getTag();
        }

        WebApp vo = (WebApp) getItem(position);
        holder.bind(vo, position);
        return convertView;
    }

    public interface OnWebAppClickListener {
        void onAppClick(View view, int viewIndex, WebApp webAppVo);
    }

    /**
     * Shared by every cell's picture view. Tags that are not Integer are ignored, and a position
     * at or past getCount is dropped, so a stale position left after the list shrank never reaches
     * getItem.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof Integer) {
                int position = (int) tag;
                if (clickListener != null && position < getCount()) {
                    clickListener.onAppClick(v, position, (WebApp) getItem(position));
                }
            }
        }
    };

    private class AppViewHolder {
        public ImageView iconView;
        public TextView nameView;
        public VividImageView pictureView;
        public ImageView frameView;

        private AppViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.he);
            nameView = (TextView) view.findViewById(R.id.hg);
            frameView = (ImageView) view.findViewById(R.id.hf);
            pictureView = (VividImageView) view.findViewById(R.id.hd);
            pictureView.setColors(Color.WHITE, Color.LTGRAY);
            // A height of 0 or less leaves the heights set by the layout.
            if (iconHeight > 0) {
                iconView.getLayoutParams().height = iconHeight;
                frameView.getLayoutParams().height = iconHeight;
            }

            FontUtil.applyFont(view);
            pictureView.setOnClickListener(itemClickListener);
            // roundedOptions is shared by all holders of this adapter, so only the first holder
            // builds it. The radius is 4 dp in pixels, e.g. 12 px at density 3.
            if (roundedOptions == null) {
                BitmapFactory.Options ops = new BitmapFactory.Options();
                ops.inMutable = true;
                roundedOptions = new DisplayImageOptions.Builder()
                        .cacheInMemory(true).cacheOnDisk(true)
                        .decodingOptions(ops).bitmapConfig(Bitmap.Config.ARGB_8888)
                        .displayer(new RoundedBitmapDisplayer((int) (4 * view.getResources().getDisplayMetrics().density)))
                        .build();
            }
        }

        void bind(WebApp vo, int position) {
            // This is the position that itemClickListener reads back on a tap.
            pictureView.setTag(position);
            frameView.setPressed(false);
            frameView.setSelected(false);

            // Outside edit mode, iconView's tag holds the position it last showed. When the view
            // is reused for another position, the old icon is replaced by a color placeholder
            // before the new load. The picture overlay is hidden; in edit mode it shows unless
            // showDelete is set.
            if (editing == false) {
                Object tagObj = iconView.getTag();
                if (tagObj != null && (int) tagObj != position) {
                    iconView.setImageResource(R.color.b0);
                }

                pictureView.setVisibility(View.GONE);
            } else {
                pictureView.setVisibility(showDelete ? View.GONE : View.VISIBLE);
            }

            // INVISIBLE rather than GONE keeps the title's space, so the cell layout is unchanged
            // in edit mode or with titles turned off.
            if (editing == false && AppSettings.isShowIconTitle()) {
                nameView.setVisibility(View.VISIBLE);
            } else {
                nameView.setVisibility(View.INVISIBLE);
            }

            nameView.setText(vo.getName());

            // An iconpadding of -1 selects a center-cropped, rounded icon; any other value fits
            // the icon inside using the plain options.
            if (vo.getIconpadding().intValue() == -1) {
                iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                ImageLoader.getInstance().displayImage(vo.getIconurl(), iconView, roundedOptions);
            } else {
                iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ImageLoader.getInstance().displayImage(vo.getIconurl(), iconView, displayOptions);
            }

            // Color.parseColor throws IllegalArgumentException on a string it cannot parse; that
            // is caught and logged, leaving the previous filter in place. An empty color
            // multiplies by white, which keeps the background's own colors.
            if (!TextUtils.isEmpty(vo.getBgcolor())) {
                try {
                    iconView.getBackground().setColorFilter(
                            Color.parseColor(vo.getBgcolor()),
                            PorterDuff.Mode.MULTIPLY);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            } else {
                iconView.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
            }
            // Recorded after the load so the next bind can tell whether this view moved to another
            // position.
            iconView.setTag(position);
            if (iconHeight > 0) {
                iconView.getLayoutParams().height = iconHeight;
                frameView.getLayoutParams().height = iconHeight;
            }

            frameView.setPressed(false);
        }
    }

}
