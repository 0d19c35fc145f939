/*
 * Shows one classification's articles as a paged list, keeps that list in step with app
 * broadcasts, and shares a chosen article to WeChat. onCreateView registers three broadcast
 * receivers, wires the list and the pull-to-refresh layout, and starts the first GetArticleList
 * call. Refresh, load-more and two of the receivers all go through that same call, with
 * currentPage as the shared paging cursor. Each reply is turned into Entity objects by
 * parserResponse and appended to mDataList, the list the adapter renders. A share tap in a row
 * opens a dialog whose choice sets mTargetScene and calls ShareArticle, which reports the share to
 * the server before the WeChat request is sent.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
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
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseWorkerFragment;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.widget.BottomDialog_share;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Built through getInstance, which sets articleclassification_id, the value every list request
 * posts; a fragment built with the bare constructor posts the empty string instead.
 */
public class ArticleFragment extends BaseWorkerFragment {

    ListView list_view1;

    /**
     * Empty-state view, made visible only when a reply leaves mDataList with no entries.
     */
    LinearLayout llEnpty;
    SmartRefreshLayout refreshlayout1;

    /**
     * Sent as the articleclassification_id form field on every page request; it is the empty
     * string until getInstance sets it.
     */
    String articleclassification_id = "";
    /**
     * The single list behind the adapter: created once in onCreateView, cleared only when page 1
     * comes back, appended on each page and pruned by receiver3. Because the adapter holds this
     * same reference, its setDataList calls mostly just trigger a redraw.
     */
    private List<Entity> mDataList;
    private MyAdapter myAdapter;

    View view;

    BottomDialog_share bottomDialog;

    int position = 0;

    private IWXAPI api;

