package player;

/**
 * Names of the player columns in a DataHolder; each name starts with the given prefix, so several players
 * can share one holder.
 */
public final class ColumnNames {
    public final String friendsListVisibilityStatus;

    public ColumnNames(String prefix) {
        // The prefix "p2_", for example, gives "p2_friends_list_visibility_status".
        this.friendsListVisibilityStatus = prefix + "friends_list_visibility_status";
    }
}
