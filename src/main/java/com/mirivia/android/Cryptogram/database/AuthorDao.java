/*
 * Reads author rows from the quotes database through its own QuoteDbHelper. open() must run before
 * findAuthorById, because the database field stays null until then, and close() releases the
 * helper again.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.Cryptogram.model.Author;

public class AuthorDao {

    private QuoteDbHelper dbHelper;
    private SQLiteDatabase database;

    private String[] columns = {"id","name"};

    public AuthorDao(Context context) {
        this.dbHelper = new QuoteDbHelper(context);
    }

    // private queries

    private Author readAuthor(Cursor cursor) {
        // Column indexes 0 and 1 follow the order of columns, id then name.
        Author a = new Author();
        a.setId(cursor.getLong(0));
        a.setName(cursor.getString(1));
        return a;
    }

    // public queries

    public Author findAuthorById(long aId) {
        Cursor cursor = this.database.query("author",columns,"id=" + aId,null,null,null,null);
        // Stays null when no author has the id.
        Author a = null;
        if(cursor.moveToFirst()) {
            a = readAuthor(cursor);
        }
        cursor.close();
        return a;
    }

    // setup //////////////////////////

    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void close() {
        if(this.database != null && this.database.isOpen()) {
            this.dbHelper.close();
        }
    }
}
