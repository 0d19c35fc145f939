/*
 * Lists the user's folders and lets the user create, rename and delete them. Each change posts to
 * its own endpoint and shares the reload callback, which shows the message and fetches the whole
 * list again. showNameDialog serves both create and rename, and tells them apart by whether
 * databank_id is null. The class also holds the static getVideoThumb helper, which
 * AddRecVideoActivity calls for its cover.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.adapter.JsonRowsAdapter;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.UtilsStyle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 资料文件：文件夹（库名）列表，新建、重命名、删除；点一项打开 FolderDetailsActivity。
 */
public class DataBankActivity extends BaseActivity {
    /**
     * Holds the rows behind MyAdapter; each load replaces them and sets the no-data view.
     */
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_bank);
        ListView listView = findViewById(R.id.lv_listView);
        // The adapter keeps the activity context to build the delete TipDialog.
        myAdapter = new MyAdapter(this);
        listView.setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null id makes the dialog create a new folder, starting from an empty name.
                showNameDialog("新建文件夹", "", null);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(DataBankActivity.this, FolderDetailsActivity.class);
                intent.putExtra("TITLE", mDataList.get(position).optString("name"));
                intent.putExtra("databank_id", mDataList.get(position).optString("databank_id"));
                startActivity(intent);
            }
        });
        GetDataBankList();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    //视频第一帧作封面
    public static Bitmap getVideoThumb(String path) {
        // release sits in finally so the retriever is freed even when setDataSource throws, and
        // that exception still reaches the caller. An IOException from release is only logged.
        MediaMetadataRetriever media = new MediaMetadataRetriever();
        try {
            media.setDataSource(path);
            return media.getFrameAtTime();
        } finally {
            try {
                media.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 输入文件夹名称；databank_id 为空时新建，否则重命名。
     */
    private void showNameDialog(String title, String name, final String databank_id) {
        // name prefills the box for rename. Input that is blank after trimming shows a toast and
        // sends nothing; the trimmed text is what gets posted.
        final EditText editText = new EditText(this);
        editText.setText(name);
        editText.setHint("请输入文件夹名称");
        new android.app.AlertDialog.Builder(this)
                .setTitle(title)
                .setView(editText)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (editText.getText().toString().trim().length() == 0) {
                            showToast("请输入文件夹名称");
                            return;
                        }
                        FormBody.Builder builder = new FormBody.Builder();
                        builder.add("session_id", AppDataCache.getInstance().getSessionId());
                        builder.add("name", editText.getText().toString().trim());
                        // Rename adds databank_id on top of the shared session and name fields.
                        if (databank_id == null) {
                            post(Config.DataBankAdd, builder, true, reload);
                        } else {
                            builder.add("databank_id", databank_id);
                            post(Config.UpdateBankName, builder, true, reload);
                        }
                    }
                })
                .show();
    }

    /**
     * Fetches all folders in one request, with no paging, and shows the no-data view when the list
     * comes back empty.
     */
    private void GetDataBankList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetDataBankList, builder, true, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                myAdapter.show(json.optJSONArray("data"), true);
                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /** 新建/重命名/删除成功：提示 message，重新获取列表。 */
    private final OnSuccess reload = new OnSuccess() {
        @Override
        public void onSuccess(JSONObject json) {
            showToast(json.optString("message"));
            GetDataBankList();
        }
    };

    class MyAdapter extends JsonRowsAdapter {
        private Context mContext;

        MyAdapter(Context context) {
            super(mDataList, R.layout.item_data_bank);
            mContext = context;
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(item.optString("name"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
            // Listeners are set on every bind, so each one captures the item being bound at that
            // moment.
            view.findViewById(R.id.tv_rename).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showNameDialog("重命名", item.optString("name"), item.optString("databank_id"));
                }
            });
            view.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TipDialog tipDialog = new TipDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the sure button triggers the delete; any other click in the
                            // dialog does nothing here.
                            if (v.getId() == R.id.dialog_btn_sure) {
                                FormBody.Builder builder = new FormBody.Builder();
                                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                                builder.add("databank_id", item.optString("databank_id"));
                                post(Config.DeleteDataBank, builder, true, reload);
                            }
                        }
                    });
                    tipDialog.setMessage("确定删除该文件夹?");
                    tipDialog.setBtnSure("确定");
                    tipDialog.setBtnCancel("取消");
                    tipDialog.show();
                }
            });
        }
    }
}
