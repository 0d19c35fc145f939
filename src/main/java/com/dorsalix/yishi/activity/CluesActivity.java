/*
 * Shows a paged list of clues fetched from the server, with keyword search, pull-to-refresh and a
 * source filter in a vertical drawer. Every fetch goes through GetClueList, which posts the
 * session id, currentPage and whichever of keywords, have_phone and source are non-empty, then
 * parses the reply on the UI thread. The fields currentPage, keywords, have_phone and source are
 * the shared query state: the search box, the refresh listener and the drawer's confirm button set
 * them before they call GetClueList. Parsed rows go into mDataList, the same list instance the
 * adapter binds, so a fetch changes that list and then asks the adapter to redraw.
 */
package com.dorsalix.yishi.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.widget.VerticalDrawerLayout;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CluesActivity extends BaseActivity implements View.OnClickListener {
    EditText et_search;
    LinearLayout ll_enpty;
    RelativeLayout ll_loadingView;
    ListView list_view1;
    SmartRefreshLayout refreshlayout1;
    TextView tvCountClue;
    private MyAdapter myAdapter;
    VerticalDrawerLayout mDrawerLayout;

    LinearLayout drawer;

    TextView tv_hqwz;
    TextView tv_zlk;
    TextView tv_mp;

    /**
     * Query filter values sent with each fetch; an empty string means the parameter is left out of
     * the form.
     */
    String have_phone = "";
    String source = "";
    String keywords="";
    /**
     * Page number posted to the server; page 1 also makes the answer replace the list instead of
     * being appended to it.
     */
    int currentPage = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clues);
        tvCountClue = (TextView) findViewById(R.id.tv_count_clue);
        mDrawerLayout = (VerticalDrawerLayout) findViewById(R.id.vertical);
        tv_mp = (TextView) findViewById(R.id.tv_mp);
        refreshlayout1 = (SmartRefreshLayout) findViewById(R.id.refreshlayout1);
        tv_hqwz = (TextView) findViewById(R.id.tv_hqwz);
        tv_zlk = (TextView) findViewById(R.id.tv_zlk);
        et_search = (EditText) findViewById(R.id.et_search);
        ll_loadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        // Load-more does not fire on its own when the list is scrolled to its end.
        refreshlayout1.setEnableAutoLoadMore(false);
        tv_mp.setOnClickListener(this);
        tv_hqwz.setOnClickListener(this);
        tv_zlk.setOnClickListener(this);
        findViewById(R.id.tv_congzhi).setOnClickListener(this);
        findViewById(R.id.tv_queding).setOnClickListener(this);
        list_view1 = (ListView) findViewById(R.id.list_view1);
        ll_enpty = (LinearLayout) findViewById(R.id.ll_enpty);
        drawer = (LinearLayout) findViewById(R.id.drawer);

        // Created before the adapter, so the adapter and the fetch code share this one list
        // instance.
        mDataList = new ArrayList<>();


        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_select).setOnClickListener(this);
        ImageView mImageView = (ImageView) findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable mDrawable = new DouYinLoadingDrawable();
        mImageView.setImageDrawable(mDrawable);
        // Spinner inside the loading overlay; the overlay is hidden when the first fetch answers
        // or fails.
        mDrawable.start();

        if (myAdapter == null) {
            myAdapter = new MyAdapter(CluesActivity.this, mDataList);
        }
        list_view1.setAdapter(myAdapter);


        // First load runs with page 1 and empty filters, so only session_id and currentPage are
        // posted.
        GetClueList();

        list_view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position indexes mDataList directly because the adapter binds that same list.
                // The int source is sent as a string because CluesDetailsActivity compares the
                // extra with "1", "2" and "3".
                startActivity(new Intent(CluesActivity.this, CluesDetailsActivity.class)
                        .putExtra("riv_avatar", mDataList.get(position).getHeadimgurl())
                        .putExtra("nickname", mDataList.get(position).getNickname())
                        .putExtra("source",""+mDataList.get(position).getSource())
                        .putExtra("clue_id",mDataList.get(position).getClue_id()));
            }
        });

        //刷新
        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Back to page 1 so the answer replaces the rows; keywords and source keep their
                // last values.
                currentPage = 1;
                GetClueList();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Within this listener, only the keyboard's search action starts a fetch; the text
                // is stored in keywords, so later refreshes keep using it.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    keywords = et_search.getText().toString();
                    InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (inputMethodManager != null) {
                        inputMethodManager.hideSoftInputFromWindow(et_search.getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                    GetClueList();
                }
                // Returns true for every action, so the editor action counts as handled even when
                // it is not search.
                return true;
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.ll_select:
                // The ll_select button toggles the filter drawer open or closed.
                if (mDrawerLayout.isDrawerOpen()) {
                    mDrawerLayout.closeDrawer();
                } else {
                    mDrawerLayout.openDrawerView();
                }
                break;
            case R.id.tv_congzhi:
                // Reset clears have_phone and the three chip selections; source keeps its old
                // value and no fetch runs until tv_queding rebuilds it.
                have_phone = "";
                tv_mp.setSelected(false);
                tv_hqwz.setSelected(false);
                tv_zlk.setSelected(false);

                tv_mp.setBackgroundResource(R.drawable.bg_unselect);
                tv_mp.setTextColor(Color.parseColor("#999999"));

                tv_hqwz.setBackgroundResource(R.drawable.bg_unselect);
                tv_hqwz.setTextColor(Color.parseColor("#999999"));

                tv_zlk.setBackgroundResource(R.drawable.bg_unselect);
                tv_zlk.setTextColor(Color.parseColor("#999999"));
                break;
            case R.id.tv_hqwz:

                // Each chip toggles its own selected flag, which is the state tv_queding reads;
                // the background and text color only mirror that flag.
                if (tv_hqwz.isSelected()) {
                    tv_hqwz.setSelected(false);
                    tv_hqwz.setBackgroundResource(R.drawable.bg_unselect);
                    tv_hqwz.setTextColor(Color.parseColor("#999999"));
                } else {
                    tv_hqwz.setSelected(true);
                    tv_hqwz.setBackgroundResource(R.drawable.bg_select);
                    tv_hqwz.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.tv_mp:
                if (tv_mp.isSelected()) {
                    tv_mp.setSelected(false);

                    tv_mp.setBackgroundResource(R.drawable.bg_unselect);
                    tv_mp.setTextColor(Color.parseColor("#999999"));
                } else {
                    tv_mp.setSelected(true);

                    tv_mp.setBackgroundResource(R.drawable.bg_select);
                    tv_mp.setTextColor(Color.parseColor("#ffffff"));
                }
                break;
            case R.id.tv_zlk:
                if (tv_zlk.isSelected()) {
                    tv_zlk.setSelected(false);

                    tv_zlk.setBackgroundResource(R.drawable.bg_unselect);
                    tv_zlk.setTextColor(Color.parseColor("#999999"));
                } else {
                    tv_zlk.setSelected(true);

                    tv_zlk.setBackgroundResource(R.drawable.bg_select);
                    tv_zlk.setTextColor(Color.parseColor("#ffffff"));

                }
                break;
            case R.id.tv_queding:
                // source is rebuilt from scratch: each selected chip appends its code with a
                // leading comma, then the first comma is cut. With tv_mp and tv_zlk selected it
                // goes from ",1,3" to "1,3"; with none selected it stays empty and is not posted.
                source = "";
                mDrawerLayout.closeDrawer();
                currentPage = 1;
                if (tv_mp.isSelected()) {
                    source += ",1";
                }
                if (tv_hqwz.isSelected()) {
                    source += ",2";
                }
                if (tv_zlk.isSelected()) {
                    source += ",3";
                }
                if (source.length() > 0) {
                    source = source.substring(1);
                }
                // The overlay stays visible until the callback hides it, whether the request
                // answers or fails.
                ll_loadingView.setVisibility(View.VISIBLE);
                GetClueList();
                break;
        }

    }


    /**
     * Rows shown by the list, in server order, with each later page appended.
     */
    private List<Entity> mDataList;

    /**
     * Sends the clue query asynchronously; OkHttp runs its callbacks off the main thread, so every
     * view change inside them is posted with runOnUiThread.
     */
    private void GetClueList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");

        // Optional parameters are added only when non-empty, so a cleared filter is absent from
        // the request.
        if(keywords.length()>0){
            builder.add("keywords",keywords);
        }
        if (have_phone.length() > 0) {
            builder.add("have_phone", have_phone);
        }
        if (source.length() > 0) {
            builder.add("source", source);
        }
        Request request = new Request.Builder()
                .url(Config.GetClueList)
                .post(builder.build())
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure only stops the loading indicators; the list keeps its rows.
                Log.i("wangshu", e.toString());
                CluesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        refreshlayout1.finishRefresh();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, on the callback thread, before the string is handed to
                // the UI thread.
                final String responseStr = response.body().string();
                CluesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        JsonFormat.i("GetClueList", JsonFormat.format(responseStr));
                        // Every answer hides the loading overlay and ends the refresh, also one
                        // that is not JSON or not list data.
                        ll_loadingView.setVisibility(View.GONE);
                        refreshlayout1.finishRefresh();
                        final JSONObject jsonObject;
                        try {
                            jsonObject = new JSONObject(responseStr);
                            // Codes "06" and "03" open login and "00" shows the server message.
                            // Any other code is handled as list data.
                            if (jsonObject.optString("resultCode").equals("06") || jsonObject.optString("resultCode").equals("03")) {
                                startActivity(new Intent(CluesActivity.this, LoginActivity.class));

                            } else if (jsonObject.optString("resultCode").equals("00")) {
                                showToast(jsonObject.optString("message"));
                            } else {

                                CluesActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ll_loadingView.setVisibility(View.GONE);

                                        refreshlayout1.finishRefresh();

                                        // Page 1 clears the old rows so a refresh or a new filter
                                        // replaces them; a higher page appends.
                                        if (currentPage == 1) {
                                            mDataList.clear();
                                        }


                                        // The header shows data.total, or 0 when the reply has no
                                        // data object; this is the server's total, not the number
                                        // of rows loaded.
                                        tvCountClue.setText("共"+ (jsonObject.optJSONObject("data") == null ? 0 : jsonObject.optJSONObject("data").optInt("total"))+"条线索");

                                        // parserResponse parses the body a second time to get the
                                        // rows and returns a list instead of throwing.
                                        mDataList.addAll(parserResponse(responseStr));
                                        // mDataList is already the adapter's list, so this call
                                        // mainly triggers the redraw.
                                        myAdapter.setDataList(mDataList);


                                        // The empty view follows the merged list, so an empty
                                        // later page leaves earlier rows visible.
                                        if (mDataList.size() == 0) {
                                            ll_enpty.setVisibility(View.VISIBLE);

                                        } else {
                                            ll_enpty.setVisibility(View.GONE);
                                        }


                                    }
                                });
                            }

                        } catch (JSONException e) {
                            // A body that is not JSON leaves the list as it was.
                            e.printStackTrace();
                        }


                    }
                });
            }
        });
    }


    /**
     * Turns data.culeList of a reply into entities, letting Gson map each element's keys onto
     * Entity's field names. An empty string or a missing or empty array gives an empty list. Any
     * exception is caught and the rows parsed before it are returned, so a reply without a data
     * object yields an empty list.
     */
    public List<Entity> parserResponse(String responseStr) {

        List<Entity> modelList = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(responseStr)) return modelList;
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray modelArray = data.optJSONArray("culeList");
            if (modelArray == null || modelArray.length() == 0) return modelList;


            for (int i = 0; i < modelArray.length(); i++) {
                JSONObject modelObject = modelArray.optJSONObject(i);
                String objectStr = modelObject.toString();
                Entity model = gson.fromJson(objectStr, Entity.class);
                modelList.add(model);
            }

        } catch (Exception ex) {
            ex.printStackTrace();

        }
        return modelList;
    }


    /**
     * One clue row as the server sends it; Gson fills the fields by their names, so renaming a
     * field stops that key from being read.
     */
    public class Entity implements Serializable {

        private String create_time;
        private String update_time;
        private String clue_id;

        private String wechatuser_id;
        private String appuser_id;

        private int is_client;
        private String headimgurl;
        private String nickname;


        /**
         * Codes 1, 2 and 3 are the ones the row and the detail screen label, and the same codes
         * the drawer filter posts.
         */
        private int source;
        private int view_article_num;
        private int is_read;


        private int view_data_num;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public int getView_data_num() {
            return view_data_num;
        }

        public void setView_data_num(int view_data_num) {
            this.view_data_num = view_data_num;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getAppuser_id() {
            return appuser_id;
        }

        public void setAppuser_id(String appuser_id) {
            this.appuser_id = appuser_id;
        }

        public int getIs_read() {
            return is_read;
        }

        public void setIs_read(int is_read) {
            this.is_read = is_read;
        }

        public String getUpdate_time() {
            return update_time;
        }

        public void setUpdate_time(String update_time) {
            this.update_time = update_time;
        }

        private int status;

        private int visit_num;

        public String getClue_id() {
            return clue_id;
        }

        public void setClue_id(String clue_id) {
            this.clue_id = clue_id;
        }

        public String getHeadimgurl() {
            return headimgurl;
        }

        public void setHeadimgurl(String headimgurl) {
            this.headimgurl = headimgurl;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }

        public int getView_article_num() {
            return view_article_num;
        }

        public void setView_article_num(int view_article_num) {
            this.view_article_num = view_article_num;
        }

        public int getIs_client() {
            return is_client;
        }

        public void setIs_client(int is_client) {
            this.is_client = is_client;
        }

        public int getVisit_num() {
            return visit_num;
        }

        public void setVisit_num(int visit_num) {
            this.visit_num = visit_num;
        }

        public String getWechatuser_id() {
            return wechatuser_id;
        }

        public void setWechatuser_id(String wechatuser_id) {
            this.wechatuser_id = wechatuser_id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
    }


    /**
     * Binds clue rows from the list it holds. setDataList swaps that list and redraws.
     */
    public class MyAdapter extends BaseAdapter {

        private Context mContext;
        private List<Entity> mDataList_;

        public void setDataList(List<Entity> mDataList) {
            mDataList_ = mDataList;
            notifyDataSetChanged();
        }

        public MyAdapter(Context context, List<Entity> dataList) {
            this.mContext = context;
            this.mDataList_ = dataList;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Rows are recycled: a view is inflated only when ListView has none to reuse, and
                // the holder caching its child views is kept in the tag.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_clues, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Each bound value is set on every call because a reused row still shows the previous
            // item's data.
            Glide.with(mContext).load(mDataList_.get(position).getHeadimgurl()).into(holder.iv_ImageView);

            holder.tv_name.setText(mDataList_.get(position).getNickname());


            // Source codes 1 to 3 pick the label; other codes set no label text.
            if (mDataList_.get(position).getSource() == 1) {
                holder.tv_source.setText("来自名片");
            } else if (mDataList_.get(position).getSource() == 2) {
                holder.tv_source.setText("来自文章");
            }else if (mDataList_.get(position).getSource() == 3) {
                holder.tv_source.setText("来自资料库");
            }

            holder.tv_update_time.setText("最近访问：  " + mDataList_.get(position).getUpdate_time());

            // Visit total is data views plus article views, so 4 and 3 show 7; visit_num is shown
            // separately and is not part of the sum.
            holder.tv_fwcs.setText("访问次数" + (mDataList_.get(position).getView_data_num()
                        +mDataList_.get(position).getView_article_num())
                        +  "次");

            holder.tv_ckwz.setText("查看文章" + mDataList_.get(position).getView_article_num() + "次");
            holder.tv_ckzl.setText("查看资料" + mDataList_.get(position).getView_data_num() + "次");
            holder.tv_fwmp.setText("访问名片" +mDataList_.get(position).getVisit_num() + "次");

            //转为客户
            holder.tv_zwkh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is replaced on every bind, so position refers to the item the
                    // row currently shows; the nickname goes out as the "WeChat" extra.
                    startActivity(new Intent(mContext, CustomerAddActivity.class).putExtra("WeChat",
                            mDataList_.get(position).getNickname()));
                }
            });

            //复制昵称
            holder.tv_fznc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies the nickname as plain text, using the activity's getSystemService
                    // reached from the inner class.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

                    ClipData mClipData = ClipData.newPlainText("Label", mDataList_.get(position).getNickname());
                    cmb.setPrimaryClip(mClipData);

                    showToast("已复制到剪贴板");
                }
            });


            return convertView;
        }

        /**
         * Child views of one inflated row, looked up once in the constructor.
         */
        class ViewHolder {
            ImageView iv_ImageView;
            TextView tv_name;
            TextView tv_source;
            TextView tv_update_time;

            TextView tv_zwkh;
            TextView tv_fznc;

            TextView tv_fwcs;
            TextView tv_ckwz;
            TextView tv_ckzl;
            TextView tv_fwmp;


            ViewHolder(View view) {
                iv_ImageView = (ImageView) view.findViewById(R.id.iv_ImageView);
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_source = (TextView) view.findViewById(R.id.tv_source);
                tv_update_time = (TextView) view.findViewById(R.id.tv_update_time);

                tv_zwkh = (TextView) view.findViewById(R.id.tv_zwkh);
                tv_fznc = (TextView) view.findViewById(R.id.tv_fznc);

                tv_fwcs = (TextView) view.findViewById(R.id.tv_fwcs);
                tv_ckwz = (TextView) view.findViewById(R.id.tv_ckwz);
                tv_ckzl = (TextView) view.findViewById(R.id.tv_ckzl);
                tv_fwmp = (TextView) view.findViewById(R.id.tv_fwmp);

            }
        }
    }
}
