/*
 * Hub screen for bulk text messages. It shows the remaining message count from Config.GetSmsCount
 * and opens the send, send-history, recharge and recharge-history screens. The count is requested
 * only from onResume, so the first display also goes through that path.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

import okhttp3.FormBody;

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
        // No extras are put on these intents. The only data that comes back to this screen is the
        // count reloaded in onResume.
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
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetSmsCount, builder.build(), new OnAnswer() {
            @Override
            public void onAnswer(JSONObject json) {
                // A finished session closes this screen. Otherwise resultCode "01" fills the
                // count, and any other code shows the server message.
                if (sessionEnded(json)) {
                    finish();
                } else if (json.optString("resultCode").equals("01")) {
                    // residue is read with optInt, so a missing field shows 0. Appending "" turns
                    // the int into a String, because setText(int) would treat the number as a
                    // string resource id.
                    tvResidue.setText(json.optJSONObject("data").optInt("residue") + "");
                } else {
                    showToast(json.optString("message"));
                }
            }
        });
    }
}
