/*
 * Holds one best_time row: its id, the quote it belongs to, and the solve time. Only the solve
 * time can change after construction.
 */
package com.mirivia.android.Cryptogram.model;

public class BestTime {
	
	private long id;
	private long quoteId;
	private int solveTime;
	
	public BestTime() {
		
	}

	public BestTime(long id, long quoteId, int solveTime) {
		this.id = id;
		this.quoteId = quoteId;
		this.solveTime = solveTime;
	}
	
	public long getId() {
		return this.id;
	}

	public void setSolveTime(int solveTime) {
		this.solveTime = solveTime;
	}

	public long getQuoteId() {
		return this.quoteId;
	}
	
	public int getSolveTime() {
		return this.solveTime;
	}

}
