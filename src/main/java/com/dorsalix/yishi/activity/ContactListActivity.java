/*
 * Lets the user pick contacts and hands their phone numbers back to the caller. On create it shows
 * a loading overlay and checks the contacts and phone-state permissions. Once both are held,
 * showContacts loads all contacts on a background thread and drops numbers already passed in the
 * "phone" extra and numbers not starting with "1"; showsetAdapter then binds what is left to the
 * list. Row taps and the select-all controls flip the selected flag on the shared contacts list
 * and recount the label, and the confirm button puts the selected numbers into the result intent
 * and finishes.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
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
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.model.MyContacts;
import com.dorsalix.yishi.utils.ContactUtils;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ContactListActivity extends BaseActivity implements
        View.OnClickListener {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult does not compare it,
     * so any permission result returned to this activity is handled as the contact request.
     */
    private static final int PERMISS_CONTACT = 1;
    private ListView listView;
    private TextView tvSelect;
    private TextView tvRight;
    private MyAdapter myAdapter;
    /*
     * 全选
     */
    private ImageView ivAll;
    /**
     * State of the select-all control; it changes only in onClick, so tapping single rows leaves
     * it and the ivAll icon as they were, and the next select-all tap acts on its last stored
     * value.
     */
    boolean allSelect;
    private TextView tvAll;
    private ImageView ivBack;

    /**
     * Confirm taps that come less than 2000 ms after the last accepted one are ignored.
     */
    public static final long TIME_INTERVAL = 2000;  //两次点击的时间间隔
    /**
     * Starts at zero, so the first confirm tap always passes the interval check, since
     * currentTimeMillis is far above 2000.
     */
    private long mLastClickTime = 0;    //上次点击的时间
    TextView tvTitle;
    /**
     * Rebuilt from scratch on each accepted confirm tap; only its size and the numbers of its
     * members go back to the caller.
     */
    ArrayList<MyContacts> selectedContacts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contactlist);

        allSelect = false;
        selectedContacts = new ArrayList<MyContacts>();
        ivAll = (ImageView) findViewById(R.id.iv_all);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        ivBack = (ImageView) findViewById(R.id.iv_back);
        tvSelect = (TextView) findViewById(R.id.tv_select);
        listView = (ListView) findViewById(R.id.listView);
        tvRight = (TextView) findViewById(R.id.tv_right);
        tvAll = (TextView) findViewById(R.id.tv_all);

        // The right-hand title text acts as the confirm button and is handled under R.id.tv_right
        // in onClick.
        tvRight.setVisibility(View.VISIBLE);
        tvRight.setTextColor(Color.parseColor("#ffffff"));
        tvRight.setText("确定");
        tvRight.setTextSize(14);

        tvTitle.setText("选择联系人");


        llLoadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        // The overlay stays visible until showsetAdapter binds the list.
        llLoadingView.setVisibility(View.VISIBLE);

        // Starts loading at once when nothing is missing; otherwise it asks for the missing
        // permissions, and loading starts from onRequestPermissionsResult.
        addPermissByPermissionList(this, new String[]{
                        Manifest.permission.READ_CONTACTS,
                        Manifest.permission.READ_PHONE_STATE},
                PERMISS_CONTACT
        );

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                //切换选中
                boolean isSelected = contacts.get(position).isSelected();

                // Flips the tapped contact's flag in place. The adapter holds this same list, so
                // setDataList only triggers a redraw.
                if (isSelected) {
                    contacts.get(position).setSelected(false);
                } else {
                    contacts.get(position).setSelected(true);
                }

                myAdapter.setDataList(contacts);

                // Recounts every selected contact instead of keeping a running total. For example,
                // three rows tapped on and one of them tapped off again gives 已选择2人.
                int num = 0;
                for (int i = 0; i < contacts.size(); i++) {
                    if (contacts.get(i).isSelected()) {
                        num = num + 1;
                    }
                }
                tvSelect.setText("已选择" + num + "人");
            }
        });


        ivBack.setOnClickListener(this);
        tvRight.setOnClickListener(this);
        tvAll.setOnClickListener(this);
        ivAll.setOnClickListener(this);

        ImageView shapeLoadingView = (ImageView) findViewById(R.id.iv_shape_loading);

        // Spinner animation inside the loading overlay, started straight away.
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        shapeLoadingView.setImageDrawable(drawable);
        drawable.start();
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }


    /*
    获取联系人姓名和联系电话
     */
    ArrayList<MyContacts> contacts;
    private RelativeLayout llLoadingView;

    /**
     * Reads the whole contact store on a worker thread, then switches to the UI thread only to
     * bind the list.
     */
    private void showContacts() {

        new Thread() {
            @Override
            public void run() {
                // Assigned on this worker thread; the timer in showsetAdapter polls this field
                // until it is non-null.
                contacts = ContactUtils.getAllContacts(ContactListActivity.this);


                //把传入的号码过滤掉
                for (int i = contacts.size() - 1; i >= 0; i--) {
                    // Walks from the end so remove(i) does not shift contacts not yet visited. A
                    // contact is removed when its number appears anywhere inside the "phone" extra
                    // string. For example, an extra of "13800000000,13900000000" drops a contact
                    // with 13900000000; with no extra nothing is removed.
                    if (getIntent().getStringExtra("phone") != null && contacts.get(i).getPhone() != null) {
                        if (getIntent().getStringExtra("phone").contains(contacts.get(i).getPhone())) {
                            contacts.remove(i);
                        }
                    }
                }

                //1开头的保留，别的删掉
                for (int i = contacts.size() - 1; i >= 0; i--) {
                    // Keeps numbers that start with "1", so 13800000000 stays and 02112345678
                    // goes; contacts with a null number are kept.
                    if (contacts.get(i).getPhone() != null) {
                        if (!contacts.get(i).getPhone().startsWith("1")) {
                            contacts.remove(i);
                        }
                    }
                }

                // Binding the list touches views, so it is posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showsetAdapter();
                    }
                });
            }
        }.start();
    }

    /**
     * Waits one second on a Timer thread. If contacts is loaded by then, it binds the list on the
     * UI thread; otherwise it schedules the same check again one second later.
     */
    private void showsetAdapter() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                if (contacts != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The data has arrived, so the overlay is hidden before the list is
                            // shown.
                            llLoadingView.setVisibility(View.GONE);
                            // The adapter is built once; later calls only swap its list through
                            // setDataList.
                            if (myAdapter == null) {
                                myAdapter = new MyAdapter(ContactListActivity.this, contacts);
                            }
                            listView.setAdapter(myAdapter);
                            myAdapter.setDataList(contacts);

                            // Shows how many contacts in the freshly loaded list already carry the
                            // selected flag.
                            int num = 0;
                            for (int i = 0; i < contacts.size(); i++) {
                                if (contacts.get(i).isSelected()) {
                                    num = num + 1;
                                }
                            }
                            tvSelect.setText("已选择" + num + "人");
                        }
                    });
                } else {
                    // Retries until showContacts has stored a list; each retry creates a new
                    // Timer.
                    showsetAdapter();
                }


            }
        };
        Timer timer = new Timer();
        timer.schedule(timerTask, 1000);
    }


    /**
     * 动态添加一组权限
     *
     * @param activity
     * @param permissions
     * @param requestCode
     */
    public void addPermissByPermissionList(Activity activity,
                                           String[] permissions, int requestCode) {
        // 只有6.0及以上的系统才需要在运行的时候动态去添加权限
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            showContacts();
            return;
        }
        // Collects only the permissions not yet granted, so a user who already allowed contacts is
        // asked only for phone state.
        List<String> permissionList = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {

            // 判断权限列表里面的权限是否被授权
            int checkSelfPermission = ContextCompat.checkSelfPermission(
                    activity, permissions[i]);

            // 如果没有授权，把这个权限加入列表
            if (PackageManager.PERMISSION_GRANTED != checkSelfPermission) {
                permissionList.add(permissions[i]);
            }

        }

        // With nothing missing, loading starts here; otherwise it waits for
        // onRequestPermissionsResult.
        if (permissionList.isEmpty()) {
            // 权限已完全获取到
            showContacts();
        } else {
            // 权限申请
            ActivityCompat.requestPermissions(activity,
                    permissionList.toArray(new String[permissionList.size()]),
                    requestCode);
        }

    }


    /*
     * 权限申请结果返回
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions,
                grantResults);
        // One denied entry fails the whole request, so both permissions must be held for the list
        // to load.
        boolean hasAllGranted = true;
        for (int result : grantResults) {
            if (result == PackageManager.PERMISSION_DENIED) {
                hasAllGranted = false;
            }
        }
        // On denial only the first permission of the request is passed on, which is READ_CONTACTS
        // whenever it was among those asked for. dealwithPermiss shows its dialog only when the
        // system says no rationale should be shown; otherwise a denial leaves the screen as it is.
        if (hasAllGranted) {
            // 申请完权限获取到了
            showContacts();
        } else {
            // 权限没有完全获取到
            dealwithPermiss(this, permissions[0]);
        }

    }

    /**
     * 动态权限被拒绝之后的处理
     *
     * @param context
     * @param permission
     */
    public void dealwithPermiss(final Activity context, final String permission) {
        // 不需要再向用户解释时，跳转设置界面重新打开权限
        if (!ActivityCompat
                .shouldShowRequestPermissionRationale(context, permission)) {

            // 权限被禁止后，在此时跳转设置界面重新打开
            new AlertDialog.Builder(this)
                    .setTitle("操作提示")
                    .setMessage(
                            "注意：当前缺少必要权限！\n"
                                    + "请点击“设置”-“权限”-打开所需权限\n"
                                    + "最后点击两次后退按钮，即可返回")
                    .setPositiveButton("去授权", new DialogInterface.OnClickListener() {

                        // Opens this app's details page in system settings, addressed by a
                        // package: URI built from the app's own package name.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 打开App的系统设置页面
                            Intent intent = new Intent(
                                    "android.settings.APPLICATION_DETAILS_SETTINGS");
                            Uri packageUri = Uri.fromParts("package",
                                    context.getApplicationContext()
                                            .getPackageName(), null);
                            intent.setData(packageUri);
                            context.startActivity(intent);
                        }

                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {

                        // Cancelling only shows a toast; the list stays empty and the loading
                        // overlay stays up.
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(ContactListActivity.this, "取消操作", Toast.LENGTH_SHORT).show();
                        }
                    })
                    .show();

        }
    }


    /**
     * List adapter over the contact list; setDataList replaces the list and redraws.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<MyContacts> mDataList_;

        /**
         * Keeps the list reference it is given, so flag changes made on contacts show up on the
         * next redraw.
         */
        public MyAdapter(Context context, List<MyContacts> dataList) {
            super();

            mContext = context;
            mDataList_ = dataList;

        }

        public void setDataList(List<MyContacts> list) {
            this.mDataList_ = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {

            // A null list shows as an empty list.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int position) {
            // getView reads rows straight from mDataList_, so getItem and getItemId play no part
            // in binding.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Inflates a row only when there is no recycled view to reuse; the ViewHolder stored
            // as the tag saves repeated findViewById calls.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_contact, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.tvName.setText(mDataList_.get(position).getName());
            viewHolder.tvPhone.setText(mDataList_.get(position).getPhone());
            // xq_xz_c marks a selected row and xq_wxz_c an unselected one, the same pair used for
            // the ivAll icon.
            if (mDataList_.get(position).isSelected()) {
                viewHolder.ivSelected.setImageResource(R.drawable.xq_xz_c);
            } else {
                viewHolder.ivSelected.setImageResource(R.drawable.xq_wxz_c);
            }
            return convertView;
        }

        class ViewHolder {
            TextView tvName, tvPhone;
            ImageView ivSelected;

            ViewHolder(View view) {
                tvName = (TextView) view.findViewById(R.id.tv_name);
                tvPhone = (TextView) view.findViewById(R.id.tv_phone);
                ivSelected = (ImageView) view.findViewById(R.id.iv_selected);
            }
        }

    }

    int amount;

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.iv_back:
                finish();
                break;

            // The label and the icon both toggle select-all; each branch sets every contact's flag
            // the same way and redraws.
            case R.id.tv_all:
            case R.id.iv_all:
                if (!allSelect) {
                    allSelect = true;
                    ivAll.setImageResource(R.drawable.xq_xz_c);
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setSelected(true);
                    }
                    myAdapter.setDataList(contacts);

                    // After selecting all, the count equals contacts.size(); after clearing, it is
                    // 0.
                    int num = 0;
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).isSelected()) {
                            num = num + 1;
                        }
                    }
                    tvSelect.setText("已选择" + num + "人");

                } else {
                    allSelect = false;
                    ivAll.setImageResource(R.drawable.xq_wxz_c);
                    for (int i = 0; i < contacts.size(); i++) {
                        contacts.get(i).setSelected(false);
                    }
                    myAdapter.setDataList(contacts);

                    int num = 0;
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).isSelected()) {
                            num = num + 1;
                        }
                    }
                    tvSelect.setText("已选择" + num + "人");
                }

                break;

            case R.id.tv_right:

                // mLastClickTime is updated before the selection is checked, so even a tap that
                // ends in the "请选择联系人" toast blocks the next tap for two seconds.
                long currentTime = System.currentTimeMillis();
                if ((currentTime - mLastClickTime) > TIME_INTERVAL) {
                    mLastClickTime = currentTime;

                    amount = 0;
                    selectedContacts.clear();
                    for (int i = 0; i < contacts.size(); i++) {
                        if (contacts.get(i).isSelected()) {
                            selectedContacts.add(contacts.get(i));
                        }

                    }
                    if (selectedContacts.size() == 0) {
                        showToast("请选择联系人");
                        return;
                    }
                    // Appends each non-empty number followed by a comma. For example, 13800000000
                    // and 13900000000 give "13800000000,13900000000,".
                    String phones = "";
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (selectedContacts.get(i).getPhone() != null && selectedContacts.get(i).getPhone().length() != 0) {
                            phones = phones + selectedContacts.get(i).getPhone() + ",";
                        }
                    }
                    // Selected contacts that all lack a number leave nothing to hand back.
                    if (phones.length() == 0) {
                        showToast("请选择联系人");
                        return;
                    }

                    // Drops the final comma; phones is not empty here, so length() - 1 is at least
                    // 0.
                    Log.v("getStringExtra", phones.substring(0, phones.length() - 1));
                    Intent intent = new Intent();
                    intent.putExtra("phone", phones.substring(0, phones.length() - 1));
                    // Counts every selected contact, including those without a number, so it can
                    // be larger than the number of entries in "phone"; it is sent as a string.
                    intent.putExtra("contacts2", selectedContacts.size() + "");
                    setResult(RESULT_OK, intent);

                    finish();

                }
                break;
        }
    }
}
