/*
 * Drives multi-select on the saved-games list. Creating the action mode inflates the delete menu,
 * and each check change retitles the mode with the checked count. The delete action removes the
 * checked games from the database and the in-memory list, refreshes the adapter, ends the mode and
 * closes the screen when no games remain.
 */
package com.mirivia.android.Cryptogram;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.mirivia.android.Cryptogram.database.SavedGameStore;
import com.mirivia.android.Cryptogram.model.PuzzleState;

class SavedGameSelectionListener implements AbsListView.MultiChoiceModeListener {

	final SelectSavedGameActivity activity;
	
	SavedGameSelectionListener(SelectSavedGameActivity activity) {
		this.activity = activity;
	}
	
	@SuppressLint("NewApi")
	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		// The store is created on every click but opened only in the delete case, and the finally
		// block closes it.
		SavedGameStore datasource = new SavedGameStore(activity);
		
		boolean handled = false;
		switch (item.getItemId()) {
        case R.id.action_delete:
        	try {
        		datasource.open();
        		SparseBooleanArray checked = activity.savedGamesList.getCheckedItemPositions();
        		// Checked positions are visited from highest to lowest so that removing one never
        		// shifts an index still to be visited. With rows 1 and 3 checked, removing 3 first
        		// leaves row 1 in place, whereas removing 1 first would make index 3 point at the
        		// old row 4.
        		for (int i = checked.size() - 1; i >= 0; i--) {
        			int position = checked.keyAt(i);
        			PuzzleState gameState = activity.savedGames.get(position);
            		// The sparse array can keep entries for rows that were unchecked again, so
            		// only entries set to true are deleted.
            		if (checked.get(position)) {
            			datasource.deleteSavedGame(gameState.getPuzzleId());
            			activity.savedGames.remove(position);
            		}
            	}
        		((BaseAdapter)activity.savedGamesList.getAdapter()).notifyDataSetChanged();
        		mode.finish();

    			if (activity.savedGames.size() == 0) {
    				activity.finish();
    			}

        	} catch (SQLException e) {
        		// A database error returns false without ending the mode, and rows removed before
        		// the error stay removed.
        		return false;
    	    } finally {
    	    	datasource.close();
    	    }
        	
            handled = true;
            break;
            
        default:
            break;
		}
		return handled;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
        inflater.inflate(R.menu.selection_menu_saved_game, menu);
        return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

	@SuppressLint("NewApi")
	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        int selectCount = activity.savedGamesList.getCheckedItemCount();
        // Example: three checked rows give the title "3 item(s) selected".
        mode.setTitle(String.format("%d item(s) selected", selectCount));
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework that the menu was not changed.
		return false;
	}

}
