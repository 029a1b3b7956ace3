package com.mirivia.android.Cryptogram.views;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ScrollView;

import com.mirivia.android.Cryptogram.GameActivity;
import com.mirivia.android.Cryptogram.model.Quote;
import com.mirivia.util.CharDimensions;
import com.mirivia.util.TextWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Scrolling grid with one CipherCell per character of the encrypted quote, spaces and punctuation
 * included. letterHashmap holds the player's guesses, from coded letter to plain letter.
 */
public class CryptogramView extends ScrollView {
	/**
	 * Static, so every construction overwrites it for all instances. It must be set before the
	 * paint's text size is computed.
	 */
	private static float density;

	private final GridLayout gridLayout;
	private Quote quote;
	private float fontSize = 18;

	/**
	 * One cell for each character of the encrypted text.
	 */
	List letterPairViews;
	private final List cryptWords;
	private final List clearWords;

	private Paint paint;

	private char[] cipher;

	HashMap letterHashmap;
	private List letterInputs;
	private Set necessaryKeys;

	private boolean solved = false;

	private KeyboardLetterClickListener keyboardListener;
	private CryptoViewClickListener cryptoViewListener;
	private HashSet hintedChars;
	
	/** Characters per line. */
	private int charsPerLine;

	GameActivity activity;

	/** Position of the current index. */
	int activeIndex = 0;

	/**
	 * This is a cryptogram grid.
	 * 
	 * @param context
	 * @param attrs
	 */
	public CryptogramView(GameActivity context, AttributeSet attrs, Quote quote,
			char[] cipher) {
		super(context, attrs);

		this.activity = context;

		if (activity == null)
			throw new NullPointerException("context must not be null.");

		if (quote == null)
			throw new NullPointerException("quote must not be null.");

		if (cipher == null)
			throw new NullPointerException("cipher must not be null.");

		this.quote = quote;
		this.cipher = cipher;

		keyboardListener = new KeyboardLetterClickListener(this);
		cryptoViewListener = new CryptoViewClickListener(this);
		// Computed once, so cells and necessaryKeys always follow the cipher given here.
		String encrypted = encrypt(quote.getText());

		// Only coded A-Z letters that occur in the quote; checkSolved compares its size with the
		// number of guesses.
		necessaryKeys = collectLetters(encrypted);
		hintedChars = new HashSet();

		Resources res = context.getResources();
		DisplayMetrics dm = res.getDisplayMetrics();
		density = dm.density;

		this.setBackgroundColor(Color.TRANSPARENT);

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTypeface(Typeface.MONOSPACE);
		paint.setColor(Color.WHITE);
		paint.setTextSize(fontSize * density);
		paint.setShadowLayer(1f, 0f, 1f, Color.BLACK);

		clearWords = new ArrayList();
		cryptWords = new ArrayList();

		gridLayout = new GridLayout(getContext());

		addView(gridLayout);

		letterHashmap = new HashMap();

		// Must run after letterHashmap exists and before resetState, which iterates these cells
		// and selects the first open one.
		letterPairViews = createLetterPairViews(encrypted,cryptoViewListener);
		resetState();
	}

	/**
	 * Box width plus 2dp of spacing, truncated by integer division. Example: density 2, box 30px,
	 * width 1080 gives 1080 / (30 + 4) = 31.
	 */
	private int charsPerLine(int widthPixels, Paint paint) {
		CharDimensions letterDim = measureCharDimensions(paint);
		CharDimensions boxDim = measureLetterBox(letterDim, paint);
		int charSpacing = (int) Math.ceil(2 * density);
		int charsPerLine = widthPixels / (boxDim.getWidth() + charSpacing);

		return charsPerLine;
	}

	/**
	 * 0 means UNUSED, 1 means USED and more than 1 means DUPLICATED, i.e. one plain letter guessed
	 * for several coded letters. A negative count throws.
	 */
	LetterState stateForCount(int count) {
		LetterState state = LetterState.UNUSED;

		if (count == 0)
			state = LetterState.UNUSED;
		else if (count == 1)
			state = LetterState.USED;
		else if (count > 1) {
			state = LetterState.DUPLICATED;
		} else
			throw new IndexOutOfBoundsException("count cannot be negative");

		return state;
	}

