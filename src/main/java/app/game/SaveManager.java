package app.game;

import app.instantapps.BackupManager;

import android.os.Build;

import com.cyvanor.solitaire.MainActivity;
import com.cyvanor.solitaire.utils.ColorSwatchAdapter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Holds every setting in static fields and writes them as one binary blob; load and save must keep
 * the exact same field order.
 */
public class SaveManager {
    public static int saveVersion;
    public static int wins;
    public static int difficulty;
    public static int dealType;
    public static int drawCount;
    public static int timeLimit;
    public static int cardSpacing;
    public static boolean animate;
    public static boolean leftHanded;
    public static boolean soundOn;
    public static boolean showTimer;
    public static boolean showCardCount;
    private final MainActivity activity;
    public static int gamesPlayed;
    public static int gamesWon;
    public static boolean undoEnabled;
    public static boolean confirmMoves;
    public static Flags stats;
    private static boolean dirty;
    private static boolean loaded;
    public static int redeals;
    public static boolean hintsOn;
    public static int limit;
    public static boolean autoSave;
    public static boolean autoFinish;
    public static boolean fastDeal;
    private static boolean fromBackup;

    public SaveManager(final MainActivity activity) {
        this.activity = activity;
        activity.sessionManager = this;
        resetDefaults();
        if (activity.cardDealer != null) {
            load();
        }
    }

    private boolean useBackup() {
        return false;
    }

    /**
     * A negative length stands for null, matching writeIntArray; lengths over 2000000 are rejected
     * as a corrupt save before allocating.
     */
    public static int[] readIntArray(final DataInputStream dataInputStream) throws Exception {
        final int int1 = dataInputStream.readInt();
        if (int1 < 0) {
            return null;
        }
        if (int1 > 2000000) {
            throw new Exception("Wrong save");
        }
        final int[] array = new int[int1];
        for (int i = 0; i < int1; ++i) {
            array[i] = dataInputStream.readInt();
        }
        return array;
    }

    /**
     * Writes -1 for null so readIntArray can return null again.
     */
    public static void writeIntArray(final DataOutputStream dataOutputStream, final int[] array) throws IOException {
        if (array == null) {
            dataOutputStream.writeInt(-1);
            return;
        }
        dataOutputStream.writeInt(array.length);
        for (int i = 0; i < array.length; ++i) {
            dataOutputStream.writeInt(array[i]);
        }
    }

