/*
 * Stand-in for a database helper library: a small working replacement that creates the database
 * on first open from an SQL file shipped in the app's assets.
 */
package com.database.helper;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The asset is named after the database: "quotes.db" is built from assets/quotes.sql. The file
 * holds one statement per line; blank lines and lines starting with "--" are skipped.
 */
public class DatabaseOpenHelper extends SQLiteOpenHelper {

    private final Context context;
    private final String assetName;

    public DatabaseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
        this.assetName = (name.endsWith(".db") ? name.substring(0, name.length() - 3) : name) + ".sql";
    }

    /**
     * Runs inside the transaction SQLiteOpenHelper opens for it, so a failing statement leaves
     * no half-built database behind.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open(assetName), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.length() > 0 && !line.startsWith("--")) {
                        db.execSQL(line);
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new SQLException("Cannot read database asset " + assetName, e);
        }
    }

    /**
     * Only version 1 exists, so there is nothing to migrate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
