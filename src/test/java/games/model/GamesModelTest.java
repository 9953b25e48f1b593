package games.model;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.os.Parcel;

import app.instantapps.BackupManager;
import app.instantapps.ByteStore;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.internal.ClientSettings;
import ipc.GamesClientImpl;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GamesModelTest {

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
        assertEquals(new PlayerLevel(3, 200L, 400L), read.getNextLevel());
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
        Object client = new PlayGamesClientBuilder().buildClient(app, Looper.getMainLooper(), ClientSettings.createDefault(app), null,
                callbacks, result -> { });
        assertTrue(client instanceof GamesClientImpl);
        assertEquals("Games.API", GamesApi.API.zad());

        ByteStore store = BackupManager.getInstantAppsClient(app);
        assertTrue(store.isValid(new byte[]{1, 2}));
        assertArrayEquals(new byte[]{1, 2}, store.getData());
    }
}
