/*
 * Robolectric tests for choosing an article's recommended articles and recommended video. details
 * logs in, sets the user's recommend_article value, opens article a102 through
 * ArticleDetailsTest.open and waits until the recommendation label starts with "(1/3)". The
 * article test breaks the backend with Backend.fault around a pull and a confirm, mends it with
 * Backend.mend before each step that must succeed, and checks the selection limit and the stored
 * value. The other tests cover rebuilding the choice screen and uploading a video with its first
 * frame as cover.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.AddRecVideoActivity;
import com.dorsalix.yishi.activity.AddShareArticleActivity;
import com.dorsalix.yishi.activity.ArticleDetailsActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class RecommendTest extends AppTest {

    static ArticleDetailsActivity details(String phone, String recommended) {
        logIn(phone);
        // The value is a list of entries; with "a101,1" the screen starts with one chosen article,
        // which the label's "(1/3)" reflects.
        Backend.store().setUser(phone, "recommend_article", recommended);
        ArticleDetailsActivity a = ArticleDetailsTest.open("a102", 0);
        waitUntil(() -> ArticleDetailsTest.text(a, R.id.tv_recommend_article_).startsWith("(1/3)"));
        return a;
    }

    static void tap(ListView list, int row) {
        // Sends an item click for row through the list's OnItemClickListener, using a freshly
        // inflated row view and id 0.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, 0);
    }

    @Test
    public void upToThreePromotedArticlesAreChosenAsRecommendations() {
        String phone = "13612000031";
        ArticleDetailsActivity a = details(phone, "a101,1");
        // One own article in the MINE classification is added next to the seeded ones, and all
        // four get a share row.
        String own = Backend.store().insert("article", phone, Map.of("articleclassification_id", WriteAndReprintTest.MINE, "title", "我的新品介绍"));
        for (String id : new String[]{"a101", "a102", "a103", own}) {
            Backend.store().insert("sharearticle", phone, Map.of("article_id", id));
        }
        a.findViewById(R.id.ll_tjwz).performClick();
        AddShareArticleActivity add = (AddShareArticleActivity) startNextActivity();
        ListView promoted = add.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.list_view1);
        // Five rows appear for the four shares; row 4 is tapped below as a row whose tap changes
        // nothing.
        waitUntil(() -> promoted.getCount() == 5);
        // a pull to refresh with the connection cut puts the list back in place
        Backend.fault("/app/sharearticle/getList", null);
        // With the list request failing, the pulled list must still return to translationY 0 once
        // the error toast shows.
        pull((View) promoted.getParent(), 100, 400, 600);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && promoted.getTranslationY() == 0);
        assertEquals(0f, promoted.getTranslationY(), 0f);
        Backend.mend();
        TextView confirm = add.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.tv_confirm);
        // The count starts at 1 because a101 was already recommended.
        assertEquals("确定(1)", confirm.getText().toString());
        View blank = promoted.getAdapter().getView(4, null, promoted);
        tap(promoted, 4);
        assertEquals("确定(1)", confirm.getText().toString());
        // Row 4's view is passed as convertView for row 1, so the check mark must be shown on a
        // recycled view too.
        assertEquals(View.VISIBLE, promoted.getAdapter().getView(1, blank, promoted).findViewById(R.id.iv_check).getVisibility());
        tap(promoted, 1);
        tap(promoted, 2);
        // The preselected article plus rows 1 and 2 make three.
        assertEquals("确定(3)", confirm.getText().toString());
        tap(promoted, 0);
        // A fourth pick is refused with a toast, and the stored value below holds only three
        // entries.
        assertEquals("做多3篇文章", ShadowToast.getTextOfLatestToast());
        Backend.fault("/app/user/editRecommend", null);
        confirm.performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the failed save the loading view is hidden and the screen stays open, so confirm
        // can be pressed again.
        assertEquals(View.GONE, add.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.ll_loadingView).getVisibility());
        assertFalse(add.isFinishing());
        Backend.mend();
        confirm.performClick();
        waitUntil(add::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // Three entries joined by ';', each an id followed by ",1".
        assertEquals("a103,1;a102,1;a101,1", Backend.store().user(phone).get("recommend_article"));
    }

    @Test
    public void ownArticlesStayOnTheirTabWhenTheScreenIsRebuiltAndLeavingBeforeTheyArriveIsSafe() {
        String phone = "13612000033";
        logIn(phone);
        Backend.store().insert("article", phone, Map.of("articleclassification_id", WriteAndReprintTest.MINE, "title", "我的开店心得"));
        ActivityController<AddShareArticleActivity> c = Robolectric.buildActivity(AddShareArticleActivity.class,
                new Intent().putExtra("recommend_article", "")).setup();
        c.recreate();
        // Fragment 1 is the tab with the user's own articles; after the rebuild it must show the
        // inserted article first.
        ListView mine = c.get().getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.list_view1);
        waitUntil(() -> mine.getCount() == 2);
        assertEquals("我的开店心得", WriteAndReprintTest.titleAt(mine, 0));
        // As in MaterialsTest, holding the store's monitor keeps responses back while the screen
        // is rebuilt and then destroyed; nothing may throw.
        synchronized (Backend.store()) {
            c.recreate();
            c.pause().stop().destroy();
        }
    }

    @Test
    public void aChosenVideoAndItsFirstFrameBecomeTheRecommendedVideo() throws Exception {
        String phone = "13612000032";
        ArticleDetailsActivity a = details(phone, "a101,1");
        a.findViewById(R.id.ll_tjsp).performClick();
        AddRecVideoActivity add = (AddRecVideoActivity) startNextActivity();
        add.findViewById(R.id.iv_add).performClick();
        File video = new File(add.getCacheDir(), "v.mp4");
        // The frame is registered for the path pick writes to below, since pick names the file
        // after the last segment of "seed/v.mp4".
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        WriteAndReprintTest.pick(add, "seed/v.mp4");
        add.findViewById(R.id.tv_right).performClick();
        waitUntil(add::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Map<String, String> user = Backend.store().user(phone);
        // The uploaded video equals the picked file byte for byte, and a non-empty cover was
        // uploaded with it.
        assertArrayEquals(Files.readAllBytes(video.toPath()), Backend.store().file(user.get("recommend_video")));
        assertTrue(Backend.store().file(user.get("recommend_video_cover")).length > 0);
    }
}
