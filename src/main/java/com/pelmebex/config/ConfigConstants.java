/*
 * Shared mutable settings read by ConfigManager and the utilities: index names, the base URL and
 * the debug flags.
 */
package com.pelmebex.config;

public class ConfigConstants {
    public static String indexName = "index";
    public static String testIndexName = "index.test";

    public static String baseUrl = "http://config-host.example/config";
    public static boolean debugLog = false;
    public static boolean testMode = false;


    /**
     * Built once when the class loads, so later changes to baseUrl or the index names do not
     * update it.
     */
    public static String indexUrl = baseUrl + "/" + indexName;
    public static String testIndexUrl = baseUrl + "/" + testIndexName;
}
