/*
 * Holds a genre's id and name as read from the genre table; toString returns the name alone, so a
 * Genre prints as its name.
 */
package com.mirivia.android.Cryptogram.model;

public class Genre {
	
	private long id;

	private String name;
	
	public Genre() {
	}
	
	public Genre(long id, String name) {
		this.id = id;
		this.name = name;
	}

	public long getId() {
		return this.id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return this.name;
	}
	
	@Override
	public String toString( ) {
		return this.name;
	}
}
