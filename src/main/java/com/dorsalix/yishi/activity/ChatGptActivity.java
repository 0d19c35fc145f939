package com.dorsalix.yishi.activity;

import android.os.Bundle;
import android.view.View;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

/**
 * Static page: the back button is its only action.
 */
public class ChatGptActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_gpt);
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
        // Set in onStart so the style is reapplied each time the screen becomes visible.
        UtilsStyle.setStatusBarMode(this, false);
    }
}
