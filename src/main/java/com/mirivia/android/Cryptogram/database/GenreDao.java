/*
 * Reads genre rows from the quotes database through its own QuoteDbHelper. open() must run before
 * findGenreById because the database field is null until then, and close() releases the helper.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.mirivia.android.Cryptogram.model.Genre;

public class GenreDao {

	private QuoteDbHelper dbHelper;
	private SQLiteDatabase database;

	private String[] columns = {"id","name"};

	public GenreDao(Context context) {
		this.dbHelper = new QuoteDbHelper(context);
	}

	// private queries

	private Genre readGenre(Cursor cursor) {
		// Indexes 0 and 1 match columns: id, then name.
		Genre g = new Genre();
		g.setId(cursor.getLong(0));
		g.setName(cursor.getString(1));			
		return g;
	}

	// public queries

	public Genre findGenreById(long gId) {
        Cursor cursor = this.database.query("genre",columns,"id=" + gId,null,null,null,null);
		// Returned as null when no genre has the id.
		Genre g = null;
		if(cursor.moveToFirst()) {
			g = this.readGenre(cursor);
		}
		cursor.close();
		return g;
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
