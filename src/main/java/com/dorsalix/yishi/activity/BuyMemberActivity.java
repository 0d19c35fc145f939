/*
 * Shows a membership purchase page. When it opens, it requests the meal list and the user's VIP
 * status over OkHttp, fills up to three tier cards from the list, and preselects the first one.
 * Tapping a card sets meal_id and coupon_id, and the purchase button sends both to the recharge
 * endpoint through PayByTenpay. That reply either hands a signed PayReq to WeChat through the
 * registered IWXAPI or closes the page. The network callbacks run on OkHttp threads and post their
 * view updates with runOnUiThread. A broadcast receiver, registered in onCreate and removed in
 * onDestroy, closes the page when an Intent with the matching action arrives.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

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
 * Acts as its own click listener; onClick handles every view wired up at the end of onCreate.
 */
public class BuyMemberActivity extends BaseActivity implements View.OnClickListener{
    TextView tvTextView4;
    TextView tv_ljkt;
    TextView tvMoney;
    /**
     * Meal id sent as the "id" form field by PayByTenpay. It stays an empty string until
     * GetMealList's reply preselects entry 0, and a tier tap overwrites it.
     */
    String meal_id = "";
    /**
     * Coupon id of the selected tier, or an empty string when that tier has no coupon. PayByTenpay
     * always sends it, so an empty value goes out as an empty coupon_id field.
     */
    String coupon_id = "";
    /**
     * Created and registered in onCreate; PayByTenpay uses it only to pass the built PayReq to
     * WeChat.
     */
    private IWXAPI api;
    TextView tv_yuanjia1;
    TextView tv_level1;
    TextView tv_price1;
    TextView tv_yuanjia2;
    TextView tv_level2;
    TextView tv_price2;
    TextView tv_yuanjia3;
    TextView tv_level3;
    TextView tv_price3;
    TextView tv_TextView2;
    RelativeLayout ll_one;
    RelativeLayout ll_tow;
    RelativeLayout ll_three;
    TextView tv_yuan1;
    TextView tv_yuan2;
    TextView tv_yuan3;
    /**
     * Filled once, from the GetMealList reply. Indices 0, 1 and 2 back ll_one, ll_tow and
     * ll_three; entries past the third are kept but never shown or selectable.
     */
    private List<Entity> mDataList;
    RelativeLayout llLoadingView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_member);
        tvTextView4 = (TextView) findViewById(R.id.tv_textView4);
        // Registration is paired with unregisterReceiver in onDestroy. receiver1 is a field
        // initializer, so it already exists when this line runs.
        IntentFilter filter1 = new IntentFilter("支付成功");
        registerReceiver(receiver1, filter1);
        ((TextView) findViewById(R.id.tv_phone)).setText(AppDataCache.getInstance().getString("phone"));
        llLoadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        ImageView shape_loading=(ImageView)findViewById(R.id.iv_shape_loading);

        // The drawable starts animating at once, but it is only seen while llLoadingView is
        // visible, which PayByTenpay toggles.
        DouYinLoadingDrawable shapeLoadingDrawable = new DouYinLoadingDrawable();
        shape_loading.setImageDrawable(shapeLoadingDrawable);
        shapeLoadingDrawable.start();

        // Registration must happen before PayByTenpay calls api.sendReq.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");
        tv_ljkt = (TextView) findViewById(R.id.tv_ljkt);
        ll_one = (RelativeLayout) findViewById(R.id.ll_one);
        ll_tow = (RelativeLayout) findViewById(R.id.ll_tow);
        ll_three = (RelativeLayout) findViewById(R.id.ll_three);
        tv_level1 = (TextView) findViewById(R.id.tv_level1);
        tv_price1 = (TextView) findViewById(R.id.tv_price1);
        tv_yuanjia1 = (TextView) findViewById(R.id.tv_yuanjia1);

        tv_TextView2 =(TextView) findViewById(R.id.tv_TextView2);
        tv_level2 = (TextView) findViewById(R.id.tv_level2);
        tv_price2 = (TextView) findViewById(R.id.tv_price2);
        tv_yuanjia2 = (TextView) findViewById(R.id.tv_yuanjia2);

        tv_level3 = (TextView) findViewById(R.id.tv_level3);
        tv_price3 = (TextView) findViewById(R.id.tv_price3);
        tv_yuanjia3 = (TextView) findViewById(R.id.tv_yuanjia3);
        tv_yuan1 = (TextView) findViewById(R.id.tv_yuan1);
        tv_yuan2 = (TextView) findViewById(R.id.tv_yuan2);
        tv_yuan3 = (TextView) findViewById(R.id.tv_yuan3);



        tvMoney = (TextView)findViewById(R.id.tv_money);
        mDataList = new ArrayList<>();

        // tv_ljkt starts the purchase, iv_fh and view_back close the page, and the three cards
        // select a tier.
        this.findViewById(R.id.tv_ljkt).setOnClickListener(this);
        this.findViewById(R.id.iv_fh).setOnClickListener(this);
        this.findViewById(R.id.ll_one).setOnClickListener(this);
        this.findViewById(R.id.ll_tow).setOnClickListener(this);
        this.findViewById(R.id.ll_three).setOnClickListener(this);
        this.findViewById(R.id.view_back).setOnClickListener(this);
        // Both requests are queued at the same moment, so their replies can arrive in either
        // order. They update separate views: the cards and coupon row versus the VIP text and
        // button label.
        GetMealList();
        GetAppUser();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registerReceiver from onCreate so the receiver does not outlive the activity.
        unregisterReceiver(receiver1);
    }
    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start, not just on creation, so the status bar mode is set again each time
        // the page returns to the foreground.
        UtilsStyle.setStatusBarMode(this, false);
    }
    /**
     * Finishes the page when an Intent with the same action string as the filter in onCreate is
     * broadcast, for example after a completed payment.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("支付成功")){
                BuyMemberActivity.this.finish();
            }
        }
    };
    @Override
    public void onClick(View v) {
        // Tier cases write meal_id and coupon_id, the shared state that the tv_ljkt case reads
        // through PayByTenpay.
        switch (v.getId()){
            case R.id.tv_ljkt:
                // Sends whatever meal_id and coupon_id hold now. Tapped before the list loads, it
                // sends the empty initial meal_id.
                PayByTenpay(meal_id);
                break;
            case R.id.iv_fh:
                finish();
                break;
            case R.id.view_back:
                finish();
                break;
            // Relies on mDataList holding an entry at index 0, which the GetMealList reply
            // supplies.
            case R.id.ll_one:
                meal_id = mDataList.get(0).getId();
                // The cast truncates, so a price of 29.9 shows as "¥ 29". The coupon branch below
                // may overwrite this text with the discounted amount.
                tvMoney.setText("¥ "+(int)mDataList.get(0).getPrice());
                // The selected card gets the tc_bj background and white text; the other two get
                // shape_white and #333333 text. Each case sets all three cards, so no earlier
                // highlight survives.
                ll_one.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));

                tv_level1.setTextColor(Color.parseColor("#ffffff"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#333333"));
                tv_price1.setTextColor(Color.parseColor("#ffffff"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));
                tv_yuan1.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));
                // With a coupon, the row shows the discount and the total is the truncated price
                // minus the truncated discount. For example, price 30.0 and discount 5.5 give 30 −
                // 5 = "¥ 25".
                if (mDataList.get(0).getCoupon()!=null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_textView2_)).setText("¥"+(int)mDataList.get(0).getCoupon().getDiscount_amount());
                    coupon_id = mDataList.get(0).getCoupon().getCoupon_id();
                    tvMoney.setText("¥ "+((int)(mDataList.get(0).getPrice())-(int)(mDataList.get(0).getCoupon().getDiscount_amount())));
                }else {
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    // Clearing the id keeps a coupon from a previously selected tier from being
                    // sent with this tier.
                    coupon_id="";
                }

                break;
            // Same steps as ll_one, applied to entry 1 and the second card; it needs at least two
            // entries in mDataList.
            case R.id.ll_tow:
                meal_id = mDataList.get(1).getId();
                tvMoney.setText("¥ "+(int)mDataList.get(1).getPrice());
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.tc_bj));
                ll_three.setBackground(getResources().getDrawable(R.drawable.shape_white));

                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#ffffff"));
                tv_level3.setTextColor(Color.parseColor("#333333"));
                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#ffffff"));
                tv_price3.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia3.setTextColor(Color.parseColor("#333333"));
                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan3.setTextColor(Color.parseColor("#333333"));

                if (mDataList.get(1).getCoupon()!=null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_textView2_)).setText("¥"+(int)mDataList.get(1).getCoupon().getDiscount_amount());
                    coupon_id = mDataList.get(1).getCoupon().getCoupon_id();
                    tvMoney.setText("¥ "+((int)(mDataList.get(1).getPrice())-(int)(mDataList.get(1).getCoupon().getDiscount_amount())));
                }else {
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    coupon_id="";
                }
                break;
            // Same steps as ll_one, applied to entry 2 and the third card; it needs at least three
            // entries in mDataList.
            case R.id.ll_three:
                meal_id = mDataList.get(2).getId();
                tvMoney.setText("¥ "+(int)mDataList.get(2).getPrice());
                ll_one.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_tow.setBackground(getResources().getDrawable(R.drawable.shape_white));
                ll_three.setBackground(getResources().getDrawable(R.drawable.tc_bj));

                tv_level1.setTextColor(Color.parseColor("#333333"));
                tv_level2.setTextColor(Color.parseColor("#333333"));
                tv_level3.setTextColor(Color.parseColor("#ffffff"));
                tv_price1.setTextColor(Color.parseColor("#333333"));
                tv_price2.setTextColor(Color.parseColor("#333333"));
                tv_price3.setTextColor(Color.parseColor("#ffffff"));
                tv_yuanjia1.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia2.setTextColor(Color.parseColor("#333333"));
                tv_yuanjia3.setTextColor(Color.parseColor("#ffffff"));
                tv_yuan1.setTextColor(Color.parseColor("#333333"));
                tv_yuan2.setTextColor(Color.parseColor("#333333"));
                tv_yuan3.setTextColor(Color.parseColor("#ffffff"));

                if (mDataList.get(2).getCoupon()!=null){
                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                    ((TextView) findViewById(R.id.tv_textView2_)).setText("¥"+(int)mDataList.get(2).getCoupon().getDiscount_amount());
                    coupon_id = mDataList.get(2).getCoupon().getCoupon_id();
                    tvMoney.setText("¥ "+((int)(mDataList.get(2).getPrice())-(int)(mDataList.get(2).getCoupon().getDiscount_amount())));
                }else {
                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                    coupon_id="";
                }
                break;
        }
    }
    /**
     * Posts the session id to Config.GetMealList. The reply fills mDataList, renders the cards,
     * preselects entry 0 and starts the coupon countdown. A reply with resultCode "06" shows the
     * login dialog instead.
     */
    private void GetMealList() {
        // A new client is built on every call and stored in mOkHttpClient, replacing the previous
        // one.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetMealList)
                .post(formBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        // Logs the form fields as "name = value" lines under the RequestParams tag; it has no
        // effect on the request.
        if ("POST".equals(request.method())){
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody){
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++){
                    sb.append(body.encodedName(i)+" = "+body.encodedValue(i)+"\n");
                }
                // Drops the final newline. The body always holds the session_id field, so the
                // builder is never empty here.
                sb.delete(sb.length()-1,sb.length());
                try {
                    // Re-decodes the default-charset bytes as UTF-8; the charset-name constructor
                    // forces the UnsupportedEncodingException catch.
                    String result = new String(sb.toString().getBytes(),"UTF-8");
                    Log.v("RequestParams","{\n"+result+"\n}");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
        // Callbacks run on an OkHttp worker thread, which is why the view work below is posted
        // with runOnUiThread. A network failure is only logged.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("RequestFailure",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // string() reads the whole body and can be called only once, so the text is kept
                // in result for parsing and logging.
                final String result = response.body().string();
                Log.v("GetMealList",JsonFormat.format(result));
                JSONObject obj = null;
                try {
                    obj = new JSONObject(result);
                    // optString returns an empty string for a missing key, so a reply without
                    // resultCode fails the "06" test and falls to the rendering branch.
                    boolean hasResultCode = obj.optString("resultCode")!=null;
                    if (hasResultCode & obj.optString("resultCode").equals("06")) {
                        BuyMemberActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // Only the confirm button id is handled; it opens LoginActivity
                                // with the custom enter animation.
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.actionsheet_dialog_in, R.anim.bottom_silent);
                                                break;

                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.setMessageSize(16);
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else {
                        // Any resultCode other than "06", including a missing one, is treated as a
                        // meal list.
                        BuyMemberActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // parserResponse returns an empty list for empty text or a missing
                                // data array, so the size checks below then skip every card.
                                mDataList.addAll(parserResponse(result));
                                // Each card is filled only if its index exists, so a list with two
                                // entries leaves the third card's layout text untouched.
                                if (mDataList.size()>0){

                                    tv_price1.setText(""+(int)mDataList.get(0).getPrice());
                                    tv_level1.setText(mDataList.get(0).getTitle());
                                    tv_yuanjia1.setText("原价"+(int)mDataList.get(0).getOriginal_price()+"元");
                                    // Preselects entry 0 to match the first card's starting
                                    // highlight, so tv_ljkt works without a tap.
                                    meal_id = mDataList.get(0).getId();
                                    tvMoney.setText("¥ "+(int)mDataList.get(0).getPrice());

                                }
                                if (mDataList.size()>1){

                                    tv_price2.setText(""+(int)mDataList.get(1).getPrice());
                                    tv_level2.setText(mDataList.get(1).getTitle());
                                    tv_yuanjia2.setText("原价"+(int)mDataList.get(1).getOriginal_price()+"元");

                                }
                                if (mDataList.size()>2){

                                    tv_price3.setText(""+(int)mDataList.get(2).getPrice());
                                    tv_level3.setText(mDataList.get(2).getTitle());
                                    tv_yuanjia3.setText("原价"+(int)mDataList.get(2).getOriginal_price()+"元");

                                }

                                // At load, only the first entry's coupon is shown; the other
                                // tiers' coupons appear once their card is tapped.
                                if (mDataList.size()>0 && mDataList.get(0).getCoupon()!=null){

                                    findViewById(R.id.ll_coupon).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_textView2_)).setText("¥"+(int)mDataList.get(0).getCoupon().getDiscount_amount());
                                    coupon_id = mDataList.get(0).getCoupon().getCoupon_id();
                                    tvMoney.setText("¥ "+((int)(mDataList.get(0).getPrice())-(int)(mDataList.get(0).getCoupon().getDiscount_amount())));

                                    // This formatter keeps the device time zone and is used to
                                    // parse both dates, so both are read on the same clock.
                                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

                                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                    // Formats the current instant as GMT+08 wall-clock text.
                                    // Parsing it back with the zoneless formatter makes the
                                    // difference below measure valid_until as a GMT+08 time.
                                    sdf.setTimeZone(TimeZone.getTimeZone("GMT+08"));
                                    String now = sdf.format(new Date(System.currentTimeMillis()));
                                    try {
                                        Date endDate = simpleDateFormat.parse(mDataList.get(0).getCoupon().getValid_until());
                                        Date startDate = simpleDateFormat.parse(now);
                                        // Milliseconds until expiry, split into whole days, hours
                                        // and minutes by integer division.
                                        long diff = endDate.getTime() - startDate.getTime();
                                        long days = diff / (1000 * 60 * 60 * 24);
                                        long hours = (diff - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);
                                        long minutes = (diff - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000* 60);
                                        // Only hours and minutes enter the timer. For example, a
                                        // diff of 1 day 2 h 30 min 15 s gives days 1, hours 2,
                                        // minutes 30, so times = 9,000,000 ms (2:30:00); the day
                                        // and the seconds are dropped.
                                        long times = (hours*60*60*1000+minutes*60*1000);


                                        // Ticks every 1000 ms and writes the remaining time
                                        // through formatDateTime into tvTextView4.
                                        new CountDownTimer(times, 1000) {
                                            // 1000ms会回调onTick方法一次
                                            @Override
                                            public void onTick(long l) {
                                                String str = formatDateTime(l);
                                                tvTextView4.setText(str);
                                            }

                                            // 倒计时完成后回调
                                            @Override
                                            public void onFinish() {
                                                tvTextView4.setText("00:00:00");
                                                // Sets the display to zero at the end; the timer is
                                                // not kept in a field, so nothing else can stop it.
                                                cancel();
                                            }
                                        }.start();
                                        Log.v("wecweqecwe", days + "天" + hours + "小时" + minutes + "分" + "");
                                    } catch (Exception e) {
                                        // an unparsable expiry date leaves the countdown unstarted
                                    }
                                } else {
                                    findViewById(R.id.ll_coupon).setVisibility(View.GONE);
                                    coupon_id = "";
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
     * Gson fills one instance per element of the reply's data array, matching JSON keys to these
     * field names exactly. Missing numeric keys stay 0, and missing strings or objects stay null.
     */
    public class Entity implements Serializable{
        private double price;
        private double maximum_price;
        private String product_id;
        private String subtitle;
        private int sort_num;
        private String id;
        private int status;
        private String title;
        private double bottom_price;
        private double ios_price;
        private double original_price;
        private int member_times;
        public double getOriginal_price() {
            return original_price;
        }

        public void setOriginal_price(double original_price) {
            this.original_price = original_price;
        }

        public int getMember_times() {
            return member_times;
        }

        public void setMember_times(int member_times) {
            this.member_times = member_times;
        }
        private String create_time;
        /**
         * Null when the element has no coupon object; every coupon branch in the activity tests
         * this before using it.
         */
        private CouponBean coupon;
        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public CouponBean getCoupon() {
            return coupon;
        }

        public void setCoupon(CouponBean coupon) {
            this.coupon = coupon;
        }
        public double getIos_price() {
            return ios_price;
        }

        public void setIos_price(double ios_price) {
            this.ios_price = ios_price;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public double getBottom_price() {
            return bottom_price;
        }

        public void setBottom_price(double bottom_price) {
            this.bottom_price = bottom_price;
        }

        public double getPrice() {
            return price;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public double getMaximum_price() {
            return maximum_price;
        }

        public void setMaximum_price(double maximum_price) {
            this.maximum_price = maximum_price;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getSubtitle() {
            return subtitle;
        }

        public void setSubtitle(String subtitle) {
            this.subtitle = subtitle;
        }

        public int getSort_num() {
            return sort_num;
        }

        public void setSort_num(int sort_num) {
            this.sort_num = sort_num;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getStatus() {
            return status;
        }

        public void setStatus(int status) {
            this.status = status;
        }
        /**
         * Coupon attached to one meal. The activity reads valid_until for the countdown, coupon_id
         * for the request and discount_amount for the price.
         */
        public class CouponBean {
            /**
             * Must match "yyyy-MM-dd HH:mm:ss"; otherwise the parse throws and the countdown is
             * not started.
             */
            private String valid_until;

            private String coupon_id;
            private int set_meal;
            private String vip_meal_id;
            /**
             * Shown and subtracted as an int, so fractional amounts are truncated, for example 5.5
             * becomes 5.
             */
            private double discount_amount;
            public String getValid_until() {
                return valid_until;
            }

            public void setValid_until(String valid_until) {
                this.valid_until = valid_until;
            }

            public String getCoupon_id() {
                return coupon_id;
            }

            public void setCoupon_id(String coupon_id) {
                this.coupon_id = coupon_id;
            }

            public int getSet_meal() {
                return set_meal;
            }

            public void setSet_meal(int set_meal) {
                this.set_meal = set_meal;
            }

            public String getVip_meal_id() {
                return vip_meal_id;
            }

            public void setVip_meal_id(String vip_meal_id) {
                this.vip_meal_id = vip_meal_id;
            }

            public double getDiscount_amount() {
                return discount_amount;
            }

            public void setDiscount_amount(double discount_amount) {
                this.discount_amount = discount_amount;
            }
        }
    }
    /**
     * Builds a new list, separate from the field of the same name; GetMealList appends the result
     * to the field.
     */
    public List<BuyMemberActivity.Entity> parserResponse(String responses) {

        List<BuyMemberActivity.Entity> mDataList = new ArrayList<BuyMemberActivity.Entity>();
        Gson gson = new Gson();
        // An empty or null response gives an empty list without parsing.
        if (StringUtil.isEmpty(responses)) {
            return mDataList;
        }

        try {
            JSONObject content = new JSONObject(responses);
            JSONArray array = content.optJSONArray("data");
            // A missing, non-array or empty data value also gives an empty list.
            if (array == null || array.length() == 0) {
                return mDataList;
            }
            for (int i = 0; i < array.length(); i++) {

                JSONObject object = array.optJSONObject(i);
                // Each element goes back through its JSON text so Gson can map it to Entity.
                BuyMemberActivity.Entity message = gson.fromJson(object.toString(), BuyMemberActivity.Entity.class);
                mDataList.add(message);

            }
        } catch (Exception e) {
            // Any failure, such as a non-object element turning optJSONObject into null, stops the
            // loop; the entries added before it are still returned.
            e.printStackTrace();
        }
        return mDataList;
    }
    /**
     * 微信支付
     */
    private  void PayByTenpay(String ID) {
        // The overlay is shown before the request is queued and is hidden only in the "01" and
        // fallback branches of the reply.
        llLoadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        formBuilder.add("id", ID);
        // The form carries the session, the selected meal id, the fixed app_type "2" and the
        // current coupon_id.
        formBuilder.add("app_type", "2");
        formBuilder.add("coupon_id",coupon_id);
        Request request = new Request.Builder()
                .url(Config.RechargeByWeChat)
                .post(formBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        if ("POST".equals(request.method())){
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody){
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++){
                    sb.append(body.encodedName(i)+" = "+body.encodedValue(i)+"\n");
                }
                sb.delete(sb.length()-1,sb.length());

            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("RequestFailure",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp thread, like GetMealList's callback.
                final String result = response.body().string();
                JsonFormat.i("PayByTenpay",JsonFormat.format(result));
                try {
                    final JSONObject obj = new JSONObject(result);
                    // resultCode "06" shows the same login dialog as GetMealList, with a different
                    // enter animation.
                    if (obj.optString("resultCode") != null & obj.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                //去登录
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;

                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else if (obj.optString("resultCode") != null & obj.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Tests the serialized reply text for "data", not a parsed key.
                                // With it, the data object's fields become a WeChat PayReq;
                                // without it, the purchase is treated as done.
                                if (obj.toString().contains("data")) {
                                    llLoadingView.setVisibility(View.GONE);
                                    // Copies appid, noncestr, packageValue, partnerid, prepayid,
                                    // timestamp and sign as strings from the data object into the
                                    // request unchanged.
                                    PayReq req = new PayReq();
                                    req.appId = obj.optJSONObject("data").optString("appid");
                                    req.nonceStr = obj.optJSONObject("data").optString("noncestr");
                                    req.packageValue = obj.optJSONObject("data").optString("packageValue");
                                    req.partnerId = obj.optJSONObject("data").optString("partnerid");
                                    req.prepayId = obj.optJSONObject("data").optString("prepayid");
                                    req.timeStamp = obj.optJSONObject("data").optString("timestamp");
                                    req.sign = obj.optJSONObject("data").optString("sign");
                                    // Hands the request to WeChat. The page stays open here;
                                    // receiver1 finishes it when the matching broadcast arrives.
                                    api.sendReq(req);
                                }else {
                                    // No payment step is needed, so the page shows a toast, hides
                                    // the overlay and closes.
                                    showToast("购买成功");
                                    llLoadingView.setVisibility(View.GONE);
                                    finish();
                                }
                            }
                        });
                    } else {
                        // For any other code, the server's message is toasted and the overlay is
                        // hidden on the UI thread.
                        showToast(obj.optString("message"));
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                llLoadingView.setVisibility(View.GONE);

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
     * Posts the session id to Config.GetAppUser. On "01" it switches the header and purchase
     * button between the member and non-member layouts; "06" shows the login dialog.
     */
    private  void GetAppUser() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetAppUser)
                .post(formBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("RequestFailure",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                JsonFormat.i("GetAppUser",JsonFormat.format(result));
                try {
                    final JSONObject obj = new JSONObject(result);
                    if (obj.optString("resultCode") != null & obj.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                //去登录
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;

                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else if (obj.optString("resultCode") != null & obj.optString("resultCode").equals("01")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // optInt returns 0 for a missing key, so anything other than 1 is
                                // shown as non-member.
                                int is_vip = obj.optJSONObject("data").optInt("is_vip");
                                if (is_vip == 1){
                                    // Members see their vip_time_end in tv_TextView2 in place of
                                    // tv_TextView1, and the button switches to the renewal label;
                                    // non-members get the opposite visibility and the
                                    // first-purchase label.
                                    tv_TextView2.setText("会员有效期："+obj.optJSONObject("data").optString("vip_time_end"));
                                    findViewById(R.id.tv_TextView1).setVisibility(View.GONE);
                                    findViewById(R.id.tv_TextView2).setVisibility(View.VISIBLE);
                                    tv_ljkt.setText("立即续费");
                                }else {
                                    findViewById(R.id.tv_TextView1).setVisibility(View.VISIBLE);
                                    findViewById(R.id.tv_TextView2).setVisibility(View.GONE);
                                    tv_ljkt.setText("立即开通");
                                }
                            }
                        });
                    } else {
                        // Codes other than "01" and "06" only toast the server message.
                        showToast(obj.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Posts the session id to Config.GetCouponList. Its callback reacts only to failure codes and
     * reads no coupon data from a successful reply.
     */
    private  void GetCouponList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBuilder = new FormBody.Builder();
        formBuilder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder()
                .url(Config.GetCouponList)
                .post(formBuilder.build())
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("RequestFailure",e.toString());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String result = response.body().string();
                JsonFormat.i("GetAppUser",JsonFormat.format(result));
                try {
                    final JSONObject obj = new JSONObject(result);
                    if (obj.optString("resultCode") != null & obj.optString("resultCode").equals("06")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog tipDialog = new TipDialog(BuyMemberActivity.this, new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.dialog_btn_sure:
                                                //去登录
                                                startActivity(new Intent(BuyMemberActivity.this, LoginActivity.class));
                                                overridePendingTransition(R.anim.yd_dialog_fade_in, R.anim.bottom_silent);
                                                break;

                                        }
                                    }
                                });
                                tipDialog.setMessage("您的账号在其他设备登录，如果这不是您的操作，请及时修改您的登录密码");
                                tipDialog.setBtnSure("确定");
                                tipDialog.setBtnCancel("取消");
                                tipDialog.show();
                                tipDialog.setBtnOnlySure(View.VISIBLE);
                            }
                        });
                    } else if (!(obj.optString("resultCode") != null & obj.optString("resultCode").equals("01"))) {
                        showToast(obj.optString("message"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Formats milliseconds as HH:mm:ss or mm:ss with two-digit fields. For example, 3,725,000 ms
     * gives 3725 s, which is "01:02:05", and 125,000 ms gives "02:05".
     */
    public static String formatDateTime(long mss) {
        StringBuilder dateTimes = new StringBuilder();
        long totalSeconds = mss / 1000;
        long days = totalSeconds / (60 * 60 * 24);
        long hours = (totalSeconds % (60 * 60 * 24)) / (60 * 60);
        long minutes = (totalSeconds % (60 * 60)) / 60;
        long seconds = totalSeconds % 60;
        DecimalFormat df = new DecimalFormat("00");
        Log.d("Time", "--days:" + days + "--hours:" + hours + "--minutes:" + minutes + "--seconds:" + seconds);
        // Days are never printed, only used to pick the long form. For example, 86,465,000 ms is 1
        // day, 0 h, 1 min, 5 s and prints "00:01:05".
        if (days > 0 || hours > 0) {
            dateTimes.append(df.format(hours)).append(":").append(df.format(minutes)).append(":").append(df.format(seconds));
        } else {
            dateTimes.append(df.format(minutes)).append(":").append(df.format(seconds));
        }
        Log.d("Time", "--data:" + dateTimes.toString());
        return dateTimes.toString();
    }
}
