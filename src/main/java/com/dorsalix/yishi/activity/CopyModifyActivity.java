/*
 * Lets the user edit a text passed in the "Content" extra. Save returns the edited text under the
 * same key with RESULT_OK. The back icon closes without setting a result, so the caller sees
 * RESULT_CANCELED.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.UtilsStyle;

/*
       修改页面
 */
public class CopyModifyActivity extends BaseActivity {
    EditText etContent;
    TextView tvSave;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_copy_modify);
        etContent = (EditText) findViewById(R.id.et_content);
        // A missing extra leaves the field empty.
        etContent.setText(getIntent().getStringExtra("Content"));
        tvSave = (TextView) findViewById(R.id.tv_save);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        findViewById(R.id.tv_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at tap time, so it includes every edit; an empty field returns
                // an empty string.
                setResult(RESULT_OK, new Intent().putExtra("Content", etContent.getText().toString()));
                finish();
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }
}
