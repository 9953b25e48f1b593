/*
 * Read-only description of a game together with the player's data for it: stats, level info,
 * player summary and friends-list visibility. Because it is Freezable and Parcelable, an
 * implementation can be turned into a fixed copy and written to a Parcel.
 */
package games.model;

import android.net.Uri;
import android.os.Parcelable;

import com.google.android.gms.common.annotation.KeepName;

import player.StatsSummary;

public interface Game
        extends com.google.android.gms.common.data.Freezable, Parcelable {
    String getType();

    String getTitle();

    String getDescription();

    String getDeveloperName();

    Uri getIconImageUri();

    Uri getHiResImageUri();

    Uri getFeaturedImageUri();

    boolean isInstalled();

    long getInstalledTimestamp();

    boolean isMobileEnabled();

    boolean isRealTimeEnabled();

    String getPrimaryColor();

    String getSecondaryColor();

    Uri getBannerImageUri();

    StatsSummary getStatsSummary();

    int getAchievementTotalCount();

    long getCreationTimestamp();

    long getLastUpdatedTimestamp();

    PlayerLevelInfo getLevelInfo();

    PlayerSummary getPlayerSummary();

    FriendsListVisibility getFriendsListVisibility();

    /**
     * KeepName keeps these four deprecated URL getters under their declared names, so lookups by
     * name still find them.
     */
    @Deprecated
    @KeepName String getIconImageUrl();

    @Deprecated
    @KeepName String getHiResImageUrl();

    @Deprecated
    @KeepName String getBannerImagePortraitUrl();

    @Deprecated
    @KeepName String getBannerImageLandscapeUrl();
}
