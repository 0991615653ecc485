/*
 * Keeps bookmarks in a local database table and mirrors them to a cloud sync service for logged-in
 * users. Each public mutator writes the local table first, bumps a change counter, adjusts a
 * cached emptiness state, and then calls a private cloud helper. That helper's async callback
 * updates an in-memory map of cloud entries keyed by URL and persists it to scoped preferences.
 * Listing methods mark each entry as present in the cloud or not, and set a dirty flag for missing
 * ones. syncIfChanged and syncFromCloud use that flag, a need-sync preference and the stored map
 * to rebuild the local table from the cloud list and upload local-only bookmarks.
 */
package com.z28j.feel.bookmark;

import com.z28j.account.AccountManager;
import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.db.dao.MarkDao;
import com.z28j.gson.model.ImportBookmark;
import com.z28j.helper.DbManager;
import com.pelmebex.config.util.StringUtil;
import com.z28j.mango.util.DateTimeUtil;
import com.z28j.mango.util.JsonUtil;
import com.z28j.mango.util.Prefs;
import com.z28j.mango.util.StatsUtils;
import com.z28j.mango.util.ToastUtils;
import com.z28j.rpc.RpcManager;
import com.z28j.rpc.sync.CloudBookmark;
import com.z28j.rpc.sync.callback.CloudAddCallback;
import com.z28j.rpc.sync.callback.CloudAddErrorCallback;
import com.z28j.rpc.sync.callback.CloudDeleteByPathCallback;
import com.z28j.rpc.sync.callback.CloudDeleteCallback;
import com.z28j.rpc.sync.callback.CloudDeleteCallbackIds;
import com.z28j.rpc.sync.callback.CloudMoveCallback;
import com.z28j.rpc.sync.callback.CloudUpdateCallback;
import com.app.setting.AppSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BookmarkManager {

    /**
     * Cloud entries keyed by bookmark URL, filled lazily by loadCloudCache; that method always
     * assigns a non-null map, so code that loads it when null can use it directly afterwards.
     * Because every lookup goes by URL, an edited URL must be re-keyed, as updateMark does.
     */
    private Map<String, CloudBookmark> cloudCache;
    /**
     * Guards syncFromCloud against re-entry; that method clears it on every exit after setting it.
     */
    private boolean syncing = false;
    /**
     * Set when a listing finds a local bookmark with no cloud entry while logged in; syncIfChanged
     * clears it and runs a full sync.
     */
    private boolean cloudDirty = false;
    /**
     * Incremented after every local change and each sync, so callers can compare getChangeCount
     * values to decide whether to reload.
     */
    private long changeCount = 0;
    /**
     * -1 means unknown. isListEmpty recomputes from listAll only in that state, so deletions and
     * syncs reset it to -1, while additions can set 0 directly.
     */
    private int listState = -1; // 0: not-empty, 1: empty

    /**
     * Lazily creates the shared instance, with no synchronization.
     */
    public static BookmarkManager getInstance() {
        if (instance == null) {
            instance = new BookmarkManager();
        }
        return instance;
    }

    /**
     * Deletes one cloud entry by its id. Once the server confirms, it drops the entry from the URL
     * cache and persists the cache.
     */
    private void deleteCloud(final CloudBookmark bookmark) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (bookmark == null) return;
        RpcManager.syncService.deleteBookmark(bookmark.getId(), new CloudDeleteCallback() {

            @Override
            public void onDeleted(int rpcId) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                cloudCache.remove(bookmark.getUrl());
                saveCloudCache();
            }
        });
    }

    /**
     * Sends an edited cloud entry to the server; the returned entry replaces the cache slot for
     * its URL, which keeps a URL re-keyed by updateMark consistent.
     */
    private void uploadCloud(final CloudBookmark bookmark) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (bookmark == null) return;
        RpcManager.syncService.updateBookmark(bookmark, new CloudAddCallback() {

            @Override
            public void onSuccess(CloudBookmark added) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                cloudCache.put(added.getUrl(), added);
                saveCloudCache();
            }
        });
    }
    
    /**
     * Adds a bookmark in the cloud only when logged in and auto-sync is enabled. Any error,
     * failure or null result sets the scoped need-sync flag, which makes the next syncIfChanged
     * run a full sync.
     */
    private void addCloud(String url, String title, String path) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (!AppSettings.autoSyncBookmarksModel.getValue()) return;
        RpcManager.syncService.addBookmark(url, title, path, new CloudAddErrorCallback() {
            @Override
            protected void onError(int statusCode, String retMsg) {
                Prefs.putScopedBoolean("KEY_BOOKMARK_NEED_SYNC", true);
            }

            @Override
            protected void onFailure() {
                Prefs.putScopedBoolean("KEY_BOOKMARK_NEED_SYNC", true);
            }

            @Override
            public void onSuccess(CloudBookmark result) {
                if (result != null) {
                    if (cloudCache == null) {
                        loadCloudCache();
                    }
                    cloudCache.put(result.getUrl(), result);
                    saveCloudCache();
                } else {
                    Prefs.putScopedBoolean("KEY_BOOKMARK_NEED_SYNC", true);
                }
            }
        });
    }
    
    /**
     * Builds an id array aligned with marks by looking up each URL in the cache; a mark with no
     * cached cloud entry leaves 0 in its slot. The moved entries the server returns then overwrite
     * cache slots by URL.
     */
    private void updateCloudIds(String path, final List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (cloudCache == null) {
            loadCloudCache();
        }
        if (cloudCache == null) return;
        long[] ids = new long[marks.size()];
        for (int j = 0; j < marks.size(); j++) {
            Mark mark = marks.get(j);
            CloudBookmark bookmark = cloudCache.get(mark.getUrl());
            if (bookmark != null) {
                ids[j] = bookmark.getId();
            }
        }
        RpcManager.syncService.moveBookmarks(path, ids, new CloudUpdateCallback() {
            @Override
            public void onMoved(CloudBookmark result[]) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                if (result != null) {
                    for (CloudBookmark bookmark : result) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    }
                }
                saveCloudCache();
            }
        });
    }
    
    private void deleteCloudMarks(final List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (marks == null || marks.size() == 0) return;
        if (cloudCache == null) {
            loadCloudCache();
        }
        // Ids are resolved through the cache by URL as in updateCloudIds, then sent as one batch
        // delete.
        long[] ids = new long[marks.size()];
        for (int j = 0; j < marks.size(); j++) {
            Mark mark = marks.get(j);
            CloudBookmark bookmark = cloudCache.get(mark.getUrl());
            if (bookmark != null) {
                ids[j] = bookmark.getId();
            }
        }
        RpcManager.syncService.deleteBookmarks(ids, new CloudDeleteCallbackIds() {

            @Override
            public void onDeleted(int rpcId) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                // Cached entries for the given marks are removed only when the callback reports
                // rpcId 0; any other value re-saves the cache unchanged.
                if (rpcId == 0 && cloudCache != null) {
                    for (Mark mark : marks) {
                        cloudCache.remove(mark.getUrl());
                    }
                }
                saveCloudCache();
            }
        });
    }
    
    /**
     * Asks the server to rename a whole path. No mark list is needed because the server returns
     * the moved entries, which are re-cached by URL.
     */
    private void moveCloud(String oldPath, String newPath) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        RpcManager.syncService.renamePath(oldPath, newPath, new CloudMoveCallback() {

            @Override
            public void onMoved(CloudBookmark result[]) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                if (result != null) {
                    for (CloudBookmark bookmark : result) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    }
                }
                saveCloudCache();
            }
        });
    }
    
    /**
     * The marks are captured only so the callback can drop their URLs from the cache; an empty
     * list skips the server call entirely.
     */
    private void deleteCloudByPath(String path, final List<Mark> marks) {
        if (!AccountManager.getInstance().isLoggedIn()) return;
        if (marks == null || marks.size() == 0) return;
        RpcManager.syncService.deletePath(path, new CloudDeleteByPathCallback() {
            @Override
            public void onDeleted(int rpcId) {
                if (cloudCache == null) {
                    loadCloudCache();
                }
                if (rpcId == 0 && cloudCache != null) {
                    for (Mark mark : marks) {
                        cloudCache.remove(mark.getUrl());
                    }
                }
                saveCloudCache();
            }
        });
    }
    
    /**
     * Rebuilds the cache from the scoped preference JSON. When logged in with nothing stored, it
     * sets an empty cache but returns null, which syncIfChanged treats as never having synced;
     * when logged out, it sets and returns an empty map.
     */
    private Map<String, CloudBookmark> loadCloudCache() {
        Map<String, CloudBookmark> map = new HashMap<String, CloudBookmark>();
        if (AccountManager.getInstance().isLoggedIn()) {
            String json = Prefs.getScopedString("KEY_BOOKMARK_CLOUD_CACHE", null);
            if (json == null) {
                cloudCache = map;
                return null;
            }
            CloudBookmark[] cloudBookmarks = JsonUtil.fromJson(json, CloudBookmark[].class);
            if (cloudBookmarks != null) {
                for (CloudBookmark cloudBookmark : cloudBookmarks) {
                    String key = cloudBookmark.getUrl();
                    map.put(key, cloudBookmark);
                }
            }
        }
        cloudCache = map;
        return map;
    }
    
    /**
     * Serializes all cached entries as a JSON array into the same preference key that
     * loadCloudCache reads; the array order follows the map's iteration order.
     */
    private void saveCloudCache() {
        if (cloudCache == null) {
            loadCloudCache();
        }
        CloudBookmark[] arr = new CloudBookmark[cloudCache.size()];
        int j = 0;
        for (String key : cloudCache.keySet()) {
            arr[j++] = cloudCache.get(key);
        }
        String json = JsonUtil.toJson(arr);
        Prefs.putScopedString("KEY_BOOKMARK_CLOUD_CACHE", json); 
    }

    /**
     * 历史转书签
     */
    public void addHistory(History row) {
        try {
            // A URL that is already bookmarked is left untouched, so converting the same history
            // row twice creates no duplicate.
            Mark e = findByUrl(row.getUrl());
            if (e != null) return;
            long now = System.currentTimeMillis();
            // The history row's id is stored on the mark and the path is null, so the cloud add
            // also gets a null path.
            DbManager.getDaoSession().getMarkDao().insert(new Mark(null, row.getUrl(), row.getTitle(), now, row.getIsprivate(),
                    row.getIconpath(), row.getColor(), row.getId(), null, 0L));
            addCloud(row.getUrl(), row.getTitle(), null);
            changeCount++;
            listState = 0;
        } catch (Throwable e) {
        }
    }

    public void deleteMark(final Mark markToDelete) {
        if (markToDelete == null) return;
        try {
            DbManager.getDaoSession().getMarkDao().delete(markToDelete);
            if (AccountManager.getInstance().isLoggedIn()) {
                // The cache is reloaded from preferences every time, not just when empty, before
                // the deleted mark's URL is looked up; marks that were never synced are deleted
                // locally only.
                loadCloudCache();
                if (cloudCache != null) {
                    CloudBookmark bookmark = cloudCache.get(markToDelete.getUrl());
                    if (bookmark != null) {
                        deleteCloud(bookmark);
                    }
                }
            }
            changeCount++;
            // A deletion may empty the list, so the emptiness state is reset for isListEmpty to
            // recompute.
            listState = -1;
        } catch (Throwable e) {
        }
    }

    /**
     * originalUrl is needed because the cache is keyed by URL: the cloud entry is found under the
     * old URL and, if the URL changed, re-keyed under the new one before upload. An empty title or
     * a missing or non-positive time keeps the cloud values, while the path is always copied, even
     * when null.
     */
    public void updateMark(final Mark markToUpdate, String originalUrl) {
        if (markToUpdate == null) return;
        try {
            DbManager.getDaoSession().getMarkDao().update(markToUpdate);
            if (AccountManager.getInstance().isLoggedIn()) {
                loadCloudCache();
                if (cloudCache != null) {
                    CloudBookmark bookmark = cloudCache.get(originalUrl);
                    if (bookmark != null) {
                        if (markToUpdate.getUrl() != null && originalUrl != null) {
                            if (!StringUtil.isSame(markToUpdate.getUrl(), originalUrl)) {
                                bookmark.setUrl(markToUpdate.getUrl());
                                cloudCache.remove(originalUrl);
                                cloudCache.put(markToUpdate.getUrl(), bookmark);
                            }
                        }
                        if (!StringUtil.isEmpty(markToUpdate.getTitle())) {
                            bookmark.setTitle(markToUpdate.getTitle());
                        }
                        if (markToUpdate.getTime() != null && markToUpdate.getTime() > 0L) {
                            // The millisecond time is converted into the cloud entry's date-time
                            // string field.
                            bookmark.setCrate_time(DateTimeUtil.formatDateTime(markToUpdate.getTime()));
                        }
                        bookmark.setPath(markToUpdate.getPath());
                        uploadCloud(bookmark);
                    }
                }
            }
            changeCount++;
        } catch (Throwable e) {
        }
    }
    
    /**
     * Deletes every local mark with exactly this path in one transaction, then asks the server to
     * delete the path. An empty result returns before the counter or state changes.
     */
    public void deleteByPath(String path) {
        try {
            final List<Mark> marks = DbManager.getDaoSession().getMarkDao().queryBuilder()
                    .where(MarkDao.Properties.Path.eq(path)).list();
            if (marks == null) {
                return;
            }
            if (marks.size() == 0) {
                return;
            }
            DbManager.getDaoSession().getMarkDao().deleteInTx(marks);
            changeCount++;
            listState = -1;
            deleteCloudByPath(path, marks);
        } catch (Throwable e) {
        }
    }

    /**
     * Moves all marks under oldPath to newPath locally and renames the path remotely. The
     * emptiness state is left alone because no mark is added or removed.
     */
    public void movePath(String oldPath, String newPath) {
        try {
            final List<Mark> marks = DbManager.getDaoSession().getMarkDao().queryBuilder()
                    .where(MarkDao.Properties.Path.eq(oldPath)).list();
            for (Mark mark : marks) {
                mark.setPath(newPath);
            }
            DbManager.getDaoSession().getMarkDao().updateInTx(marks);
            changeCount++;
            moveCloud(oldPath, newPath);
        } catch (Throwable e) {
        }
    }

    /**
     * For a URL that already exists, only the title changes, and only when it is non-null; the
     * cloud add is still sent with the given path in either case.
     */
    public void addBookmark(String url, String title, boolean isprivate, int color, String path) {
        try {
            Mark mark = findByUrl(url);
            if (mark != null) {
                if (title != null) {
                    mark.setTitle(title);
                }
                // path 不更新
                DbManager.getDaoSession().getMarkDao().update(mark);
            } else {
                long now = System.currentTimeMillis();
                DbManager.getDaoSession().getMarkDao().insert(new Mark(null, url, title, now, isprivate, null, color, null, path, 0L));
            }
            addCloud(url, title, path);
            changeCount++;
            listState = 0;
        } catch (Throwable e) {
        }
    }

    public void moveMarks(String path, List<Mark> marks) {
        if (marks == null) {
            return;
        }
        try {
            for (Mark mark : marks) {
                mark.setPath(path);
            }
            DbManager.getDaoSession().getMarkDao().updateInTx(marks);
            changeCount++;
            // Local paths are saved before the cloud move, which resolves ids through the cache by
            // URL.
            updateCloudIds(path, marks);
        } catch (Throwable e) {
        }
    }

    public void deleteMarks(List<Mark> marks) {
        if (marks == null) {
            return;
        }
        try {
            DbManager.getDaoSession().getMarkDao().deleteInTx(marks);
            changeCount++;
            listState = -1;
            deleteCloudMarks(marks);
        } catch (Throwable e) {
        }
    }
    
    /**
     * Imported marks get the current time, color 0 and no path, and are not sent to the cloud. A
     * later listAll while logged in flags them as missing from the cloud, so the next
     * syncIfChanged uploads them.
     */
    public void importBookmarks(List<ImportBookmark> imBookmarks, boolean isPrivate) {
        try {
            ArrayList<Mark> marks = new ArrayList<Mark>();
            for (ImportBookmark imBookmark : imBookmarks) {
                // 不查重
                long now = System.currentTimeMillis();
                marks.add(new Mark(null, imBookmark.url, imBookmark.title, now, isPrivate, null, 0, null, null, 0L));
            }
            DbManager.getDaoSession().getMarkDao().insertOrReplaceInTx(marks);
            changeCount++;
            listState = 0;
        } catch (Throwable e) {
        }
    }

    public long getChangeCount() {
        return changeCount;
    }
    
    /**
     * Returns the mark in the path with the latest time, or null when the path is empty or the
     * query fails. The loop body runs at most once because the query is limited to one row.
     */
    public MarkEntry findLatestByPath(String path) {
        try {
            if (cloudCache == null) {
                loadCloudCache();
            }
            List<Mark> marks = DbManager.getDaoSession().getMarkDao().queryBuilder()
                    .where(MarkDao.Properties.Path.eq(path)).orderDesc(MarkDao.Properties.Time).limit(1).list();
            for (Mark mark : marks) {
                boolean cloudExists = false;
                if (AccountManager.getInstance().isLoggedIn()) {
                    // cloudCache was loaded above, so this lookup works even on first use.
                    cloudExists = cloudCache.containsKey(mark.getUrl());
                    if (!cloudExists) {
                        cloudDirty = true;
                    }
                }
                return new MarkEntry(mark, cloudExists);
            }
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * Returns the first mark with exactly this URL, or null when none matches or the query throws.
     */
    public Mark findByUrl(String url) {
        try {
            final List<Mark> list = DbManager.getDaoSession().getMarkDao().queryBuilder()
                    .where(MarkDao.Properties.Url.eq(url)).list();
            if (list == null) {
                return null;
            }
            if (list.size() == 0) {
                return null;
            }
            return list.get(0);
        } catch (Throwable e) {
        }
        return null;
    }

    /**
     * 书签是否为空
     * @return true: 空; false: 非空
     */
    public boolean isListEmpty() {
        // Example: after deleteMark sets -1, the next call lists all marks. Finding 3 sets 0 and
        // returns false; finding none sets 1 and returns true.
        if (listState == -1) {
            ArrayList<MarkEntry> marks = listAll();
            if (marks != null && marks.size() > 0) {
                listState = 0;
            } else {
                listState = 1;
            }
        }
        return listState == 1;
    }
    
    /**
     * Returns all marks newest first, each paired with whether its URL is in the cloud cache; a
     * logged-out user always gets false. A failure part way through returns the entries built so
     * far.
     */
    public ArrayList<MarkEntry> listAll() {
        ArrayList<MarkEntry> markEntries = new ArrayList<MarkEntry>();
        try {
            if (cloudCache == null) {
                loadCloudCache();
            }
            final List<Mark> marks = DbManager.getDaoSession().getMarkDao().queryBuilder().orderDesc(MarkDao.Properties.Time).list();
            for (Mark mark : marks) {
                boolean cloudExists = false;
                if (AccountManager.getInstance().isLoggedIn()) {
                    cloudExists = cloudCache.containsKey(mark.getUrl());
                    if (!cloudExists) {
                        cloudDirty = true;
                    }
                }
                markEntries.add(new MarkEntry(mark, cloudExists));
            }
        } catch (Throwable e) {
        }
        return markEntries;
    }
    
    public List<Mark> search(String key) {
        try {
            // A key longer than 100 characters is cut to its first 99; the key is then matched as
            // a substring of either the URL or the title.
            if (key.length() > 100) {
                key = key.substring(0, 99);
            }
            return DbManager.getDaoSession().getMarkDao().queryBuilder()
            .whereOr(MarkDao.Properties.Url.like("%" + key + "%"), MarkDao.Properties.Title.like("%" + key + "%")).list();
        } catch (Throwable e) {
        }
        return new ArrayList<Mark>();
    }
    
    /**
     * Collects each distinct non-empty path once, in first-seen order over the newest-first
     * listing, so the latest bookmark's path comes first. Example: marks in paths A, B, A and
     * empty yield [A, B].
     */
    public List<String> listPaths() {
        List<String> paths = new ArrayList<String>();
        ArrayList<MarkEntry> marks = getInstance().listAll();
        if (marks != null) {
            Set<String> markedPaths = new HashSet<String>();
            for (MarkEntry markEntry : marks) {
                String path = markEntry.getMark().getPath();
                if (!StringUtil.isEmpty(path)
                        && !markedPaths.contains(path)) {
                    markedPaths.add(path);
                    paths.add(path);
                }
            }
        }
        return paths;
    }

    /**
     * 数据可能会变化
     */
    public boolean syncIfChanged() {
        if (!AppSettings.autoSyncBookmarksModel.getValue()) return false;
        // A full sync runs when no cache was ever stored, when a listing found a local-only mark,
        // or when a failed cloud add set the need-sync flag. The true return only says a sync was
        // attempted, not that syncFromCloud succeeded.
        if (loadCloudCache() == null || cloudDirty || Prefs.getScopedBoolean("KEY_BOOKMARK_NEED_SYNC", false)) {
            cloudDirty = false;
            syncFromCloud();
            changeCount++;
            return true;
        }
        return false;
    }
    
    /**
     * 云端生成本地书签列表
     */
    public boolean syncFromCloud() {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return false;
        }
        if (syncing) {
            return false;
        }
        syncing = true;
        try {
            StatsUtils.logClick("syncFromCloud");
            ToastUtils.logDebug("开始同步");
            // The fetched cloud list becomes the source of truth: it is stored as the cache JSON,
            // rebuilt into the URL map, and each of its URLs is written into the local table.
            CloudBookmark[] marks = RpcManager.syncService.fetchBookmarks();
            String json = JsonUtil.toJson(marks);
            // A null serialization aborts before any local change and clears the syncing flag.
            if (json == null) {
                syncing = false;
                return false;
            }
            Prefs.putScopedString("KEY_BOOKMARK_CLOUD_CACHE", json);
            
            Map<String, CloudBookmark> map = new HashMap<String, CloudBookmark>();
            for (CloudBookmark cloudBookmark : marks) {
                String key = cloudBookmark.getUrl();
                map.put(key, cloudBookmark);
            }
            // The map is replaced before the upload loop, so uploaded entries join it and
            // saveCloudCache persists the full set.
            cloudCache = map;
            
            // 云端缺少的本地书签
            final List<Mark> marksToDelete = new ArrayList<Mark>();
            
            final List<Mark> localMarks = DbManager.getDaoSession().getMarkDao().queryBuilder()
                    .orderDesc(MarkDao.Properties.Time).list();
            Map<String, Mark> localMap = new HashMap<String, Mark>();
            if (localMarks != null) {
                for (Mark mark : localMarks) {
                    String url = mark.getUrl();
                    localMap.put(url, mark);
                    // Collects the local marks whose URL the cloud lacks; they are uploaded below
                    // rather than removed.
                    if (!cloudCache.containsKey(url)) {
                        marksToDelete.add(mark);
                    }
                }
            }

            ArrayList<Mark> bookmarks = new ArrayList<Mark>();
            for (CloudBookmark cloudBookmark : marks) {
                // 本地是否已经有数据
                Mark mark = localMap.get(cloudBookmark.getUrl());
                // Existing local marks are re-saved unchanged, so cloud title or path edits are
                // not applied to them. New marks take the cloud title, path and parsed time, and
                // an unparsable time (0) becomes null.
                if (mark == null) {
                    long time = DateTimeUtil.parseDateTime(cloudBookmark.getCrate_time());
                    mark = new Mark(
                            null, // id
                            cloudBookmark.getUrl(), 
                            cloudBookmark.getTitle(), 
                            time == 0L ? null : time, 
                                    null, // isprivate
                                    null, // iconpath
                                    null, // color
                                    null, // history_id
                                    cloudBookmark.getPath(),
                                    null);
                }
                bookmarks.add(mark);
            }
            // 批量更新本地书签数据
            DbManager.getDaoSession().getMarkDao().insertOrReplaceInTx(bookmarks);
            
            // 本地新增的书签需要同步到云端
            if (!marksToDelete.isEmpty()) {
                ToastUtils.logDebug("开始上传未同步");
                for (Mark mark : marksToDelete) {
                    // Each upload blocks on the server; a null result leaves that mark uncached,
                    // so the next listing sets cloudDirty again.
                    CloudBookmark bookmark = RpcManager.syncService.addBookmarkSync(
                            mark.getUrl(), mark.getTitle(), mark.getPath());
                    if (bookmark != null) {
                        cloudCache.put(bookmark.getUrl(), bookmark);
                    }
                }
                saveCloudCache();
            }
            syncing = false;
            // After success, the need-sync flag is cleared and the emptiness state reset so
            // isListEmpty recounts the rebuilt table.
            Prefs.putScopedBoolean("KEY_BOOKMARK_NEED_SYNC", false);
            changeCount++;
            listState = -1;
        } catch (Throwable e) {
            // Any exception returns false after clearing syncing so later syncs can run; steps
            // already written, such as the cache preference, stay.
            syncing = false;
            return false;
        }
        return true;
    }
    
    /**
     * Shared instance, created on first getInstance call.
     */
    public static BookmarkManager instance;
    
}
