/*
 * Shows one article, chosen by the launching intent's article_id extra, and lets the user manage
 * its recommendations, delete it, edit it or share it. onCreate binds the views and requests the
 * article body; onResume hides the player and the loading overlay and requests the recommended
 * articles, photos and video again. Every request posts session_id and article_id through OkHttp's
 * enqueue, and each response is applied on the UI thread with runOnUiThread. Response fields such
 * as content, article_source, recommend_article and list_recommend_photos are stored for later use
 * by the click handlers. A broadcast with action "END" hides the player, and a successful delete
 * sends a "DeleteArticle" broadcast and closes the screen.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cc.shinichi.library.ImagePreview;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorsalix.yishi.Config;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.utils.GlideLoadUtils;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.BottomDialog_share;
import com.dorsalix.yishi.widget.JZVideoPlayer;
import com.dorsalix.yishi.widget.SelectItemDialog;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情界面
 */
public class ArticleDetailsActivity extends BaseActivity implements View.OnClickListener {
    WebView webView;
    RelativeLayout ll_loadingView;
    /**
     * title1..3 and create_time1..3 are the three recommended-article rows that
     * GetRecommendArticle fills. tv_create_time shows the article's own time.
     */
    TextView tv_recommend_photos,tv_create_time,title1,title2,title3,create_time1,create_time2,create_time3;
    String recommend_photos = "";
    /**
     * Holds each comma-separated piece of recommend_photos in order. It is cleared and refilled on
     * every recommend response, then handed whole to ImagePreview when a photo is tapped.
     */
    ArrayList<String> list_recommend_photos = new ArrayList<>();
    ImageView cover_img1,cover_img2,cover_img3;
    JZVideoPlayer videoplayer;
    TextView tv_zkqw;
    TextView tv_title;
    /**
     * Set from the detail response before any "fafafa" replacement, and passed unchanged to
     * WriteAnArticleActivity on edit.
     */
    String content = "";//文章内容
    String article_source = "";//文章来源
    TextView tvLjfx;
    /**
     * Read once from the launching intent, not from any response. It is passed on when editing and
     * is the image Glide loads for the share thumbnail.
     */
    String cover_img = "";
    /**
     * Raw recommend_article string from the latest recommend response, forwarded to
     * AddShareArticleActivity. It stays empty until that response arrives.
     */
    String recommend_article = "";

    /**
     * Kept in a field so its own click callback can dismiss it before acting.
     */
    BottomDialog_share bottomDialog_share;

    /**
     * Scene used by ShareArticle. The share dialog sets it just before each share call, and it
     * starts as the timeline scene.
     */
    private int mTargetScene = SendMessageToWX.Req.WXSceneTimeline;

    /**
     * Both share thumbnails are scaled to this width and height, so a 150 by 150 square is
     * produced whatever the source's aspect ratio.
     */
    private static final int THUMB_SIZE = 150;
    /**
     * Created and registered in onCreate, and used only by the share callbacks to send requests.
     */
    private IWXAPI api;

