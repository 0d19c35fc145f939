/*
 * Checks collection from map data on MapSourceActivity. With a keyword but no region it answers
 * with a toast. Once a district is picked in the dialog, it collects only that district's leads,
 * opens the saved record and stores a local map-data entry for the user.
 */
package com.dorsalix.yishi.leads;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.dorsalix.yishi.R;
import com.dorsalix.yishi.activity.MapSourceActivity;
import com.dorsalix.yishi.activity.RecordDetailsActivity;
import com.dorsalix.yishi.base.AppDataCache;
import com.dorsalix.yishi.dao.MapDataDaoUtil;
import com.dorsalix.yishi.dao.MapDataEntity;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MapSourceTest extends LeadsTest {

    @Test
    public void collectsPhoneLeadsOfThePickedDistrict() {
        logIn("13740000001");
        MapSourceActivity a = Robolectric.buildActivity(MapSourceActivity.class).setup().get();
        ((TextView) a.findViewById(R.id.et_edittext)).setText("超市");
        a.findViewById(R.id.tv_ljcj).performClick();
        // Collecting needs a region, so the first tap ends at the toast.
        assertEquals("请选择地区", ShadowToast.getTextOfLatestToast());
        waitUntil(() -> { a.findViewById(R.id.ll_ssq).performClick(); return ShadowDialog.getLatestDialog() != null; });
        tapRow(dialogView(), 0, 1);            // 浙江省 / 杭州市 / 西湖区
        tapText(dialogView(), "确定");
        assertEquals("浙江省杭州市西湖区", ((TextView) a.findViewById(R.id.tv_ssq)).getText().toString());

        a.findViewById(R.id.tv_ljcj).performClick();
        // The record screen starts only after collection finishes, which is why the test waits for
        // it.
        waitUntil(() -> nextStarted() != null);
        RecordDetailsActivity record = (RecordDetailsActivity) startNextActivity();
        // 便民超市 and 惠多多超市 are in 西湖区; 邻里生鲜超市 is in 拱墅区
        assertEquals(2, ((ListView) record.findViewById(R.id.lv_listView)).getCount());
        // The entry is looked up under the cached appuser_id, and its area joins province, city
        // and district with hyphens.
        List<MapDataEntity> saved = new MapDataDaoUtil(a).queryAllMapDataEntity(AppDataCache.getInstance().getString("appuser_id"));
        assertEquals("浙江省-杭州市-西湖区", saved.get(0).getArea());
        assertEquals(2, saved.get(0).getType());
    }
}
