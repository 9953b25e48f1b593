/*
 * Keeps the app's settings in static fields and persists them as one binary record in the app's
 * private files, together with game statistics, the card dealer's state and the cloud-save state.
 * The constructor resets defaults and, when the dealer exists, calls load. Load reads s.dat (or
 * temp.dat) and decodes the fields in a fixed order, reading later fields only when the stored
 * version is high enough. Changes are flagged through markChanged or setChanged. Save writes the
 * record only after a load has run and while the data is flagged, stamping it with the current app
 * version.
 */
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

public class SaveManager {
    /**
     * Version stamped in the loaded record. It is -1 after resetDefaults, which means no valid
     * save was read and makes load flag the data for rewriting.
     */
    public static int saveVersion;
    public static int wins;
    public static int backgroundColor;
    public static int cardFace;
    public static int cardBack;
    public static int timeLimit;
    public static int volume;
    public static boolean showStatusBar;
    public static boolean showNavigationBar;
    public static boolean rightHanded;
    public static boolean autoTurnStock;
    public static boolean vegasCumulative;
    private final MainActivity activity;
    public static int vegasTotalDrawOne;
    public static int vegasTotalDrawThree;
    public static boolean undoEnabled;
    public static boolean autoMoves;
    public static Flags rules;
    /**
     * Set by setChanged, and by load when the record is older than the app; save writes only while
     * this is true and clears it after s.dat is replaced.
     */
    private static boolean dirty;
    /**
     * Set at the end of every load, whether it succeeds or fails, so save writes nothing before
     * the first load.
     */
    private static boolean loaded;
    public static int dragTips;
    public static boolean showNoMoves;
    public static int limit;
    public static boolean showMoves;
    public static boolean showScore;
    public static boolean showTime;
    private static boolean fromBackup;

    /**
     * Registers itself on the activity and starts from defaults. Load runs only if the card dealer
     * already exists, because both its read path and its failure path use the dealer.
     */
    public SaveManager(final MainActivity activity) {
        this.activity = activity;
        activity.saveManager = this;
        resetDefaults();
        if (activity.cardDealer != null) {
            load();
        }
    }

    private boolean useBackup() {
        return false;
    }

