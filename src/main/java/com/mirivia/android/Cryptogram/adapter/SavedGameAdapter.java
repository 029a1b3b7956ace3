/*
 * Lists PuzzleState items in the quote_detail_list_item layout, building each row from the quote
 * attached to the state. The star reflects the quote's solve time, the title shows quote id,
 * author and genre, and the solve_date view shows when the game was saved. Recycled views are
 * reused, but their children are looked up again on each bind. Every state needs a quote with an
 * author and a genre, or getView throws.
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
import com.mirivia.android.Cryptogram.model.Author;
import com.mirivia.android.Cryptogram.model.Genre;
import com.mirivia.android.Cryptogram.model.PuzzleState;
import com.mirivia.android.Cryptogram.model.Quote;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

/**
 * Adapts saved game query results for use in the list view.
 */
public class SavedGameAdapter extends BaseAdapter {

    private final Context context;
    private List items;
    /**
     * Starts false, so genre names show until setGenreHidden(true) is called.
     */
    private boolean genreHidden;

    public SavedGameAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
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
        // Returns the saved game's own id rather than the quote id.
        return ((PuzzleState) items.get(i)).getPuzzleId();
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {

        // if it's not recycled, inflate a new one
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.quote_detail_list_item, viewGroup, false);
        }

        ImageView image = (ImageView) view.findViewById(R.id.image_solved);
        TextView title = (TextView) view.findViewById(R.id.title);

        TextView solveTime = (TextView) view.findViewById(R.id.solve_time);

        // extension to the quote details view
        TextView solveDate = (TextView) view.findViewById(R.id.solve_date);

        PuzzleState puzzle = (PuzzleState) items.get(i);
        Quote quote = puzzle.getQuote();
        // These checks fail fast with a message that names the missing part, instead of failing
        // later on a dereference.
        if (quote == null)
            throw new NullPointerException("quote is null");

        // mark quotes that have a solve time
        if (quote.getSolveTime() > 0) {
            image.setImageResource(R.drawable.gold_star);
        } else {
            image.setImageResource(R.drawable.gold_star_empty);
        }

        Author author = quote.getAuthor();
        if (author == null)
            throw new NullPointerException("author is null");
        Genre genre = quote.getGenre();
        if (genre == null)
            throw new NullPointerException("genre is null");

        // Hide the genre name if specified
        String genreName = genreHidden ? "*genre hidden*" : genre.getName();
        title.setText(String.format("%d: %s (%s)", quote.getId(), author.getName(), genreName));

        // show the save time in the solve date text view
        solveDate.setText(DateFormat.getDateTimeInstance().format(new Date(puzzle.getSaveTime() * 1000)));

        return view;
    }

}
