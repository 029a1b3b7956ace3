/*
 * Records installed puzzle SKUs in the installed_puzzle_sku table and lists them. insertSku runs
 * the SQL commands supplied for a SKU and then adds the SKU's row, all in one transaction, so the
 * commands and the record are kept or dropped together. open() must be called before any other
 * method.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import java.util.HashSet;
import java.util.Set;

public class InstalledSkuDao {

	private QuoteDbHelper dbHelper;
	private SQLiteDatabase database;
	private final static String[] columns = {"skuID"};


	public InstalledSkuDao(Context context) {
		this.dbHelper = new QuoteDbHelper(context);
	}

	// private queries
	private Cursor querySkus(String where, String[] parms, String groupBy, String having,
                             String orderBy, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("installed_puzzle_sku");
		return qb.query(this.database,columns,where,parms,groupBy,having,orderBy,limit);
	}

    public void open() {
        this.database = this.dbHelper.getWritableDatabase();
    }

    public void insertSku(String sku, String[] sqlCommands) {
        // Without setTransactionSuccessful before endTransaction, every command already run here
        // is rolled back.
        this.database.beginTransaction();
        try {
            for(String command : sqlCommands) {
                this.database.execSQL(command);
            }

            ContentValues cv = new ContentValues();
            cv.put("skuID",sku);

            if (this.database.insertOrThrow("installed_puzzle_sku", null, cv) != -1) {
                this.database.setTransactionSuccessful(); // needed to commit
            }
        } catch(SQLException e) {
            throw e;
        } finally {
            // Runs on success and on failure; it commits only if the transaction was marked
            // successful.
            this.database.endTransaction();
        }
    }

    public void close() {
        if(this.database != null && this.database.isOpen()) {
            this.dbHelper.close();
        }
    }

    public Set getAllSkus() {
        // A set, so a SKU stored twice appears once; an empty table gives an empty set.
        Set s = new HashSet();
        Cursor c = this.querySkus(null,null,null,null,null,null);
        if(c.moveToFirst()) {
            while(!c.isAfterLast()) {
                s.add(c.getString(0));
                c.moveToNext();
            }
        }
        c.close();
        return s;
    }
}
