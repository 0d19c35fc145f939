/*
 * Tests tabs of the main screen: the home tab's article list with its double-tap scroll to top,
 * the industry tab opening a business-post screen, the user's own posts with deletion, and leaving
 * while those posts are loading. tab finds a fragment's view by type and fails the test when no
 * such fragment is attached. deletePost taps a row's delete and confirms the dialog. Faults are
 * set with Backend.fault and lifted with Backend.mend, and each pull to refresh under a fault must
 * put the list back at translation 0.
 */
package com.dorsalix.yishi.articles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorsalix.yishi.AppTest;
import com.dorsalix.yishi.R;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.activity.ArticleDetailsActivity;
import com.dorsalix.yishi.activity.LoginActivity;
import com.dorsalix.yishi.activity.MainActivity;
import com.dorsalix.yishi.activity.MainFiveFragment;
import com.dorsalix.yishi.activity.MainHomeFragment;
import com.dorsalix.yishi.activity.MarketTypeActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stub.backend.Backend;

public class MainTabsTest extends AppTest {

    /**
     * Returns the view of the first fragment of the given type, which may still be null before the
     * view is created. When no fragment of that type exists, it throws an AssertionError naming
     * the type.
     */
    static View tab(FragmentActivity main, Class<? extends Fragment> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError(type.getSimpleName());
    }

    @Test
    public void homeListsArticlesOpensOneAndScrollsToTopOnDoubleTap() {
        String phone = "13612000041";
        logIn(phone);
        // Twelve articles exceed the home page size, so 10 rows load, and the last one inserted,
        // 首页文章11, comes first.
        for (int i = 0; i < 12; i++) {
            Backend.store().insert("article", phone, Map.of("articleclassification_id", "c102", "title", "首页文章" + i, "browse_num", "0"));
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = tab(main, MainHomeFragment.class).findViewById(R.id.lv_listView);
        waitUntil(() -> list.getCount() == 10);
        list.setSelection(8);
        waitUntil(() -> list.getFirstVisiblePosition() > 0);
        // Two taps in a row on the home tab are the double tap that must scroll the list back to
        // the top.
        main.findViewById(R.id.ll_tab_one).performClick();
        main.findViewById(R.id.ll_tab_one).performClick();
        waitUntil(() -> list.getFirstVisiblePosition() == 0);
        assertEquals(0, list.getFirstVisiblePosition());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        ArticleDetailsActivity details = (ArticleDetailsActivity) startNextActivity();
        // The detail screen gets the title as an intent extra and shows the same title once its
        // own answer arrives.
        assertEquals("首页文章11", details.getIntent().getStringExtra("title"));
        waitUntil(() -> ArticleDetailsTest.text(details, R.id.tv_title).equals("首页文章11"));
    }

    @Test
    public void industryOpensItsBusinessPosts() {
        logIn("13612000042");
        // This post is inserted with a null owner, and the 餐饮 industry then lists it together with
        // one seeded post, 2 in all.
        Backend.store().insert("popularize", null, Map.of("firm_id", "f1", "firm_name", "餐饮", "name", "李记面馆", "type", "1", "status", "1", "content", "招聘厨师",
                "image", "https://backend.example/files/seed/b.png"));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView industries = tab(main, MainFiveFragment.class).findViewById(R.id.lv_listView);
        // Three industries are expected, with 餐饮 first.
        waitUntil(() -> industries.getCount() == 3);
        View row = industries.getAdapter().getView(0, null, industries);
        assertEquals("餐饮", ((TextView) row).getText().toString());
        industries.performItemClick(row, 0, 0);
        MarketTypeActivity market = (MarketTypeActivity) startNextActivity();
        assertEquals("餐饮商机", ArticleDetailsTest.text(market, R.id.tv_title));
        ListView posts = market.findViewById(R.id.lv_listView);
        waitUntil(() -> posts.getCount() > 0);
        assertEquals(2, posts.getCount());
        // getChildAt(1) is the second visible row, a seeded post whose imageView2 shows a picture.
        View post = posts.getChildAt(1);
        assertEquals("王记餐饮供应链", ((TextView) post.findViewById(R.id.tv_name)).getText().toString());
        ImageView second = post.findViewById(R.id.imageView2);
        waitUntil(() -> second.getDrawable() != null);
        // the row is reused for the post with one picture
        posts.getAdapter().getView(0, post, posts);
        // Reusing the row for a post with one picture must clear imageView2, and tapping it
        // afterwards must start nothing.
        assertEquals("李记面馆", ((TextView) post.findViewById(R.id.tv_name)).getText().toString());
        waitUntil(() -> ((ImageView) post.findViewById(R.id.imageView1)).getDrawable() != null);
        assertNull(second.getDrawable());
        second.performClick();
        assertNull(startNextActivity());

        // a pull to refresh with the connection cut puts the list back in place
        Backend.fault("/app/popularize/getTypeList", null);
        pull((View) posts.getParent(), 100, 400, 600);
        // Waits for both the toast and the list's return to translation 0.
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && posts.getTranslationY() == 0);
        assertEquals(0f, posts.getTranslationY(), 0f);
    }

