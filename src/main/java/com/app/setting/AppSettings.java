/*
 * Holds the app's settings as static accessors over two stores: the Prefs utility, and a private
 * SharedPreferences file named "NAME_SETTING_CONFIG" reached through a weakly held application
 * context set by setContext. Many boolean getters memoise their value in an int field, where -1
 * means not yet read, 0 false and 1 true. The matching setter writes the store, resets the field
 * to -1 and calls the getter so the cache reloads at once. Setters that affect the web view also
 * raise webConfigChanged and dispatch "EVENT_WEB_CONFIG_CHANGED" on the EventBus; callers poll
 * that flag through consumeWebConfigChanged. Label helpers turn stored integer indices into
 * resource strings, and shared ConfigModel instances are exposed as public constants.
 */
package com.app.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.webkit.WebSettings;

import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.pelmebex.event.EventBus;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.setting.config.ConfigModel;
import com.z28j.setting.config.CustomLocaleModel;
import com.z28j.setting.config.NoPictureModel;
import com.z28j.setting.config.OpenIntentModel;
import com.z28j.setting.config.PageGestureModeModel;

import java.lang.ref.WeakReference;

/**
 * All state is static, so every caller in the process shares one set of caches and flags.
 */
public class AppSettings {

	/**
	 * Null until setContext runs. While it is null or cleared, the private read helpers return
	 * their defaults and the save helpers write nothing.
	 */
	private static WeakReference<Context> appContextRef;

	/**
	 * Set to true by setWebViewFontSize and setWebViewUa, and cleared only by
	 * consumeWebConfigChanged.
	 */
	private static boolean webConfigChanged;
	private static boolean immersiveChanged;

	/**
	 * Tri-state cache used by the boolean getters below: -1 means the store has not been read, 0
	 * means false and 1 means true. Each getter reads once and then serves the field until its
	 * setter resets it to -1.
	 */
	private static int httpsIconCache = -1;
	private static int forbidAlertCache = -1;
	private static int noFootprintCache = -1;
	private static int superWebCacheCache = -1;
	private static int superBlockCache = -1;
	private static int doNotTrackCache = -1;
	private static int hiddenIdentityCache = -1;
	private static int reservedCache = -1;
	private static int reservedCache2 = -1;
	private static int autoReopenCache = -1;
	private static int imageBrowseVolumeCache = -1;
	private static int fullScreenModeCache = -1;
	private static int autoMiniBarCache = -1;
	private static int reservedCache3 = -1;
	private static int showIconTitleCache = -1;
	private static int pageGestureCache = -1;
	private static int immersiveCache = -1;
	private static int smoothModeCache = -1;
	private static int doubleTabScrollCache = -1;
	private static int pageVolumeScrollCache = -1;
	private static int pagePullReloadCache = -1;
	/**
	 * String caches use null as "not yet read", so a value that comes back as null is read again
	 * on every call.
	 */
	private static String searchEngineCache;
	private static String customUaCache;
	private static int customSearchFlagCache = -1;
	private static String customSearchCache;

