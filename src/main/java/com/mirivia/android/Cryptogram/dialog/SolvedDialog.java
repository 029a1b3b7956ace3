/*
 * Shows the solved quote and its author in the Caveat font, with one close button whose handler
 * notifies the host through SolvedDialogListener. onAttach only checks the host type, and the
 * click handler casts getActivity() later. Both the "quote" and "authorName" string arguments are
 * required, and getArguments() must not be null.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.R;

public class SolvedDialog extends DialogFragment
{
	private String quoteText;
	private String authorName;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// Checks the host early so the later cast in SolvedDialogClickListener cannot fail for
		// this host.
		if (!(activity instanceof SolvedDialogListener))
			throw new ClassCastException("Calling activity must implement SolvedDialogListener");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// Inflated against the content view for layout params, with attachToRoot false because the
		// builder takes the view.
		View layout = getActivity().getLayoutInflater().inflate(R.layout.dlg_solved, (ViewGroup)getActivity().findViewById(android.R.id.content), false);

		Bundle bundle = getArguments();

		// If no quote string was provided then throw an error
		quoteText = bundle.getString("quote");
		// A missing key gives null, which is rejected before any view is filled.
		if (quoteText == null)
			throw new NullPointerException("Missing quote string - set Bundle argument quote with setArguments().");

		// If no author string was provided then throw an error
		authorName = bundle.getString("authorName");
		if (authorName == null)
			throw new NullPointerException("Missing author string - set Bundle argument authorName with setArguments().");

		// The font file is loaded from assets again each time the dialog is created.
		Typeface fontCaveart = Typeface.createFromAsset(getActivity().getAssets(),"fonts/Caveat-Regular.ttf");

		TextView quoteView = (TextView)layout.findViewById(R.id.quote);
		quoteView.setTypeface(fontCaveart);
		quoteView.setText(quoteText);

		TextView authorView = (TextView)layout.findViewById(R.id.author);
		authorView.setTypeface(fontCaveart);
		authorView.setText(authorName);

		// The neutral button is the only button, so closing is the only action and it notifies the
		// host.
		builder
			.setView(layout)
			.setNeutralButton(R.string.close, new SolvedDialogClickListener(this));

		return builder.create();
	}
}
