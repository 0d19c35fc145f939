/*
 * Lets the user set up a keyword subscription. It loads the user's saved trigger words from the
 * server and shows them as toggle chips in a flow layout, and the user can add more chips, pick a
 * time scope and post the main keyword with the checked chips. list_1 and the flow layout's
 * children are built in the same order, so a chip click reaches its Entity by child index. Network
 * replies arrive on OkHttp threads and are handed to the UI thread before views or list_1 are
 * touched. A successful add broadcasts "ToRelash" and closes the screen.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.cyladex.yidouxiao.custom.SelectScopeDialog;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.custom.AlertDialog;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.custom.ToastBlack;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.SoftKeyBoardListener;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.FlowLayout;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.logger.Logger;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the scope dialog's listener, so a choice made in that dialog comes back through
 * selected().
 */
public class AddCollectionActivity extends AppCompatActivity implements SelectScopeDialog.SelectListener{

    /**
     * Holds one TextView chip per trigger word; chip i is meant to stand for list_1 entry i.
     */
    FlowLayout flowLayout;

    /**
     * Each request method assigns a new default client here before sending. GetDykeyWords runs
     * inside onCreate, so it replaces the cached client built there straight away.
     */
    public OkHttpClient mOkHttpClient;

    RelativeLayout llLoadingView;

    private LayoutInflater mInflater;

    /**
     * Trigger words in chip order. Entries with isCheck set are joined into the mate_words field
     * when the user starts a collection.
     */
    private List<Entity> list_1 = new ArrayList<>();
    /**
     * Main keyword input, sent as "keywords". Its hint comes from the HINT extra.
     */
    private EditText etEditText;
    /**
     * Input for a word to add as a new chip through tv_add.
     */
    private EditText tvEdit;

    /**
     * Labels passed to the scope dialog, in this order: default, within a week, within a month,
     * within half a year.
     */
    private ArrayList<String> scopeOptions = new ArrayList<>();
    //抖音关键词列表
    public class Entity implements Serializable {

        private String create_time;
        private String dykeywords_id;
        private String words;
        private Integer sort;
        /**
         * True while the chip is selected (blue background, white text) and its word will be
         * submitted.
         */
        private boolean isCheck;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getDykeywords_id() {
            return dykeywords_id;
        }

        public void setDykeywords_id(String dykeywords_id) {
            this.dykeywords_id = dykeywords_id;
        }

        public String getWords() {
            return words;
        }

        public void setWords(String words) {
            this.words = words;
        }

        public Integer getSort() {
            return sort;
        }

        public void setSort(Integer sort) {
            this.sort = sort;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean isCheck) {
            this.isCheck = isCheck;
        }
    }

