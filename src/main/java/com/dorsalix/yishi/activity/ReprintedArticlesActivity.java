/*
 * First step of reprinting an article: the user enters an article link, and tv_hqwz posts it with
 * the session id to Config.GetArticle. On result code "01", the article_source, title, cover_img,
 * content and source_url fields from the reply's data object are passed as extras to
 * ReprintedArticles2Activity. "06" or "03" opens LoginActivity instead. A receiver registered in
 * onCreate and unregistered in onDestroy finishes this screen when the second step broadcasts
 * success. Taps on the fetch button are throttled to one per TIME_INTERVAL.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ReprintedArticlesActivity extends BaseActivity implements View.OnClickListener {
    EditText et_url;
    RelativeLayout ll_loadingView;
    /**
     * Minimum gap in milliseconds between two accepted fetch taps.
     */
    public static final long TIME_INTERVAL = 1500;//时间间隔
    /**
     * Time of the last accepted tap. Starting at 0 lets the first tap through, because the current
     * time is far above 1500.
     */
    private long mLastClickTime = 0;

    /**
     * Closes this screen once ReprintedArticles2Activity broadcasts a successful submit, so the
     * user does not land back on the link form.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context,
                              Intent intent) {
            if (intent.getAction().equals("ReprintedArticles2Activity")) {
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate; without it the activity's receiver stays
        // registered after destruction.
        unregisterReceiver(receiver1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reprinted_articles);
        // Registered for the whole life of the activity, so the broadcast is caught while the
        // second screen is on top.
        IntentFilter intentFilter = new IntentFilter("ReprintedArticles2Activity");
        registerReceiver(receiver1, intentFilter);
        et_url = findViewById(R.id.et_url);
        ll_loadingView = findViewById(R.id.ll_loadingView);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_hqwz).setOnClickListener(this);
        ImageView iv_shape_loading = findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douYinLoadingDrawable);
        douYinLoadingDrawable.start();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                ReprintedArticlesActivity.this.finish();
                break;
            case R.id.tv_hqwz:
                long currentTime = System.currentTimeMillis();//当前系统时间
                boolean isAllowClick;//是否允许点击
                // Example: an accepted tap at 10,000 ms followed by one at 11,000 ms gives a gap
                // of 1000, which is not above 1500, so the second tap is ignored. A tap at 11,600
                // ms passes.
                if (currentTime - mLastClickTime > TIME_INTERVAL) {
                    isAllowClick = true;//允许点击
                } else {
                    isAllowClick = false;//不允许点击
                }
                if (isAllowClick) {
                    mLastClickTime = currentTime;//把当前系统时间设置为上一次点击时间
                    // The timestamp is updated before this check, so a tap rejected for an empty
                    // link still blocks further taps for 1.5 s.
                    if (et_url.getText().toString().length() == 0) {
                        showToast("请输入文章链接");
                        return;
                    }
                    GetArticle();
                }
                break;
        }
    }

    private void GetArticle() {
        ll_loadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("url", et_url.getText().toString());
        Request request = new Request.Builder()
                .url(Config.GetArticle)
                .post(builder.build())
                .build();
        //        输出请求的参数
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // 会话标识不写入日志
                    String value = "session_id".equals(body.name(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // Drops the trailing newline. The form always has two fields here, so sb is never
                // empty at this point.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    // URL-decoding makes encoded values readable; for example, %2F is logged as /.
                    Log.v("GetArticle", "|" + "\n" + "RequestParams:{" + "\n"
                            + URLDecoder.decode(sb.toString(), "UTF-8") + "\n" + "}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // 失败的话，调用onFailure
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read on the OkHttp thread; parsing and any navigation happen on the
                // UI thread.
                String str = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        JsonFormat.i("GetArticle", JsonFormat.format(str));
                        try {
                            JSONObject json = new JSONObject(str);
                            // Both "06" and "03" send the user to login, and this screen stays
                            // open underneath.
                            if (json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03")) {
                                startActivity(new Intent(ReprintedArticlesActivity.this, LoginActivity.class));
                            } else if (json.optString("resultCode").equals("01")) {
//                                Successful
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ll_loadingView.setVisibility(View.GONE);
                                        startActivity(new Intent(ReprintedArticlesActivity.this,
                                                ReprintedArticles2Activity.class).
                                                putExtra("article_source",
                                                        json.optJSONObject
                                                                ("data").optString("article_source")).putExtra("title",
                                                json.optJSONObject
                                                        ("data").optString("title"))
                                                .putExtra("cover_img",
                                                        json.optJSONObject
                                                                ("data").optString("cover_img")).putExtra("content",
                                                json.optJSONObject
                                                        ("data").optString("content"))
                                                .putExtra("source_url",
                                                        json.optJSONObject
                                                                ("data").optString("source_url")));
                                    }
                                });
                            } else {
//                                Failed
                                showToast(json.optString("message"));
                            }
                        } catch (JSONException e) {
                            // A reply that is not JSON leaves the loader hidden and shows no
                            // message.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
