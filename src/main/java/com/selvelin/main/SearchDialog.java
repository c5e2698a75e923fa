/*
 * Shows a search dialog that asks for an exam number and sends it to the host activity through
 * Communicator. The host must implement Communicator, because onAttach casts it.
 */
package com.selvelin.main;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calbezo.selvelin.R;
import com.calbezo.selvelin.MainMenuActivity;

public class SearchDialog extends DialogFragment implements View.OnClickListener {

	EditText txtSearch;
	Button btnSearch;
	Button btnCancel;
	Communicator communicator;

	interface Communicator {
		public void onDialogMessage(String message);
	}

	@Override
	public void onAttach(Activity activity) {

		super.onAttach(activity);
		// Throws ClassCastException if the host activity does not implement Communicator.
		communicator = (Communicator) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().setTitle("Search");
		View view = inflater.inflate(R.layout.search_dialog, null);
		btnSearch = view.findViewById(R.id.btnSearch);
		btnCancel = view.findViewById(R.id.btnCancel);
		txtSearch = view.findViewById(R.id.txtSearch);

		btnSearch.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
		// Back and outside touches do not close the dialog, so only the two buttons dismiss it.
		setCancelable(false);
		return view;
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnCancel:

			dismiss();
			// Cancel dismisses the dialog and then starts the main menu activity.
			startActivity(new Intent(view.getContext(), MainMenuActivity.class));
			break;

		case R.id.btnSearch:
			String text = txtSearch.getText().toString();

			// An empty number keeps the dialog open and shows a hint.
			if (text == null || text.isEmpty()) {
				Toast.makeText(getActivity(),
						"Enter Candidate's examination number",
						Toast.LENGTH_LONG).show();
			} else {
				// The text is passed on exactly as typed before the dialog is dismissed.
				communicator.onDialogMessage(text);
				dismiss();
			}
			break;

		default:
			break;
		}
	}
}
