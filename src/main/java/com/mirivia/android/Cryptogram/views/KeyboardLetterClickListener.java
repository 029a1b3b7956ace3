/*
 * Handles taps on the keyboard tiles of a CryptogramView. Command tiles move the active cell, and
 * letter tiles map the active cell's coded letter to the tile's letter. It reads and writes the
 * view's package-visible state directly (letterPairViews, activeIndex, letterHashmap, activity)
 * and relies on the view's helpers for mapping, counting and activation. After each letter it
 * recolours keys and cells, then either tells the activity the puzzle is solved or advances to the
 * next open cell.
 */
package com.mirivia.android.Cryptogram.views;

import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

import java.util.Collection;
import java.util.Iterator;
import java.util.Set;

public class KeyboardLetterClickListener implements View.OnClickListener {

	final CryptogramView view;

	KeyboardLetterClickListener(CryptogramView view) {
		this.view = view;
	}

	/**
	 * Steps word-wise from pos. It walks to the next space or the end of the text, recording in
	 * newPos the last letter seen, then adjusts where it lands. For example, in "AB CD EF" from D
	 * (index 4), going forward stops on the space at 5 and then steps to E at 6, while going
	 * backward stops on the space at 2, recurses from there to reach 0, and lands on A.
	 */
	private int findNextLetterIndex(int pos, boolean increasing) {
		int windowIncrement;
		int iterIndex = pos;
		int newPos = pos;
		boolean escape = false;

		if (increasing) {
			windowIncrement = 1;
		} else
			windowIncrement = -1;

		// starting on a space
		if (((CipherCell) view.letterPairViews
				.get(iterIndex)).getCryptedLetter().equals(' ')) {
			// A start on a space skips every landing adjustment below, so the result is wherever
			// the walk stopped.
			escape = true;

			newPos = iterIndex - windowIncrement;
		}

		// walk to the end of the current word, remembering its last letter
		while (isValidIndex(view.letterPairViews, iterIndex
				+ windowIncrement)) {
			iterIndex += windowIncrement;

			if (((CipherCell) view.letterPairViews
					.get(iterIndex)).getCryptedLetter().equals(' ')) {
				break;
			}

			if (view.isLetter(((CipherCell) view.letterPairViews
					.get(iterIndex)).getCryptedLetter()))
				newPos = iterIndex;
		}

		CipherCell pvToLand = (CipherCell) view.letterPairViews
				.get(iterIndex);

		// At either end of the text, a non-letter there falls back to newPos.
		if (iterIndex == 0 || iterIndex == view.letterPairViews.size() - 1) {
			// at the beginning or end of the text: if that cell is not a
			// letter, land on the last letter found instead.
			if (!escape)
				if (!view.isLetter(pvToLand.getCryptedLetter()))
					iterIndex = newPos;
		} else if (!escape) {
			// The backward recursion starts on a space, so it walks over the whole previous word
			// before the forward scan below.
			if (!increasing)
				iterIndex = findNextLetterIndex(iterIndex, increasing);

			// keep moving forward until a real letter is found; past the end of the text, land on
			// the last letter found instead.
			while (!view.isLetter(((CipherCell) view.letterPairViews
					.get(iterIndex)).getCryptedLetter()))
				if (++iterIndex == view.letterPairViews.size()) {
					// Running past the end falls back to the last letter recorded.
					iterIndex = newPos;
					break;
				}
		}

		return iterIndex;
	}

	/**
	 * IDs 1 and 2 move to the previous or next open cell, 3 and 4 step word-wise back or forward,
	 * and any other ID does nothing.
	 */
	void handleCommand(LetterTile lv) {
		switch (lv.getActionID()) {
		case 1:
			moveActiveLetter(false);
			break;
		case 2:
			moveActiveLetter(true);
			break;
		case 3:
			stepActiveLetter(false);
			break;
		case 4:
			stepActiveLetter(true);
			break;
		}

	}

