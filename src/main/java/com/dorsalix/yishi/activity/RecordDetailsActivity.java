/*
 * Shows one saved record as a list of business rows that the user can check. The user can filter
 * the rows, select them, and export the checked rows to the phone's contacts, to a spreadsheet
 * file, or to an SMS screen. onCreate loads the record by the "id" extra and copies its row list
 * into data, which the inner adapter draws. Click handlers rebuild or edit data in place and then
 * call setDataList to redraw. Each contacts export trims the row name at the first "-", marks the
 * row exported, saves it through mapInfoDaoUtil and hands a copy of the rows to ContactsUtil on a
 * worker thread. Most actions first check the cached is_vip value, where "0" opens a membership
 * prompt instead.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.icu.text.SimpleDateFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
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

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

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
import com.dorsalix.yishi.model.MapModel;
import com.dorsalix.yishi.utils.ContactsUtil;
import com.dorsalix.yishi.utils.ExcelUtil;
import com.dorsalix.yishi.utils.IntentDataConstants;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.orhanobut.hawk.Hawk;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity is its own click listener for the header and footer controls; onClick picks the
 * action by switching on the clicked view's id.
 */
public class RecordDetailsActivity extends BaseActivity implements View.OnClickListener {

    ListView lvListView;
    /**
     * The record loaded in onCreate. Its getMapInfo() list is the full, unfiltered source that
     * every filter rebuild starts from, and its getType() decides whether the spreadsheet gets
     * three or four columns.
     */
    MapDataEntity mapDataEntity;
    /**
     * Holds the "id" extra used to look up the MapDataEntity; exportExcel reads it again for the
     * file title. It is 0 when the extra is missing.
     */
    Long mapInfoId;

    MyAdapter adapter;
    /**
     * The list currently shown. The adapter holds this same list object, so filter and check
     * changes edit it in place and then call setDataList(data) to redraw. Its elements are the
     * entity objects from mapDataEntity.getMapInfo(), so a row's check flag survives a refilter.
     */
    ArrayList<MapInfoEntity> data;
    /**
     * phoneFilter is 1 while the "phone starts with 1" filter is on, and unexportedFilter is 1
     * while the "not yet exported" filter is on; the two combine. number is the batch counter of
     * the large contacts export, set back to 0 at the start of each, not the local of the same
     * name in the item click handler.
     */
    int phoneFilter = 0, unexportedFilter = 0,number = 0;
    /**
     * ivPhone and ivExport are the two filter switches, and their drawable shows on or off;
     * iv_selectall shows whether every shown row is checked.
     */
    ImageView ivPhone, ivExport,iv_selectall;

    MapDataDaoUtil mapDataDaoUtil;
    MapInfoDaoUtil mapInfoDaoUtil;
    TextView tv_selectall, tv_count;
    /**
     * The batched contacts export sets this to true for each row it takes; the one-pass export
     * uses a local variable of the same name instead.
     */
    boolean isCheck=false;

    /**
     * Cleared at the start of each contacts export from the footer button.
     */
    ArrayList<ArrayList<MapInfoEntity>> tempList;
    int out_count = 0;

    /**
     * Full-screen loading overlay. It is shown during exports and hidden by onResume and by each
     * export's completion step.
     */
    RelativeLayout llLoadingView;

