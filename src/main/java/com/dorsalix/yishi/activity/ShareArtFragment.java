/*
 * Lets the user check articles in a server-provided list and posts the checked set back as the
 * recommended articles. onCreateView reads which list to show from the arguments and requests the
 * first page from one of two endpoints. It also counts the picks already held in the host
 * activity's "recommend_article" extra. The response handler replaces mDataList, appends a blank
 * trailing row and pre-checks rows whose ids occur in that extra. Row clicks toggle Entity.isCheck
 * and keep amount, shown on the confirm button, in step; confirm joins the checked ids and posts
 * them, and a "01" result closes the host activity.
 */
package com.dorsalix.yishi.activity;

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
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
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
 * The fragment handles the cancel and confirm clicks itself, and its fields carry the state that
 * the view setup, the network callbacks and the click handlers all share.
 */
public class ShareArtFragment extends BaseWorkerFragment implements  View.OnClickListener {

    ListView list_view1;
    SmartRefreshLayout refreshlayout1;
    private MyAdapter myAdapter;
    private List<Entity> mDataList;
    LinearLayout ll_enpty;
    RelativeLayout ll_loadingView;
    View view;
    /**
     * Which list is shown, read from the arguments in onCreateView; in GetShaArtList it also
     * decides whether the extra classification fields are sent.
     */
    int position;
    TextView tv_confirm;
    /**
     * Count of checked rows, seeded from the intent extra and then moved by the click handler; the
     * confirm label shows it, and a new check is refused while it equals 3.
     */
    int amount = 0;
    /**
     * Row index of the last click, written and read only inside the item click handler.
     */
    int outposition = 0;
    /**
     * Page number sent to the server; only when it is 1 does a response replace the rows. Nothing
     * in this class moves it past 1, since refresh resets it and load-more is off.
     */
    int currentPage = 1;

