/*
 * Routes the lifeline dialog's buttons by view id. Cancel only cancels the dialog, while use and
 * purchase first notify the host and then dismiss.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.view.View;

import com.mirivia.android.Cryptogram.R;

class LifelineDialogClickListener implements View.OnClickListener
{
	final LifelineDialog dialog;

	LifelineDialogClickListener(LifelineDialog dialog)
	{
		this.dialog = dialog;
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.button_cancel:
				// Cancels with no host callback; unknown ids fall through and do nothing.
				dialog.getDialog().cancel();
				break;

			case R.id.button_use_lifeline:
				// Notifies the host while the dialog is still showing, then dismisses it.
				dialog.listener.onUseLifeline(dialog);
				dialog.getDialog().dismiss();
				break;

			case R.id.button_purchase_lifeline:
				dialog.listener.onPurchaseLifeline(dialog);
				dialog.getDialog().dismiss();
				break;
		}
	}
}
