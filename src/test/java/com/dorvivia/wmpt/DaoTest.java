/*
 * Tests the local database DAOs directly through their singletons. For the cart it checks count
 * arithmetic, deleting a row at zero, removal by timestamp, and clearing. For schools it checks
 * how the chosen school survives a bulk insert and moves on a new choice. For product types it
 * checks that a new top-level list replaces the old one and that queries skip disabled types. The
 * builder helpers set only the fields these rules read.
 */
package com.dorvivia.wmpt;

import android.content.Context;

import com.dorvivia.wmpt.db.dao.ProductTypeDao;
import com.dorvivia.wmpt.db.dao.SchoolDao;
import com.dorvivia.wmpt.db.dao.ShopcarDao;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.ProductTypeLevel;
import com.dorvivia.wmpt.model.vo.SchoolAddress;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class DaoTest extends TestBase {
    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Only the id is set, because the cart DAO is exercised by product identity.
     */
    private static Product product(long id) {
        Product p = new Product();
        p.setId(id);
        return p;
    }

    private static SchoolAddress school(long id, int checked) {
        SchoolAddress s = new SchoolAddress();
        s.setAddressLevelId(id);
        s.setSchool("s" + id);
        s.setChecked(checked);
        return s;
    }

    /**
     * A parentId of 0 is used for the top-level types passed to insertBigTypeList, and 1 for the
     * child type of type 1.
     */
    private static ProductTypeLevel type(long id, long parentId, int status) {
        ProductTypeLevel t = new ProductTypeLevel();
        t.setId(id);
        t.setParentId(parentId);
        t.setName("t" + id);
        t.setStatus(status);
        return t;
    }

    /** Cart: add counts up, subtract to 0 deletes, getCount sums quantities, removeTimeOut drops rows added before the cutoff, clear empties. */
    @Test
    public void shopcarRules() throws Exception {
        ShopcarDao dao = ShopcarDao.getInstance(ctx);
        dao.add(product(1));
        dao.add(product(1));
        dao.add(product(2));
        assertEquals(2, dao.query(product(1)).getCount().intValue());
        // The total sums quantities: 2 of product 1 plus 1 of product 2 gives 3.
        assertEquals(3, dao.getCount().intValue());
        // Subtracting from 1 returns the row with count 0, after which the row no longer exists.
        assertEquals(0, dao.subtract(product(2)).getCount().intValue());
        assertNull(dao.query(product(2)));
        // The sleeps on both sides make the cutoff fall strictly between the earlier rows and the
        // later adds, at millisecond resolution.
        Thread.sleep(5);
        long cutoff = System.currentTimeMillis();
        Thread.sleep(5);
        dao.add(product(3));
        // Product 1's row predates the cutoff. It is still removed after this second add, so
        // adding to an existing row does not refresh its time.
        dao.add(product(1));
        dao.removeTimeOut(cutoff);
        assertNull(dao.query(product(1)));
        // Only product 3, added after the cutoff, remains, with count 1.
        assertEquals(1, dao.getCount().intValue());
        dao.clear();
        assertEquals(0, dao.getCount().intValue());
    }

    /** Schools: insertList keeps the chosen school, updateChecked moves the choice; product types: a new big-type list replaces the old, queryAll keeps status 1. */
    @Test
    public void schoolAndTypeRules() {
        SchoolDao schools = SchoolDao.getInstance(ctx);
        // The choice is made before the bulk insert. The insert's own flag marks school 3, yet
        // school 2 stays chosen.
        schools.updateChecked(school(2, 1));
        schools.insertList(Arrays.asList(school(1, 0), school(2, 0), school(3, 1)));
        assertEquals(3, schools.queryAll().size());
        assertEquals(2L, schools.queryChecked().getAddressLevelId().longValue());
        schools.updateChecked(school(3, 1));
        assertEquals(3L, schools.queryChecked().getAddressLevelId().longValue());
        assertEquals(0, schools.query(school(2, 0)).getChecked().intValue());

        ProductTypeDao types = ProductTypeDao.getInstance(ctx);
        types.insertBigTypeList(Arrays.asList(type(1, 0, 1), type(2, 0, 1)));
        types.insert(type(101, 1, 1));
        // Types 1 and 2 are replaced. Child 101 survives, and type 4 is stored with status 0 and
        // filtered out, which leaves {3, 101}.
        types.insertBigTypeList(Arrays.asList(type(3, 0, 1), type(4, 0, 0)));
        Set<Long> ids = new HashSet<>();
        for (ProductTypeLevel t : types.queryAll()) {
            ids.add(t.getId());
        }
        assertEquals(new HashSet<>(Arrays.asList(3L, 101L)), ids);
    }
}
