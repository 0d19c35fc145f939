/*
 * Activity that only inflates the activity_rmrbylactivity layout, with no logic beyond what
 * BaseActivity provides.
 */
package com.dorsalix.yishi.activity;

import android.os.Bundle;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;

public class RMRBYLActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rmrbylactivity);
    }
}
