/*
 * Custom dialog built from the dlg_hint layout that shows how many hints remain and offers cancel,
 * use and buy buttons. One HintDialogClickListener handles all three buttons. It reaches the host
 * through the listener that onAttach stores. The count must arrive as the "availableHints" int
 * argument.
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

public class HintDialog extends DialogFragment
{
	/**
	 * Set in onAttach and read by HintDialogClickListener.
	 */
	HintDialogListener listener;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		try {
			listener = (HintDialogListener)activity;
		}
		catch (ClassCastException e) {
			// Fails at attach time if the host does not implement HintDialogListener.
			throw new ClassCastException(activity.toString() + " must implement HintDialogListener");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());

		// The content view is passed as parent so layout params resolve, but attachToRoot is false
		// because the AlertDialog takes the view.
		View view = getActivity().getLayoutInflater().inflate(R.layout.dlg_hint, (ViewGroup)getActivity().findViewById(android.R.id.content), false);

		// -1 marks a missing key, so the dialog cannot be created without the argument; 0 is still
		// accepted. getArguments() must not be null.
		int availableHints = getArguments().getInt("availableHints", -1);

		if (availableHints == -1)
			throw new NullPointerException("Missing available hints - set Bundle argument availableHints with setArguments().");

		((TextView)view.findViewById(R.id.hints_available)).setText(String.format(getString(R.string.hint_dlg_hints_available), availableHints));

		// One instance serves all three buttons and tells them apart by view id.
		HintDialogClickListener clickListener = new HintDialogClickListener(this);

		((Button)view.findViewById(R.id.button_cancel)).setOnClickListener(clickListener);
		((Button)view.findViewById(R.id.button_use_hint)).setOnClickListener(clickListener);
		((Button)view.findViewById(R.id.button_buy_more)).setOnClickListener(clickListener);

		builder.setView(view);

		return builder.create();
	}
}
