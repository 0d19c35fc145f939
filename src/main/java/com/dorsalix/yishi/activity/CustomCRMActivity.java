/*
 * Shows a customer dashboard: the total client count, today's follow-up and closed counts, and one
 * count per customer status. Tapping a status row opens a filtered list, and another button opens
 * the add-customer screen. onCreate binds the nine count views and the click targets. onResume
 * calls GetClientCount every time the screen comes to the foreground, so the counts reload after
 * the user returns from CustomerAddActivity. GetClientCount posts the session ID and moves parsing
 * onto the UI thread before it writes any view. Each status row starts CustListActivity with a
 * TITLE and a status extra.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomCRMActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Count views filled only by GetClientCount. The six status views each read a fixed index of
     * the reply's data.list, not a named key.
     */
    TextView tvTotalNum,tvFollow,tvFinish,tvZdkh,tvYxkh,tvGjz,tvDgj,tvYcj,tvYsc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_crmactivity);
        tvTotalNum = findViewById(R.id.tv_total_num);
        tvFollow = findViewById(R.id.tv_follow);
        tvFinish = findViewById(R.id.tv_finish);
        tvZdkh = findViewById(R.id.tv_zdkh);
        tvYxkh = findViewById(R.id.tv_yxkh);
        tvGjz = findViewById(R.id.tv_gjz);
        tvDgj = findViewById(R.id.tv_dgj);
        tvYcj = findViewById(R.id.tv_ycj);
        tvYsc = findViewById(R.id.tv_ysc);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_tjkh).setOnClickListener(this);
        findViewById(R.id.ll_zdkh).setOnClickListener(this);
        findViewById(R.id.ll_yxkh).setOnClickListener(this);
        findViewById(R.id.ll_gjz).setOnClickListener(this);
        findViewById(R.id.ll_dgj).setOnClickListener(this);
        findViewById(R.id.ll_ycj).setOnClickListener(this);
        findViewById(R.id.ll_ysc).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied in onStart so this screen's status bar style returns each time it becomes
        // visible, including after CustomerAddActivity, which sets it with false instead of true.
        UtilsStyle.setStatusBarMode(this,true);
    }

    @Override
    public void onClick(View view) {
        // The status rows differ only in the TITLE and status extras they pass to
        // CustListActivity. A new row needs both a case here and a listener registered in
        // onCreate, because views without this listener never reach the switch.
        switch (view.getId()){
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_tjkh:
                startActivity(new Intent(CustomCRMActivity.this,CustomerAddActivity.class));
                break;
            case R.id.ll_zdkh:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","重点客户").putExtra("status","5"));
                break;
            case R.id.ll_yxkh:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","意向客户").putExtra("status","4"));
                break;
            case R.id.ll_gjz:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","跟进中客户").putExtra("status","1"));
                break;
            case R.id.ll_dgj:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","待进中客户").putExtra("status","0"));
                break;
            case R.id.ll_ycj:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","已成交客户").putExtra("status","6"));
                break;
            case R.id.ll_ysc:
                startActivity(new Intent(CustomCRMActivity.this,CustListActivity.class).putExtra("TITLE","已删除客户").putExtra("status","3"));
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than in onCreate refreshes the counts whenever the user comes back,
        // at the cost of one request per resume.
        GetClientCount();
    }

    private void GetClientCount() {
        // The request is sent with enqueue, so the main thread never waits on the network, and the
        // result comes back on an OkHttp background thread.
        OkHttpClient mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        formBodyBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        final Request request = new Request.Builder().url(Config.GetClientCount).post(formBodyBuilder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failures are only logged. No view is touched, so every count keeps whatever it
                // showed before.
                Log.i("okhttp_log", e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read completely on the background thread, and only the finished
                // string is passed into the UI-thread runnable.
                final String result = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        JsonFormat.i("GetClientCount",JsonFormat.format(result));
                        try {
                            JSONObject js=new JSONObject(result);
                            // optInt yields 0 when a key is absent, so a missing total shows as 0
                            // instead of throwing. A reply without data (an expired session) or a
                            // list shorter than six ends in the JSONException below, and the counts
                            // keep what they showed.
                            tvTotalNum.setText(js.getJSONObject("data").optInt("total_num")+"");
                            tvFollow.setText("今日跟进："+js.getJSONObject("data").optInt("today_follow_num"));
                            tvFinish.setText("今日成交："+js.getJSONObject("data").optInt("today_finish_num"));
                            // The status counts are matched by position in data.list: index 4
                            // feeds tvZdkh, 3 tvYxkh, 1 tvGjz, 0 tvDgj, 5 tvYcj and 2 tvYsc. The
                            // server must keep that order, because a reordered list would put
                            // counts in the wrong views with no error raised.
                            tvZdkh.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(4).optInt("num")+"");
                            tvYxkh.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(3).optInt("num")+"");
                            tvGjz.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(1).optInt("num")+"");
                            tvDgj.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(0).optInt("num")+"");
                            tvYcj.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(5).optInt("num")+"");
                            tvYsc.setText(js.getJSONObject("data").getJSONArray("list").getJSONObject(2).optInt("num")+"");
                        } catch (JSONException e) {
                            // The exception stops parsing at the first missing key or index. Views
                            // set before that point keep their new text, and the ones after it
                            // keep the old text.
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
}
