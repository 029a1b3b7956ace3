/*
 * Binds AggregateSummary items into aggregate_item rows. Each row's views are cached in an
 * AggregateViewHolder kept as the view tag, so recycled rows are reused. A row shows a filled star
 * only when solved equals total, and uses the summary's toString text as its title.
 */
package com.mirivia.android.Cryptogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.R;
import com.mirivia.android.Cryptogram.stats.AggregateSummary;

import java.util.ArrayList;
import java.util.List;

/**
 * ArrayAdapter used to wire up the list view using aggregate data.
 */
public class AggregateAdapter extends ArrayAdapter<AggregateSummary> {

    public AggregateAdapter(Context context) {
        // Starts with an empty mutable list, so items can be added later through ArrayAdapter's
        // add methods.
        this(context, new ArrayList<AggregateSummary>());
    }

    public AggregateAdapter(Context context, List<AggregateSummary> items) {
        // Passes 0 for the resource ids because getView inflates its own layout.
        super(context, 0, 0, items);
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        AggregateViewHolder holder;

        // re-use views, if possible
        if (convertView == null) {
            holder = new AggregateViewHolder();

            // if it's not recycled, inflate a new one
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.aggregate_item, viewGroup, false);
            holder.image = (ImageView) convertView.findViewById(R.id.image_solved);
            holder.title = (TextView) convertView.findViewById(R.id.title);

            // Keeping the holder as the tag lets a recycled view skip the findViewById lookups on
            // later binds.
            convertView.setTag(holder);
        } else {
            // loading value from the view holder instance
            holder = (AggregateViewHolder) convertView.getTag();
        }

        AggregateSummary summary = getItem(i);

        // Exact equality picks the star: 5/5 gives the gold star and 4/5 the empty one, while 0/0
        // also counts as complete.
        if (summary.getSolved() == summary.getTotal()) {
            holder.image.setImageResource(R.drawable.gold_star);
        } else {
            holder.image.setImageResource(R.drawable.gold_star_empty);
        }

        holder.title.setText(summary.toString());

        return convertView;
    }

}
