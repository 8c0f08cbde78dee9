/*
 * Creates and versions the SQLite file cache.db with four tables: categories, restaurants, deals
 * and query_cache. categories.restaurant_ID and deals.restaurant_ID refer to restaurants._ID, and
 * on any upgrade every table is dropped and rebuilt, so cached rows do not survive a version
 * change.
 */
package com.fenredor.dinnerdice;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A SQLite helper class for the database that backs the RestaurantCache.
 * 
 */
public class CacheDatabaseHelper extends SQLiteOpenHelper {


    /**
     * Creates the {@link CacheDatabaseHelper} object by invoking the
     * superclass <code>SQLiteOpenHelper</code> constructor.
     * 
     * @param context
     *            The current context.
     */
    CacheDatabaseHelper(Context context) {
        // Version 8; SQLiteOpenHelper compares it with the stored version on open and calls
        // onCreate or onUpgrade.
        super(context, "cache.db", null, 8) ;
    }

    
    /**
     * Creates the cache tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE categories (restaurant_ID int, category text)");
        // longitude precedes latitude here; readers select columns by name, so this order does not
        // affect reads.
        db.execSQL("CREATE TABLE restaurants " +
                " ( _ID integer PRIMARY KEY," +
                " name text," +
                " city text," +
                " state text," +
                " zip text," +
                " country text," +
                " address1 text," +
                " address2 text," +
                " longitude real," +
                " latitude real," +
                " phone text," +
                " url text," +
                " mobile_url text," +
                " rating real," +
                " rating_image_url text," +
                " timestamp int," +
                " yelp_id text," +
                " review_count int," +
                " history_number int" +
                " )") ;
        db.execSQL("CREATE TABLE deals" +
                "(_ID integer PRIMARY KEY, restaurant_ID int, title text, image_url text, " +
                "deal_url text, restriction text, you_get text) ");
        db.execSQL("CREATE TABLE query_cache" +
                "(_ID integer PRIMARY KEY, " +
                "query_string text, " +
                "result_count text) ");
        db.setVersion(8);
    }
    
    /**
     * Drops all cache tables and creates them again.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion){
        // The old and new versions are not checked, so every upgrade discards all cached data.
        db.execSQL("DROP TABLE IF EXISTS categories");
        db.execSQL("DROP TABLE IF EXISTS restaurants");
        db.execSQL("DROP TABLE IF EXISTS deals");
        db.execSQL("DROP TABLE IF EXISTS query_cache") ;
        onCreate(db) ;
    }
}
