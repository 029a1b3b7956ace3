/*
 * Custom dialog built from the dlg_lifeline layout that shows the remaining lifelines and offers
 * cancel, use and purchase buttons, all handled by one LifelineDialogClickListener. onAttach
 * stores the host as the LifelineDialogListener that the click listener later calls. The count
 * must arrive as the "availableLifelines" int argument.
 */
package com.mirivia.android.Cryptogram.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mirivia.android.Cryptogram.R;

public class LifelineDialog extends DialogFragment
{
	/**
	 * Set in onAttach and read by LifelineDialogClickListener.
	 */
	LifelineDialogListener listener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try {
			listener = (LifelineDialogListener)activity;
		}
		catch (ClassCastException e) {
			// Fails at attach time if the host does not implement LifelineDialogListener.
			throw new ClassCastException(activity.toString() + " must implement LifelineDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// Inflated against the content view for layout params, with attachToRoot false because the
		// AlertDialog takes ownership of the view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_lifeline, (ViewGroup)getActivity().findViewById(android.R.id.content), false);

		// -1 marks a missing key and makes creation throw; 0 is a valid count. getArguments() must
		// not be null.
		int availableLifelines = getArguments().getInt("availableLifelines", -1);

		if (availableLifelines == -1)
			throw new NullPointerException("Missing available lifelines - set Bundle argument availableLifelines with setArguments().");

		((TextView)view.findViewById(R.id.lifelines_available)).setText(String.format(getString(R.string.lifeline_dlg_lifelines_available), availableLifelines));

		// A single instance handles all three buttons, keyed by view id.
		LifelineDialogClickListener clickListener = new LifelineDialogClickListener(this);

		((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(clickListener);
		((Button)view.findViewById(R.id.button_use_lifeline)).setOnClickListener(clickListener);
		((Button)view.findViewById(R.id.button_purchase_lifeline)).setOnClickListener(clickListener);

		builder.setView(view);

		return builder.create();
	}
}
