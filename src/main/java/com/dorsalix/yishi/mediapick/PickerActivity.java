/*
 * Runs without a layout as a bridge between MediaPicker and the system picker. onCreate launches
 * ACTION_GET_CONTENT, onActivityResult gathers the chosen URIs, and a background thread copies
 * each one into the cache directory. When copying ends, the UI thread sets the MediaEntity list as
 * the result and finishes, so the caller receives only local file paths. A cancel or missing data
 * finishes without setResult, which reports RESULT_CANCELED.
 */
package com.dorsalix.yishi.mediapick;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;

import com.dorsalix.yishi.mediapick.entity.MediaEntity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 没有界面：打开系统的图片/视频选择器，把选中的文件复制到缓存目录（调用方按文件路径处理），
 * 再以 MediaEntity 列表交回给 MediaPicker 的调用方。
 */
public class PickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Launches only on first creation. After a recreation the earlier picker request is still
        // pending, and its result comes back here.
        if (savedInstanceState == null) {
            // Multiple selection is requested only when the limit is above 1; a missing limit
            // extra counts as 1.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT)
                    .setType(getIntent().getIntExtra(MediaPicker.EXTRA_MEDIA_TYPE, 1) == 2 ? "video/*" : "image/*")
                    .addCategory(Intent.CATEGORY_OPENABLE)
                    .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, getIntent().getIntExtra(MediaPicker.EXTRA_MAX_PICK_NUM, 1) > 1);
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            finish();
            return;
        }
        List<Uri> uris = new ArrayList<>();
        ClipData clip = data.getClipData();
        // Without ClipData the single chosen item is in getData.
        if (clip == null) {
            uris.add(data.getData());
        } else {
            int max = getIntent().getIntExtra(MediaPicker.EXTRA_MAX_PICK_NUM, 1);
            // Items beyond the limit are dropped: with a limit of 3 and 5 chosen, only the first 3
            // are copied.
            for (int i = 0; i < clip.getItemCount() && i < max; i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        }
        // 视频可能很大，复制放在工作线程
        new Thread(() -> {
            ArrayList<MediaEntity> list = new ArrayList<>();
            for (Uri uri : uris) {
                try {
                    // A failed copy is logged and skipped, so the result can hold fewer items than
                    // were chosen.
                    list.add(copy(uri));
                } catch (IOException e) {
                    Log.e("PickerActivity", "复制失败 " + uri, e);
                }
            }
            // setResult and finish run on the UI thread, and only after every copy has been
            // attempted.
            runOnUiThread(() -> {
                setResult(RESULT_OK, new Intent().putExtra(MediaPicker.EXTRA_RESULT, list));
                finish();
            });
        }).start();
    }

    private MediaEntity copy(Uri uri) throws IOException {
        // The last path segment serves as the name when the provider returns no display name.
        String name = uri.getLastPathSegment();
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                name = cursor.getString(0);
            }
        }
        File dir = new File(getCacheDir(), "media_pick");
        dir.mkdirs();
        // A second pick with the same display name overwrites the earlier copy in media_pick.
        File file = new File(dir, name);
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        }
        // The size is the length of the written copy in bytes.
        return new MediaEntity(file.getAbsolutePath(), name, file.length());
    }
}
