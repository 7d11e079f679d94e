/*
 * Copies a SQLite database file from the app's assets into the cache directory, then reads and
 * writes rows of one table. open must run before any query: it copies the asset "my_db" on first
 * use and opens the copy read-write into the public field mydb. Every query method and close use
 * that field. Rows come back as HashMaps, with columns read by index: 0 id, 1 name, 2 matn, 3
 * save, 4 fav.
 */
package com.evrario.sasy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class mydb extends SQLiteOpenHelper {
    public final String Name = "my_db";
    /**
     * Serves both as the helper's name and as the table name in every query below.
     */
    private static String DB_TBL_BOOKS = "wer";
    /**
     * Static, so each new instance overwrites it with the same path under its context's cache
     * directory.
     */
    private static String DB_PATH;
    private final Context mycontext;
    public SQLiteDatabase mydb;

    public mydb(Context context) {
        // With version 1 and empty onCreate and onUpgrade, the schema comes entirely from the
        // copied asset file.
        super(context, DB_TBL_BOOKS, null, 1);
        this.mycontext = context;
        DB_PATH = context.getCacheDir().getPath() + "/" + Name;

    }



    private boolean dbExists() {
        File file = new File(DB_PATH);
        if (file.exists()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; a 2500-byte asset is written as 1024, 1024
     * and 452 bytes. Returns true only after a full copy.
     */
    private boolean copyDB() {
        try (FileOutputStream dbOut = new FileOutputStream(DB_PATH);
             InputStream dbIn = mycontext.getAssets().open(Name)) {

            byte[] buffer = new byte[1024];
            int i;
            while ((i = dbIn.read(buffer)) > 0) {
                dbOut.write(buffer, 0, i);
            }

            dbOut.flush();
            return true;
        } catch (Exception ex) {
            // A partial copy is removed, so the next open copies again instead of opening it.
            new File(DB_PATH).delete();
            return false;
        }
    }

    public void open() {
        // An existing file is opened directly. Otherwise a successful copy leads to one recursive
        // call that now finds the file, while a failed copy returns with mydb not set by this
        // call.
        if (dbExists()) {
            try {
                mydb = SQLiteDatabase.openDatabase(new File(DB_PATH).getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);
            } catch (Exception ex) {
            }
        } else {


            if (copyDB()) {
                open();
            }
        }
    }

    @Override
    public synchronized void close() {
        // Closes the database that open set in mydb, so open must have run first on this instance.
        mydb.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Sets the fav column of the row with this id; returns true when at least one row changed and
     * false for an unknown id.
     */
    public boolean setBookFavoriteState(int id, int fav) {
        ContentValues cvNewValue = new ContentValues();
        cvNewValue.put("fav", fav);
        return mydb.update(DB_TBL_BOOKS, cvNewValue, "id = ?", new String[] { String.valueOf(id) }) >= 1;
    }

    /**
     * Reads column 4 of the first matching row and parses it as an int; the id is placed into the
     * SQL text in quotes.
     */
    public int getBookFavoriteState(int id) {
        Cursor db_cursor = mydb.rawQuery("SELECT * FROM " + DB_TBL_BOOKS + " WHERE id = '" + id + "'", null);
        db_cursor.moveToFirst();

        int fav = Integer.parseInt(db_cursor.getString(4));
        db_cursor.close();
        return fav;
    }

    /**
     * The WHERE clause keeps only fav '1', so every map ends with favon; the if below replaces the
     * first put with the same value.
     */
    public List<HashMap<String, Object>> getTableOfFavoriteContent() {
        Cursor db_cursor = mydb.rawQuery("SELECT * FROM " + DB_TBL_BOOKS + " WHERE fav='1' ", null);
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        while (db_cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("id", db_cursor.getString(0));
            map.put("name", db_cursor.getString(1));
            map.put("matn",db_cursor.getString(2));
            map.put("fav", R.drawable.favon);
            if (db_cursor.getString(4).equals("1")) {
                map.put("fav", R.drawable.favon);
            } else {
                map.put("fav", R.drawable.favoff);
            }
            list.add(map);
        }
        db_cursor.close();
        return list;
    }

    public List<HashMap<String, Object>> getTableOfBooks() {



        // "group by name" yields one row per distinct name, ordered by id; each map holds only id
        // and name.
        Cursor db_cursor = mydb.rawQuery("SELECT * FROM " + DB_TBL_BOOKS + " group by name order by id", null);
        List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
        while (db_cursor.moveToNext()) {
            HashMap<String, Object> map = new HashMap<String, Object>();

            map.put("id", db_cursor.getString(0));
            map.put("name", db_cursor.getString(1));
            list.add(map);
        }
        db_cursor.close();
        return list;

    }


    public HashMap<String, Object> getBookContent(String book_id) {
        // book_id is bound as a parameter; the first matching row fills every field, and fav
        // becomes favon for "1" and favoff for anything else.
        Cursor db_cursor = mydb.rawQuery("SELECT * FROM " + DB_TBL_BOOKS + " WHERE id = ? ", new String[] { book_id });
        db_cursor.moveToFirst();
        HashMap<String, Object> map = new HashMap<String, Object>();

        map.put("id", db_cursor.getString(0));
        map.put("name", db_cursor.getString(1));
        map.put("matn", db_cursor.getString(2));
        map.put("save", db_cursor.getString(3));


        if (db_cursor.getString(4).equals("1")) {
            map.put("fav", R.drawable.favon);
        } else {
            map.put("fav", R.drawable.favoff);
        }
        db_cursor.close();

        return map;
    }
    public long getBooksCount() {
        // Counts every row of the table, including rows that share a name and are merged by
        // getTableOfBooks.
        return DatabaseUtils.queryNumEntries(mydb, DB_TBL_BOOKS);
    }

}
