/*
 * Covers the article detail screen: reading an article and counting the visit, the recommendation
 * blocks filled from the user's row, editing and deleting one's own article through the menu
 * dialog, and sharing to WeChat Moments. open builds the screen with the intent extras it reads
 * and waits until the title is filled. browseNum reads an article's counter from the stub store.
 * text and FILES are also used by the other article test classes.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.ArticleDetailsActivity;
import com.dorsalix.yishi.activity.WriteAnArticleActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stub.backend.Backend;

public class ArticleDetailsTest extends AppTest {

    /**
     * Base of the seeded file URLs; the covers, photos and video used below are named under it.
     */
    static final String FILES = "https://backend.example/files/seed/";

    static ArticleDetailsActivity open(String articleId, int type) {
        ArticleDetailsActivity a = Robolectric.buildActivity(ArticleDetailsActivity.class, new Intent()
                .putExtra("article_id", articleId).putExtra("cover_img", FILES + "a.png").putExtra("type", type)).setup().get();
        // The title is filled only after the detail answer arrives, so an empty title means the
        // screen is still loading.
        waitUntil(() -> text(a, R.id.tv_title).length() > 0);
        return a;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Filters the article rows for the id and parses its browse_num. getAsInt throws when the id
     * is absent, which fails the calling test.
     */
    static int browseNum(String articleId) {
        return Backend.store().rows("article", null).stream().filter(r -> r.get("article_id").equals(articleId))
                .mapToInt(r -> Integer.parseInt(r.get("browse_num"))).findFirst().getAsInt();
    }

    @Test
    public void readingShowsTheArticleAndCountsTheVisit() {
        logIn("13612000011");
        int before = browseNum("a102");
        ArticleDetailsActivity a = open("a102", 0);
        assertEquals("实体门店如何做好会员复购", text(a, R.id.tv_title));
        assertEquals("2024-02-20 14:00", text(a, R.id.tv_create_time));
        assertTrue(shadowOf((WebView) a.findViewById(R.id.webView1)).getLastLoadDataWithBaseURL().data.contains("会员分层"));
        // Opening the screen must raise the stored browse count by exactly one.
        assertEquals(before + 1, browseNum("a102"));
    }

    @Test
    public void recommendedArticlesPhotosAndVideoAreShown() {
        String phone = "13612000012";
        logIn(phone);
        // Recommendations are stored on the user as delimited strings. Here there are two
        // ';'-separated articles, two comma-separated photos, and one video with its cover.
        Backend.store().setUser(phone, "recommend_article", "a101,1;a103,1");
        Backend.store().setUser(phone, "recommend_photos", FILES + "a.png," + FILES + "b.png");
        Backend.store().setUser(phone, "recommend_video", FILES + "v.mp4");
        Backend.store().setUser(phone, "recommend_video_cover", FILES + "a.png");
        ArticleDetailsActivity a = open("a102", 0);
        waitUntil(() -> a.findViewById(R.id.ll_recommend_video).getVisibility() == View.VISIBLE);
        // Two recommended articles show as (2/3) and leave the third article slot hidden. In the
        // same way, two photos leave imageView3 invisible.
        assertEquals("(2/3)", text(a, R.id.tv_recommend_article_));
        assertEquals("一条好的朋友圈文案长什么样", text(a, R.id.title2));
        assertEquals(View.GONE, a.findViewById(R.id.ll_recommend_article3).getVisibility());
        assertEquals("(2/3)", text(a, R.id.tv_recommend_photos));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.imageView3).getVisibility());
        // Registers media info for the video with Robolectric's media player shadow before play is
        // tapped, so the player can prepare that source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + "v.mp4"), new ShadowMediaPlayer.MediaInfo(1000, 0));
        a.findViewById(R.id.iv_play).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.videoplayer).getVisibility());
    }

    @Test
    public void ownArticleIsEditedThroughWriteAnArticle() {
        String phone = "13612000013";
        logIn(phone);
        // The article is inserted as this user's own with type 1 and opened with type 1. The
        // tv_right menu then offers edit as its second item.
        String id = Backend.store().insert("article", phone, Map.of("articleclassification_id", "0eea95b54f674c7ba94e95e8a1c31df6",
                "title", "旧标题", "content", "<p>正文</p>", "article_source", "原创", "cover_img", FILES + "a.png", "type", "1"));
        ArticleDetailsActivity a = open(id, 1);
        a.findViewById(R.id.tv_right).performClick();
        ViewGroup items = ShadowDialog.getLatestDialog().findViewById(R.id.ll_items);
        // Item 1 of the dialog is edit; item 0 is delete, which the next test uses.
        assertEquals("编辑", ((TextView) items.getChildAt(1)).getText().toString());
        items.getChildAt(1).performClick();
        WriteAnArticleActivity w = (WriteAnArticleActivity) startNextActivity();
        // The edit screen is prefilled with the raw stored HTML content.
        assertEquals("<p>正文</p>", ((EditText) w.findViewById(R.id.et_content)).getText().toString());
        ((EditText) w.findViewById(R.id.et_title)).setText("新标题");
        w.findViewById(R.id.tv_right).performClick();
        waitUntil(w::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        // The only row stored for this user now carries the new title.
        assertEquals("新标题", Backend.store().rows("article", phone).get(0).get("title"));
    }

    @Test
    public void ownArticleIsDeletedFromTheStoreAndTheList() {
        String phone = "13612000015";
        // Takes the third tab of the article list, which holds the user's own article, and opens
        // its first row.
        ListView mine = ArticleListTest.list(WriteAndReprintTest.articlesWithOneOfMine(phone), 2);
        mine.performItemClick(null, 0, 0);
        ArticleDetailsActivity a = (ArticleDetailsActivity) startNextActivity();
        waitUntil(() -> text(a, R.id.tv_title).length() > 0);
        // The first delete fails, and the overlay must hide while the screen stays open.
        // Backend.mend then lifts the fault and the same menu path is repeated.
        Backend.fault("/app/article/delete", null);
        a.findViewById(R.id.tv_right).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        Backend.mend();
        a.findViewById(R.id.tv_right).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.ll_items)).getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
        waitUntil(a::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Backend.store().rows("article", phone).isEmpty());
        // The list that opened the screen must lose the row too, not only the store.
        assertEquals(0, mine.getCount());
    }

    @Test
    public void shareSendsTheArticleToWeChatMoments() {
        logIn("13612000014");
        // lastReq is cleared so that sentOnce waits for this test's share request.
        WXAPIFactory.lastReq = null;
        ArticleDetailsActivity a = open("a103", 0);
        a.findViewById(R.id.tv_ljfx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pengyouquan).performClick();
        SendMessageToWX.Req req = ArticleListTest.sentOnce();
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("一条好的朋友圈文案长什么样", req.message.title);
        // The share is also recorded in the store's sharearticle rows for this user.
        assertEquals("a103", Backend.store().rows("sharearticle", "13612000014").get(0).get("article_id"));
        // After sending, the cover bitmap that Glide keeps must still be usable for the next
        // share.
        assertFalse(ArticleListTest.coverRecycled(a));
        // A second share with the add endpoint faulted must show the network error and hide the
        // overlay.
        Backend.fault("/app/sharearticle/add", null);
        a.findViewById(R.id.tv_ljfx).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_pengyouquan).performClick();
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, a.findViewById(R.id.ll_loadingView).getVisibility());
    }
}