    /**
     * Listens for the "END" action, registered in onCreate, and hides the video player when it
     * arrives.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("END")) {
                videoplayer.setVisibility(View.GONE);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate, so the receiver is released when this activity
        // is destroyed.
        unregisterReceiver(receiver1);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_details);

        // The WeChat API object is created and registered before any share can run, because
        // ShareArticle's callbacks call api.sendReq.
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp("YOUR_WECHAT_APP_ID");

        // The player is looked up before the receiver is registered, so an "END" broadcast always
        // finds a view to hide.
        videoplayer = (JZVideoPlayer) findViewById(R.id.videoplayer);

        IntentFilter filter = new IntentFilter("END");
        // Only intents whose action is exactly "END" reach receiver1.
        registerReceiver(receiver1, filter);

        webView = (WebView)findViewById(R.id.webView1);
        tv_zkqw = (TextView)findViewById(R.id.tv_zkqw);
        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_zkqw.setOnClickListener(this);
        videoplayer = (JZVideoPlayer) findViewById(R.id.videoplayer);
        ll_loadingView = (RelativeLayout) findViewById(R.id.ll_loadingView);
        tv_recommend_photos = (TextView) findViewById(R.id.tv_recommend_photos);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        cover_img1 = (ImageView) findViewById(R.id.cover_img1);
        cover_img2 = (ImageView) findViewById(R.id.cover_img2);
        cover_img3 = (ImageView) findViewById(R.id.cover_img3);
        title1 = (TextView) findViewById(R.id.title1);
        title2 = (TextView) findViewById(R.id.title2);
        title3 = (TextView) findViewById(R.id.title3);
        create_time1 = (TextView) findViewById(R.id.create_time1);
        create_time2 = (TextView) findViewById(R.id.create_time2);
        create_time3 = (TextView) findViewById(R.id.create_time3);
        // cover_img comes only from the intent; the detail response does not replace it.
        cover_img = getIntent().getStringExtra("cover_img");

        // Every clickable view routes to this activity's onClick, which tells them apart by view
        // id.
        findViewById(R.id.ll_tjwz).setOnClickListener(this);
        findViewById(R.id.ll_tjsp).setOnClickListener(this);
        findViewById(R.id.ll_tjtp).setOnClickListener(this);
        findViewById(R.id.tv_right).setOnClickListener(this);
        findViewById(R.id.iv_play).setOnClickListener(this);
        findViewById(R.id.tv_ljfx).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.imageView1).setOnClickListener(this);
        findViewById(R.id.imageView2).setOnClickListener(this);
        findViewById(R.id.imageView3).setOnClickListener(this);
        tvLjfx = (TextView)findViewById(R.id.tv_ljfx);

        // The article body is fetched once per creation, while recommendations are fetched again
        // on every onResume.
        GetArticleDetail();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reapplied on every start so the status bar mode holds after returning from another
        // screen.
        UtilsStyle.setStatusBarMode(this,false);
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from the add or edit screens launched by
        // onClick. It starts with the player and loading overlay hidden and rebuilds the
        // recommendation area from a fresh request.
        videoplayer.setVisibility(View.GONE);
        ll_loadingView.setVisibility(View.GONE);
        GetRecommendArticle();
    }
    /**
     * 获取文章内容
     */
    private void GetArticleDetail() {
        // Each request assigns a new client to the inherited mOkHttpClient field; the Call keeps
        // its own client reference.
        mOkHttpClient = new OkHttpClient();
        //创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        // Every request on this screen sends this same intent extra as article_id.
        builder.add("article_id",getIntent().getStringExtra("article_id"));
        final Request request = new Request.Builder()
                .url(Config.GetArticleDetail)
                .post(builder.build())
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure is only logged; the title, time and WebView stay as they were.
                Log.i("httplog", e.toString());
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read to a string on the background thread before switching threads,
                // because it can only be consumed once.
                final String body = response.body().string();
                JsonFormat.i("GetArticleDetail",Config.GetArticleDetail);
                JsonFormat.i("GetArticleDetail",getIntent().getStringExtra("article_id"));
                JsonFormat.i("GetArticleDetail",JsonFormat.format(body));
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            // optJSONObject and optString return empty defaults instead of
                            // throwing when a key is absent.
                            tv_title.setText(jsonObject.optJSONObject("data").optString("title"));
                            article_source = jsonObject.optJSONObject("data").optString("article_source");
                            // Keeps only the first 16 characters of create_time. For example, a
                            // 19-character timestamp loses its final three characters.
                            tv_create_time.setText(jsonObject.optJSONObject("data").optString("create_time").substring(0,16));

                            content = jsonObject.optJSONObject("data").optString("content");
                            // The second setLayoutAlgorithm call replaces the first, so
                            // SINGLE_COLUMN is the layout in effect. Zoom gestures stay on while
                            // the on-screen zoom buttons are hidden.
                            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                            webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
                            webView.getSettings().setJavaScriptEnabled(true);
                            webView.getSettings().setDisplayZoomControls(false);
                            webView.getSettings().setSupportZoom(true);
                            webView.getSettings().setBuiltInZoomControls(true);
                            // The HTML is loaded with an about:blank base URL. Each "fafafa" in it
                            // is replaced by "ffffff" for display only, so the content field keeps
                            // the server text.
                            webView.loadDataWithBaseURL("about:blank", jsonObject.optJSONObject("data").optString("content").replace("fafafa","ffffff"), "text/html", "utf-8", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The three photo views open the same full list, starting at index 0, 1 or 2. Tapping
            // imageView2, for example, opens the preview at the second photo.
            case R.id.imageView1:
                ImagePreview.getInstance()
                        .setContext(ArticleDetailsActivity.this)
                        // 设置从第几张开始看（索引从0开始）
                        .setIndex(0)
                        .setImageList(list_recommend_photos)
                        // 开启预览
                        .start();
                break;
            case R.id.imageView2:
                ImagePreview.getInstance()
                        .setContext(ArticleDetailsActivity.this)
                        // 设置从第几张开始看（索引从0开始）
                        .setIndex(1)
                        .setImageList(list_recommend_photos)
                        // 开启预览
                        .start();
                break;
            case R.id.imageView3:
                ImagePreview.getInstance()
                        .setContext(ArticleDetailsActivity.this)
                        // 设置从第几张开始看（索引从0开始）
                        .setIndex(2)
                        .setImageList(list_recommend_photos)
                        // 开启预览
                        .start();
                break;
            case R.id.iv_back:
                finish();
                break;
            // Passes the latest recommend_article value; before the recommend response arrives
            // this is the initial empty string.
            case R.id.ll_tjwz:
                startActivity(new Intent(ArticleDetailsActivity.this,AddShareArticleActivity.class)
                        .putExtra("recommend_article",recommend_article));
                break;
            case R.id.ll_tjsp:
                startActivity(new Intent(ArticleDetailsActivity.this,AddRecVideoActivity.class)
                        .putExtra("","")
                );
                break;
            // Shows the player and starts the source that GetRecommendArticle set up;
            // onBackPressed and onPause hide or release it.
            case R.id.iv_play:
                if(videoplayer!=null) {
                    videoplayer.setVisibility(View.VISIBLE);
                    videoplayer.startVideo();
                }
                break;
            // Expands the WebView to fill its parent and hides tv_zkqw, so the expansion happens
            // once and has no way back.
            case R.id.tv_zkqw:
                webView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                tv_zkqw.setVisibility(View.GONE);
                break;
            // The menu always offers delete at position 0, and adds edit at position 1 only when
            // the intent's "type" extra is 1. The position checks below depend on this order.
            case R.id.tv_right:
                SelectItemDialog selectItemDialog = new SelectItemDialog(ArticleDetailsActivity.this, new SelectItemDialog.ISelectItemListener() {
                    @Override
                    public void onSelectItem(String item, int position) {
                        if (position == 0 ){
                            // Only the dialog's sure button starts the delete; any other click on
                            // it does nothing here.
                            TipDialog tipDialog = new TipDialog(ArticleDetailsActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (v.getId() == R.id.dialog_btn_sure) {
                                        DeleteArticle();
                                    }
                                }
                            });
                            tipDialog.setMessage("    \n删除文章后，将不可恢复\n是否删除该文章？\n");
                            tipDialog.setBtnSure("确定");
                            tipDialog.setBtnCancel("取消");
                            tipDialog.show();
                        }else if (position ==1){
                            // Edit receives the title as currently shown, plus the stored content,
                            // cover_img and article_source values.
                            startActivity(new Intent(ArticleDetailsActivity.this,WriteAnArticleActivity.class)
                                    .putExtra("article_id",getIntent().getStringExtra("article_id"))
                                    .putExtra("title",tv_title.getText().toString())
                                    .putExtra("content",content)
                                    .putExtra("cover_img",cover_img)
                                    .putExtra("article_source",article_source)
                            );
                        }
                    }
                });
                List<String> itemList = new ArrayList<>();
                itemList.add("删除");
                if (getIntent().getIntExtra("type",0) == 1) {
                    itemList.add("编辑");
                }
                selectItemDialog.setListItem(itemList);
                selectItemDialog.show();
                break;
            case R.id.ll_tjtp:
                break;
            case R.id.tv_ljfx:
                // Both share choices set mTargetScene before calling ShareArticle, which reads it
                // when building the request; any other id only dismisses the dialog.
                bottomDialog_share = new BottomDialog_share(ArticleDetailsActivity.this, new BottomDialog_share.ClickListener() {
                    @Override
                    public void onClick(int id) {
                        bottomDialog_share.dismiss();
                        switch (id) {
                            case R.id.ll_pengyouquan:
                                mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                                ShareArticle();
                                break;
                            case R.id.ll_haoyou:
                                mTargetScene = SendMessageToWX.Req.WXSceneSession;
                                ShareArticle();
                                break;

                        }
                    }
                });
                bottomDialog_share.show();
                break;
            default:break;
        }

    }

    /**
     * Fetches recommended articles, photos and a video for this article and rebuilds those
     * sections of the page. Each part resets its views before applying new data, so running it
     * again on every resume does not leave earlier results on screen.
     */
    private void GetRecommendArticle() {
        mOkHttpClient = new OkHttpClient();
        //创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("article_id",getIntent().getStringExtra("article_id"));
        final Request request = new Request.Builder()
                .url(Config.GetRecommendArticle)
                .post(builder.build())
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Failure is only logged; the recommendation views keep whatever the previous
                // response set.
                Log.i("httplog", e.toString());
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("GetRecommendArticle",JsonFormat.format(body));
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            // A resultCode of "00" or "06" shows the server message and returns
                            // before any view is changed.
                            if (jsonObject.optString("resultCode").equals("00") || jsonObject.optString("resultCode").equals("06")){
                                showToast(jsonObject.optString("message"));
                                return;
                            }

                            // All three article rows are hidden first and then revealed by count,
                            // so rows from an earlier response disappear when the list gets
                            // shorter.
                            findViewById(R.id.ll_recommend_article1).setVisibility(View.GONE);
                            findViewById(R.id.ll_recommend_article2).setVisibility(View.GONE);
                            findViewById(R.id.ll_recommend_article3).setVisibility(View.GONE);
                            // The raw JSON text must contain "articleList" before the array is
                            // read; without it the three rows stay hidden and the counter label is
                            // left as it was.
                            if (jsonObject.toString().contains("articleList")&&jsonObject.optJSONObject("data").optJSONArray("articleList") != null){
                                //默认*****************************
                                if (jsonObject.optJSONObject("data").optJSONArray("articleList").length() == 0) {
                                    findViewById(R.id.tv_recommend_article).setVisibility(View.VISIBLE);
                                    ((TextView) findViewById(R.id.tv_recommend_article_)).setText("(0/3)");
                                }else {
                                    findViewById(R.id.tv_recommend_article).setVisibility(View.GONE);
                                }
                                //默认*****************************
                                //推荐文章1
                                if (jsonObject.optJSONObject("data").optJSONArray("articleList").length() > 0) {
                                    findViewById(R.id.ll_recommend_article1).setVisibility(View.VISIBLE);
                                    title1.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(0).optString("title"));
                                    create_time1.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(0).optString("create_time"));
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(0).optString("cover_img"), cover_img1);
                                    ((TextView) findViewById(R.id.tv_recommend_article_)).setText("(1/3)");
                                }
                                //推荐文章2
                                if (jsonObject.optJSONObject("data").optJSONArray("articleList").length() > 1) {
                                    findViewById(R.id.ll_recommend_article2).setVisibility(View.VISIBLE);
                                    title2.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(1).optString("title"));
                                    create_time2.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(1).optString("create_time"));
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(1).optString("cover_img"), cover_img2);
                                    ((TextView) findViewById(R.id.tv_recommend_article_)).setText("(2/3)");
                                }
                                //推荐文章3
                                if (jsonObject.optJSONObject("data").optJSONArray("articleList").length() > 2) {
                                    findViewById(R.id.ll_recommend_article3).setVisibility(View.VISIBLE);
                                    title3.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(2).optString("title"));
                                    create_time3.setText(jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(2).optString("create_time"));
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, jsonObject.optJSONObject("data").optJSONArray("articleList").optJSONObject(2).optString("cover_img"), cover_img3);
                                    ((TextView) findViewById(R.id.tv_recommend_article_)).setText("(3/3)");
                                }
                            }

                            //默认*****************************
                            GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, "", (ImageView) findViewById(R.id.imageView1));
                            GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, "", (ImageView) findViewById(R.id.imageView2));
                            GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, "", (ImageView) findViewById(R.id.imageView3));
                            findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
                            findViewById(R.id.imageView2).setVisibility(View.INVISIBLE);
                            findViewById(R.id.imageView3).setVisibility(View.INVISIBLE);
                            //默认*****************************
                            recommend_photos = jsonObject.optJSONObject("data").optString("recommend_photos");
                            recommend_article = jsonObject.optJSONObject("data").optString("recommend_article");
                            // Cleared before refilling, so the preview list always matches the
                            // latest response.
                            list_recommend_photos.clear();
                            // When recommend_photos is empty the whole block is skipped: the photo
                            // views stay hidden and ll_recommend_photos and tv_unaddpic keep their
                            // earlier visibility.
                            if (recommend_photos.length() > 0) {
                                // For example, "p1,p2" splits into two pieces, both are added to
                                // the list, the label becomes "(2/3)", and imageView1 and
                                // imageView2 are shown.
                                final String[] photos = recommend_photos.split(",");
                                for (int a = 0; a < photos.length; a++) {
                                    list_recommend_photos.add(photos[a]);
                                }
                                // Whether the first piece is non-empty decides between showing the
                                // photo row and showing the tv_unaddpic placeholder.
                                if (photos.length > 0 && photos[0].length() > 0) {
                                    tv_recommend_photos.setText("(" + photos.length + "/3)");
                                    findViewById(R.id.ll_recommend_photos).setVisibility(View.VISIBLE);
                                    findViewById(R.id.tv_unaddpic).setVisibility(View.GONE);
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, photos[0], (ImageView) findViewById(R.id.imageView1));
                                    findViewById(R.id.imageView1).setVisibility(View.VISIBLE);
                                }else {
                                    findViewById(R.id.tv_unaddpic).setVisibility(View.VISIBLE);
                                    findViewById(R.id.ll_recommend_photos).setVisibility(View.GONE);
                                }
                                // The second and third views are shown on piece count alone,
                                // independent of the check on the first piece.
                                if (photos.length > 1) {
                                    findViewById(R.id.imageView2).setVisibility(View.VISIBLE);
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, photos[1], (ImageView) findViewById(R.id.imageView2));
                                }
                                if (photos.length > 2) {
                                    findViewById(R.id.imageView3).setVisibility(View.VISIBLE);
                                    GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, photos[2], (ImageView) findViewById(R.id.imageView3));
                                }
                            }
                            // A non-empty recommend_video shows the video row, loads its cover and
                            // prepares the player; an empty one shows the tv_recommend_video
                            // placeholder.
                            final String recommend_video = jsonObject.optJSONObject("data").optString("recommend_video");//视频
                            if(recommend_video!=null&&recommend_video.length()>0) {
                                findViewById(R.id.ll_recommend_video).setVisibility(View.VISIBLE);
                                findViewById(R.id.tv_recommend_video).setVisibility(View.GONE);
                                GlideLoadUtils.getInstance().glideLoad(ArticleDetailsActivity.this, jsonObject.optJSONObject("data").optString("recommend_video_cover"), (ImageView) findViewById(R.id.recommend_video_cover));
                                if (videoplayer != null) {
                                    // setUp only prepares the source; playback begins when iv_play
                                    // is tapped.
                                    videoplayer.setUp(jsonObject.optJSONObject("data").optString("recommend_video"), 0, "");
                                }
                            }else {
                                findViewById(R.id.ll_recommend_video).setVisibility(View.GONE);
                                findViewById(R.id.tv_recommend_video).setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    private void DeleteArticle() {
        // The loading overlay is shown before the request and hidden in both the failure and the
        // response paths.
        ll_loadingView.setVisibility(View.VISIBLE);

        mOkHttpClient = new OkHttpClient();
        //创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("article_id",getIntent().getStringExtra("article_id"));
        final Request request = new Request.Builder()
                .url(Config.DeleteArticle)
                .post(builder.build())
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("httplog", e.toString());
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("DeleteArticle",JsonFormat.format(body));
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);

                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            // The server's message is shown whatever the outcome.
                            showToast(jsonObject.optString("message"));
                            // Success is judged by the message text containing "删除成功", not by
                            // resultCode. The broadcast carries article_id to any receivers of the
                            // "DeleteArticle" action, and this screen then closes.
                            if (jsonObject.optString("message").contains("删除成功")){
                                Intent intent = new Intent("DeleteArticle");
                                intent.putExtra("article_id",getIntent().getStringExtra("article_id"));
                                sendBroadcast(intent);
                                finish();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }
    @Override
    public void onBackPressed() {
        // While the player is visible, back hides it and releases all videos; only a back press
        // with no visible player leaves the screen.
        if (videoplayer.getVisibility() == View.VISIBLE){
            videoplayer.setVisibility(View.GONE);
            JZVideoPlayer.releaseAllVideos();
        }else {
            super.onBackPressed();
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Playback is released whenever the activity leaves the foreground, not only when back is
        // pressed.
        JZVideoPlayer.releaseAllVideos();
    }

    //将Bitmap压缩为PNG字节数组
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        // With needRecycle true the bitmap is freed after compressing, so the caller must not use
        // it afterwards.
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            // Closing a ByteArrayOutputStream releases nothing; any exception is only printed, and
            // the bytes are already copied into result.
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
    private String buildTransaction(final String type) {
        // Builds a transaction id by appending the current time in milliseconds to type, so
        // "webpage" becomes "webpage" followed by the time. A null type gives the time alone.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
    private void ShareArticle() {
        // Asks the server to record the share first, and sends the WeChat request only when the
        // returned resultCode contains "01". Other codes show the server message instead.
        ll_loadingView.setVisibility(View.VISIBLE);

        mOkHttpClient = new OkHttpClient();
        //创建一个Request
        final FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("article_id",getIntent().getStringExtra("article_id"));
        final Request request = new Request.Builder()
                .url(Config.ShareArticle)
                .post(builder.build())
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("httplog", e.toString());
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        showToast("网络错误");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String body = response.body().string();
                JsonFormat.i("ShareArticle",JsonFormat.format(body));
                ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ll_loadingView.setVisibility(View.GONE);
                        try {
                            final JSONObject jsonObject = new JSONObject(body);
                            if (jsonObject.optString("resultCode").contains("01")){

                                WXWebpageObject webpage = new WXWebpageObject();
                                // The shared page link carries the cached appuser_id and this
                                // article_id as query parameters.
                                webpage.webpageUrl = "https://share.example/static/app/dist/#/article?appuser_id="+AppDataCache.getInstance().getString("appuser_id")+"&article_id="+getIntent().getStringExtra("article_id");
                                WXMediaMessage msg = new WXMediaMessage(webpage);
                                msg.title = tv_title.getText().toString();
                                msg.description = "点击查看内容";
                                // A fallback thumbnail is made from the app icon: it is scaled to
                                // THUMB_SIZE, the source is recycled, and bmpToByteArray recycles
                                // the scaled copy. This thumbnail is used if the cover fails to
                                // load.
                                Bitmap thumb = BitmapFactory.decodeResource(getResources(), R.drawable.icon);
                                Bitmap thumbBmp = Bitmap.createScaledBitmap(thumb, THUMB_SIZE,
                                        THUMB_SIZE, true);
                                thumb.recycle();
                                msg.thumbData = bmpToByteArray(thumbBmp, true);

                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                req.transaction = buildTransaction("webpage");
                                req.message = msg;
                                req.scene = mTargetScene;
                                // Glide loads cover_img as a bitmap. On failure, the request
                                // already prepared with the icon thumbnail is sent; on success, a
                                // new request with the cover thumbnail is built and sent.
                                Glide.with(ArticleDetailsActivity.this).asBitmap().load(cover_img).into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        api.sendReq(req);
                                    }

                                    @Override
                                    public void onResourceReady(final Bitmap resource, Transition<? super Bitmap> transition) {
                                        ArticleDetailsActivity.this.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The scaled cover replaces msg.thumbData.
                                                // needRecycle is false, so this bitmap is not
                                                // recycled here.
                                                Bitmap thumbBmp = Bitmap.createScaledBitmap(resource, THUMB_SIZE,
                                                        THUMB_SIZE, true);
                                                msg.thumbData = bmpToByteArray(thumbBmp, false);

                                                // The success path builds its own request with a
                                                // fresh transaction id. It reuses msg, whose
                                                // thumbnail is now the cover, and the mTargetScene
                                                // value current at that moment.
                                                SendMessageToWX.Req req = new SendMessageToWX.Req();
                                                req.transaction = buildTransaction("webpage");
                                                req.message = msg;
                                                req.scene = mTargetScene;
                                                api.sendReq(req);
                                            }
                                        });
                                    }
                                });
                            }else {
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
}
