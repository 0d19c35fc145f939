/*
 * Shows a contact list fetched page by page from the server, lets the user toggle rows, and then
 * writes the selected rows into the phone's address book or deletes them on the server.
 * GetContactsList posts the session id and currentPage. Its callback, on the UI thread, fills
 * mDataList, which MyAdapter shares by reference, marks every row selected and advances
 * currentPage when the page had rows. Item clicks flip one row's flag and recount the selection.
 * The import button shows a desktop-import link dialog when the list is empty, or else a popup
 * whose second entry calls DeleteContacts, which resets currentPage to 1 and reloads the list.
 */
package com.dorsalix.yishi.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.AlertDialog;
import com.dorsalix.yishi.custom.DialogHelper;
import com.dorsalix.yishi.custom.PopupWindowList;
import com.dorsalix.yishi.custom.TipDialog2;
import com.dorsalix.yishi.dao.MapInfoEntity;
import com.dorsalix.yishi.utils.ContactsUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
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
 * Serves as its own click listener for the views registered in onCreate; onClick dispatches on the
 * clicked view's id.
 */
public class DataImportActivity extends BaseActivity implements View.OnClickListener{

    TextView tv_import;
    TextView tv_count;
    SmartRefreshLayout refreshlayout;
    ListView lvListView;
    RelativeLayout llLoadingView;
    LinearLayout llEnpty5;
    ImageView iv_selectall;

    private MyAdapter myAdapter;

    /**
     * The one list instance shared with MyAdapter; it is only cleared and refilled in place, so
     * the adapter, the item click handler and the popup all read the same rows.
     */
    private List<Entity> mDataList;

