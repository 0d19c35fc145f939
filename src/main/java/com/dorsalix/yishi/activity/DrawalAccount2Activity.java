/*
 * Shows the name and account passed in the launching intent's alipay_name and alipay_account
 * extras, with a back button that finishes the activity.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

public class DrawalAccount2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawal_account2);

        TextView tv_name = (TextView)findViewById(R.id.tv_name);
        // A missing extra comes back null, which string concatenation prints as "null".
        tv_name.setText("姓名： "+getIntent().getStringExtra("alipay_name"));
        TextView tv_account = (TextView)findViewById(R.id.tv_account);
        tv_account.setText("支付宝账号： "+getIntent().getStringExtra("alipay_account"));

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on each start so the status bar mode holds after returning from another
        // screen.
        UtilsStyle.setStatusBarMode(this, false);
    }
}
