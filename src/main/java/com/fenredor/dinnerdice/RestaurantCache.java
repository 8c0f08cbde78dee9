/*
 * Stores Restaurant objects with their categories and deals in the database from
 * CacheDatabaseHelper and reads them back for a SearchArea. getRestaurantsByCategories joins
 * categories to restaurants inside the area's bounding box, then queryRestaurants filters by
 * distance and merges one row per category into one Restaurant. A history stack lives in
 * history_number through markInHistory and getLastRestaurant, and query_cache keeps a running
 * result count per search key. Rows older than a day are pruned before each category query, and
 * many methods close the helper's database when done, so the next call reopens it.
 */
package com.fenredor.dinnerdice;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.util.Log;

import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.a.SearchArea;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Provides access to the SQLite cache containing restaurant data.
 * This class provides getters and setters for restaurants, deals, and categories
 */
public class RestaurantCache {
    /**
     * queryResultCount reads index 2, result_count, by position.
     */
    static final String[] QUERY_COLUMNS = {
            "_ID", "query_string", "result_count"
    } ;
    static final String[] CATEGORY_COLUMNS = {
            "restaurant_id", "category"
    } ;
    /**
     * loadDeals reads indices 2 to 6 by position and insertDeal writes 1 to 6; _ID is left for
     * SQLite to assign.
     */
    static final String[] DEAL_COLUMNS = {
            "_ID", "restaurant_id", "title", "image_url", "deal_url", "restriction", "you_get"
    } ;
    /**
     * readRestaurant reads these columns by position. _ID at index 0 goes into id, and
     * index 15 is never read. Reordering the array changes which field gets which value.
     */
    static final String[] RESTAURANT_COLUMNS = {
            "_ID", "name", "city", "state", "zip", "country", "address1", "address2",
            "latitude", "longitude", "phone", "url", "mobile_url", "rating",
            "rating_image_url", "timestamp", "yelp_id", "review_count",
    } ;
    
    /**
     * One RestaurantCache per application context, filled by getInstance; the map has no locking
     * of its own.
     */
    private static final HashMap instances = new HashMap();
    private final CacheDatabaseHelper dbHelper ;
    private final Context context;
 
    /**
     * Creates a new RestaurantCache object.
     * 
     * @param context
     */
    private RestaurantCache(Context context) {
        Log.d("RestaurantCache", "Creating SQLite Database") ;
        this.context = context ;
        
        dbHelper = new CacheDatabaseHelper(this.context) ;
    }
    
    /**
     * MAX over no rows or only NULL history_number yields one row holding NULL, so the isNull test
     * gives 0 and the first restaurant marked gets 1.
     */
    private int maxHistoryNumber(SQLiteDatabase db) {
        Cursor c = db.rawQuery("SELECT MAX(history_number) FROM restaurants", null);
        int result = 0;
        if (c.moveToFirst() && !c.isNull(0)) {
            result = c.getInt(0);
        }
        c.close();
        return result;
    }
    
    private int queryResultCount(String queryString, boolean includeHistory, SQLiteDatabase db) {
        Cursor c = db.query("query_cache", new String[]{QUERY_COLUMNS[2]},
                "query_string=?", new String[]{queryString}, null, null, null);
        int count = 0;
        // A fresh cursor reports isAfterLast only when it has no rows, so this works as an
        // emptiness test; a key with no row counts 0, and only the first row is read.
        if (!c.isAfterLast()) {
            c.moveToFirst();
            count = c.getInt(0);
        }
        c.close();
        return count;       
    }
    
    /**
     * loadDeals reads the columns back into the same fields.
     */
    private long insertDeal(long restaurantId, Deal deal, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        
        // Column 1 links the deal to its restaurant's row id; SQLiteDatabase.insert returns the
        // new row id, or -1 on failure.
        values.put(DEAL_COLUMNS[1], restaurantId);
        values.put(DEAL_COLUMNS[2], deal.title);
        values.put(DEAL_COLUMNS[3], deal.imageUrl);
        values.put(DEAL_COLUMNS[4], deal.url);
        values.put(DEAL_COLUMNS[5], deal.restrictions);
        values.put(DEAL_COLUMNS[6], deal.whatYouGet);
        
        return db.insert("deals", null, values);
    }
    
