package com.talvito.news.costarica.model;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;

/**
 * Loads rows of the feeds table that match a selection, ordered by _id in the given direction.
 */
public class FeedCursorLoader extends CursorLoader {
    private final FeedDatabase database;

    public FeedCursorLoader(Context context, String selection, String[] selectionArgs, String sortOrder) {
        super(context, null, null, selection, selectionArgs, sortOrder);
        database = new FeedDatabase(getContext());
    }

    @Override
    public Cursor loadInBackground() {
        Cursor cursor = database.getReadableDatabase().query(FeedDatabase.FEEDS, null, getSelection(),
                getSelectionArgs(), null, null, "_id " + getSortOrder());
        // Fills the cursor window here, off the UI thread.
        cursor.getCount();
        return cursor;
    }
}
