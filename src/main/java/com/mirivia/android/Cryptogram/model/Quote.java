/*
 * Holds a quote's id, text, genre and author along with a solve time, which QuoteDao fills from
 * best_time and leaves at 0 for an unsolved quote. toString joins the text and the author's name
 * with " - ", giving "text - name".
 */
package com.mirivia.android.Cryptogram.model;

public class Quote {
	
	private long id;
	private Genre genre;
	private Author author;
	private String text;
	
	// transient data
	private int solveTime;

	public Quote() {
	}
	
	public Quote(long id, Genre genre, Author author, String text, int solveTime) {
		this.id = id;
		this.author = author;
		this.genre = genre;
		this.text = text;
		this.solveTime = solveTime;
	}

	public long getId() {
		return this.id;
	}

	public String getText() {
		return this.text;
	}

	public Author getAuthor() {
		return this.author;
	}

	public Genre getGenre() {
		return this.genre;
	}

	public int getSolveTime() {
		return this.solveTime;
	}
	
	@Override
	public String toString( ) {
		return this.text + " - " + this.author;
	}
}
