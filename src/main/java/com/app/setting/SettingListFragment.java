/*
 * Builds each settings screen from one fragment class. createItems reads fragmentTag, runs the
 * branch for that tag and returns a flat list of rows: plain rows, switches, action rows and
 * single-choice groups, each wired to an anonymous listener. Switch and choice listeners write the
 * new value into AppSettings or a related manager, and many then send an EventBus event. Action
 * rows mostly push a new SettingListFragment with another tag, so HomeSettingFragment leads to
 * most other pages. Rows are rebuilt from saved state when a listener calls refresh or
 * refreshItems, and the home page can also add rows described by a remote JSON config.
 */
package com.app.setting;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.z28j.account.AccountFragment;
import com.z28j.account.AccountManager;
import com.z28j.account.LoginFragment;
import com.garralia.feel.HomeActivity;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.meltera.adblock.AdBlockManager;
import com.meltera.adblock.AdInterceptorFragment;
import com.z28j.feel.bookmark.BookmarkImportFragment;
import com.app.feel.downloader.DownloadManagerHolder;
import com.z28j.feel.plugin.PluginManager;
import com.app.feel.search.SearchEngineUtil;
import com.z28j.feel.web.SingleWebFragment;
import com.z28j.fileinfo.FileChooserFragment;
import com.z28j.gson.model.DownloaderConfig;
import com.z28j.gson.model.DownloaderListConfig;
import com.z28j.gson.model.SearchEngineItem;
import com.z28j.gson.model.SearchEngineList;
import com.z28j.gson.model.SettingItem;
import com.z28j.gson.model.SettingItems;
import com.z28j.helper.DownloaderManager;
import com.z28j.helper.WebDataUtils;
import com.z28j.feel.history.HistoryManager;
import com.pelmebex.config.util.StringUtil;
import com.pelmebex.event.EventBus;
import com.pelmebex.frame.FileChooserListener;
import com.pelmebex.frame.FrameActivity;
import com.z28j.mango.model.UpdateConfig;
import com.z28j.mango.settings.ActionItem;
import com.z28j.mango.settings.ChoiceGroup;
import com.z28j.mango.settings.ChoiceItem;
import com.z28j.mango.settings.SettingItem2;
import com.z28j.mango.settings.SwitchItem;
import com.pelmebex.theme.ThemeManager;
import com.z28j.mango.upgrade.UpgradeManager;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.AppUtils;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.ContextUtils;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.FontUtil;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.mango.util.UrlUtils;
import com.pelmebex.view.dialog.AlertDialog;
import com.z28j.mango.view.item.EditItem;
import com.z28j.mango.view.item.ItemDialog;
import com.z28j.mango.view.item.PairedButtonItem;
import com.z28j.rpc.RpcManager;
import com.z28j.setting.config.CustomLocaleModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Builds one settings page as a flat list of SettingItem2 rows. fragmentTag picks the page, and
 * each page is one branch of createItems. A sub-page is opened by pushing a new instance with
 * that page's tag.
 */
public class SettingListFragment extends BaseListFragment {

    /**
     * This default matches no branch in createItems, so an instance that never gets a tag shows
     * an empty list.
     */
    private String fragmentTag = "BundleSettingFragment";

    /**
     * The tag must equal one of the names checked in createItems. Any other value builds an empty
     * page.
     */
    public static SettingListFragment newInstance(String tag) {
        SettingListFragment fragment = new SettingListFragment();
        // The tag is only stored here. createItems reads fragmentTag on every build, so the tag
        // must be set before the list is first built, and calling setTag later changes the page on
        // the next rebuild.
        fragment.setTag(tag);
        return fragment;
    }

    /**
     * Public setter for the field that createItems uses to choose the page. A null value makes
     * createItems return an empty list before any tag is compared.
     */
    public void setTag(String fragmentTag) {
        this.fragmentTag = fragmentTag;
    }

    @Override
    protected String getPageName() {
        // The page name is the same tag string that picked the branch, so each settings page
        // reports itself under its own tag.
        return fragmentTag;
    }

    /**
     * Passes id 0, which means every remote row is considered. Each row still obeys its own
     * defaultHidden flag, so remote config decides what shows on the home page.
     */
    private void addRemoteSettingItems(ArrayList<SettingItem2> baseItems) {
        addRemoteItemsById(baseItems, 0);
    }

