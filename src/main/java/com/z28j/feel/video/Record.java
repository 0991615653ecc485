/*
 * Plain data holder with five public fields and no behaviour.
 */
package com.z28j.feel.video;

public class Record {
    public String name;
    public String tag;
    public long timestamp;
    public boolean flag;
    public int count;
}
