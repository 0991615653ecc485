/*
 * Plain data holder with public fields and no behaviour; every field starts at its Java default.
 */
package com.z28j.gson.model;

public class SptCellInfo {
    public int m;
    public String imgUrl;
    public String crown;
    public String info;
    public PInfo[] pInfos;
}
