/*
 * Describes one theme entry by label, name, path, file name and size, with a selected flag that
 * starts false; the four-argument constructor uses the path as the file name too.
 */
package com.pelmebex.theme;

public class ThemeInfo {

    public String label;
    public String name;
    public String path;
    public String fileName;
    public long size;
    public boolean selected = false;

    public ThemeInfo(String label, String name, String path, long size) {
        this(label, name, path, path, size);
    }

    public ThemeInfo(String label, String name, String path, String fileName, long size) {
        this.label = label;
        this.name = name;
        this.path = path;
        this.size = size;
        this.fileName = fileName;
    }
}
