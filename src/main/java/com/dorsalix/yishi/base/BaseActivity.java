package com.dorsalix.yishi.base;

import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsalix.yishi.okhttp.YsOkHttpClient;

import okhttp3.OkHttpClient;

/**
 * 所有页面的基类：网络客户端、提示和键盘。
 * showToast / showToast2 也会在 OkHttp 回调线程里调用，所以自己切回主线程。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected OkHttpClient mOkHttpClient;

    protected void initOkHttpClient() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
    }

    public void showToast(String msg) {
        toast(msg, Toast.LENGTH_SHORT);
    }

    //长提示
    public void showToast2(String msg) {
        toast(msg, Toast.LENGTH_LONG);
    }

    private void toast(final String msg, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), msg, duration).show();
            }
        });
    }

    //收起当前焦点的软键盘
    protected void hideKeyboard() {
        View view = getCurrentFocus();
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
