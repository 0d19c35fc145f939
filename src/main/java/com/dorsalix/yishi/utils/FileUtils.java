/*
 * Captures a View into a bitmap and writes bitmaps as JPEG into the shared DCIM folder, showing a
 * toast with the outcome. On Android 10 and later the image goes through MediaStore with a
 * relative path. Older versions write a file directly and then ask the media scanner to index it.
 */
package com.dorsalix.yishi.utils;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    //把 View 当前的样子画成图片
    public static Bitmap getViewScreenshotForBitmap(View view) {
        // Uses the view's laid-out size. Before layout the width or height is 0, and createBitmap
        // throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    //保存到相册（DCIM）并提示结果
    public static void saveBitmapToDCIM(Context context, Bitmap bitmap) {
        // The millisecond timestamp keeps file names distinct between saves.
        String name = "IMG_" + System.currentTimeMillis() + ".jpg";
        boolean saved = false;
        if (bitmap != null) {
            try {
                OutputStream out;
                File file = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
                    values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                    values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM);
                    Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    // insert returns null when it fails; out then stays null, nothing is written
                    // and saved stays false.
                    out = uri == null ? null : context.getContentResolver().openOutputStream(uri);
                } else {
                    File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    dir.mkdirs();
                    file = new File(dir, name);
                    out = new FileOutputStream(file);
                }
                if (out != null) {
                    // Quality is 100; saved is whatever compress reports.
                    saved = bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                    out.close();
                }
                // file is set only on the pre-Android 10 branch, because MediaStore inserts are
                // indexed without a scan.
                if (file != null) {
                    MediaScannerConnection.scanFile(context, new String[]{file.getAbsolutePath()}, null, null);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // The toast shows in every case, including a null bitmap, which reports failure.
        Toast.makeText(context, saved ? "已保存到相册" : "保存失败", Toast.LENGTH_SHORT).show();
    }
}
