/*
 * Downloads suggestions for a query from a remote suggestion endpoint, cuts the JSON object out of
 * the response text and returns its s field, or null when downloading, cutting or parsing yields
 * nothing.
 */
package com.zalratec.feel.nvbar;

import com.z28j.gson.model.BaiduTips;
import com.z28j.mango.net.Downloader;
import com.z28j.mango.util.JsonUtil;

import java.util.HashMap;
import java.util.Map;

public class BaiduSuggest {
    public static String[] getSuggestions(String query) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("wd", query);
        String result = Downloader.download("http://unionsug.baidu.com/su", params, "utf-8", "gb2312");

        if (result == null) {
            return null;
        }

        int pos1 = result.indexOf("{");
        int posLast = result.lastIndexOf("}");
        // This rejects a body with no "{" or no "}" after it; for a body like "cb({...})" the
        // substring keeps only "{...}".
        if (pos1 >= posLast || pos1 < 0) {
            return null;
        }

        result = result.substring(pos1, posLast + 1);

        BaiduTips tips = JsonUtil.fromJson(result, BaiduTips.class);

        if (tips == null) {
            return null;
        }

        return tips.s;

    }
}
