package com.mirivia.android.Cryptogram.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * Internal reference object used to cache views from the layout inflater.
 */
class AggregateViewHolder
{
    /**
     * Set once when the row is inflated, then reused with the recycled view.
     */
    ImageView image;
    TextView title;
}
