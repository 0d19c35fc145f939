/*
 * Robolectric tests for writing an article, reprinting one from a link in two steps, a missing
 * cover, network faults and an unknown link. pick answers a pending media pick request with a seed
 * file copied into the cache. articlesWithOneOfMine opens the article list with one own article,
 * so a newly published one makes the own list two rows long. The tests check the article rows
 * stored for the phone, the bytes behind cover_img, and the toasts and loading views on failure.
 * Backend.fault breaks one endpoint; Backend.mend restores it before the next call that must
 * succeed.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.ArticleActivity;
import com.dorsalix.yishi.activity.ReprintedArticles2Activity;
import com.dorsalix.yishi.activity.ReprintedArticlesActivity;
import com.dorsalix.yishi.activity.WriteAnArticleActivity;
import com.dorsalix.yishi.mediapick.entity.MediaEntity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class WriteAndReprintTest extends AppTest {

    /**
     * Classification id given to the user's own articles; rows with it are listed in
     * ArticleListTest.list(a, 2).
     */
    static final String MINE = "0eea95b54f674c7ba94e95e8a1c31df6";

    /** Answers the MediaPicker the activity opened with a file copied from the backend's seed files. */
    static File pick(Activity a, String seed) throws IOException {
        // getNextStartedActivityForResult consumes the pending pick request, so the caller must
        // click the add button first or asked is null.
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        // The cache file takes the seed's last path segment as its name, e.g. "seed/b.png" becomes
        // "b.png".
        File file = new File(a.getCacheDir(), seed.substring(seed.lastIndexOf('/') + 1));
        Files.write(file.toPath(), Backend.store().file(seed));
        // The result holds one MediaEntity built from the copied file's path, name and length.
        ArrayList<MediaEntity> list = new ArrayList<>(List.of(new MediaEntity(file.getPath(), file.getName(), file.length())));
        // Delivered as RESULT_OK with the list under "select_result".
        shadowOf(a).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().putExtra("select_result", list));
        return file;
    }

    static ArticleActivity articlesWithOneOfMine(String phone) {
        logIn(phone);
        Backend.store().insert("article", phone, Map.of("articleclassification_id", MINE, "title", "早先写的", "type", "1"));
        ArticleActivity a = ArticleListTest.openArticles();
        // The own list must hold just the inserted article before the test adds another.
        waitUntil(() -> ArticleListTest.list(a, 2).getCount() == 1);
        return a;
    }

    static String titleAt(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void newArticleWithUploadedCoverIsPublishedAndListed() throws IOException {
        String phone = "13612000021";
        ArticleActivity a = articlesWithOneOfMine(phone);
        a.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_qq).performClick();
        WriteAnArticleActivity w = (WriteAnArticleActivity) startNextActivity();
        ((EditText) w.findViewById(R.id.et_title)).setText("开业三天的引流计划");
        ((EditText) w.findViewById(R.id.et_content)).setText("第一天到店礼");
        w.findViewById(R.id.iv_add).performClick();
        File cover = pick(w, "seed/b.png");
        // Publishing waits until the picked cover is shown in the image view.
        waitUntil(() -> ((ImageView) w.findViewById(R.id.imageView)).getDrawable() != null);
        w.findViewById(R.id.tv_right).performClick();
        waitUntil(w::isFinishing);
        Map<String, String> row = Backend.store().rows("article", phone).get(0);
        assertEquals("开业三天的引流计划", row.get("title"));
        // cover_img holds a stored file key whose bytes equal the picked cover.
        assertArrayEquals(Files.readAllBytes(cover.toPath()), Backend.store().file(row.get("cover_img")));
        ListView mine = ArticleListTest.list(a, 2);
        waitUntil(() -> mine.getCount() == 2);
        // The new article is listed first, ahead of the older own one.
        assertEquals("开业三天的引流计划", titleAt(mine, 0));
    }

    @Test
    public void articleIsReprintedFromALink() throws IOException {
        String phone = "13612000022";
        ArticleActivity a = articlesWithOneOfMine(phone);
        a.findViewById(R.id.tv_right).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_facebook).performClick();
        ReprintedArticlesActivity step1 = (ReprintedArticlesActivity) startNextActivity();
        ((EditText) step1.findViewById(R.id.et_url)).setText("好文推荐 https://news.example/a/201");
        step1.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> shadowOf(step1).peekNextStartedActivity() != null);
        ReprintedArticles2Activity step2 = (ReprintedArticles2Activity) startNextActivity();
        // The source is prefilled from the fetched article and then edited by hand.
        assertEquals("零售观察", ((EditText) step2.findViewById(R.id.et_laiyuan)).getText().toString());
        ((EditText) step2.findViewById(R.id.et_laiyuan)).setText("零售观察精选");
        ImageView cover = step2.findViewById(R.id.imageView);
        waitUntil(() -> cover.getDrawable() != null);
        // The drawable loaded from the fetched cover is kept so that the wait below can tell when
        // the picked image has replaced it.
        Drawable given = cover.getDrawable();
        step2.findViewById(R.id.iv_add).performClick();
        pick(step2, "seed/a.png");
        waitUntil(() -> cover.getDrawable() != null && cover.getDrawable() != given);
        step2.findViewById(R.id.tv_hqwz).performClick();
        // Publishing from step 2 also finishes step 1.
        waitUntil(step1::isFinishing);
        assertTrue(step2.isFinishing());
        Map<String, String> row = Backend.store().rows("article", phone).get(0);
        assertEquals("门店引流的五个小方法", row.get("title"));
        assertEquals("https://news.example/a/201", row.get("source_url"));
        assertEquals("零售观察精选", row.get("article_source"));
        // The stored cover is a new upload and not the fetched article's image.
        assertNotEquals("https://backend.example/files/seed/b.png", row.get("cover_img"));
        assertNotNull(Backend.store().file(row.get("cover_img")));
        ListView mine = ArticleListTest.list(a, 2);
        waitUntil(() -> mine.getCount() == 2);
        assertEquals("门店引流的五个小方法", titleAt(mine, 0));
    }

    @Test
    public void articleWithoutCoverIsNotSent() {
        String phone = "13612000023";
        logIn(phone);
        WriteAnArticleActivity w = Robolectric.buildActivity(WriteAnArticleActivity.class).setup().get();
        ((EditText) w.findViewById(R.id.et_title)).setText("没有封面");
        w.findViewById(R.id.tv_right).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择封面图片", ShadowToast.getTextOfLatestToast());
        assertFalse(w.isFinishing());
        // Reset so the next wait can't be met by the toast from the write screen.
        ShadowToast.reset();
        // Step 2 is built with no intent extras and no cover picked.
        ReprintedArticles2Activity step2 = Robolectric.buildActivity(ReprintedArticles2Activity.class).setup().get();
        step2.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("请选择封面图片", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("article", phone).isEmpty());
    }

    @Test
    public void reprintingOnABrokenNetworkSaysSoAndFreesEachStep() {
        String phone = "13612000025";
        logIn(phone);
        ReprintedArticlesActivity step1 = Robolectric.buildActivity(ReprintedArticlesActivity.class).setup().get();
        ((EditText) step1.findViewById(R.id.et_url)).setText("https://news.example/a/201");
        Backend.fault("/app/article/getArticle", null);
        step1.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        // The failed fetch hides the loading view again.
        assertEquals(View.GONE, step1.findViewById(R.id.ll_loadingView).getVisibility());
        Backend.mend();
        // A fresh step 1 after mend, so the fetch succeeds and step 2 opens.
        ReprintedArticlesActivity again = Robolectric.buildActivity(ReprintedArticlesActivity.class).setup().get();
        ((EditText) again.findViewById(R.id.et_url)).setText("https://news.example/a/201");
        again.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> shadowOf(again).peekNextStartedActivity() != null);
        ReprintedArticles2Activity step2 = (ReprintedArticles2Activity) startNextActivity();
        // Cleared so only the toast from the failing publish can end the wait.
        ShadowToast.reset();
        Backend.fault("/app/article/reprinted", null);
        step2.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, step2.findViewById(R.id.ll_loadingView).getVisibility());
        // The failed publish stores no article row.
        assertTrue(Backend.store().rows("article", phone).isEmpty());
    }

    @Test
    public void unknownLinkShowsTheServersMessage() {
        logIn("13612000024");
        ReprintedArticlesActivity a = Robolectric.buildActivity(ReprintedArticlesActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_url)).setText("https://news.example/a/999");
        a.findViewById(R.id.tv_hqwz).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("文章获取失败，请检查链接", ShadowToast.getTextOfLatestToast());
        // An unknown link shows the server's message and opens no next step.
        assertNull(shadowOf(a).getNextStartedActivity());
    }
}
