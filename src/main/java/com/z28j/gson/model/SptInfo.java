/*
 * Bundles an array of SptCellInfo cells with an about string.
 */
package com.z28j.gson.model;

public class SptInfo {

    public SptCellInfo[] cells;

    public String about;
}
