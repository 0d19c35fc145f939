// Stand-in for Huawei ScanKit's ScanUtil (not served). The scan screen needs the camera, which is not here:
// startScan asks for ScanKit's scan activity for a result, and nothing is shown; the scanned code comes back
// as that activity result (an HmsScan in the "SCAN_RESULT" extra), as Android would deliver it.
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Intent;

import com.huawei.hms.ml.scan.HmsScanAnalyzerOptions;

public class ScanUtil {
    /**
     * options is ignored here, while ScanKit applies its scan settings.
     */
    public static void startScan(Activity activity, int requestCode, HmsScanAnalyzerOptions options) {
        activity.startActivityForResult(new Intent().setClassName(activity, "com.huawei.hms.hmsscankit.ScanKitActivity"), requestCode);
    }
}
