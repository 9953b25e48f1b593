/*
 * Checks games data classes. Entities written to a Parcel must come back equal through their
 * CREATOR. Rows over a DataHolder read columns by a prefix plus field name, and give 0 and false
 * when a value or column is missing. The builders must give the games client and the games API,
 * and the instant-apps byte store must give back what was written.
 */
package games.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.os.Looper;
import android.os.Parcel;

import app.instantapps.BackupManager;
import app.instantapps.ByteStore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.data.DataHolder;
import com.google.android.gms.common.internal.ClientSettings;
import ipc.GamesClientImpl;
import player.ColumnNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesModelTest {

    /**
     * Rewinds to 0 after writing, so a creator reads from the first field.
     */
    private static Parcel written(android.os.Parcelable value) {
        Parcel parcel = Parcel.obtain();
        value.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return parcel;
    }

    @Test
    public void entitiesReadBackThroughTheirCreators() {
        FriendsListVisibilityValue visibility = new FriendsListVisibilityValue(3);
        assertEquals(visibility, FriendsListVisibilityValue.CREATOR.createFromParcel(written(visibility)));

        PlayerLevelInfo info = new PlayerLevelInfo(120L, 100L, new PlayerLevel(2, 100L, 200L), new PlayerLevel(3, 200L, 400L));
        PlayerLevelInfo read = PlayerLevelInfo.CREATOR.createFromParcel(written(info));
        assertEquals(info, read);
        // The next level survives the round trip as its own equal object.
        assertEquals(new PlayerLevel(3, 200L, 400L), read.getNextLevel());
    }

    @Test
    public void rowsReadOverADataHolder() {
        ContentValues first = new ContentValues();
        first.put("p_friends_list_visibility_status", 2);
        ContentValues second = new ContentValues();
        second.putNull("p_friends_list_visibility_status");
        // Row 0 holds 2, row 1 holds null; build's 0 is the holder's status code.
        DataHolder holder = DataHolder.builder(new String[] {"p_friends_list_visibility_status"})
                .withRow(first).withRow(second).build(0);
        // The "p_" prefix plus the field name gives the one column in the holder; with "q_" no
        // such column exists, so hasVisibilityStatus is false.
        FriendsListVisibilityRow row = new FriendsListVisibilityRow(holder, 0, new ColumnNames("p_"));
        assertEquals(2, row.getVisibilityStatus());
        // freeze copies the row into a value equal to one built from 2.
        assertEquals(new FriendsListVisibilityValue(2), row.freeze());
        FriendsListVisibilityRow empty = new FriendsListVisibilityRow(holder, 1, new ColumnNames("p_"));
        // A null cell reads as 0 and reports no value.
        assertEquals(0, empty.getVisibilityStatus());
        assertEquals(false, empty.hasVisibilityStatus());
        assertEquals(false, new FriendsListVisibilityRow(holder, 0, new ColumnNames("q_")).hasVisibilityStatus());
    }

    @Test
    public void factoriesBuildTheirClients() {
        Application app = RuntimeEnvironment.getApplication();
        GoogleApiClient.ConnectionCallbacks callbacks = new GoogleApiClient.ConnectionCallbacks() {
            @Override
            public void onConnected(android.os.Bundle bundle) {
            }

            @Override
            public void onConnectionSuspended(int cause) {
            }
        };
        // The builder returns a GamesClientImpl; the connection callbacks do nothing.
        Object client = new PlayGamesClientBuilder().buildClient(app, Looper.getMainLooper(), ClientSettings.createDefault(app), null,
                callbacks, result -> { });
        assertTrue(client instanceof GamesClientImpl);
        assertEquals("Games.API", GamesApi.API.zad());

        ByteStore store = BackupManager.getInstantAppsClient(app);
        // setData reports success, and getData returns the same bytes.
        assertTrue(store.setData(new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, store.getData());
    }
}
