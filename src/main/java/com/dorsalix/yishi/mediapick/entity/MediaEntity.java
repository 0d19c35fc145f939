/*
 * Serializable value that PickerActivity puts into its result intent: the absolute path, display
 * name and byte size of a cached copy. getUri builds a file Uri from the path on each call.
 */
package com.dorsalix.yishi.mediapick.entity;

import android.net.Uri;

import java.io.File;
import java.io.Serializable;

/** 选中的一张图片或一个视频：已复制到本应用缓存目录的文件 */
public class MediaEntity implements Serializable {
    private final String path;
    private final String name;
    private final long size;

    public MediaEntity(String path, String name, long size) {
        this.path = path;
        this.name = name;
        this.size = size;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public Uri getUri() {
        return Uri.fromFile(new File(path));
    }

    /** 字节数 */
    public long getSize() {
        return size;
    }
}
