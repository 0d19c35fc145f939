/*
 * Shows the files of one data bank folder in a pull-to-refresh list and lets the user add a
 * document through a desktop import address, a picture or a video. The list is fetched with the
 * session id and the databank_id extra, and parserResponse turns the reply's "data" array into
 * Entity_file rows. MyAdapter draws each row by type: 1 picture, 2 video, 3 document. A picture is
 * decoded, JPEG-compressed to a file, sent on a worker thread, then registered through
 * AddPicturevideo(1). A video first has its cover frame compressed and sent, then fetches an
 * upload token, sends the video itself through the Qiniu UploadManager and is registered through
 * AddPicturevideo(2). The steps pass results to each other through fields such as filename,
 * file_url, video_cover, suffix and filename_video, and the list reloads after a successful add, a
 * pull to refresh or a "DeletePicturevideo" broadcast.
 */
package com.dorsalix.yishi.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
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
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.TipDialog;
import com.dorsalix.yishi.mediapick.MediaPicker;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;
import com.dorsalix.yishi.utils.FileSizeUtil;
import com.dorsalix.yishi.utils.JsonFormat;
import com.dorsalix.yishi.utils.StringUtil;
import com.dorsalix.yishi.utils.UploadUtil;
import com.dorsalix.yishi.widget.BottomDialog_share;
import com.dorsalix.yishi.widget.SelectItemDialog;
import com.mario.library.drawable.DouYinLoadingDrawable;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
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

