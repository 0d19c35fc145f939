/*
 * Base class for fragments that hold a shared OkHttp client field and need toasts and UI work from
 * background threads. Both helpers post to the main looper, and both do nothing once the fragment
 * has left its activity.
 */
package com.dorsalix.yishi.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import okhttp3.OkHttpClient;

/**
 * 标签页碎片的基类。showToast 与 runOnUiThread 可在任何线程调用；碎片已离开页面时不提示、不执行。
 */
public abstract class BaseWorkerFragment extends Fragment {

    protected OkHttpClient mOkHttpClient;

    public void showToast(final String msg) {
        Context context = getContext();
        // A detached fragment has no context, so the message is dropped instead of shown.
        if (context == null) {
            return;
        }
        // The application context is used so the pending toast does not hold on to the activity.
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** 在主线程执行 r；执行时碎片已离开页面（没有 activity）就丢弃，迟到的网络回调不再碰视图。 */
    public void runOnUiThread(final Runnable r) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getActivity() != null) {
                    r.run();
                }
            }
        });
    }
}
