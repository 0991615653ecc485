/*
 * Shows a four-column grid of share targets for some text, an optional image URI and an optional
 * link, and routes each tap to a share, a copy, a QR preview or a fallback dialog. init builds the
 * cells from shareText, imageUri and shareLink, so setShareContent must run before init;
 * ShareHelper calls it before show. Each cell is a ShareItem whose kind picks the branch in the
 * click listener. App cells go through ShareHelper.shareTo, the More cell opens ShareMoreDialog
 * through ShareHelper, and every tap then dismisses this dialog. Two helpers write JPEG files into
 * the external cache directory and return file URIs for them.
 */
package com.z28j.mango.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.app.mango.R;
import com.z28j.mango.dialog.BaseDialog2;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.BitmapUtils;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.ImageTextView;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.item.ContentItem;
import com.z28j.mango.view.item.ItemDialog;

import java.io.File;
import java.util.ArrayList;

public class ShareDialog extends BaseDialog2 {
    private String shareText;
    /**
     * When null, init adds a copy cell instead of the SMS cell, and the timeline target takes the
     * clipboard route instead of sharing directly.
     */
    private Uri imageUri;
    /**
     * Null adds the payment-app cell; non-null adds the QR cell instead and makes the copy cell
     * copy this link rather than the text.
     */
    private String shareLink;
    private GridView gridView;
    private ShareItemAdapter adapter;

    public ShareDialog(Context context) {
        super(context);
    }

