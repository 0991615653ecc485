/*
 * Loads the config index from the cache folder, optionally refreshing it and every leaf file from
 * the server first. It then resolves slash-separated keys to values inside leaf files. read must
 * succeed before getValue finds anything, since read sets cachePath and rootNode. The index file
 * is named after the last path segment of indexUrl, and each leaf file is named after its node
 * key.
 */
package com.z28j.mango.config.node;

import com.pelmebex.config.util.FileUtils;
import com.pelmebex.config.util.JsonUtils;
import com.pelmebex.config.util.Md5Utils;
import com.pelmebex.config.util.StringUtil;

import java.io.File;

/**
 * The config index: the tree of nodes and the remote folder their files come from. It is stored
 * in the cache folder as the server sends it, next to one file a node.
 */
public class IndexConfig {
    public String remotePath;
    public ConfigNode rootNode;

    /**
     * Transient, to keep it out of the parsed index. It is set only once an index has been read
     * successfully.
     */
    private transient String cachePath;

    /**
     * readCache: bring the cached index and node files up to date from indexUrl first (a failed
     * download keeps the cached file). Returns false when no index can be read.
     */
    public boolean read(String cachePath, String indexUrl, boolean readCache, boolean isDebug) {
        if (StringUtil.isEmpty(cachePath) || StringUtil.isEmpty(indexUrl)) {
            return false;
        }
        // For "a/b/index.json", the cached file is cachePath/index.json.
        File indexFile = new File(cachePath, indexUrl.substring(indexUrl.lastIndexOf('/') + 1));
        if (readCache) {
            FileUtils.downloadToFile(indexUrl, indexFile, null, IndexConfig.class);
        }
        IndexConfig index = JsonUtils.fromJson(FileUtils.readZipText(indexFile), IndexConfig.class);
        // A failed parse leaves the current tree, remotePath and cachePath unchanged.
        if (index == null || index.rootNode == null) {
            return false;
        }
        this.cachePath = cachePath;
        remotePath = index.remotePath;
        rootNode = index.rootNode;
        if (readCache) {
            // Leaves are refreshed after the new index is adopted, so downloads use its
            // remotePath.
            update(rootNode);
        }
        return true;
    }

    /**
     * Recurses down to the leaves, because folders have no files of their own. A leaf is
     * downloaded from remotePath/key only when its cached file's MD5 does not match the index. The
     * expected md5 is passed along to the download.
     */
    private void update(ConfigNode node) {
        if (node.children != null) {
            for (ConfigNode child : node.children) {
                update(child);
            }
            return;
        }
        File file = new File(cachePath, node.key);
        if (!StringUtil.isMd5Match(node.md5, Md5Utils.md5File(file))) {
            FileUtils.downloadToFile(remotePath + "/" + node.key, file, node.md5, null);
        }
    }

    /**
     * key is a path from the root node: "root/day_update/upgrade_config" is the value
     * "upgrade_config" of the file node "day_update".
     */
    public String getValue(String key, boolean forceRequest) {
        String[] parts = key.split("/");
        // "root/day_update/upgrade_config" splits into three parts, and the first must equal the
        // root's key.
        if (rootNode == null || parts.length < 2 || !parts[0].equals(rootNode.key)) {
            return null;
        }
        ConfigNode node = rootNode;
        // Only the middle parts name nodes, because the last part is the value key. With three
        // parts the loop runs once, for i = 1, and moves to child "day_update".
        for (int i = 1; i < parts.length - 1 && node != null; i++) {
            node = node.getChild(parts[i]);
        }
        // The walk must end on a leaf. For "root/x" the node is the root itself, which is a folder
        // when it has children, so the result is null.
        if (node == null || node.children != null || cachePath == null) {
            return null;
        }
        return node.getValue(new File(cachePath, node.key), parts[parts.length - 1], forceRequest);
    }
}
