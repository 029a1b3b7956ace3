/*
 * Routes the hint dialog's buttons by view id. Cancel cancels the dialog; use and buy first notify
 * the host and then dismiss.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.view.View;

import com.mirivia.android.Cryptogram.R;

class HintDialogClickListener implements View.OnClickListener
{
	final HintDialog dialog;

	HintDialogClickListener(HintDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_cancel:
				// Cancels without any host callback; ids not listed fall through and do nothing.
				dialog.getDialog().cancel();
				break;

			case R.id.button_use_hint:
				// The host is called before dismissal, while the fragment is still showing.
				dialog.listener.onUseHint(dialog);
				dialog.getDialog().dismiss();
				break;

			case R.id.button_buy_more:
				dialog.listener.onBuyMoreHints(dialog);
				dialog.getDialog().dismiss();
				break;
		}
	}
}
