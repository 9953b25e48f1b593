package app.solitaire.ui;

import com.cyvanor.solitaire.MainActivity;

import app.game.GameConstants;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/** Loads card images and other files from the package assets. */

public class CardAssetLoader {
    private final MainActivity activity;

    public CardAssetLoader(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Loads the asset from the size folder closest to the screen and reports that folder's size.
     */
    public synchronized ImageResult loadCardImage(String filename) {
        try {
            InputStream in;
            if (filename.startsWith("/")) filename = filename.substring(1);

            int[] bounds = activity.viewManager.getSizeBounds();
            // Caps the short side at two thirds of the long side before matching it to a size
            // folder.
            bounds[0] = Math.min(bounds[0], bounds[1] * 2 / 3);
            boolean b = true;
            boolean[] flags = new boolean[GameConstants.screenWidths.length];

            // Tries folders from the nearest ratio outward, marking each one that fails to open.
            // If every folder fails, the outer catch returns null data tagged 480.
            while (b) {
                int ix = -1;
                for (int j = 0; j < GameConstants.screenWidths.length; j++) {
                    if (!flags[j]) {
                        if (ix < 0 || aspectDeviation(bounds[0], GameConstants.screenWidths[ix]) >
                            aspectDeviation(bounds[0], GameConstants.screenWidths[j])) ix = j;
                    }
                }

                if (ix < 0) {
                    b = false;
                }

                try {
                    in = activity.getAssets().open(GameConstants.screenWidths[ix] + "/" + filename);
                    byte[] buffer = new byte[1024];
                    int l = 1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (l > 0) {
                        l = in.read(buffer);
                        if (l > 0) out.write(buffer, 0, l);
                    }
                    in.close();

                    return new ImageResult(out.toByteArray(), GameConstants.screenWidths[ix]);
                } catch (Exception ex) {
                    flags[ix] = true;
                }
            }
        } catch (Exception e) {
        }

        return new ImageResult(null, 480);
    }

    /**
     * Relative distance of n from m. For example, n = 720 and m = 480 give 0.5.
     */
    static double aspectDeviation(int n, int m) {
        return Math.abs((double) n / m - 1);
    }

    /**
     * Loads raw bytes for a card asset closest to the requested size.
     */
    public synchronized byte[] loadCardBytes(String filename, int sz) {
        try {
            InputStream in;
            byte[] data = null;
            int[] arr = new int[GameConstants.cardSizes.length];
            System.arraycopy(GameConstants.cardSizes, 0, arr, 0, arr.length);
            boolean b = true;

            // Picks the nearest card size that has not been tried. A failed size is marked -1 and
            // the next nearest is tried.
            while (b) {
                int ix = -1;
                for (int j = 0; j < arr.length; j++) {
                    if (arr[j] >= 0) {
                        if (ix < 0 || Math.abs(sz - arr[ix]) > Math.abs(sz - arr[j])) ix = j;
                    }
                }

                if (ix < 0) {
                    b = false;
                }

                try {
                    in = activity.getAssets().open("cards/" + arr[ix] + "/" + filename);
                    byte[] buffer = new byte[1024];
                    int l = 1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (l > 0) {
                        l = in.read(buffer);
                        if (l > 0) out.write(buffer, 0, l);
                    }
                    in.close();

                    data = out.toByteArray();
                    break;
                } catch (Exception ex) {
                    arr[ix] = -1;
                }
            }
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
