package com.dorsalix.yishi.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import okhttp3.OkHttpClient;

/**
 * 标签页碎片的基类。showToast 可在任何线程调用；碎片已离开页面时不提示。
 */
public abstract class BaseWorkerFragment extends Fragment {

    protected OkHttpClient mOkHttpClient;

    public void showToast(final String msg) {
        Context context = getContext();
        if (context == null) {
            return;
        }
        final Context app = context.getApplicationContext();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(app, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
