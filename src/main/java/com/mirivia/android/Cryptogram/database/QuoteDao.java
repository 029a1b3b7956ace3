/*
 * Reads quotes joined with their genre, author and any best time, and finds quote ids for stepping
 * through the puzzles. Full Quote objects come from queryQuotes plus readQuote. The navigation
 * methods select min(quote.id) under filters and return a bare id, with 0 meaning none;
 * findNextQuote and findNextUnsolvedQuote chain that id into findQuoteById. A quote counts as
 * solved when a best_time row points to it, and open() must run first.
 */
package com.mirivia.android.Cryptogram.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;

import com.mirivia.android.Cryptogram.model.Author;
import com.mirivia.android.Cryptogram.model.Genre;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.android.Cryptogram.stats.AggregateSummary;

import java.util.ArrayList;
import java.util.List;

public class QuoteDao {

	private static final String[] columns = {"id","quote","idAuthor","idGenre"};
	/**
	 * Indexes used by readQuote: 0 quote id, 1 genre id, 2 genre name, 3 author id, 4 author name,
	 * 5 text, 6 solve time.
	 */
	private static final String[] joinedColumns = {"quote.id","genre.id","genre.name",
        "author.id","author.name","quote.quote","best_time.solveTime"};

	// data source
	private QuoteDbHelper dbHelper;
	private SQLiteDatabase database;

	// public interface ///////////////

	public QuoteDao(Context context) {
		this.dbHelper = new QuoteDbHelper(context);
	}

	// private queries
	
