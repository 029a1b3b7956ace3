/*
 * Shows quotes as quote_detail_list_item rows with a solved star, a formatted solve time and a
 * title whose content depends on the mode given at construction. Row views are cached in a
 * QuoteDetailViewHolder kept in the view tag. sortItems sorts in place and notifies the list.
 * addAll and setGenreHidden do not notify, so their changes appear only on the next redraw or
 * after the caller calls notifyDataSetChanged.
 */
package com.mirivia.android.Cryptogram.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.R;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.util.TimeFormatter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Adapts quote query results for use in the list view.
 */
public class QuoteDetailAdapter extends BaseAdapter {

    private List items;
    private final Context context;
    /**
     * Chooses the title format in getView: 0 shows id, author and genre, 1 shows id and genre, and
     * 2 shows id and author.
     */
    private int mode;
    private boolean genreHidden;

    public QuoteDetailAdapter(Context context, int mode) {
        this.context = context;
        this.items = new ArrayList<>();
        this.mode = mode;
        this.genreHidden = false;
    }

    public QuoteDetailAdapter(Context context, List items, int mode) {
        this.context = context;
        this.items = items;
        this.mode = mode;
        this.genreHidden = false;
    }

    public void addAll(Collection<? extends Quote> items) {
        // Appends to the backing list without calling notifyDataSetChanged.
        this.items.addAll(items);
    }

    public void sortItems(Comparator cmp) {
        // Sorts the backing list in place with a raw comparator, which must accept the stored
        // Quote objects.
        Collections.sort(items, cmp);
        notifyDataSetChanged();
    }

    public void setGenreHidden(boolean value) {
        this.genreHidden = value;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Uses the quote's own id, so ids stay with their quotes when sortItems reorders the list.
        return ((Quote) items.get(i)).getId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        QuoteDetailViewHolder viewHolder;

        // re-use views, if possible
        if (view != null) {
            viewHolder = (QuoteDetailViewHolder) view.getTag();
        } else {
            viewHolder = new QuoteDetailViewHolder();

            // if it's not recycled, inflate a new one
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.quote_detail_list_item, viewGroup, false);
            viewHolder.image = (ImageView) view.findViewById(R.id.image_solved);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.solveTime = (TextView) view.findViewById(R.id.solve_time);

            view.setTag(viewHolder);
        }

        Quote quote = (Quote) items.get(i);

        // show the solve time for solved quotes
        if (quote.getSolveTime() > 0) {
            viewHolder.image.setImageResource(R.drawable.gold_star);
            viewHolder.solveTime.setText(TimeFormatter.formatTime(quote.getSolveTime()));
        } else {
            viewHolder.image.setImageResource(R.drawable.gold_star_empty);
            viewHolder.solveTime.setText("--:--");
        }

        // Hide the genre name if specified
        String genre = quote.getGenre().getName();
        if (genreHidden) {
            // getGenre() has already been called, so the quote must have a genre even when genres
            // are hidden.
            genre = context.getResources().getString(R.string.genre_hidden_string);
        }

        // title display is dependent on the UI mode
        switch (mode) {
            // author and genre in title
            case 0:
                // For example, quote 42 with author X and genre Y gives "42: X (Y)".
                viewHolder.title.setText(String.format("%d: %s (%s)", quote.getId(), quote.getAuthor().getName(), genre));
                break;
            // genre only in title
            case 1:
                viewHolder.title.setText(String.format("%d: %s", quote.getId(), genre));
                break;
            // author only in title
            case 2:
                viewHolder.title.setText(String.format("%d: %s", quote.getId(), quote.getAuthor().getName()));
                break;
            default:
                // Any other mode leaves whatever title a recycled view showed before.
                break;
        }

        return view;
    }

}
