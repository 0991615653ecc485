/*
 * Blocks ad requests by host and keeps per-host CSS selectors used to hide page elements. One
 * background task fills a domain trie from a config string and from an editable hosts file in the
 * cache directory. checkHost then queries that trie, counts hits and logs them. A second
 * background task merges selectors from the local marks file and a config JSON into blockMap,
 * which getHideSelectors serves as cached JSON arrays. New selectors wait in pendingMarks until
 * saveMarksAsync merges them into blockMap, writes the file and reloads it; until a load finishes,
 * queries return false or null.
 */
package com.meltera.adblock;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.JsonIOException;
import com.google.gson.JsonSyntaxException;
import com.garralia.feel.HomeFragment;
import com.garralia.feel.R;
import com.garralia.feel.StorageManager;
import com.z28j.gson.model.AdMarkItem;
import com.pelmebex.lifecycle.Task;
import com.pelmebex.lifecycle.TaskRunner;
import com.z28j.mango.util.AppState;
import com.z28j.mango.util.ConfigUtil;
import com.z28j.mango.util.FileUtils;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.LogUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.ResourceUtil;
import com.z28j.mango.util.StorageUtils;
import com.z28j.mango.util.StringUtils;
import com.z28j.mango.util.UrlUtils;
import com.z28j.mango.view.item.ButtonItem;
import com.z28j.mango.view.item.ItemDialog;
import com.z28j.mango.view.item.ScrollTextItem;
import com.app.setting.AppSettings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class AdBlockManager {

    /**
     * Replaced whole by the task in loadRuleSet. It is null until the first load finishes, or
     * while blocking is off, and checkHost then answers false.
     */
    private com.z28j.feel.adblock.domain.DomainTrie ruleSet;
    /**
     * Maps a host to its hide selectors. loadMarks replaces it whole; removeMark edits it in
     * place, and saveMarks merges pending selectors into it.
     */
    private Map<String, Set<String>> blockMap;
    /**
     * Selectors added since the last successful write. addPendingMark creates it lazily; a
     * successful saveMarks or clearPending sets it back to null.
     */
    private Map<String, Set<String>> pendingMarks;
    /**
     * Hits not yet added to the stored total. It is flushed to Prefs once it exceeds 20, so up to
     * 20 hits exist only in memory.
     */
    private long blockCount = 0;
    private int saveRequests = 0;
    /**
     * Read from config on first use in getJsRemoveAds; a null result is read again on the next
     * call.
     */
    private String jsRemoveAds = null;
    /**
     * Receives type 0 entries for blocked requests (host plus full URL) and type 1 entries for
     * recorded marks (host plus selector).
     */
    private AdBlockLog blockLog = new AdBlockLog();
    // 缓存host对应的css
    private Map<String, String> hostCache = new HashMap<>();

    /**
     * Holder idiom: class initialisation creates INSTANCE once, on the first getInstance call.
     */
    private static class InstanceHolder {
        public static final AdBlockManager INSTANCE = new AdBlockManager();
    }

    /**
     * Starts both background loads and returns before either finishes, so the tables are still
     * null right after construction.
     */
    public AdBlockManager() {
        loadRuleSet();
        loadMarks();
    }

    public static AdBlockManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public String getHideSelectors(String url) {
        if (blockMap == null) {
            return null;
        }

        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (TextUtils.isEmpty(host)) {
                return null;
            }

            // Only non-null results are cached, so hosts without entries are looked up in blockMap
            // on every call.
            String value = hostCache.get(host);
            if (value != null) {
                return value;
            }

            Set<String> select = blockMap.get(host);
            if (select == null) {
                return null;
            }

            String result = JsonUtil.toJson(select);
            hostCache.put(host, result);
            return result;
        } catch (Throwable ignored) {

        }

        return null;
    }

    /**
     * Adds every line that is non-blank and not starting with "#" to the trie, trimmed and
     * lowercased; for example "  Ads.Example.com " becomes "ads.example.com". Returns true once
     * the reader is exhausted, even if no rule was added; IOException reaches the caller.
     */
    private boolean loadRulesFromReader(com.z28j.feel.adblock.domain.DomainTrie ruleSet, BufferedReader reader) throws IOException {
        if (ruleSet == null || reader == null) {
            return false;
        }

        String line = "";
        while (true) {
            line = reader.readLine();
            if (line == null) break;
            if (TextUtils.isEmpty(line)) {
                continue;
            }

            String temp = line.trim();
            // Whitespace-only lines pass the first check and are dropped here, after trimming.
            if (TextUtils.isEmpty(temp)) continue;
            if (temp.startsWith("#")) continue;
            // Lowercasing here pairs with checkHost, which lowercases the host before the lookup.
            ruleSet.add(temp.toLowerCase());
        }

        return true;
    }

    /**
     * A missing path or a directory gives false, and any read failure becomes false. Rules added
     * before a failure stay in the trie, and the reader is closed on every path.
     */
    private boolean loadRulesFromFile(com.z28j.feel.adblock.domain.DomainTrie ruleSet, File file) {
        if (!file.exists() || file.isDirectory()) return false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return loadRulesFromReader(ruleSet, reader);
        } catch (Throwable t) {
            return false;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Fetches the rule text stored in config under basePath and feeds it through the same line
     * parser as the hosts file. An empty value or any failure yields false.
     */
    private boolean loadRulesFromString(com.z28j.feel.adblock.domain.DomainTrie ruleSet, String basePath) {
        if (TextUtils.isEmpty(basePath)) {
            return false;
        }
        BufferedReader reader = null;
        try {
            String string = ConfigUtil.getString(basePath, true);
            if (TextUtils.isEmpty(string)) return false;
            ByteArrayInputStream bais = new ByteArrayInputStream(string.getBytes("UTF-8"));
            reader = new BufferedReader(new InputStreamReader(bais));
            return loadRulesFromReader(ruleSet, reader);
        } catch (Throwable t) {
            return false;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Returns false when blocking is switched off or the URI is null; otherwise it checks the
     * URI's host.
     */
    public boolean shouldBlock(Uri uri) {
        if (!AppSettings.adBlockOpenModel.getValue()) {
            return false;
        }

        if (uri == null) {
            return false;
        }

        return checkHost(uri.getHost(), uri);
    }


    /**
     * Lowercases the host and asks the trie. On a hit it increments blockCount and adds a type 0
     * log entry. The lookup time is logged only in debug mode.
     */
    public boolean checkHost(String host, Uri uri) {
        if (!AppSettings.adBlockOpenModel.getValue()) {
            return false;
        }

        if (host == null) {
            return false;
        }

        if (ruleSet == null) {
            return false;
        }
        host = host.toLowerCase();
        long start = System.currentTimeMillis();
        boolean result = ruleSet.contains(host);
        long end = System.currentTimeMillis();
        if (AppState.isDebugMode()) {
            LogUtil.logInfo("AdBlockManager", "check host cost:" + (end - start));
        }
        if (result) {
            blockCount++;
            // The 21st hit triggers a flush, which moves the count into Prefs and resets it to 0.
            if (blockCount > 20) {
                flushBlockCount();
            }
            blockLog.addLog(0, host, uri.toString(), System.currentTimeMillis());
        }

        return result;
    }

    /**
     * Parses the whole reader as one JSON array of AdMarkItem and merges it into set. A null parse
     * result gives false; exceptions reach loadMarksFromFile, which turns them into false.
     */
    private boolean loadMarksFromReader(Map<String, Set<String>> set, BufferedReader reader) {
        if (set == null) return false;
        if (reader == null) {
            return false;
        }
        AdMarkItem[] result = JsonUtil.fromJson(reader, AdMarkItem[].class);
        if (result == null) {
            return false;
        }
        return addMarks(set, result);
    }

    /**
     * First merges pendingMarks into set, which is the live blockMap when called from
     * saveMarksAsync, and evicts those hosts from hostCache. It then writes every non-blank host
     * as one item. Merged selectors stay in set even if the write fails; pendingMarks is cleared
     * only after a successful write.
     */
    private boolean saveMarks(Map<String, Set<String>> set, BufferedWriter writer) {
        if (set == null) return false;
        if (writer == null) {
            return false;
        }

        Map<String, Set<String>> local = pendingMarks;
        if (local != null) {
            for (String host : pendingMarks.keySet()) {
                if (StringUtils.isBlank(host)) {
                    continue;
                }
                Set<String> selectors = pendingMarks.get(host);
                if (selectors == null) continue;
                Set<String> data = set.get(host);
                if (data == null) {
                    data = new HashSet<>();
                    set.put(host, data);
                }
                data.addAll(selectors);
                hostCache.remove(host);
            }
        }

        // Selector order in each item follows HashSet iteration, so the written order can differ
        // between saves.
        List<AdMarkItem> items = new ArrayList<>();
        for (String host : set.keySet()) {
            if (StringUtils.isBlank(host)) {
                continue;
            }
            Set<String> selectors = set.get(host);
            if (selectors == null) continue;

            AdMarkItem item = new AdMarkItem();
            item.host = host;
            item.selectors = new String[selectors.size()];
            int i = 0;
            for (String selector : selectors) {
                item.selectors[i] = selector;
                i++;
            }
            items.add(item);
        }

        boolean result = JsonUtil.toJsonTo(items, writer);
        if (result) { // 用完之后就该清除pending
            pendingMarks = null;
        }
        return result;
    }

    /**
     * Same file handling as loadRulesFromFile: a missing path or a directory gives false, errors
     * become false, and the reader is always closed.
     */
    private boolean loadMarksFromFile(Map<String, Set<String>> set, File file) {
        if (!file.exists() || file.isDirectory()) return false;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(file));
            return loadMarksFromReader(set, reader);
        } catch (Throwable t) {
            return false;
        } finally {
            try {
                if (null != reader) {
                    reader.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * @param set  进行处理的set对象
     * @param json json字符串
     * @return 读取是否成功
     */
    private boolean loadMarksFromString(Map<String, Set<String>> set, String json) {
        // Only the two Gson exceptions are caught here; a null parse result makes addMarks return
        // false.
        if (set == null) return false;
        if (json == null) return false;
        try {
            return addMarks(set, JsonUtil.fromJson(json, AdMarkItem[].class));
        } catch (JsonIOException | JsonSyntaxException e) {
            return false;
        }
    }

    /**
     * Merges items into set, creating a selector set for each new host. Null items, items with an
     * empty host or null selectors, and blank selectors are skipped; duplicates collapse. Example:
     * {host "a.com", selectors [".x", " ", ".x"]} leaves a.com mapped to {".x"}. Hosts are used as
     * given, without trimming, and the result is true whenever both arguments are non-null.
     */
    private boolean addMarks(Map<String, Set<String>> set, AdMarkItem[] items) {
        if (set == null) return false;
        if (items == null) return false;
        for (AdMarkItem gm : items) {
            if (gm != null) {
                if (!TextUtils.isEmpty(gm.host) && gm.selectors != null) {
                    Set<String> selectors = set.get(gm.host);
                    if (selectors == null) {
                        selectors = new HashSet<>();
                        set.put(gm.host, selectors);
                    }

                    for (String sel : gm.selectors) {
                        if (StringUtils.isBlank(sel)) {
                            continue;
                        }
                        selectors.add(sel);
                    }
                }
            }
        }

        return true;
    }

    /**
     * A directory at the target path is removed and an empty file created before writing.
     * FileWriter truncates any old content, and write errors become false.
     */
    private boolean saveMarksToFile(Map<String, Set<String>> set, File file) {
        if (file.exists() && file.isDirectory()) {
            FileUtils.deleteRecursively(file);
        }

        if (!file.exists()) {
            FileUtils.createFile(file);
        }

        BufferedWriter writer = null;
        try {
            writer = new BufferedWriter(new FileWriter(file));
            return saveMarks(set, writer);
        } catch (Throwable t) {
            return false;
        } finally {
            try {
                if (null != writer) {
                    writer.close();
                }
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Adds count both to a per host-and-selector counter and to the global mark total in Prefs,
     * then logs a type 1 entry. Example: two calls with count 3 for host "a.com" and selector
     * ".ad" leave MARKBLOCK__a.com__.ad at 6. The value is added as given, so a negative count
     * lowers both totals.
     */
    public void recordMark(String url, String selector, int count) {
        if (TextUtils.isEmpty(selector)) {
            return;
        }

        String host = UrlUtils.getHost(url);
        if (TextUtils.isEmpty(host)) {
            return;
        }

        String key = String.format("MARKBLOCK__%s__%s", host, selector);
        int value = Prefs.getInt(key, 0);
        value += count;
        Prefs.putInt(key, value);

        long sumValue = Prefs.getLong("KEY_MARKBLOCK_COUNT", 0);
        sumValue += count;
        Prefs.putLong("KEY_MARKBLOCK_COUNT", sumValue);
        blockLog.addLog(1, host, selector, System.currentTimeMillis());
    }

    /**
     * When marks are not loaded yet, or the host or selector is blank, this starts another load
     * and returns false so the caller can try again. Otherwise it queues the selector under the
     * trimmed host; the selector itself is not trimmed. The selector only reaches blockMap and the
     * file through saveMarksAsync.
     */
    public boolean addPendingMark(String host, String selector) {
        if (blockMap == null || StringUtils.isBlank(host) || StringUtils.isBlank(selector)) {
            loadMarks();
            return false;
        }

        if (pendingMarks == null) {
            pendingMarks = new HashMap<>();
        }

        host = host.trim();
        Set<String> selectors = pendingMarks.get(host);
        if (selectors == null) {
            selectors = new HashSet<>();
            pendingMarks.put(host, selectors);
        }

        selectors.add(selector);
        return true;
    }

    /**
     * Edits blockMap in memory only and drops the host once its last selector is gone. It also
     * returns true when the host has no entry. A later saveMarksAsync writes the change. The
     * following reload merges the config marks again, so a selector that also comes from config
     * reappears.
     */
    public boolean removeMark(String host, String selector) {
        if (blockMap == null || selector == null) {
            return false;
        }

        Set<String> selectors = blockMap.get(host);
        if (selectors == null) return true;

        selectors.remove(selector);
        if (selectors.size() <= 0) {
            blockMap.remove(host);
        }

        return true;
    }

    public void clearLog() {
        blockLog.clearLogs();
    }

    public AdBlockLog getLog() {
        return blockLog;
    }

    /**
     * Shows every current log entry, numbered from 1 and separated by blank lines, under a title
     * that includes the URL's host. The button opens AdManagerFragment and closes the dialog. A
     * null URL shows nothing.
     */
    public void showMarkDialog(final HomeFragment fragment, String url) {
        if (url == null) {
            return;
        }

        String domain = UrlUtils.getHost(url);
        final String title = ResourceUtil.getString2(R.string.k) + "(" + domain + ")";

        // The numbering loop runs over tempList, a separate list built from getLogs' result.
        final ArrayList<String> listData = AdBlockManager.getInstance().getLog().getLogs();
        List<String> tempList = new ArrayList<>();
        tempList.addAll(listData);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        for (String item : tempList) {
            i++;
            sb.append(i + ") " + item);
            sb.append("\r\n\r\n");
        }
        final ItemDialog dialog = new ItemDialog(fragment.getSafeActivity());
        dialog.setTitleChained(title);
        dialog.addItem(new ScrollTextItem(sb.toString()));
        dialog.addItem(new ButtonItem(ResourceUtil.getString2(R.string.n),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        fragment.pushPage(new AdManagerFragment());
                        dialog.dismiss();
                    }
                }));
        dialog.show();
    }

    /**
     * Reloads only when forced and only the tables that are still null; tables that are already
     * loaded are kept as they are.
     */
    public void refresh(boolean forced) {
        if (forced && ruleSet == null) {
            loadRuleSet();
        }

        if (forced && blockMap == null) {
            loadMarks();
        }
    }

    /**
     * Does nothing while blocking is off, so ruleSet stays null until a later call made with
     * blocking on. Builds a fresh trie from the config rules, then the hosts file, then assigns it
     * in one step. checkHost keeps using the previous trie until the new one is complete.
     */
    public void loadRuleSet() {
        if (!AppSettings.adBlockOpenModel.getValue()) {
            return;
        }

        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                com.z28j.feel.adblock.domain.DomainTrie ruleSet = new com.z28j.feel.adblock.domain.DomainTrie();
                loadRulesFromString(ruleSet, "root/half_year_update/delay_host_1");
                File file = getHostsFile();
                if (file != null) {
                    loadRulesFromFile(ruleSet, file);
                }
                AdBlockManager.this.ruleSet = ruleSet;
                return null;
            }
        });

    }

    /**
     * Uses hosts.txt in the cache path and deletes a directory found at that path. When the file
     * is missing it writes comment lines and one sample host. Returns null if the file still does
     * not exist afterwards, for example when the write failed.
     */
    public File getHostsFile() {
        String path = StorageUtils.getCachePath() + File.separator + "hosts.txt";
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            //noinspection ResultOfMethodCallIgnored
            file.delete();
        }
        if (!file.exists()) {
            String str = "#开头表示是注释\r\n";
            str += "#每一行表示一个需要拦截的host\r\n";
            str += "#下面是几个拦截百度广告的host示例\r\n";
            str += "\r\n";
            str += "adscdn.baidu.com\r\n";
            FileUtils.writeString(file, str);
        }
        return file.exists() ? file : null;
    }

    /**
     * Adds the in-memory count to the stored total and zeroes it; for example, 21 in memory and
     * 100 stored leave 121 stored.
     */
    public void flushBlockCount() {
        if (blockCount > 0) {
            long pending = blockCount;
            blockCount = 0;
            pending = pending + Prefs.getLong("KEY_ADBLOCK_COUNT", 0);
            Prefs.putLong("KEY_ADBLOCK_COUNT", pending);
        }
    }

    /**
     * Zeroes only the stored totals. Up to 20 unflushed hits in blockCount are still added by the
     * next flush.
     */
    public void resetCounts() {
        Prefs.putLong("KEY_ADBLOCK_COUNT", 0L);
        Prefs.putLong("KEY_MARKBLOCK_COUNT", 0L);
    }

    /**
     * Sums the stored block total and the stored mark total; unflushed hits in blockCount are not
     * included.
     */
    public long getTotalBlockCount() {
        long count = Prefs.getLong("KEY_ADBLOCK_COUNT", 0);
        count += getMarkBlockCount();
        return count;
    }

    /**
     * Unlike loadRuleSet, this runs whether or not blocking is enabled. It reads the local marks
     * file first, then merges the config marks into the same map. A failure from either source is
     * only logged, and blockMap is still replaced, possibly with an empty map. pendingMarks is not
     * part of the new map.
     */
    public void loadMarks() {
        TaskRunner.execute(new Task() {
            @Override
            public Object doInBackground() {
                Map<String, Set<String>> set = new HashMap<>();
                File file = new File(StorageManager.admarksFile);
                if (loadMarksFromFile(set, file)) {
                    LogUtil.logInfo("AdBlock", "读取标记成功" + file.getAbsolutePath());
                } else {
                    LogUtil.logInfo("AdBlock", "读取标记失败");
                }
                // 默认的云端广告标记
                String marks = ConfigUtil.getString("root/week_update/admark");
                if (!TextUtils.isEmpty(marks)) {
                    if (loadMarksFromString(set, marks)) {
                        LogUtil.logInfo("AdBlock", "读取全局标记成功");
                    } else {
                        LogUtil.logInfo("AdBlock", "读取全局标记失败" + marks);
                    }
                }
                AdBlockManager.this.blockMap = set;
                return null;
            }
        });
    }

    /**
     * Writes blockMap, with pending selectors merged, to a uniquely named temporary file in the
     * marks directory, then moves it over the marks file. Trace: call 1 schedules a run and the
     * counter becomes 1; calls 2 and 3 before the run only raise it to 3. The run ends by lowering
     * it to 2, then resets it to 0 and calls again, which schedules one more run. So three calls
     * lead to two writes.
     */
    public void saveMarksAsync() {
        // A task is scheduled only when saveRequests is 0 or less. Every call increments the
        // counter, and each finished run decrements it; requests left over are folded into one
        // more run.
        if (saveRequests <= 0) {
            TaskRunner.execute(new Task() {
                @Override
                public Object doInBackground() {
                    // With marks not loaded yet nothing is written, but the counter bookkeeping
                    // still runs so later requests are not lost.
                    if (blockMap == null) {
                        saveRequests--;
                        if (saveRequests > 0) {
                            saveRequests = 0;
                            saveMarksAsync();
                        }
                        return null;
                    }
                    File file = new File(StorageManager.admarksFile);
                    File directory = file.getParentFile();
                    if (!directory.exists()) {
                        directory.mkdirs();
                    }

                    // 先写入临时文件，成功后再替换
                    File tmp = new File(directory.getAbsolutePath() + File.separator
                            + "tmp_" + System.currentTimeMillis() + "_" + new Random().nextLong());
                    // A failed write leaves the existing marks file untouched.
                    if (!saveMarksToFile(blockMap, tmp)) {
                        LogUtil.logInfo("AdBlock", "保存标记失败");
                        saveRequests--;
                        if (saveRequests > 0) {
                            saveRequests = 0;
                            saveMarksAsync();
                        }
                        return null;
                    }
                    if (tmp.exists()) {
                        // The old file is deleted before the rename, so between these two steps no
                        // marks file exists.
                        file.delete();
                        tmp.renameTo(file);
                        LogUtil.logInfo("AdBlock", "保存标记成功" + file.getAbsolutePath());
                    }
                    // 更新对应关系
                    saveRequests--;
                    if (saveRequests > 0) {
                        saveRequests = 0;
                        saveMarksAsync();
                    }
                    // Rebuilds blockMap from the file just written plus the config marks, and
                    // clears hostCache so cached selector JSON is produced again.
                    loadMarks();
                    hostCache.clear();
                    return null;
                }
            });
        }
        saveRequests++;
    }

    /**
     * Drops unsaved selectors; blockMap and the marks file are not touched.
     */
    public void clearPending() {
        pendingMarks = null;
    }

    public long getMarkBlockCount() {
        return Prefs.getLong("KEY_MARKBLOCK_COUNT", 0);
    }

    public boolean isEnabled() {
        return AppSettings.adBlockOpenModel.getValue();
    }

    public String getJsRemoveAds() {
        if (jsRemoveAds == null) {
            jsRemoveAds = ConfigUtil.getString("root/year_update/js_remove_ads");
        }
        return jsRemoveAds;
    }
}
