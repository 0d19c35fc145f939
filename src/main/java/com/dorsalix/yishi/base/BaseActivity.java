package com.dorsalix.yishi.base;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.okhttp.YsOkHttpClient;
import com.dorsalix.yishi.utils.JsonFormat;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 所有页面的基类：网络客户端、提示和键盘。
 * showToast / showToast2 也会在 OkHttp 回调线程里调用，所以自己切回主线程。
 */
public abstract class BaseActivity extends AppCompatActivity {

    protected OkHttpClient mOkHttpClient;

    protected void initOkHttpClient() {
        mOkHttpClient = YsOkHttpClient.getOkHttpClient();
    }

    /** What a screen does with the backend's answer, on the main thread. */
    public interface OnAnswer {
        void onAnswer(JSONObject json) throws JSONException;
    }

    /** Posts body to url and hands the parsed answer to onAnswer on the main thread; a failed call shows "网络错误". */
    protected void post(final String url, RequestBody body, final OnAnswer onAnswer) {
        mOkHttpClient = new OkHttpClient();
        // The call runs on OkHttp's thread; only onAnswer is moved to the main thread.
        mOkHttpClient.newCall(new Request.Builder().url(url).post(body).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i(url, e.toString());
                // This runs off the main thread, and showToast switches over by itself. onAnswer
                // is not called on failure.
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the main thread, and can be read only once.
                final String text = response.body().string();
                JsonFormat.i(url, JsonFormat.format(text));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            onAnswer.onAnswer(new JSONObject(text));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /** What a screen does with a "01" answer. */
    public interface OnSuccess {
        void onSuccess(JSONObject json);
    }

    /** Posts the form: an ended session opens the login screen, a "01" answer goes to onSuccess, any other shows its message. */
    protected void post(String url, FormBody.Builder builder, OnSuccess onSuccess) {
        post(url, builder, false, onSuccess);
    }

    /** As post(url, builder, onSuccess); when close, an ended session also closes this screen. */
    protected void post(String url, FormBody.Builder builder, final boolean close, final OnSuccess onSuccess) {
        post(url, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // answered() comes before the session check, so a refresh indicator stops even
                // when the login screen opens.
                answered();
                if (sessionEnded(json)) {
                    if (close) {
                        finish();
                    }
                    return;
                }
                // Only "01" counts as success. Every other code, including a missing one, shows
                // the server's message.
                if (json.optString("resultCode").equals("01")) {
                    onSuccess.onSuccess(json);
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }

    /** Runs first on every answer to post(url, builder, …): where a screen with a refresh layout stops it. */
    protected void answered() {
    }

    /** True when the answer says the session has ended ("06", "03"); the login screen is then opened. */
    protected boolean sessionEnded(JSONObject json) {
        // Both codes are handled the same way. Login is opened, but this screen stays unless the
        // caller finishes it.
        if (json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03")) {
            startActivity(new Intent(this, LoginActivity.class));
            return true;
        }
        return false;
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
        // With nothing focused, the decor view's token still belongs to this window, so the
        // keyboard is hidden either way.
        if (view == null) {
            view = getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