	private CharDimensions measureCharDimensions(Paint paint) {
		// Both dimensions come from the height of 'M', so the character box is square.
		char[] text = new char[] { 'M' }; // use widest characters for
		// measurements, ignore descenders
		Rect bounds = new Rect();

		paint.getTextBounds(text, 0, text.length, bounds);

		return new CharDimensions(bounds.height(), bounds.height());

	}

	/**
	 * Adds 2dp horizontally. Vertically it adds the font's bottom and leading plus 2dp, which
	 * leaves room below the glyph.
	 */
	private CharDimensions measureLetterBox(CharDimensions charDim, Paint paint) {

		float hSpacing = 2f;
		float vSpacing = 2f;

		FontMetrics fontMetrics = paint.getFontMetrics();

		int width = (int) Math.ceil(charDim.getWidth() + hSpacing * density);
		int height = (int) Math.ceil(charDim.getHeight() + fontMetrics.bottom
				+ fontMetrics.leading + vSpacing * density);

		return new CharDimensions(width, height);
	}

	/**
	 * Encrypt the letters A-Z of the input with the cipher.
	 * 
	 * @param input
	 * @return the encrypted text
	 */
	private String encrypt(String input) {
		// The cipher needs an entry for each of A-Z, indexed by offset from 'A'; 'C' reads
		// cipher[2]. Other characters pass through, so output and uppercased input have equal
		// length.
		char[] chars = input.toUpperCase().toCharArray();
		char[] crypted = new char[chars.length];

		for (int i = 0; i < chars.length; i++) {
			if (chars[i] >= 'A' && chars[i] <= 'Z') {
				crypted[i] = cipher[chars[i] - 'A'];
			} else {
				// only transform alphas
				crypted[i] = chars[i];
			}
		}

		return new String(crypted);
	}

	/**
	 * Returns every key whose value equals the given letter. A non-letter argument always yields
	 * an empty set. Entries must be Character to Character.
	 */
	Set findKeysMappedTo(Map map, Character plainLetter) {
		Set<Character> keys = new HashSet<Character>();

		for (Iterator<Entry> it = ((Set<Entry>) map.entrySet()).iterator(); it
				.hasNext();) {
			Entry<Character, Character> pairs = (Entry<Character, Character>) it
					.next();
			
			if (isLetter(plainLetter) && pairs.getValue().equals(plainLetter))
				keys.add(pairs.getKey());
		}

		return keys;
	}

	private void layoutWords(int widthPixels, int heightPixels) {
		// Before the view is sized there is nothing to wrap; the grid is left untouched.
		if (widthPixels == 0 || heightPixels == 0) {
			return;
		} else {
			int charsPerLine = charsPerLine(widthPixels, paint);
			List wrappedWords;

			// drop the text size 1 point, re-layout and try again
			// until we either finish or reach 0 text size.
			while (true) {
				wrappedWords = TextWrapper.wrapWords(quote.getText(),
						charsPerLine);

				if (wrappedWords != null) {
					break;
				} else {
					fontSize -= 1f;

					// Steps by whole points; a fractional size passes 0 without reaching it.
					if (fontSize <= 0) {
						throw new Error(
								"There is an unbroken sequence of characters (word) too long to display at a non-zero integer font size!");
					}

					paint.setTextSize(fontSize * density);

					charsPerLine = charsPerLine(widthPixels, paint);
				}
			}

			clearWords.clear();
			clearWords.addAll(wrappedWords);
			// Kept for moveToNextOpenLetter, which treats one line as this many cells.
			this.charsPerLine = charsPerLine;

			cryptWords.clear();

			// Lines are re-encrypted from the wrapped plain text so each row's characters match
			// the cells consumed in populateGrid.
			for (Iterator it = clearWords.iterator(); it.hasNext();) {
				String cur = (String) it.next();

				cryptWords.add(encrypt(cur));
			}

			for (Iterator it = letterPairViews.iterator(); it.hasNext();) {
				CipherCell letterPairView = (CipherCell) it.next();
				letterPairView.setFontSize(fontSize);
			}

			populateGrid();
		}

		gridLayout.measure(0, 0);
	}

