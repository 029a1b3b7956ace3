/*
 * Orders quotes by ascending solve time, so for 95 and 120 it returns -25 and the faster quote
 * comes first.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.Cryptogram.model.Quote;

import java.util.Comparator;

final class BestTimeRankComparator implements Comparator<Quote> {
	
    @Override
    public int compare(Quote first, Quote second) {
    	return first.getSolveTime() - second.getSolveTime();
    }
}