    @Test
    public void myPostsAreListedAndOneIsDeleted() {
        String phone = "13612000043";
        logIn(phone);
        // type 1 is what the row below shows as the #供应市场 label.
        Backend.store().insert("popularize", phone, Map.of("firm_id", "f3", "firm_name", "建材", "name", "我的瓷砖店",
                "image", "https://backend.example/files/seed/a.png", "content", "瓷砖批发", "type", "1", "status", "0", "phone", phone));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View five = tab(main, MainFiveFragment.class);
        five.findViewById(R.id.tv_wdfb).performClick();
        // list_view1 exists only once the my-posts view is shown, so the null check comes before
        // the count.
        waitUntil(() -> five.findViewById(R.id.list_view1) != null && ((ListView) five.findViewById(R.id.list_view1)).getCount() == 1);
        ListView posts = five.findViewById(R.id.list_view1);
        View row = posts.getAdapter().getView(0, null, posts);
        assertEquals("#供应市场", ((TextView) row.findViewById(R.id.tv_type)).getText().toString());
        // The loading overlay of the fl_release area is checked across all three deletes.
        View loading = five.findViewById(R.id.fl_release).findViewById(R.id.ll_loadingView);
        Backend.fault("/app/popularize/deletePopularize", null);
        deletePost(row);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, loading.getVisibility());
        Backend.mend();
        String session = AppDataCache.getInstance().getSessionId();
        // A session the backend does not know makes the delete end at the login screen, and the
        // overlay must still hide. The real session is restored afterwards for the last delete.
        AppDataCache.getInstance().setSessionId("expired");
        deletePost(row);
        waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(View.GONE, loading.getVisibility());
        AppDataCache.getInstance().setSessionId(session);
        deletePost(row);
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Backend.store().rows("popularize", phone).isEmpty());
        waitUntil(() -> posts.getCount() == 0);
        assertEquals(0, posts.getCount());
        // With no posts left, the empty view ll_enpty1 is shown.
        assertEquals(View.VISIBLE, five.findViewById(R.id.ll_enpty1).getVisibility());

        // a pull to refresh with the connection cut puts the list back in place
        waitUntil(Backend::quiet);
        Backend.fault("/app/popularize/getList", null);
        pull((View) posts.getParent(), 100, 400, 600);
        waitUntil(() -> "网络错误".equals(ShadowToast.getTextOfLatestToast()) && posts.getTranslationY() == 0);
        assertEquals(0f, posts.getTranslationY(), 0f);
    }

    /**
     * Presses the row's delete, then the sure button of the confirmation dialog that opens.
     */
    static void deletePost(View row) {
        row.findViewById(R.id.tv_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_sure).performClick();
    }

    @Test
    public void leavingMyPostsBeforeTheyArriveIsSafe() {
        logIn("13612000044");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ListView industries = tab(c.get(), MainFiveFragment.class).findViewById(R.id.lv_listView);
        waitUntil(() -> industries.getCount() == 3);
        // MainActivity's Timer announces the records tab one second after the start: let it land first
        long due = System.currentTimeMillis() + 1100;
        waitUntil(() -> Backend.quiet() && System.currentTimeMillis() > due);
        // Holding the store lock keeps the posts request from being answered until after the
        // activity is destroyed. Idling the main looper first lets the click's work start.
        synchronized (Backend.store()) {
            tab(c.get(), MainFiveFragment.class).findViewById(R.id.tv_wdfb).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            c.pause().stop().destroy();
        }
    }
}
