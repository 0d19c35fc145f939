/*
 * Displays a paged list of enterprise records fetched by form POST from one of two server
 * endpoints, chosen by whether the launching intent carries an "SL" extra. Both fetch methods
 * parse each page into the shared mDataList, advance pageNum only when the page had rows, and give
 * the list to the inner adapter, with the loading overlay covering the screen meanwhile. The
 * load-more button repeats the same fetch for the next page. The export button saves the whole
 * loaded list locally as one parent record with child entries, then opens that record's detail
 * screen. Row buttons act on each phone number, gated by the cached "is_vip" value.
 */
package com.dorsalix.yishi.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.AlertDialog;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;
import com.dorsalix.yishi.dao.MapInfoDaoUtil;
import com.dorsalix.yishi.dao.MapInfoEntity;
import com.dorsalix.yishi.utils.ContactsUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.StringUtil;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;

import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 展示列表
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Holds at most the first character of the keyword extra. The export branch of onClick
     * declares its own local of the same name and uses the full keyword instead.
     */
    String guanjianzi="";
    ListView lv_listView;
    /**
     * Accumulates rows across pages. The adapter is built on this same instance, so clear and
     * addAll here change what the list view shows. setDataList is still called afterwards so the
     * adapter's notifyDataSetChanged redraws the rows.
     */
    private List<Entity> mDataList;
    MyAdapter myAdapter;
    /**
     * One-based page number sent with the next request. It only grows after a response that parsed
     * to at least one row, so an empty or failed page leaves it unchanged, and the next load-more
     * asks for the same page again. A value of 1 at response time makes the handler replace the
     * list instead of appending.
     */
    int pageNum =1;
    /**
     * Overlay shown while a request or an export is running. Every response path, success or
     * failure, sets it back to GONE.
     */
    RelativeLayout llLoadingView;
    /**
     * tv_tv2 shows the server's total with "+" appended; tv_tv4 shows how many rows have been
     * loaded so far.
     */
    TextView tv_tv2,tv_tv4;

    MapInfoDaoUtil mapInfoDaoUtil;//地图信息实体
    MapDataDaoUtil mapDataDaoUtil;//采集记录实体
    /**
     * Filled by the row export button with a single entry, then read by a background thread that
     * writes contacts. Each tap clears it before refilling.
     */
    ArrayList<MapInfoEntity> exportData;//待导出通讯录信息的数据源

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        mapDataDaoUtil = new MapDataDaoUtil(SearchResultActivity.this);
        mapInfoDaoUtil = new MapInfoDaoUtil(SearchResultActivity.this);
        mDataList = new ArrayList<>();
        exportData = new ArrayList<>();
        llLoadingView=findViewById(R.id.ll_loadingView);
        ImageView ivSb=findViewById(R.id.iv_shape_loading);
        DouYinLoadingDrawable douYinLoadingDrawable = new DouYinLoadingDrawable();
        ivSb.setImageDrawable(douYinLoadingDrawable);
        // The drawable only animates after start(); it keeps running for the activity's life,
        // while the overlay containing it is shown and hidden.
        douYinLoadingDrawable.start();

        ((TextView)findViewById(R.id.tv_tv1)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        ((TextView)findViewById(R.id.tv_tv2)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        ((TextView)findViewById(R.id.tv_tv3)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        ((TextView)findViewById(R.id.tv_tv4)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        ((TextView)findViewById(R.id.tv_tv5)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        ((TextView)findViewById(R.id.tv_dcsj)).setTypeface(MyJavaUtils.getTypeface(SearchResultActivity.this));
        // The export, back and load-more clicks all go to this activity's onClick, which branches
        // on the view id.
        findViewById(R.id.tv_dcsj).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        tv_tv2=findViewById(R.id.tv_tv2);
        tv_tv4=findViewById(R.id.tv_tv4);
        findViewById(R.id.tv_load_more).setOnClickListener(this);
        lv_listView=findViewById(R.id.lv_listView);
        mDataList = new ArrayList<>();
        if (myAdapter == null) {
            // The adapter wraps the list created on the line above. Every later clear or addAll on
            // mDataList therefore edits the adapter's own data.
            myAdapter = new MyAdapter(this, mDataList);
        }
        lv_listView.setAdapter(myAdapter);
        // The tv_guanjianzi extra must be present; only its first character, if any, is kept in
        // the field.
        if (getIntent().getStringExtra("tv_guanjianzi").length() > 0) {
            guanjianzi = getIntent().getStringExtra("tv_guanjianzi").substring(0, 1);
        }
        // The same "SL" test is repeated in onClick for load-more, so one screen instance always
        // pages through a single endpoint. "SL" present selects GetHouseList; "SL" absent selects
        // GetQgqy.
        if (getIntent().getStringExtra("SL") != null) {
            GetHouseList();
        } else {
            GetQgqy();
        }
        //点击事件
        lv_listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes mDataList directly because the adapter renders that list in
                // order. The row's numeric id goes out as a string extra.
                startActivity(new Intent(SearchResultActivity.this, EnterpriseDetailActivity.class)
                        .putExtra("ID", mDataList.get(position).getId() + ""));
            }
        });
    }


    //工商接口
    private void GetQgqy() {
        // The extras read below with length() or equals must be non-null, or the call throws
        // NullPointerException before any request is sent: industry, tv_guanjianzi, districtCode,
        // phoneStatus, telephoneStatus, scopeFlag, foundStatus, regCapita and entType. Empty
        // filters are left out of the form, except districtCode, which is always sent and is empty
        // when unset.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("pageNum", pageNum + "");
        if(getIntent().getStringExtra("industry").length() > 0){
            builder.add("industry", getIntent().getStringExtra("industry"));
        }
        if (getIntent().getStringExtra("tv_guanjianzi").length() > 0) {
            builder.add("keyword", getIntent().getStringExtra("tv_guanjianzi"));
        }
        if (getIntent().getStringExtra("districtCode").length() > 0) {//所属区域
            builder.add("districtCode", getIntent().getStringExtra("districtCode"));
        } else {
            builder.add("districtCode", "");
        }
        // The three status flags are normalised. Exactly "1" sends "1", and any other value sends
        // "0"; for example, "2" sends "0".
        if (getIntent().getStringExtra("phoneStatus").equals("1")) {
            builder.add("phoneStatus", "1");
        } else {
            builder.add("phoneStatus", "0");
        }
        if (getIntent().getStringExtra("telephoneStatus").equals("1")) {
            builder.add("telephoneStatus", "1");
        } else {
            builder.add("telephoneStatus", "0");
        }
        if (getIntent().getStringExtra("scopeFlag").equals("1")) {
            builder.add("scopeFlag", "1");
        } else {
            builder.add("scopeFlag", "0");
        }
        if (getIntent().getStringExtra("foundStatus").length() > 0) {
            builder.add("foundStatus", getIntent().getStringExtra("foundStatus"));
        }
        if (getIntent().getStringExtra("regCapita").length() > 0) {//注册资本
            builder.add("regCapita", getIntent().getStringExtra("regCapita"));
        }
        if (getIntent().getStringExtra("entType").length() > 0) {//企业类型
            builder.add("entType", getIntent().getStringExtra("entType"));
        }
        //创建一个Request
        final Request request = new Request.Builder()
                .url(Config.GetQgqy)
                .post(builder.build())
                .build();

        // Logs the form fields one per line, with the session id masked as "***". encodedValue
        // returns the URL-encoded form, so a non-ASCII keyword appears percent-encoded in the log.
        // For a body of session_id and pageNum=2, the log holds "session_id = ***" and "pageNum =
        // 2".
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    //会话ID不写入日志
                    String value = "session_id".equals(body.encodedName(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                // Removes the trailing newline after the last field. The form always has at least
                // session_id and pageNum, so the builder is never empty here.
                sb.delete(sb.length() - 1, sb.length());
                Log.v("hehe", "|\n" + "RequestParams:{\n" + sb.toString() + "\n}");
            }
        }
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed call keeps the current list and page number, so the user can retry with
                // load-more.
                Log.e("hehe","e:"+e.getMessage());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        showToast("接口超时");
                    }
                });
            }
            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                // The body is read on OkHttp's callback thread, since it can only be consumed
                // once. All view work is then posted to the main thread, because views may only be
                // touched there.
                final String str = response.body().string();
                Log.e("hehe", "str:" + str);
                JsonFormat.i("GetQgqy", JsonFormat.format(str));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The total is read first as a format check. A body that is not JSON
                            // or has no "data" object throws JSONException, and the page is
                            // dropped without touching the list. optString returns "" for a
                            // missing total, so the label then reads just "+".
                            JSONObject jsonObject = new JSONObject(str);
                            tv_tv2.setText(jsonObject.getJSONObject("data").optString("total") + "+");
                        } catch (JSONException e) {
                            llLoadingView.setVisibility(View.GONE);
                            showToast("接口超时");
                            return;
                        }
                        // Page 1 replaces the old rows; later pages append.
                        if (pageNum == 1) {
                            mDataList.clear();
                        }
                        // parserResponse runs on the same string up to three times in this
                        // handler. Each call builds a new list with the same contents, so the size
                        // checks below match what was appended.
                        mDataList.addAll(parserResponse(str));
                        tv_tv4.setText(mDataList.size() + "");
                        // Example: page 1 returns 20 rows, so the count shows 20 and pageNum
                        // becomes 2. A later page that returns 0 rows leaves pageNum where it was.
                        if (parserResponse(str).size() > 0) {
                            //页码加+1
                            pageNum++;
                        }
                        llLoadingView.setVisibility(View.GONE);
                        myAdapter.setDataList(mDataList);
                        if (pageNum == 1 && parserResponse(str).size() > 30) {
                            lv_listView.smoothScrollToPosition(lv_listView.getFirstVisiblePosition() + 20);
                        }
                    }
                });
            }
        });
    }

    /**
     * Gson maps each element of data.list to an Entity, and an empty or null-checked empty string
     * gives an empty list. A missing "data" object, or an element that is not an object, throws
     * inside the try. The catch then returns the rows parsed before the failure, which is an empty
     * list when "data" is missing. Callers never get null.
     */
    public List<Entity> parserResponse(String response) {

        List<Entity> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(response)) return list;
        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONObject data = jsonObject.optJSONObject("data");
            JSONArray list1 = data.optJSONArray("list");
            if (list1 == null || list1.length() == 0) return list;
            for (int i = 0; i < list1.length(); i++) {
                JSONObject item = list1.optJSONObject(i);
                Entity entity = gson.fromJson(item.toString(), Entity.class);
                list.add(entity);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * The export branch runs entirely on the main thread, including all database queries and
     * inserts.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_dcsj) {
            // With no loaded rows, nothing is saved and the overlay stays hidden.
            if (mDataList.size() == 0) {
                showToast2("未采集到结果");
                return;
            }
            llLoadingView.setVisibility(View.VISIBLE);

            List<MapInfoEntity> list = new ArrayList<>();
            if (list.size() > 60) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            // This export record stores the full keyword extra, which must be non-null. It is not
            // the one-character field.
            String guanjianzi = "";
            if (getIntent().getStringExtra("tv_guanjianzi").length() > 0) {
                guanjianzi = getIntent().getStringExtra("tv_guanjianzi");
            }

            Date date = new Date();
            // The timestamp uses the device's default locale and time zone.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");    //获取当前时间并转换成当前地区的时间类型
            MapDataEntity mapDataEntity = new MapDataEntity(guanjianzi,
                    null,
                    AppDataCache.getInstance().getString("appuser_id"),
                    formatter.format(date),
                    getIntent().getStringExtra("district"), 5);
            // The parent record is inserted before its children so that it has a database id for
            // them to point at.
            mapDataDaoUtil.insertMapData(mapDataEntity);
            //把搜索结果转换成待保存的信息
            for (int i = 0; i < mDataList.size(); i++) {
                MapInfoEntity mapInfoEntity = new MapInfoEntity();
                mapInfoEntity.setPhone(mDataList.get(i).getPhone());
                mapInfoEntity.setRegisterDate(mDataList.get(i).getStartDate());
                mapInfoEntity.setStoreName(mDataList.get(i).getEntName());
                mapInfoEntity.setLegalRepresentative(mDataList.get(i).getLegalPerson() + "-" + mDataList.get(i).getOpenStatus() + "-" + mDataList.get(i).getIndustry());
                mapInfoEntity.setRegisteredCapital(mDataList.get(i).getRegCapital());
                mapInfoEntity.setId((long) mDataList.get(i).getId());
                list.add(mapInfoEntity);
            }
            // Each child's mId is the id of the last record in the current user's record list.
            // This relies on that query returning the parent inserted above as its final element.
            // The query runs twice for every child.
            for (int i = 0; i < list.size(); i++) {
                //设置ID 建立一对多关系
                list.get(i).setmId(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).get(mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id")).size() - 1).getId());
            }
            //批量插入搜索到的所有数据
            mapInfoDaoUtil.insertMultiMapInfoEntity(list);
            //数据更新 要通知UI 不然采集记录这时候看不到更新数据
            sendBroadcast(new Intent("update_db_data"));//采集完成,通知页面刷新列表数据

            List<MapDataEntity> mapDataEntities = mapDataDaoUtil.queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));

            // After the reverse, index 0 is the last record the query returned, which is the same
            // parent record chosen for the children above.
            Collections.reverse(mapDataEntities);
            Intent intent = new Intent(SearchResultActivity.this, RecordDetailsActivity.class);
            intent.putExtra("id", mapDataEntities.get(0).getId());
            startActivity(intent);
           // The detail screen opens first; the overlay is hidden three seconds later. The Timer
           // fires on its own thread, so the view change is posted back to the main thread.
           TimerTask task = new TimerTask() {
               @Override
               public void run() {
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           llLoadingView.setVisibility(View.GONE);
                       }
                   });
               }
           };
           new Timer().schedule(task,3000);
        } else if(id == R.id.iv_back) {
            finish();
        }else if(id == R.id.tv_load_more) {
            // Load more pages the search that filled the list first.
            if (getIntent().getStringExtra("SL") != null) {
                GetHouseList();
            } else {
                GetQgqy();
            }
        }
    }

    /**
     * 资产调查
     */
    private void GetHouseList() {
        // Same flow as GetQgqy against a different endpoint, with fewer fields. The keyword is
        // always sent, and districtCode only when non-empty; that extra must be non-null. Unlike
        // GetQgqy, a failed call or an unparseable body closes this screen.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("pageNum", pageNum + "");
        builder.add("keyword", getIntent().getStringExtra("tv_guanjianzi"));
        if (getIntent().getStringExtra("districtCode").length() > 0) {//所属区域类型
            builder.add("districtCode", getIntent().getStringExtra("districtCode"));
        }
        //创建一个Request
        final Request request = new Request.Builder()
                .url(Config.GetHouseList)
                .post(builder.build())
                .build();

        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    //会话ID不写入日志
                    String value = "session_id".equals(body.encodedName(i)) ? "***" : body.encodedValue(i);
                    sb.append(body.encodedName(i) + " = " + value + "\n");
                }
                sb.delete(sb.length() - 1, sb.length());
                Log.v("GetHouseList", "|\n" + "RequestParams:{\n" + sb + "\n}");
            }
        }
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        // finish() returns the user to the previous screen; the toast is still
                        // shown through the activity's helper.
                        finish();
                        showToast2("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(final Call call, final Response response) throws IOException {
                final String str = response.body().string();
                JsonFormat.i("GetHouseList", JsonFormat.format(str));
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(str);
                            tv_tv2.setText(jsonObject.getJSONObject("data").optString("total") + "+");
                        } catch (JSONException e) {
                            llLoadingView.setVisibility(View.GONE);
                            finish();
                            showToast2("网络错误");
                            return;
                        }
                        if (pageNum == 1) {
                            mDataList.clear();
                        } else {
                            // The scroll target uses the page number from before the increment
                            // below. For example, while loading page 3 it targets position 30, and
                            // the rows for that page are appended after the scroll starts.
                            lv_listView.smoothScrollToPosition(pageNum * 10);
                        }
                        mDataList.addAll(parserResponse(str));
                        tv_tv4.setText(mDataList.size() + "");
                        if (parserResponse(str).size() > 0) {
                            //页码加+1
                            pageNum++;
                        }
                        llLoadingView.setVisibility(View.GONE);
                        myAdapter.setDataList(mDataList);
                    }
                });
            }
        });
    }


    /**
     * Binds Entity rows to item_search_result views. getItem returns null and getItemId returns 0,
     * so the activity's item click reads mDataList by position instead of asking the adapter.
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> dataList;

        public MyAdapter(Context mContext, List<Entity> dataList) {
            this.mContext = mContext;
            this.dataList = dataList;
        }

        /**
         * Swaps the list reference and redraws. Callers pass the same mDataList instance, and the
         * call is what makes in-place edits visible.
         */
        public void setDataList(List<Entity> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return dataList == null ? 0 : dataList.size();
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_search_result, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_fddbr.setText(dataList.get(position).getLegalPerson());
            viewHolder.tv_zczb.setText(dataList.get(position).getRegCapital());
            viewHolder.tv_clsj.setText(dataList.get(position).getStartDate());
            viewHolder.tv_phone.setText(dataList.get(position).getPhone());
            viewHolder. tvIndustry.setText(dataList.get(position).getIndustry());
            // The first character of the company name is the avatar text. A null or empty name
            // throws here, so every row needs a non-empty entName.
            viewHolder. tv_head.setText(dataList.get(position).getEntName().substring(0, 1));
            String zcmc = dataList.get(position).getEntName();
            // Wraps the first occurrence of the keyword extra in a red font tag and renders it
            // through Html.fromHtml. Example: name "ABCD" and keyword "BC" give start 1, pieces
            // "A", "BC" and "D", and the text "A<font color=red>BC</font>D". An empty keyword also
            // matches, with an empty red span at index 0.
            if (dataList.get(position).getEntName().contains(getIntent().getStringExtra("tv_guanjianzi"))) {
                String keyword = getIntent().getStringExtra("tv_guanjianzi");
                int length = zcmc.length();//总长度
                int length1 = keyword.length();//关键字长度
                int start = zcmc.indexOf(keyword);
                String firstspan = zcmc.substring(0, start);
                String secondspan = zcmc.substring(start, length1 + start);
                String thirdspan = zcmc.substring(length1 + start, length);
                String txt = firstspan + "<font color=red>" + secondspan + "</font>" + thirdspan;
                viewHolder.tv_title.setText(Html.fromHtml(txt));
            } else {
                viewHolder.tv_title.setText(Html.fromHtml(dataList.get(position).getEntName()));
            }
            viewHolder.tv_head.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvIndustry.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tv_fddbr_.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tv_zczb_.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tv_clsj_.setTypeface(MyJavaUtils.getTypeface(mContext));
            // Status text longer than two characters is cut to its first two. For example, a
            // five-character status shows only its first two characters; null would throw.
            if(dataList.get(position).getOpenStatus().length()>2){
                viewHolder.tvOpenStatus.setText(dataList.get(position).getOpenStatus().substring(0,2));
            }else {
                viewHolder.tvOpenStatus.setText(dataList.get(position).getOpenStatus());
            }
            //点击导入到手机通讯录
            viewHolder.ivDc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A cached "is_vip" of "0" shows the membership dialog instead of the action,
                    // and its OK button opens the purchase screen. The same gate repeats in each
                    // row action below, and the value must be non-null.
                    if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(SearchResultActivity.this, BuyMemberActivity.class));
                            }
                        });
                        return;
                    }
                    //动态权限申请：导出手机通讯录
                    if (ContextCompat.checkSelfPermission(mContext, "android.permission.WRITE_CONTACTS") != PackageManager.PERMISSION_GRANTED
                            && Hawk.get("android.permission-group.CONTACTS", false)) {
                        PermissionHelper.showPermissionDialog(mContext, "通讯录");
                        return;
                    }
                    PermissionUtils.permission("android.permission-group.CONTACTS")
                            .callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {
                                    exportData.clear();
                                    //导出通讯录
                                    MapInfoEntity mapInfoEntity = new MapInfoEntity();
                                    mapInfoEntity.setStoreName(dataList.get(position).getEntName());
                                    // Only the text before the first "-" is exported. For example,
                                    // "111-222" becomes "111", and a number without "-" is kept
                                    // whole.
                                    mapInfoEntity.setPhone(dataList.get(position).getPhone().split("-")[0]);
                                    exportData.add(mapInfoEntity);
                                    //调用工具类,导出通讯录
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ContactsUtil.Companion.batchAddContact(SearchResultActivity.this, exportData);//通讯录批量添加
                                        }
                                    }).start();
                                    TimerTask task = new TimerTask() {
                                        @Override
                                        public void run() {
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    llLoadingView.setVisibility(View.GONE);
                                                    showToast2("成功导出通讯录");
                                                }
                                            });
                                        }
                                    };
                                    new Timer().schedule(task,100);
                                }

                                @Override
                                public void onDenied() {
                                    Hawk.put("android.permission-group.CONTACTS", true);
                                }
                            })
                            .request();
                }
            });
            //点击跳转复制手机号到微信搜索页并拓客
            viewHolder.ivJwx2.setOnClickListener(new View.OnClickListener() {
                @SuppressLint("QueryPermissionsNeeded")
                @Override
                public void onClick(View v) {
                    //如果该手机号非正规手机
                    if(!dataList.get(position).getPhone()
                            .startsWith("1")) return;
                    if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(SearchResultActivity.this, BuyMemberActivity.class));
                            }
                        });
                        return;
                    }
                    if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext, BuyMemberActivity.class));
                            }
                        });
                    } else {
                        TipDialog tipDialog = new TipDialog(mContext, new View.OnClickListener() {
                            @SuppressLint("NonConstantResourceId")
                            @Override
                            public void onClick(View v) {
                                // Only the confirm button is handled here. The copy and the app
                                // launch both happen only when it is tapped.
                                switch (v.getId()) {
                                    case R.id.dialog_btn_sure:
                                        //复制手机号到剪贴板
                                        ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                        ClipData mClipData = ClipData.newPlainText("Label", dataList.get(position).getPhone());
                                        cm.setPrimaryClip(mClipData);
                                        try {
                                            Intent intent = new Intent("android.intent.action.MAIN");
                                            // Launches the named package's launcher activity
                                            // explicitly. If that package is not installed,
                                            // startActivity throws ActivityNotFoundException and
                                            // the catch shows a toast.
                                            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                            intent.addCategory("android.intent.category.LAUNCHER");
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setComponent(cmp);
                                            mContext.startActivity(intent);
                                        }catch (ActivityNotFoundException a){
                                            showToast2("检查到您手机没有安装微信，请安装后使用该功能");
                                        }
                                        break;
                                }
                            }
                        });
                        tipDialog.setTitle("\n温馨提示");
                        tipDialog.setTitleSize(17f);
                        tipDialog.setMessage("已复制手机号，请粘贴到微信搜索框\n");
                        tipDialog.setMessageSize(15f);
                        tipDialog.setBtnSure("打开微信");
                        tipDialog.setBtnCancel("取消");
                        tipDialog.show();
                    }
                }
            });
            //点击拨打手机号码
            viewHolder.ivBh2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext, BuyMemberActivity.class));
                            }
                        });
                    } else {
                        // ACTION_DIAL only opens the dialer with the number filled in. The user
                        // still has to place the call, so no call permission is needed.
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(Uri.parse("tel:" + dataList.get(position).getPhone()));
                        startActivity(intent);
                    }
                }
            });
            //点击复制手机号码
            viewHolder.ivCopy2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppDataCache.getInstance().getString("is_vip").equals("0")) {
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(SearchResultActivity.this, BuyMemberActivity.class));
                            }
                        });
                    } else {
                        // Copies the raw phone string, including any "-" parts, unlike the contact
                        // export.
                        ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData mClipData = ClipData.newPlainText("mail and password", dataList.get(position).getPhone());
                        cm.setPrimaryClip(mClipData);
                        showToast2("已复制至剪贴板");
                    }
                }
            });
            return convertView;
        }


        /**
         * Looks up every row view once, when the row is inflated, so recycled rows skip the
         * findViewById calls.
         */
        class ViewHolder {
            TextView tv_title, tv_head, tv_phone,
                    tv_fddbr, tv_zczb, tv_clsj, tv_fddbr_, tv_zczb_, tv_clsj_, tvIndustry, tvOpenStatus;
            ImageView ivDc2, ivJwx2, ivBh2, ivCopy2;

            ViewHolder(View convertView) {
                tv_head = (TextView) convertView.findViewById(R.id.tv_head);
                tv_title = (TextView) convertView.findViewById(R.id.tv_title);
                tv_fddbr = (TextView) convertView.findViewById(R.id.tv_fddbr);
                tv_zczb = (TextView) convertView.findViewById(R.id.tv_zczb);
                tv_clsj = (TextView) convertView.findViewById(R.id.tv_clsj);
                tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
                tvIndustry = (TextView) convertView.findViewById(R.id.tv_industry);
                tvOpenStatus = (TextView) convertView.findViewById(R.id.tv_openStatus);
                tv_fddbr_ = (TextView) convertView.findViewById(R.id.tv_fddbr_);
                tv_zczb_ = (TextView) convertView.findViewById(R.id.tv_zczb_);
                tv_clsj_ = (TextView) convertView.findViewById(R.id.tv_clsj_);
                ivDc2 = (ImageView) convertView.findViewById(R.id.iv_dc2);
                ivJwx2 = (ImageView) convertView.findViewById(R.id.iv_jwx2);
                ivBh2 = (ImageView) convertView.findViewById(R.id.iv_bh2);
                ivCopy2 = (ImageView) convertView.findViewById(R.id.iv_copy2);
            }
        }
    }


    //实体类
    class Entity implements Serializable {

        /**
         * Gson fills these fields by matching JSON key names exactly. A key missing from an item
         * leaves a String field null, id 0 and regCapitalMoney 0.0. Unknown keys are ignored.
         */
        private String companyId;
        private String entName;
        private String regCapital;
        private String regCapitalUnit;
        private String openStatus;
        private String regAddr;
        private String industry;
        private String scope;
        private String districtCode;
        private String entType;
        private String legalPerson;
        private String startDate;
        private String email;
        private String telephone;
        private String phone;
        /**
         * Sent to the detail screen as a string extra, and widened to long as the id of each
         * exported child entry.
         */
        private int id;
        private double regCapitalMoney;

        public String getOpenStatus() {
            return openStatus;
        }
        public void setOpenStatus(String openStatus) {
            this.openStatus = openStatus;
        }

        public String getDistrictCode() {
            return districtCode;
        }
        public void setDistrictCode(String districtCode) {
            this.districtCode = districtCode;
        }
        public String getEntName() {
            return entName;
        }
        public void setEntName(String entName) {
            this.entName = entName;
        }
        public String getRegCapital() {
            return regCapital;
        }
        public void setRegCapital(String regCapital) {
            this.regCapital = regCapital;
        }
        public String getRegCapitalUnit() {
            return regCapitalUnit;
        }
        public void setRegCapitalUnit(String regCapitalUnit) {
            this.regCapitalUnit = regCapitalUnit;
        }
        public String getIndustry() {
            return industry;
        }
        public void setIndustry(String industry) {
            this.industry = industry;
        }

        public String getTelephone() {
            return telephone;
        }

        public void setTelephone(String telephone) {
            this.telephone = telephone;
        }

        public double getRegCapitalMoney() {
            return regCapitalMoney;
        }

        public void setRegCapitalMoney(double regCapitalMoney) {
            this.regCapitalMoney = regCapitalMoney;
        }

        public String getRegAddr() {
            return regAddr;
        }

        public void setRegAddr(String regAddr) {
            this.regAddr = regAddr;
        }

        public String getEntType() {
            return entType;
        }

        public void setEntType(String entType) {
            this.entType = entType;
        }

        public String getCompanyId() {
            return companyId;
        }

        public void setCompanyId(String companyId) {
            this.companyId = companyId;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getLegalPerson() {
            return legalPerson;
        }

        public void setLegalPerson(String legalPerson) {
            this.legalPerson = legalPerson;
        }

        public String getScope() {
            return scope;
        }

        public void setScope(String scope) {
            this.scope = scope;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getStartDate() {
            return startDate;
        }

        public void setStartDate(String startDate) {
            this.startDate = startDate;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

    }

}
