// Stand-in for VideoProcessor's VideoProgressListener (not served).
package com.hw.videoprocessor.util;

public interface VideoProgressListener {
    void onProgress(float progress);
}
