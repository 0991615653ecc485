/*
 * Finds bookmark and history entries whose URL or title contains a search string and ranks them.
 * find shortens long input, queries both managers, then scores each match from the match position,
 * the search length and the length of the matched text. Any URL already added is skipped, so a
 * page found in both sources appears once, as a bookmark. The list is then sorted ascending by
 * each suggestion's flags.
 */
package com.zalratec.feel.nvbar;

import android.text.TextUtils;

import com.z28j.db.dao.History;
import com.z28j.db.dao.Mark;
import com.z28j.feel.bookmark.BookmarkManager;
import com.z28j.feel.history.HistoryManager;
import com.z28j.mango.util.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SearchSuggestions {

    public static List<Suggestion> find(String search) {
        // search must be non-null. Input over 100 characters is cut to its first 99.
        if (search.length() > 100) {
            search = search.substring(0, 99);
        }
        // Both lookups run before the length checks, so even empty or one-character input queries
        // both stores.
        List<Mark> marks = BookmarkManager.getInstance().search(search);
        List<History> historys = HistoryManager.getInstance().searchHistory(search);

        Set<String> urlSet = new HashSet<String>();
        List<Suggestion> suggestions = new ArrayList<Suggestion>();
        // Empty input returns an empty list, and so does a single character.
        if (!TextUtils.isEmpty(search)) {
            if (search.length() < 2) {
                return suggestions;
            }

            for (Iterator<Mark> it = marks.iterator(); it.hasNext();) {
                Mark b = it.next();
                String url = b.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }
                // Duplicate URLs among the bookmarks are logged and skipped.
                if (urlSet.contains(url)) {
                    LogUtil.logInfo("UrlSearchUtil", "d: " + url);
                    continue;
                }
                // The URL is searched first; the title is searched only when the URL has no match,
                // and title then holds the text that matched, which feeds the score.
                int i = url.indexOf(search);
                String title = url;
                if (i < 0) {
                    title = b.getTitle();
                    if (title != null) {
                        i = title.indexOf(search);
                    } else {
                        i = -1;
                    }
                }
                if (i >= 0) {
                    // lower scores sort first; bookmarks are shifted ahead of history entries
                    i = i - 5;
                    // Example: "ab" found at index 3 of a 30-character URL gives i = 3 - 5 = -2,
                    // then t = -2 - 20 + 30 / 6 = -17. The same match in history would give -7.
                    int t = i - search.length() * 10 + title.length() / 6;
                    suggestions.add(new Suggestion(1, b.getTitle(), url, t));
                    urlSet.add(url);
                }
            }
            // History entries whose URL already came from a bookmark are skipped, so a page found
            // in both sources is listed once, as a bookmark.
            for (Iterator<History> it = historys.iterator(); it.hasNext();) {
                History b = it.next();
                String url = b.getUrl();
                if (TextUtils.isEmpty(url)) {
                    continue;
                }

                if (urlSet.contains(url)) {
                    LogUtil.logInfo("UrlSearchUtil", "d: " + url);
                    continue;
                }

                int i = url.indexOf(search);
                String title = url;
                if (i < 0) {
                    title = b.getTitle();
                    if (title != null) {
                        i = title.indexOf(search);
                    } else {
                        i = -1;
                    }
                }
                if (i >= 0) {
                    // Adding 5 here, where bookmarks subtract 5, scores a history match 10 higher
                    // than an otherwise equal bookmark.
                    i = i + 5;
                    int t = i - search.length() * 10 + title.length() / 6;
                    suggestions.add(new Suggestion(2, b.getTitle(), url, t));
                    urlSet.add(url);
                }
            }

            // Collections.sort is stable, so suggestions with equal flags keep
            // bookmark-then-history order.
            Collections.sort(suggestions, new Comparator<Suggestion>() {

                @Override
                public int compare(Suggestion lhs, Suggestion rhs) {
                    return lhs.flags - rhs.flags;
                }
            });

            return suggestions;
        }
        return suggestions;
    }
}