	private Cursor queryQuotes(String where, String[] parms, String groupBy, String having, 
			String orderBy, String limit) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Inner joins keep only quotes whose genre and author rows exist; the left join keeps
		// unsolved quotes with a NULL solve time.
		qb.setTables("quote INNER JOIN genre ON quote.idGenre=genre.id " 
				+ "INNER JOIN author ON quote.idAuthor=author.id "
				+ "LEFT JOIN best_time ON best_time.idQuote=quote.id");
		return qb.query(this.database,joinedColumns,where,parms,groupBy,having,orderBy,limit);

	}
	
	private Quote readQuote(Cursor cursor) {
		Genre g = new Genre();
		g.setId(cursor.getLong(1));
		g.setName(cursor.getString(2));
		Author a = new Author();
		a.setId(cursor.getLong(3));
		a.setName(cursor.getString(4));
		String t = cursor.getString(5);
		// An unsolved quote has no best_time match, so column 6 is NULL and the time stays 0.
		int solveTime = 0;
		if(!cursor.isNull(6)) {
			solveTime = cursor.getInt(6);
		}
		return new Quote(cursor.getLong(0),g,a,t, solveTime);
	}

	private AggregateSummary readGenreStats(Cursor c) {
		// Expects the column order selected by listGenreStats and listAuthorStats: id, name,
		// solved count, total count.
		long genreId = c.getLong(0);
		String genreName = c.getString(1);
		long solvedCount = c.getLong(2);
		long totalCount = c.getLong(3);
		return new AggregateSummary(genreId,genreName,solvedCount,totalCount);
	}

	private AggregateSummary readAuthorStats(Cursor c) {
		long authorId = c.getLong(0);
		String authorName = c.getString(1);
		long solvedCount = c.getLong(2);
		long totalCount = c.getLong(3);
		return new AggregateSummary(authorId,authorName,solvedCount,totalCount);
	}

	// public queries
	
	public long findFirstQuoteId(long genreId, long authorId) {
        StringBuilder sb = new StringBuilder();
        // A filter of 0 means no filter. The literal 1 keeps the where clause valid without a
        // genre, so genreId 0 and authorId 5 give "where 1 and idAuthor=5", and both 0 give "where
        // 1".
        if(genreId != 0) {
            sb.append("idGenre=" + genreId);
        } else {
            sb.append(1);
        }
        if(authorId != 0) {
            sb.append(" and ").append("idAuthor=" + authorId);
        }

        String sql = "select min(id) from quote where " + sb.toString();
        Cursor c = this.database.rawQuery(sql, null);
		// min() always returns one row, so moveToFirst succeeds; a result of 0 is taken to mean no
		// matching quote.
		long qid = 0L;
		if(c.moveToFirst()) {
			qid = c.getLong(0);
		}
		c.close();
		return qid;
	}

	public long findNextInGenre(long id, long gid, boolean unsolved) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] getMin = {"min(quote.id)"};
        qb.setTables("quote INNER JOIN genre ON quote.idGenre=genre.id " +
                "LEFT JOIN best_time ON best_time.idQuote = quote.id");
        String where = "quote.idGenre = " + String.valueOf(gid);
        String after = "";
        String unsolvedLimit = "";
        // An id of 0 searches from the start of the genre; otherwise only ids above it count.
        if(id != 0L) {
            after = " AND quote.id > " + id;
        }
        if(unsolved) {
            unsolvedLimit = " AND best_time.id IS NULL ";
        }

        Cursor c = qb.query(this.database,getMin,where + after + unsolvedLimit,null,null,null,null);
        long qId = 0L;
        if(c.moveToFirst()) {
            qId = c.getLong(0);

            // Example: genre ids 4, 9 and 15 with id 15 find nothing above 15, so the second query
            // takes ids below 15 and returns 4. The current id is excluded from both queries, so
            // if it is the only match the result is 0.
            if(id != 0L && qId == 0L) { // wrap back to the beginning of this genre
                after = " AND quote.id < " + id;
                c.close();
                c = qb.query(this.database,getMin,where + after + unsolvedLimit,null,null,null,null,null);
                if(c.moveToFirst()) {
                    qId = c.getLong(0);
                }
            }
        }
        c.close();

        return qId;
    }

	public long findNextQuoteId(long qId, boolean wrap) {
		// Example: ids 1 to 100 and qId 100 find nothing above, so with wrap the smallest id, 1,
		// is returned; without wrap the result is 0.
		String where = " where id > " + qId;
		Cursor c = this.database.rawQuery("select min(id) from quote" + where, null);
		long nid = 0L;
		if(c.moveToFirst()) {
			nid = c.getLong(0);
			if(nid == 0L && wrap) {
				c.close();
				c = this.database.rawQuery("select min(id) from quote", null);
				if(c.moveToFirst()) {
					nid = c.getLong(0);
				}
			}
		}
		c.close();
		return nid;
	}
	
	public Quote findQuoteById(long qId) {
		// Throws for ids below 1, including the 0 the navigation methods use for none; the callers
		// in this class check for 0 before calling.
		if(qId < 1) {
			throw new IllegalArgumentException("id must be > 0. provided: " + qId);
		}
		
		Cursor c = queryQuotes("quote.id=" + qId,null,null,null,null,null);
		Quote q = null;
		if(c.moveToFirst()) {
			q = readQuote(c);
		}
		c.close();
		return q;
	}

	public Quote findRandomQuote(boolean skipSolved) {
        String where = null;
        if(skipSolved) {
            where = "best_time.id is null ";
        }
		// Sorting by random() with limit 1 picks one row; with skipSolved only quotes without a
		// best time are drawn, and null is returned when none are left.
		Cursor c = this.queryQuotes(where,null,null,null,"random()","1");
		Quote q = null;
		if(c.moveToFirst()) {
			q = this.readQuote(c);
		}
		c.close();
		return q;
	}

	public List listSolvedQuotes(String limit) {
		List solvedQuotes = new ArrayList();
		
		String where = "best_time.id IS NOT NULL";
		
		// limit is passed on as the SQL LIMIT text; null returns every solved quote, fastest
		// first.
		Cursor c = queryQuotes(where,null,null,null,"best_time.solveTime ASC",limit);
		if(c.moveToFirst()) {
			while(!c.isAfterLast()) {
				solvedQuotes.add(readQuote(c));
				c.moveToNext();
			}
		}
		c.close();
		return solvedQuotes;
	}
	
	// setup //////////////////////////

	public void open() {
		this.database = dbHelper.getWritableDatabase();
	}

	public long findNextInAuthor(long id, long aid, boolean unsolved) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] getMin = {"min(quote.id)"};
        qb.setTables("quote INNER JOIN author ON quote.idAuthor=author.id " +
                "LEFT JOIN best_time ON best_time.idQuote = quote.id");
        String where = "quote.idAuthor = " + String.valueOf(aid);
        String after = "";
        String unsolvedLimit = "";
        if(id != 0L) {
            after = " AND quote.id > " + id;
        }
        if(unsolved) {
            unsolvedLimit = " AND best_time.id IS NULL ";
        }

        Cursor c = qb.query(this.database,getMin,where + after + unsolvedLimit,null,null,null,null);
        long qId = 0L;
        if(c.moveToFirst()) {
            qId = c.getLong(0);

            // Same wrap as findNextInGenre, limited to one author: with nothing above, the
            // smallest matching id below the current one is returned.
            if(id != 0L && qId == 0L) { // wrap back to the beginning of this author
                after = " AND quote.id < " + id;
                c.close();
                c = qb.query(this.database,getMin,where + after + unsolvedLimit,null,null,null,null,null);
                if(c.moveToFirst()) {
                    qId = c.getLong(0);
                }
            }
        }
        c.close();

        return qId;
    }

	public long findNextUnsolvedId(long qid, boolean wrap) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] getMin = {"min(quote.id)"};
        String after = " AND quote.id > " + qid;
		qb.setTables("quote LEFT JOIN best_time ON best_time.idQuote = quote.id");
		Cursor c = qb.query(this.database,getMin,"best_time.id IS NULL " + after,null,null,null,"quote.id",null);
		long nid = 0L;
		if (c.moveToFirst()) {
			nid = c.getLong(0);
			// The wrap query drops the id filter, so it can return qid itself when that is the
			// only unsolved quote. Example: unsolved ids 3 and 7 with qid 7 find nothing above,
			// then 3.
			if(nid == 0L && wrap) {
				c.close();
				c = qb.query(this.database,getMin,"best_time.id IS NULL ",null,null,null,"quote.id",null);
				if(c.moveToFirst()) {
					nid = c.getLong(0);
				}
			}
		}
		c.close();
		return nid;
	}

	public List listByAuthor(long authId) {
		List quotes = new ArrayList();
		// The filter becomes text such as quote.idAuthor=12; rows come sorted by author name and
		// then id.
		Cursor c = queryQuotes(String.format("%s=%d", "quote.idAuthor",authId),null,null,
                null,"author.name,quote.id asc",null);
		if(c.moveToFirst()) {
			while(!c.isAfterLast()) {
				quotes.add(this.readQuote(c));
				c.moveToNext();
			}
		}
		c.close();
		return quotes;
	}

	public void close() {
		if(this.database != null && this.database.isOpen()) {
			this.dbHelper.close();
		}
	}

	public List listAllQuotes( ) {
		List quotes = new ArrayList();
		Cursor c = this.queryQuotes(null,null,null,null,null,null);
		// On an empty result isAfterLast is already true, so the loop adds nothing.
		c.moveToFirst();
		while(!c.isAfterLast()) {
			quotes.add(this.readQuote(c));
			c.moveToNext();
		}
		c.close();
		return quotes;
	}

	public List listByGenre(long genId) {
		List quotes = new ArrayList();
		Cursor c = this.queryQuotes(String.format("%s=%d", "quote.idGenre",genId),null,null,null, 
				"genre.name,quote.id asc",null);
		if(c.moveToFirst()) {
			while(!c.isAfterLast()) {
				quotes.add(this.readQuote(c));
				c.moveToNext();
			}
		}
		c.close();
		return quotes;
	}

	public long findFirstQuote() {
		// Both filters at 0 give the smallest id in the quote table.
		return this.findFirstQuoteId(0,0);
	}

	public Quote findNextQuote(long qId) {
		// wrap is true, so any non-empty table yields an id; null comes back only when no id is
		// found or findQuoteById finds no joined row.
		long nid = this.findNextQuoteId(qId,true);
		Quote q = null;
		if(nid != 0) {
			q = this.findQuoteById(nid);
		}
		return q;
	}
	
	public long findFirstUnsolvedId() {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String[] getMin = {"min(quote.id)"};
		qb.setTables("quote LEFT JOIN best_time ON best_time.idQuote = quote.id");
		// 0 when every quote has a best time.
		Cursor c = qb.query(this.database,getMin,"best_time.id IS NULL ",null,null,null,"quote.id",null);
		long nid = 0L;
		if (c.moveToFirst()) {
			nid = c.getLong(0);
		}
		c.close();
		return nid;		
	}
	
	public Quote findNextUnsolvedQuote(long qid) {
		// Wraps to the first unsolved quote when none lie after qid.
		long nid = this.findNextUnsolvedId(qid,true);
		Quote q = null;
		if(nid != 0) {
			q = this.findQuoteById(nid);
		}
		return q;
	}

	public List listGenreStats() {
        List l = new ArrayList();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // The CASE gives NULL for a quote without a best time and COUNT skips NULLs, so column 2
        // counts solved quotes while COUNT(quote.id) counts all. A genre with 10 quotes, 3 of them
        // solved, yields solved 3 and total 10.
        String[] getGenreStats = {"genre.id","genre.name",
                "COUNT(CASE WHEN best_time.idQuote IS NOT NULL THEN 1 END)","COUNT(quote.id)"};
        qb.setTables("quote INNER JOIN genre ON quote.idGenre=genre.id LEFT JOIN best_time " +
                "ON best_time.idQuote=quote.id");

        // One row per genre, ordered by genre name.
        Cursor c = qb.query(this.database,getGenreStats,null,null,"quote.idGenre",null,"genre.name");
        c.moveToFirst();
        while(!c.isAfterLast()) {
            l.add(this.readGenreStats(c));
            c.moveToNext();
        }
        c.close();
        return l;
    }

	public List listAuthorStats() {
        List l = new ArrayList();
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Same counting as listGenreStats, grouped by author and ordered by author name.
        String[] getAuthorStats = {"author.id","author.name",
                "COUNT(CASE WHEN best_time.idQuote IS NOT NULL THEN 1 END)","COUNT(quote.id)"};
        qb.setTables("quote INNER JOIN author ON quote.idAuthor=author.id LEFT JOIN best_time " +
                "ON best_time.idQuote=quote.id");

        Cursor c = qb.query(this.database,getAuthorStats,null,null,"quote.idAuthor",null,"author.name");
        c.moveToFirst();
        while(!c.isAfterLast()) {
            l.add(this.readAuthorStats(c));
            c.moveToNext();
        }
        c.close();
        return l;
    }
}
