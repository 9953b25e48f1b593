/*
 * Holds shared constant tables; SaveManager.getAppVersion falls back to the entry before last of
 * styleIds as the save version when the package version cannot be read.
 */
package app.game;

import com.cyvanor.solitaire.R;

public abstract class GameConstants {
    public static final int[] styleIds = new int[] {34, R.string.whats_new_34};
    public static final int[] screenWidths = new int[] {480, 720, 1080, 1440};
    public static final int[] cardSizes = new int[] {66, 100, 150};
    public static final String[] gamePackages = new String[] {
        "com.cyvanor.freecell",
        "com.cyvanor.spider",
        "com.cyvanor.hearts",
        "com.cyvanor.spades",
        "com.cyvanor.canasta",
        "com.cyvanor.euchre",
        "com.cyvanor.pinochle"
    };
}
