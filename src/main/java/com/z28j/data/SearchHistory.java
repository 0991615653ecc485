package com.z28j.data;

import java.util.List;

/**
 * The address bar's recent search keywords, newest first, saved as JSON.
 */
public class SearchHistory {

    public List<String> items;
}
