/*
 * Opens QrCodeActivity for a logged-in user with register_url cached, then checks the invite QR
 * code it draws, sharing the poster to a WeChat chat, and saving it once storage permission is
 * granted.
 */
package com.dorsalix.yishi.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.QrCodeActivity;
import com.dorsalix.yishi.base.AppDataCache;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stub.backend.Backend;

public class QrCodeTest extends AccountTest {
    /**
     * Built anew before every test, so each starts on an untouched screen.
     */
    private Activity qr;

    @Before
    public void openMyInviteQrCode() {
        logIn("13700110101");
        AppDataCache.getInstance().putString("register_url", "https://app.example/static/app/dist/#/register?inviter_id=");
        qr = Robolectric.buildActivity(QrCodeActivity.class).setup().get();
    }

    @Test
    public void theQrCodeCarriesMyRegisterLink() throws Exception {
        // The drawn bitmap is decoded back with ZXing: its pixels feed a luminance source, are
        // binarized and read as a QR code, and the text must equal register_url plus the user's
        // appuser_id.
        Bitmap code = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int w = code.getWidth(), h = code.getHeight();
        int[] pixels = new int[w * h];
        code.getPixels(pixels, 0, w, 0, 0, w, h);
        String read = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)))).getText();
        assertEquals("https://app.example/static/app/dist/#/register?inviter_id=" + Backend.store().user("13700110101").get("appuser_id"), read);
    }

    @Test
    public void sharePosterToAWeChatChat() {
        WXAPIFactory.lastReq = null;
        tap(qr, R.id.ll_wx);
        // ll_pengyouquan in the share dialog sends a request with scene WXSceneSession and copies
        // the promotion text to the clipboard.
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pengyouquan).performClick();
        SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        ClipboardManager clip = qr.getSystemService(ClipboardManager.class);
        assertEquals("提供全国各地各行业精准客源，一键采集，一键导出到通讯录，一键导出表格，一键群发短信，一键添加微信！扫码下载体验！",
                clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void savePosterToTheGalleryOnceStorageIsAllowed() {
        String[] storage = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        tap(qr, R.id.ll_bc);
        // The first tap opens a permission screen answered with both permissions denied, request
        // code 1; once the application grants them, the second tap saves and toasts 已保存到相册.
        startNextActivity().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        tap(qr, R.id.ll_bc);
        assertEquals("已保存到相册", toast());
    }
}