    /**
     * Positions match RESTAURANT_COLUMNS, so getRestaurant and getLastRestaurant, which select
     * that array, can use this, as can the category join which appends one column.
     */
    private Restaurant readRestaurant(Cursor cursor) {
        final Restaurant restaurant = new Restaurant() ;
        restaurant.id =  cursor.getLong(0) ;
        restaurant.name = cursor.getString(1) ;
        restaurant.city = cursor.getString(2) ;
        restaurant.state = cursor.getString(3) ;
        restaurant.postalCode = cursor.getString(4) ;
        restaurant.country = cursor.getString(5) ;
        restaurant.address = cursor.getString(6) ;
        restaurant.neighborhood = cursor.getString(7) ;
        restaurant.latitude =  cursor.getDouble(8) ;
        restaurant.longitude =  cursor.getDouble(9) ;
        restaurant.phone = cursor.getString(10) ;
        // Index 11 is the url column and 14 is rating_image_url; saveRestaurant writes
        // ratingImageUrl into url and url into rating_image_url, so the two swaps cancel and both
        // sides must change together.
        restaurant.ratingImageUrl = cursor.getString(11) ;
        restaurant.mobileUrl = cursor.getString(12) ;
        restaurant.rating = cursor.getDouble(13) ;
        restaurant.url = cursor.getString(14) ;
        restaurant.yelpId = cursor.getString(16) ;
        restaurant.reviewCount = cursor.getInt(17) ;
        // Only getRestaurantsByCategories selects a 19th column, category; with it the restaurant
        // starts with a one-item list that queryRestaurants extends, and without it categories
        // keeps whatever Restaurant sets.
        if (cursor.getColumnCount() > 18) {
            restaurant.categories = new LinkedList() ;
            restaurant.categories.add(cursor.getString(18)) ;
        }
        return restaurant;
    }
    
    /**
     * Returns null on a query error. deals stays unchanged when the restaurant has no deals.
     */
    private Restaurant loadDeals(Restaurant restaurant, long restaurantId,
            SQLiteDatabase db) {

        String[] dealCondition = { String.valueOf(restaurantId) };

        Cursor dc;
        
        try {
            dc = db.query("deals", DEAL_COLUMNS, "restaurant_ID = ?",
                    dealCondition, null, null, null);
        } catch (SQLException ex) {
            Log.d("RestaurantCache", "Caught SQL Exception when reading deals", ex) ;
            return null ;
        }

        ArrayList deals = new ArrayList();

        if (dc.moveToFirst()) {

            while (!dc.isAfterLast()) {
                Deal deal = new Deal();
                // Positions follow DEAL_COLUMNS; _ID and restaurant_id at 0 and 1 are not read
                // back.
                deal.title = dc.getString(2);
                deal.imageUrl = dc.getString(3);
                deal.url = dc.getString(4);
                deal.restrictions = dc.getString(5);
                deal.whatYouGet = dc.getString(6);
                deals.add(deal);
                dc.moveToNext();
            }

            restaurant.deals = new Deal[deals.size()];
            restaurant.deals = (Deal[]) deals.toArray(restaurant.deals);
        }
        dc.close();
        
        return restaurant;
    }
    
    /**
     * Gets a RestaurantCache object for the given context.
     * @param context The application context.
     */
    public static RestaurantCache getInstance(Context context) {
        // Keying by the application context makes every Activity or Service of the app share one
        // instance, and the map holds only that context.
        final Context appContext = context.getApplicationContext();
        if(!instances.containsKey(appContext)) {
            instances.put(appContext, new RestaurantCache(appContext));
        }
        return (RestaurantCache) instances.get(appContext);
    }
    