	private void moveActiveLetter(boolean increasing) {
		int windowIncrement;

		if (increasing)
			windowIncrement = 1;
		else
			windowIncrement = -1;

		int iterIndex = view.activeIndex;

		while (isValidIndex(view.letterPairViews, iterIndex
				+ windowIncrement)) {
			iterIndex += windowIncrement;

			CipherCell curPv = (CipherCell) view.letterPairViews
					.get(iterIndex);

			if (view.isLetter(curPv.getCryptedLetter())
					&& !view.isHinted(curPv.getCryptedLetter())) {
				view.setActiveLetter(curPv);

				return;
			}
		}

		// When the loop never advanced because activeIndex was already at the edge, this
		// re-activates the current cell if it is open.
		CipherCell curPv = (CipherCell) view.letterPairViews
				.get(iterIndex);

		if (view.isLetter(curPv.getCryptedLetter())
				&& !view.isHinted(curPv.getCryptedLetter())) {
			view.setActiveLetter(curPv);
		}
	}

	private boolean isValidIndex(Collection collection, int index) {
		return index >= 0 && index <= collection.size() - 1;
	}

	private void stepActiveLetter(boolean down) {
		view.setActiveLetter((CipherCell) view.letterPairViews
				.get(findNextLetterIndex(view.activeIndex, down)));
	}

	/**
	 * A null tile is ignored, so a failed lookup in applyLetterHint does nothing.
	 */
	void applyLetter(LetterTile lv) {
		if (lv == null)
			return;

		CipherCell activeLetterPairView = view.getActiveLetterPairView();

		Character codedKey = activeLetterPairView.getCryptedLetter();
		Character plainKey = activeLetterPairView.getSelectedLetter();

		Character inputLetter = lv.getLetter();

		view.setLetterMapping(codedKey, inputLetter);

		// After the update, prevMappings holds the coded letters still mapped to the replaced
		// letter and curMappings those mapped to the new one. stateForCount maps 0, 1 and more to
		// UNUSED, USED and DUPLICATED. For example, if X and Y both map to E and X becomes T,
		// prevMappings is {Y}, so E turns USED.
		Set prevMappings = view.findKeysMappedTo(view.letterHashmap,
				plainKey);
		Set curMappings = view.findKeysMappedTo(view.letterHashmap,
				inputLetter);

		LetterState newState = view.stateForCount(prevMappings
				.size());
		LetterTile lv1 = view.findInputLetter(plainKey);

		if (lv1 != null)
			lv1.setState(newState);

		LetterState newState2;

		if (inputLetter.equals(LetterTile.placeholderChar))
			newState2 = LetterState.UNUSED;
		else
			newState2 = view.stateForCount(curMappings.size());

		lv.setState(newState2);

		for (Iterator it = view.letterPairViews.iterator(); it.hasNext();) {
			CipherCell lpView = (CipherCell) it.next();
			Character cryptedLetter = lpView.getCryptedLetter();

			// update cells mapped to the previously selected letter.
			if (prevMappings.contains(cryptedLetter))
				lpView.setState(view.stateForCount(prevMappings
						.size()));

			// Clearing a cell resets every cell with that coded letter.
			if (cryptedLetter.equals(codedKey)
					&& inputLetter.equals(LetterTile.placeholderChar)) {
				lpView.setState(LetterState.UNUSED);
			} else if (curMappings.contains(cryptedLetter))
				lpView.setState(view.stateForCount(curMappings
						.size()));
		}

		// checkSolved on each letter entered.
		if (view.checkSolved())
			view.activity.onPuzzleSolved();
		else
			view.moveToNextLetter();
	}

	@Override
	public void onClick(View v) {
		if (!(v instanceof LetterTile))
			throw new ClassCastException(
					"view not of proper type LetterTile");

		LetterTile lv = (LetterTile) v;

		// Hinted tiles ignore taps, so hints cannot be edited or removed.
		if (!lv.isHinted()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
			else
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

			if (lv.getActionType() == ActionType.COMMAND_BUTTON) {
				handleCommand(lv);
			} else {
				applyLetter(lv);
			}
		}// hints not editable or deletable.
	}
}
