/*
 * A keyboard tile that either shows a drawable resource or paints its single letter centered on a
 * dark bitmap, colored by hint and usage state. While no resource is set, onSizeChanged and the
 * hint and state setters rebuild the bitmap at the current size. Once setTileImage is called,
 * those changes no longer repaint. The action type and id let the same tile act as a letter key or
 * a command button.
 */
package com.mirivia.android.Cryptogram.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.widget.ImageView;
import com.mirivia.colors.ColorPalette;

public class LetterTile extends ImageView {
	public static final Character placeholderChar = '_';
	private static final int backgroundColor;
	private static final int duplicatedColor;
	private static final int hintedColor;
	private static final int usedColor;

	static {
		usedColor = ColorPalette.peach;
		duplicatedColor = Color.parseColor("#990000");
		hintedColor = Color.parseColor("#A9A9A9");
		backgroundColor = Color.rgb(64, 64, 64);
	}
	
	private ActionType actionType;
	private int actionId;
	private final float density;
	private Paint fillPaint;
	private final Character letter;
	private LetterState state;
	private Paint textPaint;
	private boolean hinted;
	private int index;
	private char[] letters;
	/**
	 * Zero means no resource, and the tile then draws its own bitmap.
	 */
	private int imageResId;

	public LetterTile(Context context, int index, char letter) {
		super(context);
		
		this.hinted = false;
		this.letters = new char[1];
		this.imageResId = 0;
		
		this.actionType = ActionType.LETTER_INPUT;
		this.actionId = 0;
		this.state = LetterState.UNUSED;
		
		this.index = index;
		this.letter = letter;
		
		letters[0] = letter;
		
		density = context.getResources().getDisplayMetrics().density;
		
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setTextAlign(Paint.Align.LEFT);
		fillPaint.setColor(backgroundColor);
		fillPaint.setStyle(Paint.Style.FILL);
		
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Provisional, because redraw replaces this size with one fitted to the tile.
		textPaint.setTextSize((int)(14.0f * density));
	}
	
	private void redraw(int newWidth, int newHeight, int oldWidth, int oldHeight) {
		// Before layout the size is zero, and Bitmap.createBitmap rejects zero dimensions, so
		// painting waits for onSizeChanged.
		if (newWidth != 0 && newHeight != 0) {		
			Bitmap.Config config = Bitmap.Config.ARGB_8888;
			Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, config);
			Canvas canvas = new Canvas(bitmap);
	
			canvas.drawRect(	0,
								0,
								bitmap.getWidth(), 
								bitmap.getHeight(),
								fillPaint);
			
			// Hint overrides usage state, as in CipherCell.
			if (hinted) {
				textPaint.setColor(hintedColor);
			} else {
				switch (state) {
				case DUPLICATED:
					textPaint.setColor(duplicatedColor);
					break;
				case UNUSED:
					textPaint.setColor(Color.WHITE);
					break;
				case USED:
					textPaint.setColor(usedColor);
					break;
				}
			}
			
			// The letter size is the shorter side less 8 density units, so 90 by 192 at density 2
			// gives 90 - 16 = 74.
			float textWidth = Math.min(bitmap.getWidth(), bitmap.getHeight()) - 8.0f*density;
			
			textPaint.setTextSize(textWidth);
	
			Rect bounds = new Rect();
			textPaint.getTextBounds(letters, 0, 1, bounds);
			
			// Centers the glyph's drawn bounds horizontally rather than its advance width.
			float width = bitmap.getWidth() / 2f - bounds.exactCenterX();
			// ascent is negative, so this puts the middle of the ascent-to-descent span at
			// mid-height. For example, height 192, ascent -69 and descent 18 give (192 + 69 - 18)
			// / 2 = 121.5.
			float height = (bitmap.getHeight() - textPaint.ascent() - textPaint.descent()) / 2f;
			
			canvas.drawText(	letters,
							0,
							1,
							width,
							height,
							textPaint);
			
			setImageBitmap(bitmap);
		}
	}
	
	public void setTileImage(int resourceId) {
		imageResId = resourceId;
		// Gives the resource the same dark background that painted tiles use.
		setBackgroundColor(backgroundColor);
		setImageResource(imageResId);
	}
	
	public boolean isHinted() {
		return hinted;
	}
	
	public void reset() {
		setState(LetterState.UNUSED);
	}
	
	public int getActionID() {
		return actionId;
	}
	
	public ActionType getActionType() {
		return actionType;
	}

	public Character getLetter() {
		return letter;
	}
	
	public LetterState getState() {
		return state;
	}
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int availableWidth = MeasureSpec.getSize(widthMeasureSpec);
		int availableHeight = MeasureSpec.getSize(heightMeasureSpec);

		// fit an 11 x 3 grid, leaving a border of 8 pixels
		int dimension = availableWidth / 11;
		int border = 8;
		dimension -= border;
		setMeasuredDimension(dimension, availableHeight / 3 - border);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		
		// Skipped while a resource image is shown, so a painted bitmap never replaces it.
		if (imageResId == 0) {
			redraw(w, h, oldw, oldh);
		}
	}
	
	public void setActionID(int id) {
		actionId = id;
	}
	
	public void setActionType(ActionType type) {
		actionType = type;
	}
	
	public void setHinted(boolean value) {
		hinted = value;
		if (imageResId == 0) {
			// redraw ignores the old-size arguments, so zeros are passed.
			redraw(getWidth(), getHeight(), 0, 0);
		}
	}
	
	public void setState(LetterState state) {
		this.state = state;
		if (imageResId == 0) {
			redraw(getWidth(), getHeight(), 0, 0);
		}
	}
}
