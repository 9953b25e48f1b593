/*
 * Base for classes that build string tables for a MainActivity. appendRow grows a String[][] by
 * one row through ScreenFragment.appendStringArray, and getString reads the activity's resources.
 * findGameFragment looks up the fragment tagged "GAME" and returns it only when it is a
 * SolitaireBoardView, otherwise null.
 */
package app.solitaire.ui;

import androidx.fragment.app.Fragment;

import app.game.SolitaireBoardView;

import com.cyvanor.solitaire.MainActivity;

public abstract class StatsRowBuilder {
    protected StatsRowBuilder(MainActivity aOwner) {
        activity = aOwner;
    }

    /**
     * A null aRows starts a new one-row table.
     */
    public static String[][] appendRow(String[][] aRows, String[] aRow) {
        return ScreenFragment.appendStringArray(aRows, aRow);
    }

    public String getString(int aResource) {
        return activity.getString(aResource);
    }

    /**
     * Sets needsRedraw only when the game fragment is found; otherwise does nothing.
     */
    protected void markGameDirty() {
        SolitaireBoardView gameFragment = this.findGameFragment();
        if(gameFragment != null) {
            gameFragment.needsRedraw = true;
        }
    }

    public SolitaireBoardView findGameFragment() {
        Fragment gameFragment = this.activity.getSupportFragmentManager().findFragmentByTag("GAME");
        return gameFragment != null && gameFragment instanceof SolitaireBoardView ? (SolitaireBoardView)gameFragment : null;
    }

    /**
     * Set by the constructor, and not final, so subclasses can reassign it.
     */
    protected MainActivity activity;
}
