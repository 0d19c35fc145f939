/*
 * Computes a file's MD5 by streaming it in 8 KB blocks. It also alters a video's digest by
 * appending bytes in place and then publishing the file to the media store through VideoUtil.
 * Because updateMD5 edits the file itself, the given path keeps pointing at the altered file.
 */
package com.dorsalix.yishi.utils;

import com.hw.videoprocessor.VideoUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.MessageDigest;

/**
 * 视频文件的 MD5：读取，以及在文件末尾追加几个字节使 MD5 改变（播放器忽略末尾多余数据）。
 */
public class ChangeVideoMD5Utils {

    //32 位小写十六进制；读取失败返回 null
    public static String getFileMD5(String path) {
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                digest.update(buffer, 0, len);
            }
            StringBuilder sb = new StringBuilder();
            for (byte b : digest.digest()) {
                // %02x keeps the leading zero, so each of the 16 digest bytes gives two
                // characters, for example 0x0a becomes 0a.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    //改动后的视频存入相册（MediaStore），与视频压缩保存结果的方式相同
    public static void updateMD5(String path) {
        try (RandomAccessFile file = new RandomAccessFile(path, "rw")) {
            file.seek(file.length());
            // writeLong appends 8 bytes of the current time, so each call adds different bytes and
            // the digest changes. The extra bytes add up, so two calls leave 16.
            file.writeLong(System.currentTimeMillis());
        } catch (Exception e) {
            e.printStackTrace();
            // When the write fails, nothing is saved to the media store.
            return;
        }
        VideoUtil.savaVideoToMediaStore(Utils.getApp(), path, new File(path).getName(), "MD5", "video/mp4");
    }
}
