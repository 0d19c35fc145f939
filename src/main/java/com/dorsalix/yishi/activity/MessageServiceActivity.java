/*
 * Screen with back, dial and copy actions that shows its alerts through one PromptDialog created
 * in onCreate. onClick dispatches on the view id: back closes the screen, copy opens a warning
 * alert with 取消 and 确定 buttons, and dial builds a 取消 button with blue text.
 */
package com.dorsalix.yishi.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;

import me.leefeng.promptlibrary.PromptButton;
import me.leefeng.promptlibrary.PromptButtonListener;
import me.leefeng.promptlibrary.PromptDialog;

public class MessageServiceActivity extends BaseActivity implements View.OnClickListener {
    private PromptDialog promptDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_service);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_dial).setOnClickListener(this);
        findViewById(R.id.tv_copy).setOnClickListener(this);



        // Created once in onCreate and reused by onClick, so it exists before any click can
        // arrive; the chained builder calls set its defaults first.
        promptDialog = new PromptDialog(this);

        promptDialog.getDefaultBuilder().touchAble(true).round(3).loadingDuration(1000);


        PromptButton sureButton = new PromptButton("确定", new PromptButtonListener() {
            @Override
            public void onClick(PromptButton button) {
                // The listener shows the pressed button's own text as a short toast.
                Toast.makeText(MessageServiceActivity.this, button.getText(), Toast.LENGTH_SHORT).show();
            }
        });
        sureButton.setTextColor(Color.parseColor("#DAA520"));
        sureButton.setFocusBacColor(Color.parseColor("#FAFAD2"));
        sureButton.setDelyClick(true);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_copy:
                PromptButton sureButton = new PromptButton("确定", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {

                    }
                });
                sureButton.setTextColor(Color.parseColor("#DAA520"));
                sureButton.setFocusBacColor(Color.parseColor("#FAFAD2"));
                sureButton.setDelyClick(true);
                // The buttons are passed in the order 取消 then 确定, and neither listener runs any
                // code of its own here.
                promptDialog.showWarnAlert("你确定要退出登录？", new PromptButton("取消", new PromptButtonListener() {
                    @Override
                    public void onClick(PromptButton button) {

                    }
                }), sureButton);
                break;
            case R.id.tv_dial:
                PromptButton cancelButton = new PromptButton("取消", null);
                //设置按钮的字体颜色
                cancelButton.setTextColor(Color.parseColor("#0076ff"));

                break;
        }



    }
}
