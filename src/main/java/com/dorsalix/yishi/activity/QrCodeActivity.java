/*
 * Shows a QR code that encodes a cached register URL followed by the user id, laid over a
 * background image sized to the screen, and lets the user share or save the combined view.
 * onCreate binds the views, encodes the code and calls adjust() to size the background and
 * position the code. onClick then routes the back, WeChat chat, Moments and save buttons. Both
 * share paths open a BottomDialog_Share2, copy a promotional text to the clipboard, screenshot
 * rlCode and send it through the api created in onCreate, differing only in target scene; saving
 * screenshots the same layout after a storage permission check.
 */
package com.dorsalix.yishi.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.base.BaseActivity;
import com.dorsalix.yishi.custom.PermissionHelper;
import com.dorsalix.yishi.utils.FileUtils;
import com.dorsalix.yishi.utils.PermissionUtils;
import com.dorsalix.yishi.utils.QRCodeEncoder;
import com.dorsalix.yishi.utils.ScreenUtil;
import com.dorsalix.yishi.utils.UtilsStyle;
import com.dorsalix.yishi.widget.BottomDialog_Share2;
import com.orhanobut.hawk.Hawk;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

//个人中心注册二维码页面
public class QrCodeActivity extends BaseActivity implements View.OnClickListener  {
    ImageView ivQrCode;
    ImageView ivImage;
    RelativeLayout rlCode;

    BottomDialog_Share2 bottomDialog_share2;
    /**
     * Target WeChat scene for the next share; each share branch overwrites it just before building
     * its request, so the Timeline value here is only the starting default.
     */
    private int mTargetScene=SendMessageToWX.Req.WXSceneTimeline;

    private IWXAPI api;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        ivQrCode=findViewById(R.id.iv_qr_code);
        ivImage=findViewById(R.id.iv_image);
        rlCode=findViewById(R.id.rl_code);

      // The QR payload is the two cached strings joined with no separator, so the id is appended
      // directly to whatever register_url holds.
      String url=  AppDataCache.getInstance().getString("register_url")+ AppDataCache.getInstance().getString("appuser_id");

        Log.e("hehe", "proUrl:" + url);

        ivQrCode.setImageBitmap(QRCodeEncoder.syncEncodeQRCode(url, 140));

