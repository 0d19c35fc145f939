// Stand-in for Tencent Bugly's crash reporting (an outside service): the real 3.4.4 takes over uncaught
// exceptions and ends the process, which would end the test JVM; crashes here stay in the log.
package com.tencent.bugly.crashreport;

import android.content.Context;

public class CrashReport {

    public static void initCrashReport(Context context, String appId, boolean isDebug) {
    }
}
