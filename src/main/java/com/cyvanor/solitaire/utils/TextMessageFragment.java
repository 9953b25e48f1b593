/*
 * Single-button popup that shows the what's-new text supplied by the activity's fragmentRouter.
 * The text is left-aligned when SaveManager.saveVersion is not negative. OK plays the click sound
 * and dismisses.
 */
package com.cyvanor.solitaire.utils;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.game.SaveManager;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;

public class TextMessageFragment extends BaseDialogFragment implements View.OnClickListener{



    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_message_popup,
                container, false);

        TextView messageView = rootView.findViewById(R.id.message);
        messageView.setMovementMethod(new ScrollingMovementMethod());
        // Example: a saveVersion of 0 or above aligns the text left and centres it vertically,
        // while a negative value keeps the layout's own gravity.
        if (SaveManager.saveVersion >= 0){
            messageView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
        }

        // When getWhatsNewText returns null, the view keeps whatever text the layout gives it.
        if (((MainActivity)getActivity()).fragmentRouter.getWhatsNewText() != null){
            messageView.setText(((MainActivity)getActivity()).fragmentRouter.getWhatsNewText());
        }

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
