package com.mirivia.android.Cryptogram.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Temporary data structure used to hold widget references for the quote detail list view.
 */
class QuoteDetailViewHolder {
    // quote solved image view
    ImageView image;
    // quote title text view
    TextView title;
    // reference solve time text view
    TextView solveTime;
}