    /**
     * position picks the list: 0 loads the shared article list and 1 the user's own articles. On
     * confirm, entries are tagged with position + 1. It is kept in the arguments bundle, so a
     * fragment the system recreates still has it.
     */
    public static ShareArtFragment getInstance(int position) {
        ShareArtFragment fragment = new ShareArtFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getInt returns 0 when the key is absent, which selects the shared list.
        position = getArguments().getInt("position");
        view = inflater.inflate(R.layout.fragment_share_art, container, false);
        ll_enpty = view.findViewById(R.id.ll_enpty);
        tv_confirm = view.findViewById(R.id.tv_confirm);
        ll_loadingView = view.findViewById(R.id.ll_loadingView);
        ImageView iv_shape_loading = view.findViewById(R.id.iv_shape_loading);
        // The spinner is started once per view creation for the overlay that EditRecommend shows
        // while its request runs.
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        iv_shape_loading.setImageDrawable(drawable);
        drawable.start();

        refreshlayout1 = view.findViewById(R.id.refreshlayout1);
        mDataList = new ArrayList();
        list_view1 = view.findViewById(R.id.list_view1);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        // An existing adapter keeps its old list reference until setDataList hands it the current
        // mDataList.
        if (myAdapter == null) {
            myAdapter = new ShareArtFragment.MyAdapter(getActivity(), mDataList);
        }
        list_view1.setAdapter(myAdapter);
        // The first page is requested as soon as the view exists; the refresh listener below makes
        // the same endpoint choice.
        if (position == 0) {
            GetShaArtList(Config.GetShareList);
        } else if (position == 1) {
            GetShaArtList(Config.GetMyArticleList);
        }
        refreshlayout1.setDragRate(0.7f);
        // Only pull-down refresh is enabled, so the list is never extended page by page.
        refreshlayout1.setEnableLoadMore(false);
        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                currentPage = 1;
                if (position == 0) {
                    GetShaArtList(Config.GetShareList);
                } else if (position == 1) {
                    GetShaArtList(Config.GetMyArticleList);
                }
            }
        });
        list_view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int outposition_, long arg3) {
                // The adapter's getItem returns null, so rows are looked up in mDataList by the
                // clicked position. The blank trailing row is no article and is not checked.
                if (outposition_ == mDataList.size() - 1) {
                    return;
                }
                outposition = outposition_;
                if (mDataList.get(outposition).isCheck()) {
                    mDataList.get(outposition).setCheck(false);
                    myAdapter.setDataList(mDataList);
                    amount--;
                } else {
                    if (amount == 3) {
                        Toast.makeText(getActivity(), "做多3篇文章", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mDataList.get(outposition_).setCheck(true);
                    myAdapter.setDataList(mDataList);
                    amount++;
                }
                tv_confirm.setText("确定(" + amount + ")");
            }
        });
        // The extra holds the current picks as ';'-separated entries, and amount starts at their
        // count. Example: "a1,1;b7,2" splits into 2 entries and the label reads 确定(2). An empty
        // extra splits into one empty string, which the length check catches, leaving amount at 0.
        String ids = getActivity().getIntent().getStringExtra("recommend_article");
        String[] strings = ids.split(";");
        if (strings[0].length() > 0) {
            amount = strings.length;
            tv_confirm.setText("确定(" + strings.length + ")");
        }
        return view;
    }

    /**
     * Posts the session id and page number to url, then rebuilds mDataList from the answer on the
     * UI thread. For position 1 it also sends a fixed classification id and a my_article_desc
     * field. Each call stores a new OkHttpClient in the inherited mOkHttpClient field.
     */
    private void GetShaArtList(String url) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("currentPage", currentPage + "");
        if (position == 1) {
            formBody.add("articleclassification_id", "0eea95b54f674c7ba94e95e8a1c31df6");
            formBody.add("my_article_desc", "my_article_desc");
        }
        Request request = new Request.Builder().url(url).post(formBody.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                // A failure ends the pull-to-refresh and shows 网络错误; the list is left as it was.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout1.finishRefresh();
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read here on OkHttp's thread, because string() blocks on the
                // network; only the finished text is handed to the UI thread.
                final String str = response.body().string();
                // OkHttp calls back on a worker thread, and views may only be touched on the UI
                // thread, so parsing and list updates are posted there. A fragment that has left
                // its screen, before or after the answer is posted, has no activity, and the
                // answer is dropped.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout1.finishRefresh();
                        try {
                            JSONObject dataJson = new JSONObject(str);
                            // A resultCode of "06" or "03" opens LoginActivity and leaves the list
                            // untouched.
                            if (dataJson.optString("resultCode").equals("06") || dataJson.optString("resultCode").equals("03")) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                                return;
                            }
                            // Only page 1 clears and refills the list; for any other page the old
                            // rows stay and just one more blank row is added.
                            if (currentPage == 1) {
                                mDataList.clear();
                                mDataList.addAll(parserResponse(str));
                            }
                            // A blank Entity is appended after the parsed rows on every response,
                            // so even an empty "data" array leaves one row. Its null title makes
                            // getView draw it empty, and the click handler ignores it.
                            mDataList.add(new Entity());
                            // A row is pre-checked when its article_id occurs anywhere in the
                            // extra string; for example, id "b7" matches in "a1,1;b7,2". amount is
                            // not changed here, because onCreateView already counted those
                            // entries.
                            for (int i = 0; i < mDataList.size(); i++) {
                                if (i != mDataList.size() - 1
                                        && getActivity().getIntent().getStringExtra("recommend_article").contains(mDataList.get(i).getArticle_id())) {
                                    mDataList.get(i).setCheck(true);
                                }
                            }
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    refreshlayout1.finishRefresh();
                                    // The adapter may still hold an older list reference, so the
                                    // current list is handed over before redrawing.
                                    myAdapter.setDataList(mDataList);
                                }
                            });
                            if (mDataList.size() == 0) {
                                ll_enpty.setVisibility(View.VISIBLE);
                            } else {
                                ll_enpty.setVisibility(View.GONE);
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
     * Converts each element of the "data" array into an Entity with Gson. An empty response, or a
     * missing or empty "data", gives an empty list. Any exception is logged and the entities
     * parsed before it are returned; with four elements where the third is malformed, the list
     * holds two.
     */
    public List<Entity> parserResponse(String response) {
        List<Entity> dataList = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(response)) {
            return dataList;
        }
        try {
            JSONObject obj = new JSONObject(response);
            JSONArray array = obj.optJSONArray("data");
            if (array == null || array.length() == 0) {
                return dataList;
            }
            for (int i = 0; i < array.length(); i++) {
                dataList.add(gson.fromJson(array.optJSONObject(i).toString(), Entity.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return dataList;
    }

    /**
     * Cancel closes the host activity without posting anything. Confirm sends the checked rows of
     * this fragment's list only, so an entry from the extra whose id is not in this list is left
     * out of the posted string.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_cancel:
                getActivity().finish();
                break;
            case R.id.tv_confirm:
                // Each checked row adds ";" + id + "," + (position + 1). With A and C checked on
                // position 0, rec is ";A,1;C,1", and substring(1) drops the leading separator to
                // give "A,1;C,1". With nothing checked, an empty string is posted.
                String rec = "";
                for (int i = 0; i < mDataList.size(); i++) {
                    if (mDataList.get(i).isCheck()) {
                        rec = rec + ";" + mDataList.get(i).getArticle_id() + "," + (position + 1);
                    }
                }
                if (rec.length() == 0) {
                    EditRecommend("");
                } else {
                    EditRecommend(rec.substring(1));
                    Log.v("EditRecommend", rec.substring(1));
                }
                break;
        }
    }

    /**
     * Shows the loading overlay, posts the session id and rec to Config.EditRecommend, logs the
     * form fields, and hides the overlay on any answer or failure.
     */
    private void EditRecommend(String rec) {
        ll_loadingView.setVisibility(View.VISIBLE);
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder formBody = new FormBody.Builder();
        formBody.add("session_id", AppDataCache.getInstance().getSessionId());
        formBody.add("recommend_article", rec);
        Request request = new Request.Builder().url(Config.EditRecommend).post(formBody.build()).build();
        Call call = mOkHttpClient.newCall(request);
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int i = 0; i < body.size(); i++) {
                    // the session id is kept out of the log
                    if ("session_id".equals(body.encodedName(i))) {
                        continue;
                    }
                    sb.append(body.encodedName(i) + " = " + body.encodedValue(i) + "\n");
                }
                // The body always holds recommend_article, so sb is non-empty here and this
                // removes only the newline after the last field.
                sb.delete(sb.length() - 1, sb.length());
                String paramsText = "|\nRequestParams:{\n" + sb + "\n}";
                String requestParams = null;
                try {
                    requestParams = new String(paramsText.getBytes("gbk"), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    throw new RuntimeException(e);
                }
                Log.v("EditRecommend", requestParams);
            }
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("wangshu", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        JsonFormat.i("EditRecommend", Config.EditRecommend);
                        JsonFormat.i("EditRecommend", JsonFormat.format(str));
                        try {
                            JSONObject dataJson = new JSONObject(str);
                            // "06" or "03" opens LoginActivity; the screen itself stays open.
                            if (dataJson.optString("resultCode").equals("06") || dataJson.optString("resultCode").equals("03")) {
                                startActivity(new Intent(getActivity(), LoginActivity.class));
                            } else {
                                // Only "01" closes the host activity and shows 修改成功; any other
                                // code leaves the screen as it was, with the overlay hidden.
                                if (dataJson.optString("resultCode").equals("01")) {
                                    getActivity().finish();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(getActivity(), "修改成功", Toast.LENGTH_SHORT).show();
                                        }
                                    });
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
     * Adapter over the fragment's entity list. setDataList swaps the list reference and redraws.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList_;

        public MyAdapter(Context context, List<Entity> dataList) {
            mContext = context;
            mDataList_ = dataList;
        }

        public void setDataList(List<Entity> dataList) {
            mDataList_ = dataList;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return mDataList_ == null ? 0 : mDataList_.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        class ViewHolder {
            ImageView iv_ImageView;
            TextView tv_content;
            TextView tv_share;
            TextView tv_browse;
            ImageView iv_check;
            View view_view;

            ViewHolder(View view) {
                iv_ImageView = view.findViewById(R.id.iv_ImageView);
                tv_content = view.findViewById(R.id.tv_content);
                tv_share = view.findViewById(R.id.tv_share);
                tv_browse = view.findViewById(R.id.tv_browse);
                iv_check = view.findViewById(R.id.iv_check);
                view_view = view.findViewById(R.id.view_view);
            }
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_article_choose, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Glide is called for every row, the blank one included, whose cover_img is null.
            Glide.with(mContext).load(mDataList_.get(position).getCover_img()).into(holder.iv_ImageView);
            holder.view_view.setVisibility(View.VISIBLE);
            // A null title selects the blank layout; that covers the appended trailing Entity and
            // any server entry without a title.
            if (mDataList_.get(position).getTitle() != null) {
                holder.tv_content.setText(mDataList_.get(position).getTitle());
                // share_num and browse_num are Integers, so a missing key leaves null and the
                // label reads "分享  null".
                holder.tv_share.setText("分享  " + mDataList_.get(position).getShare_num());
                holder.tv_browse.setText("浏览  " + mDataList_.get(position).getBrowse_num());
                // gouxuan is drawn for a checked row and gouxuan_pre for an unchecked one.
                if (mDataList_.get(position).isCheck()) {
                    holder.iv_check.setImageResource(R.drawable.gouxuan);
                } else {
                    holder.iv_check.setImageResource(R.drawable.gouxuan_pre);
                }
                holder.iv_check.setVisibility(View.VISIBLE);
                holder.view_view.setVisibility(View.VISIBLE);
            } else {
                holder.tv_content.setText("");
                holder.tv_share.setText("");
                holder.tv_browse.setText("");
                holder.iv_check.setVisibility(View.GONE);
                holder.view_view.setVisibility(View.GONE);

            }
            return convertView;
        }
    }

    /**
     * Gson fills these fields by matching JSON keys to field names, so "article_id" lands in
     * article_id; keys with no matching field are ignored, and a missing key leaves the field
     * null.
     */
    public class Entity implements Serializable {
        private String title;
        private String create_time;
        private String cover_img;
        /**
         * Selection state for the list, set by the click handler and the pre-check pass; a new
         * Entity starts unchecked.
         */
        private boolean isCheck;
        private String article_id;
        private Integer share_num;
        private Integer browse_num;
        private String appuser_id;
        private String classification;
        private Integer customer_num;
        private String content;
        private Integer type;
        private String article_source;
        private Integer status;
        private String articleclassification_id;
        private Integer recommend_my;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getArticleclassification_id() {
            return articleclassification_id;
        }

        public void setArticleclassification_id(String articleclassification_id) {
            this.articleclassification_id = articleclassification_id;
        }

        public Integer getBrowse_num() {
            return browse_num;
        }

        public void setBrowse_num(Integer browse_num) {
            this.browse_num = browse_num;
        }

        public Integer getRecommend_my() {
            return recommend_my;
        }

        public void setRecommend_my(Integer recommend_my) {
            this.recommend_my = recommend_my;
        }

        public Integer getCustomer_num() {
            return customer_num;
        }

        public void setCustomer_num(Integer customer_num) {
            this.customer_num = customer_num;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }

        public String getAppuser_id() {
            return appuser_id;
        }

        public void setAppuser_id(String appuser_id) {
            this.appuser_id = appuser_id;
        }

        public String getClassification() {
            return classification;
        }

        public void setClassification(String classification) {
            this.classification = classification;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getArticle_source() {
            return article_source;
        }

        public void setArticle_source(String article_source) {
            this.article_source = article_source;
        }

        /**
         * The id is matched against the extra during pre-check and joined into the string that
         * confirm posts.
         */
        public String getArticle_id() {
            return article_id;
        }

        public void setArticle_id(String article_id) {
            this.article_id = article_id;
        }

        public String getCover_img() {
            return cover_img;
        }

        public void setCover_img(String cover_img) {
            this.cover_img = cover_img;
        }

        public Integer getShare_num() {
            return share_num;
        }

        public void setShare_num(Integer share_num) {
            this.share_num = share_num;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

    }
}