    /**
     * Retrieves a list of restaurants based on the query and args provided.
     * @param area - The SearchArea that provides information associated with the query
     * @param query - SELECT statement to execute on the database
     * @param args - String array containing arguments to fill out the query
     * @return An {@link ArrayList} of restaurants
     */
    private List queryRestaurants(SearchArea area, String query, String [] args) {
        // The join yields one row per category, so this table keyed by restaurant id merges those
        // rows into one Restaurant.
        Hashtable allRestaurants = new Hashtable() ;
        Restaurant r ;
        // Prunes rows older than a day before reading, which opens and closes the writable
        // database first.
        deleteOldRestaurants() ;
        
        Cursor result = null ;
        SQLiteDatabase db = dbHelper.getReadableDatabase() ;
        try {
            result = db.rawQuery(query, args) ;
            result.moveToFirst() ;
            // Stops once 20 distinct restaurants are kept; rows skipped for distance do not count
            // toward the 20.
            while (! result.isAfterLast() && allRestaurants.size() < 20) {
                r = readRestaurant(result) ;
                int id = result.getInt(0) ;
                // A later row for a kept restaurant only adds its category and the rest of that
                // row is discarded; this needs the category column selected, as
                // getRestaurantsByCategories does.
                if (allRestaurants.containsKey(id)) {
                    Restaurant r2 = (Restaurant)allRestaurants.get(id);
                    r2.categories.addAll(r.categories) ;
                } else if (r.distanceTo(area.getLatitude(), area.getLongitude()) < area.getRadius()) {
                    // The return value is ignored; on a query error the restaurant is still kept
                    // with deals unchanged.
                    loadDeals(r, id, db) ;
                    allRestaurants.put(id, r) ;
                    Log.i("RESTAURANT_CACHE", String.format("%s is %d meters away", 
                            r.name, r.distanceTo(area.getLatitude(), area.getLongitude()))) ;
                }
                result.moveToNext() ;
            }
        } catch (SQLException sqle) {
            Log.e("RestaurantCache", "Caught some error while reading database", sqle) ;
        } finally {
            if (result != null && !result.isClosed()) {
                result.close() ;
            }
        }
        
        // Closes the database opened at the top; the finally block only closes the cursor.
        dbHelper.close() ;
        // A Hashtable keeps no order, so the query's ORDER BY category is not reflected in the
        // returned list.
        return new ArrayList(allRestaurants.values()) ;     
    }
    
    /**
     * A NULL history_number makes the restaurant match buildWhereClause's non-history filter
     * again.
     */
    private void clearHistoryNumber(long restaurantId, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        String[] selectionArgs = { String.valueOf(restaurantId) };
        
        values.putNull("history_number");        
        db.update("restaurants", values, "_ID=?", selectionArgs);
    }
    
    private void insertCategory(long restaurantId, String category, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put(CATEGORY_COLUMNS[0], restaurantId);
        values.put(CATEGORY_COLUMNS[1], category);
        db.insert("categories", null, values);
    }
    
