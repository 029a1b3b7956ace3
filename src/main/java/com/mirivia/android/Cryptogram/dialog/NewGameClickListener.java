package com.mirivia.android.Cryptogram.dialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.Bundle;
import android.widget.Toast;

import com.mirivia.android.Cryptogram.QuoteGroupSelectionActivity;
import com.mirivia.android.Cryptogram.R;
import com.mirivia.android.Cryptogram.database.QuoteDao;
import com.mirivia.android.Cryptogram.model.Quote;

/**
 * Turns the chosen menu position into a quote, then either hands it to the host or shows
 * AllQuotesSolvedDialog with that quote's id.
 */
class NewGameClickListener implements DialogInterface.OnClickListener
{
	final NewGameDialog dialog;
	private final long currentQuoteId;
	private final long authorId;
	private final long genreId;

	NewGameClickListener(NewGameDialog dialog, long currentQuoteId, long authorId, long genreId)
	{
		this.dialog = dialog;
		this.currentQuoteId = currentQuoteId;
		this.authorId = authorId;
		this.genreId = genreId;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int which)
	{
		// Opened for each click and closed in the finally block, which also runs on the early
		// returns below.
		QuoteDao db = new QuoteDao(dialog.getContext());

		Quote result = null;
		// Stays set unless an unsolved quote was found
		boolean showAllSolved = true;

		try
		{
			db.open();

			// These positions must match the array NewGameDialog chose: the short one when
			// currentQuoteId is 0.
			if (currentQuoteId == 0)
			{
				switch (which)
				{
					case 0:
						// If findRandomQuote(true) returns null, showAllSolved stays set, so the quote
						// from findRandomQuote(false) only supplies the all-solved dialog's id.
						Quote quote = db.findRandomQuote(true);

						if (quote != null)
						{
							result = quote;
							showAllSolved = false;
						}
						else
						{
							result = db.findRandomQuote(false);
						}
						break;

					case 1:
					{
						// Open the Activity to allow the player to choose a puzzle.
						Intent browseIntent = new Intent(dialog.getActivity(), QuoteGroupSelectionActivity.class);
						dialog.startActivity(browseIntent);
						return;
					}

					default:
						showAllSolved = false;
						break;
				}
			} else
			{
				switch (which)
				{
					case 0:
					{
						// If no unsolved next quote exists, findNextQuote supplies the id shown in
						// the all-solved dialog.
						Quote nextQuote = db.findNextUnsolvedQuote(currentQuoteId);

						if (nextQuote != null)
						{
							result = nextQuote;
							showAllSolved = false;
						}
						else
						{
							showAllSolved = true;
							result = db.findNextQuote(currentQuoteId);
						}
						break;
					}

					case 1: // same genre
					{
						// With the genre hidden, only a toast is shown, and the finally block
						// still closes the database.
						if (dialog.genreHidden)
						{
							Toast.makeText(dialog.getContext(), "Genre is disabled via settings.", Toast.LENGTH_SHORT).show();
							return;
						}

						// We want to ask for an unsolved quote that contains the same genre first
						long quoteId = db.findNextInGenre(currentQuoteId, genreId, true);

						// If we found the quote then assign it to be the result of the quote since we're returning this
						if (quoteId != 0)
						{
							result = db.findQuoteById(quoteId);
							showAllSolved = false;
						}
						else // Otherwise do a secondary check...
						{
							// Look for any other unsolved quote; if there is one, tell the user the genre has none left and use it
							long unsolvedQuoteId = db.findFirstUnsolvedId();

							if (unsolvedQuoteId != 0L)
							{
								result = db.findQuoteById(unsolvedQuoteId);
								Toast.makeText(dialog.getContext(), R.string.genre_no_unsolved, Toast.LENGTH_LONG).show();
								showAllSolved = false;
							}
							else // no unsolved quotes left anywhere, so fall back to any quote in this genre
							{
								// showAllSolved stays true here, so whichever quote is found only
								// feeds the all-solved dialog's id.
								long genreQuoteId = db.findNextInGenre(currentQuoteId, genreId, false);

								if (genreQuoteId != 0)
									result = db.findQuoteById(genreQuoteId);
								else // nothing else in the genre either, so reload the current quote
									result = db.findQuoteById(currentQuoteId);
							}
						}

						break;
					}

					case 2: // same author
					{
						// This mirrors the genre case with author lookups, and a returned id of 0
						// again means nothing was found.
						long quoteId = db.findNextInAuthor(currentQuoteId, authorId, true);

						// If we found the quote then assign it to be the result of the quote since we're returning this
						if (quoteId != 0L)
						{
							result = db.findQuoteById(quoteId);
							showAllSolved = false;
						}
						else // Otherwise do a secondary check...
						{
							// Look for any other unsolved quote; if there is one, tell the user the author has none left and use it
							long unsolvedQuoteID = db.findFirstUnsolvedId();

							if (unsolvedQuoteID != 0)
							{
								result = db.findQuoteById(unsolvedQuoteID);
								Toast.makeText(dialog.getContext(), R.string.author_no_unsolved, Toast.LENGTH_LONG).show();
								showAllSolved = false;
							}
							else // no unsolved quotes left anywhere, so fall back to any quote by this author
							{
								long authorQuoteID = db.findNextInAuthor(currentQuoteId, authorId, false);

								if (authorQuoteID != 0L)
									result = db.findQuoteById(authorQuoteID);
								else // nothing else by this author either, so reload the current quote
									result = db.findQuoteById(currentQuoteId);
							}
						}

						break;
					}

					case 3:
					{
						// Same pick as position 0 of the short list.
						Quote quote = db.findRandomQuote(true);

						if (quote != null)
						{
							result = quote;
							showAllSolved = false;
						}
						else
						{
							result = db.findRandomQuote(false);
						}

						break;
					}

					case 4:
					{
						// Open the Activity to allow the player to choose a puzzle.
						Intent browseIntent = new Intent(dialog.getActivity(), QuoteGroupSelectionActivity.class);
						dialog.startActivity(browseIntent);
						return;
					}

					// Positions not listed above do nothing.
					default:
						return;
				}
			}

			// When this is true, no unsolved quote was found for the chosen option.
			if (showAllSolved)
			{
				if (result == null)
				{
					// findFirstQuote supplies a quote when no branch produced one.
					long quoteID = db.findFirstQuote();
					result = db.findQuoteById(quoteID);
				}

				Bundle bundle = new Bundle();
				// The all-solved dialog's cancel button later requests this id through
				// AllQuotesSolvedListener.
				bundle.putLong("quoteID", result.getId());

				AllQuotesSolvedDialog dlg = new AllQuotesSolvedDialog();
				dlg.setArguments(bundle);
				dlg.show(dialog.getFragmentManager(), "AllQuotesSolvedDialogFragment");
			}
			else
			{
				// This cast relies on the interface check in NewGameDialog.onAttach.
				NewGameDialogListener listener = (NewGameDialogListener)dialog.getActivity();
				listener.onNewQuoteSelected(result);
			}

		} catch (SQLException ex)
		{
			// A database error is only logged, and then neither the dialog nor the listener below
			// is called.
			ex.printStackTrace();
		}
		finally
		{
			// Runs on every exit path, including the returns for browsing, a hidden genre and
			// unlisted positions.
			dialog.dismiss();
			db.close();
		}
	}
}
