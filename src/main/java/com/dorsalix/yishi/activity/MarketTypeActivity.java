/*
 * Shows a pull-to-refresh, paged list of one firm's posts, using the firm id and title text passed
 * in the starting intent. onCreate binds the views and the adapter, then calls GetPopTypeList for
 * page 1. Refresh resets currentPage to 1 and load-more keeps its current value. GetPopTypeList
 * posts the session and page, then on the UI thread either opens the login screen or merges the
 * parsed entries into mDataList1, advances currentPage when the page held entries, and toggles the
 * empty view. MyAdapter1 draws each Entity1 row with a logo, text fields and up to three
 * thumbnails that open a full-screen preview.
 */
package com.dorsalix.yishi.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.makeramen.roundedimageview.RoundedImageView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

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

public class MarketTypeActivity extends BaseActivity {


    TextView tvTitle;
    /**
     * Next page to request: starts at 1 and is reset to 1 on refresh. It only advances after a
     * "01" response with at least one entry, so a failed or empty load-more asks for the same page
     * again.
     */
    int currentPage = 1;
    MyAdapter1 myAdapter1;
    /**
     * The one list the adapter renders: the same instance goes to the adapter's constructor and to
     * setDataList, so clear and addAll change what the ListView shows.
     */
    ArrayList<Entity1> mDataList1;
    ListView lv_listView;
    /**
     * Empty-state view, shown after a "01" response when the whole list is empty and hidden
     * otherwise.
     */
    LinearLayout llEnpty5;
    SmartRefreshLayout refreshlayout2;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_type);
        llEnpty5 = findViewById(R.id.ll_enpty5);
        refreshlayout2 = findViewById(R.id.refreshlayout2);
        lv_listView = findViewById(R.id.lv_listView);
        mDataList1 = new ArrayList<>();
        // The adapter starts with the still-empty list; rows appear only once the first response
        // is merged in.
        myAdapter1 = new MyAdapter1(this, mDataList1);
        tvTitle = findViewById(R.id.tv_title);
        // The "Name" extra plus a fixed suffix; a missing extra becomes the text null before the
        // suffix, by Java string concatenation.
        tvTitle.setText(getIntent().getStringExtra("Name")+"商机");
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        lv_listView.setAdapter(myAdapter1);
        // The first page is requested before the refresh listener is attached, so this load does
        // not come from a gesture.
        GetPopTypeList();


        refreshlayout2.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {

                // Load-more asks for currentPage as already advanced by the last non-empty page.
                GetPopTypeList();
            }

            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // Resetting to 1 makes the response clear the list rather than append to it, so
                // refresh replaces the content.
                currentPage = 1;
                GetPopTypeList();
            }
        });
    }




    @Override
    protected void onStart() {
        super.onStart();
        // Status bar mode is applied again each time the activity becomes visible, not only at
        // creation.
        UtilsStyle.setStatusBarMode(this, false);
    }

    /**
     * Posts session_id, type, currentPage and the firm_id extra as form fields to
     * Config.GetPopTypeList. The result arrives asynchronously, and all list and spinner changes
     * happen in the callback.
     */
    private void GetPopTypeList() {
        // A new client is built for each call and stored in the mOkHttpClient field inherited from
        // BaseActivity.
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("type", "1");
        builder.add("currentPage", currentPage + "");
        builder.add("firm_id", getIntent().getStringExtra("firm_id"));
        Request request = new Request.Builder()
                .url(Config.GetPopTypeList)
                .post(builder.build())
                .build();
        // enqueue runs these callbacks on an OkHttp background thread, so every view change below
        // is posted with runOnUiThread.
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // Both spinners are stopped because this method does not know whether a refresh or
                // a load-more started it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        refreshlayout2.finishRefresh();
                        refreshlayout2.finishLoadMore();
                    }
                });
                showToast("网络错误");
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once on the background thread, since an OkHttp response body
                // can be consumed only once. The string is then captured for the UI runnable.
                final String body = response.body().string();
                JsonFormat.i("GetPopTypeList", JsonFormat.format(body));
                runOnUiThread(new Runnable() {
                    public void run() {

                        refreshlayout2.finishRefresh();
                        refreshlayout2.finishLoadMore();
                        try {
                            // Spinners are already stopped before parsing, so a malformed body
                            // still ends the gesture; the JSONException is only printed.
                            JSONObject jsonObject = new JSONObject(body);

                            // "06" and "03" send the user back to the login screen
                            if (jsonObject.optString("resultCode").equals("06") ||jsonObject.optString("resultCode").equals("03") ) {
                                // The login screen is started on top of this one; this activity is
                                // not finished.
                                Intent intent = new Intent(MarketTypeActivity.this, LoginActivity.class);
                                startActivity(intent);
                            } else if (jsonObject.optString("resultCode").equals("01")) {

                                    // Page 1 replaces the list and later pages append to it.
                                    if (currentPage == 1) {
                                        mDataList1.clear();
                                    }
                                    mDataList1.addAll(parserResponse1(body));
                                    myAdapter1.setDataList(mDataList1);
                                // Parses the same body again just to count this page. For example,
                                // page 2 with 10 entries moves currentPage to 3, while 0 entries
                                // leaves it at 2 for the next load-more.
                                if (parserResponse1(body).size() > 0) {
                                    currentPage++;
                                }

                                // Checks the whole list, not this page: an empty later page keeps
                                // the empty view hidden if earlier pages had entries.
                                if (mDataList1.size() == 0) {
                                    llEnpty5.setVisibility(View.VISIBLE);
                                }else{
                                    llEnpty5.setVisibility(View.GONE);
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
     * Maps each element of the "data" array to an Entity1 with Gson. It returns an empty list for
     * an empty body or a missing or empty array. On any exception it returns the entries parsed
     * before the failure.
     */
    public List<Entity1> parserResponse1(String responseStr) {
        List<Entity1> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(responseStr)) {
            return list;
        }
        try {
            JSONObject jsonObject = new JSONObject(responseStr);
            JSONArray jsonArray1 = jsonObject.optJSONArray("data");
            if (jsonArray1 == null || jsonArray1.length() == 0) {
                return list;
            }
            for (int i = 0; i < jsonArray1.length(); i++) {
                // Each element is turned back into JSON text so Gson can fill Entity1 fields whose
                // names match the keys.
                list.add(gson.fromJson(jsonArray1.optJSONObject(i).toString(), Entity1.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
            return list;
        }
        return list;
    }





    /**
     * Gson model for one list element; the field names must equal the JSON keys because there are
     * no name annotations.
     */
    public class Entity1 implements Serializable {


        private String popularize_id;
        private String name;
        private String logo_img;
        private String image;
        private String thumbnail;
        private String create_time;

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getThumbnail() {
            return thumbnail;
        }

        public void setThumbnail(String thumbnail) {
            this.thumbnail = thumbnail;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        private int type;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        private String content;
        private String status;
        private String firm_id;
        private String firm_name;
        private int is_city;
        private String phone;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getLogo_img() {
            return logo_img;
        }

        public void setLogo_img(String logo_img) {
            this.logo_img = logo_img;
        }

        public int getIs_city() {
            return is_city;
        }

        public void setIs_city(int is_city) {
            this.is_city = is_city;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getFirm_name() {
            return firm_name;
        }

        public void setFirm_name(String firm_name) {
            this.firm_name = firm_name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPopularize_id() {
            return popularize_id;
        }

        public void setPopularize_id(String popularize_id) {
            this.popularize_id = popularize_id;
        }

        public String getFirm_id() {
            return firm_id;
        }

        public void setFirm_id(String firm_id) {
            this.firm_id = firm_id;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }


    /**
     * Turns the Entity1 list into item_pop1 rows, reusing recycled rows through a ViewHolder kept
     * in the view tag.
     */
    public class MyAdapter1 extends BaseAdapter {

        private Context mContext;
        private List<Entity1> mDataList_;

        public MyAdapter1(Context context, List<Entity1> data) {
            this.mContext = context;
            this.mDataList_ = data;
        }


        /**
         * Swaps the list reference and redraws; this activity always passes the same mDataList1
         * instance.
         */
        public void setDataList(List<Entity1> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }


        @Override
        public int getCount() {
            // A null list counts as zero rows.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled, so every image and click listener set for one post must be set
            // again or cleared for each position, or the previous post's data shows through.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_pop1, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

        /*为holder中各个控件进行数据填充*/
            Glide.with(mContext).load(mDataList_.get(position).getLogo_img()).into(holder.ivLogoImg);
            holder.tvName.setText(mDataList_.get(position).getName());
            holder.tvPhone.setText(mDataList_.get(position).getPhone());
            holder.tvContent.setText(mDataList_.get(position).getContent());
            holder.tvTime.setText(mDataList_.get(position).getCreate_time());


            // image holds comma-separated picture URLs. For example, "a,b" loads a and b into the
            // first two slots, and the loop below clears the third.
            if (mDataList_.get(position).getImage()!=null&&mDataList_.get(position).getImage().length()>0){
                final String[] split = mDataList_.get(position).getImage().split(",");
                if (split.length>0){
                    Glide.with(mContext).load(split[0]).into(holder.imageView1);
                }
                if (split.length>1){
                    Glide.with(mContext).load(split[1]).into(holder.imageView2);
                }
                if (split.length>2){
                    Glide.with(mContext).load(split[2]).into(holder.imageView3);
                }
                // Holds every URL from the split, including any past the third, so the preview can
                // page through them all.
                final ArrayList<String> imageList = new ArrayList<>();
                for (int i = 0;i < split.length;i++){
                    imageList.add(split[i]);
                }

                // Each thumbnail opens the same list, starting at its own index: 0, 1 or 2.
                holder.imageView1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePreview
                                .getInstance()
                                .setContext(mContext)

                                // 设置从第几张开始看（索引从0开始）
                                .setIndex(0)

                                .setImageList(imageList)

                                // 开启预览
                                .start();
                    }
                });


                holder.imageView2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePreview
                                .getInstance()
                                .setContext(mContext)

                                // 设置从第几张开始看（索引从0开始）
                                .setIndex(1)

                                .setImageList(imageList)

                                // 开启预览
                                .start();
                    }
                });


                holder.imageView3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ImagePreview
                                .getInstance()
                                .setContext(mContext)

                                // 设置从第几张开始看（索引从0开始）
                                .setIndex(2)

                                .setImageList(imageList)

                                // 开启预览
                                .start();
                    }
                });
            }
            // Slots past the post's own pictures (all three for a post without any) show none and
            // open none, also in a reused row.
            String image = mDataList_.get(position).getImage();
            ImageView[] slots = {holder.imageView1, holder.imageView2, holder.imageView3};
            // Starts at the post's picture count. With "a,b" it clears only slot 3, with no image
            // it clears all three, and with three or more URLs it does nothing.
            for (int i = image != null && image.length() > 0 ? image.split(",").length : 0; i < slots.length; i++) {
                // Clearing cancels any pending load and blanks a recycled slot that still shows
                // another post's picture.
                Glide.with(mContext).clear(slots[i]);
                slots[i].setOnClickListener(null);
            }


            return convertView;
        }

        /**
         * Holds the row's child views, looked up once when the row is inflated.
         */
        class ViewHolder {

            RoundedImageView ivLogoImg;
            TextView tvName;
            TextView tvPhone;
            TextView tvContent;
            TextView tvTime;
            ImageView imageView1 ;
            ImageView imageView2 ;
            ImageView imageView3 ;

            ViewHolder(View view) {
                ivLogoImg = view.findViewById(R.id.iv_logo_img);
                tvName    = view.findViewById(R.id.tv_name);
                tvPhone    = view.findViewById(R.id.tv_phone);
                tvContent = view.findViewById(R.id.tv_content);
                tvTime  = view.findViewById(R.id.tv_time);
                imageView1  = view.findViewById(R.id.imageView1);
                imageView2  = view.findViewById(R.id.imageView2);
                imageView3  = view.findViewById(R.id.imageView3);
            }

        }
    }


}