	private Set collectLetters(String encryptedText) {
		Set set = new HashSet();

		char[] encryptedChars = encryptedText.toCharArray();

		for (char c : encryptedChars) {
			Character conv = Character.valueOf(c);
			if (isLetter(conv))
				set.add(conv);
		}

		return set;
	}

	/**
	 * Cells are taken strictly in order through pos, so the wrapped lines must reproduce the cell
	 * sequence. Each line is a row and each character is a column.
	 */
	private void populateGrid() {
		gridLayout.removeAllViews();
		int pos = 0;

		for (int i = 0; i < cryptWords.size(); i++) {
			String word = (String) cryptWords.get(i);

			for (int j = 0; j < word.length(); j++) {
				GridLayout.Spec row = GridLayout.spec(i, GridLayout.CENTER);
				GridLayout.Spec col = GridLayout.spec(j, GridLayout.START);

				GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams(
						row, col);
				CipherCell cryptLetterCell = (CipherCell) letterPairViews.get(pos);
				// skip a space at the start of a line
				if (j == 0 && cryptLetterCell.getCryptedLetter().equals(' '))
					cryptLetterCell = (CipherCell) letterPairViews
							.get(++pos);

				gridLayout.addView(cryptLetterCell, layoutParams);
				pos++;
			}
		}
	}

	final boolean checkSolved() {
		// Only when every coded letter in the puzzle has a guess. This assumes the map holds only
		// puzzle letters.
		if (necessaryKeys.size() == letterHashmap.size()) {
			for (int i = 0; i < cipher.length; i++) {
				// Index i is the plain letter cipher[i] stands for; i = 2 gives 'C'.
				char plain = (char) (i + 'A');
				int validincrement = 0;

				Character codedLetter = cipher[i];
				Character inputLetter = (Character) letterHashmap.get(codedLetter);

				// A wrong guess for any coded letter fails the whole check at once.
				if (inputLetter != null)
					if (!inputLetter.equals(plain)) {
						solved = false;
						return solved;
					} else
						// don't count letters that don't appear in this puzzle!
						validincrement++;

				if (validincrement >= necessaryKeys.size()) {
					break;
				}
			}

			solved = true;
		} else
			solved = false;

		return solved;
	}

	/**
	 * Only uppercase ASCII A-Z counts. ch must be non-null, because it is unboxed.
	 */
	final boolean isLetter(Character ch) {
		boolean result = false;
		char c = ch.charValue();

		if (c >= 'A' && c <= 'Z')
			result = true;

		return result;
	}

	/**
	 * First tile with that letter, or null if there is none. letterInputs must be set first.
	 */
	final LetterTile findInputLetter(Character plainLetter) {
		LetterTile view = null;

		for (Iterator it = letterInputs.iterator(); it.hasNext();) {
			LetterTile cur = (LetterTile) it.next();
			if (cur.getLetter().equals(plainLetter)) {
				view = cur;
				break;
			}
		}

		return view;
	}

	/**
	 * Other cells with the same coded letter are marked as siblings, so all places a guess lands
	 * are visible.
	 */
	private void updateSiblingStates() {
		CipherCell activeLetterPairView = getActiveLetterPairView();

		for (Iterator it = letterPairViews.iterator(); it.hasNext();) {
			CipherCell cur = (CipherCell) it.next();

			if (cur == activeLetterPairView)
				continue;

			if (cur.getCryptedLetter().equals(
					activeLetterPairView.getCryptedLetter())) {
				cur.setActiveState(CellState.ACTIVE_SIBLING);
			} else {
				cur.setActiveState(CellState.INACTIVE);
			}
		}

	}

