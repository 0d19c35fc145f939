// Stand-in for Qiniu UpProgressHandler.
package com.qiniu.android.storage;

public interface UpProgressHandler {
    void progress(String key, double percent);
}
