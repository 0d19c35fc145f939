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

/**
 * 短信群发：剩余短信条数（GetSmsCount），发送短信、发送记录、短信充值、充值记录入口。
 */
public class GroupMessageActivity extends BaseActivity implements View.OnClickListener {
    TextView tvResidue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_message);
        tvResidue = findViewById(R.id.tv_residue);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_send).setOnClickListener(this);
        findViewById(R.id.tv_record).setOnClickListener(this);
        findViewById(R.id.tv_recharge).setOnClickListener(this);
        findViewById(R.id.tv_recharge_list).setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    //充值、发送后回来时刷新条数
    @Override
    protected void onResume() {
        super.onResume();
        GetSmsCount();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_send:
                startActivity(new Intent(this, SendMessageActivity.class));
                break;
            case R.id.tv_record:
                startActivity(new Intent(this, MessageListActivity.class));
                break;
            case R.id.tv_recharge:
                startActivity(new Intent(this, SmsRechargeActivity.class));
                break;
            case R.id.tv_recharge_list:
                startActivity(new Intent(this, SmsRechargeListActivity.class));
                break;
        }
    }

    private void GetSmsCount() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetSmsCount).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("GetSmsCount", JsonFormat.format(json));
                try {
                    final JSONObject object = new JSONObject(json);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (object.optString("resultCode").equals("06") || object.optString("resultCode").equals("03")) {
                                startActivity(new Intent(GroupMessageActivity.this, LoginActivity.class));
                                finish();
                            } else if (object.optString("resultCode").equals("01")) {
                                tvResidue.setText(object.optJSONObject("data").optInt("residue") + "");
                            } else {
                                showToast(object.optString("message"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
