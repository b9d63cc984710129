/*
 * Local SQLite cache of two lookup lists, sites and departments, each stored as rows of a code
 * string and a name string. The add_ methods replace a whole table with a given list, and the get_
 * methods read it back into item objects by column position. get_site can filter by a comma-space
 * list of site codes. Both tables are dropped and rebuilt whenever DATABASE_VERSION is raised, so
 * their contents can be lost on upgrade and must be refilled with add_site and add_departemen.
 */
package com.cyvario.ebudget.lib;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cyvario.ebudget.item.DepartemenItem;
import com.cyvario.ebudget.item.SiteItem;

import java.util.ArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade, which deletes all cached rows.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ebudget_bss";

    // Table Names
    private static final String TABLE_DEPARTEMEN = "departemen";
    private static final String TABLE_SITE = "tb_site";

    // Common column names
    private static final String key_kodedp = "kodedp";
    /**
     * Both tables share this name column as their second column.
     */
    private static final String key_nama = "nama";
    private static final String key_kodest = "kodest";

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Creating Tables
    @Override
    public void onCreate(SQLiteDatabase db) {
        // No primary key or unique constraint, so duplicate codes are stored as separate rows;
        // column order here fixes the indices 0 and 1 that the readers use.
        db.execSQL("CREATE TABLE " + TABLE_DEPARTEMEN + "("
                + key_kodedp + " TEXT, "
                + key_nama + " TEXT)");

        db.execSQL("CREATE TABLE " + TABLE_SITE + "("
                + key_kodest + " TEXT, "
                + key_nama + " TEXT)");
    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // on upgrade drop older tables
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_DEPARTEMEN);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SITE);
        // create new tables
        onCreate(db);
    }

    /**
     * Passing "all" returns every row. Anything else is split on ", " exactly, so "A, B" gives the
     * query IN (?, ?) with the arguments ["A", "B"], while "A,B" is treated as the single code
     * "A,B". A null kodest throws NullPointerException at the equals call.
     */
    public ArrayList<SiteItem> get_site(String kodest){
        ArrayList<SiteItem> siteItems = new ArrayList<>();
        String selectQuery;
        String[] args = null;
        if(!kodest.equals("all")){
            String [] split = kodest.split(", ");
            // one bound placeholder per site code
            String where = "";
            // Builds one placeholder per code with no trailing comma: 3 codes give "?, ?, ?".
            for(int i = 0; i < split.length; i++){
                if((i + 1) == split.length){
                    where += "?";
                }else{
                    where += "?, ";
                }
            }
            selectQuery = "SELECT * FROM " + TABLE_SITE + " WHERE " + key_kodest + " IN (" + where + ")";
            // Codes are bound as arguments, never pasted into the SQL, so a code that contains
            // quotes is still matched literally.
            args = split;
        }else{
            selectQuery = "SELECT * FROM " + TABLE_SITE;
        }

        // The same writable handle is used for reads; SQLiteOpenHelper returns one cached
        // connection either way.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(selectQuery, args);
        // moveToFirst is false on an empty result, so an unmatched filter or an empty table gives
        // an empty list, never null.
        if (c.moveToFirst()) {
            do {
                SiteItem item = new SiteItem();
                // Indices rely on the column order in onCreate.
                item.setKodeST(c.getString(0));
                item.setNama(c.getString(1));

                siteItems.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return siteItems;
    }

    public void add_site(ArrayList<SiteItem> sites){
        SQLiteDatabase db = this.getWritableDatabase();
        // The delete runs before the transaction begins, so it is not rolled back if an insert
        // later throws.
        db.execSQL("DELETE FROM " + TABLE_SITE);
        db.beginTransaction();
        try{
            // One ContentValues object is reused; each pass overwrites both keys, so every insert
            // carries only the current item.
            ContentValues contentValues = new ContentValues();
            for(int i = 0; i < sites.size(); i++){
                contentValues.put(key_kodest, sites.get(i).getKodeST());
                contentValues.put(key_nama, sites.get(i).getNama());
                db.insert(TABLE_SITE, null, contentValues);
            }
            // Without this call, endTransaction rolls back every insert made since
            // beginTransaction.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every departemen row in storage order, or an empty list when none exist.
     */
    public ArrayList<DepartemenItem> get_departemen(){
        ArrayList<DepartemenItem> departemenItems = new ArrayList<>();
        String sql = "SELECT * FROM " + TABLE_DEPARTEMEN;
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor c = db.rawQuery(sql, null);
        if (c.moveToFirst()) {
            do {
                DepartemenItem item = new DepartemenItem();
                item.setKodeDP(c.getString(0));
                item.setNama(c.getString(1));

                departemenItems.add(item);
            } while (c.moveToNext());
        }
        c.close();
        return departemenItems;
    }

    /**
     * Same replace-all pattern as add_site: clear the table, then insert the list in one
     * transaction.
     */
    public void add_departemen(ArrayList<DepartemenItem> departemen){
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM " + TABLE_DEPARTEMEN);
        db.beginTransaction();
        try{
            ContentValues contentValues = new ContentValues();
            for(int i = 0; i < departemen.size(); i++){
                contentValues.put(key_kodedp, departemen.get(i).getKodeDP());
                contentValues.put(key_nama, departemen.get(i).getNama());
                db.insert(TABLE_DEPARTEMEN, null, contentValues);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
