/*
 * Single-button popup that shows one string resource, given at construction, after passing its
 * digits through DigitConverter.convertDigits. OK plays the click sound and dismisses.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class MessageFragment extends ImmersiveFragment implements View.OnClickListener{

    /**
     * String resource id; getString looks it up, so it must be a valid string id.
     */
    public int messageId;

    /**
     * The id is only stored here; it is resolved later, in onCreateView.
     */
    public MessageFragment(int messageId) {
        this.messageId = messageId;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_message_popup,
                container, false);

        ((TextView)rootView.findViewById(R.id.message))
                .setMovementMethod(new ScrollingMovementMethod());
        ((TextView)rootView.findViewById(R.id.message))
                .setText(DigitConverter.convertDigits(getString(messageId)));

        // OK is the layout's only wired button.
        rootView.findViewById(R.id.buttonOkText).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onClick(View v) {

        // A click that arrives after detach finds no activity and is ignored.
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null){
            return;
        }

        activity.feedbackManager.play(R.raw.button_click);
        int id = v.getId();

        if (id == R.id.buttonOkText) {
            dismissDialog();
        }
    }
}
