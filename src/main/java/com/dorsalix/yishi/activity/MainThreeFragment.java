/*
 * Shows the signed-in user's profile tab and routes each menu tap to its screen. Each onResume
 * posts the cached session id to the user-info endpoint. The OkHttp callback runs off the UI
 * thread, parses resultCode and hands every view change to runOnUiThread. Codes "06" and "03" open
 * LoginActivity and switch the tab to its logged-out layout, and "01" fills in name, phone, avatar
 * and VIP status and caches several fields in AppDataCache; any other code changes nothing.
 * logo_img and phone, captured from the last "01" reply, are passed on when the profile views are
 * tapped.
 */
package com.dorsalix.yishi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.GlideLoadUtils;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.MyJavaUtils;
import com.dorsalix.yishi.widget.VerticalSwipeRefreshLayout;
import com.makeramen.roundedimageview.RoundedImageView;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener, so a single switch on view id handles every menu tap.
 */
public class MainThreeFragment extends BaseWorkerFragment implements View.OnClickListener {
    View view;
    private VerticalSwipeRefreshLayout swipeRefreshLayout;
    TextView tv_phone, tv_hyyxq, tv_kthy, tv_name;
    RoundedImageView iv_logo_img;

    LinearLayout llLogin;

    /**
     * Set only by a "01" reply, so both stay null if the profile is opened before such a reply
     * arrives.
     */
    String logo_img, phone;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_mainthree, null);

        llLogin = view.findViewById(R.id.ll_login);

        ((TextView) view.findViewById(R.id.tv_yqhy)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_wdyq)).setTypeface(MyJavaUtils.getTypeface(getActivity()));
        ((TextView) view.findViewById(R.id.tv_wdqb)).setTypeface(MyJavaUtils.getTypeface(getActivity()));

        view.findViewById(R.id.ll_yqhy).setOnClickListener(this);
        view.findViewById(R.id.ll_wdyq).setOnClickListener(this);
        view.findViewById(R.id.ll_xxzx).setOnClickListener(this);
        view.findViewById(R.id.ll_setting).setOnClickListener(this);
        view.findViewById(R.id.ll_xiaohao).setOnClickListener(this);
        view.findViewById(R.id.ll_login).setOnClickListener(this);
        view.findViewById(R.id.ll_kthy).setOnClickListener(this);
        view.findViewById(R.id.tv_kthy).setOnClickListener(this);
        view.findViewById(R.id.ll_wdqb).setOnClickListener(this);
        view.findViewById(R.id.iv_logo_img).setOnClickListener(this);
        view.findViewById(R.id.tv_phone).setOnClickListener(this);
        view.findViewById(R.id.ll_contact_us).setOnClickListener(this);
        view.findViewById(R.id.ll_yqhy).setOnClickListener(this);
        view.findViewById(R.id.iv_yqhy).setOnClickListener(this);
        view.findViewById(R.id.ll_wdyq).setOnClickListener(this);
        view.findViewById(R.id.tv_name).setOnClickListener(this);


        tv_phone = view.findViewById(R.id.tv_phone);
        tv_hyyxq = view.findViewById(R.id.tv_hyyxq);
        tv_kthy = view.findViewById(R.id.tv_kthy);
        iv_logo_img = view.findViewById(R.id.iv_logo_img);
        tv_name = view.findViewById(R.id.tv_name);

        swipeRefreshLayout = (VerticalSwipeRefreshLayout) view.findViewById(R.id.chat_swipe_layout);

        swipeRefreshLayout.setColorSchemeColors(Color.GREEN, Color.RED, Color.YELLOW, Color.BLUE);
        // Pull-to-refresh only hides the spinner after 2000 ms and does not call GetAppUser, so
        // the shown data is refreshed only in onResume.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                Timer mTimer = new Timer();
                TimerTask task = new TimerTask() {

                    @Override
                    public void run() {
                        // The TimerTask runs on a Timer thread, so the spinner is stopped through
                        // runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setRefreshing(false);
                            }
                        });
                    }
                };
                mTimer.schedule(task, 2000);
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the profile every time the tab resumes, e.g. after coming back from login or the
        // membership purchase screen.
        GetAppUser();

    }

    //获取当前登录用户信息
    private void GetAppUser() {
        // A new client is built for each request and stored in mOkHttpClient.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        // Sent as a form field; the server's resultCode in the reply decides which layout is
        // shown.
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetAppUser)
                .post(formBody.build())//传参数、上传对象
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure leaves the current views unchanged and only shows a toast.
                Log.i("wangshu", e.toString());
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A response body can be read only once, so it is kept in result for both logging
                // and parsing.
                String result = response.body().string();
                final JSONObject object;
                JsonFormat.i("GetAppUser", JsonFormat.format(result));
                try {
                    object = new JSONObject(result);
                    // optString returns an empty string rather than null for a missing key, so a
                    // reply without resultCode matches neither branch and leaves the views as they
                    // were.
                    if (object.optString("resultCode") != null & (object.optString("resultCode").equals("06") | object.optString("resultCode").equals("03"))) {

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Opens the login screen and also resets the tab to its logged-out
                                // layout, so the tab is already in that state when the user comes
                                // back.
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                llLogin.setVisibility(View.VISIBLE);
                                tv_phone.setVisibility(View.GONE);
                                view.findViewById(R.id.ll_vip).setVisibility(View.GONE);
                                view.findViewById(R.id.iv_huiyuan).setVisibility(View.VISIBLE);
                                view.findViewById(R.id.tv_textView1).setVisibility(View.VISIBLE);
                                ((TextView) view.findViewById(R.id.tv_kthy)).setText("开通会员");
                            }
                        });
                    } else if (object.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLogin.setVisibility(View.GONE);
                                tv_phone.setVisibility(View.VISIBLE);
                                // Name and phone come from the data object; when the nickname
                                // equals the phone, the phone line is hidden below so the same
                                // value is not shown twice.
                                tv_name.setText(object.optJSONObject("data").optString("nickname"));
                                tv_phone.setText(object.optJSONObject("data").optString("phone"));
                                // Cached as the raw string from the reply, for other screens to
                                // read.
                                AppDataCache.getInstance().putString("open_collect_flag", object.optJSONObject("data").optString("open_collect_flag"));
                                if (object.optJSONObject("data").optString("nickname").equals(object.optJSONObject("data").optString("phone"))) {
                                    tv_phone.setVisibility(View.GONE);
                                }

                                logo_img = object.optJSONObject("data").optString("logo_img");
                                phone = object.optJSONObject("data").optString("phone");
                                // The avatar URL is loaded into the header image and also cached
                                // under "ivAvatar".
                                GlideLoadUtils.getInstance().glideLoad(getActivity(), object.optJSONObject("data").optString("logo_img"), iv_logo_img);
                                AppDataCache.getInstance().putString("ivAvatar", object.optJSONObject("data").optString("logo_img"));

                                //判断是否VIP
                                if (object.optJSONObject("data").optInt("is_vip") == 1) {
                                    AppDataCache.getInstance().putString("is_vip", "1");
                                    view.findViewById(R.id.ll_vip).setVisibility(View.VISIBLE);
                                    ((TextView) view.findViewById(R.id.tv_kthy)).setText("续费会员");
                                    // The expiry text uses vip_time_end exactly as the server
                                    // sends it.
                                    tv_hyyxq.setText("会员有效期：" + object.optJSONObject("data").optString("vip_time_end"));
                                    view.findViewById(R.id.iv_huiyuan).setVisibility(View.GONE);
                                    view.findViewById(R.id.tv_textView1).setVisibility(View.GONE);
                                } else {
                                    //非VIP
                                    AppDataCache.getInstance().putString("is_vip", "0");
                                    // Matches the logged-out layout: the membership row is hidden,
                                    // the promotion image and text are shown, and the button is
                                    // labelled 开通会员.
                                    view.findViewById(R.id.ll_vip).setVisibility(View.GONE);
                                    view.findViewById(R.id.iv_huiyuan).setVisibility(View.VISIBLE);
                                    view.findViewById(R.id.tv_textView1).setVisibility(View.VISIBLE);
                                    ((TextView) view.findViewById(R.id.tv_kthy)).setText("开通会员");
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    // Invalid JSON is only printed, and the views keep their previous state.
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Several ids share one case, e.g. ll_yqhy and iv_yqhy both open the QR invite screen.
        switch (view.getId()) {
            case R.id.ll_yqhy: //二维码邀请会员
            case R.id.iv_yqhy:
                startActivity(new Intent(getActivity(), QrCodeActivity.class));
                break;
            case R.id.ll_wdyq: //我的邀请
                startActivity(new Intent(getActivity(), MyInvitationActivity.class));
                break;
            case R.id.ll_wdqb: //我的钱包
                startActivity(new Intent(getActivity(), MyWalletActivity.class));
                break;
            case R.id.ll_xiaohao:
                startActivity(new Intent(getActivity(), XiaoHaoActivity.class));
                break;
            case R.id.ll_kthy: //开通会员
            case R.id.tv_kthy: //开通会员
                // An empty cached session id means no login, so the membership tap opens
                // LoginActivity with a bottom-up transition instead of the purchase screen.
                if (AppDataCache.getInstance().getSessionId().length() == 0) {
                    startActivity(new Intent(new Intent(getActivity(), LoginActivity.class)));
                    getActivity().overridePendingTransition(R.anim.xd_dialog_enter, R.anim.bottom_silent);
                } else {
                    startActivity(new Intent(getActivity(), BuyMemberActivity.class));
                }
                break;
            case R.id.ll_setting: //设置
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.ll_xxzx: //消息中心
                startActivity(new Intent(getActivity(), SystemMessageActivity.class));
                break;

            case R.id.iv_logo_img:
            case R.id.tv_name:
            case R.id.tv_phone:  //个人信息设置
                // Passes the avatar URL and phone from the last "01" reply, plus whatever nickname
                // tv_name currently shows.
                startActivity(new Intent(getActivity(), PersonalInfoActivity.class)
                        .putExtra("logo_img", logo_img)
                        .putExtra("nickname",tv_name.getText().toString())
                        .putExtra("phone", phone));
                break;
            case R.id.ll_contact_us: //联系我们
                startActivity(new Intent(getActivity(), CustomerServiceActivity.class));
                break;
            // Any id without a case falls here and does nothing.
            default:
                break;
        }
    }
}