	/**
	 * Advances to the next cell that holds a letter whose coded letter is not hinted. Past the end
	 * it keeps the start cell if that cell's letter is not hinted, otherwise it wraps.
	 */
	final void moveToNextLetter() {
		final int tmpActiveIndex = activeIndex;

		while (true) {
			// skip cells that are not letters or are hinted
			if (activeIndex + 1 != letterPairViews.size()
					&& (!isLetter(((CipherCell) letterPairViews
							.get(activeIndex + 1)).getCryptedLetter())
							|| isHinted(((CipherCell) letterPairViews
									.get(activeIndex + 1)).getCryptedLetter()))) {
				activeIndex++;
				continue;
			}

			if (activeIndex + 1 != letterPairViews.size()
					&& isLetter(((CipherCell) letterPairViews
							.get(activeIndex + 1)).getCryptedLetter())
					&& !isHinted(((CipherCell) letterPairViews
							.get(activeIndex + 1)).getCryptedLetter())) {
				activeIndex++;
				break;
			}

			// reached the end: stay on the starting letter if it is open,
			// else start again from the beginning
			if (!isHinted(((CipherCell) letterPairViews
					.get(tmpActiveIndex)).getCryptedLetter())) {
				activeIndex = tmpActiveIndex;
				break;
			}

			// -1 makes the next pass begin checking at index 0.
			activeIndex = -1;
		}

		setActiveLetter(((CipherCell) letterPairViews
				.get(activeIndex)));
	}

	/**
	 * Mirror of moveToNextLetter, moving backwards.
	 */
	private void moveToPreviousLetter() {
		final int tmpActiveIndex = activeIndex;

		while (true) {
			// skip cells that are not letters or are hinted
			if (activeIndex - 1 >= 0
					&& (!isLetter(((CipherCell) letterPairViews
							.get(activeIndex - 1)).getCryptedLetter())
							|| isHinted(((CipherCell) letterPairViews
									.get(activeIndex - 1)).getCryptedLetter()))) {
				activeIndex--;
				continue;
			}

			if (activeIndex - 1 >= 0
					&& isLetter(((CipherCell) letterPairViews
							.get(activeIndex - 1)).getCryptedLetter())
					&& !isHinted(((CipherCell) letterPairViews
							.get(activeIndex - 1)).getCryptedLetter())) {
				activeIndex--;
				break;
			}

			// reached the beginning: stay on the starting letter if it is
			// open, else start again from the end
			if (!isHinted(((CipherCell) letterPairViews
					.get(tmpActiveIndex)).getCryptedLetter())) {
				activeIndex = tmpActiveIndex;
				break;
			}

			// size makes the next pass begin checking at the last cell.
			activeIndex = letterPairViews.size();
		}

		setActiveLetter(((CipherCell) letterPairViews
				.get(activeIndex)));
	}

	/**
	 * Scrolls the cell into view, then clears the old active cell. That clearing uses activeIndex
	 * before it is replaced, so activeIndex must be valid here. pv must be in letterPairViews, or
	 * the index becomes -1.
	 */
	final void setActiveLetter(CipherCell pv) {

		Rect hitRect = new Rect();
		pv.getHitRect(hitRect);

		requestChildRectangleOnScreen(pv, hitRect, false);

		((CipherCell) letterPairViews
				.get(activeIndex)).setActiveState(CellState.INACTIVE);
		activeIndex = letterPairViews.indexOf(pv);
		pv.setActiveState(CellState.ACTIVE);

		updateSiblingStates();
	}

	/**
	 * @param c
	 *            The char to search for among the crypted letters.
	 * @return The index of the first cell showing the char, or -1 if there is
	 *         none.
	 * @exception IllegalArgumentException
	 *                if the param passed in is null.
	 */
	public int indexOfCryptedLetter(Character c) {
		if (c == null)
			throw new IllegalArgumentException(
					"c must be a valid character to search for.");

		int result = -1;

		for (int i = 0; i < letterPairViews.size(); i++)
			if (c.equals(((CipherCell) letterPairViews
					.get(i)).getCryptedLetter())) {
				result = i;
				break;
			}

		return result;
	}

