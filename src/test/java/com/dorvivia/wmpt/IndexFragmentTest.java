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

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

public class IndexFragmentTest extends TestBase {

    private static void waitEntrances(FlowLayout flow, int n) throws Exception {
        waitFor(() -> flow.getChildCount() == n);
        assertEquals("超市", ((TextView) flow.getChildAt(0).findViewById(R.id.tv_entrance_text)).getText());
    }

    /** Chosen school, entrances (server, then the local cache when the server fails), cart badge, news pages. */
    @Test
    public void homeShowsSchoolEntrancesBadgeAndNews() throws Exception {
        SchoolAddress school = new SchoolAddress();
        school.setAddressLevelId(1L);
        school.setSchool("江南大学");
        school.setChecked(1);
        SchoolDao.getInstance(RuntimeEnvironment.getApplication()).updateChecked(school);
        Product p = new Product();
        p.setId(3L);
        ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(p);
        ShopcarDao.getInstance(RuntimeEnvironment.getApplication()).add(p);

        MainActivity activity = start(MainActivity.class);
        assertEquals("江南大学", ((TextView) activity.findViewById(R.id.tv_school)).getText());
        TextView badge = (TextView) activity.findViewById(R.id.tv_shopcar_count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", badge.getText());
        waitEntrances((FlowLayout) activity.findViewById(R.id.index_flow_layout), 3);
        ViewPager news = (ViewPager) activity.findViewById(R.id.news_viewPager);
        waitFor(() -> news.getAdapter() != null);
        assertEquals(2, news.getAdapter().getCount());

        waitFor(() -> ProductTypeDao.getInstance(activity).queryAll().size() == 3);
        System.setProperty("wmpt.server", "http://127.0.0.1:1");
        try {
            waitEntrances((FlowLayout) start(MainActivity.class).findViewById(R.id.index_flow_layout), 3);
        } finally {
            System.setProperty("wmpt.server", server.baseUrl());
        }
    }
}
