/*
 * Keeps one best solve time per quote in the best_time table and reads it back as BestTime
 * objects. open() must be called first to set database, which every query uses. saveSolveTime
 * looks up the quote's row with findByQuoteId. It then either inserts a new row and rereads it by
 * its generated id, or changes the found object and writes it back through updateBestTime.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.mirivia.android.Cryptogram.model.BestTime;

public class BestTimeDao {
	
	private QuoteDbHelper dbHelper;
	private SQLiteDatabase database;
	
	/**
	 * Order matters: readBestTime reads id, idQuote and solveTime by indexes 0, 1 and 2.
	 */
	private static final String[] columns = {"id","idQuote","solveTime"};
	
	public BestTimeDao(Context context) {
		this.dbHelper = new QuoteDbHelper(context);
	}

	// private queries
	
	private Cursor queryBestTimes(String where, String[] parms, String groupBy, String having,
			String orderBy, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables("best_time");
		return qb.query(this.database, columns, where, parms, groupBy, having, orderBy, limit);
	}
	
	private BestTime readBestTime(Cursor cursor) {
		if(cursor == null) {
			throw new NullPointerException("cursor is null");
		}
		return new BestTime(cursor.getLong(0),cursor.getLong(1), cursor.getInt(2));
	}
	
	// public queries
	
	public BestTime findByQuoteId(long qId) {
		// Only the first matching row is used; null means the quote has no stored time.
		Cursor cursor = queryBestTimes("idQuote=" + qId,null,null,null,null,null);
		BestTime bt = null;
		if(cursor.moveToFirst()) {
			bt = readBestTime(cursor);
		}
		cursor.close();
		return bt;		
	}

	/**
	 * Overwrites any stored time with solveTime without comparing the two. A new row is read back to get
	 * its generated id. insertOrThrow throws SQLException when the insert fails.
	 */
	public BestTime saveSolveTime(long qId, int solveTime) {
		ContentValues cv = new ContentValues();
		cv.put("idQuote",qId);
		cv.put("solveTime",solveTime);
		BestTime bt = this.findByQuoteId(qId);
		long id;
		if(bt == null) {
            id = this.database.insertOrThrow("best_time",null,cv);
            Cursor c = this.queryBestTimes("id=" + id,null,null,null,null,null);
		    c.moveToFirst();
	    	bt = this.readBestTime(c);
    		c.close();
		} else {
			bt.setSolveTime(solveTime);
			this.updateBestTime(bt);
		}

		return bt;
	}
	
	// setup //////////////////////////
	
	public void open() {
		this.database = this.dbHelper.getWritableDatabase();
	}

	/**
	 * Rewrites all three columns of the row whose id equals bt.getId().
	 */
	public void updateBestTime(BestTime bt) {
        ContentValues cv = new ContentValues();
        cv.put("id", bt.getId());
        cv.put("idQuote", bt.getQuoteId());
        cv.put("solveTime", bt.getSolveTime());
        // update returns the number of changed rows, so 0 means no row has bt's id and the call
        // throws SQLException.
        if(this.database.update("best_time",cv,"id=" + bt.getId(),null) <= 0) {
            throw new SQLException(String.format("error updating table %s","best_time"));
        }
	}
	
	public void close() {
		if(this.database != null && this.database.isOpen()) {
			this.dbHelper.close();
		}
	}

	public long countBestTimes() {
		long result = 0L;
		// count(*) always yields one row, so the result is 0 only for an empty table.
		String sql = String.format("select count(*) from %s","best_time");
		Cursor c = this.database.rawQuery(sql,null);
		if(c.moveToFirst()) {
			result = c.getLong(0);
		}
		c.close();
		return result;	
	}
}