	/**
	 * Find a keyboard input by its action type and ID.
	 * 
	 * @param at
	 *            the ActionType to find
	 * @param i
	 *            the ID to find
	 * @return the matched LetterTile or null.
	 */
	public LetterTile findInputByAction(ActionType at, int i) {
		LetterTile result = null;

		for (Iterator it = letterInputs.iterator(); it.hasNext();) {
			LetterTile cur = (LetterTile) it.next();

			if (cur.getActionType() == at && cur.getActionID() == i) {
				result = cur;

				break;
			}
		}

		return result;
	}

	/**
	 * Create a cell for each character in the text.
	 * 
	 * @param text
	 *            The encrypted text to create views for.
	 * @return List of CipherCell objects.
	 */
	public List createLetterPairViews(String text,
			View.OnClickListener listener) {
		List result = new ArrayList();
		char[] textArray = text.toCharArray();

		for (char c : textArray) {
			Character character = Character.valueOf(c);

			CipherCell letterPairView = new CipherCell(
					this.getContext(), null, character, this);

			letterPairView.setOnClickListener(listener);

			result.add(letterPairView);
		}

		return result;
	}

	/**
	 * Remove all views from the grid and clear memory.
	 */
	public void release() {
		gridLayout.removeAllViews();

		letterPairViews = null;
		activity = null;
	}

	/**
	 * Apply a keyboard input to the currently selected index, or run its
	 * command.
	 * 
	 * @param selView
	 *            the input letter to apply
	 * @param isHint
	 *            whether to apply as a hint.
	 */
	public void applyInputLetter(LetterTile selView, boolean isHint) {
		if (isHint) {
			if (!selView.isHinted()) {
				selView.setHinted(true);
				keyboardListener.applyLetter(selView);
			}
		} else if (selView.getActionType() == ActionType.COMMAND_BUTTON) {
			keyboardListener.handleCommand(selView);
		} else {
			keyboardListener.applyLetter(selView);
		}
	}

	/**
	 * Set letter mapping of coded to plain. If plain is the placeholder
	 * character, any mapping of the coded letter is removed.
	 * 
	 * @param codedLetter
	 * @param plainLetter
	 */
	public void setLetterMapping(Character codedLetter, Character plainLetter) {
		if (isLetter(codedLetter)) {
			if (plainLetter.equals(LetterTile.placeholderChar))
				letterHashmap.remove(codedLetter);
			else
				letterHashmap.put(codedLetter, plainLetter);
		}
	}

	/**
	 * Apply the keyboard letter matching the given letter to the active cell.
	 * 
	 * @param plainLetter
	 * @param isHint
	 *            whether to treat the letter as a hint.
	 */
	public void applyLetterHint(Character plainLetter, boolean isHint) {
		LetterTile selView = getInputLetter(plainLetter);

		if (isHint) {
			if (!selView.isHinted()) {
				selView.setHinted(true);
				keyboardListener.applyLetter(selView);
			}
		} else {
			keyboardListener.applyLetter(selView);
		}
	}

	/**
	 * This defines the CryptogramView's keyboard letter layout. A LetterTile
	 * implements a "virtual key" which handles click events to interact with
	 * the CryptogramView model.
	 * 
	 * @param letterInputs
	 *            to use for keyboard mapping.
	 */
	public void setLetterInputs(List letterInputs) {
		if (letterInputs == null)
			throw new NullPointerException("letterInputs must not be null.");

		this.letterInputs = letterInputs;
	}

	/**
	 * Determine whether this puzzle is solved.
	 * 
	 * @param indicate
	 *            Whether to run a checkSolved() call first; if false, the last
	 *            calculated state is returned.
	 * @return boolean solved
	 */
	public boolean isSolved(boolean indicate) {
		if (indicate)
			checkSolved();

		return solved;
	}

