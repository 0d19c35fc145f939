/*
 * Covers four video tools against Robolectric shadows and the stub backend. These are link
 * extraction with a failing and a working share text, changing a picked clip's MD5, a download
 * gated by storage permission and a backend fault, and compression into the gallery. The media
 * facts a screen reads, such as duration, bitrate, size and a frame, are registered with
 * ShadowMediaPlayer or ShadowMediaMetadataRetriever before the file is picked. They are keyed by
 * the copy under cacheDir/media_pick, which is where the picked file is expected to land. Results
 * are read back from toasts, dialogs, files in app storage and the MediaStore through
 * galleryVideo.
 */
package com.dorsalix.yishi.crm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.LinksExtractorActivity;
import com.dorsalix.yishi.activity.MD5Activity;
import com.dorsalix.yishi.activity.VideoCompressActivity;
import com.dorsalix.yishi.activity.VideoDetailsActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.backend.Backend;

public class VideoToolsTest extends Flows {

    static String text(Activity a, int id) {
        // Throws ClassCastException if the id belongs to a view that is not a TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Writes the bytes to cacheDir/name, replacing any earlier file, and returns it for pick. The
     * bytes are not a playable video; the registered shadow metadata stands in for what a decoder
     * would report.
     */
    static File video(Activity a, String name, byte[] bytes) throws Exception {
        File f = new File(a.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    @Test
    public void extractVideoFromSharedLinkThenClearRecords() {
        logIn("16000000061");
        Activity links = Robolectric.buildActivity(LinksExtractorActivity.class).setup().get();
        ListView rows = links.findViewById(R.id.lv_listView);
        // The empty placeholder shows before any record exists.
        waitUntil(() -> links.findViewById(R.id.ll_enpty).getVisibility() == View.VISIBLE);
        ((EditText) links.findViewById(R.id.et_url)).setText("看看这个 https://v.douyin.example/nothing/ 复制打开");
        links.findViewById(R.id.tv_extract).performClick();
        waitUntil(() -> "解析失败，请检查链接".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) links.findViewById(R.id.et_url)).setText("新品开箱 https://v.douyin.example/AbC123/ 复制此链接，打开抖音");
        links.findViewById(R.id.tv_extract).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("解析成功", ShadowToast.getTextOfLatestToast());
        assertEquals("新品开箱", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.tv_title)).getText().toString());
        rows.performItemClick(null, 0, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), play.getComponent().getClassName());
        // The row opens the player with the video URL the backend returned for the link, not the
        // share link itself.
        assertEquals("https://backend.example/files/seed/v.mp4", play.getStringExtra("url"));

        // The right action opens a confirmation dialog; confirming it clears every record and
        // brings the empty placeholder back.
        links.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, links.findViewById(R.id.ll_enpty).getVisibility());
    }

    @Test
    public void changeAVideosMd5() throws Exception {
        Activity md5 = Robolectric.buildActivity(MD5Activity.class).setup().get();
        // Starting before any video is picked only shows a toast and opens no dialog.
        md5.findViewById(R.id.tv_kscl).performClick();
        assertEquals("请选择视频", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        String picked = new File(new File(md5.getCacheDir(), "media_pick"), "clip.mp4").getAbsolutePath();
        // Gives the player a 3000 ms duration with no preparation delay for the copied path, so
        // the picked clip can be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(picked), new ShadowMediaPlayer.MediaInfo(3000, 0));
        pick(md5, video(md5, "clip.mp4", "ftypisom clip bytes".getBytes()));
        String before = text(md5, R.id.tv_md5);
        // The label is the heading, a newline, then 32 lowercase hex digits of the digest.
        assertTrue(before, before.matches("修改之前的MD5值\n[0-9a-f]{32}"));

        md5.findViewById(R.id.tv_kscl).performClick();
        String after = text(md5, R.id.tv_md2);
        assertTrue(after, after.matches("修改之后的MD5值\n[0-9a-f]{32}"));
        // Comparing from the newline on compares only the digests, since the two headings always
        // differ.
        assertNotEquals(before.substring(before.indexOf('\n')), after.substring(after.indexOf('\n')));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The gallery entry titled clip.mp4 must hold exactly the bytes now at the picked path.
        assertArrayEquals(Files.readAllBytes(new File(picked).toPath()), galleryVideo(md5, "clip.mp4"));
    }

    @Test
    public void downloadAVideoOnceStorageIsAllowedInSettings() throws Exception {
        // The download path requires external storage to report as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String url = "https://backend.example/files/seed/v.mp4";
        // Registers a duration for the remote URL so the details screen's player can prepare it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(3000, 0));
        Activity video = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent().putExtra("url", url)).setup().get();
        video.findViewById(R.id.tv_download).performClick();
        String[] storage = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
        // The first tap starts the permission screen, which is answered as denied for both media
        // permissions.
        startNextActivity().onRequestPermissionsResult(1, storage, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);

        // With this path faulted, the download is expected to end in 下载失败 and to close its
        // progress dialog.
        Backend.fault("/files/seed/v.mp4", null);
        video.findViewById(R.id.tv_download).performClick();
        waitUntil(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Backend.mend lifts the fault, so the third tap downloads for real.
        Backend.mend();
        video.findViewById(R.id.tv_download).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The saved file at filesDir/lfmf/lfmf.mp4 must match the backend's bytes for that URL.
        assertArrayEquals(Backend.store().file(url), Files.readAllBytes(new File(video.getFilesDir(), "lfmf/lfmf.mp4").toPath()));
    }

    @Test
    public void compressAVideoIntoTheGallery() throws Exception {
        Activity compress = Robolectric.buildActivity(VideoCompressActivity.class).setup().get();
        byte[] bytes = "ftypisom long video".getBytes();
        File picked = new File(new File(compress.getCacheDir(), "media_pick"), "trip.mp4");
        DataSource source = DataSource.toDataSource(compress, Uri.fromFile(picked));
        // A bitrate of 4000000 is expected to display as 4000000 / 1000000 = 4.0, hence 码率：4.0M.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_BITRATE, "4000000");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "1920");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "1080");
        // Registers a 64x36 frame at time 1 so that the screen can extract a preview frame.
        ShadowMediaMetadataRetriever.addFrame(source, 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        pick(compress, video(compress, "trip.mp4", bytes));
        assertEquals("码率：4.0M", text(compress, R.id.tv_btl));

        compress.findViewById(R.id.tv_kscj).performClick();
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The output is expected in the gallery under the title scale_video, with the input bytes
        // unchanged.
        assertArrayEquals(bytes, galleryVideo(compress, "scale_video"));
    }

    /** The bytes of the first video in the gallery (MediaStore), which must carry this title. */
    static byte[] galleryVideo(Activity a, String title) throws Exception {
        // No selection or sort order is given, so this reads whichever row the provider returns
        // first; the tests insert one video each.
        try (Cursor gallery = a.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.TITLE}, null, null, null)) {
            // Fails the test when the gallery holds no video at all.
            assertTrue(gallery.moveToFirst());
            assertEquals(title, gallery.getString(1));
            // Builds the content URI from the row's _id and reads the whole stream into memory.
            try (InputStream in = a.getContentResolver().openInputStream(
                    ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, gallery.getLong(0)))) {
                return in.readAllBytes();
            }
        }
    }
}
