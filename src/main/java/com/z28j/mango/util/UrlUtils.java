package com.z28j.mango.util;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.app.mango.Resources2;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    private static final Pattern SCHEME = Pattern.compile("^([a-zA-Z][a-zA-Z0-9+\\-]*):");
    /** Dotted labels ending in one that starts with a letter, e.g. "m.example.com". */
    private static final Pattern HOST_NAME = Pattern.compile("^([a-zA-Z0-9]([a-zA-Z0-9\\-]*[a-zA-Z0-9])?\\.)+[a-zA-Z][a-zA-Z0-9\\-]*$");
    /**
     * Only the form is checked here; isIpAddress checks that each group is at most 255.
     */
    private static final Pattern IPV4 = Pattern.compile("^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$");
    private static final Pattern URL_IN_TEXT = Pattern.compile("(?i)(https?://|www\\.)[^\\s\"'<>]*[^\\s\"'<>.,;:!?)]");
    /** Schemes the web view loads itself. */
    private static final String[] WEB_VIEW_SCHEMES = {"http", "https", "ftp", "file", "about", "data", "blob", "javascript", "content"};

    /**
     * Host of a URL, or of text typed without a scheme ("example.com/a" gives "example.com").
     * Null when there is no host in it; text without a scheme needs a host name or IPv4 address.
     */
    public static String getHost(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = url.trim();
        boolean typed = getScheme(text) == null;
        String host = Uri.parse(typed ? "http://" + text : text).getHost();
        // Typed text such as "hello" has a host with no dot, so it is rejected. A URL that has a
        // scheme keeps any host Uri finds.
        if (host == null || typed && !(HOST_NAME.matcher(host).matches() || isIpAddress(host) || "localhost".equalsIgnoreCase(host))) {
            return null;
        }
        return host;
    }

    /**
     * The URL's path without its leading slash ("x://search/a/b" gives "a/b"), or null.
     */
    public static String getPath(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String path = Uri.parse(url).getPath();
        if (path != null && path.startsWith("/")) {
            path = path.substring(1);
        }
        return path;
    }

    /**
     * The URL without its query and fragment, so repeated calls of one link with other
     * parameters give one key.
     */
    public static String getUrlKey(String url) {
        if (url == null) {
            return null;
        }
        int end = url.length();
        int query = url.indexOf('?');
        if (query >= 0) {
            end = query;
        }
        int fragment = url.indexOf('#');
        // Whichever of '?' and '#' comes first ends the key: "a#b?c" gives "a", and "a?b#c" gives
        // "a".
        if (fragment >= 0 && fragment < end) {
            end = fragment;
        }
        return url.substring(0, end);
    }

    public static boolean isIpAddress(String host) {
        if (host == null) {
            return false;
        }
        Matcher m = IPV4.matcher(host);
        if (!m.matches()) {
            return false;
        }
        for (int i = 1; i <= 4; i++) {
            if (Integer.parseInt(m.group(i)) > 255) {
                return false;
            }
        }
        return true;
    }

    /**
     * True for the schemes the web view loads itself (http, https, file, about, data...).
     */
    public static boolean isSpecialScheme(String url) {
        String scheme = getScheme(url);
        if (scheme == null) {
            return false;
        }
        for (String s : WEB_VIEW_SCHEMES) {
            // getScheme lower-cases the scheme, so "HTTPS:" matches "https".
            if (s.equals(scheme)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True for http and https URLs.
     */
    public static boolean isWebUrl(String url) {
        String scheme = getScheme(url);
        return "http".equals(scheme) || "https".equals(scheme);
    }

    /**
     * True when the whole text is one address, with or without a scheme.
     */
    public static boolean isUrl(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String trimmed = text.trim();
        for (int i = 0; i < trimmed.length(); i++) {
            // A space anywhere inside the text rejects it, so "a.com b" is not one address even
            // though "a.com" is a host.
            if (Character.isWhitespace(trimmed.charAt(i))) {
                return false;
            }
        }
        return getHost(trimmed) != null;
    }

    /**
     * True when the URL starts with a scheme the web view loads ("https:", "about:"); "example.com",
     * "magsite:news" and "feel://page/..." are not.
     */
    public static boolean isValidUrl(String url) {
        return isSpecialScheme(url);
    }

    /**
     * The links written in the text (starting with http://, https:// or www.), in order; empty
     * when there is none.
     */
    public static List<String> extractUrls(String text) {
        List<String> urls = new ArrayList<>();
        if (TextUtils.isEmpty(text)) {
            return urls;
        }
        Matcher m = URL_IN_TEXT.matcher(text);
        while (m.find()) {
            // Matches come in order and do not overlap; each find starts after the previous match.
            urls.add(m.group());
        }
        return urls;
    }

    /**
     * The first link in the text, or null.
     */
    public static String extractUrl(String text) {
        List<String> urls = extractUrls(text);
        return urls.isEmpty() ? null : urls.get(0);
    }

    /**
     * A content:// Uri from the app's FileProvider on Android 7 and later (file:// Uris may not
     * leave the app there), else a file:// Uri.
     */
    public static Uri getFileUri(File file) {
        Context context = AppState.getContext();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && context != null) {
            return FileProvider.getUriForFile(context, context.getString(Resources2.Strings.fileprovider_auth), file);
        }
        return Uri.fromFile(file);
    }

    private static String getScheme(String url) {
        if (url == null) {
            return null;
        }
        Matcher m = SCHEME.matcher(url.trim());
        // find with the ^ anchor only matches at the start; the scheme comes back in lower case.
        return m.find() ? m.group(1).toLowerCase(Locale.US) : null;
    }
}
