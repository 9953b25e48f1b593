package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.solitaire.ui.Command;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

// A screen fragment: it is pushed into the holder, never shown as a dialog, and a DialogFragment's
// void dismiss() would clash with the Back handling below. It is closed by REMOVE_CONNECTING.
public class ConnectingFragment extends BaseFragment implements Dismissable {
	@Override
	public View onCreateView( LayoutInflater inflater , ViewGroup container , Bundle
			savedInstanceState ) {
		return inflater.inflate( R.layout.fragment_connecting , container , false );
	}

	@Override
	public boolean dismiss() {
		// Dismiss requests are always consumed. The screen is removed only once 15 s have passed
		// since this fragment was created.
		if( startTime + 15000L < System.currentTimeMillis() ) {
			MainActivity activity = (MainActivity) getActivity();

			if( activity != null ) activity.showScreen( Command.REMOVE_CONNECTING );
		}

		return true;
	}

	private final long startTime = System.currentTimeMillis();
}
