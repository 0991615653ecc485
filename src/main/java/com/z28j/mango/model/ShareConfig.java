/*
 * Holds the share targets as an array; the field stays null until it is assigned.
 */
package com.z28j.mango.model;

public class ShareConfig {
    public ShareApp[] shareApps;
}
