/*
 * Keeps a log of the web resources a page has used. Each entry is kept twice: in a map keyed by
 * URL for duplicate lookup, and in a list that keeps the order of arrival. addWebResource takes a
 * scanned HTML element, replaces any earlier entry with the same src by a fresh one appended at
 * the end, and then fills in its type, size and alt text. addUrl only adds URLs that are not
 * already present. Both collections change together under a lock on the list. getResources hands
 * out the live list, which NetLogFragment copies before iterating.
 */
package com.z28j.feel.netlog;

import android.text.TextUtils;

import com.z28j.mango.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 获取网页请求的日志
 */
public class NetLog {
    private static final String TAG = "c";

    /**
     * Maps each src or URL to the entry currently in resourceList, so duplicates can be found and
     * dropped without scanning the list.
     */
    private Map<String, WebResource> resourceMap = new HashMap<String, WebResource>();
    private List<WebResource> resourceList = new ArrayList<WebResource>();
    private ResourceFilter typeFilter;

    /**
     * 获取请求的资源
     */
    public List<WebResource> getResources() {
        return resourceList;
    }

    /**
     * 设置类型过滤列表
     */
    public void setTypeFilter(ResourceFilter filter) {
        typeFilter = filter;
    }

    /**
     * 添加资源
     */
    public void addWebResource(HtmlResource resource) {
        // The log call comes before the empty check, so elements with an empty src are still
        // logged and then skipped.
        LogUtil.logInfo(TAG, "addWebResource : type[%s] src[%s] width[%s] height[%s]", resource.type, resource.src, resource.width, resource.height);

        if (TextUtils.isEmpty(resource.src)) {
            return;
        }

        WebResource newResource = null;
        // The lock on resourceList guards both the list and the map; addUrl and clear take the
        // same lock.
        synchronized (resourceList) {
            // A duplicate src removes the old entry from the list, and the put below overwrites it
            // in the map. For example, adding a, b and then a again leaves the list as [b, a].
            WebResource old = resourceMap.get(resource.src);
            if (old != null) {
                resourceList.remove(old);
            }

            newResource = new WebResource(resource.src);
            this.resourceList.add(newResource);
            this.resourceMap.put(resource.src, newResource);

            newResource.loadedAt = System.currentTimeMillis();

            // 新增了一个请求
            onResourceAdded(newResource);
        }

        // Type, size and alt are filled after the lock is released, while the entry is already in
        // the list. A tag other than img, audio, video or script leaves the type unset, so
        // WebResource.getType later guesses it from the URL path.
        if (resource.type != null) {
            if (resource.type.equals("img")) {
                newResource.setType(WebResource.ResourceType.IMAGE);
            } else if (resource.type.equals("audio")) {
                newResource.setType(WebResource.ResourceType.MUSIC);
            } else if (resource.type.equals("video")) {
                newResource.setType(WebResource.ResourceType.VIDEO);
            } else if (resource.type.equals("script")) {
                newResource.setType(WebResource.ResourceType.JS);
            }
        }
        // A non-numeric value such as "100px" makes parseInt throw; the exception is swallowed and
        // width stays 0 (height likewise below).
        if (resource.width != null) {
            try {
                newResource.width = Integer.parseInt(resource.width);
            } catch (NumberFormatException e) {

            }
        }
        if (resource.height != null) {
            try {
                newResource.height = Integer.parseInt(resource.height);
            } catch (NumberFormatException e) {

            }
        }
        if (!TextUtils.isEmpty(resource.alt)) {
            newResource.alt = resource.alt;
        }
    }

    /**
     * 添加资源的URL
     */
    public void addUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        LogUtil.logDebug(TAG, "addUrl : %s", url);

        // An existing entry is kept as it is and not moved to the end, unlike in addWebResource.
        if (resourceMap.containsKey(url)) {
            return;
        }

        WebResource newResource = new WebResource(url);
        newResource.loadedAt = System.currentTimeMillis();

        synchronized (resourceList) {
            this.resourceList.add(newResource);
            this.resourceMap.put(url, newResource);
            onResourceAdded(newResource);
        }
    }

    private void onResourceAdded(WebResource resource) {
    }

    /**
     * 清空数据
     */
    public void clear() {
        synchronized (resourceList) {
            this.resourceMap.clear();
            this.resourceList.clear();
        }
    }

    public interface ResourceFilter {

    }
}