        findViewById(R.id.iv_back).setOnClickListener(this);
        findViewById(R.id.ll_wx).setOnClickListener(this);
        findViewById(R.id.ll_pyq).setOnClickListener(this);
        findViewById(R.id.ll_bc).setOnClickListener(this);
        // Must run after the views are bound, because it reads and rewrites their layout params.
        adjust();
    }

    /**
     * Sizes ivImage to the screen width minus 40dp at a fixed 963:1411 width-to-height ratio, then
     * moves ivQrCode's top-left corner 39dp up and left of the point at 75.5% of the image width
     * and 84.5% of its height. Integer maths truncates each step: with a 960px image width the
     * height is 960*1411/963 = 1406, the top margin 1406*169/200 = 1188 minus dip2px(39), and the
     * left margin 960*151/200 = 724 minus dip2px(39).
     */
    private void adjust() {
        int width=ScreenUtil.dip2px(40);
        int imageWidth=ScreenUtil.getScreenWidth()-width;

        int height=imageWidth*1411/963;

        // The cast requires ivImage's parent to be a RelativeLayout; setLayoutParams is then
        // called so the new size takes effect.
        RelativeLayout.LayoutParams layoutParams= (RelativeLayout.LayoutParams) ivImage.getLayoutParams();
        layoutParams.width=imageWidth;
        layoutParams.height=height;
        ivImage.setLayoutParams(layoutParams);

        // 78/2 is integer division, so 39dp is subtracted.
        int topl=height*169/200-ScreenUtil.dip2px(78/2);

        int wl=imageWidth*151/200-ScreenUtil.dip2px(78/2);

        RelativeLayout.LayoutParams layoutParams2= (RelativeLayout.LayoutParams) ivQrCode.getLayoutParams();
        layoutParams2.setMargins(wl,topl,0,0);
        ivQrCode.setLayoutParams(layoutParams2);

    }

    @Override
    protected void onStart() {
        super.onStart();
        UtilsStyle.setStatusBarMode(this, false);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //返回
            case R.id.iv_back:
                finish();
                break;

            //朋友圈
            case R.id.ll_pyq:
                // Moments share: the dialog acts only when its ll_pengyouquan item is tapped; any
                // other id just dismisses it.
                bottomDialog_share2=  new BottomDialog_Share2(this, new BottomDialog_Share2.ClickListener() {
                    @Override
                    public void onClick(int id) {
                        bottomDialog_share2.dismiss();
                        if (id == R.id.ll_pengyouquan) {
                            // Puts the promotional text on the clipboard so it can be pasted
                            // alongside the shared image.
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                             String str = "提供全国各地各行业精准客源，一键采集，一键导出到通讯录，一键导出表格，一键群发短信，一键添加微信！扫码下载体验！";
                            // 将文本内容放到系统剪贴板里。
                            cmb.setPrimaryClip(ClipData.newPlainText("mail and password", str));
                            mTargetScene = SendMessageToWX.Req.WXSceneTimeline;
                            // Captures rlCode as drawn, so the shared image holds both the
                            // background and the QR code at their adjusted positions.
                            Bitmap bmp = FileUtils.getViewScreenshotForBitmap(rlCode);
                            WXImageObject imageObject = new WXImageObject(bmp);

                            WXMediaMessage mediaMessage = new WXMediaMessage();
                            mediaMessage.mediaObject = imageObject;
                            //设置缩略图
                            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 250 , 250, true);
                            // The thumbnail is scaled before the full bitmap is recycled, because
                            // a recycled bitmap can no longer be read; keep this order.
                            bmp.recycle();
                            mediaMessage.thumbData = ArticleDetailsActivity.bmpToByteArray(thumbBitmap, true);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("img");
                            req.message = mediaMessage;
                            req.scene = mTargetScene;
                            api.sendReq(req);
                        }
                    }
                });
                bottomDialog_share2.show();
                break;
            //微信
            case R.id.ll_wx:
                // Chat share: the same steps as the Moments branch, except that it sets
                // WXSceneSession instead of WXSceneTimeline.
                bottomDialog_share2=  new BottomDialog_Share2(this, new BottomDialog_Share2.ClickListener() {
                    @Override
                    public void onClick(int id) {
                        bottomDialog_share2.dismiss();
                        if (id == R.id.ll_pengyouquan) {
                            ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                            String str = "提供全国各地各行业精准客源，一键采集，一键导出到通讯录，一键导出表格，一键群发短信，一键添加微信！扫码下载体验！";
                            // 将文本内容放到系统剪贴板里。
                            cmb.setPrimaryClip(ClipData.newPlainText("mail and password", str));
                            mTargetScene = SendMessageToWX.Req.WXSceneSession;
                            Bitmap bmp = FileUtils.getViewScreenshotForBitmap(rlCode);
                            WXImageObject imageObject = new WXImageObject(bmp);

                            WXMediaMessage mediaMessage = new WXMediaMessage();
                            mediaMessage.mediaObject = imageObject;
                            //设置缩略图
                            Bitmap thumbBitmap = Bitmap.createScaledBitmap(bmp, 250 , 250, true);
                            bmp.recycle();
                            mediaMessage.thumbData = ArticleDetailsActivity.bmpToByteArray(thumbBitmap, true);
                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            req.transaction = buildTransaction("img");
                            req.message = mediaMessage;
                            req.scene = mTargetScene;
                            api.sendReq(req);
                        }
                    }
                });
                bottomDialog_share2.show();
                break;

            //保存
            case R.id.ll_bc:

                // From Android 13 the check uses READ_MEDIA_IMAGES, earlier versions
                // WRITE_EXTERNAL_STORAGE. When the permission is missing and the Hawk flag records
                // an earlier denial, the settings dialog is shown directly instead of asking
                // again; with no flag stored Hawk.get returns false and the request path runs.
                if (ContextCompat.checkSelfPermission(this, Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                        PackageManager.PERMISSION_GRANTED && Hawk.get("android.permission-group.STORAGE" ,false)) {
                    PermissionHelper.showPermissionDialog(this, "存储");
                } else {
                    // On grant the rlCode screenshot is written to DCIM; on denial the dialog is
                    // shown and the flag is set, so later taps skip the request.
                    PermissionUtils.permission("android.permission-group.STORAGE").
                            callback(new PermissionUtils.SimpleCallback() {
                                @Override
                                public void onGranted() {


                                    Bitmap bitmap= FileUtils.getViewScreenshotForBitmap(rlCode);
                                    FileUtils.saveBitmapToDCIM(QrCodeActivity.this,bitmap);
                                }

                                @Override
                                public void onDenied() {
                                    PermissionHelper.showPermissionDialog(QrCodeActivity.this, "存储");
                                    Hawk.put("android.permission-group.STORAGE",true);
                                }
                            }).request();
                }
                break;
        }
    }


    /**
     * Builds a transaction id from the type followed by the current epoch milliseconds, e.g. "img"
     * plus the digits; a null type yields the digits alone.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
