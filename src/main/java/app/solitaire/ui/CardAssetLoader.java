/*
 * Reads asset files into byte arrays, choosing among size-named asset folders the one nearest to a
 * target and falling back to the next nearest whenever opening or reading fails. loadCardImage
 * matches the screen's short side against GameConstants.screenWidths and reports which folder
 * width it used. loadCardBytes matches a requested size against GameConstants.cardSizes under
 * "cards/". Both methods are synchronized on the loader, so calls run one at a time.
 */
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
            // Asset paths are relative, so a leading slash is dropped before the name is appended
            // to the folder.
            if (filename.startsWith("/")) filename = filename.substring(1);

            int[] bounds = activity.viewManager.getSizeBounds();
            // The short side is capped at two-thirds of the long side: 1080x2400 keeps 1080, while
            // 1200x1600 becomes 1066.
            bounds[0] = Math.min(bounds[0], bounds[1] * 2 / 3);
            boolean searching = true;
            // Marks folders that already failed, so each later pass picks the next-closest untried
            // width.
            boolean[] flags = new boolean[GameConstants.screenWidths.length];

            while (searching) {
                int best = -1;
                for (int j = 0; j < GameConstants.screenWidths.length; j++) {
                    if (!flags[j]) {
                        // Keeps the untried width with the smallest relative deviation from the
                        // short side; on a tie the earlier index wins because the comparison is
                        // strict.
                        if (best < 0 || aspectDeviation(bounds[0], GameConstants.screenWidths[best]) >
                            aspectDeviation(bounds[0], GameConstants.screenWidths[j])) best = j;
                    }
                }

                if (best < 0) {
                    searching = false;
                }

                try {
                    in = activity.getAssets().open(GameConstants.screenWidths[best] + "/" + filename);
                    byte[] buffer = new byte[1024];
                    int read = 1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    // read starts at 1 only so the loop is entered; the loop ends when read
                    // returns -1 at the end of the stream.
                    while (read > 0) {
                        read = in.read(buffer);
                        if (read > 0) out.write(buffer, 0, read);
                    }
                    in.close();

                    return new ImageResult(out.toByteArray(), GameConstants.screenWidths[best]);
                } catch (Exception ex) {
                    flags[best] = true;
                }
            }
        } catch (Exception e) {
        }

        // Reached when no folder yields the file; the result then carries null data and the size
        // 480.
        return new ImageResult(null, 480);
    }

    /**
     * Relative distance of n from m: n=720 and m=800 give |0.9 - 1| = 0.1.
     */
    static double aspectDeviation(int n, int m) {
        return Math.abs((double) n / m - 1);
    }

    /**
     * Loads raw bytes for a card asset closest to the requested size.
     */
    public synchronized byte[] loadCardBytes(String filename, int size) {
        try {
            InputStream in;
            byte[] data = null;
            int[] sizes = new int[GameConstants.cardSizes.length];
            // Works on a copy, so marking failed sizes never alters the shared GameConstants
            // array.
            System.arraycopy(GameConstants.cardSizes, 0, sizes, 0, sizes.length);
            boolean searching = true;

            while (searching) {
                int best = -1;
                for (int j = 0; j < sizes.length; j++) {
                    // Negative entries count as already tried and are skipped.
                    if (sizes[j] >= 0) {
                        // Nearest by absolute difference, with the earlier index on ties: a
                        // request of 100 among 80 and 120 differs from both by 20, so 80 is taken.
                        if (best < 0 || Math.abs(size - sizes[best]) > Math.abs(size - sizes[j])) best = j;
                    }
                }

                if (best < 0) {
                    searching = false;
                }

                try {
                    in = activity.getAssets().open("cards/" + sizes[best] + "/" + filename);
                    byte[] buffer = new byte[1024];
                    int read = 1;
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    while (read > 0) {
                        read = in.read(buffer);
                        if (read > 0) out.write(buffer, 0, read);
                    }
                    in.close();

                    data = out.toByteArray();
                    break;
                } catch (Exception ex) {
                    sizes[best] = -1;
                }
            }
            // Holds the bytes from the first folder that opened and read fully; when every folder
            // fails, the method returns null.
            return data;
        } catch (Exception e) {
            return null;
        }
    }
}
