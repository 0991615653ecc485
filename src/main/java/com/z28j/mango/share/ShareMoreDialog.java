package com.z28j.mango.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.app.mango.R;
import com.pelmebex.base.BaseListView;
import com.z28j.mango.dialog.BaseDialog2;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ClipboardUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareMoreDialog extends BaseDialog2 {
    private String shareText;
    private Uri imageUri;
    private BaseListView listView;
    private ShareMoreItemAdapter adapter;

    public ShareMoreDialog(Context context) {
        super(context);
    }

    public ShareMoreDialog setShareContent(String shareText, Uri imageUri) {
        this.shareText = shareText;
        this.imageUri = imageUri;
        return this;
    }

    @Override
    public void init() {
        super.init();
        List<AppUtils.AppInfo> targets = ShareHelper.getShareTargets(imageUri != null ? "image/*" : "text/plain");
        container.setPadding(0, 0, 0, 0);
        listView = new BaseListView(getContext());
        listView.setDivider(new ColorDrawable(Color.parseColor("#20000000")));
        listView.setBackgroundResource(R.color.transparent);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // More than six targets cap the list at 300 dp so it scrolls, for example 900 px at
        // density 3.0; six or fewer keep WRAP_CONTENT.
        if (targets.size() > 6) {
            float density = getContext().getResources().getDisplayMetrics().density;
            layoutParams.height = (int) (300 * density);
        }
        addContent(listView, layoutParams);
        adapter = new ShareMoreItemAdapter();
        ArrayList<ShareItem> items = new ArrayList<>();
        for (AppUtils.AppInfo target : targets) {
            // Null text makes the adapter show the AppInfo icon and label instead of loading a
            // URL.
            items.add(new ShareItem(0, target, null));
        }
        listView.setAdapter(adapter);
        adapter.setItems(items);
        // Dispatches on the row's kind, then dismisses this dialog.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ShareItem item = adapter.getItem(position);
                switch (item.kind) {
                    case 0:
                        ShareHelper.shareTo(item.target, shareText, imageUri);
                        break;
                    case 1:
                        ShareHelper.showShareDialog(shareText, imageUri);
                        break;
                    case 2:
                        ClipboardUtils.copyToClipboard(shareText);
                        break;
                }
                dismiss();
            }
        });
    }
}