    /**
     * COUNT always returns exactly one row, so moveToFirst succeeds; true when any row has this
     * yelp_id.
     */
    private boolean restaurantExists(String yelpId, SQLiteDatabase db) {
        String[] columns = { "COUNT(_ID)" } ;
        String[] selectionArgs = { yelpId } ;
        Cursor cursor = null ;
        try {
            cursor = db.query("restaurants", columns,
                    "yelp_id=?", selectionArgs, null, null, null) ;
            cursor.moveToFirst() ;
            return cursor.getInt(0) != 0 ;
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close() ;
            }
        }
    }

    private class WhereClause {
        String selection ;
        String [] selectionArgs ;
    }
    
    
    /**
     * Builds the WHERE text and its arguments in placeholder order: category values, then min and
     * max latitude, min and max longitude, and the minimum rating when withHistory is false. The r
     * and c prefixes match the aliases in getRestaurantsByCategories, and an empty category list
     * makes categories.get(0) throw.
     */
    private WhereClause buildWhereClause(SearchArea area, boolean withHistory) {
        WhereClause result = new WhereClause() ;
        List args = new LinkedList() ;
        List categories = area.getCategoryList();
        StringBuilder selClause = new StringBuilder() ;
        if (categories.size() > 1) {
            selClause.append("c.category") ;
            selClause.append(" in (") ;
            for (Iterator i = categories.iterator(); i.hasNext();) {
                selClause.append("?,") ;
                args.add(i.next());
            }
            // The trailing null closes the list after the last ?,; for categories a and b the text
            // is c.category in (?,?,null) with args a and b, and NULL never equals a category, so
            // it adds no matches.
            selClause.append("null)") ;
        } else if ("restaurants".equals(categories.get(0))) {
            // The single category restaurants matches rows of any category.
            selClause.append("c.category is not null");
        } else {
            selClause.append("c.category = ?") ;
            args.add(categories.get(0)) ;
        }
        selClause.append(" AND r.latitude>?") ;
        selClause.append(" AND r.latitude<?") ;
        selClause.append(" AND r.longitude>?") ;
        selClause.append(" AND r.longitude<?") ;
        args.add(Double.toString(area.getMinLatitude())) ;
        args.add(Double.toString(area.getMaxLatitude())) ;
        args.add(Double.toString(area.getMinLongitude())) ;
        args.add(Double.toString(area.getMaxLongitude())) ;
        // Without history, restaurants already on the history stack and those rated below the
        // minimum are left out.
        if (!withHistory) {
            selClause.append(" AND r.history_number IS NULL") ;
            selClause.append(" AND r.rating>=?") ;
            args.add(Integer.toString(area.getMinRating())) ;
        }

        result.selection = selClause.toString() ;
        result.selectionArgs = new String[args.size()] ;
        result.selectionArgs = (String[])args.toArray(result.selectionArgs) ;
        return result ;
    }
    
    /**
     * Key for query_cache: categories, radius, latitude, longitude, minimum rating and isReset
     * joined with colons; two searches share a count only when all six parts print identically.
     */
    private String buildQueryKey(SearchArea area, boolean isReset) {
        return new StringBuffer()
            .append(area.getCategories())
            .append(':')
            .append(area.getRadius())
            .append(':')
            .append(area.getLatitude())
            .append(':')
            .append(area.getLongitude())
            .append(':')
            .append(area.getMinRating())
            .append(':')
            .append(Boolean.toString(isReset))
            .toString();
    }
    
    private void deleteOldRestaurants() {
        // 86400 * 1000 is 86,400,000 ms, one day, and fits in an int before being subtracted from
        // the long time; rows whose saveRestaurant timestamp is older are removed.
        String timestamp = String.valueOf(new Date().getTime()
                - 86400 * 1000) ;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Only restaurants rows are deleted; their categories and deals rows stay, and the inner
        // join in getRestaurantsByCategories skips categories whose restaurant is gone.
        db.delete("restaurants", "timestamp<?", new String[] { timestamp });
        dbHelper.close();
    }

    /**
     * Returns 0 when the search key has no row.
     */
    public int getResultCount(SearchArea area, boolean isReset) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        String queryString = buildQueryKey(area, isReset);
        return queryResultCount(queryString, isReset, db);
    }
    
    public long addResultCount(SearchArea area, boolean isReset, int count) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String queryString = buildQueryKey(area, isReset);
        int previousCount = queryResultCount(queryString, isReset, db) ;
        
        ContentValues values = new ContentValues() ;
        String [] whereArgs = { queryString } ;
        // Adds to the stored count rather than replacing it: a stored 20 plus count 10 becomes 30,
        // while the method returns 10.
        values.put("result_count", previousCount + count) ;
        
        // Updates first and inserts only when no row matched, so a key gets its row on the first
        // call and is updated after that.
        long changedRecords = db.update("query_cache", values, "query_string=?", whereArgs) ;
        if (changedRecords == 0) {
            values.put("query_string", queryString) ;
            db.insert("query_cache", null, values) ;
        }
        return count;
    }
    
    /**
     * Returns null when no row has this id; otherwise the restaurant with its deals loaded.
     */
    public Restaurant getRestaurant(long restaurantId) {
        String[] whereArgs = { String.valueOf(restaurantId) };
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor cursor = db.query("restaurants", RESTAURANT_COLUMNS,
                    "_ID=?", whereArgs, null, null, null, null);

            Restaurant r = null;
            if (cursor.moveToFirst())
                r = readRestaurant(cursor);
            cursor.close();

            if (r != null)
                loadDeals(r, restaurantId, db);
            dbHelper.close();
            return r;
        }
    }
    
    public List getRestaurantsByCategories(SearchArea searchArea) {
        WhereClause wc = buildWhereClause(searchArea, false) ;
        StringBuilder from = new StringBuilder() ;
        // Appends category as column 18, which readRestaurant uses to start the category list.
        String [] columns = new String[RESTAURANT_COLUMNS.length+1] ;
        for (int i=0; i<RESTAURANT_COLUMNS.length; ++i) {
            columns[i] = RESTAURANT_COLUMNS[i] ;
        }
        columns[columns.length-1] = "category" ;
        from.append("categories")
            .append(" c INNER JOIN ")
            .append("restaurants").append(" r")
            .append(" ON c.restaurant_id = r._ID");
        
        // A DISTINCT query over the join ordered by category with no limit; queryRestaurants
        // applies the cap of 20.
        String query = SQLiteQueryBuilder.buildQueryString(true, from.toString(), columns, 
                wc.selection, null, null, "category", null) ;
        
        return queryRestaurants(searchArea, query, wc.selectionArgs) ;
    }
    
    public void clearAll() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase() ;
            // The 1=1 clause deletes every row; query_cache is left as is.
            db.delete("restaurants", "1=1", null) ;
            db.delete("deals", "1=1", null) ;
            db.delete("categories", "1=1", null) ;
            db.close() ;
        }
    }
    
    public void saveRestaurant(Restaurant r) {
        Date now = new Date() ;
        ContentValues values = new ContentValues() ;
        SQLiteDatabase db = dbHelper.getWritableDatabase() ;
        
        // A restaurant whose yelp_id is already stored is skipped entirely: no row is updated,
        // r.id is not set and the database is not closed.
        if (!restaurantExists(r.yelpId, db)) {
            synchronized(this) {
                values.put("name", r.name);
                values.put("city", r.city);
                values.put("state", r.state);
                values.put("zip", r.postalCode);
                values.put("country", r.country);
                values.put("address1", r.address);
                values.put("address2", r.neighborhood);
                values.put("latitude", r.latitude);
                values.put("longitude", r.longitude);
                values.put("phone", r.phone);
                values.put("url", r.ratingImageUrl);
                values.put("mobile_url", r.mobileUrl);
                values.put("rating", r.rating);
                values.put("rating_image_url", r.url);
                // Insertion time in milliseconds; deleteOldRestaurants removes the row a day after
                // this.
                values.put("timestamp", now.getTime());
                values.put("yelp_id", r.yelpId);
                values.put("review_count", r.reviewCount);
                // New rows start outside the history stack.
                values.putNull("history_number") ;

                long rid = db.insert("restaurants", null, values);
                // The new row id is kept in id, the same field readRestaurant fills from _ID.
                r.id = rid;
                // One categories row per entry, so r.categories must not be null.
                for (Iterator j = r.categories.iterator(); j.hasNext();) {
                    insertCategory(rid, (String)j.next(), db);
                }
                if (r.deals != null) {
                    for (Deal deal : r.deals) {
                        insertDeal(rid, deal, db);
                    }
                }
                
            }
            dbHelper.close() ;
        }
    }
    
    /**
     * Pushes the restaurant onto the history stack with the next number, max plus 1; with a
     * current max of 4 it gets 5. Every row with this yelp_id is updated.
     */
    public void markInHistory(String yelpId) {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getWritableDatabase() ;
            int maxHistory = maxHistoryNumber(db) ;
            
            String [] whereArgs = { yelpId } ;
            ContentValues values = new ContentValues() ;
            values.put("history_number", maxHistory+1);
            db.update("restaurants", values, "yelp_id=?", whereArgs) ;
            dbHelper.close() ;
        }
    }
    
    /**
     * Pops the history stack: reads the row with the highest history_number, clears that number
     * and loads its deals. With numbers 3, 4 and 5 one call returns 5 and the next returns 4;
     * returns null when none is marked.
     */
    public Restaurant getLastRestaurant() {
        synchronized (this) {
            SQLiteDatabase db = dbHelper.getReadableDatabase() ;
            Cursor cursor = db.query("restaurants", RESTAURANT_COLUMNS, 
                    "history_number IS NOT NULL", null, null, null,
                    "history_number desc", "1") ;
            Restaurant r = null ;
            if (cursor.moveToFirst()) {
                r = readRestaurant(cursor) ;
            }
            cursor.close() ;
            
            if (r != null) {
                clearHistoryNumber(r.id, db) ;
                loadDeals(r, r.id, db);
            }
            dbHelper.close() ;
            return r ;
        }
    }
}
