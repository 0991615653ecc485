/*
 * Inflates and binds ShareDialog's grid cells. createView builds a cell once and stores its image
 * and text views in the holder, and bindView fills them from a ShareItem.
 */
package com.z28j.mango.share;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.mango.R;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ImageUtil;
import com.z28j.mango.view.ItemAdapter;

public class ShareItemAdapter extends ItemAdapter<ShareItem, ShareViewHolder> {
    @Override
    public View createView(Context context, ShareViewHolder holder) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_share_item, null);
        holder.imageView = (ImageView) v.findViewById(R.id.view_share_item_ImageView);
        holder.textView = (TextView) v.findViewById(R.id.view_share_item_TextView);
        // 设置背景
        ThemeManager.isNightMode();
        v.setBackgroundResource(R.drawable.bg_common_trans_selector);
        // Label color follows the theme's divider color when the cell is created.
        holder.textView.setTextColor(ThemeManager.getColors().dividerColor);
        return v;
    }

    @Override
    public ShareViewHolder createHolder() {
        return new ShareViewHolder();
    }

    /**
     * The target's own icon is set first. A non-empty item.text is then loaded as an image URL
     * into the same view and overrides it. A label is set only when non-empty, and a non-zero
     * color tints the icon.
     */
    @Override
    public void bindView(int position, ShareItem item, View view, ShareViewHolder holder) {
        AppUtils.AppInfo target = item.target;
        if (target != null) {
            if (target.icon != null) {
                holder.imageView.setImageDrawable(target.icon);
            }
            if (!TextUtils.isEmpty(target.label)) {
                holder.textView.setText(target.label);
            }
        }
        if (!TextUtils.isEmpty(item.text)) {
            ImageUtil.displayImage(item.text, holder.imageView);
        }
        if (item.color != 0) {
            holder.imageView.setColorFilter(item.color);
        }
    }
}
