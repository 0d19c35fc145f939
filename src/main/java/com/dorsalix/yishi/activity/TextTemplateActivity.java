/*
 * Lets the user pick one of three text templates shown as rows and returns the choice to the
 * calling activity. Each row click records a 1-based position and copies that row's text into
 * shared fields, while swapping the check icons so only the tapped row shows as selected. The
 * confirm button in the title bar then packs both values into the result intent and finishes.
 * While nothing has been picked, it shows a toast and stays open.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

public class TextTemplateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * -1 means no row has been chosen yet; the confirm handler checks for it before returning a
     * result.
     */
    int position = -1;
    /**
     * Holds the chosen row's text, captured when the row is tapped rather than when confirm is
     * pressed.
     */
    String string = "";
    ImageView iv_one, iv_tow, iv_three;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_template);
        ((TextView) findViewById(R.id.tv_title)).setText("短信模版");
        ((TextView) findViewById(R.id.tv_right)).setText("确定");
        ((TextView) findViewById(R.id.tv_right)).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.tv_right)).setTextSize(14);
        findViewById(R.id.ll_one).setOnClickListener(this);
        findViewById(R.id.ll_tow).setOnClickListener(this);
        findViewById(R.id.ll_three).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);

        // Cached so that each row click can reset all three icons.
        iv_one = findViewById(R.id.iv_one);
        iv_tow = findViewById(R.id.iv_tow);
        iv_three = findViewById(R.id.iv_three);
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(TextTemplateActivity.this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            // Each row case sets all three icons, not just the tapped one, so the previously
            // chosen row loses its selected drawable.
            case R.id.ll_one:
                iv_one.setImageResource(R.drawable.xq_xz_c);
                iv_tow.setImageResource(R.drawable.xq_wxz_c);
                iv_three.setImageResource(R.drawable.xq_wxz_c);
                position = 1;
                string = ((TextView) findViewById(R.id.tv_one)).getText().toString();
                break;
            case R.id.ll_tow:
                iv_one.setImageResource(R.drawable.xq_wxz_c);
                iv_tow.setImageResource(R.drawable.xq_xz_c);
                iv_three.setImageResource(R.drawable.xq_wxz_c);
                position = 2;
                string = ((TextView) findViewById(R.id.tv_tow)).getText().toString();
                break;
            case R.id.ll_three:
                iv_one.setImageResource(R.drawable.xq_wxz_c);
                iv_tow.setImageResource(R.drawable.xq_wxz_c);
                iv_three.setImageResource(R.drawable.xq_xz_c);
                position = 3;
                string = ((TextView) findViewById(R.id.tv_three)).getText().toString();
                break;

            // Example: after tapping the second row, the result carries position 2 and the second
            // row's text. With no tap yet, position stays -1 and the activity remains open.
            case R.id.tv_right:
                if (position == -1) {
                    showToast("请选择");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("position", position);
                intent.putExtra("string", string);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

}
