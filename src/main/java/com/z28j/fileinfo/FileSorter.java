/*
 * Turns an array of Files into FileItems sorted for display: directories come before files, and
 * within each group the order is either newest first (sortMode 1) or by name ignoring case. A null
 * array gives an empty list, and dirOnly drops every entry for which isFile is true.
 */
package com.z28j.fileinfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileSorter {

    public static ArrayList<FileItem> sortFiles(File[] files, int sortMode) {
        return sortFiles(files, false, sortMode);
    }

    public static ArrayList<FileItem> sortFiles(File[] files, boolean dirOnly, int sortMode) {
        final ArrayList<FileItem> items = new ArrayList<FileItem>();
        if (files != null) {
            for (File file : files) {
                if (dirOnly && file.isFile()) {
                    continue;
                }
                items.add(new FileItem(file));
            }
            // The comparator works on the underlying Files, so each comparison calls isDirectory
            // and lastModified on disk instead of using FileItem's cached values.
            Collections.sort(items, new Comparator<FileItem>() {

                public int compareItems(FileItem f1, FileItem f2) {
                    return compareFiles(f1.getFile(), f2.getFile(), sortMode);
                }

                @Override
                public int compare(FileItem f1, FileItem f2) {
                    return compareItems(f1, f2);
                }

            });
        }
        return items;
    }

    // Directories come first; mode 1 sorts newest first, otherwise by name
    private static int compareFiles(File f1, File f2, int sortMode) {
        if (f1.isDirectory()) {
            if (!f2.isDirectory()) {
                return -1;
            } else if (sortMode == 1) {
                // Subtracting f1 from f2 puts newer entries first. With f1 at 1000 and f2 at 2000,
                // diff is 1000, so the result is 1 and f1 sorts after f2. Equal times return 0
                // with no tiebreak by name.
                long diff = f2.lastModified() - f1.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        } else {
            if (f2.isDirectory()) {
                return 1;
            } else if (sortMode == 1) {
                long diff = f2.lastModified() - f1.lastModified();
                if (diff > 0) {
                    return 1;
                } else if (diff < 0) {
                    return -1;
                }
                return 0;
            }
        }
        return f1.getName().compareToIgnoreCase(f2.getName());
    }
}
