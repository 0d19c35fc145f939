/*
 * Manages a list of phone numbers for the logged-in session. onCreate wires the adapter to
 * mDataList, sets up the add button and loads the list. Adding and deleting both post with close
 * set to true and share the reload callback, which shows the message, clears the input and fetches
 * the list again. getXiaohaoList replaces every row with the answer's data and shows the empty
 * view when nothing came back.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog2;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 小号：按手机号添加（addXiaohao）、列表（getXiaohaoList）、删除（deleteXiaohao）。
 */
public class XiaoHaoActivity extends BaseActivity {
    /**
     * The same list object MyAdapter is built on. JsonRowsAdapter.show fills it in place, so its
     * size is the number of rows on screen.
     */
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;
    EditText etPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_xiao_hao);
        etPhone = findViewById(R.id.et_phone);
        myAdapter = new MyAdapter(this);
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an empty field is refused; the number's format is left to the server to
                // judge.
                if (etPhone.getText().toString().length() == 0) {
                    showToast("请输入手机号");
                    return;
                }
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                builder.add("phone", etPhone.getText().toString());
                // close = true, so an ended session also closes this screen; a "01" answer runs
                // reload.
                post(Config.addXiaohao, builder, true, reload);
            }
        });
        getXiaohaoList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    private void getXiaohaoList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        // Also posts with close = true, so an ended session on the first load closes the screen.
        post(Config.getXiaohaoList, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // clear = true drops the old rows before adding this answer's data; if data is
                // absent, the list ends up empty.
                myAdapter.show(json.optJSONArray("data"), true);
                // This must run after show, because the visibility is read from mDataList, which
                // show has just refilled.
                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 添加/删除成功：提示 message，清空输入，重新获取列表。 */
    private final OnSuccess reload = new OnSuccess() {
        @Override
        public void onSuccess(JSONObject json) {
            showToast(json.optString("message"));
            etPhone.setText("");
            getXiaohaoList();
        }
    };

    /**
     * The inner class shares mDataList with the activity and calls its post and reload for
     * deletion.
     */
    class MyAdapter extends JsonRowsAdapter {
        /**
         * Context the confirmation dialog is built with.
         */
        private Context mContext;

        MyAdapter(Context context) {
            super(mDataList, R.layout.item_xiao_hao);
            mContext = context;
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_phone)).setText(item.optString("phone"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
            // The listener is set again on every bind, so a recycled row view deletes the item it
            // shows now, not one it showed before.
            view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipDialog2 tipDialog = new TipDialog2(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // TipDialog passes both buttons to this listener, so only the confirm
                            // button posts the delete; cancel just closes the dialog.
                            if (v.getId() == R.id.dialog_btn_sure) {
                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                                // The row is deleted by its userempower_id, not by phone number.
                                builder.add("userempower_id", item.optString("userempower_id"));
                                post(Config.deleteXiaohao, builder, true, reload);
                            }
                        }
                    });
                    tipDialog.setMessage("确定删除该小号?");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                }
            });
        }
    }
}
