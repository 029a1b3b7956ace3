/*
 * Opens the quotes.db database at schema version 1 through SQLiteAssetHelper, which installs it
 * from a copy packaged in the app's assets.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.Context;

import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

public class QuoteDbHelper extends SQLiteAssetHelper {

	public static final String DATABASE_NAME = "quotes.db";
	private static final int DATABASE_VERSION = 1;
	
	public QuoteDbHelper(Context context) {
		super(context,DATABASE_NAME,null,DATABASE_VERSION);
	}
}
