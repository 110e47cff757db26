/*
 * Holds two lists of CombatData and a status string, read through getters only, since no setters
 * exist.
 */
package app.fennetia.sdk.result;

import java.util.ArrayList;

public final class AddFriendResult {

    private final ArrayList<CombatData> combat_list = new ArrayList<>();
    private final ArrayList<CombatData> other_friend_list = new ArrayList<>();
    private String status;

    /**
     * Returns the live list, so a caller's additions change this object.
     */
    public final ArrayList<CombatData> getCombat_list() {
        return this.combat_list;
    }

    public final ArrayList<CombatData> getOther_friend_list() {
        return this.other_friend_list;
    }

    public final String getStatus() {
        return this.status;
    }
}
