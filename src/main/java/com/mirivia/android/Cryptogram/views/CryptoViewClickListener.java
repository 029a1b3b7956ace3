package com.mirivia.android.Cryptogram.views;

import android.os.Build;
import android.view.HapticFeedbackConstants;
import android.view.View;

/**
 * Selects a tapped cell. Taps on hinted or non-letter cells are ignored; any view other than a
 * CipherCell throws.
 */
class CryptoViewClickListener implements View.OnClickListener {

	final CryptogramView view;
	
	CryptoViewClickListener(CryptogramView view) {
		this.view = view;
	}
	
	/**
	 * Handle clicks on a cell of the cryptogram.
	 * 
	 * @param v
	 * 
	 * @exception ClassCastException
	 *                Thrown if the view passed as param is not a CipherCell
	 */
	@Override
	public void onClick(View v) {
		if (v instanceof CipherCell) {
			CipherCell letterPairView = (CipherCell) v;

			Character codedLetter = letterPairView.getCryptedLetter();

			if (!view.isHinted(codedLetter)) {
				if (!view.isLetter(codedLetter))
					return;

				view.setActiveLetter(letterPairView);

				// KEYBOARD_TAP exists from API 8 (FROYO) on; older devices use VIRTUAL_KEY.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					v.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
				} else
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			}
		} else
			throw new ClassCastException("must be an instance of CipherCell");
	}

}
