/*
 * Tests the article list screen: categories becoming tabs, paging by pulling at the end of a list,
 * error and empty category answers, and leaving while a reload is in flight. It also covers
 * sharing to a WeChat chat and a session that the backend has ended. openArticles and list find
 * the tab lists among the fragments that have views. sentOnce, coverRecycled and coverThumb check
 * a WeChat share and the cover Glide keeps for it, and ArticleDetailsTest reuses them.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.ArticleActivity;
import com.dorsalix.yishi.activity.ArticleFragment;
import com.dorsalix.yishi.activity.LoginActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class ArticleListTest extends AppTest {

    static ArticleActivity openArticles() {
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        // Waits until a third tab's view exists and the first tab has rows, so callers can use tab
        // indexes 0 to 2.
        waitUntil(() -> list(a, 2) != null && list(a, 0).getCount() > 0);
        return a;
    }

    /**
     * The tab index counts only ArticleFragments whose view has been created, in fragment manager
     * order. The result is null when that tab is not there yet, for example index 2 while only two
     * views exist.
     */
    static ListView list(ArticleActivity a, int tab) {
        List<Fragment> tabs = a.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof ArticleFragment && f.getView() != null).collect(Collectors.toList());
        return tabs.size() > tab ? tabs.get(tab).getView().findViewById(R.id.listview) : null;
    }

    @Test
    public void categoriesBecomeTabsAndTheListLoadsMoreAtItsEnd() {
        String phone = "13612000001";
        logIn(phone);
        // Eleven own articles in category c101 exceed one page of 10, so the first tab starts with
        // 10 rows.
        for (int i = 0; i < 11; i++) {
            Backend.store().insert("article", phone, Map.of("articleclassification_id", "c101", "title", "我的行业文章" + i,
                    "share_num", "0", "browse_num", "0", "type", "1"));
        }
        ArticleActivity a = openArticles();
        assertEquals("行业资讯", ((TextView) a.findViewById(R.id.tv_one)).getText().toString());
        assertEquals("营销技巧", ((TextView) a.findViewById(R.id.tv_two)).getText().toString());
        assertEquals("我的文章", ((TextView) a.findViewById(R.id.tv_three)).getText().toString());
        ListView list = list(a, 0);
        assertEquals(10, list.getCount());
        list.setSelection(9);
        // The pull is made only once the list can no longer scroll down, that is, at its end.
        waitUntil(() -> !list.canScrollVertically(1));
        pull((View) list.getParent(), 600, 300, 100);
        // The next page takes the list from 10 to 13 rows, and the last row, index 12, is a seeded
        // article.
        waitUntil(() -> list.getCount() == 13);
        assertEquals(13, list.getCount());
        View row = list.getAdapter().getView(12, null, list);
        assertEquals("实体门店如何做好会员复购", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        // With getList faulted, a further pull must show the network error and bring the list back
        // to translation 0.
        Backend.fault("/app/article/getList", null);
        list.setSelection(12);
        waitUntil(() -> !list.canScrollVertically(1));
        pull((View) list.getParent(), 600, 300, 100);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && list.getTranslationY() == 0);
        assertEquals(0, list.getTranslationY(), 0);
        assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aCategoryErrorOrNoCategoryLeavesTheScreenOpen() {
        logIn("13612000004");
        // A resultCode of "00" with a message must show that message as a toast.
        Backend.fault("/app/articleclassification/getList", "{\"resultCode\":\"00\",\"message\":\"参数错误\"}");
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        waitUntil(() -> "参数错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("参数错误", ShadowToast.getTextOfLatestToast());
        // A success answer with an empty data array gives a pager adapter with no pages, and the
        // screen stays open.
        Backend.fault("/app/articleclassification/getList", "{\"resultCode\":\"01\",\"message\":\"获取成功\",\"data\":[]}");
        ArticleActivity none = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        waitUntil(() -> ((ViewPager) none.findViewById(R.id.vp_ViewPager)).getAdapter() != null);
        assertEquals(0, ((ViewPager) none.findViewById(R.id.vp_ViewPager)).getAdapter().getCount());
    }

    @Test
    public void leavingWhileTheListReloadsEndsNothing() {
        logIn("13612000005");
        ActivityController<ArticleActivity> c = Robolectric.buildActivity(ArticleActivity.class).setup();
        waitUntil(() -> list(c.get(), 2) != null && list(c.get(), 0).getCount() > 0 && Backend.quiet());
        // The number of GetArticleList log entries before the reload lets the test tell when the
        // late answer has been handled.
        int answers = ShadowLog.getLogsForTag("GetArticleList").size();
        synchronized (Backend.store()) { // the server answers once the user has left
            pull((View) list(c.get(), 0).getParent(), 100, 400, 600);
            c.pause().stop().destroy();
        }
        waitUntil(() -> ShadowLog.getLogsForTag("GetArticleList").size() > answers); // the app logs each list answer
        // The test passes if handling the late answer throws nothing and the backend goes quiet.
        waitUntil(Backend::quiet);
    }

    @Test
    public void shareSendsTheArticleToAWeChatChat() {
        String phone = "13612000002";
        logIn(phone);
        // lastReq is cleared so that sentOnce waits for this test's request.
        WXAPIFactory.lastReq = null;
        ArticleActivity a = openArticles();
        ListView list = list(a, 0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.tv_share2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_haoyou).performClick();
        SendMessageToWX.Req req = sentOnce();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("小微企业获客的三个新趋势", req.message.title);
        // The shared page URL ends with this article's id.
        assertTrue(((WXWebpageObject) req.message.mediaObject).webpageUrl.endsWith("&article_id=a101"));
        assertEquals("a101", Backend.store().rows("sharearticle", phone).get(0).get("article_id"));
        assertFalse(coverRecycled(a));
    }

    /** The one request a share sends to WeChat, which carries the cover as its thumbnail. */
    static SendMessageToWX.Req sentOnce() {
        waitUntil(() -> WXAPIFactory.lastReq != null);
        BaseReq first = WXAPIFactory.lastReq;
        // Takes the first request sent, then waits until the latest one carries the cover
        // thumbnail. assertSame then shows that the thumbnail belongs to that same request and
        // that no second request was sent.
        waitUntil(() -> coverThumb(WXAPIFactory.lastReq));
        assertSame(first, WXAPIFactory.lastReq);
        return (SendMessageToWX.Req) first;
    }

    /** Whether the cover a.png that Glide keeps for the next share (its memory cache) was recycled. */
    static boolean coverRecycled(Context context) {
        // A one-slot array lets the anonymous target hand the bitmap back to this method.
        Bitmap[] kept = new Bitmap[1];
        // Loads the same cover URL that the share uses, so Glide returns the bitmap it keeps for
        // that URL.
        Glide.with(context).asBitmap().load(ArticleDetailsTest.FILES + "a.png").into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                kept[0] = resource;
            }
        });
        waitUntil(() -> kept[0] != null);
        return kept[0].isRecycled();
    }

    /** True when the request's thumbnail is the seed cover a.png, one colour #3388ff. */
    static boolean coverThumb(BaseReq req) {
        // A missing request or thumbnail counts as no match. Otherwise the pixel at (75, 75) is
        // compared as ARGB, where the leading 0xff is full opacity.
        byte[] thumb = req == null ? null : ((SendMessageToWX.Req) req).message.thumbData;
        return thumb != null && BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getPixel(75, 75) == 0xff3388ff;
    }

    @Test
    public void sessionEndedElsewhereOpensLogin() {
        logIn("13612000003");
        // A second store login for the same phone is what the screen must treat as the session
        // ending elsewhere.
        Backend.store().login("13612000003");
        ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class).setup().get();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The first tab label stays empty because the screen goes to login without filling the
        // categories.
        assertEquals("", ((TextView) a.findViewById(R.id.tv_one)).getText().toString());
    }
}
