/*
 * Adds an unread_lucky count to LoginRegisterConnectResult, starting at -1 so that an unset value
 * differs from zero.
 */
package app.fennetia.sdk.result;

public class LoginResult extends LoginRegisterConnectResult {

    private int unread_lucky = -1;

    public final int getUnread_lucky() {
        return this.unread_lucky;
    }

    public final void setUnread_lucky(int unread_lucky) {
        this.unread_lucky = unread_lucky;
    }
}