public class FolderDetailsActivity extends BaseActivity implements View.OnClickListener {
    private int RC_CHOOSE_PHOTO = 1;
    private ListView listView;
    /**
     * The adapter is given this same list instance, so clearing and refilling it in
     * GetPictureVideoList changes what the adapter draws.
     */
    private List<Entity_file> mDataList;
    private MyAdapter adapter;
    /**
     * Name of the last picked item. For a picture it is the trimmed base name sent to the server.
     * For a video it is the file name with extension, used only to derive suffix.
     */
    String filename = "";
   /**
    * Size of the picked file, as the integer part of what FileSizeUtil returns for unit argument
    * 1, sent by AddPicturevideo.
    */
   String file_size = "";
    /**
     * Set by uploadFile2 for a picture or by the Qiniu completion for a video, and read by
     * AddPicturevideo.
     */
    String file_url = "";
    /**
     * Cover URL taken from data.file_url of the cover upload reply; sent only with type 2.
     */
    String video_cover = "";
    LinearLayout ll_enpty;
    /**
     * Holds the last AddPicturevideo reply as a field so the nested Runnable that shows its
     * message can read it.
     */
    JSONObject jsonObject = null;
    BottomDialog_share bottomDialog_share;
    /**
     * Request code of the video picker; the picture picker uses the literal 200.
     */
    int REQUEST_CODE = 100;
    /**
     * Local path of the picked video, kept until upload() reads it after the cover and token steps
     * have finished.
     */
    String videoPath = "";
    File img_cover;
    File  img_img;
    /**
     * Extension of the picked video including its dot. For example "/sdcard/v/clip.mp4" gives
     * filename "clip.mp4", getFileName gives "clip", and the replace leaves ".mp4".
     */
    String suffix="";
    SmartRefreshLayout refreshlayout1;
    /**
     * "VIDEO_" plus the current time in milliseconds. It is used both inside the storage key and
     * as the filename sent with type 2, for example key "ydx/dataBank/VIDEO_123.mp4".
     */
    String filename_video="";
    @Override
    public void onDestroy(){
        super.onDestroy();
        unregisterReceiver(receiver1);
    }
    /**
     * The adapter is created and attached before the first GetPictureVideoList call because the
     * reply handler calls adapter.setDataList. imageUrls is allocated here before any row can be
     * clicked.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_details);
        // Any sender of the "DeletePicturevideo" action makes this screen reload its list until
        // onDestroy unregisters it.
        IntentFilter intentFilter = new IntentFilter("DeletePicturevideo");  // 实例化filter
        this.registerReceiver(receiver1, intentFilter);  // 注册广播
        // One-element array refilled on every click, so the detail screen always receives a single
        // URL at index 0.
        imageUrls = new String[1];
        listView = (ListView) findViewById(R.id.listView);
        refreshlayout1 =  findViewById(R.id.refreshlayout1);
        mDataList = new ArrayList<>();
        ((TextView)findViewById(R.id.tv_title)).setText(getIntent().getStringExtra("TITLE"));
         findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.tv_add).setOnClickListener(this);
        ll_loadingView=findViewById(R.id.ll_loadingView);
        ImageView iv_loading = findViewById(R.id.iv_shape_loading);
        // The loading overlay animates from the start and is hidden when a list reply is applied
        // or when an upload cannot begin.
        DouYinLoadingDrawable drawable = new DouYinLoadingDrawable();
        iv_loading.setImageDrawable(drawable);
        drawable.start();
        ll_enpty=findViewById(R.id.ll_enpty);
         adapter = new MyAdapter(this, mDataList);
        listView.setAdapter(adapter);
        GetPictureVideoList();
        // 为ListView的每个条目设置点击事件, 方便预览大图
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // For documents the whole URL is searched, so "pdf" or "PDF" anywhere in it opens
                // the in-app detail screen. A mixed case such as "Pdf" falls through to the system
                // viewer.
                if(mDataList.get(position ).getType()==3) {
                    if (mDataList.get(position ).getFile_url().contains("pdf")||mDataList.get(position ).getFile_url().contains("PDF")) {
                        imageUrls[0] = mDataList.get(position ).getFile_url();
                        Intent intent = new Intent(FolderDetailsActivity.this, ImageDetailsActivity.class);
                        intent.putExtra("file_url", mDataList.get(position ).getFile_url());
                        intent.putExtra("filename", mDataList.get(position ).getFilename());
                        intent.putExtra("type",  mDataList.get(position ).getType() + "");
                        intent.putExtra("video_cover", mDataList.get(position ).getVideo_cover());
                        intent.putExtra("image_urls", imageUrls);
                        intent.putExtra("image_index", 0);
                        intent.putExtra("picturevideo_id", mDataList.get(position).getPicturevideo_id());
                        intent.putExtra("postfix", mDataList.get(position).getPostfix());
                        startActivity(intent);
                    } else {
                        // Other documents are handed to the system with a plain VIEW intent on
                        // their URL.
                        Uri uri = Uri.parse(mDataList.get(position ).getFile_url());
                        Intent intent = new Intent("android.intent.action.VIEW", uri);
                        startActivity(intent);
                    }
                }else{
                    // Pictures, videos and any other type go to the detail screen with the same
                    // extras as a PDF.
                    imageUrls[0] = mDataList.get(position ).getFile_url();
                    Intent intent = new Intent(FolderDetailsActivity.this, ImageDetailsActivity.class);
                    intent.putExtra("file_url",mDataList.get(position ).getFile_url());
                    intent.putExtra("filename",mDataList.get(position ).getFilename());
                    intent.putExtra("type", mDataList.get(position ).getType()+"");
                    intent.putExtra("video_cover",mDataList.get(position ).getVideo_cover());
                    intent.putExtra("image_urls", imageUrls);
                    intent.putExtra("image_index", 0);
                    intent.putExtra("picturevideo_id",mDataList.get(position ).getPicturevideo_id());
                    intent.putExtra("postfix",mDataList.get(position ).getPostfix());
                    startActivity(intent);
                }
            }
        });
        // Pull to refresh reloads the list. finishRefresh is called only when the reply is not a
        // login redirect.
        refreshlayout1.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                GetPictureVideoList();
            }
        });

    }
    /**
     * Created with the activity instance, so it already exists when onCreate registers it.
     */
    private BroadcastReceiver receiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter already limits delivery to this action; the check repeats it before
            // reloading.
            if (intent.getAction().equals("DeletePicturevideo")){
                GetPictureVideoList();
            }
        }
    };
    String[] imageUrls;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_add:
                SelectItemDialog dialog  = new SelectItemDialog(FolderDetailsActivity.this, new SelectItemDialog.ISelectItemListener() {
                    @Override
                    public void onSelectItem(String value, int position) {

                        // Entry 0 shows the desktop import address built from the cached
                        // appuser_id. Pressing sure copies the same address to the clipboard, and
                        // cancel only closes the dialog.
                        if(position==0){
                            TipDialog dialog  = new TipDialog(FolderDetailsActivity.this, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        if(v.getId()==R.id.dialog_btn_sure){
                                            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                            // The first argument is only the clip's label; the
                                            // pasted text is the import address.
                                            ClipData mClipData = ClipData.newPlainText("mail and password", "https://import.example/kyc-upload/?userId="+ AppDataCache.getInstance().getString("appuser_id"));
                                            // 将ClipData内容放到系统剪贴板里。
                                            cm.setPrimaryClip(mClipData);
                                            showToast("已复制至剪贴板");
                                        }
                                }
                            });
                            dialog.setMessage("电脑端导入网址：\n"+"https://import.example/kyc-upload/?userId="+ AppDataCache.getInstance().getString("appuser_id")+"已经复制，请使用电脑浏览器打开网站，并且导入你想上传的文件"+"\n" );
                            dialog.setBtnSure("确定");
                            dialog.setBtnCancel("取消");
                            dialog.setTitle("提示");
                            dialog.setMessageSize(14);
                            dialog.show();
                        }else if(position==1){
                            // Pictures use media type 1 with request 200 and videos use media type
                            // 2 with REQUEST_CODE 100. Both allow a single pick, which
                            // onActivityResult relies on by reading only entry 0.
                            MediaPicker.create(FolderDetailsActivity.this).setMaxPickNum(1).setMediaType(1)
                                    .forResult(200);
                        }
                        else{
                            MediaPicker.create(FolderDetailsActivity.this).setMaxPickNum(1).setMediaType(2)
                                    .forResult(REQUEST_CODE);
                        }

                    }
                });
                // The order of these names must match positions 0, 1 and 2 tested in onSelectItem.
                List<String> name = new ArrayList<>();
                name.add("上传pdf等");
                name.add("上传图片");
                name.add("上传视频");
                dialog.setListItem(name);
                dialog.show();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        ll_enpty.setVisibility(View.GONE);
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK && intent != null) {
            ll_loadingView.setVisibility(View.VISIBLE);
            List<MediaEntity> list = MediaPicker.obtainMediaResults(intent);
            if (list.size() > 0) {
                // Only the first result is read, matching the single-item limit set on the picker.
                videoPath=list.get(0 ).getPath();
                filename=getFileNameWithSuffix(videoPath) ;
                suffix= filename.replace(getFileName(videoPath),"");
                filename_video="VIDEO_"+new Date().getTime();
                // The cover frame comes from the local video, is compressed to a file, and that
                // file is what runnable1 uploads first.
                file_size=(int) FileSizeUtil.getFileOrFilesSize(videoPath, 1)+"";
                bitmap=DataBankActivity.getVideoThumb(videoPath);
                // A video without a readable frame has no cover; nothing is sent and the overlay goes.
                img_cover=bitmap == null ? null : compressImage(bitmap);

            }
            if(img_cover!=null){
                // The cover upload blocks, so it runs on a new thread. runnable1 continues the
                // chain with GetUpToken on the UI thread.
                new Thread(runnable1).start();
            } else {
                ll_loadingView.setVisibility(View.GONE);
            }
        }else if (requestCode == 200 && resultCode == RESULT_OK && intent != null) {
            ll_loadingView.setVisibility(View.VISIBLE);
            List<MediaEntity> list = MediaPicker.obtainMediaResults(intent);
            if (list.size() > 0) {
                ll_loadingView.setVisibility(View.VISIBLE);
                // This is the name kept for the server, without its extension. A base name longer
                // than 21 characters is cut to its first 20. Otherwise the first 10 characters of
                // the full name (all of a shorter one) are taken and any extension in them is
                // removed, so "holiday_photo_beach.jpg" gives "holiday_ph". A base of exactly 21
                // characters takes the second branch.
                filename=removeExtension(list.get(0).getName());
                if(filename.length()>21){
                    filename=filename.substring(0,20);
                }else{
                    filename=removeExtension(list.get(0).getName().substring(0,Math.min(10,list.get(0).getName().length())));
                }
                // The size is measured on the original picked file, not on the compressed copy
                // that is actually sent.
                file_size=(int) FileSizeUtil.getFileOrFilesSize(list.get(0 ).getPath(), 1)+"";
                // Decoding, compression and upload of the picture continue in uploadImage.
                uploadImage(new File(list.get(0 ).getPath()));
            }
        }
    }
    /**
     * Holds a reference to the activity's list. setDataList swaps the reference and asks the
     * ListView to redraw.
     */
    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Entity_file> dataList;

        public void setDataList(List<Entity_file> dataList) {
            this.dataList = dataList;
            notifyDataSetChanged();
        }

        class ViewHolder {
            public ViewHolder(View view) {
                this.imageView = (ImageView) view.findViewById(R.id.imageView);
                this.tv_name = (TextView) view.findViewById(R.id.tv_name);
                this.tv_time = (TextView) view.findViewById(R.id.tv_time);
                tv_share=(TextView)view.findViewById(R.id.tv_share);
            }

            ImageView imageView;
            TextView tv_name;
            TextView tv_time;
            TextView tv_share;
        }

        public MyAdapter(Context context, List<Entity_file> data) {
            this.mContext = context;
            this.dataList = data;

        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of failing.
            return dataList == null ? 0 : dataList.size();
        }

        @Override
        public Object getItem(int position) {
            // getItem and getItemId return placeholders; the click listener reads mDataList by
            // position directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            // A new row inflates its layout and stores a ViewHolder in the tag. A recycled row
            // reuses the stored holder, so findViewById runs once per row view.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_file, null);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Type 1 loads the file URL as the image, type 2 loads the video cover, and type 3
            // shows a fixed icon chosen from the postfix.
            if(dataList.get(position).getType() ==1) {
                Glide.with(mContext).load(dataList.get(position).getFile_url()).into(holder.imageView);
            }else if (dataList.get(position).getType() ==2) {
                Glide.with(mContext).load(dataList.get(position).getVideo_cover()).into(holder.imageView);
            }else if (dataList.get(position).getType() ==3) {
                // The row icon looks at postfix, while the click handler looks at the file URL, so
                // the two can disagree for the same row.
                if(dataList.get(position).getPostfix().contains("pdf")||dataList.get(position).getPostfix().contains("PDF")) {
                    holder.imageView.setImageResource(R.drawable.gszl_pdf);
                }else{
                    holder.imageView.setImageResource(R.drawable.gszl_exel);
                }
            }
            // The shown name joins base name and postfix, for example "holiday_ph" and "jpg" give
            // "holiday_ph.jpg".
            holder.tv_name.setText(dataList.get(position).getFilename() +"."+dataList.get(position).getPostfix());
            holder.tv_time.setText(dataList.get(position).getCreate_time());
            holder.tv_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each tap builds a new share dialog and stores it in the activity field so
                    // its own callback can dismiss it. Both share targets only dismiss it.
                    bottomDialog_share = new BottomDialog_share(mContext, new BottomDialog_share.ClickListener() {
                        @Override
                        public void onClick(int viewid) {

                            switch (viewid) {
                                case R.id.ll_haoyou:
                                    bottomDialog_share.dismiss();

                                    break;
                                case R.id.ll_pengyouquan:
                                    bottomDialog_share.dismiss();
                                    break;
                                default:
                                    break;
                            }
                        }
                    });
                    bottomDialog_share.show();
                }
            });
            return convertView;
        }

    }


    /**
     * Returns the text between the last "/" and the last ".", so "/a/b/clip.mp4" gives "clip". It
     * returns null when either character is missing, and it expects the last dot to come after the
     * last slash.
     */
    public String getFileName(String filePath) {
        // 获取文件名，不含后缀
        int start = filePath.lastIndexOf("/");
        int end = filePath.lastIndexOf(".");
        if (start != -1 && end != -1) {
            return filePath.substring(start + 1, end);
        } else {
            return null;
        }
    }
    Bitmap bitmap;
    /**
     * Receives the empty message each cover upload thread sends at its end; it only passes it to
     * the base class.
     */
    Handler handler1 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Looper.prepare gives this worker thread its own Looper. uploadFile1 runs to completion
     * before the message is sent and the loop starts.
     */
    Runnable runnable1 = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
                uploadFile1();

            Message message = new Message();

            handler1.sendMessage(message);
            Looper.loop();
        }
    };
    /**
     * Sends the compressed cover synchronously and stores data.file_url of the reply as
     * video_cover, then moves on to GetUpToken on the UI thread. On a JSONException the chain
     * stops here and later steps never run.
     */
    private void uploadFile1() {
        String result= null;
        try {
            result = UploadUtil.uploadPicFile(FolderDetailsActivity.this, img_cover, Config.Upload);
            JSONObject jsonObject = new JSONObject(result);
            video_cover = jsonObject.optJSONObject("data").optString("file_url");
            Log.v("uploadFile1", jsonObject.toString());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GetUpToken();
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    /**
     * Posts the session id, reads data.token from the reply and passes it to upload on the UI
     * thread. A network failure ends the video chain without further action.
     */
    private void GetUpToken() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        Request request = new Request.Builder().url(Config.GetUploadToken).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is read here on the OkHttp thread and then
                // parsed.
                final String string = response.body().string();
                Log.v("GetUpToken", string);
                try {
                    JSONObject jsonObject = new JSONObject(string);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            upload(jsonObject.optJSONObject("data").optString("token"));
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * Created on the first upload() and reused for later ones.
     */
    private UploadManager uploadManager;

    /**
     * Starts at quality 100 and drops by 10 while the output exceeds 500 KB in whole kilobytes.
     * Integer division means 513023 bytes counts as 500 and stops, while 513024 counts as 501 and
     * goes on. The bytes are written to the app's files directory under a name made of the current
     * time to the second.
     */
    public File compressImage(Bitmap image) { // 超过500KB时逐步降低质量
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 100;
        image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 质量压缩方法，把压缩后的数据存放到baos中
        while (baos.toByteArray().length / 1024 > 500) { // 循环判断如果压缩后图片是否大于500kb,大于继续压缩
            baos.reset();// 重置baos即让下一次的写入覆盖之前的内容
            quality -= 10;// 图片质量每次减少10
            image.compress(Bitmap.CompressFormat.JPEG, quality, baos);// 将压缩后的图片保存到baos中
        }
        java.text.SimpleDateFormat simpleDateFormat = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
        String filename = simpleDateFormat.format(new java.util.Date(System.currentTimeMillis()));
        File file1 = new File(getFilesDir().getPath(), filename + ".png"); // 保存路径
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file1);
            try {
                fos.write(baos.toByteArray());
                fos.flush();
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return file1;
    }

    /**
     * Decodes the picked file through MediaStore from a file URI, compresses it, and hands the
     * result to runnable2 through img_img.
     */
    private void uploadImage(File imageFile) {
        Bitmap bitmap=null;
        Uri imageUri = Uri.fromFile(imageFile);
        {
            try {
                bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), imageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // A picture that cannot be read gives no bitmap; nothing is sent and the overlay goes.
        File compressedFile = bitmap == null ? null : compressImage(bitmap);

        if (compressedFile != null) {
            img_img=compressedFile;
            new Thread(runnable2).start();
        } else {
            ll_loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * Same pattern as runnable1: a thread Looper is prepared, the blocking upload runs, an empty
     * message is posted, and the loop starts.
     */
    Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            Looper.prepare();
            uploadFile2();
            Message message = new Message();
            handler2.sendMessage(message);
            Looper.loop();
        }
    };
    /**
     * Receives the empty message from the picture upload thread and only passes it to the base
     * class.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    };
    /**
     * Sends the compressed picture synchronously, stores data.file_url as file_url and registers
     * it as type 1 on the UI thread. On a JSONException nothing is registered.
     */
    private void uploadFile2() {
        String result= null;
        try {
            result = UploadUtil.uploadPicFile(FolderDetailsActivity.this, img_img, Config.Upload);
            JSONObject jsonObject = new JSONObject(result);
            file_url = jsonObject.optJSONObject("data").optString("file_url");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AddPicturevideo(1);
                }
            });

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registers an uploaded file with the folder. Type 1 sends filename and file_url, type 2 sends
     * filename_video, video_cover and file_url, and every type sends file_size and databank_id.
     */
    private void AddPicturevideo(int type) {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("type", type+"");
        if(type ==1){
            builder.add("filename", filename);
            builder.add("file_url", file_url);
        }else if(type ==2){
            builder.add("filename", filename_video);
            builder.add("video_cover", video_cover);
            builder.add("file_url", file_url);
        }
        builder.add("file_size", file_size);
        builder.add("databank_id",getIntent().getStringExtra("databank_id") );
        Request request = new Request.Builder().url(Config.AddPictureVideo).post(builder.build()).build();
        // Logs each form field as "name = value" on its own line, then drops the final newline.
        // The form always holds session_id, type, file_size and databank_id, so the builder is
        // never empty when the delete runs.
        if ("POST".equals(request.method())) {
            StringBuilder sb = new StringBuilder();
            if (request.body() instanceof FormBody) {
                FormBody body = (FormBody) request.body();
                for (int j = 0; j < body.size(); j++) {
                    // 会话凭据不写入日志
                    String value = "session_id".equals(body.encodedName(j)) ? "***" : body.encodedValue(j);
                    sb.append(body.encodedName(j) + " = " + value + "\n");
                }
                sb.delete(sb.length() - 1, sb.length());
                Log.v("打印请求参数", "|\nRequestParams:{\n" + sb.toString() + "\n}");
            }
        }
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("request_log", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            jsonObject = new JSONObject(str);
                            Log.v("打印请求参数", JsonFormat.format(str));
                            // Result codes "06" and "03" open the login screen, and "01" shows the
                            // server message and reloads the list. Any other code changes nothing,
                            // so the overlay stays until a later reload hides it.
                            if (jsonObject.optString("resultCode").equals("06")|| jsonObject.optString("resultCode").equals("03")) {
                                FolderDetailsActivity.this.startActivity(new Intent(FolderDetailsActivity.this, LoginActivity.class));
                            } else if (jsonObject.optString("resultCode").equals("01")) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(FolderDetailsActivity.this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                                        GetPictureVideoList();
                                    }
                                });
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
     * Reloads the folder's rows. Any reply other than a login redirect is applied as the list, and
     * a reply without a usable "data" array becomes an empty list that shows the empty view.
     */
    private void GetPictureVideoList() {
        mOkHttpClient = new OkHttpClient();
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("session_id", AppDataCache.getInstance().getSessionId());
        builder.add("databank_id",getIntent().getStringExtra("databank_id") );

        Request request = new Request.Builder().url(Config.GetPictureVideo).post(builder.build()).build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.i("request_log", e.toString());
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String str = response.body().string();

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("GetPictureVideo",   JsonFormat.format(str));
                         try {
                             JSONObject  jsonObject = new JSONObject(str);
                            if (jsonObject.optString("resultCode").equals("06")|| jsonObject.optString("resultCode").equals("03")) {
                                FolderDetailsActivity.this.startActivity(new Intent(FolderDetailsActivity.this, LoginActivity.class));
                            } else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // The refresh indicator stops first, then the shared list
                                        // is replaced. setDataList receives the same instance and
                                        // so only triggers a redraw.
                                        refreshlayout1.finishRefresh();
                                         mDataList.clear();
                                        mDataList.addAll(parserResponse(str));
                                        ll_loadingView.setVisibility(View.GONE);
                                        adapter.setDataList(mDataList);
                                        if(mDataList.size()==0){
                                            ll_enpty.setVisibility(View.VISIBLE);
                                        }else{
                                            ll_enpty.setVisibility(View.GONE);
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
        });
    }
    RelativeLayout ll_loadingView;
    /*** 解析响应结果*/
    public List<Entity_file> parserResponse(String responseJson) {
        // An empty body, a missing "data" key or an empty array give an empty list. Each element
        // is mapped by Gson from JSON keys onto Entity_file field names. If parsing fails partway,
        // the rows read before the failure are still returned.
        List<Entity_file> list = new ArrayList<>();
        Gson gson = new Gson();
        if (StringUtil.isEmpty(responseJson)) {
            return list;
        }
        try {
            JSONObject jo = new JSONObject(responseJson);
            JSONArray ja = jo.optJSONArray("data");
            if (ja == null || ja.length() == 0) {
                return list;
            }
            for (int i = 0; i < ja.length(); i++) {
                JSONObject p = ja.optJSONObject(i);
                list.add(gson.fromJson(p.toString(), Entity_file.class));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    /**
     * One folder row whose field names match the reply's JSON keys. type selects the row's image:
     * 1 picture, 2 video cover, 3 document icon.
     */
    public class Entity_file implements Serializable {
        private String create_time;
        private String databank_id;
        private String file_url;
        private Double file_size;
        private String images;
        private String video_cover;
        private Integer status;
        private String filename;
        private String picturevideo_id;
        private String postfix;

        private Integer type;

        public String getDatabank_id() {
            return databank_id;
        }

        public void setDatabank_id(String databank_id) {
            this.databank_id = databank_id;
        }

        public String getImages() {
            return images;
        }

        public void setImages(String images) {
            this.images = images;
        }

        public String getVideo_cover() {
            return video_cover;
        }

        public void setVideo_cover(String video_cover) {
            this.video_cover = video_cover;
        }

        public String getFile_url() {
            return file_url;
        }

        public void setFile_url(String file_url) {
            this.file_url = file_url;
        }

        public Double getFile_size() {
            return file_size;
        }

        public void setFile_size(Double file_size) {
            this.file_size = file_size;
        }

        public Integer getStatus() {
            return status;
        }

        public void setStatus(Integer status) {
            this.status = status;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public String getCreate_time() {
            return create_time;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public String getPicturevideo_id() {
            return picturevideo_id;
        }

        public void setPicturevideo_id(String picturevideo_id) {
            this.picturevideo_id = picturevideo_id;
        }

        public String getPostfix() {
            return postfix;
        }

        public void setPostfix(String postfix) {
            this.postfix = postfix;
        }

        public Integer getType() {
            return type;
        }

        public void setType(Integer type) {
            this.type = type;
        }
    }
    /**
     * Returns everything after the last "/", so "/sdcard/v/clip.mp4" gives "clip.mp4". It returns
     * null for a path with no slash.
     */
    public String getFileNameWithSuffix(String filePath) {
        // 获取文件名，含后缀
        int start = filePath.lastIndexOf("/");
        if (start != -1) {
            return filePath.substring(start + 1);
        } else {
            return null;
        }
    }
    /**
     * Cuts at the last dot only, so "a.tar.gz" gives "a.tar", a name starting with its only dot
     * gives "", and a name without a dot is returned unchanged.
     */
    private String removeExtension(String s) {
        int i = s.lastIndexOf('.');
        if (i > -1) return s.substring(0, i);
        else return s;
    }
    /**
     * Reads a frame from a remote video with an empty header map. It returns null when the source
     * is rejected with an IllegalArgumentException, and the retriever is released on every path.
     */
    public static Bitmap getNetVideoBitmap(String videoUrl) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            //根据url获取缩略图
            retriever.setDataSource(videoUrl, new HashMap());
            //获得第一帧图片
            bitmap = retriever.getFrameAtTime();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } finally {
            // release() declares IOException from Android 10 on
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Sends the local video file with the token from GetUpToken. On success it builds file_url
     * from the same key that was used for storage and registers the video as type 2; a failed
     * upload does nothing further.
     */
    private void upload(String token) {
        // 重用uploadManager。一般地，只需要创建一个uploadManager对象
        Configuration config = new Configuration.Builder()
                    .connectTimeout(10) // 链接超时
                    .responseTimeout(60) // 服务器响应超时
                    .build();
        // The configuration above is applied only when the manager is first created; later calls
        // reuse the existing one.
        if (uploadManager == null) {
            uploadManager = new UploadManager(config, 3);
        }
        UploadOptions uploadOptions = new UploadOptions(null,null,true, new UpProgressHandler() {
            @Override
            public void progress(String key, double percent) {
                // The fraction is turned into a whole percent for the log, for example 0.456 gives
                // 45.
                int progress =  (int)(percent*100);
                Log.i("qiniutest","percent:"+progress);
            }
        }, null);
        File data = new File(videoPath);

        //上传文件。完成回调
        uploadManager.put(data, "ydx/dataBank/"+filename_video+suffix, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject res) {
                if (info.isOK()) {
                    // file_url reuses filename_video and suffix, so the stored address points at
                    // the same key that was just uploaded.
                    file_url="https://files.example/ydx/dataBank/"+filename_video+suffix;
                    Log.v("upload", file_url);
                    Log.v("upload", key);
                    Log.v("upload", res.toString());

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AddPicturevideo(2);
                        }
                    });
                }
            }
        }, uploadOptions);
    }

}