	/**
	 * Shared model instances built with a key string and a default value; for example,
	 * miniMenuModel uses key "MiniMenuModel_1" with default false.
	 */
	public static final OpenIntentModel openIntentModel = new OpenIntentModel();
	public static final ConfigModel<Boolean> miniMenuModel = new ConfigModel<>("MiniMenuModel_1", false);
	public static final ConfigModel<Boolean> searchHistoryModel = new ConfigModel<>("SearchHistoryModel", true);
	public static final ConfigModel<String> crownModel = new ConfigModel<>("CrownModel", null);
	public static final ConfigModel<Boolean> autoSyncBookmarksModel = new ConfigModel<>("AutoSyncBookmarksModel", true);
	public static final ConfigModel<Boolean> webViewProgressBarModel = new ConfigModel<>("WebViewProgressBarModel", true);
	public static final PageGestureModeModel pageGestureModeModel = new PageGestureModeModel();
	public static final ConfigModel<Boolean> toolkitQRScanModel = new ConfigModel<>("ToolkitQRScanModel", true);
	public static final ConfigModel<Boolean> toolkitAdMarkModel = new ConfigModel<>("ToolkitADMarkModel", true);
	public static final ConfigModel<Boolean> toolkitShareModel = new ConfigModel<>("ToolkitShareModel", true);
	public static final ConfigModel<Boolean> toolkitResourceModel = new ConfigModel<>("ToolkitResourceModel", false);
	public static final ConfigModel<Boolean> toolkitSkynetModel = new ConfigModel<>("ToolkitSkynetModel", false);
	public static final ConfigModel<Boolean> toolkitAddHomeModel = new ConfigModel<>("ToolkitAddHomeModel", false);
	public static final ConfigModel<Boolean> toolkitReaderModel = new ConfigModel<>("ToolkitReaderModel", true);
	public static final ConfigModel<Boolean> toolkitTranslateModel = new ConfigModel<>("ToolkitTranslateModel", false);
	public static final ConfigModel<Boolean> toolkitPictureModeModel = new ConfigModel<>("ToolkitPictureModeModel", false);
	public static final ConfigModel<Boolean> toolkitFindInPageModel = new ConfigModel<>("ToolkitFindInPageModel", false);
	public static final ConfigModel<Boolean> toolkitSavePageModel = new ConfigModel<>("ToolkitSavePageModel", false);
	public static final ConfigModel<Boolean> toolkitViewSourceModel = new ConfigModel<>("ToolkitViewSourceModel", false);
	public static final NoPictureModel noPictureModel = new NoPictureModel();
	public static final ConfigModel<Boolean> skynetModel = new ConfigModel<>("SkynetModel", false);
	public static final ConfigModel<Integer> homeGridCellWidthModel = new ConfigModel<>("HomeGridCellWidthModel", 100);
	public static final ConfigModel<Integer> homeGridCellWidthHorModel = new ConfigModel<>("HomeGridCellWidthHorModel", 100);
	public static final CustomLocaleModel customLocaleModel = new CustomLocaleModel();
	public static final ConfigModel<Boolean> searchClipboardModel = new ConfigModel<>("SearchClipboardModel", true);
	public static final ConfigModel<Integer> readerFontSizeModel = new ConfigModel<>("ReaderFontSizeModel", 16);
	public static final ConfigModel<String> readerThemeModel = new ConfigModel<>("ReaderThemeModel", null);
	public static final ConfigModel<Integer> spModel = new ConfigModel<>("SPModel", 0);
	public static final ConfigModel<Boolean> showHomeMoreModel = new ConfigModel<>("ShowHomeMoreModel", false);
	public static final ConfigModel<Boolean> fullScreenModel = new ConfigModel<>("FullScreenModel", false);
	public static final ConfigModel<Boolean> debugConsoleModel = new ConfigModel<>("DebugConsoleModel", false);

	public static final ConfigModel<Integer> themeIndexModel = new ConfigModel<>("ThemeIndexModel", 0);

	// 主体中白天/夜间模式的配置
	public static final ConfigModel<Boolean> nightModeModel = new ConfigModel<>("NightModeModel", false);

	// 状态栏的阴影配置
	public static final ConfigModel<Boolean> shadowForStatusBar = new ConfigModel<>("ShadowForStatusBar", false);
	// 底部虚拟键盘的阴影配置
	public static final ConfigModel<Boolean> shadowForNavigationBar = new ConfigModel<>("ShadowForNavigationBar", false);
	// 窗口管理按钮上显示窗口的数量
	public static final ConfigModel<Boolean> showMultiWindowCount = new ConfigModel<>("ShowMultiWindowCount", true);

	// Adblocker服务状态标识
	public static final ConfigModel<Boolean> adBlockOpenModel=new ConfigModel<>("KEY_ADBLOCK_OPEN",false);
	// 显示AdBlock消息提示
	public static final ConfigModel<Boolean> showAdBlockTips=new ConfigModel<>("ShowAdBlockTips",true);
	// 当SSL/TLS报错时是否提示用户注意
	public static final ConfigModel<Boolean> showSslErrorAlert=new ConfigModel<>("ShowSslErrorAlert",false);
	public static final ConfigModel<Boolean> showSslErrorAlertDefaultOpen=new ConfigModel<>("ShowSslErrorAlertDefaultOpen",true);

	/**
	 * Defaults to true when nothing is stored. The first call reads Prefs, and later calls return
	 * the cached 1 or 0.
	 */
	public static boolean isImmersiveBrowsing() {
		if (immersiveCache < 0) {
			immersiveCache = Prefs.getBoolean("KEY_ImmersiveBrowsing", true) ? 1 : 0;
		}
		return immersiveCache > 0;
	}

