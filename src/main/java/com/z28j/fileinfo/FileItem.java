/*
 * Wraps a File for list display, computing each text field the first time it is asked for and
 * caching it. Only the directory flag is read at construction. Size, name, icon and date are read
 * from disk lazily, so a file that changes after the first call keeps its old text.
 */
package com.z28j.fileinfo;

import com.z28j.helper.FileTypeResolver;
import com.z28j.mango.util.FileUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileItem {

    private File file;

    private String sizeText;

    private String mimeType = null;

    private String name = null;

    private boolean directory = false;

    private String modifiedText = null;

    private String summaryText = null;

    public FileItem(File file) {
        this.file = file;
        directory = file.isDirectory();
    }

    public boolean isDirectory() {
        return directory;
    }

    public String getSizeText() {
        if (sizeText == null) {
            sizeText = FileUtils.formatSize(file.length());
        }
        return sizeText;
    }

    public String getMimeType() {
        if (mimeType == null) {
            // The cached value is the icon string that getIconForFile returns for the file.
            mimeType = FileTypeResolver.getIconForFile(file);
        }
        return mimeType;
    }

    public String getName() {
        if (name == null) {
            name = file.getName();
        }
        return name;
    }

    public File getFile() {
        return file;
    }

    /**
     * One formatter is shared by all items and fixed to the default locale when the class loads;
     * dates render as year-month-day.
     */
    private static SimpleDateFormat s_dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

    public String getModifiedText() {
        if (modifiedText == null) {
            long date = file.lastModified();
            modifiedText = s_dateFormat.format(new Date(date));
        }
        return modifiedText;
    }

    public String getSummary() {
        if (summaryText == null) {
            // Joins size and date with four spaces and reuses both cached values.
            summaryText = getSizeText() + "    " + getModifiedText();
        }
        return summaryText;
    }
}