    public Bitmap bitmap;
    /**
     * Scene for the next WeChat request. The share dialog overwrites it before each ShareArticle
     * call, and it is read only when the request is built after the server reply, so the scene
     * chosen last by then is the one used. Starts as the timeline scene.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;

    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already lists only this action, so the check repeats it; a match restarts
            // paging at page 1, and the reply then clears and replaces the whole list.
            if (intent.getAction().equals("WriteAnArticle2")) {
                currentPage = 1;
                GetArticleList();
            }
        }
    };
    private BroadcastReceiver receiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handled the same way as receiver1: this action resets the cursor and refetches page
            // 1.
            if (intent.getAction().equals("ReprintedArticles2Activity")) {
                currentPage = 1;
                GetArticleList();
            }
        }
    };
    private BroadcastReceiver receiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Drops the loaded entry whose article_id equals the "article_id" extra and redraws,
            // so a deleted article leaves the list without a refetch; currentPage is not touched.
            if (intent.getAction().equals("DeleteArticle")) {
                for (int i = 0; i < mDataList.size(); i++) {

                    if (mDataList.get(i).getArticle_id().equals(intent.getStringExtra("article_id"))) {
                        mDataList.remove(i);
                        myAdapter.setDataList(mDataList);
                    }
                }

            }
        }
    };

    @Override
    public void onDestroy() {
        // Balances the three registerReceiver calls made in onCreateView on the same activity.
        super.onDestroy();
        getActivity().unregisterReceiver(receiver1);
        getActivity().unregisterReceiver(receiver2);
        getActivity().unregisterReceiver(receiver3);
    }

    public static ArticleFragment getInstance(String articleclassification_id, int position) {
        // Fills the fields a new fragment reads. The "" prefix turns the id into text, so a null
        // id is stored and later posted as "null".
        ArticleFragment fragment = new ArticleFragment();
        fragment.articleclassification_id = "" + articleclassification_id;
        fragment.position = position;
        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.fragment_article, container, false);

        // The null check keeps an existing list when the view is rebuilt, so rows already loaded
        // survive a view recreation.
        if (mDataList == null) {
            mDataList = new ArrayList<>();
        }

        // 微信分享
        api = WXAPIFactory.createWXAPI(getActivity(), null);
        // ShareArticle later sends every WeChat request through this same api object, which is
        // created and registered each time the view is built.
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The receivers are registered on the activity, not on the fragment's view, so they keep
        // firing until onDestroy even while this view is gone.
        IntentFilter filter = new IntentFilter("WriteAnArticle2");
        getActivity().registerReceiver(receiver1, filter);

        IntentFilter filter2 = new IntentFilter("ReprintedArticles2Activity");
        getActivity().registerReceiver(receiver2, filter2);

        IntentFilter filter3 = new IntentFilter("DeleteArticle");
        getActivity().registerReceiver(receiver3, filter3);

        list_view1 = view.findViewById(R.id.listview);
        llEnpty = view.findViewById(R.id.ll_enpty);
        refreshlayout1 = view.findViewById(R.id.refresh_layout);

        // The adapter and its list outlive a recreated view. It shows the list it was built with or
        // was last given through setDataList.
        if (myAdapter == null) {
            myAdapter = new MyAdapter(getActivity(), mDataList);
        }
        list_view1.setAdapter(myAdapter);
        list_view1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int index, long id) {
                // The clicked index indexes mDataList directly because the adapter renders that
                // same list in order, with no header rows added; four fields of the entry travel
                // to ArticleDetailsActivity as extras.
                startActivity(new Intent(getActivity(), ArticleDetailsActivity.class)
                        .putExtra("article_id", mDataList.get(index).getArticle_id())
                        .putExtra("cover_img", mDataList.get(index).getCover_img())
                        .putExtra("title", mDataList.get(index).getTitle())
                        .putExtra("type", mDataList.get(index).getType())
                );

            }
        });

        // A drag rate of 0.7 moves the content at 70% of the finger's travel during a pull.
        refreshlayout1.setDragRate(0.7f);
        refreshlayout1.setEnableLoadMore(true);
        // With auto load-more, reaching the bottom of the list fires onLoadMore without a pull-up
        // gesture.
        refreshlayout1.setEnableAutoLoadMore(true);
        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // A pull-down resets the cursor to 1, so the reply replaces the list instead of
                // extending it.
                currentPage = 1;
                GetArticleList();
            }
        });
        refreshlayout1.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshlayout) {
                // Load-more leaves currentPage where the last non-empty reply advanced it, so it
                // asks for the next page.
                GetArticleList();

            }
        });

        // The first page is requested each time the view is created.
        GetArticleList();

        return view;
    }


    /**
     * Page cursor shared by refresh, load-more and the receivers. It names the page to request
     * next: it is set to 1 to restart, and raised by one only after a reply with at least one
     * entry.
     */
    int currentPage = 1;

