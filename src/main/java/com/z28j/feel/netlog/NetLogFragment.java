/*
 * Lists the resources that the host web view's NetLog has recorded, with category tabs for
 * filtering and an action dialog for each entry. When content is ready, the categories are built,
 * category 0 is selected, and resolveTitle shows the resources already logged. It then asks the
 * page's ResourceScanner for its HTML elements, feeds the result into NetLog and rebuilds the
 * list. loadLocalResources rebuilds the full item list and the per-category counts; selectCategory
 * and filterResources derive the visible subset from it. setNetLogHost must be called before
 * content is ready, because loading dereferences hostRef.
 */
package com.z28j.feel.netlog;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garralia.feel.R;
import com.garralia.feel.UrlLauncher;
import com.meltera.adblock.AdBlockManager;
import com.z28j.feel.web.RefreshWebView;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.feel.webview.resource.ResourceScanner;
import com.z28j.helper.DownloaderManager;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.frame.ActionItem;
import com.pelmebex.frame.PageFragment;
import com.z28j.mango.list.ListItemData;
import com.z28j.mango.adapterview.cell.CellData;
import com.z28j.mango.adapterview.cell.CellView;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskCallback;
import com.pelmebex.lifecycle.TaskRunner;
import com.pelmebex.theme.ThemeColors;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.util.ClipboardUtils;
import com.z28j.mango.util.DensityUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.IconModel;
import com.z28j.mango.view.StyledText;
import com.z28j.mango.view.category.CategoryAdapter;
import com.z28j.mango.view.category.CategoryItem;
import com.z28j.mango.view.category.CategoryListView;
import com.z28j.mango.view.category.CategoryViewHolder;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.item.ButtonItem;
import com.z28j.mango.view.item.DoubleButtonItem;
import com.z28j.mango.view.item.ItemDialog;
import com.app.setting.AppSettings;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页资源列表
 */
public class NetLogFragment extends PageFragment {

