/*
 * Gson reads nodes from the index. getChild finds a child by key, and getValue reads a leaf's
 * cached file as one JSON object, keeping the parsed object for later calls.
 */
package com.z28j.mango.config.node;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.pelmebex.config.util.FileUtils;
import com.pelmebex.config.util.JsonUtils;

import java.io.File;
import java.util.List;

/**
 * One node of the config tree. A node with children is a folder; a node without is a file of the
 * config server, named by its key, whose JSON object maps value keys to values.
 */
public class ConfigNode {
    public String key;
    public String md5;
    public List<ConfigNode> children;

    /**
     * Transient, so it is not part of the index JSON. If the file cannot be parsed it stays null,
     * and the next getValue reads the file again.
     */
    private transient JsonObject values;

    public ConfigNode getChild(String childKey) {
        if (children != null) {
            for (ConfigNode child : children) {
                // The first child with the key wins, and a child with a null key never matches.
                if (child.key != null && child.key.equals(childKey)) {
                    return child;
                }
            }
        }
        return null;
    }

    /**
     * Values are read from the cached file on first use; forceRequest reads the file again.
     * A value that is not a plain string comes back as its JSON text.
     */
    public String getValue(File file, String valueKey, boolean forceRequest) {
        if (values == null || forceRequest) {
            values = JsonUtils.fromJson(FileUtils.readZipText(file), JsonObject.class);
        }
        JsonElement value = values == null ? null : values.get(valueKey);
        if (value == null || value.isJsonNull()) {
            return null;
        }
        // For {"a":"x","b":3,"c":{"d":1}}, the keys a, b and c give "x", "3" and "{\"d\":1}".
        return value.isJsonPrimitive() ? value.getAsString() : value.toString();
    }
}