	/**
	 * 
	 * @param codedChar
	 * @return the plain letter that maps to the input param coded char, or null
	 *         if no mapping exists. Only responds to mapping of language
	 *         characters, eg A-Z.
	 */
	public Character getPlainLetter(Character codedChar) {
		char result = 0;

		for (int i = 0; i < cipher.length; i++) {
			char c2 = cipher[i];

			if (c2 == codedChar) {
				result = (char) (i + 'A');
				break;
			}
		}
		return result == 0 ? null : Character.valueOf(result);
	}

	/**
	 * Guesses are cleared, but hinted coded letters are re-entered with their true plain letters,
	 * so hints survive a reset.
	 */
	public void resetState() {
		solved = false;
		letterHashmap.clear();

		for (Iterator it = hintedChars.iterator(); it.hasNext();) {
			Character hintedChar = (Character) it.next();

			// apply all hinted chars
			Character plainChar = getPlainLetter(hintedChar);
			letterHashmap.put(hintedChar, plainChar);
		}

		for (Iterator it = letterPairViews.iterator(); it.hasNext();) {
			((CipherCell) it.next()).reset();
		}

		// -1 makes the search start at the first cell.
		activeIndex = -1;

		moveToNextLetter();
	}

	/**
	 * Jumps charsPerLine cells, which matches a row only roughly because wrapped lines vary in
	 * length. It then clamps and steps back toward the current cell until an open letter is found.
	 */
	public void moveToNextOpenLetter(boolean goDown) {
		int windowIncrement;
		int nextIndex;

		if (goDown) {
			windowIncrement = 1;
			nextIndex = charsPerLine;
		} else {
			windowIncrement = -1;
			nextIndex = -charsPerLine;
		}

		nextIndex += activeIndex;

		if (nextIndex < 0)
			nextIndex = 0;
		else if (nextIndex > letterPairViews.size() - 1)
			nextIndex = letterPairViews.size() - 1;

		// step back toward the current letter until an open letter is found
		while (!isLetter(((CipherCell) letterPairViews.get(nextIndex)).getCryptedLetter())
				|| isHinted(((CipherCell) letterPairViews.get(nextIndex)).getCryptedLetter())) {
			nextIndex -= windowIncrement;
		}

		setActiveIndex(nextIndex);
	}

	/**
	 * 
	 * @param codedChar
	 * @return the plain letter that corresponds to the input coded char, the
	 *         placeholder character if no mapping exists, or the input char
	 *         itself if it is not a letter.
	 */
	public Character getMappedLetter(Character codedChar) {
		Character result = codedChar;

		if (isLetter(codedChar)) {
			if (letterHashmap.containsKey(codedChar)) {
				result = (Character) letterHashmap.get(codedChar);
			} else {
				result = LetterTile.placeholderChar;
			}
		}

		return result;
	}

	/** @return whether any mappings from code to input letters exist. */
	public boolean hasNoMappings() {
		return letterHashmap.size() == 0;
	}

	/**
	 * 
	 * @param plainLetter
	 * @return The last LetterTile whose char matches the given char, or null
	 *         if there is none.
	 */
	public LetterTile getInputLetter(Character plainLetter) {
		LetterTile result = null;

		for (Iterator it = letterInputs.iterator(); it.hasNext();) {
			LetterTile cur = (LetterTile) it.next();

			if (cur.getLetter().equals(plainLetter)) {
				result = cur;
			}
		}

		return result;
	}

	public void clearActiveLetter() {
		// step back to the previous open letter and remove its mapping

		moveToPreviousLetter();

		// applyLetter moves the cursor forward, so the position is restored to keep it on the
		// cleared cell.
		final int tmpActiveIndexPos = activeIndex;
		// Clearing relies on a keyboard tile whose letter is the placeholder; without one,
		// applyLetter gets null and does nothing.
		applyLetterHint(LetterTile.placeholderChar, false);
		setActiveIndex(tmpActiveIndexPos);
	}

	public boolean isHinted(Character codeChar) {
		return hintedChars.contains(codeChar);
	}

	public int getActiveIndex() {
		return activeIndex;
	}

