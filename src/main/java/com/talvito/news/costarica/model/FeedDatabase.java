/*
 * Opens the SQLite file news.db, creating it when needed; onCreate builds the feeds table the
 * first time the file is opened.
 */
package com.talvito.news.costarica.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's own database: the feed tree, each feed pointing at its parent by parentid.
 */
public class FeedDatabase extends SQLiteOpenHelper {
    public static final String FEEDS = "feeds";
    private static final String NAME = "news.db";
    private static final int VERSION = 1;

    public FeedDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // invisible is stored as an INTEGER 0 or 1, since SQLite has no boolean type.
        db.execSQL("CREATE TABLE " + FEEDS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT,"
                + " url TEXT, mobile TEXT, parentid INTEGER, invisible INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
