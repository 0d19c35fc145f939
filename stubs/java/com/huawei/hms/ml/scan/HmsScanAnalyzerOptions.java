// Stand-in for Huawei ScanKit's HmsScanAnalyzerOptions (not served): the scan settings, all defaults here.
package com.huawei.hms.ml.scan;

public class HmsScanAnalyzerOptions {

    public static class Creator {

        public HmsScanAnalyzerOptions create() {
            return new HmsScanAnalyzerOptions();
        }
    }
}
