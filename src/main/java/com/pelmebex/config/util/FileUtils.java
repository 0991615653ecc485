/*
 * Small file helpers for the config loader: recursive delete, quiet close, a single-entry zip
 * format whose bytes are shifted on write and shifted back on read, and a download routine. The
 * download stages data in a .tmp file, validates it, and only then replaces the target. The static
 * networkEnabled switch, set by ConfigManager, gates only downloadToFile. When a target type is
 * given, downloadToFile checks the file through readZipText, so downloaded files are expected in
 * the writeZipText format.
 */
package com.pelmebex.config.util;

import com.pelmebex.config.ConfigConstants;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileUtils {
    private static boolean networkEnabled = true;

    /**
     * Deletes children before the directory itself, because File.delete does not remove a
     * non-empty directory. If listFiles returns null, the directory is left in place.
     */
    public static void deleteRecursively(File dir) {
        if (dir == null) {
            return;
        }
        if (!dir.exists()) {
            return;
        }
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (File file : files) {
                deleteRecursively(file);
            }
        }
        dir.delete();
    }

    public static void setNetworkEnabled(boolean networkEnabled) {
        FileUtils.networkEnabled = networkEnabled;
    }

    /**
     * Returns true when there was nothing to close or the close succeeded, and false if close
     * threw.
     */
    public static boolean closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Writes the text as UTF-8 into one entry named 0 inside a freshly recreated zip file. Returns
     * false on null arguments or on any exception.
     */
    public static boolean writeZipText(File zipFile, String text) {
        long oldtime = System.currentTimeMillis();
        if (zipFile == null) {
            return false;
        }
        if (text == null) {
            return false;
        }
        if (zipFile.exists()) {
            FileUtils.deleteRecursively(zipFile);
        }
        FileUtils.createFile(zipFile);
        try {
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
            byte[] bufs = new byte[2048];
            ByteArrayInputStream bais = new ByteArrayInputStream(text.getBytes("utf-8"));
            ZipEntry zipEntry = new ZipEntry("0");
            zos.putNextEntry(zipEntry);
            int i;
            while ((i = bais.read(bufs, 0, bufs.length)) != -1) {
                for (int j = 0; j < i; j++) {
                    // Each byte gets 66 added with byte wraparound, which readZipText undoes by
                    // subtracting 66: 'A' (65) becomes 131, stored as -125, and -125 - 66 = -191
                    // wraps back to 65.
                    bufs[j] += 66;
                }
                zos.write(bufs, 0, i);
            }

            bais.close();
            zos.close();
            fos.close();
            long nowtime = System.currentTimeMillis();
            if (ConfigConstants.debugLog) {
                System.out.println("writeZipTxtFile " + zipFile.getName() + " costs " + (nowtime - oldtime) + " ms");
            }
            return true;
        } catch (Exception e) {
            return false;
        }

    }


    //1、创建临时文件 .tmp
    //2、对临时文件进行md5校验
    //3、删除原始文件
    //4、重命名临时文件为原始文件
    public static boolean downloadToFile(String url, File saveFile, String md5, Class targetType) {
        // Checked before anything touches the disk, so with networking off the existing saveFile
        // and any old .tmp file stay as they are.
        if (!networkEnabled) {
            return false;
        }
        if (ConfigConstants.debugLog) {
            System.out.println("request " + url);
        }
        if (url == null) {
            return false;
        }
        String tempPath = saveFile.getAbsolutePath() + ".tmp";
        File tempFile = new File(tempPath);
        FileUtils.deleteRecursively(tempFile);
        FileUtils.createFile(tempFile);
        boolean success = true;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        try {
            URLConnection connection = new URL(url).openConnection();
            // Only the connect step has a 10 second limit; no read timeout is set here.
            connection.setConnectTimeout(10 * 1000);
            connection.connect();
            inputStream = connection.getInputStream();
            if (inputStream == null) {
                return false;
            }
            outputStream = new FileOutputStream(tempFile);
            byte[] buffer = new byte[2048];
            int required;
            while ((required = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, required);
            }
        } catch (Exception e) {
            success = false;
            if (ConfigConstants.debugLog) {
                e.printStackTrace();
            }
        } finally {
            FileUtils.closeQuietly(inputStream);
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    // A failed close also counts as a failed download.
                    success = false;
                    if (ConfigConstants.debugLog) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (success) {
            if (tempFile.exists() && tempFile.isFile()) {
                // With a target type, the temp file must decode through readZipText and parse as
                // JSON into that type before it can replace saveFile.
                if (targetType != null) {
                    String rawText = FileUtils.readZipText(tempFile);
                    if (StringUtil.isEmpty(rawText)) {
                        return false;
                    }
                    if (JsonUtils.fromJson(rawText, targetType) == null) {
                        return false;
                    }
                }
                // The MD5 is taken over the raw temp file bytes as downloaded, not over the
                // decoded text. An empty md5 skips this check.
                if (!StringUtil.isEmpty(md5)) {
                    String fileMd5 = Md5Utils.md5File(tempFile);
                    if (!StringUtil.isMd5Match(md5, fileMd5)) {
                        return false;
                    }
                }
                // saveFile is deleted only after every check has passed; the result then depends
                // on renameTo succeeding.
                FileUtils.deleteRecursively(saveFile);
                return tempFile.renameTo(saveFile);
            }
        }
        return false;
    }

    /**
     * Leaves an empty file, replacing whatever was there and creating missing parent directories.
     * Any exception, including a path with no parent, yields false.
     */
    public static boolean createFile(File file) {
        try {
            if (file.exists()) {
                FileUtils.deleteRecursively(file);
            }
            file.getParentFile().mkdirs();
            file.createNewFile();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Concatenates the contents of every entry, reversing the byte shift of writeZipText, and
     * decodes the result as UTF-8. Returns null for a missing path, a directory or any read error.
     */
    public static String readZipText(File zipFile) {
        if (!zipFile.exists()) {
            return null;
        }
        String retStr = null;
        if (zipFile.isDirectory()) {
            return null;
        }
        try {
            long oldtime = System.currentTimeMillis();
            byte[] bufs = new byte[2048];
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            FileInputStream fis = new FileInputStream(zipFile);
            ZipInputStream zis = new ZipInputStream(new BufferedInputStream(fis));
            ZipEntry zipEntry;
            while ((zipEntry = zis.getNextEntry()) != null) {
                int j;
                while ((j = zis.read(bufs, 0, bufs.length)) != -1) {
                    for (int i = 0; i < j; i++) {
                        bufs[i] -= 66;
                    }
                    baos.write(bufs, 0, j);
                }
            }
            zis.close();
            fis.close();
            baos.flush();
            baos.close();
            retStr = baos.toString("utf-8");
            long nowtime = System.currentTimeMillis();
            if (ConfigConstants.debugLog) {
                System.out.println("readZipTxtFile " + zipFile.getName() + " costs " + (nowtime - oldtime) + " ms");
            }
        } catch (Exception e) {
            return null;
        }
        return retStr;
    }


}