    /**
     * Created in onCreate on the UI thread, so it posts to the main looper; it paces the batched
     * contacts export.
     */
    private Handler mHandler;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_details);
        llLoadingView=findViewById(R.id.ll_loadingView);
        ivExport = findViewById(R.id.iv_export);
        ivPhone = findViewById(R.id.iv_phone);

        // exportData is created here, before any click can arrive, because the contacts and SMS
        // paths clear and refill it.
        exportData = new ArrayList<>();
        mHandler=new Handler();


        // The loading animation is started once and keeps running; later code only toggles the
        // overlay's visibility.
        ImageView mImageView = (ImageView) findViewById(R.id.iv_shape_loading);
        final DouYinLoadingDrawable mShapeLoadingDrawable = new DouYinLoadingDrawable();
        mImageView.setImageDrawable(mShapeLoadingDrawable);
        mShapeLoadingDrawable.start();

        tempList = new ArrayList<>();
        lvListView = findViewById(R.id.lv_listView);
        iv_selectall = findViewById(R.id.iv_selectall);
        tv_selectall = findViewById(R.id.tv_selectall);
        tv_count = findViewById(R.id.tv_count);

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_right).setOnClickListener(this);
        findViewById(R.id.ll_selectall).setOnClickListener(this);
        findViewById(R.id.ll_export).setOnClickListener(this);
        findViewById(R.id.tv_sent_msg).setOnClickListener(this);
        findViewById(R.id.tv_export_form).setOnClickListener(this);
        findViewById(R.id.iv_export).setOnClickListener(this);
        findViewById(R.id.iv_phone).setOnClickListener(this);

        mapDataDaoUtil = new MapDataDaoUtil(RecordDetailsActivity.this);
        mapInfoDaoUtil = new MapInfoDaoUtil(RecordDetailsActivity.this);
        // Falls back to 0 if the launching intent carries no "id" extra.
        mapInfoId = getIntent().getLongExtra("id", 0);
        mapDataEntity = mapDataDaoUtil.queryMapDataEntityById(mapInfoId);
        // data is a new list that holds the same entity objects. Filters can clear and refill it
        // without touching the record's own list, while check and export flags set on a row are
        // seen through both lists.
        data = new ArrayList<>();
        data.addAll(mapDataEntity.getMapInfo());
        adapter = new MyAdapter(RecordDetailsActivity.this, data);
        lvListView.setAdapter(adapter);

        // An empty record shows the no-data view, and nothing here hides it again.
        if (data.size() == 0) {
            findViewById(R.id.tv_nodata).setVisibility(View.VISIBLE);
        }
        // At first the count label shows all rows. Later it shows either the checked count or the
        // number of shown rows, depending on which action ran last.
        tv_count.setText(" ( " + data.size() + " )");
        // Tapping a row flips its check flag and then counts the checked rows again. The
        // select-all control shows the checked state only when every shown row is checked. With 5
        // rows shown and all 5 checked, the label switches to cancel; unchecking one leaves 4, and
        // it switches back.
        lvListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (data.get(i).getIsCheck()) {
                    data.get(i).setCheck(false);
                } else {
                    data.get(i).setCheck(true);
                }
                adapter.setDataList(data);
                // This local counter hides the field of the same name, which the batched export
                // uses.
                int number = 0;
                for (int j = 0; j < data.size(); j++) {
                    if (data.get(j).getIsCheck()) {
                        number =number+1;
                    }
                }
                if(number==data.size()){
                    iv_selectall.setImageResource(R.drawable.xq_xz_c);
                    tv_selectall.setText("取消全选");
                }else {
                    iv_selectall.setImageResource(R.drawable.xq_wxz_c);
                    tv_selectall.setText("全选");
                }
                tv_count.setText(" ( " + number + " )");
            }
        });

    }

    /**
     * Hiding the overlay here also clears it when the user comes back from ExcelDataActivity,
     * which exportExcel starts while the overlay is still up.
     */
    @Override
    public void onResume(){
        super.onResume();
        llLoadingView.setVisibility(View.GONE);

        // The SMS button is shown for a cached check_android of 0 and hidden for 1. Any other
        // value leaves its visibility as the layout or the last resume set it.
        if(AppDataCache.getInstance().getInt("check_android")==0){
            findViewById(R.id.tv_sent_msg).setVisibility(View.VISIBLE);
        }else if(AppDataCache.getInstance().getInt("check_android")==1) {
            findViewById(R.id.tv_sent_msg).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_export:
                // The current icon is read back by comparing drawable constant states with the two
                // switch images. This only flips the icon; unexportedFilter holds the filter state itself.
                if (ivExport.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_g).getConstantState())) {
                    ivExport.setImageResource(R.drawable.xq_kg);
                } else if (ivExport.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_kg).getConstantState())) {
                    ivExport.setImageResource(R.drawable.xq_g);
                }
                // data is rebuilt from the full entity list on every toggle rather than filtered
                // from the current list, so turning a filter off brings rows back. While phoneFilter is
                // on, only rows whose phone starts with "1" are kept as well.
                if (unexportedFilter != 1) {
                    unexportedFilter = 1;
                    data.clear();
                    for (int j = 0; j < mapDataEntity.getMapInfo().size(); j++) {
                        // Example: with phoneFilter on, a row whose phone is "13800000000" and
                        // whose isExport is false is kept, while "02100000000" is dropped even if
                        // it was never exported.
                        if (phoneFilter == 1) {
                            if (!mapDataEntity.getMapInfo().get(j).getIsExport() && mapDataEntity.getMapInfo().get(j).getPhone().startsWith("1")) {
                                data.add(mapDataEntity.getMapInfo().get(j));
                            }
                        } else {
                            if (!mapDataEntity.getMapInfo().get(j).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(j));
                            }
                        }
                    }
                    adapter.setDataList(data);
                    tv_count.setText(" ( " + data.size() + " )");
                } else {
                    // Turning the not-exported filter off falls back to the phone rule alone if
                    // phoneFilter is on, and to every row otherwise.
                    unexportedFilter = 0;
                    data.clear();

                    if (phoneFilter == 1) {
                        for (int i = 0; i < mapDataEntity.getMapInfo().size(); i++) {
                            if (mapDataEntity.getMapInfo().get(i).getPhone().startsWith("1")) {
                                data.add(mapDataEntity.getMapInfo().get(i));
                            }
                        }
                    } else {
                        data.addAll(mapDataEntity.getMapInfo());
                    }

                    adapter.setDataList(data);
                    tv_count.setText(" ( " + data.size() + " )");
                }

                break;
            // Works like iv_export: it flips the switch icon, then rebuilds data from the full row
            // list with the "starts with 1" rule added or removed. The not-exported rule is kept
            // if unexportedFilter is on.
            case R.id.iv_phone:

                if (ivPhone.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_g).getConstantState())) {
                    ivPhone.setImageResource(R.drawable.xq_kg);
                } else if (ivPhone.getDrawable().getCurrent().getConstantState().equals(getResources().getDrawable(R.drawable.xq_kg).getConstantState())) {
                    ivPhone.setImageResource(R.drawable.xq_g);
                }
                if (phoneFilter != 1) {
                    phoneFilter = 1;
                    data.clear();
                    for (int j = 0; j < mapDataEntity.getMapInfo().size(); j++) {

                        if (unexportedFilter == 1) {
                            if (mapDataEntity.getMapInfo().get(j).getPhone().startsWith("1") && !mapDataEntity.getMapInfo().get(j).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(j));
                                // setDataList runs after each match here, so the list redraws once
                                // per kept row.
                                adapter.setDataList(data);
                            }
                        } else {
                            // In this branch a row with a null phone is skipped before startsWith
                            // is called.
                            String phone=mapDataEntity.getMapInfo().get(j).getPhone();
                            if(phone!=null&&phone.startsWith("1")){
                                data.add(mapDataEntity.getMapInfo().get(j));
                                adapter.setDataList(data);

                            }

                        }
                    }
                    tv_count.setText(" ( " + data.size() + " )");
                } else {
                    phoneFilter = 0;
                    data.clear();
                    // With both filters now off, data again holds every row of the record.
                    if (unexportedFilter == 0) {
                        data.addAll(mapDataEntity.getMapInfo());
                    } else {
                        for (int j = 0; j < mapDataEntity.getMapInfo().size(); j++) {
                            if (!mapDataEntity.getMapInfo().get(j).getIsExport()) {
                                data.add(mapDataEntity.getMapInfo().get(j));
                            }
                        }
                    }
                    adapter.setDataList(data);
                    tv_count.setText(" ( " + data.size() + " )");
                }

                break;
            case R.id.ll_export:


                // A cached is_vip of "0" marks a non-member. The dialog's button opens
                // BuyMemberActivity and nothing is exported.
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(RecordDetailsActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                        }
                    });
                }else {

                    // The Hawk flag stored under the contacts group name is set by onDenied below.
                    // Once it is set and WRITE_CONTACTS is still not granted, the helper dialog is
                    // shown instead of a new request. So after one denial the user is sent to
                    // grant the permission by hand rather than asked again.
                    if (ContextCompat.checkSelfPermission(RecordDetailsActivity.this,
                            Manifest.permission.WRITE_CONTACTS) !=
                            PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                        PermissionHelper.showPermissionDialog(this,"通讯录");
                        return;
                    }

                    // The export itself runs only in onGranted; a denial just records the Hawk
                    // flag.
                    PermissionUtils.permission(Manifest.permission_group.CONTACTS).callback(new PermissionUtils.SimpleCallback() {
                        @Override
                        public void onGranted() {
                            // Counts checked rows among the rows now shown. Rows hidden by a
                            // filter keep their flags but are neither counted nor exported.
                            int checkedCount=0;

                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getIsCheck()) {
                                    checkedCount++;
                                }
                            }

                            // Lists of more than 500 rows with more than 100 rows checked take the
                            // batched path. Otherwise all checked rows are exported in one pass.
                            if (data.size() > 500 && checkedCount > 100) {
                                // Resets the shared export state before the first batch is posted.
                                tempList.clear();
                                contactDataIndex = 0;
                                dataCount = 0;
                                // number is a field rather than a local so the reposted runnable
                                // can advance it from one run to the next.
                                number = 0;
                                llLoadingView.setVisibility(View.VISIBLE);

                                    // export in batches of 100, one batch per delayed run
                                    int part=(checkedCount+99)/100;
                                    // part is the number of batches of up to 100. For example, 250
                                    // checked rows give part 3, the last of 50 rows.
                                    Log.v("pointsDataLimit","共有："+checkedCount+"条数据！分为："+part+"批");

                                    // The runnable first runs after 100 ms and then reposts itself
                                    // every 200 ms. Each run handles one batch on the main thread,
                                    // including the database updates, and starts one contacts
                                    // thread for that batch.
                                    mHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            exportData.clear();
                                            Log.v("pointsDataLimit",""+number);

                                            if(number<part){
                                                // Batch number exports checked rows number*100 to
                                                // number*100+99, counted among the checked rows only.
                                                // For example, number 1 exports the 101st to 200th
                                                // checked row, wherever they stand in data.
                                                int checked=0;
                                                for(int j=0;j<data.size();j++){
                                                    Log.v("pointsDataLimit",""+j);
                                                    // The && short-circuits, so checked grows only on
                                                    // checked rows, and the value before the increment
                                                    // is divided. The 100th checked row sees 99, so
                                                    // 99/100 is 0 and it goes to batch 0. The 101st sees
                                                    // 100 and goes to batch 1.
                                                    if(data.get(j).getIsCheck() && checked++/100==number){

                                                        isCheck=true;
                                                        // split("-")[0] keeps the text before the first "-",
                                                        // so "Shop A-Branch" becomes "Shop A", and a name
                                                        // with no "-" stays whole. The trimmed name is saved
                                                        // with the export flag by the update two lines down.
                                                        data.get(j).setStoreName(data.get(j).getStoreName().split("-")[0]);
                                                        data.get(j).setExport(true);
                                                        exportData.add(data.get(j));
                                                        mapInfoDaoUtil.updateMapInfoEntity(data.get(j));
                                                        Log.v("pointsDataLimit",""+number);
                                                    }
                                                }

                                                // Contacts are written on a separate thread from this
                                                // batch's own copy of exportData.
                                                final ArrayList<MapInfoEntity> batch = new ArrayList<>(exportData);
                                                Thread thread = new Thread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, batch);
                                                    }
                                                });

                                                // The batch threads are not joined, so a later
                                                // batch's thread can start while an earlier one is
                                                // still writing.
                                                thread.start();

                                                // Raising number before the repost makes the next
                                                // run pick the next 100 checked rows.
                                                number++;

                                                mHandler.postDelayed(this,200);
                                            }else {
                                                // Once number reaches part, a Timer thread waits one
                                                // second and then moves to the UI thread to hide the
                                                // overlay, show the toast and redraw, so the rows'
                                                // icons now show exported. This timer does not wait
                                                // for the contacts threads.
                                                TimerTask task = new TimerTask() {
                                                    @Override
                                                    public void run() {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {

                                                                llLoadingView.setVisibility(View.GONE);
                                                                showToast2("成功导出通讯录");
                                                                adapter.setDataList(data);

                                                            }
                                                        });
                                                    }
                                                };
                                                Timer timer = new Timer();
                                                timer.schedule(task, 1000);
                                            }

                                        }
                                    },100);

                            } else {
                                // The one-pass path marks rows the same way as the batches but
                                // takes every checked shown row at once.
                                llLoadingView.setVisibility(View.VISIBLE);

                            tempList.clear();
                            contactDataIndex = 0;
                            dataCount = 0;
                            exportData.clear();

                            // This local hides the field of the same name; it only records whether
                            // any shown row is checked.
                            boolean isCheck = false;
                            for (int i = 0; i < data.size(); i++) {
                                if (data.get(i).getIsCheck()) {
                                    Log.v("batchAddContact", data.get(i).getStoreName());
                                    isCheck = true;
                                    data.get(i).setStoreName(data.get(i).getStoreName().split("-")[0]);
                                    data.get(i).setExport(true);
                                    exportData.add(data.get(i));
                                    mapInfoDaoUtil.updateMapInfoEntity(data.get(i));
                                }
                            }
                            // With nothing checked, no row has been changed, because marking only
                            // touches checked rows. The overlay is hidden and the method returns
                            // before any thread or timer starts.
                            if (!isCheck) {
                                showToast2("请选择要导出的联系人");
                                llLoadingView.setVisibility(View.GONE);
                                return;
                            }
                            //开启线程，批量导出联系人
                            final ArrayList<MapInfoEntity> export = new ArrayList<>(exportData);
                            Thread thread = new Thread(new Runnable() {
                                @Override
                                public void run() {

                                    ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, export);
                                }
                            });

                            thread.start();
                            // The overlay is hidden and the toast shown after a fixed one second,
                            // whether or not the contacts thread has finished.
                            TimerTask task = new TimerTask() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            llLoadingView.setVisibility(View.GONE);
                                            showToast2("成功导出通讯录");
                                            adapter.setDataList(data);

                                        }
                                    });
                                }
                            };
                            Timer timer = new Timer();
                            timer.schedule(task, 1000);
                            }

                        }

                        @Override
                        public void onDenied() {
                            // Records the denial so that later taps go through the settings dialog
                            // check above.
                            Hawk.put(Manifest.permission_group.CONTACTS, true);
                        }
                    }).request();
                }



                break;
            case R.id.ll_selectall:

                // The select-all state is read back from the label text. Unchecking writes the
                // plain label with trailing spaces, which still lacks the cancel text, so the next
                // tap selects all again. Only shown rows change; rows hidden by filters keep their
                // flags.
                if (tv_selectall.getText().toString().contains("取消全选")) {
                    tv_selectall.setText("全选  ");
                    for (int i = 0; i < data.size(); i++) {
                        data.get(i).setCheck(false);
                    }
                    iv_selectall.setImageResource(R.drawable.xq_wxz_c);
                    tv_count.setText(" ( " + 0 + " )");
                } else {
                    tv_selectall.setText("取消全选");
                    for (int l = 0; l < data.size(); l++) {
                        data.get(l).setCheck(true);
                    }
                    iv_selectall.setImageResource(R.drawable.xq_xz_c);
                    tv_count.setText(" ( " + data.size() + " )");
                }
                adapter.setDataList(data);
                break;
            case R.id.tv_export_form:
                // Non-members get the membership prompt. Members need READ_EXTERNAL_STORAGE before
                // exportExcel runs. When it is missing, only the request is made, and the result
                // handler shows a toast without exporting, so the user taps again after granting.
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(RecordDetailsActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                        }
                    });
                }else {


                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        //显示申请权限对话框
                        addPermissByPermissionList(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 1);
                    } else {
                        exportExcel();
                    }

                }
                break;
            case R.id.tv_sent_msg:
                // Collects the checked shown rows into exportData. Only phones starting with "1"
                // are passed to SendMessageActivity, under the "contacts" extra. If 3 rows are
                // checked and one phone starts with "0", the list has 2 entries; if none start
                // with "1", the screen still opens with an empty list.
                if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                    DialogHelper.showOkDialog(RecordDetailsActivity.this, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                        @Override
                        public void onClickOk() {
                            startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                        }
                    });
                }else {
                    boolean anyChecked=false;
                    exportData.clear();
                    for (int i = 0; i < data.size(); i++) {
                        if (data.get(i).isCheck()) {
                            exportData.add(data.get(i));
                            anyChecked=true;
                        }
                    }


                    if (!anyChecked) {
                        showToast2("请选择要发送短信的联系人");
                        return;
                    }
                    ArrayList<String> list = new ArrayList<>();

                    for (int i = 0; i < exportData.size(); i++) {
                        if (exportData.get(i).getPhone().startsWith("1")) {
                            list.add(exportData.get(i).getPhone());
                        }

                    }
                    Intent intent = new Intent(RecordDetailsActivity.this, SendMessageActivity.class);
                    intent.putStringArrayListExtra("contacts", list);
                    startActivity(intent);
                }
                break;
        }
    }



    /**
     * Requests only the permissions in the array that are not yet granted, tagged with
     * requestCode. Below API 23 it does nothing, since permissions are granted at install there.
     * When everything is already granted, no request is made and no result callback follows.
     */
    public void addPermissByPermissionList(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //创建一个mPermissionList，逐个判断哪些权限未授予，未授予的权限存储到mPermissionList中
            List<String> mPermissionList = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (ContextCompat.checkSelfPermission(activity, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(permissions[i]);
                }
            }
            //判断是否为空
            if (!mPermissionList.isEmpty()) {//请求权限方法
                String[] myPermission = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
                ActivityCompat.requestPermissions(activity, myPermission, requestCode);
            }
        }
    }

    /**
     * If any entry is denied, dealwithPermiss receives the first permission name; otherwise a
     * toast is shown. requestCode is not checked, so every result delivered to this activity takes
     * this path.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasAllGranted = true;
        //遍历grantResults，为-1，说明权限申请不同意，即拒绝
        for (int result : grantResults) {
            // An empty grantResults, which the platform delivers for an interrupted request,
            // passes as all granted. On a denial, only the first permission name is checked.
            if (result == PackageManager.PERMISSION_DENIED) {
                hasAllGranted = false;
                break;
            }
        }
        if (hasAllGranted) {
            showToast2("同意授权");
        } else {
            dealwithPermiss(this, permissions[0]);
        }
    }


    /**
     * Acts only when shouldShowRequestPermissionRationale returns false. Then the dialog below
     * offers the app's settings page; its cancel button just closes it. When it returns true,
     * nothing is shown, and the next tap requests the permission again.
     */
    public void dealwithPermiss(final Activity context, String permiss) {
        boolean shouldShow = ActivityCompat.shouldShowRequestPermissionRationale(context , permiss);

        if(!shouldShow){//shouldShow 为false时，说明用户已经拒绝了权限且不再提示
            android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(this);
            dialog.setTitle("操作提示")
                    .setMessage("注意：当前缺少必要权限！\n请点击“设置”-“权限”-打开所需权限\n最后点击两次后退按钮，即可返回")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // ACTION_APPLICATION_DETAILS_SETTINGS with a "package:" URI built from
                            // this app's package name opens this app's own page in system
                            // settings.
                            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            intent.setData(Uri.fromParts("package", context.getApplicationContext().getPackageName(), null));
                            context.startActivity(intent);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).show();
        }
    }



    /**
     * Draws rows from a list it does not copy. The activity always passes the same data list, so
     * the adapter's positions are also indexes into data, and the row button handlers rely on this
     * when they call data.get(position).
     */
    class MyAdapter extends BaseAdapter {
        private Context mContext;

        private List<MapInfoEntity> dataList;

        public MyAdapter(Context context, List<MapInfoEntity> dataList) {
            mContext = context;
            this.dataList = dataList;
        }

        /**
         * Swaps the list reference and redraws. Passing the list it already holds, as every caller
         * here does, simply redraws.
         */
        public void setDataList(List<MapInfoEntity> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList == null ? 0 : dataList.size();
        }

        /**
         * getItem returns null and getItemId returns 0; the item click handler reads data directly
         * instead.
         */
        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(final int position, View view, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            // View holder pattern: a row view is inflated only when no recycled one is offered,
            // and the holder with its view lookups rides on the view's tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_details, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();

            }

            // The check icon is set on every bind, because a recycled view may still show another
            // row's state.
            if (dataList.get(position).isCheck() == true) {

                viewHolder.ivCheck.setImageResource(R.drawable.xq_xz_c);
            } else {

                viewHolder.ivCheck.setImageResource(R.drawable.xq_wxz_c);
            }
            viewHolder.tvTitle.setText(dataList.get(position).getStoreName());

            // Non-members see a masked phone when it is longer than 7 characters: the first 3
            // characters, then "****", then everything from index 7. For example, "13812345678"
            // shows as "138****5678". Shorter phones are shown in full.
            if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                if(dataList.get(position).getPhone().length()>7){
                    viewHolder.tvPhone.setText("电话：" + dataList.get(position).getPhone().substring(0,3)+"****"+dataList.get(position).getPhone().substring(7,dataList.get(position).getPhone().length()));
                }else {
                    viewHolder.tvPhone.setText("电话：" + dataList.get(position).getPhone());
                }

            }else {
                viewHolder.tvPhone.setText("电话：" + dataList.get(position).getPhone());

            }
            viewHolder.tvPhone2.setText(dataList.get(position).getPhone());
            viewHolder.tvClsj.setText(dataList.get(position).getRegisterDate());
            viewHolder.tvAddress.setText(dataList.get(position).getAddress());
            viewHolder.tv_title2.setText(dataList.get(position).getStoreName());

            // The legal representative field packs up to three parts joined by "-". With "A-B-C",
            // "A" goes to tv_fddbr, "B" to the open status view and "C" to the industry view.
            // Missing parts leave those two views as they were.
            String[] arr=dataList.get(position).getLegalRepresentative().split("-");

            viewHolder.tv_fddbr.setText(arr[0]);
            if(arr.length>1){
                viewHolder.tvOpenStatus.setText(dataList.get(position).getLegalRepresentative().split("-")[1]);

            }
            if(arr.length>2){
                viewHolder.tvIndustry.setText(dataList.get(position).getLegalRepresentative().split("-")[2]);

            }
            viewHolder.tv_zczb.setText(dataList.get(position).getRegisteredCapital());


            // The typeface is fetched through MyJavaUtils for each view on each bind.
            viewHolder.tvTitle.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvPhone.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvAddress.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvAddress2.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvIndustry.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvFddbr2.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvZczb2.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvClsj2.setTypeface(MyJavaUtils.getTypeface(mContext));
            viewHolder.tvMincheng.setTypeface(MyJavaUtils.getTypeface(mContext));


            // Map type 1 shows the first layout plus the export and copy icons; any other type
            // shows the second layout and hides the first.
            if (dataList.get(position).getMapType() == 1) {
                viewHolder.ll_linearLayout1.setVisibility(View.VISIBLE);
                viewHolder.ll_linearLayout2.setVisibility(View.GONE);
                viewHolder.iv_export.setVisibility(View.VISIBLE);
                viewHolder.ivCopy.setVisibility(View.VISIBLE);
            } else {

                viewHolder.ll_linearLayout2.setVisibility(View.VISIBLE);
                viewHolder.ll_linearLayout1.setVisibility(View.GONE);
            }
            // The export icon follows getIsExport, so the redraw after any export shows the new
            // state.
            if (dataList.get(position).getIsExport()) {
                viewHolder.iv_export.setImageResource(R.drawable.xiangqing_ydc_bj);
            } else {
                viewHolder.iv_export.setImageResource(R.drawable.xiangqing_wdc_bj);
            }
            // The contact-app icon is bright for phones starting with "1" and grey otherwise; the
            // click handlers below also return early for other phones.
            if(dataList.get(position).getPhone().startsWith("1")){
                viewHolder.ivJwx.setImageResource(R.drawable.xq_jwx);
                viewHolder.ivJwx2.setImageResource(R.drawable.xq_jwx);
            }else {
                viewHolder.ivJwx.setImageResource(R.drawable.xq_jwx_h);
                viewHolder.ivJwx2.setImageResource(R.drawable.xq_jwx_h);
            }

            viewHolder.ivJwx2.setImageResource(R.drawable.xq_jwx);

            // Exports just this row, using the position captured when the row was bound. It uses
            // the same permission check, name trimming, flagging and saving as the footer export.
            // The redraw comes after a 100 ms timer rather than one second.
            viewHolder.ivDc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                            }
                        });
                    }else {

                        // Same denial check as the footer export: after one recorded denial, the
                        // user is sent to the permission dialog instead of being asked again.
                        if (ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_CONTACTS) !=
                                PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                            PermissionHelper.showPermissionDialog(mContext, "通讯录");
                            return;
                        }


                        PermissionUtils.permission(Manifest.permission_group.CONTACTS).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                exportData.clear();
                                // data.get(position) reaches the same object as
                                // dataList.get(position), because both names point to one list.
                                data.get(position).setStoreName(data.get(position).getStoreName().split("-")[0]);
                                data.get(position).setExport(true);
                                exportData.add(data.get(position));

                                mapInfoDaoUtil.updateMapInfoEntity(data.get(position));

                                final ArrayList<MapInfoEntity> export = new ArrayList<>(exportData);
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, export);
                                    }
                                });

                                thread.start();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                llLoadingView.setVisibility(View.GONE);
                                                showToast2("成功导出通讯录");
                                                adapter.setDataList(data);

                                            }
                                        });
                                    }
                                };
                                Timer timer = new Timer();
                                timer.schedule(task, 100);

                            }

                            @Override
                            public void onDenied() {
                                Hawk.put(Manifest.permission_group.CONTACTS, true);
                            }
                        }).request();

                    }

                }
            });
            // Second button set with the same single-row export as ivDc.
            viewHolder.ivDc2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                            }
                        });
                    }else {

                        if (ContextCompat.checkSelfPermission(mContext,
                                Manifest.permission.WRITE_CONTACTS) !=
                                PackageManager.PERMISSION_GRANTED && Hawk.get(Manifest.permission_group.CONTACTS, false)) {
                            PermissionHelper.showPermissionDialog(mContext, "通讯录");
                            return;
                        }

                        PermissionUtils.permission(Manifest.permission_group.CONTACTS).callback(new PermissionUtils.SimpleCallback() {
                            @Override
                            public void onGranted() {
                                exportData.clear();
                                data.get(position).setStoreName(data.get(position).getStoreName().split("-")[0]);
                                data.get(position).setExport(true);
                                exportData.add(data.get(position));

                                mapInfoDaoUtil.updateMapInfoEntity(data.get(position));

                                final ArrayList<MapInfoEntity> export = new ArrayList<>(exportData);
                                Thread thread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {

                                        ContactsUtil.Companion.batchAddContact(RecordDetailsActivity.this, export);
                                    }
                                });

                                thread.start();
                                TimerTask task = new TimerTask() {
                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {


                                                llLoadingView.setVisibility(View.GONE);
                                                showToast2("成功导出通讯录");
                                                adapter.setDataList(data);

                                            }
                                        });
                                    }
                                };
                                Timer timer = new Timer();
                                timer.schedule(task, 100);

                            }
                            @Override
                            public void onDenied() {
                                Hawk.put(Manifest.permission_group.CONTACTS, true);
                            }
                        }).request();
                    }

                }
            });
            // Only phones starting with "1" respond. For members a tip dialog opens; its confirm
            // button copies the phone to the clipboard and starts a fixed external app's launcher
            // activity in a new task. If that app is absent, ActivityNotFoundException is caught
            // and a toast is shown.
            viewHolder.ivJwx.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dataList.get(position).getPhone().startsWith("1")) {
                        return;
                    }
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext,BuyMemberActivity.class));

                            }
                        });
                    }else {
                    TipDialog dialog = new TipDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Only the confirm button's id acts here; any other click passed in
                            // does nothing.
                            switch (view.getId()) {
                                case R.id.dialog_btn_sure:
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    ClipData clip = ClipData.newPlainText("Label", dataList.get(position).getPhone());
                                    clipboard.setPrimaryClip(clip);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(cmp);
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        showToast2("检查到您手机没有安装微信，请安装后使用该功能");
                                    }


                                    break;
                            }

                        }
                    });
                    dialog.setTitle("\n温馨提示");
                    dialog.setTitleSize(17);
                    dialog.setMessage("已复制手机号，请粘贴到微信搜索框\n");
                    dialog.setMessageSize(15);
                    dialog.setBtnSure("打开微信");
                    dialog.setBtnCancel("取消");
                    dialog.show();
                    }
                }
            });

            // Same handler as ivJwx, bound to the second button set.
            viewHolder.ivJwx2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!dataList.get(position).getPhone().startsWith("1")) {
                        return;
                    }
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext,BuyMemberActivity.class));

                            }
                        });
                    }else {
                    TipDialog dialog = new TipDialog(mContext, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.dialog_btn_sure:
                                    ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                                    // 将文本内容放到系统剪贴板里。
                                    ClipData clip = ClipData.newPlainText("Label", dataList.get(position).getPhone());
                                    clipboard.setPrimaryClip(clip);
                                    try {
                                        Intent intent = new Intent(Intent.ACTION_MAIN);
                                        ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
                                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        intent.setComponent(cmp);
                                        mContext.startActivity(intent);
                                    } catch (ActivityNotFoundException e) {
                                        showToast2("检查到您手机没有安装微信，请安装后使用该功能");
                                    }


                                    break;
                            }

                        }
                    });
                    dialog.setTitle("\n温馨提示");
                    dialog.setTitleSize(17);
                    dialog.setMessage("已复制手机号，请粘贴到微信搜索框\n");
                    dialog.setMessageSize(15);
                    dialog.setBtnSure("打开微信");
                    dialog.setBtnCancel("取消");
                    dialog.show();
                    }
                }
            });

            // ACTION_DIAL opens the dialer with the number filled in and does not call, so no call
            // permission is needed. The local named data hides the activity's list inside this
            // method.
            viewHolder.ivBh.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext,BuyMemberActivity.class));

                            }
                        });
                    }else {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + dataList.get(position).getPhone());
                    intent.setData(data);
                    startActivity(intent);
                    }
                }
            });
            // Same dial action as ivBh, bound to the second button set.
            viewHolder.ivBh2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(mContext,BuyMemberActivity.class));

                            }
                        });
                    }else {

                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    Uri data = Uri.parse("tel:" + dataList.get(position).getPhone());
                    intent.setData(data);
                    startActivity(intent);
                    }
                }
            });
            // Copies the phone text shown in tvPhone with the label prefix removed. Only members
            // reach this branch, and for them tvPhone holds the unmasked number.
            viewHolder.ivCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                            }
                        });
                    }else {

                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("mail and password", viewHolder.tvPhone.getText().toString().replace("电话：", "")));
                    showToast2("已复制至剪贴板");
                    }

                }
            });
            // Same copy action as ivCopy, bound to the second button set.
            viewHolder.ivCopy2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(AppDataCache.getInstance().getString("is_vip").equals("0")){
                        DialogHelper.showOkDialog(mContext, "温馨提示", "权限不足，请开通会员解锁所有功能！", "开通会员", new AlertDialog.OnClickOkListener() {
                            @Override
                            public void onClickOk() {
                                startActivity(new Intent(RecordDetailsActivity.this,BuyMemberActivity.class));

                            }
                        });
                    }else {
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText("mail and password", viewHolder.tvPhone.getText().toString().replace("电话：", "")));
                    showToast2("已复制至剪贴板");
                    }

                }
            });
            // Opens the detail screen for this row, passing the entity id as a string under "ID".
            viewHolder.tv_title2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startActivity(new Intent(RecordDetailsActivity.this,EnterpriseDetailActivity.class)
                            .putExtra("ID",""+data.get(position).getId()));
                }
            });

            return view;
        }

        /**
         * Caches every view of both row layouts, since either layout may be visible depending on
         * the row's map type.
         */
        class ViewHolder {

            TextView tvTitle, tv_title2, tvPhone, tvPhone2,tvAddress, tvAddress2;
            ImageView ivCheck;
            TextView tvOpenStatus,tv_fddbr,tv_zczb,tvClsj,tvFddbr2,tvZczb2,tvClsj2;
            ImageView iv_export,ivCopy,ivDc,ivJwx,ivBh,ivDc2,ivJwx2,ivBh2, ivCopy2;
            TextView tvIndustry,tvMincheng;
            LinearLayout ll_linearLayout1,ll_linearLayout2;

            public ViewHolder(View rootView) {
                tvTitle = (TextView) rootView.findViewById(R.id.tv_title);
                tv_title2 = (TextView) rootView.findViewById(R.id.tv_title2);
                tvPhone = (TextView) rootView.findViewById(R.id.tv_phone);
                tvPhone2 = (TextView) rootView.findViewById(R.id.tv_phone2);
                tvAddress = (TextView) rootView.findViewById(R.id.tv_address);
                tvAddress2 = (TextView) rootView.findViewById(R.id.tv_address2);
                ivCheck = (ImageView) rootView.findViewById(R.id.iv_check);
                tvOpenStatus = (TextView) rootView.findViewById(R.id.tv_openStatus);
                tv_fddbr = (TextView) rootView.findViewById(R.id.tv_fddbr);
                tv_zczb = (TextView) rootView.findViewById(R.id.tv_zczb);
                tvClsj = (TextView) rootView.findViewById(R.id.tv_clsj);
                tvFddbr2 = (TextView) rootView.findViewById(R.id.tv_fddbr2);
                tvZczb2 = (TextView) rootView.findViewById(R.id.tv_zczb2);
                tvClsj2 = (TextView) rootView.findViewById(R.id.tv_clsj2);
                iv_export = rootView.findViewById(R.id.iv_export);
                ivCopy = rootView.findViewById(R.id.iv_copy);
                ivDc = rootView.findViewById(R.id.iv_dc);
                ivJwx = rootView.findViewById(R.id.iv_jwx);
                ivBh = rootView.findViewById(R.id.iv_bh);
                tvIndustry = rootView.findViewById(R.id.tv_industry);
                ivDc2 = rootView.findViewById(R.id.iv_dc2);
                ivJwx2 = rootView.findViewById(R.id.iv_jwx2);
                ivBh2= rootView.findViewById(R.id.iv_bh2);
                ivCopy2= rootView.findViewById(R.id.iv_copy2);
                tvMincheng = rootView.findViewById(R.id.tv_mincheng);
                ll_linearLayout1 = rootView.findViewById(R.id.ll_linearLayout1);
                ll_linearLayout2 = rootView.findViewById(R.id.ll_linearLayout2);

            }
        }
    }

    //导出
    ArrayList<MapInfoEntity> exportData;
    private Thread newThread;
    /**
     * contactDataIndex and dataCount are reset to 0 at the start of each footer contacts export.
     */
    int contactDataIndex = 0;
    int dataCount = 0;
    /**
     * Starts empty and is rebuilt on each spreadsheet export's worker thread. The UI-thread
     * runnable that launches ExcelDataActivity reads it afterwards.
     */
    String filePath = "";

    /**
     * Gathers the checked shown rows, then on a worker thread writes them to a spreadsheet in the
     * app's external cache. It builds display models from the same rows and opens
     * ExcelDataActivity with the file path. With nothing checked, it shows a toast and returns
     * before showing the overlay.
     */
    private void exportExcel() {
        // This local list hides the field, so the loop reads the shown rows through this.data.
        ArrayList<MapInfoEntity> data = new ArrayList<>();

        boolean anyChecked = false;
        for (int i = 0; i < this.data.size(); ++i) {
            if (this.data.get(i).isCheck()) {
                data.add(this.data.get(i));
                anyChecked = true;
            }
        }
        if (!anyChecked) {
            showToast2("请选择要导出的对象");
            return;
        }
        llLoadingView.setVisibility(View.VISIBLE);
        newThread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The output folder sits under the app's external cache directory and is created
                // if it is missing.
                filePath = getExternalCacheDir().getAbsolutePath()
                        + File.separator + "AndroidExcelDemo";
                File file = new File(filePath);
                if (!file.exists()) {
                    file.mkdirs();
                }
                String name ="";
                // The file name is built only on API 24 and up, where
                // android.icu.text.SimpleDateFormat exists. It is "/", the record title, a space,
                // the current time in the given pattern, and ".xls".
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sdf.format(new Date());

                    // Queries the record again by mapInfoId, only to read its title.
                    name="/"+mapDataDaoUtil.queryMapDataEntityById(mapInfoId).getTitle() + " "+date +".xls";
                }


                String[] title = { "名称", "联系方式", "地址" };

                // Type 2 records get a fourth column, filled from getLegalRepresentative in the
                // models below.
                if(mapDataEntity.getType()==2){
                    title =new String[] { "名称", "联系方式", "地址","姓名"};
                }
                filePath = filePath+name;
                File mFile = new File(filePath);

                // Any file with the same name is deleted so initExcel starts a new one.
                if (mFile.exists()) {//判断文件是否存在
                    mFile.delete();
                }


                // initExcel creates the file with the sheet and header row first;
                // writeObjListToExcel then appends the rows, told by the flag whether to include
                // the fourth column.
                ExcelUtil.initExcel(filePath, "demoSheetName", title);
                ExcelUtil.writeObjListToExcel(data, filePath,mapDataEntity.getType()==2,RecordDetailsActivity.this);


                ArrayList<MapModel> mapModel = new ArrayList<>();

                // Builds one model per exported row for the next screen, with null fields turned
                // into empty strings.
                for (int i = 0; i < data.size(); i++) {
                    // A blank address is replaced with "空" on the entity itself, after the
                    // spreadsheet has been written. So the file keeps the blank, while the shown
                    // row object now holds the placeholder.
                    if(TextUtils.isEmpty(data.get(i).getAddress())){
                        data.get(i).setAddress("空");
                    }
                    String storeName = data.get(i).getStoreName();


                    String phone = data.get(i).getPhone();
                    String address = data.get(i).getAddress();

                    if(mapDataEntity.getType()==2){
                        mapModel.add(new MapModel(storeName == null ? "" : storeName,
                                phone == null ? "" : phone, address == null ? "" : address, data.get(i).getLegalRepresentative()));

                    }else {
                        mapModel.add(new MapModel(storeName == null ? "" : storeName,
                                phone == null ? "" : phone, address == null ? "" : address, ""));
                    }

                }

                // The worker pauses one second before handing off; an interrupt is rethrown as a
                // RuntimeException on this worker thread.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // The models travel through IntentDataConstants' shared list, which is
                        // cleared first so the last export's models are dropped. The file path and
                        // the type-2 flag go as extras.
                        IntentDataConstants.getMapModel().clear();
                        IntentDataConstants.getMapModel().addAll(mapModel);
                        Bundle extras = new Bundle();
                        extras.putString("file", filePath);
                        extras.putBoolean("type",mapDataEntity.getType()==2);
                        startActivity(new Intent(RecordDetailsActivity.this, ExcelDataActivity.class).putExtras(extras));

                    }
                });


            }
        });

        newThread.start();

    }
}
