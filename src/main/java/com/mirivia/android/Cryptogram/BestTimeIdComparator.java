/*
 * Orders quotes by ascending id, using the difference of the two ids narrowed to int.
 */
package com.mirivia.android.Cryptogram;

import com.mirivia.android.Cryptogram.model.Quote;

import java.util.Comparator;

final class BestTimeIdComparator implements Comparator<Quote> {
	
    @Override
    public int compare(Quote first, Quote second) {
    	return (int) (first.getId() - second.getId());
    }
}