    /**
     * Reads a JSON string from ConfigUtil, parses it into SettingItems and appends matching rows
     * to baseItems in config order. An empty string adds nothing. Any Throwable, such as a parse
     * error or a null field, is caught and dropped, so the page still builds; rows added before
     * the failure stay in the list.
     */
    private void addRemoteItemsById(ArrayList<SettingItem2> baseItems, int id) {
        try {
            String json = ConfigUtil.getString("root/half_year_update/setting_item");
            if (!TextUtils.isEmpty(json)) {
                SettingItems settingItems = JsonUtil.fromJson(json, SettingItems.class);
                if (baseItems != null && settingItems.settingItems != null) {
                    for (final SettingItem item : settingItems.settingItems) {
                        // The do { } while (false) wrapper turns break into "skip this item":
                        // break leaves the wrapper and the for loop moves on to the next remote
                        // item.
                        do {
                            if (id == 0) {
                                // all remote items are taken
                            } else if (item.id == id) {
                                // Asking for a specific id forces the row visible. For example,
                                // the toolkit page asks for 80001, so a remote row with id 80001
                                // shows there even when its config sets defaultHidden to true;
                                // rows with other ids are skipped by the break below.
                                item.defaultHidden = false;
                            } else {
                                break;
                            }

                            // Only "IconText" rows that are not hidden become action rows.
                            // Clicking one opens the item's url in a SingleWebFragment with the
                            // item's contentTitle and useWebTitle settings.
                            if (item.type != null && item.type.equals("IconText")) {
                                if (!item.defaultHidden) {
                                    baseItems.add(new ActionItem(item.id, 0, item.title, item.info, new ActionItem.ActionListener() {
                                        @Override
                                        public void onAction() {
                                            // The listener captures the final loop variable, so
                                            // each row opens the url and titles of its own parsed
                                            // item, not those of the last item in the loop.
                                            SingleWebFragment fragment = new SingleWebFragment();
                                            fragment.setUrl(item.url);
                                            fragment.setTitleText(item.contentTitle);
                                            fragment.setUseWebTitle(item.useWebTitle);
                                            pushPage(fragment);
                                        }
                                    }));
                                }
                            }
                            // "Blank" rows are added whether or not defaultHidden is set, as a
                            // plain SettingItem2 carrying the item's id and title. Items of any
                            // other type, or with a null type, add nothing.
                            if (item.type != null && item.type.equals("Blank")) {
                                baseItems.add(new SettingItem2(item.id, item.title));
                            }
                        } while (false);
                    }
                }
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Adds the "check for update" row. The detail text starts as the installed version name and is
     * replaced when UpgradeManager already holds an update config.
     */
    private void addUpdateItem(ArrayList<SettingItem2> baseItems) {
        String info = AppUtils.getVersionName(getSafeActivity());
        UpdateConfig config = UpgradeManager.getAvailableConfig();
        if (config != null) {
            if (!TextUtils.isEmpty(config.new_version_name)) {
                // With a config whose new_version_name is "2.0", the text becomes R.string.c6
                // formatted with "2.0". An empty name still uses the same format string, filled
                // with "".
                info = String.format(ResourceUtil.getString2(R.string.c6), config.new_version_name);
            } else {
                info = String.format(ResourceUtil.getString2(R.string.c6), "");
            }
        }
        // The row is built with a null listener and the listener is set on the next statement,
        // because the listener needs to refer to the final updateItem variable, which must exist
        // first.
        final ActionItem updateItem = new ActionItem(0, 0, ResourceUtil.getString2(R.string.a6), info, null);
        updateItem.listener = new ActionItem.ActionListener() {
            @Override
            public void onAction() {
                // A click first runs checkUpgrade(true), then reads the config again. The red dot
                // is cleared only when a config exists at that point and the dot is showing.
                UpgradeManager.checkUpgrade(true);
                UpdateConfig latestConfig = UpgradeManager.getAvailableConfig();
                if (latestConfig != null && updateItem.showRedDot) {
                    // The key includes the config's checkid, so a click is remembered for one
                    // check only. For checkid "42" the key is "KEY_SETTING_REDDOT_CLICK_42"; a
                    // config with a new checkid starts with no stored click, so the dot can show
                    // again.
                    Prefs.putBoolean("KEY_SETTING_REDDOT_CLICK_" + latestConfig.checkid, Boolean.valueOf(true));
                    updateItem.showRedDot = false;
                    refresh();
                }
            }
        };
        if (config != null) {
            // "1" shows the red dot until the row is clicked for this checkid, "n" shows it,
            // anything else hides it
            if (config.reddot.equals("1")) {
                // Reads the same per-checkid key written by the click handler. A stored true means
                // the dot stays hidden for this check.
                updateItem.showRedDot = !Prefs.getBoolean("KEY_SETTING_REDDOT_CLICK_" + config.checkid, false);
            } else if (!config.reddot.equals("n")) {
                updateItem.showRedDot = false;
            } else {
                updateItem.showRedDot = true;
            }
        }
        baseItems.add(updateItem);
    }

    /**
     * Adds the home page row that opens the search engine page. No row is added when the list or
     * its array is null, or when the array is empty.
     */
    private void addSearchEngineItem(ArrayList<SettingItem2> baseItems) {
        SearchEngineList engineList = SearchEngineUtil.getEngineList();
        if (engineList != null && engineList.searchEngineItems != null) {
            if (engineList.searchEngineItems.length == 0) {
                return;
            }
            String currentName = SearchEngineUtil.getCurrentEngineName();
            // When no engine name is saved, the first engine in the list is shown. Example: saved
            // name null and the list begins with an engine named "A", so the detail text reads
            // "A".
            String name = currentName == null ? engineList.searchEngineItems[0].name : currentName;
            // While custom search is on, the detail text is the custom-search label instead of any
            // engine name.
            String info = AppSettings.isUseCustomSearch() ? ResourceUtil.getString2(R.string.aq) : name;
            baseItems.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.fi), info, new ActionItem.ActionListener() {
                @Override
                public void onAction() {
                    pushPage(SettingListFragment.newInstance("SearchEngineSettingFragment"));
                }
            }));
        }
    }