	public CipherCell getActiveLetterPairView() {
		return (CipherCell) letterPairViews
				.get(activeIndex);
	}

	public CharDimensions getCharDimensions() {
		return measureCharDimensions(paint);
	}

	public CryptoViewClickListener getCryptoViewClickListener() {
		return cryptoViewListener;
	}

	public float getFontSize() {
		return fontSize;
	}

	/**
	 * Returns the live set, so changes made by callers affect hint checks.
	 */
	public HashSet getHintedCharHashset() {
		return hintedChars;
	}

	public KeyboardLetterClickListener getKeyboardLetterClickListener() {
		return keyboardListener;
	}

	/**
	 * Returns the live map, not a copy.
	 */
	public HashMap getLetterHashmap() {
		return letterHashmap;
	}

	public Set getNecessaryKeysForSolve() {
		return necessaryKeys;
	}

	public Set getUnmappedLetters() {
		// Copied so necessaryKeys is not modified.
		Set result = new HashSet(necessaryKeys);
		result.removeAll(letterHashmap.keySet());

		return result;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Layout waits for a real size because the characters per line depend on the width.
		layoutWords(w, h);
	}

	public void setActiveIndex(int index) {
		if (index < 0)
			index = 0;
		else if (index > letterPairViews.size() - 1)
			index = letterPairViews.size() - 1;

		setActiveLetter((CipherCell) letterPairViews.get(index));
	}

	/**
	 * Values below 1 are rejected. If the view is not sized yet, the relayout does nothing until
	 * onSizeChanged.
	 */
	public void setFontSize(float floatSize) {
		if (floatSize < 1)
			throw new IllegalArgumentException("Font size cannot be < 1");

		fontSize = floatSize;
		paint.setTextSize(fontSize * density);

		layoutWords(getWidth(), getHeight());
	}

	public void setHinted(Character codeChar) {
		hintedChars.add(codeChar);
	}

	public void setHintedChars(HashSet hinted) {
		// Holds coded letters. Tiles are only ever set to hinted here, never cleared.
		hintedChars = new HashSet(hinted);

		for (Iterator it = letterInputs.iterator(); it.hasNext();) {
			LetterTile cur = (LetterTile) it
					.next();
			
			if (isLetter(cur.getLetter())) {
				// Tile letter 'C' checks cipher[2], the coded letter it encrypts to.
				final Character mapping = cipher[cur.getLetter() - 'A'];

				if (hintedChars.contains(mapping)) {
					cur.setHinted(true);
				}
			}
		}

		for (Iterator it = letterPairViews.iterator(); it.hasNext();) {
			CipherCell cur = (CipherCell) it.next();
			Character curCodedChar = cur.getCryptedLetter();

			if (isLetter(curCodedChar)) {
				if (hintedChars.contains(curCodedChar)) {
					cur.refresh();
				}
			}
		}
	}

	public void setLetterHashmap(HashMap letterMap) {
		// Shallow copy. Tile and cell states are recomputed from how many coded letters share each
		// plain letter.
		letterHashmap = (HashMap) letterMap.clone();

		Map stateMap = new HashMap();

		for (Iterator it = letterInputs.iterator(); it.hasNext();) {
			LetterTile keyboardKey = (LetterTile) it
					.next();
			Character letter = keyboardKey.getLetter();
			
			if (isLetter(letter)) {
				Set keys = findKeysMappedTo(letterHashmap,
						letter);

				int count = keys.size();
				LetterState state = stateForCount(count);

				for (Iterator it2 = keys.iterator(); it2.hasNext();) {
					Character c = (Character) it2.next();

					stateMap.put(c, state);
				}

				keyboardKey.setState(state);
			}
		}

		for (Iterator it = letterPairViews.iterator(); it.hasNext();) {
			CipherCell cur = (CipherCell) it.next();
			Character crypted = cur.getCryptedLetter();

			// Cells whose coded letter has no guess keep their current state.
			if (isLetter(crypted))
				if (stateMap.containsKey(crypted))
					cur.setState((LetterState) stateMap.get(crypted));
		}
	}
}