    /**
     * Scope value last passed to selected(). It starts at 0 until the user picks from the dialog.
     */
    private int comment_time = 0;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_collection);

        llLoadingView = (RelativeLayout)findViewById(R.id.ll_loadingView);
        ImageView ivLoading = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        ivLoading.setImageDrawable(douYinLoadingDrawable);
        // The spinner animates the whole time; only llLoadingView's visibility decides whether the
        // user sees it.
        douYinLoadingDrawable.start();
        File httpCacheDirectory = getExternalCacheDir();
        // Client with 15 s connect and 40 s read/write timeouts and a response cache of 10 * 1024
        // * 1024 = 10,485,760 bytes in the external cache directory.
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(40, TimeUnit.SECONDS)
                .readTimeout(40, TimeUnit.SECONDS)
                .cache(new Cache(httpCacheDirectory.getAbsoluteFile(), 10 * 1024 * 1024))
                .build();
        scopeOptions.add("默认");
        scopeOptions.add("一周内");
        scopeOptions.add("一个月内");
        scopeOptions.add("半年内");
        // Creates the dialog once and registers this activity, so the chosen label and value land
        // in selected().
        if (selectScopeDialog == null) {
            selectScopeDialog = new SelectScopeDialog(AddCollectionActivity.this);
            selectScopeDialog.setSelectListener(AddCollectionActivity.this);
        }
        flowLayout  = (FlowLayout)findViewById(R.id.flowLayout);
        etEditText = (EditText)findViewById(R.id.et_EditText);
        tvEdit = (EditText)findViewById(R.id.tv_edit);
        tvDefault = (TextView)findViewById(R.id.tv_default);
        etEditText.setHint(getIntent().getStringExtra("HINT"));
        mInflater = LayoutInflater.from(AddCollectionActivity.this);
        // The right-hand header button fetches the collection tutorial address and opens it.
        findViewById(R.id.tv_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               GetKyUsed();
            }
        });
        // Starts loading the saved words; chips only appear once the reply is handled.
        GetDykeyWords();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.tv_kscj).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks in order: an empty keyword is reported first, and only then is the chip
                // selection checked.
                if(etEditText.getText().length()==0){
                    ToastBlack.showText(AddCollectionActivity.this, "请输入关键词", false);
                    return;
                }else {
                    // Builds a string with a leading comma, e.g. checked "x" and "z" give ",x,z",
                    // which substring(1) turns into "x,z".
                    String string = "";
                    for (int i = 0; i < list_1.size(); i++) {
                        if (list_1.get(i).isCheck() == true) {
                            string = string + "," + list_1.get(i).getWords();
                        }
                    }
                    if (string.length() == 0) {
                        ToastBlack.showText(AddCollectionActivity.this, "请选择触发词", false);
                        return;
                    }else {
                        AddSubscribeSet(string.substring(1));
                    }
                }
            }
        });

        // The account label is set to the Douyin text unless the type extra is "2"; the KS extra
        // then switches it to the Kuaishou text. With type "2" the label keeps its layout text.
        if(getIntent().getStringExtra("type")==null || !getIntent().getStringExtra("type").equals("2")) {
            ((TextView)findViewById(R.id.tv_doiyin)).setText("抖音号");
            if(getIntent().getBooleanExtra("KS",false)){
                ((TextView)findViewById(R.id.tv_doiyin)).setText("快手号");
            }
        }

        // Hides the start button while the soft keyboard is up and shows it again 100 ms after the
        // keyboard hides.
        new SoftKeyBoardListener(this).setOnSoftKeyBoardChangeListener(new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
            @Override
            public void keyBoardShow(int height) {
                findViewById(R.id.tv_kscj).setVisibility(View.GONE);
            }
            @Override
            public void keyBoardHide(int height) {
                // TimerTask runs on the Timer's own thread, so the visibility change is posted
                // back with runOnUiThread.
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                findViewById(R.id.tv_kscj).setVisibility(View.VISIBLE);
                            }
                        });
                    }
                };
                // Each keyboard-hide event creates its own Timer for the single delayed task.
                Timer timer = new Timer();
                timer.schedule(task, 100);
            }
        });
        findViewById(R.id.tv_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input only shows a prompt; no chip or entity is created.
                if(tvEdit.getText().length()==0){
                    ToastBlack.showText(AddCollectionActivity.this,"请输入",false);
                    return;
                }else {
                    Entity entity = new Entity();
                    // The entity keeps the raw text, but the chip shows it with spaces removed,
                    // e.g. "a b" is stored as "a b" and shown as "ab".
                    entity.setWords(tvEdit.getText().toString());
                    entity.setCheck(true);
                    list_1.add(entity);
                    // New chips start checked, so they use the blue style right away.
                    final TextView tv = (TextView) mInflater.inflate(R.layout.item_textview, flowLayout, false);
                    tv.setText(tvEdit.getText().toString().replace(" ",""));
                    tv.setBackgroundResource(R.drawable.bg_blue);
                    tv.setTextColor(Color.parseColor("#ffffff"));
                    tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Toggles every chip whose shown text equals this chip's, using child
                            // index i as the list_1 index, so chips with equal text flip together.
                            for (int i = 0;i<flowLayout.getChildCount();i++) {
                                if (tv.getText().toString().equals(((TextView)flowLayout.getChildAt(i)).getText().toString())) {
                                    if (list_1.get(i).isCheck() == true) {
                                        list_1.get(i).setCheck(false);
                                        ((TextView)flowLayout.getChildAt(i)).setTextColor(Color.parseColor("#999999"));
                                        flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_gray_);
                                    } else {
                                        list_1.get(i).setCheck(true);
                                        ((TextView)flowLayout.getChildAt(i)).setTextColor(Color.parseColor("#ffffff"));
                                        flowLayout.getChildAt(i).setBackgroundResource(R.drawable.bg_blue);
                                    }
                                }
                            }

                        }
                    });

                    flowLayout.addView(tv);
                    // Clears the input so the same word is not added again by a second tap.
                    tvEdit.setText("");

                }

            }
        });
        // The comment-time row opens the scope dialog with the four labels.
        findViewById(R.id.ll_comment_time).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectScopeDialog.show(scopeOptions);
            }
        });
    }
    @Override

    protected void onStart() {
        super.onStart();
        // Reapplies the status bar style each time the screen becomes visible.
        UtilsStyle.setStatusBarMode(this, false);

    }

    //查询重点词接口
    private void GetDykeyWords() {
        // Posts the session id to the keyword list endpoint; replies are parsed on the UI thread.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetDyKeyList)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed load is only logged; the screen stays without chips.
                Log.i("wangshu", e.toString());
                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here on the network thread and
                // handed to the UI thread as a string.
                final String responseText = response.body().string();
                Logger.json(responseText);
                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(responseText);

                            // Result codes 06 and 03 open the login screen, 01 rebuilds the chips,
                            // and any other code shows the server message.
                            if (jsonObject.optString("resultCode").equals("06") || jsonObject.optString("resultCode").equals("03")) {
                                startActivity(new Intent(AddCollectionActivity.this, LoginActivity.class));
                            } else if (jsonObject.optString("resultCode").equals("01")) {
                                // This block already runs on the UI thread, so this inner
                                // runOnUiThread runs its body straight away.
                                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // list_1 is refilled from the data array; every server
                                        // word starts checked.
                                        list_1.clear();
                                        for(int i = 0;i<jsonObject.optJSONArray("data").length();i++) {
                                            Entity entity = new Entity();
                                            entity.setCreate_time(jsonObject.optJSONArray("data").optJSONObject(i).optString("create_time"));
                                            entity.setDykeywords_id(jsonObject.optJSONArray("data").optJSONObject(i).optString("dykeywords_id"));
                                            entity.setWords(jsonObject.optJSONArray("data").optJSONObject(i).optString("words"));
                                            // optInt gives 0 when a row has no sort value.
                                            entity.setSort(jsonObject.optJSONArray("data").optJSONObject(i).optInt("sort"));
                                            entity.setCheck(true);

                                            list_1.add(entity);

                                        }
                                        // Adds one chip per entry in list order, so chip j and
                                        // list_1 entry j describe the same word.
                                        for (int i = 0;i<list_1.size();i++) {
                                            TextView tv = (TextView) mInflater.inflate(R.layout.item_textview, flowLayout, false);
                                            tv.setText(list_1.get(i).getWords());
                                            if(list_1.get(i).isCheck()==true){
                                                tv.setBackgroundResource(R.drawable.bg_blue);
                                                tv.setTextColor(Color.parseColor("#ffffff"));
                                            }else {
                                                tv.setBackgroundResource(R.drawable.bg_gray_);
                                                tv.setTextColor(Color.parseColor("#999999"));
                                            }
                                            tv.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Tapping a chip first hides the soft keyboard,
                                                    // unless the window's soft input mode is
                                                    // STATE_HIDDEN or nothing has focus.
                                                    InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                                                    if (imm != null && getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
                                                        if (getCurrentFocus() != null)
                                                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                                                    }
                                                    // These chips match on the entity's words rather
                                                    // than chip text, and use j for both list_1 and the
                                                    // child view.
                                                    for (int j = 0;j<list_1.size();j++) {
                                                        if (tv.getText().toString().equals(list_1.get(j).getWords())) {
                                                            if (list_1.get(j).isCheck() == true) {
                                                                list_1.get(j).setCheck(false);
                                                                ((TextView)flowLayout.getChildAt(j)).setTextColor(Color.parseColor("#999999"));
                                                                flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_gray_);
                                                            } else {
                                                                list_1.get(j).setCheck(true);
                                                                ((TextView)flowLayout.getChildAt(j)).setTextColor(Color.parseColor("#ffffff"));
                                                                flowLayout.getChildAt(j).setBackgroundResource(R.drawable.bg_blue);
                                                            }
                                                        }
                                                    }

                                                }
                                            });

                                            flowLayout.addView(tv);
                                        }

                                    }
                                });
                            } else {
                                // Error codes other than 06, 03 and 01 show the server's message
                                // as a toast.
                                ToastBlack.showText(AddCollectionActivity.this, jsonObject.optString("message"), false);
                            }
                        } catch (JSONException e) {
                            // A reply that is not valid JSON is only printed; no message reaches
                            // the user.
                            e.printStackTrace();
                        }
                    }
                });

            }
        });

    }
    //添加订阅
    private void AddSubscribeSet(String key) {
        // Shows the loading overlay; both the failure and the response callbacks hide it again.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        // A screen opened without the type extra leaves the field out, as it does comment_time at 0.
        if (getIntent().getStringExtra("type") != null) builder.add("type", getIntent().getStringExtra("type"));
        // Sends the main keyword together with the comma-joined checked words from the start
        // button.
        builder.add("keywords", etEditText.getText().toString());
        builder.add("mate_words", key);
        if (comment_time!= 0) builder.add("comment_time","" + comment_time);
        // The source field is 2 for the KS extra and 3 for the HS extra; if both are set, the form
        // carries both entries.
        if (getIntent().getBooleanExtra("KS", false)) builder.add("source", "2");
        if (getIntent().getBooleanExtra("HS", false)) builder.add("source", "3");

        Request request = new Request.Builder()
                .url(Config.SubAdd)
                .post(builder.build())
                .build();
        // The request was built with post(), so this block always runs and logs every form field
        // before sending.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // 会话标识不写入日志
                    String value = "session_id".equals(body.encodedName(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // The body always has session_id, keywords and mate_words, so there is
                // always a trailing newline to remove.
                sb.delete(sb.length() - 1, sb.length());
                try {
                    // encodedValue returns the percent-encoded form, so it is decoded as UTF-8 to
                    // log readable text.
                    Log.v("SubAdd", "|\nRequestParams:{\n" + URLDecoder.decode(sb.toString(), "UTF-8") + "\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        // Network failures show a generic network error toast.
                        ToastBlack.showText(AddCollectionActivity.this, "网络错误", false);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseText = response.body().string();
                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            llLoadingView.setVisibility(View.GONE);
                            final JSONObject jsonObject = new JSONObject(responseText);

                            // Only code 06 opens the login screen here; 03 falls through to the
                            // else branch.
                            if (jsonObject.optString("resultCode").equals("06")) {

                                startActivity(new Intent(AddCollectionActivity.this, LoginActivity.class));
                            } else if (jsonObject.optString("resultCode").equals("01")) {
                                AddCollectionActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastBlack.showText(AddCollectionActivity.this, jsonObject.optString("message"), false);
                                        // After the success toast, the "ToRelash" broadcast goes
                                        // out before the screen closes.
                                        sendBroadcast(new Intent("ToRelash"));
                                        finish();
                                    }
                                });
                            } else {
                                // Of the other codes, only a message asking the user to open a
                                // membership gets a reply: a dialog whose OK button opens
                                // BuyMemberActivity. Any other message shows nothing.
                                if (jsonObject.optString("message").contains("请您先开通会员")) {
                                    DialogHelper.showOkDialog(AddCollectionActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                                        @Override
                                        public void onClickOk() {
                                            startActivity(new Intent(AddCollectionActivity.this, BuyMemberActivity.class));
                                        }
                                    });

                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * Called by the scope dialog. It stores the numeric value for the next submit and shows the
     * chosen label in tvDefault.
     */
    @Override
    public void selected(String content, int param) {
        comment_time = param;
        tvDefault.setText(content);
    }

    /**
     * Assigned in onCreate before any click can reach them.
     */
    private SelectScopeDialog selectScopeDialog;
    private TextView tvDefault;
    //获取采集教程地址并打开
    private void GetKyUsed(){
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("type", "1");
        Request request = new Request.Builder()
                .url(Config.GetKyUsed)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String myresponse = response.body().string();
                // The formatted reply is logged through both JsonFormat and Log.
                JsonFormat.i("GetKyUsed", JsonFormat.format(myresponse));
                Log.v("GetKyUsed", JsonFormat.format(myresponse));
                try {
                    // Parsed on the network thread; a parse error here is printed and nothing else
                    // happens.
                    final JSONObject json = new JSONObject(myresponse);
                    AddCollectionActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // getString throws if resultCode is missing, which the inner catch
                                // prints. Any code other than 01 is ignored.
                                if(json.getString("resultCode").equals("01")) {
                                    startActivity(new Intent(AddCollectionActivity.this, X5WebViewActivity.class).putExtra("url", json.optString("data")).putExtra("TITLE","抖音采集教程"));
                                }

                            } catch (JSONException e) {
                                e.printStackTrace();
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