    /**
     * Any read failure resets every setting, the dealer state and all statistics rather than
     * keeping a half-loaded mix.
     */
    public void load() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            synchronized (this) {
                String value = null;
                boolean needData = true;
                // Read the main save file first and fall back to the temporary file if it gave no
                // data; save only ever replaces s.dat with a completely written temp.dat
                while (needData) {
                    if (value == null) {
                        value = "s.dat";
                    }
                    else if (value.equals("s.dat")) {
                        value = "temp.dat";
                    }
                    else {
                        break;
                    }
                    try (final FileInputStream openFileInput = this.activity.openFileInput(value)) {
                        final byte[] array = new byte[4096];
                        int read = 1;
                        while (read > 0) {
                            read = openFileInput.read(array);
                            if (read > 0) {
                                byteArrayOutputStream.write(array, 0, read);
                                needData = false;
                            }
                        }
                    }
                    catch (Exception ex) {
                        // missing or unreadable file: try the next one
                    }
                }
            }
            byte[] data = byteArrayOutputStream.toByteArray();
            // With no file data an empty stream remains, so the first readInt throws and defaults
            // are used.
            if (this.useBackup() && (data == null || data.length == 0)) {
                data = BackupManager.getInstantAppsClient(this.activity).getData();
                SaveManager.fromBackup = data != null && data.length > 0;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            SaveManager.saveVersion = dataInputStream.readInt();
            SaveManager.wins = dataInputStream.readInt();
            SaveManager.difficulty = dataInputStream.readInt();
            SaveManager.dealType = dataInputStream.readInt();
            SaveManager.drawCount = dataInputStream.readInt();
            // older saves carry one more value that is no longer used
            if (SaveManager.saveVersion <= 22) {
                dataInputStream.readInt();
            }
            SaveManager.timeLimit = dataInputStream.readInt();
            SaveManager.cardSpacing = dataInputStream.readInt();
            SaveManager.animate = dataInputStream.readBoolean();
            SaveManager.soundOn = dataInputStream.readBoolean();
            SaveManager.showTimer = dataInputStream.readBoolean();
            SaveManager.showCardCount = dataInputStream.readBoolean();
            SaveManager.gamesPlayed = dataInputStream.readInt();
            SaveManager.gamesWon = dataInputStream.readInt();
            SaveManager.undoEnabled = dataInputStream.readBoolean();
            SaveManager.confirmMoves = dataInputStream.readBoolean();
            SaveManager.stats.readFrom(dataInputStream);
            GameStatistics.readAllStats(this.activity, dataInputStream);
            this.activity.cardDealer.load(dataInputStream);
            this.activity.tutorialManager.readState(dataInputStream);
            // Fields from here on were added in later versions; each is read only when the save is
            // new enough and otherwise keeps its default.
            if (SaveManager.saveVersion > 4) {
                SaveManager.redeals = dataInputStream.readInt();
            }
            if (SaveManager.saveVersion > 5) {
                SaveManager.leftHanded = dataInputStream.readBoolean();
            }
            if (SaveManager.saveVersion >= 16) {
                SaveManager.hintsOn = dataInputStream.readBoolean();
            }
            if (SaveManager.saveVersion >= 29) {
                SaveManager.limit = dataInputStream.readInt();
                SaveManager.autoSave = dataInputStream.readBoolean();
                SaveManager.autoFinish = dataInputStream.readBoolean();
                SaveManager.fastDeal = dataInputStream.readBoolean();
            }
            final int version = SaveManager.saveVersion;
            // Saves before version 33 ignore the stored left-handed flag and force it off.
            if (version < 33) {
                SaveManager.leftHanded = false;
            }
            // saves of version 33 stored this flag inverted
            if (version == 33) {
                SaveManager.leftHanded = !SaveManager.leftHanded;
            }
            dataInputStream.close();
            // Version 24 and 25 saves are accepted only when the statistics check passes.
            if ((SaveManager.saveVersion == 24 || SaveManager.saveVersion == 25) && !GameStatistics.isStatsValid(this.activity)) {
                throw new Exception("Wrong save!");
            }
        }
        catch (Exception ex2) {
            this.resetDefaults();
            final MainActivity activity = this.activity;
            activity.cardDealer.state = 0;
            activity.tutorialManager.resetNonces();
            GameStatistics.resetAllStats(this.activity);
        }
        SaveManager.loaded = true;
        // An older save version or backup-restored data forces the next save to rewrite the file
        // in the current format.
        SaveManager.dirty = SaveManager.saveVersion < this.getAppVersion() || SaveManager.fromBackup;
    }

    public void markChanged() {
        this.setChanged(false);
    }

    /**
     * Passing true marks data dirty without notifying the tutorial manager.
     */
    public void setChanged(final boolean b) {
        SaveManager.dirty = true;
        if (!b && this.activity.tutorialManager != null) {
            this.activity.tutorialManager.markPending();
        }
    }

    public void save() {
        // Nothing is written before load has run, so defaults never overwrite an unread save.
        if (SaveManager.loaded && SaveManager.dirty) {
            try {
                this.activity.tutorialManager.rotateNonce(false);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                // Always writes the current app version and every optional field, so the output is
                // read back through the newest branches of load.
                dataOutputStream.writeInt(this.getAppVersion());
                dataOutputStream.writeInt(SaveManager.wins);
                dataOutputStream.writeInt(SaveManager.difficulty);
                dataOutputStream.writeInt(SaveManager.dealType);
                dataOutputStream.writeInt(SaveManager.drawCount);
                dataOutputStream.writeInt(SaveManager.timeLimit);
                dataOutputStream.writeInt(SaveManager.cardSpacing);
                dataOutputStream.writeBoolean(SaveManager.animate);
                dataOutputStream.writeBoolean(SaveManager.soundOn);
                dataOutputStream.writeBoolean(SaveManager.showTimer);
                dataOutputStream.writeBoolean(SaveManager.showCardCount);
                dataOutputStream.writeInt(SaveManager.gamesPlayed);
                dataOutputStream.writeInt(SaveManager.gamesWon);
                dataOutputStream.writeBoolean(SaveManager.undoEnabled);
                dataOutputStream.writeBoolean(SaveManager.confirmMoves);
                SaveManager.stats.writeTo(dataOutputStream);
                GameStatistics.writeAllStats(this.activity, dataOutputStream);
                this.activity.cardDealer.save(dataOutputStream);
                this.activity.tutorialManager.writeState(dataOutputStream);
                dataOutputStream.writeInt(SaveManager.redeals);
                dataOutputStream.writeBoolean(SaveManager.leftHanded);
                dataOutputStream.writeBoolean(SaveManager.hintsOn);
                dataOutputStream.writeInt(SaveManager.limit);
                dataOutputStream.writeBoolean(SaveManager.autoSave);
                dataOutputStream.writeBoolean(SaveManager.autoFinish);
                dataOutputStream.writeBoolean(SaveManager.fastDeal);
                dataOutputStream.close();
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                synchronized (this) {
                    // write the temporary copy first and then move it over s.dat in one step, so an
                    // interrupted write never leaves s.dat partly written
                    try (final FileOutputStream openFileOutput = this.activity.openFileOutput("temp.dat", 0)) {
                        openFileOutput.write(byteArray);
                    }
                    if (!this.activity.getFileStreamPath("temp.dat").renameTo(this.activity.getFileStreamPath("s.dat"))) {
                        throw new Exception("s.dat not replaced");
                    }
                }
                if (this.useBackup() && SaveManager.fromBackup) {
                    new Thread(() -> BackupManager.getInstantAppsClient(this.activity).isValid(null)).start();
                }
                // Cleared only after s.dat is replaced; an exception leaves the data dirty.
                SaveManager.dirty = false;
                this.activity.tutorialManager.syncNow();
            }
            catch (Exception ex) {
                // the changes stay marked and are written on the next save
            }
        }
    }

    public void resetDefaults() {
        SaveManager.saveVersion = -1;
        SaveManager.wins = 0;
        // Uses the second-to-last entry of the swatch colour table.
        SaveManager.difficulty = ColorSwatchAdapter.colors[ColorSwatchAdapter.colors.length - 2];
        SaveManager.dealType = 1;
        SaveManager.drawCount = 8;
        SaveManager.timeLimit = 70;
        SaveManager.limit = 50;
        SaveManager.cardSpacing = 20;
        SaveManager.redeals = 2;
        SaveManager.animate = true;
        SaveManager.leftHanded = false;
        SaveManager.soundOn = true;
        SaveManager.hintsOn = true;
        SaveManager.autoFinish = true;
        SaveManager.autoSave = true;
        SaveManager.fastDeal = true;
        SaveManager.showTimer = true;
        SaveManager.showCardCount = true;
        SaveManager.undoEnabled = true;
        SaveManager.gamesPlayed = 0;
        SaveManager.gamesWon = 0;
        SaveManager.confirmMoves = true;
        SaveManager.stats = new Flags();
    }

    /**
     * Returns the package version code modulo 10000, e.g. 1230045 becomes 45; this is the number
     * stored as the save version.
     */
    public int getAppVersion() {
        try {
            int n = 0;
            if (Build.VERSION.SDK_INT >= 28) {
                n = (int)this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).getLongVersionCode();
            }
            else {
                n = this.activity.getPackageManager().getPackageInfo(this.activity.getPackageName(), 0).versionCode;
            }
            return n % 10000;
        }
        catch (Exception ex) {
            // fall back to the version number stored in the constants
            final int[] styleIds = GameConstants.styleIds;
            return styleIds.length >= 2 ? styleIds[styleIds.length - 2] : 1;
        }
    }
}
