/*
 * Shows an end-of-game dialog built from the fragment_game_over layout. The dealer's statistics
 * text fills a scrollable text view, and two buttons, restart and quit, each play the click sound,
 * switch the activity to another screen and dismiss the dialog. The settings button is hidden.
 * When the board uses draw-three and the played-games count is a multiple of 100, an ad is
 * requested, and the listener stores its result in pendingAd when it fires.
 */
package app.game;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.solitaire.ui.Command;
import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.R;
import com.cyvanor.solitaire.utils.ImmersiveFragment;

import ads.AdManager;
import ads.AdResult;

public class MenuFragment extends ImmersiveFragment implements View.OnClickListener
{
    AdResult pendingAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // The dialog cannot be cancelled, so only the two buttons close it.
        setCancelable(false);
        View view = inflater.inflate(R.layout.fragment_game_over, container, false);

        MainActivity activity = (MainActivity) getActivity();
        // Without an attached activity the inflated view is returned with no text or listeners
        // set.
        if (activity == null)
            return view;

        ((TextView) view.findViewById(R.id.gameName)).setMovementMethod(new ScrollingMovementMethod());
        ((TextView) view.findViewById(R.id.gameName)).setText(activity.cardDealer.buildStatsText());

        view.findViewById(R.id.restart).setOnClickListener(this);
        view.findViewById(R.id.quit).setOnClickListener(this);
        view.findViewById(R.id.settings).setVisibility(View.GONE);

        // Counts of 0, 100 and 200 pass the modulo test; 150 does not.
        if (activity.cardDealer.getBoard().settings.drawThree && activity.cardDealer.levelStats.gamesPlayed % 100 == 0)
            AdManager.create(getActivity()).request().addListener(r -> pendingAd = r);

        return view;
    }

    @Override
    public void onClick(View view)
    {
        MainActivity activity = (MainActivity) getActivity();
        if (activity == null)
            return;

        activity.feedbackManager.play(R.raw.button_click);

        switch (view.getId())
        {
            case R.id.restart :
                activity.showScreen(Command.RESTART_GAME);
                dismissDialog();
                break;

            case R.id.quit :
                activity.showScreen(Command.MENU);
                dismissDialog();
                break;
        }
    }
}