    /**
     * Opens a separate item dialog holding one ImageTextView with the given text; kind 3 uses it
     * to show shareLink under the QR label.
     */
    private void showPreviewDialog(Context context, String title, String text) {
        ItemDialog dialog = new ItemDialog(context);
        dialog.setTitleChained(title);
        dialog.addItem(new ContentItem() {
            @Override
            public View createView(Context context) {
                ImageTextView view = new ImageTextView(context);
                view.setText(text);
                return view;
            }

            @Override
            public LinearLayout.LayoutParams createLayoutParams(Context context) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Overrides the WRAP_CONTENT height set above, so the view is 200 dp tall whatever
                // the text length, with 20 dp side margins and a 5 dp bottom margin.
                layoutParams.height = DensityUtils.dpToPx(200);
                int margin = DensityUtils.dpToPx(20);
                layoutParams.setMargins(margin, 0, margin, DensityUtils.dpToPx(5));
                return layoutParams;
            }
        });
        dialog.show();
    }

    /**
     * Returns a file URI for share_img_dy.jpg in the external cache, or null when the bitmap is
     * null or no external cache directory exists. FileUtils.prepareFile runs first, and the JPEG
     * is written only if no file exists at that path afterwards.
     */
    public Uri saveShareImage(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        File externalCacheDir = getContext().getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        File file = new File(externalCacheDir.getAbsolutePath() + File.separator + "share_img_dy.jpg");
        FileUtils.prepareFile(file);
        if (!file.exists()) {
            BitmapUtils.saveAsJpeg(bitmap, file.getAbsolutePath());
        }
        return UrlUtils.getFileUri(file);
    }

    /**
     * Stores the three values and returns this for chaining; nulls are accepted and change which
     * cells init adds.
     */
    public ShareDialog setShareContent(String shareText, Uri imageUri, String shareLink) {
        this.shareText = shareText;
        this.imageUri = imageUri;
        this.shareLink = shareLink;
        return this;
    }

    /**
     * Builds the cells in grid order, and the click listener's position indexes that order. The
     * five app cells are always added, then exactly one of payment app (no link) or QR (link), and
     * exactly one of copy link (link, no image), copy text (no link, no image) or SMS (image),
     * with More last. That makes eight cells, two full rows, for every combination. For example,
     * text plus a link and no image gives five apps, copy link, QR and More.
     */
    @Override
    public void init() {
        super.init();
        gridView = new GridView(getContext());
        gridView.setNumColumns(4);
        gridView.setSelector(R.color.transparent);
        adapter = new ShareItemAdapter();
        ArrayList<ShareItem> items = new ArrayList<>();
        // A color of zero means the adapter applies no tint; only the payment cell passes a real
        // color.
        int defaultColor = 0;
        // Kind 0 cells carry the package and activity names that the install check and shareTo
        // use. The icon is the matching static URL on ShareHelper.
        AppUtils.AppInfo appInfo = new AppUtils.AppInfo(null, "com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity", ResourceUtil.getString2(R.string.QQ));
        items.add(new ShareItem(0, appInfo, ShareHelper.qqIconUrl, defaultColor));
        appInfo = new AppUtils.AppInfo(null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI", ResourceUtil.getString2(R.string.WechatFriend));
        items.add(new ShareItem(0, appInfo, ShareHelper.wechatIconUrl, defaultColor));
        appInfo = new AppUtils.AppInfo(null, "com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI", ResourceUtil.getString2(R.string.WechatTimeLine));
        items.add(new ShareItem(0, appInfo, ShareHelper.wechatMomentsIconUrl, defaultColor));
        appInfo = new AppUtils.AppInfo(null, "com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity", ResourceUtil.getString2(R.string.QZone));
        items.add(new ShareItem(0, appInfo, ShareHelper.qzoneIconUrl, defaultColor));
        appInfo = new AppUtils.AppInfo(null, "com.sina.weibo", "com.sina.weibo.composerinde.ComposerDispatchActivity", ResourceUtil.getString2(R.string.Weibo));
        items.add(new ShareItem(0, appInfo, ShareHelper.weiboIconUrl, defaultColor));
        if (shareLink == null) {
            appInfo = new AppUtils.AppInfo(null, "com.eg.android.AlipayGphone", "com.alipay.mobile.quinox.splash.ShareDispenseActivity", ResourceUtil.getString2(R.string.Alipay));
            items.add(new ShareItem(0, appInfo, ShareHelper.alipayIconUrl, Color.parseColor("#00A0E9")));
        }
        if (imageUri == null) {
            if (shareLink != null) {
                // Non-app cells pass null package and activity names, so only their label and kind
                // matter.
                appInfo = new AppUtils.AppInfo(null, null, null, ResourceUtil.getString2(R.string.copy_link));
                items.add(new ShareItem(4, appInfo, ShareHelper.copyLinkIconUrl, defaultColor));
            } else {
                appInfo = new AppUtils.AppInfo(null, null, null, ResourceUtil.getString2(R.string.Copy));
                items.add(new ShareItem(2, appInfo, ShareHelper.copyIconUrl, defaultColor));
            }
        } else {
            appInfo = new AppUtils.AppInfo(null, "com.android.mms", "com.android.mms.ui.ComposeMessageRouterActivity", ResourceUtil.getString2(R.string.Sms));
            items.add(new ShareItem(0, appInfo, ShareHelper.smsIconUrl, defaultColor));
        }
        if (shareLink != null) {
            appInfo = new AppUtils.AppInfo(null, null, null, ResourceUtil.getString2(R.string.qrcode));
            items.add(new ShareItem(3, appInfo, ShareHelper.qrcodeIconUrl, defaultColor));
        }
        appInfo = new AppUtils.AppInfo(null, null, null, ResourceUtil.getString2(R.string.More));
        items.add(new ShareItem(1, appInfo, ShareHelper.moreIconUrl, defaultColor));
        gridView.setAdapter(adapter);
        adapter.setItems(items);

        // Each tap runs one branch and then dismisses this dialog.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final ShareItem item = adapter.getItem(position);
                // Kinds follow ShareItem: 0 app, 1 more, 2 copy text, 3 QR preview, 4 copy link.
                switch (item.kind) {
                    case 0:
                        // The install check uses only the package name; when it fails, a tips
                        // dialog offers to open the market page for that package.
                        if (AppUtils.checkInstalled(item.target.packageName)) {
                            // Text-only shares to the timeline activity go through the clipboard.
                            // The share-from suffix is appended to shareText, and a confirmation
                            // dialog is shown. On confirm, the text is copied and sent along with
                            // the bundled image from getShareImageUri.
                            if (imageUri == null && item.target.activityName.equals("com.tencent.mm.ui.tools.ShareToTimeLineUI")) {
                                shareText = shareText + " " + String.format(ResourceUtil.getString2(R.string.share_from), ResourceUtil.getString2(R.string.app_name));
                                AlertDialog.showMessage(getContext(), "分享到朋友圈", "您要分享的内容已复制到粘贴板，前往朋友圈粘贴即可分享", "取消", "前往分享", null, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        // Null when there is no external cache or the asset fails
                                        // to load; shareTo then builds a text/plain intent.
                                        Uri uri = getShareImageUri();
                                        ClipboardUtils.copyToClipboard(shareText);
                                        ShareHelper.shareTo(item.target, shareText, uri);
                                        ToastUtils.showLongToast("您要分享的内容已复制到粘贴板，长按粘贴即可分享");
                                    }
                                });
                            } else {
                                // Every other installed app target receives the stored text and
                                // image URI.
                                ShareHelper.shareTo(item.target, shareText, imageUri);
                            }
                        } else {
                            final AlertDialog dialog = new AlertDialog(getContext());
                            dialog.setTitle(R.string.Tips);
                            dialog.setContent(ResourceUtil.getString2(R.string.UnInstallTips));
                            dialog.setLeftButton(ResourceUtil.getString2(R.string.cancel), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    dialog.dismiss();
                                }
                            });
                            dialog.setRightButton(ResourceUtil.getString2(R.string.ok), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    AppUtils.openMarketDetail(item.target.packageName);
                                    dialog.dismiss();
                                }
                            });
                            dialog.show();
                        }
                        break;
                    case 1:
                        // ShareMoreDialog lists the activities that answer ACTION_SEND for this
                        // content.
                        ShareHelper.showMoreShareDialog(shareText, imageUri);
                        break;
                    case 2:
                        ClipboardUtils.copyToClipboard(shareText);
                        ToastUtils.showToastRes(R.string.TextCopyed);
                        break;
                    case 3:
                        showPreviewDialog(getContext(), ResourceUtil.getString2(R.string.qrcode), shareLink);
                        break;
                    case 4:
                        ClipboardUtils.copyToClipboard(shareLink);
                        ToastUtils.showToastRes(R.string.TextCopyed);
                        break;
                }
                // Runs after every branch, including those that only opened another dialog.
                dismiss();
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        addContent(gridView, layoutParams);
    }

    /**
     * Returns a file URI for share_img.jpg in the external cache and creates the file from the
     * bundled assets image through ImageLoader only when it is absent, so later calls reuse it. A
     * directory at that path is deleted first. Returns null when there is no external cache
     * directory or the asset does not decode.
     */
    public Uri getShareImageUri() {
        File externalCacheDir = getContext().getExternalCacheDir();
        if (externalCacheDir == null) {
            return null;
        }
        File file = new File(externalCacheDir.getAbsolutePath() + File.separator + "share_img.jpg");
        if (file.exists() && file.isDirectory()) {
            file.delete();
        }
        if (file.exists() == false) {
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync("assets://share/share.png");
            if (bitmap == null) {
                return null;
            }
            BitmapUtils.saveAsJpeg(bitmap, file.getAbsolutePath());
        }
        return UrlUtils.getFileUri(file);
    }
}