    /**
     * Reads a length-prefixed int array as written by writeIntArray. A negative length gives null,
     * and a length above 2,000,000 is rejected as a corrupt save before anything is allocated;
     * otherwise that many ints follow. For example the ints 2, 5, 7 give {5, 7}, and a stream that
     * ends early throws from readInt.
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
     * Writes the length and then each element, or only -1 for a null array, so {5, 7} becomes
     * three ints (12 bytes) that readIntArray turns back into the same array.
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
     * Collects the bytes of the first save file that yields any, then decodes them field by field
     * in the same order save writes them. If neither file gives data the array is empty, the first
     * readInt throws, and the catch path restores defaults and resets the dealer state, the cloud
     * nonces and all statistics. Fields behind a version check keep their current values when the
     * stored version is older; when called from the constructor these are the defaults.
     */
    public void load() {
        try {
            final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            // Locked on this instance so that reading cannot interleave with the temp-file write
            // and rename in save.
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
                        // Copies the file in 4096-byte chunks until read returns -1 at end of
                        // file; any chunk with data stops the fallback to the next file.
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
            if (this.useBackup() && (data == null || data.length == 0)) {
                data = BackupManager.getInstantAppsClient(this.activity).getData();
                SaveManager.fromBackup = data != null && data.length > 0;
            }
            final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(data));
            SaveManager.saveVersion = dataInputStream.readInt();
            SaveManager.wins = dataInputStream.readInt();
            SaveManager.backgroundColor = dataInputStream.readInt();
            SaveManager.cardFace = dataInputStream.readInt();
            SaveManager.cardBack = dataInputStream.readInt();
            // older saves carry one more value that is no longer used
            if (SaveManager.saveVersion <= 22) {
                dataInputStream.readInt();
            }
            SaveManager.timeLimit = dataInputStream.readInt();
            SaveManager.volume = dataInputStream.readInt();
            SaveManager.showStatusBar = dataInputStream.readBoolean();
            SaveManager.rightHanded = dataInputStream.readBoolean();
            SaveManager.autoTurnStock = dataInputStream.readBoolean();
            SaveManager.vegasCumulative = dataInputStream.readBoolean();
            SaveManager.vegasTotalDrawOne = dataInputStream.readInt();
            SaveManager.vegasTotalDrawThree = dataInputStream.readInt();
            SaveManager.undoEnabled = dataInputStream.readBoolean();
            SaveManager.autoMoves = dataInputStream.readBoolean();
            SaveManager.rules.readFrom(dataInputStream);
            GameStatistics.readAllStats(this.activity, dataInputStream);
            this.activity.cardDealer.load(dataInputStream);
            this.activity.cloudSaveManager.readState(dataInputStream);
            // A version 16 save reads dragTips, showNavigationBar and showNoMoves, but not limit
            // or the three display flags, which need version 29 or later.
            if (SaveManager.saveVersion > 4) {
                SaveManager.dragTips = dataInputStream.readInt();
            }
            if (SaveManager.saveVersion > 5) {
                SaveManager.showNavigationBar = dataInputStream.readBoolean();
            }
            if (SaveManager.saveVersion >= 16) {
                SaveManager.showNoMoves = dataInputStream.readBoolean();
            }
            if (SaveManager.saveVersion >= 29) {
                SaveManager.limit = dataInputStream.readInt();
                SaveManager.showMoves = dataInputStream.readBoolean();
                SaveManager.showScore = dataInputStream.readBoolean();
                SaveManager.showTime = dataInputStream.readBoolean();
            }
            final int version = SaveManager.saveVersion;
            // Saves before version 33 ignore the stored navigation-bar flag and force it off.
            if (version < 33) {
                SaveManager.showNavigationBar = false;
            }
            // saves of version 33 stored this flag inverted
            if (version == 33) {
                SaveManager.showNavigationBar = !SaveManager.showNavigationBar;
            }
            dataInputStream.close();
            // Saves of version 24 or 25 must also pass the statistics check; otherwise the whole
            // load is treated as failed.
            if ((SaveManager.saveVersion == 24 || SaveManager.saveVersion == 25) && !GameStatistics.isStatsValid(this.activity)) {
                throw new Exception("Wrong save!");
            }
        }
        catch (Exception ex2) {
            // Overwrites any fields already decoded before the failure and sets saveVersion back
            // to -1.
            this.resetDefaults();
            final MainActivity activity = this.activity;
            activity.cardDealer.state = 0;
            activity.cloudSaveManager.resetNonces();
            GameStatistics.resetAllStats(this.activity);
        }
        SaveManager.loaded = true;
        // Flags data from an older version for rewriting. After a failed load saveVersion is -1,
        // so the next save writes a fresh record whenever the app version is above -1. A version
        // 29 save loaded by a newer app is flagged, and save rewrites it under the current
        // version, so the navigation-bar adjustments above are not applied again on the next load.
        SaveManager.dirty = SaveManager.saveVersion < this.getAppVersion() || SaveManager.fromBackup;
    }

    /**
     * Same as setChanged(false): flags the data and, if a cloud save manager exists, tells it a
     * change is pending.
     */
    public void markChanged() {
        this.setChanged(false);
    }

    /**
     * Passing true marks data dirty without notifying the cloud save manager.
     */
    public void setChanged(final boolean b) {
        SaveManager.dirty = true;
        // The cloud manager may be absent; the dirty flag is set either way.
        if (!b && this.activity.cloudSaveManager != null) {
            this.activity.cloudSaveManager.markPending();
        }
    }

    /**
     * Serializes every field under the current app version, including those that load reads only
     * for newer versions, so the record always matches the newest layout load knows. The write
     * order must match load's read order for current versions; a new field is appended here and
     * read in load behind a version check.
     */
    public void save() {
        if (SaveManager.loaded && SaveManager.dirty) {
            try {
                // Called before the cloud state is written into the record below.
                this.activity.cloudSaveManager.rotateNonce(false);
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
                dataOutputStream.writeInt(this.getAppVersion());
                dataOutputStream.writeInt(SaveManager.wins);
                dataOutputStream.writeInt(SaveManager.backgroundColor);
                dataOutputStream.writeInt(SaveManager.cardFace);
                dataOutputStream.writeInt(SaveManager.cardBack);
                dataOutputStream.writeInt(SaveManager.timeLimit);
                dataOutputStream.writeInt(SaveManager.volume);
                dataOutputStream.writeBoolean(SaveManager.showStatusBar);
                dataOutputStream.writeBoolean(SaveManager.rightHanded);
                dataOutputStream.writeBoolean(SaveManager.autoTurnStock);
                dataOutputStream.writeBoolean(SaveManager.vegasCumulative);
                dataOutputStream.writeInt(SaveManager.vegasTotalDrawOne);
                dataOutputStream.writeInt(SaveManager.vegasTotalDrawThree);
                dataOutputStream.writeBoolean(SaveManager.undoEnabled);
                dataOutputStream.writeBoolean(SaveManager.autoMoves);
                SaveManager.rules.writeTo(dataOutputStream);
                GameStatistics.writeAllStats(this.activity, dataOutputStream);
                this.activity.cardDealer.save(dataOutputStream);
                this.activity.cloudSaveManager.writeState(dataOutputStream);
                dataOutputStream.writeInt(SaveManager.dragTips);
                dataOutputStream.writeBoolean(SaveManager.showNavigationBar);
                dataOutputStream.writeBoolean(SaveManager.showNoMoves);
                dataOutputStream.writeInt(SaveManager.limit);
                dataOutputStream.writeBoolean(SaveManager.showMoves);
                dataOutputStream.writeBoolean(SaveManager.showScore);
                dataOutputStream.writeBoolean(SaveManager.showTime);
                dataOutputStream.close();
                final byte[] byteArray = byteArrayOutputStream.toByteArray();
                synchronized (this) {
                    // write the temporary copy first and then move it over s.dat in one step, so an
                    // interrupted write never leaves s.dat partly written
                    try (final FileOutputStream openFileOutput = this.activity.openFileOutput("temp.dat", 0)) {
                        openFileOutput.write(byteArray);
                    }
                    // A failed rename throws into the catch below before dirty is cleared or the
                    // cloud sync starts.
                    if (!this.activity.getFileStreamPath("temp.dat").renameTo(this.activity.getFileStreamPath("s.dat"))) {
                        throw new Exception("s.dat not replaced");
                    }
                }
                if (this.useBackup() && SaveManager.fromBackup) {
                    new Thread(() -> BackupManager.getInstantAppsClient(this.activity).setData(null)).start();
                }
                // Cleared only after s.dat is replaced; an exception leaves the data dirty.
                SaveManager.dirty = false;
                this.activity.cloudSaveManager.syncNow();
            }
            catch (Exception ex) {
                // the changes stay marked and are written on the next save
            }
        }
    }

    /**
     * Restores every setting to its default and replaces rules with a new Flags; statistics and
     * dealer state are not touched here. backgroundColor takes the second-to-last swatch colour,
     * so ColorSwatchAdapter.colors needs at least two entries.
     */
    public void resetDefaults() {
        SaveManager.saveVersion = -1;
        SaveManager.wins = 0;
        SaveManager.backgroundColor = ColorSwatchAdapter.colors[ColorSwatchAdapter.colors.length - 2];
        SaveManager.cardFace = 1;
        SaveManager.cardBack = 8;
        SaveManager.timeLimit = 70;
        SaveManager.limit = 50;
        SaveManager.volume = 20;
        SaveManager.dragTips = 2;
        SaveManager.showStatusBar = true;
        SaveManager.showNavigationBar = false;
        SaveManager.rightHanded = true;
        SaveManager.showNoMoves = true;
        SaveManager.showScore = true;
        SaveManager.showMoves = true;
        SaveManager.showTime = true;
        SaveManager.autoTurnStock = true;
        SaveManager.vegasCumulative = true;
        SaveManager.undoEnabled = true;
        SaveManager.vegasTotalDrawOne = 0;
        SaveManager.vegasTotalDrawThree = 0;
        SaveManager.autoMoves = true;
        SaveManager.rules = new Flags();
    }

    /**
     * Returns the package version code modulo 10000, so a code of 120345 gives 345. On API 28 and
     * later it reads the long version code and narrows it to int. Save stamps this value and load
     * compares against it.
     */
    public int getAppVersion() {
        try {
            int n = 0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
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
            // With the two-entry styleIds this is its first element; fewer than two entries give
            // 1.
            return styleIds.length >= 2 ? styleIds[styleIds.length - 2] : 1;
        }
    }
}