	public static boolean isSmoothMode() {
		if (smoothModeCache < 0) {
			smoothModeCache = Prefs.getBoolean("KEY_SMOOTH_MODE", false) ? 1 : 0;
		}
		return smoothModeCache > 0;
	}

	public static boolean isDoubleTabScroll() {
		if (doubleTabScrollCache < 0) {
			doubleTabScrollCache = Prefs.getBoolean("KEY_DOUBLE_TAB_SCROLL", false) ? 1 : 0;
		}
		return doubleTabScrollCache > 0;
	}

	public static boolean isPageVolumeScroll() {
		if (pageVolumeScrollCache < 0) {
			pageVolumeScrollCache = Prefs.getBoolean("KEY_PAGE_VOLUMN_SCROLL", false) ? 1 : 0;
		}
		return pageVolumeScrollCache > 0;
	}

	public static boolean isPagePullReload() {
		if (pagePullReloadCache < 0) {
			pagePullReloadCache = Prefs.getBoolean("KEY_PAGE_PULL_RELOAD", true) ? 1 : 0;
		}
		return pagePullReloadCache > 0;
	}

	/**
	 * Reads the private settings file, not Prefs. The default is null, so the result stays null
	 * and the file is read again on each call until a value has been saved.
	 */
	public static String getSearchEngine() {
		if (searchEngineCache == null) {
			searchEngineCache = readString("KEY_SEARCH_ENGINE_SELECTED", null);
		}
		return searchEngineCache;
	}

	/**
	 * Cached after the first read. If it is first called before setContext, the default false is
	 * cached and kept until setUseCustomSearch resets it.
	 */
	public static boolean isUseCustomSearch() {
		if (customSearchFlagCache < 0) {
			customSearchFlagCache = readBoolean("KEY_USE_CUSTOM_SEARCH", false) ? 1 : 0;
		}
		return customSearchFlagCache > 0;
	}

	/**
	 * Falls back to a search URL template containing "%s" when no template is stored in Prefs.
	 */
	public static String getCustomSearch() {
		if (customSearchCache == null) {
			customSearchCache = Prefs.getString("KEY_CUSTOM_SEARCH", "https://www.google.com/#q=%s");
		}
		return customSearchCache;
	}

