/*
 * Creates the SQLite schema of three tables the first time the database is opened. The t_shopcar
 * columns match the Product fields except store and timeOut, and add storeJson. The t_school
 * columns match the SchoolAddress fields, and the t_product_type_level columns match the
 * ProductTypeLevel fields.
 */
package com.dorvivia.wmpt.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's one local database: the cart (t_shopcar), the schools (t_school) and the cached
 * product types (t_product_type_level).
 */
public class MyDBOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "wmpt.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on an existing file instead of onCreate.
     */
    private static final int VERSION = 1;

    public MyDBOpenHelper(Context context) {
        // Passes the application context, so a helper built from an Activity does not keep that
        // Activity alive.
        super(context.getApplicationContext(), DB_NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file does not exist yet, so a column added here reaches an
        // installed app only through a VERSION change and onUpgrade.
        db.execSQL("CREATE TABLE t_shopcar (id INTEGER PRIMARY KEY, productNumber TEXT, productName TEXT,"
                + " price REAL, storeId INTEGER, storeName TEXT, storeJson TEXT, proDescribe TEXT, isNew INTEGER,"
                + " discount REAL, canCoupon INTEGER, productStock INTEGER, limitCount INTEGER, recommend INTEGER,"
                + " hot INTEGER, barCode TEXT, imgUrl TEXT, imgUrlb TEXT, count INTEGER, addTime INTEGER)");
        // addressLevelId is the primary key, so two school rows cannot share an id.
        db.execSQL("CREATE TABLE t_school (addressLevelId INTEGER PRIMARY KEY, province TEXT, city TEXT,"
                + " district TEXT, school TEXT, checked INTEGER)");
        db.execSQL("CREATE TABLE t_product_type_level (id INTEGER PRIMARY KEY, parentId INTEGER, name TEXT,"
                + " level INTEGER, imgUrl TEXT, status INTEGER, hot INTEGER)");
    }

    /**
     * Empty, so an upgrade keeps the existing tables and their rows as they are.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
