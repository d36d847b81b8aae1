/*
 * Stores product type levels in the local SQLite table t_product_type_level, reached through one
 * shared instance. getContentValues turns objects into rows, and toListByCursor turns rows back
 * into objects. insertBigTypeList replaces every row whose parentId is 0 with the given list, and
 * queryAll returns only rows whose status is 1.
 */
package com.dorvivia.wmpt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.wmpt.db.MyDBOpenHelper;
import com.dorvivia.wmpt.model.ProductTypeLevel;

import java.util.ArrayList;
import java.util.List;

public class ProductTypeDao {

    private static final String TABLE_NAME = "t_product_type_level";
    private SQLiteDatabase db;
    /**
     * Created lazily by getInstance. It is volatile so that the double-checked lock there hands
     * other threads a fully built object.
     */
    private static volatile ProductTypeDao mInstance;

    // 私有化构造方法
    private ProductTypeDao(Context context) {
        MyDBOpenHelper mDBHelper = new MyDBOpenHelper(context);
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context opens the database. Later calls get the same instance,
     * whatever context they pass.
     */
    public static ProductTypeDao getInstance(Context context) {
        if (mInstance == null) {
            synchronized (ProductTypeDao.class) {
                if (mInstance == null) {
                    mInstance = new ProductTypeDao(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Each field goes to the column of the same name. The id is included, so the row keeps the
     * model's own id.
     */
    private ContentValues getContentValues(ProductTypeLevel type) {
        ContentValues cv = new ContentValues();
        cv.put("id", type.getId());
        cv.put("parentId", type.getParentId());
        cv.put("name", type.getName());
        cv.put("level", type.getLevel());
        cv.put("imgUrl", type.getImgUrl());
        cv.put("status", type.getStatus());
        cv.put("hot", type.getHot());
        return cv;
    }

    /**
     * Reads each remaining row into an object. A row whose read throws is logged and skipped, so
     * the other rows still load. The cursor is closed here, so callers must not use it afterwards.
     */
    private List<ProductTypeLevel> toListByCursor(Cursor cursor) {
        List<ProductTypeLevel> typeList = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                ProductTypeLevel type = new ProductTypeLevel();
                type.setId(cursor.getLong(cursor.getColumnIndex("id")));
                type.setParentId(cursor.getLong(cursor.getColumnIndex("parentId")));
                type.setName(cursor.getString(cursor.getColumnIndex("name")));
                type.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
                type.setImgUrl(cursor.getString(cursor.getColumnIndex("imgUrl")));
                type.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
                type.setHot(cursor.getInt(cursor.getColumnIndex("hot")));
                typeList.add(type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return typeList;
    }

    public void insert(ProductTypeLevel type) {
        db.insert(TABLE_NAME, null, getContentValues(type));
    }

    /**
     * Rows with parentId 0 are removed first, then each given type is inserted one at a time. Rows
     * with other parentIds stay, and an empty list just clears that level.
     */
    public void insertBigTypeList(List<ProductTypeLevel> types) {
        deleteBigType();
        for (ProductTypeLevel type : types) {
            insert(type);
        }
    }

    public void deleteBigType() {
        db.delete(TABLE_NAME, "parentId = ?", new String[] {"0" });
    }

    public List<ProductTypeLevel> queryAll() {
        // 查询状态为1的全部数据
        Cursor cursor = db.rawQuery("select * from t_product_type_level where status=?", new String[] {"1" });
        return toListByCursor(cursor);
    }

}
