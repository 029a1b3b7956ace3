/*
 * Draws one cipher letter with the guessed letter on a second line below it, in a cell sized from
 * the parent CryptogramView's character dimensions. The guess is never stored here: reads and
 * writes go through the parent's letter mapping, and hint status is also asked of the parent. Each
 * state setter recomputes both paints' colors and invalidates, so the colors follow the latest
 * CellState and LetterState. setFontSize only changes text sizes.
 */
package com.mirivia.android.Cryptogram.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import com.mirivia.util.CharDimensions;
import com.mirivia.colors.ColorPalette;

public class CipherCell extends View {
	/**
	 * Shared by all cells and assigned once in the static block below.
	 */
	private static int activeColor;
	private static int activeSiblingColor;
	private static int duplicatedColor;
	private static int inactiveColor;
	private static int usedColor;
	private static int cryptedTextColor;
    private static int selectedTextColor;

    static {
		cryptedTextColor = Color.BLACK;
		selectedTextColor = Color.BLACK;
		usedColor = ColorPalette.peach;
		activeColor = Color.parseColor("#0BC000");
		activeSiblingColor = Color.parseColor("#089000");
		duplicatedColor = Color.parseColor("#990000");
		inactiveColor = Color.parseColor("#A9A9A9");
	}

	/**
	 * One-element array form of cryptedLetter, because Canvas.drawText is given a char range.
	 */
	private final char[] cryptedChars;
	private final Character cryptedLetter;
	private final CryptogramView parent;

    /**
     * Font sizes and padding are multiplied by this to get pixels.
     */
    private final float density;
    float fontSize;
    Paint cryptedPaint;
	Paint selectedPaint;
	private CellState activeState;
	private LetterState state;
	
	public CipherCell(Context context, AttributeSet attrs, Character cryptedLetter, CryptogramView parent) {
		super(context, attrs);
		
		this.activeState = CellState.INACTIVE;
		this.state = LetterState.UNUSED;

        density = context.getResources().getDisplayMetrics().density;
		
		// Both arguments are required, because every draw, measure and mapping call dereferences
		// parent, and the letter is unboxed into cryptedChars.
		if (parent == null) {
			throw new NullPointerException("must specify a CryptogramView parent");
		} else if (cryptedLetter == null){
			throw new NullPointerException("must specify a \"crypted\" letter");
		}
		
		this.parent = parent;
		this.cryptedLetter = cryptedLetter;
			
		cryptedChars = new char[1];
		cryptedChars[0] = cryptedLetter;
        // Read once; the cell does not consult the parent's size again, so later size changes need
        // setFontSize.
        fontSize = parent.getFontSize();

        cryptedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cryptedPaint.setTypeface(Typeface.MONOSPACE);
        cryptedPaint.setColor(cryptedTextColor);
        cryptedPaint.setTextSize(fontSize *density);

        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setTypeface(Typeface.MONOSPACE);
        selectedPaint.setColor(selectedTextColor);
        selectedPaint.setTextSize(fontSize *density);
	}

    /**
     * Size of one text line. Width is the character width plus 2 density units, rounded up, so
     * width 20 at density 2 gives 24. Height adds the font's bottom and leading below the
     * character height, plus the same 2 density units.
     */
    private CharDimensions measureCell(CharDimensions charDimensions) {
		Paint.FontMetrics fontMetrics;
		float height;
		int measuredHeight = 0;
		int measuredWidth;
		float width;
		
		fontMetrics = cryptedPaint.getFontMetrics();
		width = (float)Math.ceil(2.f * density + charDimensions.getWidth());
		
		measuredWidth = (int)width;
		
		height = (float)Math.ceil(charDimensions.getHeight() + fontMetrics.bottom + fontMetrics.leading + 2.f * density);		
		measuredHeight = (int) height;
		
		return new CharDimensions(measuredWidth, measuredHeight);
	}
	
