// Stand-in for Qiniu UploadOptions: the file's MIME type and the progress callback.
package com.qiniu.android.storage;

import java.util.Map;

public final class UploadOptions {
    final String mimeType;
    final UpProgressHandler progressHandler;

    /**
     * Unlike Qiniu, this drops params, checkCrc and cancellationSignal.
     */
    public UploadOptions(Map<String, String> params, String mimeType, boolean checkCrc,
                         UpProgressHandler progressHandler, UpCancellationSignal cancellationSignal) {
        this.mimeType = mimeType;
        this.progressHandler = progressHandler;
    }
}