    /**
     * The full, unfiltered item list built by loadLocalResources. Each item's payload is its
     * WebResource. filterResources only reads this list and pushes a subset to the adapter.
     */
    private List<ListItemData> resources = new ArrayList<ListItemData>();
    private CellView resourceList;
    private CategoryListView categoryList;
    private CategoryAdapter categoryAdapter;
    /**
     * Index into the category adapter. As filterResources handles it: 0 all, 1 images, 2 video and
     * audio, 3 JS, 4 CSS, 5 untyped.
     */
    private int selectedCategory;

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getSafeActivity());
        root.setOrientation(LinearLayout.VERTICAL);

        categoryList = new CategoryListView(getSafeActivity());
        // bindView adds the count to the title only when it is positive. For example, title "X"
        // with count 3 shows "X(3)". A null or zero count leaves the text the base bindView set.
        // count is held as an Object and cast to Integer.
        categoryAdapter = new CategoryAdapter() {
            @Override
            public void bindView(int position, CategoryItem item, View convertView, CategoryViewHolder holder) {
                super.bindView(position, item, convertView, holder);
                TextView v = (TextView) convertView;
                if (item != null && item.title != null && item.count != null && ((Integer) item.count) > 0) {
                    v.setText(item.title + "(" + item.count + ")");
                }
            }
        };
        categoryList.setAdapter(categoryAdapter);
        categoryList.setBackgroundColor(Color.WHITE);
        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // 选择类别
                selectCategory(i);
            }
        });
        root.addView(categoryList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        View split = new View(getSafeActivity());
        split.setBackgroundResource(R.color.a9);
        // A one-pixel divider between the category bar and the resource list.
        root.addView(split, LinearLayout.LayoutParams.MATCH_PARENT, 1);

        resourceList = new CellView(getSafeActivity());
        resourceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each item's payload carries the WebResource it was built from. Items without one
                // are ignored.
                ListItemData data = (ListItemData) resourceList.getAdapter().getItemData(position);
                if (data == null || data.payload == null) {
                    return;
                }

                final WebResource resource = (WebResource) data.payload;
                // The dialog offers these actions on the resource's URL: open it in an in-app
                // page, open it with an external app, download it, copy it, or add a block rule
                // for its host.
                final ItemDialog dialog = new ItemDialog(getSafeActivity());
                dialog.setTitleChained(ResourceUtil.getString2(R.string.e0))
                        .addItem(new DoubleButtonItem(ResourceUtil.getString2(R.string.dt), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SingleWebFragment frame = new SingleWebFragment();
                                frame.setUrl(resource.url);
                                frame.setTitleText(resource.url);
                                frame.setUseWebTitle(true);
                                NetLogFragment.this.pushPage(frame);
                                dialog.dismiss();
                            }
                        }, ResourceUtil.getString2(R.string.dv), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Starts an ACTION_VIEW intent with the resource's guessed MIME
                                // type. If anything throws, for example when no activity handles
                                // the intent, the code falls back to UrlLauncher and pops this
                                // page.
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    Uri uri = Uri.parse(resource.url);
                                    if (resource.getType() == WebResource.ResourceType.VIDEO) {
                                        intent.setDataAndType(uri, resource.getMimeType());
                                    } else {
                                        intent.setDataAndType(uri, resource.getMimeType());
                                    }
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    NetLogFragment.this.startActivity(intent);
                                    ToastUtils.logDebug(resource.getMimeType(), new Object[0]);
                                } catch (Throwable e) {
                                    UrlLauncher.open(getSafeActivity(), resource.url, false);
                                    popPage();
                                }
                            }
                        })).addItem(new ButtonItem(ResourceUtil.getString2(R.string.b5), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                DownloaderManager.startDownload(resource.url);
                                dialog.dismiss();
                            }
                        })).addItem(new ButtonItem(ResourceUtil.getString2(R.string.is), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClipboardUtils.copyTextWithToast(resource.url);
                                dialog.dismiss();
                            }
                        })).addItem(new ButtonItem(ResourceUtil.getString2(R.string.a4), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // When ad blocking is off, the user is asked first. Confirming
                                // turns the setting on, refreshes the manager and then adds the
                                // rule. Cancelling adds nothing. The outer dialog is dismissed
                                // right after the prompt is shown, whichever way it is answered.
                                if (!AdBlockManager.getInstance().isEnabled()) {
                                    final AlertDialog newDialog = new AlertDialog(getSafeActivity());
                                    newDialog.setContent("广告拦截功能尚未开始，是否开启？");
                                    newDialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            newDialog.dismiss();
                                        }
                                    });
                                    newDialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            newDialog.dismiss();
                                            AppSettings.adBlockOpenModel.setValue(true);

                                            // 开启广告拦截
                                            AdBlockManager.getInstance().refresh(true);
                                            addAdBlockRule(resource.url);
                                        }
                                    });

                                    newDialog.show();
                                } else {
                                    addAdBlockRule(resource.url);
                                }

                                dialog.dismiss();
                            }
                        })).show();

            }
        });
        root.addView(resourceList, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        // 右侧按钮：解析资源
        setRightButton(new ActionItem(R.string.l0, DensityUtils.dpToPx(10.0F), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resolveTitle();
            }
        }));

        // The list is switched to its custom adapter here; filterResources and the item click
        // handler both go through getAdapter().
        resourceList.useCustomAdapter();

        return root;
    }

    /**
     * 选择分类
     */
    private void selectCategory(int newCategory) {
        // Marks exactly the chosen index as selected and refilters. loadLocalResources also calls
        // it with the current index, which reapplies the filter and redraws the updated counts.
        selectedCategory = newCategory;

        CategoryItem item;
        for (int i = 0; i < categoryAdapter.getCount(); i++) {
            item = (CategoryItem) categoryAdapter.getItem(i);
            if (newCategory == i) {
                item.selected = true;
            } else {
                item.selected = false;
            }
        }

        categoryAdapter.notifyDataSetChanged();

        // 要求更新列表
        filterResources();
    }

    private WeakReference<RefreshWebView> hostRef;

    @Override
    protected String getPageName() {
        return "NetLogFragment";
    }

    /**
     * 设置NetLog宿主
     */
    public void setNetLogHost(RefreshWebView host) {
        // A weak reference does not keep the web view reachable. Once it is collected,
        // loadLocalResources and requestNetLogs return without doing anything.
        this.hostRef = new WeakReference<RefreshWebView>(host);
    }


    @Override
    public void applyTheme(ThemeColors colors) {
        super.applyTheme(colors);
        categoryList.setBackgroundColor(colors.listBackgroundColor);
    }

    /**
     * 添加广告拦截规则
     */
    private void addAdBlockRule(final String url) {
        // Works only when the ad-block hosts file exists; otherwise the method returns without any
        // feedback. The rule that gets appended is the text UrlUtils.getHost returns for the URL.
        final File file = AdBlockManager.getInstance().getHostsFile();
        final String formatted = UrlUtils.getHost(url);

        String text;
        if (file != null && file.exists()) {
            final AlertDialog dialog = new AlertDialog(getSafeActivity());
            dialog.setTitleText(formatted);
            text = "确认对该域名进行拦截吗？";

            dialog.setContent(text);
            dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The read and write run inside a TaskRunner task; doInBackground() returns the writeFile
                    // result, which onResult reads as a Boolean.
                    TaskRunner.execute(requestManager, new Task() {
                        @Override
                        public Object doInBackground() {
                            // Read-modify-write of the whole hosts file. A null read counts as
                            // empty, and the host is appended after a CRLF. For example, content
                            // "a.com" plus host "b.com" becomes "a.com\r\nb.com"; an empty file
                            // gets a leading line break.
                            String content = FileUtils.readString(file);
                            if (content == null) {
                                content = "";
                            }

                            content += "\r\n" + formatted;
                            return FileUtils.writeString(file, content);
                        }

                        @Override
                        public void onResult(Object response) {
                            super.onResult(response);
                            // On success the rule set is reloaded so the new host is picked up,
                            // and the user is told where the rule can be removed. A false result
                            // only shows a failure toast.
                            if ((Boolean) response) {
                                ToastUtils.showToastRes(R.string.r);

                                AdBlockManager.getInstance().loadRuleSet();
                                AlertDialog.show2(getSafeActivity(), "您也可以去广告拦截-拦截管理-自定义规则中删除拦截规则");
                            } else {
                                ToastUtils.showToastRes(R.string.q);
                            }
                        }
                    });

                    // The confirmation is dismissed at once; the toast and reload follow later,
                    // when the task delivers its result.
                    dialog.dismiss();
                }
            });
            dialog.show();
        }
    }

    /**
     * 解析资源
     */
    private void resolveTitle() {
        // The order matters: first show what NetLog already holds, then request a scan. When the
        // scan returns, loadLocalResources runs again with the added entries.
        loadLocalResources();
        requestNetLogs();
    }

    /**
     * 加载分类
     */
    private void loadCategories() {
        // The order of these six items must match the indices used by filterResources and by
        // loadLocalResources, which reads items 0 to 5. Only the first starts selected.
        List<CategoryItem> data = new ArrayList<CategoryItem>();
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.ex), true));
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.ez), false));
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.f1), false));
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.f0), false));
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.ey), false));
        data.add(new CategoryItem(ResourceUtil.getString2(R.string.f2), false));

        categoryAdapter.setItems(data);
    }

    /**
     * 过滤资源
     */
    private void filterResources() {
        // Index 0, or any index without a case, passes every item that has a payload. Video and
        // audio share case 2, and case 5 keeps only entries whose type resolved to NONE.
        List<ListItemData> resultList = new ArrayList<ListItemData>();
        WebResource resource;
        for (ListItemData data : resources) {
            if (data.payload == null) {
                continue;
            }

            resource = (WebResource) data.payload;
            switch (selectedCategory) {
                case 1:
                    if (resource.getType() != WebResource.ResourceType.IMAGE) {
                        continue;
                    }
                    break;
                case 2:
                    if (resource.getType() != WebResource.ResourceType.VIDEO && resource.getType() != WebResource.ResourceType.MUSIC) {
                        continue;
                    }
                    break;
                case 3:
                    if (resource.getType() != WebResource.ResourceType.JS) {
                        continue;
                    }
                    break;
                case 4:
                    if (resource.getType() != WebResource.ResourceType.CSS) {
                        continue;
                    }
                    break;
                case 5:
                    if (resource.getType() != WebResource.ResourceType.NONE) {
                        continue;
                    }
                    break;
            }

            resultList.add(data);
        }

        resourceList.getAdapter().setData(resultList);
    }

    /**
     * 加载已存在的资源
     */
    private void loadLocalResources() {
        // Requires setNetLogHost to have been called. If the web view has been collected, the
        // counts and list are left as they were.
        RefreshWebView v = hostRef.get();
        if (v == null) {
            return;
        }

        // Assumes loadCategories has already filled the adapter with six items. All counts are
        // reset to 0 before recounting.
        CategoryItem allItem = (CategoryItem) categoryAdapter.getItem(0);
        CategoryItem imgItem = (CategoryItem) categoryAdapter.getItem(1);
        CategoryItem movieItem = (CategoryItem) categoryAdapter.getItem(2);
        CategoryItem jsItem = (CategoryItem) categoryAdapter.getItem(3);
        CategoryItem cssItem = (CategoryItem) categoryAdapter.getItem(4);
        CategoryItem otherItem = (CategoryItem) categoryAdapter.getItem(5);
        allItem.count = 0;
        imgItem.count = 0;
        movieItem.count = 0;
        jsItem.count = 0;
        cssItem.count = 0;
        otherItem.count = 0;

        List<ListItemData> newResources = new ArrayList<ListItemData>();
        NetLog netLog = v.getNetLoger();
        if (netLog != null) {
            // The loop iterates over a copy of NetLog's list, so entries NetLog adds afterwards do
            // not change this pass.
            List<WebResource> tempList = new ArrayList<WebResource>();
            tempList.addAll(netLog.getResources());

            ListItemData data = null;
            WebResource resource;
            CellData cellData;
            for (WebResource res : tempList) {
                resource = res;
                if (resource == null) {
                    continue;
                }

                data = new ListItemData();
                data.title = new StyledText(resource.url);
                data.title.textSize = 10;
                cellData = new CellData();
                // The resolution is shown when either dimension is positive. For example, width
                // 300 and height 0 shows "300 x 0"; entries with no size get no resolution label.
                if (resource.width > 0 || resource.height > 0) {
                    String resolutionText = resource.width + " x " + resource.height;
                    cellData.titleBinder = new StyledText(resolutionText);
                    cellData.titleBinder.textColor = ThemeManager.getColors().accentColor;
                }
                if (!TextUtils.isEmpty(resource.alt)) {
                    String altText = "";
                    if (!TextUtils.isEmpty(resource.alt)) {
                        altText = resource.alt;
                    }

                    data.subtitle = new StyledText(altText);
                }

                // getType may derive and cache the type from the URL here, for entries that no tag
                // type set. Each entry adds 1 to exactly one category. For example, 2 images, 1
                // video and 1 audio give counts 2 and 2 for those tabs.
                switch (resource.getType()) {
                    case JS:
                        jsItem.count = ((Integer) jsItem.count) + 1;
                        break;
                    case CSS:
                        cssItem.count = ((Integer) cssItem.count) + 1;
                        break;
                    case NONE:
                        otherItem.count = ((Integer) otherItem.count) + 1;
                        break;
                    case IMAGE:
                        imgItem.count = ((Integer) imgItem.count) + 1;
                        break;
                    case VIDEO:
                    case MUSIC:
                        movieItem.count = ((Integer) movieItem.count) + 1;
                        break;
                }

                // Images use their own URL as the thumbnail; everything else uses the type icon,
                // which getIconPath resolves.
                if (resource.getType() == WebResource.ResourceType.IMAGE && !StringUtil.isBlank(resource.url)) {
                    data.icon = new IconModel(resource.url);
                } else {
                    data.icon = new IconModel(resource.getIconPath());
                }

                data.cellData = cellData;
                data.payload = resource;
                newResources.add(data);
            }
        }

        this.resources = newResources;
        // The "all" count is the number of built items, NONE entries included. selectCategory then
        // refilters and notifies the adapter so the new counts redraw.
        allItem.count = resources.size();
        selectCategory(selectedCategory);
    }

    /**
     * 获取网页的JS信息
     */
    private void requestNetLogs() {
        final RefreshWebView v = hostRef.get();
        if (v == null) {
            return;
        }

        final NetLog netLog = v.getNetLoger();
        if (netLog != null) {
            // Scanning needs both a NetLog and a ResourceScanner from the host; if either is
            // missing, nothing is requested.
            final ResourceScanner requestor = v.getSQInterface();
            if (requestor != null) {
                requestor.requestResource(new ResourceScanner.ResourceCallback() {
                    @Override
                    public void onResources(final HtmlResource[] resources) {
                        // A null array is ignored and triggers no rebuild. Otherwise each element
                        // goes through addWebResource, which replaces earlier entries with the
                        // same src.
                        if (resources != null) {
                            ToastUtils.logDebug("RequestResource:" + resources.length, new Object[0]);

                            for (HtmlResource resource : resources) {
                                netLog.addWebResource(resource);
                            }

                            // The rebuild is handed to TaskRunner with requestManager as a
                            // TaskCallback, and loadLocalResources runs from its onResult instead
                            // of directly inside onResources.
                            TaskRunner.execute(requestManager, new TaskCallback(null) {
                                @Override
                                public void onResult(Object response) {
                                    super.onResult(response);
                                    loadLocalResources();
                                }
                            });
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onContentReady() {
        super.onContentReady();

        // Categories must exist before selectCategory(0) and before resolveTitle, because
        // loadLocalResources reads adapter items 0 to 5.
        setTitleId(R.string.f3);
        loadCategories();
        selectCategory(0);

        resolveTitle();
    }
}
