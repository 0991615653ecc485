/*
 * JSON model holding one array of page URLs under green_page_url.
 */
package com.z28j.gson.model;

/**
 * Pages of the online config (root/month_update/green_download) whose opening is counted.
 */
public class GreenDownload {
    public String[] green_page_url;
}
