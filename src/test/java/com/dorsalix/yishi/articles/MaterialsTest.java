/*
 * Robolectric tests for the material screens: video and picture material tabs, playing and
 * downloading a video, saving a poster to the album, and the copy card notice. Each test builds an
 * activity, uses waitUntil to wait until the stub backend's data has reached the tabs or grids,
 * and then clicks views. It then checks the started intent, the latest toast, the downloaded bytes
 * or the content-resolver inserts. The tests that save call grantStorage just before the save
 * click.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.CopyCardActivity;
import com.dorsalix.yishi.activity.PictureMaterialActivity;
import com.dorsalix.yishi.activity.PosterActivity;
import com.dorsalix.yishi.activity.VideoDetailsActivity;
import com.dorsalix.yishi.activity.VideoMaterialActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import cc.shinichi.library.ImagePreview;
import cc.shinichi.library.view.ImagePreviewActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.backend.Backend;

public class MaterialsTest extends AppTest {

    /**
     * URL of the seed video behind the first video material. The first test expects it as the
     * "url" extra, and the download test registers it with ShadowMediaPlayer and compares the
     * saved bytes with the store's file for it.
     */
    static final String VIDEO = "https://backend.example/files/seed/v.mp4";

    /**
     * Reads the grid inside the fragment at position tab among the activity's fragments, so the
     * tests treat fragment order as tab order; the fragment's view must already exist.
     */
    static GridView grid(FragmentActivity a, int tab) {
        return a.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.lv_listView);
    }

    static String tabText(TabLayout tabs, int i) {
        return tabs.getTabAt(i).getText().toString();
    }

    /**
     * Grants the Android 13 media read permissions on the shadow application; the download and
     * poster tests call it right before clicking save.
     */
    static void grantStorage() {
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO);
    }

    @Test
    public void videoMaterialsOfATypeOpenTheirVideo() {
        VideoMaterialActivity a = Robolectric.buildActivity(VideoMaterialActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.mSubTabLayout);
        // The wait covers both the tab count and the rows of the first grid, because the asserts
        // below read both.
        waitUntil(() -> tabs.getTabCount() == 2 && grid(a, 0).getCount() == 2);
        assertEquals("产品展示", tabText(tabs, 0));
        assertEquals("门店宣传", tabText(tabs, 1));
        GridView grid = grid(a, 0);
        // getView with a null convertView inflates a fresh row, so the title is read from a new
        // view rather than from an on-screen child.
        assertEquals("新品开箱", ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.xingming)).getText().toString());
        // The click goes to the cover image of that detached row; its listener is what starts the
        // details screen checked below.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_cover).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(VideoDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(VIDEO, next.getStringExtra("url"));
    }

    @Test
    public void videoMaterialsAreShownAgainAfterRotationAndLeavingBeforeTheyArriveIsSafe() throws InterruptedException {
        ActivityController<VideoMaterialActivity> c = Robolectric.buildActivity(VideoMaterialActivity.class).setup();
        // Both fragments and the first grid's two rows must be in place before recreate, so that
        // the rebuild happens after a finished load.
        waitUntil(() -> c.get().getSupportFragmentManager().getFragments().size() == 2 && grid(c.get(), 0).getCount() == 2);
        // recreate replaces the activity instance, so every later read goes through c.get() and
        // the new grid must be filled again.
        c.recreate();
        waitUntil(() -> grid(c.get(), 0).getCount() == 2);
        assertEquals(2, grid(c.get(), 0).getCount());
        // the user opens the screen again and leaves it while its grids are still on their way: the backend,
        // held here, lets the tab list through but no grid
        synchronized (Backend.store()) {
            ActivityController<VideoMaterialActivity> again = Robolectric.buildActivity(VideoMaterialActivity.class).setup();
            // Object.wait gives up the store's monitor for up to 100 ms per round, at most 100
            // rounds (about 10 s), and idle() runs what was posted to the main thread; the loop
            // ends once two fragments exist.
            for (int i = 0; i < 100 && again.get().getSupportFragmentManager().getFragments().size() < 2; i++) {
                Backend.store().wait(100);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Destroy runs while still inside the lock, so the grids' answers can only arrive
            // after the activity is gone; the test passes if nothing throws.
            again.pause().stop().destroy();
        }
    }

    @Test
    public void videoDetailsPlaysToTheEndAndDownloadsTheVideo() throws Exception {
        // MediaInfo(1000, 0) gives the video a 1000 ms duration and no preparation delay, so
        // idling the looper for 1500 ms plays it past its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(VIDEO), new ShadowMediaPlayer.MediaInfo(1000, 0));
        VideoDetailsActivity a = Robolectric.buildActivity(VideoDetailsActivity.class, new Intent().putExtra("url", VIDEO)).setup().get();
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        // Playing to the end is seen as a broadcast with action "END".
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(i -> "END".equals(i.getAction())));
        grantStorage();
        // Download checks run against mounted external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        a.findViewById(R.id.tv_download).performClick();
        // The download finishes asynchronously, so the test waits for the "保存成功" toast before
        // reading the file.
        waitUntil(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // The video is expected under the app's files directory as lfmf/lfmf.mp4, byte for byte
        // equal to the backend's seed file.
        File saved = new File(a.getFilesDir(), "lfmf/lfmf.mp4");
        assertArrayEquals(Backend.store().file(VIDEO), Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void pictureMaterialsOfATypeOpenInThePreview() {
        PictureMaterialActivity a = Robolectric.buildActivity(PictureMaterialActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.mSubTabLayout);
        // The first picture tab holds exactly one material.
        waitUntil(() -> tabs.getTabCount() == 2 && grid(a, 0).getCount() == 1);
        assertEquals("节日海报", tabText(tabs, 0));
        assertEquals("励志语录", tabText(tabs, 1));
        GridView grid = grid(a, 0);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.iv_cover).performClick();
        assertEquals(ImagePreviewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // ImagePreview is a shared instance, so the list it holds after the click shows which URL
        // was handed to the preview.
        assertEquals("https://backend.example/files/seed/b.png", ImagePreview.getInstance().getImageList().get(0));
    }

    @Test
    public void postersOfTheChosenTypeAreShownAndOneIsSavedToTheAlbum() {
        logIn("13612000051");
        PosterActivity a = Robolectric.buildActivity(PosterActivity.class).setup().get();
        TabLayout tabs = a.findViewById(R.id.mSubTabLayout);
        GridView grid = a.findViewById(R.id.gv_poster);
        waitUntil(() -> tabs.getTabCount() == 2 && grid.getCount() == 2);
        tabs.getTabAt(1).select();
        // getChildAt below needs a laid-out child, so the wait also requires getChildCount to be 1
        // and not just the adapter count.
        waitUntil(() -> grid.getCount() == 1 && grid.getChildCount() == 1);
        assertEquals("促销", tabText(tabs, 1));
        grantStorage();
        grid.getChildAt(0).findViewById(R.id.tv_save).performClick();
        assertEquals("已保存到相册", ShadowToast.getTextOfLatestToast());
        // The album save is checked through the first insert into the external images URI; its
        // RELATIVE_PATH must be DCIM.
        ContentValues saved = shadowOf(a.getContentResolver()).getInsertStatements().stream()
                .filter(s -> s.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI))
                .map(ShadowContentResolver.InsertStatement::getContentValues).findFirst().get();
        assertEquals(Environment.DIRECTORY_DCIM, saved.getAsString(MediaStore.Images.Media.RELATIVE_PATH));
    }

    @Test
    public void copyCardRowsShowTheirPlaceholderNotice() {
        CopyCardActivity a = Robolectric.buildActivity(CopyCardActivity.class).setup().get();
        a.findViewById(R.id.ll_rl).performClick();
        // The notice appears asynchronously; any toast ends the wait and its text must be "3".
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }
}
