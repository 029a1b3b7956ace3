/*
 * Holds a puzzle's saved state: puzzle and quote ids, clock and save times, cipher characters, a
 * mapping, a revealed set and an optional Quote. The full constructor, setMapping and setRevealed
 * copy what they are given. setCipherChars and every getter hand over the stored object itself, so
 * changes made through them reach this state.
 */
package com.mirivia.android.Cryptogram.model;

import java.util.HashMap;
import java.util.HashSet;

public class PuzzleState {

	private long puzzleId;

	private long quoteId;

	private int clockTime;
	
	private long saveTime;
	
	private char[] cipherChars;

	private HashMap mapping;

	private HashSet revealed;

    private Quote quote;

    public PuzzleState() { }

    public PuzzleState(long puzzleId, long quoteId, int clockTime, long saveTime, char[] cipherChars, HashMap mapping, HashSet revealed) {
        this.puzzleId = puzzleId;
        this.quoteId = quoteId;
        this.clockTime = clockTime;
        this.saveTime = saveTime;
        // clone, new HashMap and new HashSet throw NullPointerException on null, so all three
        // arguments must be non-null; later changes to the caller's objects don't reach this
        // state.
        this.cipherChars = cipherChars.clone();
        this.mapping = new HashMap(mapping);
        this.revealed = new HashSet(revealed);
    }

    public long getPuzzleId() {
        return puzzleId;
    }

    public void setClockTime(int clockTime) {
        this.clockTime = clockTime;
    }

    public void setSaveTime(long saveTime) {
        this.saveTime = saveTime;
    }

    public void setQuote(Quote quote) {
        this.quote = quote;
        // A null quote clears the reference but leaves quoteId as it was.
        if(quote != null) {
            quoteId = quote.getId();
        }
    }

    public void setMapping(HashMap mapping) {
        this.mapping = new HashMap(mapping);
    }

    public void setRevealed(HashSet revealed) {
        this.revealed = new HashSet(revealed);
    }

    public void setCipherChars(char[] cipherChars) {
        this.cipherChars = cipherChars;
    }

    public void setQuoteId(long quoteId) {
        this.quoteId = quoteId;
    }

    public long getQuoteId() {
        return quoteId;
    }

    public Quote getQuote() {
        return this.quote;
    }

    public int getClockTime() {
        return this.clockTime;
    }

    public long getSaveTime() {
        return saveTime;
    }

    public char[] getCipherChars() {
        return cipherChars;
    }

    public HashMap getMapping() {
        return mapping;
    }

    public HashSet getRevealed() {
        return revealed;
    }


}
