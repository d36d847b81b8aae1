/*
 * Keeps the shopping cart in the local SQLite table t_shopcar, with one row per product id and a
 * count column for the quantity. add and subtract read the stored row through query, change count,
 * and write back by insert, update or delete. A product therefore enters with count 1 and leaves
 * when its count reaches 0. The Store object is kept as JSON in storeJson and rebuilt on read.
 * list, listOrderByStore and getCount read every row, while clear and removeTimeOut delete in
 * bulk.
 */
package com.dorvivia.wmpt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.wmpt.db.MyDBOpenHelper;
import com.dorvivia.wmpt.model.Product;
import com.dorvivia.wmpt.model.Store;
import com.dorvivia.wmpt.utils.JacksonUtils;
import com.dorvivia.wmpt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ShopcarDao {

    private static final String TABLE_NAME = "t_shopcar";
    private SQLiteDatabase db;
    private static ShopcarDao mInstance;

    // 私有化构造方法
    private ShopcarDao(Context context) {
        MyDBOpenHelper mDBHelper = new MyDBOpenHelper(context);
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context opens the database. Later calls return the same instance.
     */
    public static ShopcarDao getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ShopcarDao.class) {
                if (mInstance == null) {
                    mInstance = new ShopcarDao(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Writes every Product field to its column, and the nested Store is serialized to JSON so it
     * fits in one column. count and addTime come from the object, so add and subtract set them
     * before this runs.
     */
    private ContentValues getContentValues(Product product) {
        ContentValues cv = new ContentValues();
        cv.put("id", product.getId());
        cv.put("productNumber", product.getProductNumber());
        cv.put("productName", product.getProductName());
        cv.put("price", product.getPrice());
        cv.put("storeId", product.getStoreId());
        cv.put("storeName", product.getStoreName());
        cv.put("storeJson", JacksonUtils.toJson(product.getStore()));
        cv.put("proDescribe", product.getProDescribe());
        cv.put("isNew", product.getIsNew());
        // A null discount means full price; the REAL column would read it back as 0.
        cv.put("discount", product.getDiscount() == null ? 1.0 : product.getDiscount());
        cv.put("canCoupon", product.getCanCoupon());
        cv.put("productStock", product.getProductStock());
        cv.put("limitCount", product.getLimitCount());
        cv.put("recommend", product.getRecommend());
        cv.put("hot", product.getHot());
        cv.put("barCode", product.getBarCode());
        cv.put("imgUrl", product.getImgUrl());
        cv.put("imgUrlb", product.getImgUrlb());
        cv.put("count", product.getCount());
        cv.put("addTime", product.getAddTime());
        return cv;
    }

    /**
     * Rebuilds a Product from each row and turns storeJson back into a Store through JacksonUtils.
     * A row whose read throws is logged and skipped. The cursor is closed here.
     */
    private List<Product> toListByCursor(Cursor cursor) {
        List<Product> productList = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                Product product = new Product();
                product.setId(cursor.getLong(cursor.getColumnIndex("id")));
                product.setProductNumber(cursor.getString(cursor.getColumnIndex("productNumber")));
                product.setProductName(cursor.getString(cursor.getColumnIndex("productName")));
                product.setPrice(cursor.getDouble(cursor.getColumnIndex("price")));
                product.setStoreId(cursor.getLong(cursor.getColumnIndex("storeId")));
                product.setStoreName(cursor.getString(cursor.getColumnIndex("storeName")));
                product.setStore(JacksonUtils.fromJson(cursor.getString(cursor.getColumnIndex("storeJson")),
                        Store.class));
                product.setProDescribe(cursor.getString(cursor.getColumnIndex("proDescribe")));
                product.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")));
                product.setDiscount(cursor.getDouble(cursor.getColumnIndex("discount")));
                product.setCanCoupon(cursor.getInt(cursor.getColumnIndex("canCoupon")));
                product.setProductStock(cursor.getInt(cursor.getColumnIndex("productStock")));
                product.setLimitCount(cursor.getInt(cursor.getColumnIndex("limitCount")));
                product.setRecommend(cursor.getInt(cursor.getColumnIndex("recommend")));
                product.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
                product.setBarCode(cursor.getString(cursor.getColumnIndex("barCode")));
                product.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                product.setImgUrlb(cursor.getString(cursor.getColumnIndex("imgUrlb")));
                product.setCount(cursor.getInt(cursor.getColumnIndex("count")));
                product.setAddTime(cursor.getLong(cursor.getColumnIndex("addTime")));
                productList.add(product);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return productList;
    }

    /**
     * Looks a row up by id alone and returns the first match, or null. The argument's id must be
     * non-null because toString is called on it.
     */
    public Product query(Product product) {
        Cursor cursor = db.rawQuery("select * from t_shopcar where id=?",
                new String[] { product.getId().toString() });
        List<Product> result = toListByCursor(cursor);
        return (StringUtils.isEmpty(result) ? null : result.get(0));
    }

    /**
     * Rewrites every column of the row with this id, so count and addTime must already hold the
     * values wanted.
     */
    public void update(Product product) {
        db.update(TABLE_NAME, getContentValues(product), "id = ?",
                new String[] { String.valueOf(product.getId()) });
    }

    public void delete(Product product) {
        // Deletes by id alone; the argument's other fields are ignored.
        db.execSQL("DELETE FROM t_shopcar WHERE id=?", new String[] { String.valueOf(product.getId().toString()) });
    }

    /**
     * 添加商品到购物车
     */
    public Product add(Product product) {
        // The stored row, not the argument, supplies the current count and addTime. For example, a
        // stored count of 2 becomes 3, and the first addTime is kept, so the item keeps its place
        // in list().
        Product p = query(product);
        if (p == null) {
            // New items start at 1 and are stamped with the current time in milliseconds, which
            // list() and removeTimeOut rely on.
            product.setCount(1);
            product.setAddTime(System.currentTimeMillis());
            db.insert(TABLE_NAME, null, getContentValues(product));
        } else {
            product.setCount(p.getCount() + 1);
            product.setAddTime(p.getAddTime());
            update(product);
        }
        return product;
    }

    public Product subtract(Product product) {
        // For example, a stored count of 3 becomes 2 and is updated, while a stored count of 1
        // becomes 0 and the row is deleted. An id not in the cart leaves both the table and the
        // argument unchanged.
        Product p = query(product);
        if (p != null) {
            product.setCount(p.getCount() - 1);
            product.setAddTime(p.getAddTime());
            if (product.getCount() > 0) {
                update(product);
            } else {
                delete(product);
            }
        }
        return product;
    }

    public List<Product> list() {
        // Oldest items come first, since addTime holds the time each item was first added.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY addTime ASC", null);
        return toListByCursor(cursor);
    }

    // 以商家名字为默认的排序
    public List<Product> listOrderByStore() {
        // Rows with the same storeName come out next to each other; this query does not fix their
        // order within a store.
        Cursor cursor = db.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY storeName ASC", null);
        return toListByCursor(cursor);
    }

    public void clear() {
        // Removes only rows whose id is above 0; a row with an id of 0 or less remains.
        db.execSQL("DELETE FROM t_shopcar WHERE id > ?", new String[] { "0" });
    }

    /**
     * Returns the total quantity, not the number of distinct products. For example, counts of 2
     * and 3 give 5, and an empty cart gives 0. Every row is loaded to compute the sum.
     */
    public Integer getCount() {
        List<Product> list = list();
        Integer count = 0;
        for (Product p : list) {
            count += p.getCount();
        }
        return count;
    }

    public void removeTimeOut(Long timeout) {
        // timeout is an absolute cutoff in the same milliseconds as addTime, not a duration, and
        // must be non-null. For example, passing System.currentTimeMillis() - 3600000 removes
        // items added more than an hour ago.
        db.execSQL("DELETE FROM t_shopcar WHERE addTime < ?", new String[] { timeout.toString() });
    }

}
