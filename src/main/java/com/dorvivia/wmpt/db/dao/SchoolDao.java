/*
 * Stores school addresses in the local SQLite table t_school, where a checked value of 1 marks the
 * chosen school. getContentValues and toListByCursor map objects to rows and back. insertList
 * replaces the whole table but carries the checked flag over by addressLevelId. updateChecked
 * clears the flag on every row and then sets it on one school, inserting that school if it has no
 * row. queryChecked reads the flagged row back.
 */
package com.dorvivia.wmpt.db.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvivia.wmpt.db.MyDBOpenHelper;
import com.dorvivia.wmpt.model.vo.SchoolAddress;
import com.dorvivia.wmpt.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class SchoolDao {

    private static final String TABLE_NAME = "t_school";
    private SQLiteDatabase db;
    private static SchoolDao mInstance;

    // 私有化构造方法
    private SchoolDao(Context context) {
        MyDBOpenHelper mDBHelper = new MyDBOpenHelper(context);
        db = mDBHelper.getWritableDatabase();
    }

    /**
     * Only the first call's context opens the database. Later calls return the same instance.
     */
    public static SchoolDao getInstance(Context context) {
        if (mInstance == null) {
            synchronized (SchoolDao.class) {
                if (mInstance == null) {
                    mInstance = new SchoolDao(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * addressLevelId is the key that update, query and updateChecked match rows on.
     */
    private ContentValues getContentValues(SchoolAddress school) {
        ContentValues cv = new ContentValues();
        cv.put("addressLevelId", school.getAddressLevelId());
        cv.put("province", school.getProvince());
        cv.put("city", school.getCity());
        cv.put("district", school.getDistrict());
        cv.put("school", school.getSchool());
        cv.put("checked", school.getChecked());
        return cv;
    }

    /**
     * A row whose read throws is logged and skipped. The cursor is closed before returning.
     */
    private List<SchoolAddress> toListByCursor(Cursor cursor) {
        List<SchoolAddress> schoolList = new ArrayList<>();
        while (cursor.moveToNext()) {
            try {
                SchoolAddress school = new SchoolAddress();
                school.setAddressLevelId(cursor.getLong(cursor.getColumnIndex("addressLevelId")));
                school.setProvince(cursor.getString(cursor.getColumnIndex("province")));
                school.setCity(cursor.getString(cursor.getColumnIndex("city")));
                school.setDistrict(cursor.getString(cursor.getColumnIndex("district")));
                school.setSchool(cursor.getString(cursor.getColumnIndex("school")));
                school.setChecked(cursor.getInt(cursor.getColumnIndex("checked")));
                schoolList.add(school);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        cursor.close();
        return schoolList;
    }

    public void insert(SchoolAddress school) {
        db.insert(TABLE_NAME, null, getContentValues(school));
    }

    /**
     * The checked row is read before deleteAll, because deleting first would lose it. An incoming
     * school gets checked 1 only if its addressLevelId equals the old checked one. For example,
     * old checked 42 and new ids 7 and 42 give flags 0 and 1. If no row was checked, every school
     * gets 0.
     */
    public void insertList(List<SchoolAddress> schools) {
        SchoolAddress s = queryChecked();
        deleteAll();
        for (SchoolAddress school : schools) {
            // longValue() compares the numbers, whereas == on the Long objects would compare
            // identity. A null addressLevelId on either side throws here.
            if (s != null && school.getAddressLevelId().longValue() == s.getAddressLevelId().longValue()) {
                school.setChecked(1);
            } else {
                school.setChecked(0);
            }
            insert(school);
        }
    }

    /**
     * Removes every row. It is private, so only insertList, which saves the checked row first,
     * clears the table.
     */
    private void deleteAll() {
        db.delete(TABLE_NAME, null, null);
    }

    public void update(SchoolAddress school) {
        // Overwrites every column, checked included, on rows with a matching addressLevelId. If no
        // row matches, nothing changes.
        db.update(TABLE_NAME, getContentValues(school), "addressLevelId = ?",
                new String[] { String.valueOf(school.getAddressLevelId()) });
    }

    /**
     * Only the argument's addressLevelId is used, and it must be non-null. Returns the first
     * matching row, or null when none match.
     */
    public SchoolAddress query(SchoolAddress school) {
        Cursor cursor = db.rawQuery("select * from t_school where addressLevelId=?",
                new String[] { school.getAddressLevelId().toString() });
        List<SchoolAddress> result = toListByCursor(cursor);
        return (StringUtils.isEmpty(result) ? null : result.get(0));
    }

    public List<SchoolAddress> queryAll() {
        // 遍历该数据表的全部数据
        Cursor cursor = db.rawQuery("select * from t_school", new String[] {});
        return toListByCursor(cursor);
    }

    /**
     * First sets checked to 0 on all rows. If the school already has a row, only that row's
     * checked becomes 1. Otherwise the school is inserted with whatever checked value the object
     * itself holds.
     */
    public void updateChecked(SchoolAddress school) {
        ContentValues cv = new ContentValues();
        cv.put("checked", 0);
        db.update(TABLE_NAME, cv, null, null);
        // The same ContentValues is reused: put replaces the 0 with 1, so the second update sets
        // only this column.
        cv.put("checked", 1);
        SchoolAddress s = query(school);
        if (s == null) {
            insert(school);
        } else {
            db.update(TABLE_NAME, cv, "addressLevelId = ?", new String[] { school.getAddressLevelId().toString() });
        }
    }

    /**
     * If several rows carry checked 1, the first one the query returns is used.
     */
    public SchoolAddress queryChecked() {
        Cursor cursor = db.rawQuery("select * from t_school where checked=?", new String[] { "1" });
        List<SchoolAddress> result = toListByCursor(cursor);
        return (StringUtils.isEmpty(result) ? null : result.get(0));
    }

}