	/**
	 * Returns defaultValue when the key is null, no context was set, or the weakly held context
	 * has been collected. Otherwise it reads the int from the private "NAME_SETTING_CONFIG" file
	 * opened in MODE_PRIVATE.
	 */
	private static int readInt(String name, int defaultValue){
		if(name==null) return defaultValue;
		if(appContextRef==null) return defaultValue;
		Context context = appContextRef.get();
		if(context==null)return defaultValue;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE);
		return s.getInt(name,defaultValue);
	}

	public static String getPrimaryLabel(Resources res, int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.br);
			case 1:
				return ResourceUtil.getString2(R.string.bq);
			case 2:
				return ResourceUtil.getString2(R.string.bp);
			case 3:
				return ResourceUtil.getString2(R.string.bn);
			case 4:
				return ResourceUtil.getString2(R.string.bo);
		}
		// Out-of-range values, such as -1 or 5, get the same label as index 2.
		return ResourceUtil.getString2(R.string.bp);
	}

	/**
	 * Reads through Prefs, so the caller-supplied default is returned when no location has been
	 * stored.
	 */
	public static String getDownloadLocation(String defaultLocation) {
		return Prefs.getString("KEY_CUSTOM_DOWNLOAD_LOCATION", defaultLocation);
	}

	/**
	 * Stores the index in the private file without caching it, marks the web configuration as
	 * changed and notifies listeners with a null payload. getWebViewFontSize and getWebTextSize
	 * read the index back.
	 */
	public static void setWebViewFontSize(int idx) {
		saveInt("KEY_WebviewFontSize",idx);
		webConfigChanged = true;
		EventBus.getInstance().dispatchEvent("EVENT_WEB_CONFIG_CHANGED", null);
	}

	/**
	 * Keeps only the application context, so a short-lived context such as an Activity passed here
	 * is not retained. It must run before the private read and save helpers can reach the file,
	 * and a null argument throws NullPointerException.
	 */
	public static void setContext(Context context) {
		appContextRef=new WeakReference<>(context.getApplicationContext());
	}
	/**
	 * Does nothing when the key or value is null or no context is available, so a save made before
	 * setContext is lost.
	 */
	private static void saveBoolean(String key,Boolean value){
		if(key==null) return;
		if(value==null)return;
		if(appContextRef==null) return;
		Context context=appContextRef.get();
		if(context==null)return;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=s.edit();
		editor.putBoolean(key,value);
		// commit writes synchronously on the calling thread, so the value is persisted before this
		// method returns.
		editor.commit();
	}

	private static void saveInt(String key,Integer value){
		if(key==null) return;
		if(value==null)return;
		if(appContextRef==null) return;
		Context context=appContextRef.get();
		if(context==null)return;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=s.edit();
		editor.putInt(key,value);
		editor.commit();
	}

	private static void saveString(String key,String value){
		if(key==null) return;
		if(value==null)return;
		if(appContextRef==null) return;
		Context context=appContextRef.get();
		if(context==null)return;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG",Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=s.edit();
		editor.putString(key,value);
		editor.commit();
	}

	public static void setInstallApkAutomatically(boolean installApkAutomatically) {
		saveBoolean("KEY_InstallApkAutomatically",installApkAutomatically);
	}

	/**
	 * Returns true at most once per change: the first call after a web setting changes clears the
	 * flag, so two pollers cannot both observe the same change.
	 */
	public static boolean consumeWebConfigChanged() {
		if (webConfigChanged) {
			webConfigChanged = false;
			return true;
		}
		return false;
	}

	/**
	 * Same fallback rules as readInt, applied to booleans in the private file.
	 */
	private static boolean readBoolean(String name, boolean defaultValue){
		if(name==null) return defaultValue;
		if(appContextRef==null) return defaultValue;
		Context context = appContextRef.get();
		if(context==null)return defaultValue;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE);
		return s.getBoolean(name,defaultValue);
	}


	/**
	 * Read from the private file on every call, with 2 as the default.
	 */
	public static int getWebViewFontSize() {
		return readInt("KEY_WebviewFontSize",2);
	}

	/**
	 * Indices 0 to 3 map to user-agent names in the same order as the presets in getUserAgent. Any
	 * other value gets the name for 0.
	 */
	public static String getUaName(Resources res, int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.hk);
			case 1:
				return ResourceUtil.getString2(R.string.jt);
			case 2:
				return ResourceUtil.getString2(R.string.js);
			case 3:
				return ResourceUtil.getString2(R.string.n1);
		}
		return  ResourceUtil.getString2(R.string.hk);
	}

	/**
	 * Same fallback rules as readInt. A stored null cannot come from saveString, because it skips
	 * null values.
	 */
	private static String readString(String name, String defaultValue){
		if(name==null) return defaultValue;
		if(appContextRef==null) return defaultValue;
		Context context = appContextRef.get();
		if(context==null)return defaultValue;
		SharedPreferences s= context.getSharedPreferences("NAME_SETTING_CONFIG", Context.MODE_PRIVATE);
		return s.getString(name,defaultValue);
	}

	/**
	 * Works like setWebViewFontSize: it persists the index, raises webConfigChanged and dispatches
	 * the change event, so the next getUserAgent call sees the new choice.
	 */
	public static void setWebViewUa(int value) {
		saveInt("KEY_WebviewUa",value);
		webConfigChanged = true;
		EventBus.getInstance().dispatchEvent("EVENT_WEB_CONFIG_CHANGED", null);
	}

	public static void setDownloadLocation(String value) {
		Prefs.putString("KEY_CUSTOM_DOWNLOAD_LOCATION", value);
	}

	public static void setUseCustomUa(boolean value) {
		saveBoolean("KEY_USE_CUSTOM_UA",value);
	}

	/**
	 * Example: with nothing stored, getWebViewFontSize returns 2, which gives NORMAL. A stored 4
	 * gives LARGEST, and a stored 7 falls back to NORMAL.
	 */
	public static WebSettings.TextSize getWebTextSize() {
		switch (getWebViewFontSize()) {
			case 0:
				return WebSettings.TextSize.SMALLEST;
			case 1:
				return WebSettings.TextSize.SMALLER;
			case 2:
				return WebSettings.TextSize.NORMAL;
			case 3:
				return WebSettings.TextSize.LARGER;
			case 4:
				return WebSettings.TextSize.LARGEST;
		}
		return WebSettings.TextSize.NORMAL;
	}

	/**
	 * Values other than 0, 1 and 2 get the label for 0.
	 */
	public static String getSearchModeLabel(int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.a);
			case 1:
				return ResourceUtil.getString2(R.string.b);
			case 2:
				return ResourceUtil.getString2(R.string.c);
		}
		return ResourceUtil.getString2(R.string.a);
	}

	/**
	 * Writes through Prefs, drops the cached string and calls getCustomUa so the cache immediately
	 * holds the new value.
	 */
	public static void setCustomUa(String ua) {
		Prefs.putString("KEY_CUSTOM_UA", ua);
		customUaCache = null;
		getCustomUa();
	}

	public static void setShowHttpsIcon(boolean value) {
		Prefs.putBoolean("KEY_SHOW_HTTPS_ICON", value);
		httpsIconCache = -1;
		isShowHttpsIcon();
	}

	/**
	 * Read from the private file on every call with default 0. That default makes getUserAgent
	 * return null unless a custom UA is enabled.
	 */
	public static int getWebViewUa() {
		return readInt("KEY_WebviewUa",0);
	}

	/**
	 * Stored through Prefs and read back by getAddressBarMode.
	 */
	public static void setAddressBarMode(int value) {
		Prefs.putInt("KEY_AddessBarMode", value);
	}

	/**
	 * Saved in the private file. Clearing searchEngineCache makes the next getSearchEngine call
	 * read the new value.
	 */
	public static void setSearchEngine(String value) {
		saveString("KEY_SEARCH_ENGINE_SELECTED",value);
		searchEngineCache = null;
		isPagePullReload();
	}

	public static void setForbidAlert(boolean value) {
		Prefs.putBoolean("KEY_FORBID_ALERT", value);
		forbidAlertCache = -1;
		isForbidAlert();
	}

	/**
	 * The custom-UA switch takes priority over the preset index. When it is on, the stored or
	 * default custom string is returned whatever getWebViewUa holds.
	 */
	public static String getUserAgent() {
		if (isUseCustomUa()) {
			return getCustomUa();
		}

		// Example: index 2 returns the iPad Safari string and index 3 a Windows desktop Chrome
		// string. Index 0 and any unknown index return null.
		switch (getWebViewUa()) {
			case 0:
				return null;
			case 1:
				return "Mozilla/5.0 (iPhone; CPU iPhone OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E230 Safari/601.1";
			case 2:
				return "Mozilla/5.0 (iPad; CPU OS 9_3 like Mac OS X) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Mobile/13E230 Safari/601.1";
			case 3:
				return "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/49.0.2623.87 Safari/537.36";
		}
		return null;
	}

	/**
	 * Indices 0 to 4 map to five labels; other values get the label for 0.
	 */
	public static String getCloseModeLabel(int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.es);
			case 1:
				return ResourceUtil.getString2(R.string.et);
			case 2:
				return ResourceUtil.getString2(R.string.er);
			case 3:
				return ResourceUtil.getString2(R.string.eu);
			case 4:
				return ResourceUtil.getString2(R.string.cp);
		}
		return  ResourceUtil.getString2(R.string.es);
	}

	public static void setCustomSearch(String value) {
		Prefs.putString("KEY_CUSTOM_SEARCH", value);
		customSearchCache = null;
		getCustomSearch();
	}

	public static void setNoFootprint(boolean value) {
		Prefs.putBoolean("KEY_NO_FOOTPRINT", value);
		noFootprintCache = -1;
		isNoFootprint();
	}

	public static void setRenderingMode(int value) {
		Prefs.putInt("KEY_RenderingMode", value);
	}

	public static void setSuperWebCache(boolean value) {
		Prefs.putBoolean("KEY_SUPER_WEB_CACHE", value);
		superWebCacheCache = -1;
		isSuperWebCache();
	}

	/**
	 * Not cached: read from the private file on each call, with default true.
	 */
	public static boolean isInstallApkAutomatically() {
		return readBoolean("KEY_InstallApkAutomatically",true);
	}

	/**
	 * Saved in the private file; the cache is then reset and reloaded by getFullScreenModeIndex.
	 */
	public static void setFullScreenModeIndex(int value) {
		saveInt("KEY_FULL_SCREEN_MODE_INDEX",value);
		fullScreenModeCache = -1;
		getFullScreenModeIndex();
	}

	public static void setSuperBlock(boolean value) {
		Prefs.putBoolean("KEY_SUPER_BLOCK", value);
		superBlockCache = -1;
		isSuperBlock();
	}

	/**
	 * Always returns false.
	 */
	public static boolean isReservedFlag() {
		return false;
	}

	/**
	 * Indices 0 and 1 have their own labels. Index 2 and any other value share one label.
	 */
	public static String getRenderingModeLabel(int value) {
		switch (value) {
			case 0:
				return ResourceUtil.getString2(R.string.x);
			case 1:
				return ResourceUtil.getString2(R.string.a0);
			case 2:
				return ResourceUtil.getString2(R.string.dg);
		}
		return ResourceUtil.getString2(R.string.dg);
	}

	public static void setDoNotTrack(boolean value) {
		Prefs.putBoolean("KEY_DO_NOT_TRACK", value);
		doNotTrackCache = -1;
		isDoNotTrack();
	}

	/**
	 * Not cached: read from the private file on each call with default false. The string itself
	 * comes from Prefs through getCustomUa.
	 */
	public static boolean isUseCustomUa() {
		return readBoolean("KEY_USE_CUSTOM_UA",false);
	}

	/**
	 * Falls back to a fixed mobile user-agent string when none is stored in Prefs. The result
	 * stays cached until setCustomUa clears it.
	 */
	public static String getCustomUa() {
		if (customUaCache == null) {
			customUaCache = Prefs.getString("KEY_CUSTOM_UA", "Mozilla/5.0 (BlackBerry; U; BlackBerry 9800; en) AppleWebKit/534.1+ (KHTML, like Gecko) Version/6.0.0.337 Mobile Safari/534.1+");
		}
		return customUaCache;
	}

	public static void setHiddenIdentity(boolean value) {
		Prefs.putBoolean("KEY_HIDDEN_IDENTITY", value);
		hiddenIdentityCache = -1;
		isHiddenIdentity();
	}

	/**
	 * When no mode is stored, the default is StorageManager.storageMode as it stands at the time
	 * of the call.
	 */
	public static int getAddressBarMode() {
		return Prefs.getInt("KEY_AddessBarMode", StorageManager.storageMode);
	}

	public static void setAutoReopenLastPage(boolean value) {
		Prefs.putBoolean("KEY_AUTO_REOPEN_LAST_PAGE", value);
		autoReopenCache = -1;
		isAutoReopenLastPage();
	}

	public static void setLastClosed(boolean value) {
		Prefs.putBoolean("KEY_LAST_CLOSED", value);
	}

	public static boolean isProtectImages() {
		return Prefs.getBoolean("KEY_ProtectImages", true);
	}

	/**
	 * Uses the same key and default as isProtectImages. With nothing stored the suffix is ".jpfg";
	 * it is ".jpg" only once the flag is stored as false.
	 */
	public static String getImageSuffix() {
		if (Prefs.getBoolean("KEY_ProtectImages", true)) {
			return ".jpfg";
		}
		return ".jpg";
	}

	public static void setShowIconTitle(boolean value) {
		Prefs.putBoolean("KEY_SHOW_ICON_TITLE", value);
		showIconTitleCache = -1;
		isShowIconTitle();
	}

	public static int getRenderingMode() {
		return Prefs.getInt("KEY_RenderingMode", 0);
	}

	public static void setPageGesture(boolean value) {
		Prefs.putBoolean("KEY_PAGE_GESTURE", value);
		pageGestureCache = -1;
		isPageGesture();
	}

	/**
	 * Besides the usual write, reset and reload, this setter also sets immersiveChanged.
	 */
	public static void setImmersiveBrowsing(boolean value) {
		Prefs.putBoolean("KEY_ImmersiveBrowsing", value);
		immersiveCache = -1;
		isImmersiveBrowsing();
		immersiveChanged = true;
	}

	public static boolean isShowHttpsIcon() {
		if (httpsIconCache < 0) {
			httpsIconCache = Prefs.getBoolean("KEY_SHOW_HTTPS_ICON", true) ? 1 : 0;
		}
		return httpsIconCache > 0;
	}

	public static void setDoubleTabScroll(boolean value) {
		Prefs.putBoolean("KEY_DOUBLE_TAB_SCROLL", value);
		doubleTabScrollCache = -1;
		isDoubleTabScroll();
	}

	public static boolean isForbidAlert() {
		if (forbidAlertCache < 0) {
			forbidAlertCache = Prefs.getBoolean("KEY_FORBID_ALERT", false) ? 1 : 0;
		}
		return forbidAlertCache > 0;
	}

	public static void setPageVolumeScroll(boolean value) {
		Prefs.putBoolean("KEY_PAGE_VOLUMN_SCROLL", value);
		pageVolumeScrollCache = -1;
		isPageVolumeScroll();
	}

	public static boolean isNoFootprint() {
		if (noFootprintCache < 0) {
			noFootprintCache = Prefs.getBoolean("KEY_NO_FOOTPRINT", false) ? 1 : 0;
		}
		return noFootprintCache > 0;
	}

	public static void setPagePullReload(boolean value) {
		Prefs.putBoolean("KEY_PAGE_PULL_RELOAD", value);
		pagePullReloadCache = -1;
		isPagePullReload();
	}

	public static boolean isSuperWebCache() {
		if (superWebCacheCache < 0) {
			superWebCacheCache = Prefs.getBoolean("KEY_SUPER_WEB_CACHE", false) ? 1 : 0;
		}
		return superWebCacheCache > 0;
	}

	/**
	 * Unlike most boolean setters, this one writes the private file, which matches
	 * isUseCustomSearch reading from it.
	 */
	public static void setUseCustomSearch(boolean value) {
		saveBoolean("KEY_USE_CUSTOM_SEARCH",value);
		customSearchFlagCache = -1;
		isUseCustomSearch();
	}

	/**
	 * Defaults to true when nothing is stored in Prefs.
	 */
	public static boolean isSuperBlock() {
		if (superBlockCache < 0) {
			superBlockCache = Prefs.getBoolean("KEY_SUPER_BLOCK", true) ? 1 : 0;
		}
		return superBlockCache > 0;
	}

	public static boolean isDoNotTrack() {
		if (doNotTrackCache < 0) {
			doNotTrackCache = Prefs.getBoolean("KEY_DO_NOT_TRACK", false) ? 1 : 0;
		}
		return doNotTrackCache > 0;
	}

	public static boolean isHiddenIdentity() {
		if (hiddenIdentityCache < 0) {
			hiddenIdentityCache = Prefs.getBoolean("KEY_HIDDEN_IDENTITY", false) ? 1 : 0;
		}
		return hiddenIdentityCache > 0;
	}

	public static boolean isAutoReopenLastPage() {
		if (autoReopenCache < 0) {
			autoReopenCache = Prefs.getBoolean("KEY_AUTO_REOPEN_LAST_PAGE", true) ? 1 : 0;
		}
		return autoReopenCache > 0;
	}

	public static boolean isImageBrowseVolumeEnable() {
		if (imageBrowseVolumeCache < 0) {
			imageBrowseVolumeCache = Prefs.getBoolean("KEY_IMAGE_BROWSE_VOLUME_ENABLE", true) ? 1 : 0;
		}
		return imageBrowseVolumeCache > 0;
	}

	/**
	 * Cached int from the private file with default 2. A stored value is returned exactly as
	 * stored.
	 */
	public static int getFullScreenModeIndex() {
		if (fullScreenModeCache < 0) {
			fullScreenModeCache = readInt("KEY_FULL_SCREEN_MODE_INDEX",2);
		}
		return fullScreenModeCache;
	}

	public static boolean isUseAutoMiniBar() {
		if (autoMiniBarCache < 0) {
			autoMiniBarCache = Prefs.getBoolean("KEY_USE_AUTO_MINI_BAR", true) ? 1 : 0;
		}
		return autoMiniBarCache > 0;
	}

	public static boolean isShowIconTitle() {
		if (showIconTitleCache < 0) {
			showIconTitleCache = Prefs.getBoolean("KEY_SHOW_ICON_TITLE", true) ? 1 : 0;
		}
		return showIconTitleCache > 0;
	}

	/**
	 * Defaults to true and is reloaded after setPageGesture resets the cache.
	 */
	public static boolean isPageGesture() {
		if (pageGestureCache < 0) {
			pageGestureCache = Prefs.getBoolean("KEY_PAGE_GESTURE", true) ? 1 : 0;
		}
		return pageGestureCache > 0;
	}

}