    /**
     * Builds the rows for the page named by fragmentTag. The Browse and Clear blocks are separate
     * if statements; all other tags form one else-if chain. Most chain branches set `last`, and
     * all such branches end with it after the chain. General and OperationsAndGestures return from
     * inside their branch. An unmatched tag reaches the final else and returns whatever rows were
     * already added, which is how Browse and Clear finish. Each branch calls setTitleId, so the
     * page title follows the tag.
     */
    @Override
    protected ArrayList<SettingItem2> createItems() {
        ArrayList<SettingItem2> items = new ArrayList<SettingItem2>();

        // A null tag returns the empty list before any branch runs, so the page has no rows and no
        // title set by this method.
        if (fragmentTag == null) {
            return items;
        }

        //BrowseSettingFragment
        if (isFragmentEnabled("BrowseSettingFragment")) {
            setTitleId(R.string.a5);
            {
                items.add(new SettingItem2(0, ""));
                // The detail text is the name of the stored no-picture mode, looked up by its int
                // value. Clicking opens the choice page for that mode.
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.dk), NoPictureModel.getName(AppSettings.noPictureModel.getValue().intValue()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("NoPictureModeSettingFragment"));
                    }
                }));
                {
                    // The label comes from the stored user-agent index. While a custom user agent
                    // is on, the custom label replaces it, matching the way the UA page leaves
                    // every preset unticked in that mode.
                    String ua = AppSettings.getUaName(getResources(), AppSettings.getWebViewUa());
                    if (AppSettings.isUseCustomUa()) {
                        ua = ResourceUtil.getString2(R.string.ar);
                    }
                    items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.hs), ua, new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            pushPage(SettingListFragment.newInstance("UaSettingFragment"));
                        }
                    }));
                }
                // The new cache setting is saved first, then EVENT_WEBCACHE_MODE_CHANGE is sent,
                // so code that handles the event reads the updated value.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.g7), AppSettings.isSuperWebCache(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setSuperWebCache(checked);
                        EventBus.getInstance().dispatchEvent("EVENT_WEBCACHE_MODE_CHANGE", null);
                    }
                }));
                items.add(new SettingItem2(0, null));

                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.pf)));
                // This switch saves the no-footprint setting and sends EVENT_NOPRINT_CHANGE. The
                // do-not-track, hidden-identity, forbid-alert and HTTPS-icon switches below only
                // save their value and send no event.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.df), AppSettings.isNoFootprint(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setNoFootprint(checked);
                        EventBus.getInstance().dispatchEvent("EVENT_NOPRINT_CHANGE", null);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.b1), AppSettings.isDoNotTrack(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setDoNotTrack(checked);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.c9), AppSettings.isHiddenIdentity(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setHiddenIdentity(checked);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.c3), AppSettings.isForbidAlert(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setForbidAlert(checked);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.fr), AppSettings.isShowHttpsIcon(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setShowHttpsIcon(checked);
                    }
                }));

                // The detail text is the name of the stored open-intent mode, and the row opens
                // OpenIntentModeSettingFragment, where the mode is chosen.
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.c4), OpenIntentModel.getName(AppSettings.openIntentModel.getValue().intValue()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("OpenIntentModeSettingFragment"));
                    }
                }));

                items.add(new SettingItem2(0, null));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.a2), AppSettings.isAutoReopenLastPage(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setAutoReopenLastPage(checked);
                    }
                }));
                // Browse is not part of the else-if chain. After it, the chain falls through to
                // the final else and returns, so the shared `last` row is never added. This block
                // adds its own closing row without a bottom line instead.
                SettingItem2 browseLast = new SettingItem2(0, "");
                browseLast.setShowBottomLine(false);
                items.add(browseLast);
            }
        }

        //ClearSettingFragment
        if (isFragmentEnabled("ClearSettingFragment")) {
            setTitleId(R.string.ab);
            {
                items.add(new SettingItem2(0, ""));
                // Each clear row runs one cleanup call and then shows the same toast, R.string.ai.
                // None of them asks for confirmation.
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.aj), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        HistoryManager.getInstance().deletePrivate(false);
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ad), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        WebDataUtils.deleteWebDirs();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ae), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        WebDataUtils.clearCookies();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ac), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        WebDataUtils.clearFormData2();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ag), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        WebDataUtils.clearHttpAuth();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ah), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        SearchEngineUtil.clearHistory();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new SettingItem2(0, ""));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.aa), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // The clear-all row runs the same six cleanup steps as the six rows above,
                        // in the same order. A cleanup row added above has to be added here as
                        // well, or clear-all will not cover it.
                        HistoryManager.getInstance().deletePrivate(false);
                        WebDataUtils.deleteWebDirs();
                        WebDataUtils.clearCookies();
                        WebDataUtils.clearFormData2();
                        WebDataUtils.clearHttpAuth();
                        SearchEngineUtil.clearHistory();
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                items.add(new SettingItem2(0, ""));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.af), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        // The cache row deletes three stores: the StorageManager images directory,
                        // the ImageLoader disk cache, and the "Download" folder under the cache
                        // path. For a cache path of /c, the folder removed is /c/Download.
                        FileUtils.deleteRecursively(new File(StorageManager.imagesDir));
                        ImageLoader.getInstance().clearDiskCache();
                        FileUtils.deleteRecursively(new File(StorageUtils.getCachePath() + File.separator + "Download"));
                        ToastUtils.showToastRes(R.string.ai);
                    }
                }));
                // Like Browse, the Clear page reaches the final else of the chain and returns, so
                // it appends its own closing row without a bottom line.
                SettingItem2 clearLast = new SettingItem2(0, "");
                clearLast.setShowBottomLine(false);
                items.add(clearLast);
            }
        }

        // `last` is declared with no value. Every chain branch that reaches the end of the method
        // assigns it. General, OperationsAndGestures and the final else return early, so Java's
        // definite-assignment check holds where `last` is used.
        SettingItem2 last;

        //CustomLunguageSettingFragment
        if (isFragmentEnabled("CustomLunguageSettingFragment")) {
            setTitleId(R.string.lp);
            // The three items have values 0, 1 and 2, equal to their positions. The stored locale
            // value can therefore be passed to select as a row position.
            final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                @Override
                public void onRefresh() {
                    refresh();
                }

                @Override
                public void onItemSelected(ChoiceItem item, int position) {
                    // The new value is saved as soon as a row is picked, before the dialog opens.
                    // Pressing the left button only closes the dialog; the new locale stays saved
                    // and is used after a later restart.
                    AppSettings.customLocaleModel.setValue(item.value);

                    // The dialog needs a live Activity. When AppState has none, the value is still
                    // saved but no prompt appears.
                    final Activity activity = AppState.getActivity();
                    if (activity == null) {
                        return;
                    }

                    final AlertDialog dialog = new AlertDialog(activity);
                    dialog.setTitleText(ResourceUtil.getString2(R.string.gj)).setContent(ResourceUtil.getString2(R.string.co)).setLeftButton(ResourceUtil.getString2(R.string.ds), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    }).setRightButton(ResourceUtil.getString2(R.string.f4), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // On confirm, the font flag is reset from the reserved flag and the
                            // dialog closes. Only when the activity is a HomeActivity is the
                            // locale applied to the app context and the activity restarted. The
                            // locale is applied only when the model returns a non-null string, and
                            // the restart runs in either case.
                            FontUtil.setFontEnabled(AppSettings.isReservedFlag());
                            dialog.dismiss();

                            if (activity instanceof HomeActivity) {
                                final String value = AppSettings.customLocaleModel.getLocaleString(AppState.getContext());
                                if (value != null) {
                                    ContextUtils.setLocale(AppState.getContext(), new Locale(value));
                                }
                                ((HomeActivity) activity).restart();
                            }
                        }
                    }).show();
                }
            }).addItem(0, 0, CustomLocaleModel.getName(0)).addItem(1, 0, CustomLocaleModel.getName(1)).addItem(2, 0, CustomLocaleModel.getName(2));
            choiceGroup.select(AppSettings.customLocaleModel.getValue(AppState.getContext()).intValue());
            items.add(new SettingItem2(0, ""));
            items.addAll(choiceGroup.getItems());

            last = new SettingItem2(0, "");
        } else if (isFragmentEnabled("DeveloperSettingFragment")) {
            setTitleId(R.string.ay);
            {
                items.add(new SettingItem2(0, ""));
                // The developer rows only display build and channel values read from the app.
                // Their listeners are empty, so clicks do nothing.
                items.add(new ActionItem(0, 0, "Install Channel", AppUtils.getInstallChannel(getSafeActivity()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                    }
                }));
                items.add(new ActionItem(0, 0, "Real Channel", AppUtils.getRealChannel(getSafeActivity()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                    }
                }));
                items.add(new ActionItem(0, 0, "Icon Type", AppUtils.getIconType(getSafeActivity()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                    }
                }));
                items.add(new ActionItem(0, 0, "Release Type", AppUtils.getMetaData(getSafeActivity(), "RELEASE_TYPE"), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                    }
                }));
                items.add(new SettingItem2(0, ""));
                // This switch writes the debug flag straight into AppState and sends no event.
                items.add(new SwitchItem(0, 0, "Debug Mode", AppState.isDebugMode(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean isChecked) {
                        AppState.setDebugMode(isChecked);
                    }
                }));
            }

            last = new SettingItem2(0, "");
        }

        //DispalySettingFragment
        else if (isFragmentEnabled("DispalySettingFragment")) {
            setTitleId(R.string.b0);
            {
                items.add(new SettingItem2(0, ""));
                items.add(new SettingItem2(0, null));

                items.add(new SettingItem2(0, null));
                // The detail text is the label of the stored address bar mode. Clicking opens
                // AddressBarSettingFragment, where the same mode is chosen.
                String mode = AppSettings.getSearchModeLabel(AppSettings.getAddressBarMode());
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.s), mode, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("AddressBarSettingFragment"));
                    }
                }));

                // Saving the icon-title flag is followed by EVENT_ICON_TITLE_CONFIG_CHANGE. The
                // progress bar switch below only saves its value.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.fq), AppSettings.isShowIconTitle(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setShowIconTitle(checked);
                        EventBus.getInstance().dispatchEvent("EVENT_ICON_TITLE_CONFIG_CHANGE", null);
                    }
                }));

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.h3), AppSettings.webViewProgressBarModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.webViewProgressBarModel.setValue(checked);
                    }
                }));
            }
            last = new SettingItem2(0, "");
        }

        //DownloaderSettingFragment
        else if (isFragmentEnabled("DownloaderSettingFragment")) {
            setTitleId(R.string.be);
            // The downloader list is read once per build. The choice listener captures this same
            // object, so positions chosen later are matched against the list that produced the
            // rows.
            final DownloaderListConfig listConfig = DownloaderManager.getDownloaderList();
            final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                @Override
                public void onRefresh() {
                    // Rebuilt from the downloader in use, so a refused choice loses the tick.
                    refreshItems();
                }

                @Override
                public void onItemSelected(ChoiceItem item, int position) {
                    // Positions map as follows: 0 is "DEFAULT", 1 is "SYSTEM", and 2 or more index
                    // donwloaders at position minus 2. Example: position 4 uses entry 2.
                    String id;
                    if (position == 0) {
                        id = "DEFAULT";
                    } else if (position == 1) {
                        id = "SYSTEM";
                    } else {
                        if (listConfig != null && listConfig.donwloaders != null) {
                            int index = position - 2;
                            // A position past the end of the array saves nothing. The same happens
                            // when the list or its array is null.
                            if (index >= listConfig.donwloaders.length) {
                                return;
                            }
                            final DownloaderConfig config = listConfig.donwloaders[index];
                            // An entry missing its package, launcher class, target page or name
                            // shows a toast and saves nothing. The listing loop below uses the
                            // same four checks.
                            if (config == null || TextUtils.isEmpty(config.pkgName)
                                    || TextUtils.isEmpty(config.launcherClassName)
                                    || TextUtils.isEmpty(config.targetPage)
                                    || TextUtils.isEmpty(config.downloaderName)) {
                                ToastUtils.showToastRes(R.string.e1);
                                return;
                            } else if (!AppUtils.checkInstalled(config.pkgName)){
                                final AlertDialog dialog = new AlertDialog(getSafeActivity());
                                dialog.setLeftButton(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.dismiss();
                                    }
                                }).setRightButton(ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        final SingleWebFragment fragment = new SingleWebFragment();
                                        fragment.setUrl(config.targetPage);
                                        fragment.setTitleText(config.downloaderName);
                                        fragment.setUseWebTitle(false);
                                        pushPage(fragment);
                                        dialog.dismiss();
                                    }
                                }).setContent(ResourceUtil.getString2(R.string.bf)).show();
                                return;
                            } else {
                                id = config.pkgName;
                            }
                        } else {
                            return;
                        }
                    }
                    // Only reached with a valid id: "DEFAULT", "SYSTEM" or the package name of an
                    // installed, complete entry.
                    DownloaderManager.selectDownloader(id);
                }
            });
            // The two fixed rows are added first, so they take positions 0 and 1 as the listener
            // expects.
            choiceGroup.addItem(0, 0, ResourceUtil.getString2(R.string.au));
            choiceGroup.addItem(0, 0, ResourceUtil.getString2(R.string.ga));

            final String selectedId = DownloaderManager.getSelectedDownloader();
            // selectedIndex stays 1 only when the saved id equals "SYSTEM". Any other id starts at
            // 0, including "DEFAULT", null or a package name. A package that matches entry i then
            // raises it to i + 2. Example: the saved id is entry 1's package, so row 3 is ticked.
            // An id matching no listed entry ticks the default row.
            int selectedIndex = 1;
            if (StringUtils.isEqual(selectedId, "DEFAULT") || !StringUtils.isEqual(selectedId, "SYSTEM")) {
                selectedIndex = 0;
            }
            if (listConfig != null && listConfig.donwloaders != null) {
                for (int i = 0; i < listConfig.donwloaders.length; ++i) {
                    final DownloaderConfig config = listConfig.donwloaders[i];
                    if (config == null || TextUtils.isEmpty(config.pkgName)
                            || TextUtils.isEmpty(config.launcherClassName)
                            || TextUtils.isEmpty(config.targetPage)
                            || TextUtils.isEmpty(config.downloaderName)) {
                        // The loop stops at the first incomplete entry, not just skipping it. The
                        // rows therefore form a prefix of the array, and row position minus 2
                        // stays equal to the array index used by the listener.
                        break;
                    } else {
                        if (StringUtils.isEqual(config.pkgName, selectedId)) {
                            selectedIndex = i + 2;
                        }
                        choiceGroup.addItem(0, 0, config.downloaderName);
                    }
                }
            }
            choiceGroup.select(selectedIndex);
            items.add(new SettingItem2(0, ""));
            items.addAll(choiceGroup.getItems());
            last = new SettingItem2(0, "");
        }

        //DownloadSettingFragment
        else if (isFragmentEnabled("DownloadSettingFragment")) {
            setTitleId(R.string.b_);
            {
                items.add(new SettingItem2(0, ""));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.a1), AppSettings.isInstallApkAutomatically(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setInstallApkAutomatically(checked);
                    }
                }));

                items.add(new SettingItem2(0, ""));
                // The detail text shows the selected downloader's name. Clicking opens
                // DownloaderSettingFragment, where the choice is made.
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.be), DownloaderManager.getSelectedDownloaderName(), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("DownloaderSettingFragment"));
                    }
                }));

                items.add(new SettingItem2(0, ""));
                // The detail text is the display form of the base directory. When a new path is
                // chosen successfully the list is rebuilt, so the row shows it. A failure leaves
                // the page as it was.
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.b8), FileUtils.getDisplayPath(StorageManager.getBaseDir()), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        DownloadManagerHolder.getInstance().chooseDownloadPath(new DownloadManagerHolder.DownloadListener2() {
                            @Override
                            public void onSuccess() {
                                refreshItems();
                            }

                            @Override
                            public void onFailure() {
                            }
                        });
                    }
                }));
            }

            last = new SettingItem2(0, "");
        }

        //FontSettingFragment
        else if (isFragmentEnabled("FontSettingFragment")) {
            setTitleId(R.string.c1);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // The row position, 0 to 4, is saved directly as the font size index. The
                        // five labels must stay in index order for the saved size to match the
                        // row.
                        AppSettings.setWebViewFontSize(position);
                    }
                }).addItem(0, 0, AppSettings.getPrimaryLabel(getResources(), 0)).addItem(0, 0, AppSettings.getPrimaryLabel(getResources(), 1)).addItem(0, 0, AppSettings.getPrimaryLabel(getResources(), 2)).addItem(0, 0, AppSettings.getPrimaryLabel(getResources(), 3)).addItem(0, 0, AppSettings.getPrimaryLabel(getResources(), 4));
                choiceGroup.select(AppSettings.getWebViewFontSize());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //FullScreenModeSettingFragment
        else if (isFragmentEnabled("FullScreenModeSettingFragment")) {
            setTitleId(R.string.c7);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // The position, 0 to 2, is saved as the full-screen mode index, then
                        // EVENT_SCREEN_MODE_CONFIGURATION_CHANGED is sent.
                        AppSettings.setFullScreenModeIndex(position);
                        EventBus.getInstance().dispatchEvent("EVENT_SCREEN_MODE_CONFIGURATION_CHANGED", null);
                    }
                }).addItem(0, 0, AppSettings.getRenderingModeLabel(0)).addItem(0, 0, AppSettings.getRenderingModeLabel(1)).addItem(0, 0, AppSettings.getRenderingModeLabel(2));
                choiceGroup.select(AppSettings.getFullScreenModeIndex());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //GestureModeSettingFragment
        else if (isFragmentEnabled("GestureModeSettingFragment")) {
            setTitleId(R.string.e9);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // Rows carry values 0, 1 and 2, equal to their positions. The stored value
                        // is therefore used directly as the row to tick below.
                        AppSettings.pageGestureModeModel.setValue(item.value);
                    }
                }).addItem(0, 0, AppSettings.pageGestureModeModel.getName(0)).addItem(1, 0, AppSettings.pageGestureModeModel.getName(1)).addItem(2, 0, AppSettings.pageGestureModeModel.getName(2));
                choiceGroup.select(AppSettings.pageGestureModeModel.getValue().intValue());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //HomeSettingFragment
        else if (isFragmentEnabled("HomeSettingFragment")) {
            setTitleId(R.string.p_);
            {
                // The account row appears only once RpcManager is initialized. Its text is the
                // account email or the logged-out label, read at build time. The click checks
                // login state again at click time to choose the login page or the account page.
                if (RpcManager.initialized) {
                    items.add(new SettingItem2(0, ""));
                    final ActionItem actionItem = new ActionItem(0, 0, ResourceUtil.getString2(R.string.am),
                            AccountManager.getInstance().isLoggedIn()
                                    ? AccountManager.getInstance().getAccount().getEmail()
                                    : ResourceUtil.getString2(R.string.d6),
                            new ActionItem.ActionListener() {
                        @Override
                        public void onAction() {
                            if (!AccountManager.getInstance().isLoggedIn()) {
                                pushPage(new LoginFragment());
                            } else {
                                pushPage(new AccountFragment());
                            }
                        }
                    });
                    items.add(actionItem);
                }

                items.add(new SettingItem2(0, ""));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.pb), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("GeneralSettingFragment"));
                    }
                }));

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.a5), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("BrowseSettingFragment"));
                    }
                }));

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.ab), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("ClearSettingFragment"));
                    }
                }));

                // flushBlockCount is called before getTotalBlockCount is read for the ad-block
                // row's detail text, which fills the placeholder of R.string.j.
                AdBlockManager.getInstance().flushBlockCount();
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.h),
                        String.format(ResourceUtil.getString2(R.string.j), String.valueOf(AdBlockManager.getInstance().getTotalBlockCount())),
                        new ActionItem.ActionListener() {
                            @Override
                            public void onAction() {
                                pushPage(new AdInterceptorFragment());
                            }
                        }));

                items.add(new SettingItem2(0, ""));

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.cu), ResourceUtil.getString2(R.string.go), new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("ToolkitSettingFragment"));
                    }
                }));

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.pe), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("OperationsAndGesturesSettingFragment"));
                    }
                }));

                addSearchEngineItem(items);

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.b_), "", new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("DownloadSettingFragment"));
                    }
                }));

                items.add(new SettingItem2(0, ""));

                // A fixed literal string is shown as the about row's detail text. It is not a
                // resource and is not translated.
                final String title = "(\u0e51\u2022\u0300\u03c9\u2022\u0301\u0e51)";
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.g8), title, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(new AboutSettingFragment2());
                    }
                }));

                // The order of the rows that end the home page is: update row, the
                // AboutSettingFragment row, then any remote rows from config.
                addUpdateItem(items);

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.he), null, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(new AboutSettingFragment());
                    }
                }));

                //remote
                addRemoteSettingItems(items);
            }

            last = new SettingItem2(0, "");

        }

        //NoPictureModeSettingFragment
        else if (isFragmentEnabled("NoPictureModeSettingFragment")) {
            setTitleId(R.string.dk);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // The item's value is saved as the no-picture mode, then
                        // EVENT_NO_PICTURE_CHANGED is sent.
                        AppSettings.noPictureModel.setValue(Integer.valueOf(item.value));
                        EventBus.getInstance().dispatchEvent("EVENT_NO_PICTURE_CHANGED", null);
                    }
                }).addItem(0, 0, NoPictureModel.getName(0)).addItem(1, 0, NoPictureModel.getName(1)).addItem(2, 0, NoPictureModel.getName(2));
                choiceGroup.select(AppSettings.noPictureModel.getValue().intValue());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //OpenIntentModeSettingFragment
        else if (isFragmentEnabled("OpenIntentModeSettingFragment")) {
            setTitleId(R.string.c4);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // The item's value, equal to its position 0 to 2, is saved as the
                        // open-intent mode. No event is sent.
                        AppSettings.openIntentModel.setValue(Integer.valueOf(item.value));
                    }
                }).addItem(0, 0, OpenIntentModel.getName(0)).addItem(1, 0, OpenIntentModel.getName(1)).addItem(2, 0, OpenIntentModel.getName(2));
                choiceGroup.select(AppSettings.openIntentModel.getValue().intValue());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //PreferenceSettingFragment
        else if (isFragmentEnabled("PreferenceSettingFragment")) {
            setTitleId(R.string.ei);
            {
                // This page only adds two null-title rows before the shared closing row.
                items.add(new SettingItem2(0, null));
                items.add(new SettingItem2(0, null));
            }
            last = new SettingItem2(0, "");
        }

        //RenderSettingFragment
        else if (isFragmentEnabled("RenderSettingFragment")) {
            setTitleId(R.string.eq);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // One position drives two things: it is saved as the rendering mode and
                        // passed to ThemeManager.setStyle. Then EVENT_RENDERING_CHANGE is sent.
                        // The five labels must stay in the index order both use.
                        AppSettings.setRenderingMode(position);
                        ThemeManager.setStyle(position);
                        EventBus.getInstance().dispatchEvent("EVENT_RENDERING_CHANGE", null);
                    }
                }).addItem(0, 0, AppSettings.getCloseModeLabel(0)).addItem(0, 0, AppSettings.getCloseModeLabel(1)).addItem(0, 0, AppSettings.getCloseModeLabel(2)).addItem(0, 0, AppSettings.getCloseModeLabel(3)).addItem(0, 0, AppSettings.getCloseModeLabel(4));
                choiceGroup.select(AppSettings.getRenderingMode());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        }

        //SearchEngineSettingFragment
        else if (isFragmentEnabled("SearchEngineSettingFragment")) {
            setTitleId(R.string.fi);
            {
                final SearchEngineList engineList = SearchEngineUtil.getEngineList();
                // If the engine list or its array is missing, the method returns the rows built so
                // far. The title is already set, but no choice rows, custom row or closing row are
                // added.
                if (engineList == null) {
                    return items;
                }
                if (engineList.searchEngineItems == null) {
                    return items;
                }

                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int i) {
                        // Any built-in pick turns custom search off first. This happens even when
                        // the pick is then dropped because of a bad index or an empty id.
                        AppSettings.setUseCustomSearch(false);
                        if (engineList.searchEngineItems != null) {
                            // The row position i is used as the array index. This works because
                            // the listing loop stops at the first incomplete engine, so rows match
                            // a prefix of the array.
                            if (i >= engineList.searchEngineItems.length) {
                                return;
                            }
                            SearchEngineItem engineItem = engineList.searchEngineItems[i];
                            if (engineItem != null) {
                                if (TextUtils.isEmpty(engineItem.id)) {
                                    return;
                                }
                                // The id is saved, SearchEngineUtil is reset,
                                // EVENT_SEARCH_CONFIG_CHANGED is sent and the list is rebuilt, in
                                // that order.
                                AppSettings.setSearchEngine(engineItem.id);
                                SearchEngineUtil.reset();
                                EventBus.getInstance().dispatchEvent("EVENT_SEARCH_CONFIG_CHANGED", null);
                                refreshItems();
                            }
                        }
                    }
                });

                final String id = AppSettings.getSearchEngine();
                // selectedIndex defaults to 0, so the first engine is ticked when the saved id is
                // empty or matches no listed engine.
                int selectedIndex = 0;
                for (int i = 0; i < engineList.searchEngineItems.length; ++i) {
                    final SearchEngineItem engineItem = engineList.searchEngineItems[i];
                    // The loop stops at the first engine that is null or lacks an id or name.
                    // Later engines are not listed, even if they are complete.
                    if (engineItem == null || TextUtils.isEmpty(engineItem.id) || TextUtils.isEmpty(engineItem.name)) {
                        break;
                    } else {
                        if (!TextUtils.isEmpty(id) && id.equals(engineItem.id)) {
                            selectedIndex = i;
                        }
                        choiceGroup.addItem(0, 0, engineItem.name);
                    }
                }

                boolean useCustome = AppSettings.isUseCustomSearch();
                // While custom search is on, select gets -1 instead of the saved engine index. -1
                // matches no row position 0 to n-1.
                if (!useCustome) {
                    choiceGroup.select(selectedIndex);
                } else {
                    choiceGroup.select(-1);
                }
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
                items.add(new SettingItem2(0, ""));
                {
                    // The custom row's detail text is R.string.h5 only while custom search is
                    // active, and null otherwise. Clicking opens a dialog whose edit field is
                    // prefilled with the saved template.
                    final ActionItem actionItem = new ActionItem(0, 0, ResourceUtil.getString2(R.string.aq),
                            useCustome
                                    ? ResourceUtil.getString2(R.string.h5)
                                    : null,
                            new ActionItem.ActionListener() {
                                @Override
                                public void onAction() {
                                    final ItemDialog itemDialog = new ItemDialog(getSafeActivity());
                                    itemDialog.setTitle(R.string.aq);
                                    final EditItem editItem = new EditItem(AppSettings.getCustomSearch(), null);
                                    itemDialog.addItem(editItem);
                                    itemDialog.addItem(new PairedButtonItem(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            itemDialog.dismiss();
                                        }
                                    }, ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EditText editText = editItem.getEditText();
                                            if (editText != null) {
                                                String newEngine = (editText.getText().toString());

                                                // The empty check runs on the raw text. Input of
                                                // only spaces passes it, trims to "", then fails the
                                                // "%s" check below.
                                                if (StringUtils.isEmpty(newEngine)) {
                                                    ToastUtils.showToastRes(R.string.cl);
                                                } else {
                                                    newEngine = newEngine.trim();
                                                    boolean isOK = false;
                                                    try {
                                                        isOK = newEngine.contains("%s") && UrlUtils.isValidUrl(newEngine) && (Uri.parse(String.format(newEngine, "test")) != null);
                                                    } catch (Throwable e) {
                                                    }
                                                    if (!isOK) {
                                                        ToastUtils.showToastRes(R.string.cl);
                                                        // On rejection a toast and an alert with fixed help
                                                        // text and a sample template both appear. The edit
                                                        // dialog stays open so the text can be corrected.
                                                        AlertDialog dialog = new AlertDialog(getSafeActivity());
                                                        dialog.setTitle(R.string.gj);
                                                        dialog.setContent(
                                                                "请参考以下格式:\r\n"
                                                                        + "\r\n"
                                                                        + "https://www.google.com/#q=%s\r\n"
                                                                        + "\r\n"
                                                                        + "你需要知道:\r\n"
                                                                        + "1.必须是正确的Url(网址)格式\r\n"
                                                                        + "2.用%s表示搜索词\r\n"
                                                        );
                                                        dialog.show();
                                                    } else {
                                                        // On success the template is saved before the custom
                                                        // flag is set. The choice group is unticked, the
                                                        // list rebuilt, the dialog closed, SearchEngineUtil
                                                        // reset, and EVENT_SEARCH_CONFIG_CHANGED sent.
                                                        AppSettings.setCustomSearch(newEngine);
                                                        AppSettings.setUseCustomSearch(true);
                                                        choiceGroup.select(-1);
                                                        refreshItems();
                                                        itemDialog.dismiss();
                                                        SearchEngineUtil.reset();
                                                        EventBus.getInstance().dispatchEvent("EVENT_SEARCH_CONFIG_CHANGED", null);
                                                    }
                                                }
                                            }
                                        }
                                    }));
                                    itemDialog.show();
                                }
                            }
                    );
                    items.add(actionItem);
                }
            }

            last = new SettingItem2(0, "");
        }

        //ToolkitSettingFragment
        else if (isFragmentEnabled("ToolkitSettingFragment")) {
            setTitleId(R.string.cu);
            {
                items.add(new SettingItem2(0, ""));
                // Each toolkit switch saves its own model and publishes the same event name,
                // EVENT_TOOLKIT_CONFIG_CHANGED, which carries no hint of which switch changed.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.ln), AppSettings.toolkitQRScanModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitQRScanModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.pi), AppSettings.toolkitShareModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitShareModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.lt), AppSettings.toolkitAdMarkModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitAdMarkModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.ep), AppSettings.toolkitReaderModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitReaderModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.n4), AppSettings.toolkitPictureModeModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitPictureModeModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.jg), AppSettings.toolkitFindInPageModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitFindInPageModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.p0), AppSettings.toolkitSavePageModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitSavePageModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.pu), AppSettings.toolkitTranslateModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitTranslateModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.pz), AppSettings.toolkitViewSourceModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitViewSourceModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.f3), AppSettings.toolkitResourceModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitResourceModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.hh), AppSettings.toolkitAddHomeModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitAddHomeModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));

                items.add(new SettingItem2(0, ""));
                // The switch is followed by a plain row with R.string.fz, a text row under it.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.fy), AppSettings.toolkitSkynetModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.toolkitSkynetModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));

                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.fz)));

                items.add(new SettingItem2(0, ""));

                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.lg), null, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        //open file manager to choose file
                        FileChooserFragment fileChooserFragment =
                                new FileChooserFragment();
                        fileChooserFragment.setTitleId(R.string.fj);
                        fileChooserFragment.setRootDir(Environment.getExternalStorageDirectory());
                        fileChooserFragment.setMode(1);

                        fileChooserFragment.setResultListener(new FileChooserListener() {

                            @Override
                            public void onLeave(int type, Object data) {

                            }

                            @Override
                            public void onResult(int type, Object data) {
                                // Only result type 1 is handled. Other types, and onLeave, do
                                // nothing.
                                switch (type) {
                                    case 1:
                                        File file = (File) data;
                                        if (data != null) {
                                            String url = "file://" + file.getAbsolutePath();
                                            final BookmarkImportFragment fragment = new BookmarkImportFragment();
                                            fragment.importUrl = url;
                                            pushPage(fragment);
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });
                        pushPage(fileChooserFragment);
                    }
                }));

                // Toggling this switch saves the home "more" flag and publishes the toolkit event
                // used by the switches above. The text row after it holds R.string.jq.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.jp), AppSettings.showHomeMoreModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.showHomeMoreModel.setValue(checked);
                        EventBus.getInstance().publish("EVENT_TOOLKIT_CONFIG_CHANGED");
                    }
                }));
                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.jq)));

                items.add(new SettingItem2(0, ""));
                // Only remote rows whose id is 80001 are inserted here, shown even if the config
                // hides them by default, between the spacer and the debug console switch.
                addRemoteItemsById(items, 80001);

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.ps), AppSettings.debugConsoleModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.debugConsoleModel.setValue(checked);
                        // The debug console switch saves its flag, opens or closes the "vconsole"
                        // plugin to match, and publishes EVENT_DEBUG_CONSOLE_CONFIG_UPDATE.
                        PluginManager.getInstance().setPluginOpen("vconsole", checked);
                        EventBus.getInstance().publish("EVENT_DEBUG_CONSOLE_CONFIG_UPDATE");
                    }
                }));
                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.pt)));
            }
            last = new SettingItem2(0, "");
        }

        //UaSettingFragment
        else if (isFragmentEnabled("UaSettingFragment")) {
            setTitleId(R.string.gq);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // A preset pick turns the custom user agent off, saves the position 0 to 3
                        // as the UA index, rebuilds the list and sends
                        // EVENT_UA_CONFIGURATION_CHANGED.
                        AppSettings.setUseCustomUa(false);
                        AppSettings.setWebViewUa(position);
                        refreshItems();
                        EventBus.getInstance().dispatchEvent("EVENT_UA_CONFIGURATION_CHANGED", null);
                    }
                }).addItem(0, 0, AppSettings.getUaName(getResources(), 0)).addItem(0, 0, AppSettings.getUaName(getResources(), 1)).addItem(0, 0, AppSettings.getUaName(getResources(), 2)).addItem(0, 0, AppSettings.getUaName(getResources(), 3));
                boolean useCustomePersonalUa = AppSettings.isUseCustomUa();
                if (!useCustomePersonalUa) {
                    // The saved UA index is used as the row position, so the four labels must stay
                    // in index order. While a custom UA is on, -1 is passed and no preset row is
                    // ticked.
                    choiceGroup.select(AppSettings.getWebViewUa());
                } else {
                    choiceGroup.select(-1);
                }
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
                items.add(new SettingItem2(0, ""));
                {
                    // The custom UA row shows R.string.h5 only while the custom user agent is
                    // active. Its dialog is prefilled with the saved custom string.
                    final ActionItem actionItem = new ActionItem(0, 0, ResourceUtil.getString2(R.string.ar),
                            useCustomePersonalUa
                                    ? ResourceUtil.getString2(R.string.h5)
                                    : null,
                            new ActionItem.ActionListener() {
                                @Override
                                public void onAction() {
                                    final ItemDialog itemDialog = new ItemDialog(getSafeActivity());
                                    itemDialog.setTitle(R.string.ar);
                                    final EditItem editItem = new EditItem(AppSettings.getCustomUa(), null);
                                    itemDialog.addItem(editItem);
                                    itemDialog.addItem(new PairedButtonItem(ResourceUtil.getString2(R.string.ig), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            itemDialog.dismiss();
                                        }
                                    }, ResourceUtil.getString2(R.string.mw), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            EditText editText = editItem.getEditText();
                                            if (editText != null) {
                                                // The text is saved exactly as typed, with no trim
                                                // and no empty check, and the custom flag is turned
                                                // on. The list is then rebuilt before the dialog
                                                // closes and the UA event is sent.
                                                String newUA = (editText.getText().toString());
                                                AppSettings.setCustomUa(newUA);
                                                AppSettings.setUseCustomUa(true);
                                                choiceGroup.select(-1);
                                                refreshItems();
                                                itemDialog.dismiss();
                                                EventBus.getInstance().dispatchEvent("EVENT_UA_CONFIGURATION_CHANGED", null);
                                            }
                                        }
                                    }));
                                    itemDialog.show();
                                }
                            }
                    );
                    items.add(actionItem);
                }
            }

            last = new SettingItem2(0, "");
        } else if (isFragmentEnabled("AddressBarSettingFragment")) {
            setTitleId(R.string.s);
            {
                final ChoiceGroup choiceGroup = new ChoiceGroup(new ChoiceGroup.GroupListener() {
                    @Override
                    public void onRefresh() {
                        refresh();
                    }

                    @Override
                    public void onItemSelected(ChoiceItem item, int position) {
                        // The position is saved as the address bar mode and also copied into
                        // StorageManager.storageMode, so both hold the same index.
                        AppSettings.setAddressBarMode(position);
                        StorageManager.storageMode = position;
                    }
                }).addItem(0, 0, AppSettings.getSearchModeLabel(0)).addItem(0, 0, AppSettings.getSearchModeLabel(1)).addItem(0, 0, AppSettings.getSearchModeLabel(2));
                choiceGroup.select(AppSettings.getAddressBarMode());
                items.add(new SettingItem2(0, ""));
                items.addAll(choiceGroup.getItems());
            }

            last = new SettingItem2(0, "");
        } else if (isFragmentEnabled("GeneralSettingFragment")) {
            setTitleId(R.string.pb);
            {
                items.add(new SettingItem2(0, ""));

                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.hj)));
                // The detail text uses the same label lookup as the address bar page, so it shows
                // the mode ticked there.
                final String addressBarMode = AppSettings.getSearchModeLabel(AppSettings.getAddressBarMode());
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.s), addressBarMode, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("AddressBarSettingFragment"));
                    }
                }));

                final String screenModeName = AppSettings.getRenderingModeLabel(AppSettings.getFullScreenModeIndex());
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.c7), screenModeName, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("FullScreenModeSettingFragment"));
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.p9), AppSettings.fullScreenModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.fullScreenModel.setValue(checked);
                        // The full-screen flag is saved, then read back and applied to the page's
                        // activity right away. When the page has no activity, only the saved value
                        // changes.
                        FrameActivity activity = getPageActivity();
                        if (activity != null) {
                            activity.setFullScreen(AppSettings.fullScreenModel.getValue());
                        }
                    }
                }));

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.h3), AppSettings.webViewProgressBarModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.webViewProgressBarModel.setValue(checked);
                    }
                }));

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.lh), AppSettings.searchHistoryModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.searchHistoryModel.setValue(checked);
                    }
                }));

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.fp), AppSettings.searchClipboardModel.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.searchClipboardModel.setValue(checked);
                    }
                }));

                items.add(new SettingItem2(0, ""));

                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.pa)));

                final String rederMode = AppSettings.getCloseModeLabel(AppSettings.getRenderingMode());
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.eq), rederMode, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("RenderSettingFragment"));
                    }
                }));

                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.cg), AppSettings.isImmersiveBrowsing(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setImmersiveBrowsing(checked);
                    }
                }));

                // The status bar and navigation bar switches are offered only on API level 19 or
                // higher. On older systems the rows are left out and their stored values are not
                // shown.
                if (Build.VERSION.SDK_INT >= 19) {
                    items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.ph), AppSettings.shadowForStatusBar.getValue(), new SwitchItem.CheckListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton cb, boolean checked) {
                            AppSettings.shadowForStatusBar.setValue(checked);
                            FrameActivity activity = getPageActivity();
                            if (activity != null) {
                                // The light flag is set on the activity before resetTheme, so the
                                // theme is rebuilt with the new value.
                                activity.statusBarLight = checked;
                                activity.resetTheme();
                            }
                        }
                    }));
                    items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.pg), AppSettings.shadowForNavigationBar.getValue(), new SwitchItem.CheckListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton cb, boolean checked) {
                            AppSettings.shadowForNavigationBar.setValue(checked);
                            FrameActivity activity = getPageActivity();
                            if (activity != null) {
                                activity.navBarLight = checked;
                                activity.resetTheme();
                            }
                        }
                    }));
                }

                items.add(new SettingItem2(0, ""));

                items.add(new SettingItem2(0, ResourceUtil.getString2(R.string.pd)));
                final String renderMode = AppSettings.getPrimaryLabel(getResources(), AppSettings.getWebViewFontSize());
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.c1), renderMode, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("FontSettingFragment"));
                    }
                }));

                // The language row shows the name of the stored locale value and opens
                // CustomLunguageSettingFragment, where the locale is chosen.
                final String locale = CustomLocaleModel.getName(AppSettings.customLocaleModel.getValue(AppState.getContext()));
                items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.lp), locale, new ActionItem.ActionListener() {
                    @Override
                    public void onAction() {
                        pushPage(SettingListFragment.newInstance("CustomLunguageSettingFragment"));
                    }
                }));
            }
            // General returns here instead of falling through, so its closing row keeps the
            // default bottom line, unlike the shared `last` row.
            items.add(new SettingItem2(0, ""));
            return items;
        } else if (isFragmentEnabled("OperationsAndGesturesSettingFragment")) {
            setTitleId(R.string.pe);
            {
                items.add(new SettingItem2(0, null));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.b4), AppSettings.isDoubleTabScroll(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setDoubleTabScroll(checked);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.e_), AppSettings.isPageVolumeScroll(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setPageVolumeScroll(checked);
                    }
                }));
                // Saving pull-to-reload is followed by EVENT_PULL_RELOAD_CONFIG_CHANGE. The
                // double-tap and volume-key switches above only save their value.
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.ek), AppSettings.isPagePullReload(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setPagePullReload(checked);
                        EventBus.getInstance().dispatchEvent("EVENT_PULL_RELOAD_CONFIG_CHANGE", null);
                    }
                }));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.e5), AppSettings.isPageGesture(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.setPageGesture(checked);
                        EventBus.getInstance().dispatchEvent("EVENT_NAV_GESTURE_CONFIGURATION_CHANGED", null);
                        // The list is rebuilt after the gesture setting changes because the
                        // gesture-mode row and its help text are added only while isPageGesture is
                        // true.
                        refreshItems();
                    }
                }));
                if (AppSettings.isPageGesture()) {
                    items.add(new ActionItem(0, 0, ResourceUtil.getString2(R.string.e9),
                            AppSettings.pageGestureModeModel.getName(),
                            new ActionItem.ActionListener() {
                                @Override
                                public void onAction() {
                                    pushPage(SettingListFragment.newInstance("GestureModeSettingFragment"));
                                }
                            }));
                    // A fixed help text row, shown only while gestures are on. It is a literal,
                    // not a resource.
                    items.add(new SettingItem2(0, "如果某些网站出现手势冲突, 滑动到底并停留2秒 "
                            + " 或者 长按前进后退按钮 可以禁用对指定网站的手势"
                    ));
                }
                items.add(new SettingItem2(0, null));
                items.add(new SwitchItem(0, 0, ResourceUtil.getString2(R.string.pk), AppSettings.showMultiWindowCount.getValue(), new SwitchItem.CheckListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton cb, boolean checked) {
                        AppSettings.showMultiWindowCount.setValue(checked);
                        // Saving the tab-count flag is followed by publishing
                        // EVENT_WEB_TAG_COUNT_CHANGED.
                        EventBus.getInstance().publish("EVENT_WEB_TAG_COUNT_CHANGED");
                    }
                }));
                items.add(new SettingItem2(0, null));
            }
            // OperationsAndGestures returns without the shared closing row. Its last row is the
            // null-title row above.
            return items;
        } else {
            // Unknown tags, and the Browse and Clear pages, return here with whatever rows were
            // added before the chain.
            return items;
        }

        // Every chain branch that reaches this point ends with one closing row that has no bottom
        // line.
        last.setShowBottomLine(false);
        items.add(last);

        return items;
    }

    /**
     * Compares the stored tag with the given page tag through StringUtil.isSame. createItems calls
     * it once per page name until a branch matches.
     */
    private boolean isFragmentEnabled(String tag) {
        return StringUtil.isSame(fragmentTag, tag);
    }
}
