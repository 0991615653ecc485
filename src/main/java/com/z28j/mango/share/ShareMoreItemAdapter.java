/*
 * Binds rows of ShareMoreDialog's list. createView inflates the row layout once per holder, and
 * bindView sets the target's icon and label, then loads item.text as an image URL when non-empty.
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

public class ShareMoreItemAdapter extends ItemAdapter<ShareItem, ShareViewHolder> {
    @Override
    public View createView(Context context, ShareViewHolder holder) {
        View v = LayoutInflater.from(context).inflate(R.layout.view_share_more_item, null);
        holder.imageView = (ImageView) v.findViewById(R.id.view_share_more_item_ImageView);
        holder.textView = (TextView) v.findViewById(R.id.view_share_more_item_TextView);
        // 设置背景
        ThemeManager.isNightMode();
        v.setBackgroundResource(R.drawable.bg_common_trans_selector);
        // Label color follows the theme's divider color at creation time.
        holder.textView.setTextColor(ThemeManager.getColors().dividerColor);
        return v;
    }

    @Override
    public ShareViewHolder createHolder() {
        return new ShareViewHolder();
    }

    /**
     * Rows from ShareMoreDialog carry null text, so the icon comes from the AppInfo. Unlike the
     * grid adapter, no color tint is applied.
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
    }
}
