/*
 * Holds an author's id and name as read from the author table; toString returns the name alone, so
 * an Author prints as its name.
 */
package com.mirivia.android.Cryptogram.model;

public class Author {

	private long id;
	private String name;
	
	public Author() {
	}
	
	public Author(long id, String name) {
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
