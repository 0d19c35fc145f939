/*
 * Recursively adds up file lengths and divides the total by 1024 raised to sizeType minus one.
 */
package com.dorsalix.yishi.utils;

import java.io.File;

/**
 * 文件或文件夹（含子目录）的大小。sizeType：1 字节，2 KB，3 MB，4 GB。
 */
public class FileSizeUtil {

    public static double getFileOrFilesSize(String filePath, int sizeType) {
        // sizeType 3 divides by 1024 squared, so 3,145,728 bytes gives 3.0.
        return size(new File(filePath)) / Math.pow(1024, sizeType - 1);
    }

    private static long size(File file) {
        File[] children = file.listFiles();
        // listFiles returns null for a plain file or a path that cannot be listed; length then
        // gives the size, which is 0 for a missing file.
        if (children == null) {
            return file.length();
        }
        long total = 0;
        for (File child : children) {
            total += size(child);
        }
        return total;
    }
}
