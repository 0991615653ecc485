/*
 * Extracts a zip archive into a destination directory, streaming each entry through a 4 KB buffer.
 * Every entry name goes through resolveEntry, which canonicalizes the path and rejects any path
 * that lands outside the destination. Failures during extraction make unzip return false, and
 * entries written before the failure stay on disk.
 */
package com.z28j.mango.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * This utility class is for Zip file.
 */
public class ZipUtils {

    public static boolean unzip(File src, File destDirectory) {
        if (!src.exists()) {
            return false;
        }
        FileOutputStream bo = null;
        ZipInputStream zis = null;
        try {
            // Opening the archive as a ZipFile first fails fast with an exception when the source
            // is not a readable zip, before the destination directory is created.
            ZipFile zi = new ZipFile(src);
            zi.close();
            if (!destDirectory.exists()) {
                destDirectory.mkdirs();
            }
            zis = new ZipInputStream(new FileInputStream(src));

            byte[] buffer = new byte[4096];
            ZipEntry ze;
            while ((ze = zis.getNextEntry()) != null) {
                String zeName = ze.getName();
                // Backslashes are normalized so that entries stored with Windows separators still
                // form subdirectories.
                zeName = zeName.replace('\\', '/');
                if (ze.isDirectory()) {
                    // Directory entry names end in a slash. For "a/b/" the index is 3, so "a/b" is
                    // created.
                    int n = zeName.lastIndexOf('/');
                    File tmp = resolveEntry(destDirectory, zeName.substring(0, n));
                    tmp.mkdirs();
                    continue;
                }
                // A file entry's parent is created here when no earlier directory entry made it.
                File outFile = resolveEntry(destDirectory, zeName);
                File parent = outFile.getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                try {
                    bo = new FileOutputStream(outFile);
                    int len;
                    // The read returns -1 at the end of the current entry, not at the end of the
                    // archive.
                    while ((len = zis.read(buffer, 0, buffer.length)) != -1) {
                        bo.write(buffer, 0, len);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    throw new RuntimeException(e.getCause());
                } finally {
                    try {
                        if (bo != null) {
                            bo.close();
                            bo = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(e.getCause());
                    }
                }
            }
            return true;
        } catch (ZipException e) {
            e.printStackTrace();
        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            FileUtils.closeQuietly(zis);
            // bo is still non-null here only when its close in the inner finally threw.
            FileUtils.closeQuietly(bo);
        }
        return false;
    }

    private static File resolveEntry(File destDirectory, String name) throws IOException {
        File base = destDirectory.getCanonicalFile();
        // Canonical forms resolve ".." and symbolic links, so "../x" under /d becomes /x and is
        // rejected.
        File target = new File(destDirectory + "/" + name).getCanonicalFile();
        if (!target.equals(base)
                && !target.getPath().startsWith(base.getPath() + File.separator)) {
            // unzip catches this exception and then returns false.
            throw new ZipException("Entry is outside of the target directory: " + name);
        }
        return target;
    }
}
