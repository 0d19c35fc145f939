/*
 * Shows the balance and withdrawal account from GetAppUser, posts withdrawals, and lists
 * transaction records page by page from GetCashList. load() runs on every onResume, so both the
 * first start and a return from the account pages refetch both requests. A successful withdrawal
 * runs load() again. alipayName and alipayAccount, filled by GetAppUser, decide whether tapping
 * the account row opens DrawalAccountActivity or DrawalAccount2Activity. sessionEnded is
 * overridden so that requests answering at the same time with an ended session open the login
 * screen only once.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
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
import com.dorsalix.yishi.utils.UtilsStyle;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的钱包：余额和支付宝账号（GetAppUser）、提现（Withdrawal）、交易明细（GetCashList）。
 * 没有支付宝账号时去设置（DrawalAccountActivity），有则查看（DrawalAccount2Activity）。
 */
public class MyWalletActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Next page of records. It is reset to 1 by load() and by refresh, and advanced only after the
     * adapter accepts a page.
     */
    int currentPage = 1;
    List<JSONObject> mDataList = new ArrayList<>();
    MyAdapter myAdapter;
    SmartRefreshLayout refreshlayout;
    EditText etMoney;
    /**
     * Both start empty, so the account tap opens the setup page until GetAppUser has answered.
     */
    String alipayName = "", alipayAccount = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);
        etMoney = findViewById(R.id.et_money);
        refreshlayout = findViewById(R.id.refreshlayout);
        myAdapter = new MyAdapter();
        ((ListView) findViewById(R.id.lv_listView)).setAdapter(myAdapter);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_account).setOnClickListener(this);
        findViewById(R.id.tv_withdrawal).setOnClickListener(this);
        refreshlayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                GetCashList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                GetCashList();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从设置账号页返回后重新获取
        load();
    }

    /**
     * Sends the user request and the first records request one after the other without waiting, so
     * the two answers arrive independently and in either order.
     */
    private void load() {
        GetAppUser();
        currentPage = 1;
        GetCashList();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_account:
                // An empty account means none has been set, which is also the case before
                // GetAppUser answers.
                if (alipayAccount.length() == 0) {
                    startActivity(new Intent(this, DrawalAccountActivity.class));
                } else {
                    startActivity(new Intent(this, DrawalAccount2Activity.class)
                            .putExtra("alipay_name", alipayName)
                            .putExtra("alipay_account", alipayAccount));
                }
                break;
            case R.id.tv_withdrawal:
                // Only an empty field is rejected here; any other text is sent unchanged as money.
                if (etMoney.getText().toString().length() == 0) {
                    showToast("请输入提现金额");
                    return;
                }
                FormBody.Builder builder = new FormBody.Builder();
                builder.add("session_id", AppDataCache.getInstance().getSessionId());
                builder.add("money", etMoney.getText().toString());
                post(Config.Withdrawal, builder, new OnSuccess() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        showToast(json.optString("message"));
                        // Clearing the field and calling load() refreshes both the balance and the
                        // records after a withdrawal.
                        etMoney.setText("");
                        load();
                    }
                });
                break;
        }
    }

    private void GetAppUser() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        post(Config.GetAppUser, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                JSONObject data = json.optJSONObject("data");
                ((TextView) findViewById(R.id.tv_balance)).setText(data.optString("balance"));
                alipayName = data.optString("alipay_name");
                // optString returns "" for a missing key, so a user without an account gets the
                // "set account" label and the setup page.
                alipayAccount = data.optString("alipay_account");
                ((TextView) findViewById(R.id.tv_account)).setText(alipayAccount.length() == 0 ? "设置提现账号" : "提现账号：" + alipayAccount);
            }
        });
    }

    private void GetCashList() {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("currentPage", currentPage + "");
        post(Config.GetCashList, builder, new OnSuccess() {
            @Override
            public void onSuccess(JSONObject json) {
                // For example, once page 1 is accepted, currentPage becomes 2 for the next
                // load-more. If show returns false, the same page is requested again.
                if (myAdapter.show(json.optJSONArray("data"), currentPage == 1)) {
                    currentPage++;
                }
                // tv_nodata is visible only when no records are left after this answer.
                findViewById(R.id.tv_nodata).setVisibility(mDataList.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    @Override
    protected void answered() {
        refreshlayout.finishRefresh();
        refreshlayout.finishLoadMore();
    }

    @Override
    protected boolean sessionEnded(JSONObject json) {
        // Both result code "06" and result code "03" count as an ended session.
        boolean ended = json.optString("resultCode").equals("06") || json.optString("resultCode").equals("03");
        // 三个请求同时发出，只跳一次登录
        if (ended && !isFinishing()) {
            startActivity(new Intent(this, LoginActivity.class));
            finish();
        }
        return ended;
    }

    /**
     * Each row shows a record's title, time and money.
     */
    class MyAdapter extends JsonRowsAdapter {
        MyAdapter() {
            super(mDataList, R.layout.item_my_wallet);
        }

        @Override
        protected void bind(View view, final JSONObject item, int position) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(item.optString("title"));
            ((TextView) view.findViewById(R.id.tv_time)).setText(item.optString("create_time"));
            ((TextView) view.findViewById(R.id.tv_money)).setText(item.optString("money"));
        }
    }
}