    /**
     * Rebuilt from the selected rows on each export click. The background writer receives a copy,
     * so a later click that clears this list does not change a write already started.
     */
    ArrayList<MapInfoEntity> exportData;
    ArrayList<ArrayList<MapInfoEntity>> tempList;
    int contactDataIndex = 0;
    int dataCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_data_import);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_import).setOnClickListener(this);
        findViewById(R.id.ll_export).setOnClickListener(this);
        findViewById(R.id.ll_sent_msg).setOnClickListener(this);
        findViewById(R.id.ll_export_form).setOnClickListener(this);

        exportData = new ArrayList<>();
        tempList = new ArrayList<>();

        tv_import = (TextView)findViewById(R.id.tv_import);
        tv_count = (TextView)findViewById(R.id.tv_count);
        refreshlayout =(SmartRefreshLayout)findViewById(R.id.refreshlayout);
        lvListView = (ListView) this.findViewById(R.id.lv_listView);
        llLoadingView = (RelativeLayout) this.findViewById(R.id.ll_loadingView);
        ImageView iv_shape_loading = (ImageView)findViewById(R.id.iv_shape_loading);
        // The loading animation runs for the activity's whole life; showing or hiding
        // llLoadingView decides whether it is visible.
        DouYinLoadingDrawable douyin = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(douyin);
        douyin.start();

        llEnpty5 = (LinearLayout) this.findViewById(R.id.ll_enpty5);

        iv_selectall = (ImageView) this.findViewById(R.id.iv_selectall);


        mDataList = new ArrayList<>();

        // The adapter keeps the mDataList reference itself, so later in-place changes show up
        // after notifyDataSetChanged.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(this, mDataList);
        }
        lvListView.setAdapter(myAdapter);

        // Requests the first page at once; currentPage is already 1 from its field initializer,
        // which runs before onCreate.
        GetContactsList();

        // Load-more is turned off, so only pull-to-refresh reaches this listener in practice;
        // onLoadMore would request whatever page currentPage has advanced to.
        refreshlayout.setEnableLoadMore(false);
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {//刷新数据
                // Resetting to page 1 makes the response handler clear mDataList before adding
                // rows. The select-all image is set to xq_xz_c, the same image the adapter shows
                // for a selected row, because every fetched row comes back selected.
                currentPage = 1;
                GetContactsList();
                iv_selectall.setImageResource(R.drawable.xq_xz_c);
            }

            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {//加载更多
                GetContactsList();
            }
        });

        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (mDataList.get(position).isSelected()){
                    mDataList.get(position).setSelected(false);
                }else {
                    mDataList.get(position).setSelected(true);
                }
                // The same list is passed back; what matters is the notifyDataSetChanged inside
                // setDataList, which redraws the check images.
                myAdapter.setDataList(mDataList);

                int selectedCount = 0;
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSelected()){
                        selectedCount++;
                    }
                }
                // With 3 rows all selected, 3 == 3 shows xq_xz_c; deselecting one gives 2 != 3 and
                // shows gouxuan_pre.
                if (selectedCount==mDataList.size()){
                    iv_selectall.setImageResource(R.drawable.xq_xz_c);
                }else {
                    iv_selectall.setImageResource(R.drawable.gouxuan_pre);
                }

                // The shown count is the number of selected rows, not the list size.
                tv_count.setText("（"+selectedCount+"）");
            }
        });

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start so the status bar mode is restored when returning from another
        // screen.
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_import:
                // An empty list offers only the desktop import link; a list with rows opens the
                // popup with the import and clear options.
                if (mDataList.size() == 0){

                    // The link embeds the cached appuser_id. The clipboard is written only when
                    // the dialog's OK button is pressed.
                    if (AppDataCache.getInstance().getString("is_vip") != null && AppDataCache.getInstance().getString("is_vip").equals("1")) {
                        String url = "https://upload.example/kyc-upload/contactsExcel.html?userId=" + AppDataCache.getInstance().getString("appuser_id");
                        DialogHelper.showOkCancelDialog(DataImportActivity.this, "重要", "电脑端导入网址 " + url + " 已经复制，请发送至电脑端，然后用电脑浏览器打开网址，并且导入表格","取消","复制链接", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                // 创建普通字符型ClipData
                                ClipData mClipData = ClipData.newPlainText("Label", url);
                                // 将ClipData内容放到系统剪贴板里。
                                cm.setPrimaryClip(mClipData);
                                showToast("已复制至剪贴板");
                            }
                        });
                    }else {
                        // When the cached is_vip is not "1", a tip dialog offers
                        // BuyMemberActivity; only its sure button is handled, so the other buttons
                        // just act as the dialog itself decides.
                        TipDialog2 tipDialog = new TipDialog2(DataImportActivity.this, new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()){
                                    case R.id.dialog_btn_sure:
                                        Intent intent = new Intent(DataImportActivity.this, BuyMemberActivity.class);
                                        startActivity(intent);
                                        break;
                                }
                            }
                        });
                        tipDialog.setMessage("此功能需开通会员方可使用");
                        tipDialog.setBtnSure("立即开通");
                        tipDialog.setBtnCancel("暂不开通");
                        tipDialog.show();
                    }

                }else {
                    showPopWindows(tv_import);
                }
                break;

            case R.id.ll_export:

                // Only a cached is_vip of exactly "0" is blocked here; any other string goes on to
                // export.
                if (AppDataCache.getInstance().getString("is_vip").equals("0")) {

                    DialogHelper.showOkDialog(this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            Intent intent = new Intent(DataImportActivity.this, BuyMemberActivity.class);
                            startActivity(intent);
                        }
                    });
                    return;
                }

                // anySelected records whether any row is selected; with none, nothing is exported and the
                // loading view stays hidden.
                boolean anySelected = false;
                // Each selected row becomes a MapInfoEntity holding its phone, with the contact
                // name stored as the store name.
                exportData.clear();
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isSelected()) {
                        MapInfoEntity mapInfoEntity = new MapInfoEntity();
                        mapInfoEntity.setPhone(mDataList.get(i).getPhone());
                        mapInfoEntity.setStoreName(mDataList.get(i).getName());
                        exportData.add(mapInfoEntity);
                        anySelected = true;
                    }
                }
                if (!anySelected) {
                    showToast("请选择要导出的联系人");
                    return;
                }

                llLoadingView.setVisibility(View.VISIBLE);

                llLoadingView.setVisibility(View.VISIBLE);
                int pointsSize = exportData.size();  //手机通讯录批量存储用到
                int pointsDataLimit = 500; // 限制条数
                tempList.clear();

                // 判断有多少条数据，分几次处理
                contactDataIndex = 0;
                dataCount = 0;
                if (pointsDataLimit < pointsSize) {
                    int batchCount = pointsSize / pointsDataLimit;
                    Log.v("pointsDataLimit", "共有：" + pointsSize + "条数据！分为：" + batchCount + "批");
                    while ( batchCount > 0) {
                        batchCount -= pointsDataLimit;
                    }

                }

                // Contacts are written off the main thread, from this export's own copy of
                // exportData; the timer below hides the loading view one second after start.
                final ArrayList<MapInfoEntity> export = new ArrayList<>(exportData);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ContactsUtil.Companion.batchAddContact(DataImportActivity.this, export);
                    }
                }).start();


                TimerTask task = new TimerTask(){
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);
                                showToast("成功导出通讯录");
                            }
                        });

                    }
                };
                // A new Timer is made for each export. Its task posts back through runOnUiThread
                // because views may only be changed on the main thread.
                Timer timer = new Timer();
                timer.schedule(task,1000);
                break;


        }
    }

    int currentPage = 1;
    /**
     * Sends session_id and currentPage as a form POST to Config.GetContactsList. OkHttp runs the
     * callbacks on a background thread, so every list and view change below is wrapped in
     * runOnUiThread. A new OkHttpClient is assigned to mOkHttpClient on each call.
     */
    private void GetContactsList(){
        //首先第一步 创建OkHttpClient实例 ，用于发送请求
        //1.创建OkHttpClient对象
        mOkHttpClient = new OkHttpClient();

        //2.创建FormBody
        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("currentPage",currentPage+"");

        //3.创建Request
        final Request request = new Request.Builder()
                .url(Config.GetContactsList)
                .post(formBody.build())
                .build();

        //4.创建Call对象
        Call call = mOkHttpClient.newCall(request);

        //5.异步加入调度
        call.enqueue(new Callback() {
            //请求失败的回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("NetLog", e.toString());
                showToast("网络错误");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Both finish calls are made so whichever indicator was running, refresh
                        // or load-more, stops after a failed request.
                        refreshlayout.finishRefresh();
                        refreshlayout.finishLoadMore();
                    }
                });
            }

            //请求成功的回调方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a final string because an OkHttp response body can be
                // consumed only once, and the UI runnable needs it later.
                final String body = response.body().string();

                JsonFormat.i("GetContactsList", JsonFormat.format(body));
                try {
                    JSONObject jsonObject = new JSONObject(body);
                    // A resultCode of "06" ends handling without finishing the refresh indicator
                    // or touching the list. "00" also leaves the UI unchanged; only "01" updates
                    // it.
                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")){
                        return;
                    }
                    if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                refreshlayout.finishRefresh();
                                refreshlayout.finishLoadMore();

                                // Page 1 replaces the list; any later page is appended to the rows
                                // already held.
                                if (currentPage ==1){
                                    mDataList.clear();
                                }
                                mDataList.addAll(parserResponse(body));
                                // Every row, old and new, is marked selected, so loading another
                                // page also reselects rows the user had cleared.
                                for (int i = 0; i < mDataList.size(); i++) {
                                    mDataList.get(i).setSelected(true);
                                }
                                tv_count.setText("（"+mDataList.size()+"）");

                                // The body is parsed a second time only to learn whether this page
                                // had rows. For example, if page 3 comes back empty, currentPage
                                // stays at 3 and the next request asks for page 3 again.
                                List<Entity> list = parserResponse(body);
                                if (list.size()>0){
                                    currentPage ++;
                                }

                                myAdapter.setDataList(mDataList);

                                // An empty list shows the empty view and the plain import label.
                                // Otherwise the label offers delete or import, which matches the
                                // popup that onClick opens for a list with rows.
                                if (mDataList.size()==0){
                                    iv_selectall.setImageResource(R.drawable.gouxuan_pre);
                                    llEnpty5.setVisibility(View.VISIBLE);
                                    tv_import.setText("导入");
                                }else {
                                    iv_selectall.setImageResource(R.drawable.xq_xz_c);
                                    llEnpty5.setVisibility(View.GONE);
                                    tv_import.setText("删除/导入");
                                }
                            }
                        });

                    }else if (jsonObject.optString("resultCode")!= null & jsonObject.optString("resultCode").equals("00")){
                    }

                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        });
    }

    /**
     * Row model that Gson fills from each element of the response's data array, matching field
     * names to JSON keys. After parsing, GetContactsList sets selected to true on every row.
     */
    class Entity implements Serializable {

        private String create_time;
        private String user_id;
        private String phone;
        private String name;
        private int contacts_id;
        public boolean selected;

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getContacts_id() {
            return contacts_id;
        }

        public void setContacts_id(int contacts_id) {
            this.contacts_id = contacts_id;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public boolean isSelected() {
            return selected;
        }
    }

    /**
     * Binds Entity rows to item_data_import views. Each inflated view keeps a ViewHolder as its
     * tag, so findViewById runs once per view and not once per bind.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList_;

        public MyAdapter(Context context, List<Entity> dataList) {
            super();
            this.mContext = context;
            this.mDataList_ = dataList;
        }

        /**
         * Callers pass the list the adapter was built with, so the assignment changes nothing
         * then; notifyDataSetChanged makes the ListView rebind its visible rows.
         */
        public void setDataList(List<Entity> list) {
            this.mDataList_ = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is shown as zero rows, not an exception.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int position) {
            // Item clicks index mDataList directly by position, so the null item and zero id
            // returned here are not used by this activity.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data_import, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.tv_name.setText("名称：" + mDataList_.get(position).getName());
            holder.tv_phone.setText("电话：" + mDataList_.get(position).getPhone());

            // A new listener is set on every bind, so a recycled view copies the phone of the row
            // it now shows, not the row it was first inflated for.
            holder.iv_copy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // 创建普通字符型ClipData
                    ClipData mClipData = ClipData.newPlainText("Label", mDataList_.get(position).getPhone());
                    // 将ClipData内容放到系统剪贴板里。
                    cm.setPrimaryClip(mClipData);
                    showToast("已复制至剪贴板");
                }
            });

            // Both branches set the image because views are recycled; a reused view would
            // otherwise keep the previous row's check state.
            if (mDataList_.get(position).isSelected()){
                holder.iv_check.setImageResource(R.drawable.xq_xz_c);
            }else {
                holder.iv_check.setImageResource(R.drawable.gouxuan_pre);
            }

            return convertView;
        }

        class ViewHolder {
            TextView tv_name;
            TextView tv_phone;
            ImageView iv_check;
            ImageView iv_copy;

            ViewHolder(View view) {
                tv_name = (TextView) view.findViewById(R.id.tv_name);
                tv_phone = (TextView) view.findViewById(R.id.tv_phone);
                iv_check = (ImageView) view.findViewById(R.id.iv_check);
                iv_copy = (ImageView) view.findViewById(R.id.iv_copy);
            }
        }
    }

    /**
     * Returns an empty list for an empty string or a missing or empty data array. Because the
     * catch only logs, a failure returns the rows converted so far: with 5 elements and a failure
     * at the third, two rows come back.
     */
    public List<Entity> parserResponse(String response) {
        List<Entity> modelList = new ArrayList<Entity>();
        Gson gson = new Gson();

        if (StringUtil.isEmpty(response)) {
            return modelList;
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            JSONArray jsonArray = jsonObject.optJSONArray("data");

            if (jsonArray == null || jsonArray.length() == 0) {
                return modelList;
            }

            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                Entity model = null;
                model = gson.fromJson(jsonObject1.toString(), Entity.class);
                modelList.add(model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return modelList;
    }

    /**
     * 弹出窗口
     */
    private PopupWindowList mPopupWindowList;
    List<String> dataList ;
    /**
     * Builds the two-entry menu on each call. The PopupWindowList is created once and reused, but
     * it is re-anchored and given a new item listener every time.
     */
    private void showPopWindows(View anchorView) {
        dataList = new ArrayList<>();
        dataList.clear();
        dataList.add("导入Excel");
        dataList.add("一键清空");
        if (mPopupWindowList == null) {
            mPopupWindowList = new PopupWindowList(anchorView.getContext());
        }
        mPopupWindowList.setAnchorView(anchorView);
        mPopupWindowList.setItemData(dataList);
        mPopupWindowList.setModal(true);
        mPopupWindowList.show();
        mPopupWindowList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mPopupWindowList.hide();
                // Entry 0 offers the same desktop import link as the empty-list path in onClick,
                // copied only when OK is pressed.
                if (position == 0){
                    String url = "https://upload.example/kyc-upload/contactsExcel.html?userId=" + AppDataCache.getInstance().getString("appuser_id");
                    String title = "电脑端导入网址 " + url + " 已经复制，请发送至电脑端，然后用电脑浏览器打开网址，并且导入表格";
                    DialogHelper.showOkCancelDialog(DataImportActivity.this, "重要", title,"取消","复制链接", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            // 创建普通字符型ClipData
                            ClipData mClipData = ClipData.newPlainText("Label", url);
                            // 将ClipData内容放到系统剪贴板里。
                            cm.setPrimaryClip(mClipData);
                            showToast("已复制至剪贴板");
                        }
                    });
                }else if (position == 1){
                    // Selected contacts_id values are joined with a leading comma, so ids 4 and 9
                    // give ",4,9" and substring(1) sends "4,9". With nothing selected the string
                    // stays empty and no request is made.
                    String contactsids = "";
                    for (int i = 0; i < mDataList.size(); i++) {
                        if (mDataList.get(i).isSelected()){
                            contactsids += "," + mDataList.get(i).getContacts_id();
                        }
                    }
                    if (contactsids.isEmpty()) {
                        return;
                    }
                    DeleteContacts(contactsids.substring(1));
                }
            }
        });
    }

    /**
     * Shows the loading view, then posts session_id and the comma-separated ids to
     * Config.DeleteByUserId. The loading view is hidden again on both failure and response.
     */
    private void DeleteContacts(String contacts_id){

        llLoadingView.setVisibility(View.VISIBLE);
        //首先第一步 创建OkHttpClient实例 ，用于发送请求
        //1.创建OkHttpClient对象
        mOkHttpClient = new OkHttpClient();

        //2.创建FormBody
        FormBody.Builder formBody = new FormBody.Builder();//创建表单请求体
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("contacts_id",contacts_id);//传送的参数  key，value

        //3.创建Request
        final Request request = new Request.Builder()
                .url(Config.DeleteByUserId)
                .post(formBody.build())
                .build();

        //4.创建Call对象
        Call call = mOkHttpClient.newCall(request);

        //5.异步加入调度
        call.enqueue(new Callback() {
            //请求失败的回调方法
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("NetLog", e.toString());
                showToast("网络错误");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                    }
                });
            }

            //请求成功的回调方法
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("DeleteContacts", JsonFormat.format(body));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        llLoadingView.setVisibility(View.GONE);
                        try {
                            JSONObject jsonObject = new JSONObject(body);
                            // When the body parses as JSON, the server's message is shown and the
                            // list reloads from page 1 whatever resultCode says. A body that is
                            // not JSON only prints the exception after the loading view is hidden.
                            showToast(jsonObject.optString("message"));
                            currentPage = 1;
                            GetContactsList();

                            if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("06")){
                                return;
                            }
                            if (jsonObject.optString("resultCode") != null & jsonObject.optString("resultCode").equals("01")){

                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                    }
                });

            }
        });
    }
}