    /**
     * Posts session_id, the classification and currentPage to Config.GetArticleList, and merges
     * the reply into mDataList on the UI thread. The same method serves the first load, refresh
     * and load-more; only the value of currentPage at reply time decides whether the list is
     * replaced or extended.
     */
    private void GetArticleList() {
        // A new client is built on each call and stored in the mOkHttpClient field, replacing
        // whichever client the previous call left there.
        mOkHttpClient = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("session_id", AppDataCache.getInstance().getSessionId())
                .add("articleclassification_id", "" + articleclassification_id)
                .add("currentPage", "" + currentPage)
                .build();

        Request request = new Request.Builder()
                .url(Config.GetArticleList)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                Log.i("wangshu", e.toString());

                // Both indicators are finished because this method cannot tell whether a refresh
                // or a load-more started it. The list and currentPage are left as they were, so
                // the same page is requested again next time.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshlayout1.finishRefresh();
                        refreshlayout1.finishLoadMore();
                        showToast("网络错误");
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read in full here, off the UI thread; the final json string is what
                // the Runnable below captures.
                final String json = response.body().string();
                Log.v("GetArticleList", JsonFormat.format(json));

                // OkHttp delivers callbacks on a background thread. The list, the adapter and the
                // views are touched only on the UI thread here, and not once the fragment has left
                // its activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        refreshlayout1.finishRefresh();
                        refreshlayout1.finishLoadMore();
                        // Worked example: page 1 returns 10 entries, so the list is cleared,
                        // filled with those 10, and currentPage becomes 2; load-more then posts 2
                        // and appends. If page 2 comes back empty, nothing is appended and
                        // currentPage stays 2, so the next load-more asks for page 2 again.
                        if (currentPage == 1) {
                            mDataList.clear();
                        }

                        mDataList.addAll(parserResponse(json));

                        // The reply is parsed a second time here only to decide whether to advance
                        // the cursor; its count equals what was just appended.
                        if (parserResponse(json).size() > 0) {
                            currentPage++;
                        }

                        myAdapter.setDataList(mDataList);
                        //暂无数据
                        if (mDataList.size() == 0) {
                            // Only a reply reaches this point, so a network failure leaves the
                            // empty-state view as it was.
                            llEnpty.setVisibility(View.VISIBLE);
                        } else {
                            llEnpty.setVisibility(View.GONE);
                        }
                    }
                });


            }
        });
    }


    /**
     * Reads the reply's "data" array and maps each element with Gson, whose field names must match
     * the JSON keys. An empty string, a reply without "data", or an empty array gives an empty
     * list. A malformed reply is caught, and any entries mapped before the failure are still
     * returned.
     */
    public List<Entity> parserResponse(String jsonString) {
        List<Entity> list = new ArrayList<Entity>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(jsonString)) {
            return list;
        }

        try {
            JSONObject jsObj = new JSONObject(jsonString);
            JSONArray jsArr = jsObj.optJSONArray("data");
            if (jsArr == null || jsArr.length() == 0)
                return list;
            for (int i = 0; i < jsArr.length(); i++) {
                // Each element is turned back into text so Gson can map it onto Entity. An element
                // that is not an object makes optJSONObject return null, and the resulting
                // exception ends the loop through the catch below.
                Entity entity = gson.fromJson(jsArr.optJSONObject(i).toString(), Entity.class);
                list.add(entity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Renders entries as article rows. It keeps the list reference it is given, without a copy, so
     * it shows whatever that list holds when getView runs.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity> mDataList_;

        public MyAdapter(Context mContext, List<Entity> mDataList) {
            this.mContext = mContext;
            this.mDataList_ = mDataList;
        }

        /**
         * Swaps the list reference and asks the ListView to redraw; passing the same list, as this
         * fragment does, only triggers the redraw.
         */
        public void setDataList(List<Entity> dataList) {
            this.mDataList_ = dataList;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A fresh row is inflated and its views are looked up once, with the holder stored as
            // the row's tag. A recycled row reuses that holder, so scrolling runs no findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_article, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            //加载图片
            Glide.with(mContext).load(mDataList_.get(position).getCover_img()).into(holder.iv_ImageView);

            holder.tv_content.setText(mDataList_.get(position).getTitle());
            holder.tv_share.setText("分享  " + mDataList_.get(position).getShare_num());
            holder.tv_browse.setText("浏览  " + mDataList_.get(position).getBrowse_num());
            // The listener is set again on every bind, replacing the one left from the row's
            // previous position, so a recycled row shares the entry it currently shows.
            holder.tv_share2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Kept in the bottomDialog field so the click callback can dismiss it; opening
                    // the dialog from another row replaces the field.
                    bottomDialog = new BottomDialog_share(mContext, new BottomDialog_share.ClickListener() {
                        @Override
                        public void onClick(int viewId) {

                            // Only the two share ids act: each dismisses the dialog, sets the
                            // scene and reports the share. Any other id leaves the dialog open and
                            // sends nothing.
                            switch (viewId) {
                                case R.id.ll_pengyouquan:
                                    bottomDialog.dismiss();
                                    mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                                    ShareArticle(mDataList_.get(position).getArticle_id(),
                                            mDataList_.get(position).getTitle(),
                                            mDataList_.get(position).getCover_img()
                                    );

                                    break;
                                case R.id.ll_haoyou:
                                    bottomDialog.dismiss();
                                    // Chat-session scene instead of the timeline scene above; the
                                    // rest of the path is the same.
                                    mTargetScene = SendMessageToWX.Req.WXSceneSession;
                                    ShareArticle(mDataList_.get(position).getArticle_id(),
                                            mDataList_.get(position).getTitle(),
                                            mDataList_.get(position).getCover_img()
                                    );

                                    break;

                            }
                        }
                    });
                    bottomDialog.show();

                }
            });

            return convertView;
        }


        /**
         * Holds the five row views found once per inflated row.
         */
        class ViewHolder {
            ImageView iv_ImageView;
            TextView tv_content;
            TextView tv_share;
            TextView tv_share2;
            TextView tv_browse;

            ViewHolder(View view) {
                iv_ImageView = view.findViewById(R.id.iv_ImageView);
                tv_content = view.findViewById(R.id.tv_content);
                tv_share = view.findViewById(R.id.tv_share);
                tv_share2 = view.findViewById(R.id.tv_share2);
                tv_browse = view.findViewById(R.id.tv_browse);

            }

        }


    }

    /**
     * Downloads a URL fully into memory through 1024-byte buffers and decodes the bytes into a
     * bitmap. An IOException, such as an unreachable host, is printed and gives null, and bytes
     * BitmapFactory cannot decode also give null. It blocks on network I/O, so it belongs off the
     * UI thread.
     */
    public static Bitmap GetLocalOrNetBitmap(String url) {
        Bitmap bitmap = null;
        InputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(new URL(url).openStream(), 1024);
            final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
            out = new BufferedOutputStream(dataStream, 1024);
            copy(in, out);
            // Without this flush, bytes still held in the BufferedOutputStream's 1024-byte buffer
            // would be missing from toByteArray.
            out.flush();
            byte[] data = dataStream.toByteArray();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Copies until read returns -1, writing exactly the count each read filled, so a short final
     * read of 300 bytes writes 300, not 1024.
     */
    private static void copy(InputStream in, OutputStream out)
            throws IOException {
        byte[] b = new byte[1024];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }

    /**
     * Makes an 80x80 JPEG thumbnail: it takes the top-left square whose side is the source's
     * shorter edge, scales it onto an RGB_565 canvas and compresses at quality 100. For a 200x300
     * source the square is 200x200, drawn at 80x80. When recycleSource is true the source is
     * recycled after drawing, so callers must not use it again; the thumbnail is recycled before
     * its bytes are returned.
     */
    public static byte[] getBitmapBytes(Bitmap bitmap, boolean recycleSource) {

        Bitmap thumbBitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(thumbBitmap);
        int srcWidth;
        int srcHeight;
        // Both branches use the shorter side for width and height, so the crop is square and the
        // output is not stretched.
        if (bitmap.getHeight() > bitmap.getWidth()) {
            srcWidth = bitmap.getWidth();
            srcHeight = bitmap.getWidth();
        } else {
            srcWidth = bitmap.getHeight();
            srcHeight = bitmap.getHeight();
        }
        while (true) {

            canvas.drawBitmap(bitmap, new Rect(0, 0, srcWidth, srcHeight), new Rect(0, 0, 80, 80), null);
            if (recycleSource)
                bitmap.recycle();
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            thumbBitmap.recycle();
            byte[] bytes = outputStream.toByteArray();
            try {
                outputStream.close();
                return bytes;
            } catch (Exception e) {

                srcWidth = bitmap.getHeight();
                srcHeight = bitmap.getHeight();
            }

        }
    }


    /**
     * Reports the share to the server first. The WeChat message is sent once, only if the reply's
     * resultCode contains "01". Otherwise the server's message is shown as a toast.
     */
    private void ShareArticle(String article_id, String title, String cover_img) {
        // Like GetArticleList, this replaces the client in mOkHttpClient with a new one on each
        // call.
        mOkHttpClient = new OkHttpClient();

        RequestBody formBody = new FormBody.Builder()
                .add("session_id", AppDataCache.getInstance().getSessionId())
                .add("article_id", article_id)
                .build();

        Request request = new Request.Builder()
                .url(Config.ShareArticle)
                .post(formBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            // On a network failure nothing is shown and no WeChat request is sent.
            @Override
            public void onFailure(Call call, final IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String json = response.body().string();
                JsonFormat.i("ShareArticle", JsonFormat.format(json));

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {

                            // A reply that does not parse throws a JSONException, caught below, so
                            // neither a share nor a toast follows.
                            JSONObject jsonObject = new JSONObject(json);

                            // contains accepts any code that has the substring, so "01" and "0101"
                            // both count as success.
                            if (jsonObject.optString("resultCode").contains("01")) {

                                WXWebpageObject webpage = new WXWebpageObject();
                                // The shared link carries the stored appuser_id and the article id
                                // as query parameters.
                                webpage.webpageUrl = "https://share.example/static/app/dist/#/article?appuser_id=" + AppDataCache.getInstance().getString("appuser_id") + "&article_id=" + article_id;
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = title;
                                msg.description = "点击查看内容";
                                // The app icon is the 150x150 thumbnail until the cover loads.
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(),
                                        R.drawable.icon);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, 150, 150,
                                        true);
                                thumb.recycle();
                                msg.thumbData = ArticleDetailsActivity.bmpToByteArray(thumbBmp, true);
                                // This request, carrying the icon thumbnail, is sent only if the
                                // cover fails to load; the success path builds its own request.
                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                req.scene = mTargetScene;

                                //使用glide获取bitmap
                                Glide.with(ArticleFragment.this.getActivity())
                                        .asBitmap()
                                        .load(cover_img)
                                        .into(new SimpleTarget<Bitmap>() {
                                            // The message is sent with the cover as the thumbnail
                                            // once it loads, or with the icon if it cannot load.
                                            @Override
                                            public void onLoadFailed(Drawable errorDrawable) {
                                                api.sendReq(req);
                                            }

                                            @Override
                                            public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The cover replaces the icon thumbnail on the
                                                        // shared msg, scaled to the same 150x150, and a
                                                        // fresh request with a new transaction string
                                                        // carries it.
                                                        Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, 150, 150, true);
                                                        msg.thumbData = ArticleDetailsActivity.bmpToByteArray(thumbBmp, false);
                                                        SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                        req.transaction = buildTransaction("webpage");
                                                        req.message = msg;
                                                        req.scene = mTargetScene;
                                                        api.sendReq(req);
                                                    }
                                                });
                                            }
                                        });

                            } else {

                                showToast(jsonObject.optString("message"));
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
     * Builds a transaction string from type and the current time in milliseconds: type "webpage"
     * at time 12345 gives "webpage12345", and a null type gives "12345". Two calls within the same
     * millisecond give equal strings.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }


    /**
     * Gson target for one element of the reply's "data" array, so its field names are the JSON
     * keys. The numeric fields are Integer, so a key missing from the reply leaves null rather
     * than 0. The fragment passes single fields of it to ArticleDetailsActivity, not the object
     * itself.
     */
    public class Entity implements Serializable {

        private String article_id;

        private String cover_img;

        private Integer share_num;

        private String content;

        private String article_source;

        private Integer status;

        public Integer getReprinted_source() {
            return reprinted_source;
        }

        public void setReprinted_source(Integer reprinted_source) {
            this.reprinted_source = reprinted_source;
        }

        private Integer reprinted_source;

        private String create_time;

        private String articleclassification_id;

        private Integer browse_num;

        private Integer recommend_my;

        private Integer customer_num;

        private String title;

        private Integer type;

        private String appuser_id;

        private String classification;

        private String source_url;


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

        public String getSource_url() {
            return source_url;
        }

        public void setSource_url(String source_url) {
            this.source_url = source_url;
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
