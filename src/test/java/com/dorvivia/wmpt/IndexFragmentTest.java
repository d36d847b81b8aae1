/*
 * Tests the home screen. It checks the chosen school read from the local database, the cart badge
 * count, the category entrances, and the news pager. It also checks that the news timer shuts down
 * with the screen. Further launches switch the server address to an unreachable one and then hide
 * a category, to show the cached fallback and per-item filtering. Changes to the shared system
 * property and server row are undone in finally blocks.
 */
package com.dorvivia.wmpt;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorvivia.wmpt.activity.MainActivity;
import com.dorvivia.wmpt.db.dao.ProductTypeDao;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.view.FlowLayout;
import com.dorvivia.wmpt.view.NewsShowView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class IndexFragmentTest extends TestBase {

    /**
     * Waits for exactly n entrances, then requires the first one's label to be the expected text.
     */
    private static void waitEntrances(FlowLayout flow, int n) throws Exception {
        waitFor(() -> flow.getChildCount() == n);
        assertEquals("超市", ((TextView) flow.getChildAt(0).findViewById(R.id.tv_entrance_text)).getText());
    }

    /**
     * Chosen school, entrances (server, then the local cache when the server fails; a hidden one drops only itself),
     * cart badge, news pages, whose timer ends with the screen.
     */
    @Test
    public void homeShowsSchoolEntrancesBadgeAndNews() throws Exception {
        SchoolAddress school = new SchoolAddress();
        school.setAddressLevelId(1L);
        school.setSchool("江南大学");
        school.setChecked(1);
        // Stores the chosen school locally before launch, so home reads it from the database.
        SchoolDao.getInstance(RuntimeEnvironment.getApplication()).updateChecked(school);
        Product p = new Product();
        p.setId(3L);
        ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(p);
        // Two adds of the same product give one row with quantity 2, shown as "2" on the badge.
        ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(p);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertEquals("江南大学", ((TextView) activity.findViewById(R.id.tv_school)).getText());
        TextView badge = (TextView) activity.findViewById(R.id.tv_shopcar_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText());
        waitEntrances((FlowLayout) activity.findViewById(R.id.index_flow_layout), 3);
        ViewPager news = (ViewPager) activity.findViewById(R.id.news_viewPager);
        waitFor(() -> news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getCount());
        controller.pause().stop().destroy();
        // Reads the private executor through reflection. The pager's parent is cast to the
        // NewsShowView that owns it.
        Field timer = NewsShowView.class.getDeclaredField("scheduledExecutorService");
        timer.setAccessible(true);
        assertTrue(((ExecutorService) timer.get(news.getParent())).isShutdown());

        // The first load must have cached all 3 types locally before the server is made
        // unreachable.
        waitFor(() -> ProductTypeDao.getInstance(activity).queryAll().size() == 3);
        // The app reads its server from this property. Port 1 on localhost is expected to refuse
        // connections, so the entrances must come from the cache.
        System.setProperty("wmpt.server", "http://127.0.0.1:1");
        try {
            waitEntrances((FlowLayout) start(MainActivity.class).findViewById(R.id.index_flow_layout), 3);
        } finally {
            System.setProperty("wmpt.server", server.baseUrl());
        }
        // Disables the type at row 1, and only that entrance disappears, which leaves 2 with the
        // first still shown.
        Map<String, Object> fruit = server.table("productTypeLevel").get(1);
        fruit.put("status", 0);
        try {
            waitEntrances((FlowLayout) start(MainActivity.class).findViewById(R.id.index_flow_layout), 2);
        } finally {
            fruit.put("status", 1);
        }
    }
}
