/*
 * Presents a search form for enterprise customers: a keyword box, a province/city/district picker,
 * three yes/no filter pairs and a right-hand drawer that hosts one of two filter fragments. Either
 * search path launches SearchResultActivity with every collected filter as intent extras. On
 * creation it registers receivers for the "SEND" and "XZHY" broadcasts, which update filters and
 * close the drawer, and it requests the area list from the server. The area response is turned, on
 * the UI thread, into the three nested option lists the picker needs plus a flat name-to-code list
 * that resolves the chosen district's code. Filter values live in String fields shared by the
 * receivers, the click handlers and both search paths, and the receivers stay registered until
 * onDestroy.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MapSourceActivity.Entity0;
import com.dorsalix.yishi.activity.MapSourceActivity.Entity1;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.JsonBean;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.utils.StringUtil;

import java.io.IOException;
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

/**
 * Acts as its own click listener: onClick dispatches on view id for every clickable view wired in
 * onCreate.
 */
public class IndustrialCustomersActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The drawer and its container; drawerContent is both the host passed to fragment replace()
     * and the view passed to the open and close calls.
     */
    DrawerLayout drawerLayout;
    FrameLayout drawerContent;
    /**
     * phoneStatus starts at "1", the value tv_you1 sets. telephoneStatus and scopeFlag start at
     * "3", which none of their toggle buttons sets, so "3" is sent until the user taps one of
     * them.
     */
    String phoneStatus = "1";
    String telephoneStatus = "3";
    /**
     * Code of the district chosen in the picker; it stays empty until a pick resolves a code.
     */
    String districtCode = "";
    String scopeFlag = "3";
    /**
     * foundStatus, regCapita and entType change only through the "SEND" broadcast; empty strings
     * mean nothing has been chosen yet.
     */
    String foundStatus = "";
    String regCapita = "";
    String entType = "";
    /**
     * Changes only through the "XZHY" broadcast.
     */
    String industry = "";

    /**
     * Handles "SEND": closes the drawer and copies in each of the three extras that is present. An
     * absent extra keeps the previous value, so a broadcast carrying one filter leaves the other
     * two untouched.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("SEND")) {
                drawerLayout.closeDrawer(drawerContent);
                if (intent.getStringExtra("foundStatus") != null) {
                    foundStatus = intent.getStringExtra("foundStatus");
                }
                if (intent.getStringExtra("regCapita") != null) {
                    regCapita = intent.getStringExtra("regCapita");
                }
                if (intent.getStringExtra("entType") != null) {
                    entType = intent.getStringExtra("entType");
                }
            }
        }
    };
    /**
     * Handles "XZHY": closes the drawer and replaces industry with the extra. The label changes
     * only for a non-empty value, so an empty string clears the filter sent to the search but
     * leaves the last label on screen.
     */
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("XZHY")) {
                drawerLayout.closeDrawer(drawerContent);
                industry = intent.getStringExtra("XZHY");
                if (industry.length() > 0) {
                    tv_industry2.setText(industry);
                }

            }
        }
    };
    /**
     * Toggle buttons for the three yes/no filters; each you/wu pair shares one filter field.
     */
    TextView tv_you1;
    TextView tv_you2;
    TextView tv_you3;
    TextView tv_wu1;
    TextView tv_wu2;
    TextView tv_wu3;
    /**
     * fragment is put in the drawer by the tv_right button, and fragment2 by the ll_industry row
     * and at start.
     */
    IndustrialFragment fragment;
    IndustrialFragment2 fragment2;
    /**
     * tv_ssq shows the chosen area text, which is also sent as the "district" extra.
     */
    TextView tv_diqv;
    TextView tv_ssq;
    TextView tv_industry2;
    /**
     * Keyword box; neither search path runs while it is empty.
     */
    EditText tv_guanjianzi;
    /**
     * Last picker selection; adcode is copied into districtCode whenever it is set.
     */
    String province = "";
    String city = "";
    String district = "";
    String adcode = "";
    /**
     * mDataList0 holds the parsed province tree from the area response. mDataList1 is a flat list
     * of every district name with its code, used to find the code of a picked district.
     */
    private List<MapSourceActivity.Entity0> mDataList0;
    private List<MapSourceActivity.Entity1> mDataList1;
    /**
     * Picker columns built from mDataList0. Index i of options2Items and options3Items belongs to
     * province i of options1Items, and index j inside them to city j of that province.
     */
    private ArrayList<JsonBean> options1Items;
    private ArrayList<ArrayList<String>> options2Items;
    private ArrayList<ArrayList<ArrayList<String>>> options3Items;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_industrial_customers);
        // Both receivers are registered here and unregistered in onDestroy. The two must stay
        // paired, because unregisterReceiver throws for a receiver that was never registered.
        IntentFilter filter1 = new IntentFilter("SEND");
        registerReceiver(receiver1, filter1);
        IntentFilter filter2 = new IntentFilter("XZHY");
        registerReceiver(receiver2, filter2);
        // An "SL" extra switches to a reduced mode: the title changes and the industry row, the
        // drawer button and the tv_bhzyyw row are hidden, so neither drawer fragment can be
        // opened. Both search paths forward the flag.
        if (getIntent().getStringExtra("SL") != null) {
            TextView title = (TextView) findViewById(R.id.tv_title);
            title.setText("AI扫楼");
            findViewById(R.id.ll_industry).setVisibility(View.GONE);
            findViewById(R.id.tv_right).setVisibility(View.GONE);
            findViewById(R.id.ll_bhzyyw).setVisibility(View.GONE);
        }
        // The view fields must be assigned before GetAreaList and the listeners use them.
        drawerContent = (FrameLayout) findViewById(R.id.drawer_content);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        tv_guanjianzi = (EditText) findViewById(R.id.tv_guanjianzi);
        // The lists are created before GetAreaList, whose callback fills them.
        mDataList0 = new ArrayList<>();
        mDataList1 = new ArrayList<>();
        options1Items = new ArrayList<>();
        options2Items = new ArrayList<>();
        options3Items = new ArrayList<>();
        fragment = new IndustrialFragment();
        fragment2 = new IndustrialFragment2();
        // Locks the right drawer closed so swipes cannot open it; the openDrawer calls in onClick
        // still open it.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, Gravity.RIGHT);
        ((TextView) findViewById(R.id.tv_guanjianzi)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_guanjianci)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_diqv)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_sjhm)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu3)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu2)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_wu1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you2)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_you3)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_zj)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_bhzyyw)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_ssq)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_industry1)).setTypeface(MyJavaUtils.getTypeface(this));
        ((TextView) findViewById(R.id.tv_industry2)).setTypeface(MyJavaUtils.getTypeface(this));
        // Every view registered here is handled by onClick below.
        findViewById(R.id.iv_fh).setOnClickListener(this);
        findViewById(R.id.tv_bhzyyw).setOnClickListener(this);
        findViewById(R.id.tv_you1).setOnClickListener(this);
        findViewById(R.id.tv_you2).setOnClickListener(this);
        findViewById(R.id.tv_you3).setOnClickListener(this);
        findViewById(R.id.tv_wu1).setOnClickListener(this);
        findViewById(R.id.tv_wu2).setOnClickListener(this);
        findViewById(R.id.tv_wu3).setOnClickListener(this);
        findViewById(R.id.tv_ckjg).setOnClickListener(this);
        findViewById(R.id.ll_ssq).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.ll_industry).setOnClickListener(this);
        tv_ssq = (TextView) findViewById(R.id.tv_ssq);
        tv_you1 = (TextView) findViewById(R.id.tv_you1);
        tv_you2 = (TextView) findViewById(R.id.tv_you2);
        tv_you3 = (TextView) findViewById(R.id.tv_you3);
        tv_wu1 = (TextView) findViewById(R.id.tv_wu1);
        tv_wu2 = (TextView) findViewById(R.id.tv_wu2);
        tv_wu3 = (TextView) findViewById(R.id.tv_wu3);
        tv_diqv = (TextView) findViewById(R.id.tv_diqv);
        tv_industry2 = (TextView) findViewById(R.id.tv_industry2);
        // Starts the area request early so the picker has data by the time the user taps ll_ssq.
        GetAreaList();
        // Keyboard search action. It uses the same keyword check and extras as the tv_ckjg case in
        // onClick, and it also records the keyword on the server.
        tv_guanjianzi.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Returning true consumes the action, so an empty keyword neither searches nor
                    // records. Every other case returns false and leaves the editor's default
                    // handling in place.
                    if (tv_guanjianzi.getText().toString().length() == 0) {
                        showToast2("请输入关键字");
                        return true;
                    }
                    // The keyword is recorded before navigation. The request is asynchronous, and
                    // its outcome does not affect the search.
                    addSearchRecord(tv_guanjianzi.getText().toString());
                    //搜索功能
                    Intent intent = new Intent(IndustrialCustomersActivity.this, SearchResultActivity.class);
                    intent.putExtra("tv_guanjianzi", "" + tv_guanjianzi.getText().toString());
                    // These extras must stay in step with the tv_ckjg branch, which builds the
                    // same set by hand.
                    intent.putExtra("districtCode", districtCode);
                    intent.putExtra("phoneStatus", phoneStatus);
                    intent.putExtra("telephoneStatus", telephoneStatus);
                    intent.putExtra("scopeFlag", scopeFlag);
                    intent.putExtra("district", tv_ssq.getText().toString());
                    intent.putExtra("foundStatus", foundStatus);
                    intent.putExtra("regCapita", regCapita);
                    intent.putExtra("entType", entType);
                    intent.putExtra("industry", industry);
                    if (getIntent().getStringExtra("SL") != null) {
                        intent.putExtra("SL", "SL");
                    }
                    startActivity(intent);
                }
                return false;
            }
        });
        // fragment2 is placed in the drawer at start, before any click swaps in another fragment.
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment2).commit();
    }

    /**
     * Posts the keyword and session id to the search-record endpoint. The response body is only
     * logged, and failures are ignored.
     */
    private void addSearchRecord(String s) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        formBuilder.add("keywords", s);
        Request request = new Request.Builder().url(Config.AddSearchRecord).post(formBuilder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JsonFormat.i("AddSearchRecord", JsonFormat.format(json));
            }
        });
    }

    /**
     * Replaces the drawer content with fragment; called before each tv_right toggle.
     */
    private void initView() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment).commit();
    }

    /**
     * Replaces the drawer content with fragment2; called before each ll_industry toggle.
     */
    private void initView2() {
        FragmentManager fm = getSupportFragmentManager();
        Bundle args = new Bundle();
        args.putString("departmentName", "");
        fragment2.setArguments(args);
        fm.beginTransaction().replace(R.id.drawer_content, fragment2).commit();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Each drawer button swaps the fragment first and then toggles the drawer, so a tap
            // while the drawer is open still swaps the content and then closes it.
            case R.id.ll_industry:
                initView2();
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawer(drawerContent);
                } else {
                    drawerLayout.openDrawer(drawerContent);
                }
                hideKeyboard();
                break;
            // Until the area list has loaded, showChooseDialog returns without showing anything.
            case R.id.ll_ssq:
                hideKeyboard();
                showChooseDialog();
                break;
            case R.id.iv_fh:
                finish();
                break;
            case R.id.tv_right:
                initView();
                if (drawerLayout.isDrawerOpen(drawerContent)) {
                    drawerLayout.closeDrawer(drawerContent);
                } else {
                    drawerLayout.openDrawer(drawerContent);
                }
                hideKeyboard();
                break;
            // Each you/wu pair acts as a two-way toggle: selecting one highlights it, greys its
            // partner and sets its filter to "1" or "0".
            case R.id.tv_you1:
                tv_wu1.setBackgroundResource(R.drawable.bg_gray_);
                tv_you1.setBackgroundResource(R.drawable.bg_blue);
                phoneStatus = "1";
                break;
            case R.id.tv_you2:
                tv_wu2.setBackgroundResource(R.drawable.bg_gray_);
                tv_you2.setBackgroundResource(R.drawable.bg_blue);
                telephoneStatus = "1";
                break;
            case R.id.tv_you3:
                tv_wu3.setBackgroundResource(R.drawable.bg_gray_);
                tv_you3.setBackgroundResource(R.drawable.bg_blue);
                scopeFlag = "1";
                break;
            case R.id.tv_wu1:
                tv_wu1.setBackgroundResource(R.drawable.bg_blue);
                tv_you1.setBackgroundResource(R.drawable.bg_gray_);
                phoneStatus = "0";
                break;
            case R.id.tv_wu2:
                tv_wu2.setBackgroundResource(R.drawable.bg_blue);
                tv_you2.setBackgroundResource(R.drawable.bg_gray_);
                telephoneStatus = "0";
                break;
            case R.id.tv_wu3:
                tv_wu3.setBackgroundResource(R.drawable.bg_blue);
                tv_you3.setBackgroundResource(R.drawable.bg_gray_);
                scopeFlag = "0";
                break;
            // Button search path. Unlike the keyboard path, it does not record the keyword.
            case R.id.tv_ckjg:
                //搜索功能
                if (tv_guanjianzi.getText().toString().length() == 0) {
                    showToast2("请输入关键字");
                    return;
                }
                Intent intent = new Intent(IndustrialCustomersActivity.this, SearchResultActivity.class);
                intent.putExtra("tv_guanjianzi", "" + tv_guanjianzi.getText().toString());
                intent.putExtra("districtCode", districtCode);
                intent.putExtra("phoneStatus", phoneStatus);
                intent.putExtra("telephoneStatus", telephoneStatus);
                intent.putExtra("scopeFlag", scopeFlag);
                intent.putExtra("district", tv_ssq.getText().toString());
                intent.putExtra("foundStatus", foundStatus);
                intent.putExtra("regCapita", regCapita);
                intent.putExtra("entType", entType);
                intent.putExtra("industry", industry);
                if (getIntent().getStringExtra("SL") != null) {
                    intent.putExtra("SL", "SL");
                }
                startActivity(intent);
                break;
        }
    }

    /**
     * Requests the area tree for the session. The callback runs off the UI thread, so both
     * outcomes post to runOnUiThread, and all list mutation happens on the same thread where
     * showChooseDialog reads the lists.
     */
    private void GetAreaList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetCityList).post(formBuilder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                JsonFormat.i("GetCityList", JsonFormat.format(json));
                try {
                    // Malformed JSON goes to the catch below and leaves the lists empty, so the
                    // picker stays inert.
                    JSONObject obj = new JSONObject(json);
                    boolean isLogin = obj.optString("CustomerGetList") != null;
                    // When resultCode is "06", a dialog is shown whose sure button opens
                    // LoginActivity; any other code is treated as area data.
                    if (obj.optString("resultCode").equals("06") & isLogin) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog dialog = new TipDialog(IndustrialCustomersActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(IndustrialCustomersActivity.this, LoginActivity.class));
                                                break;
                                        }
                                    }
                                });
                                dialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                dialog.setBtnSure("确定");
                                dialog.setBtnCancel("取消");
                                dialog.setMessageSize(16);
                                dialog.show();
                                dialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else {
                        // Builds the picker data on the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // mDataList0 is replaced with the parsed provinces. An empty or
                                // unparseable response yields no provinces, so the loops below add
                                // nothing.
                                mDataList0.clear();
                                mDataList0.addAll(parserResponse0(json));
                                // Example: for a province P with cities C1 (areas A, B) and C2
                                // (area D), this loop adds one JsonBean P holding both cities and
                                // appends A, B and D with their codes to mDataList1.
                                for (int i = 0; i < mDataList0.size(); i++) {//遍历省份
                                    JsonBean provinceBean = new JsonBean();
                                    provinceBean.setName(mDataList0.get(i).getProvince());
                                    List<JsonBean.CityBean> cityBeanList = new ArrayList<>();//该省的城市列表（第二级）
                                    for (int j = 0; j < mDataList0.get(i).getCityList().size(); j++) {//遍历该省份的所有市
                                        JsonBean.CityBean cityBean = new JsonBean.CityBean();
                                        cityBean.setName(mDataList0.get(i).getCityList().get(j).getCity());
                                        List<String> cityAreaList = new ArrayList<>();//该市的区县列表（第三级）
                                        for (int k = 0; k < mDataList0.get(i).getCityList().get(j).getAreaList().size(); k++) {//遍历该市的所有区县
                                            cityAreaList.add(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getArea());
                                            Entity1 entity = new Entity1();
                                            entity.setName(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getArea());
                                            entity.setCode(mDataList0.get(i).getCityList().get(j).getAreaList().get(k).getCode());
                                            mDataList1.add(entity);
                                        }
                                        cityBean.setArea(cityAreaList);
                                        cityBeanList.add(cityBean);
                                    }
                                    provinceBean.setCityList(cityBeanList);
                                    options1Items.add(provinceBean);
                                }
                                // Flattens the beans into picker columns. Continuing the example,
                                // options2Items gets [C1, C2] and options3Items gets [[A, B],
                                // [D]].
                                for (int i = 0; i < options1Items.size(); i++) {
                                    ArrayList<String> shiArray = new ArrayList<>();
                                    ArrayList<ArrayList<String>> shiArrayList = new ArrayList<>();
                                    for (int j = 0; j < options1Items.get(i).getCityList().size(); j++) {
                                        shiArray.add(options1Items.get(i).getCityList().get(j).getName());
                                        ArrayList<String> quArray = new ArrayList<>();
                                        // A city without areas gets a single empty entry so its
                                        // third column still has index 0. Picking it gives an
                                        // empty district, and tv_ssq then shows only province and
                                        // city.
                                        if (options1Items.get(i).getCityList().get(j).getArea() == null
                                                || options1Items.get(i).getCityList().get(j).getArea().size() == 0) {
                                            quArray.add("");
                                        } else {
                                            quArray.addAll(options1Items.get(i).getCityList().get(j).getArea());
                                        }
                                        shiArrayList.add(quArray);
                                    }
                                    options2Items.add(shiArray);
                                    options3Items.add(shiArrayList);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Converts each element of the top-level "data" array to an Entity0 with Gson. Empty input or
     * a missing or empty array gives an empty list. Any exception stops the loop and returns the
     * entities added so far.
     */
    public List<Entity0> parserResponse0(String json) {
        List<Entity0> list = new ArrayList<>();
        Gson gson = new Gson();
        if (!StringUtil.isEmpty(json)) {
            try {
                JSONObject dataObj = new JSONObject(json);
                JSONArray data = dataObj.optJSONArray("data");
                if (data == null || data.length() == 0) return list;
                for (int j = 0; j < data.length(); j++) {
                    JSONObject jsonObject = data.optJSONObject(j);
                    Entity0 entity = gson.fromJson(jsonObject.toString(), Entity0.class);
                    list.add(entity);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Opens a three-column province/city/district picker over the option lists.
     */
    private void showChooseDialog() {
        // Does nothing until GetAreaList has filled options1Items.
        if (options1Items.size() == 0) return;
        OptionsPickerView pvOptions = new OptionsPickerBuilder(this, new OnOptionsSelectListener() {
            @Override
            public void onOptionsSelect(int optionsIndex1, int optionsIndex2, int optionsIndex3, View v) {
                // The listener's indexes address the same province, city and district positions in
                // all three lists, which is why those lists must be built in step.
                province = options1Items.get(optionsIndex1).getPickerViewText();
                city = options2Items.get(optionsIndex1).get(optionsIndex2);
                district = options3Items.get(optionsIndex1).get(optionsIndex2).get(optionsIndex3);
                tv_ssq.setText(province + city + district);
                // Finds the code by matching the district name against mDataList1. The loop does
                // not stop at the first hit, so if two districts share a name, the later entry's
                // code wins. With no match, districtCode keeps its earlier value.
                for (int i = 0; i < mDataList1.size(); i++) {
                    if (mDataList1.get(i).getName().equals(options3Items.get(optionsIndex1).get(optionsIndex2).get(optionsIndex3))) {
                        adcode = mDataList1.get(i).getCode();
                        districtCode = adcode;
                    }
                }
            }
        }).setDividerColor(Color.GRAY).setTextColorCenter(Color.BLACK).setLineSpacingMultiplier(2.0f)
                .setTypeface(MyJavaUtils.getTypeface(this)).setContentTextSize(13).build();
        // Binds the three columns as linked levels, so choosing a province refreshes the city and
        // district columns.
        pvOptions.setPicker(options1Items, options2Items, options3Items);
        pvOptions.show();
    }

    /**
     * Unregisters both receivers that onCreate registered.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver1);
        unregisterReceiver(receiver2);
    }

}
