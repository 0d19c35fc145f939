// Stand-in for Qiniu UpCancellationSignal (the app passes none).
package com.qiniu.android.storage;

public interface UpCancellationSignal {
}
