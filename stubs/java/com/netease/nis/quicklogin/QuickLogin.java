// Stand-in for NetEase quick login (a carrier sign-in service). By default the device has no SIM number, so
// prefetchMobileNumber reports an error and the user signs in with a password. A test's own call to
// setSimNumber gives a number and carrier access code: then the prefetch succeeds and onePass answers with
// that access code, as the carrier page does when its one-tap button is pressed (that page is the service's).
package com.netease.nis.quicklogin;

import android.os.Handler;
import android.os.Looper;

import com.netease.nis.quicklogin.helper.UnifyUiConfig;
import com.netease.nis.quicklogin.listener.QuickLoginPreMobileListener;
import com.netease.nis.quicklogin.listener.QuickLoginTokenListener;

import java.util.UUID;

public class QuickLogin {
    private static final QuickLogin INSTANCE = new QuickLogin();
    private static volatile String simNumber;
    private static volatile String accessCode;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String ydToken;

    public static QuickLogin getInstance() {
        return INSTANCE;
    }

    public static void setSimNumber(String number, String carrierAccessCode) {
        simNumber = number;
        accessCode = carrierAccessCode;
    }

    // 授权页由服务方提供，此处不显示
    public void setUnifyUiConfig(UnifyUiConfig config) {
    }

    public void setDebugMode(boolean debug) {
    }

    public void prefetchMobileNumber(final QuickLoginPreMobileListener listener) {
        ydToken = UUID.randomUUID().toString();
        final String token = ydToken;
        final String number = simNumber;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (number == null) {
                    listener.onGetMobileNumberError(token, "未检测到SIM卡号码");
                } else {
                    listener.onGetMobileNumberSuccess(token, number);
                }
            }
        });
    }

    public void onePass(final QuickLoginTokenListener listener) {
        final String token = ydToken;
        final String code = accessCode;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (code == null) {
                    listener.onGetTokenError(token, "未检测到SIM卡号码");
                } else {
                    listener.onGetTokenSuccess(token, code);
                }
            }
        });
    }

    /**
     * Does nothing here because no sign-in page is shown; NetEase's quitActivity closes that page.
     */
    public void quitActivity() {
    }
}