	private void updateColors() {
		// A hinted letter is grayed whatever its selection or usage, so hints take precedence over
		// every other state.
		if (parent.isHinted(cryptedLetter)) {
			cryptedPaint.setColor(inactiveColor);
			selectedPaint.setColor(inactiveColor);
		} else {
			switch (activeState) {
			case ACTIVE:
				cryptedPaint.setColor(activeColor);
				selectedPaint.setColor(activeColor);
				break;
			case ACTIVE_SIBLING:
				cryptedPaint.setColor(activeSiblingColor);
				selectedPaint.setColor(activeSiblingColor);
				break;
			// The guess line shows usage only when the cell is not highlighted: duplicatedColor
			// for a duplicate, usedColor for a used letter, and black otherwise.
			case INACTIVE:
				cryptedPaint.setColor(cryptedTextColor);
				
				switch (state) {
				case DUPLICATED:
					selectedPaint.setColor(duplicatedColor);
					break;
				case UNUSED:
					selectedPaint.setColor(selectedTextColor);
					break;
				case USED:
					selectedPaint.setColor(usedColor);
					break;
				}
				break;
			}
		}
	}

	/**
	 * Returns the cell to an unused, unhighlighted look, while the parent's mapping is left
	 * untouched.
	 */
	public void reset() {
		setState(LetterState.UNUSED);
		setActiveState(CellState.INACTIVE);
	}
	
	/**
	 * For changes held by the parent, such as hints, which no setter here observes.
	 */
	public void refresh() {
		updateColors();
		invalidate();
	}
	
	public CellState getActiveState() {
		return activeState;
	}
	
	public Character getCryptedLetter() {
		return cryptedLetter;
	}

	public Character getSelectedLetter() {
		return parent.getMappedLetter(cryptedLetter);
	}

	public LetterState getState() {
		return state;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		Paint.FontMetrics fontMetrics;
		char[] selectedChars;
		
		super.onDraw(canvas);

        CharDimensions charDimensions = parent.getCharDimensions();
        float charWidth = charDimensions.getWidth();
        float charHeight = charDimensions.getHeight();

        float horizOffset = 0;
        // The cipher letter's baseline sits one density unit below the character height.
        float vertOffset = charHeight + 1 * density;

        fontMetrics = cryptedPaint.getFontMetrics();
		
		canvas.drawText(	cryptedChars,
							0,
							1,
							horizOffset,
							vertOffset,
							cryptedPaint);

        selectedChars = new char[1];
        // getSelectedLetter must be non-null here, since unboxing a null Character throws.
        selectedChars[0] = getSelectedLetter();

        // the selected letter is drawn on a second line below the crypted one
        horizOffset = 0;
        // With character height 30, density 2, font bottom 8 and leading 0, this gives 60 + 6 + 8
        // = 74. That is exactly one measureCell height (ceil(30 + 8 + 0 + 4) = 42) below the first
        // baseline at 32.
        vertOffset = charHeight * 2 + 3 * density + fontMetrics.bottom + fontMetrics.leading;
		
		canvas.drawText(	selectedChars,
							0,
							1,
							horizOffset,
							vertOffset,
							selectedPaint);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		CharDimensions measuredDimensions;
		
		measuredDimensions = measureCell(parent.getCharDimensions());

        // Doubled because two letters are stacked. The setMeasuredDimension below overwrites what
        // super.onMeasure set, so the incoming MeasureSpec has no effect.
        int height = measuredDimensions.getHeight() * 2;
		
		setMeasuredDimension(measuredDimensions.getWidth(), height);
	}

	public void setActiveState(CellState state) {
		activeState = state;
		updateColors();
		invalidate();
	}

    /**
     * Changes only the paints; no invalidate or layout request is made here.
     */
    public void setFontSize(float newSize) {
        fontSize = newSize;
        cryptedPaint.setTextSize(fontSize * density);
        selectedPaint.setTextSize(fontSize * density);
    }

    /**
     * Writes the guess into the parent's mapping, and this cell's colors are not updated by it.
     */
    public void setSelectedLetter(Character selectedLetter) {
        parent.setLetterMapping(cryptedLetter, selectedLetter);
    }

    public void setState(LetterState state) {
		this.state = state;
		updateColors();
		invalidate();
	}
}
