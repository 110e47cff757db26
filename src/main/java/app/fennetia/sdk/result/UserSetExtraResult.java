/*
 * Stores one status string, read through getStatus, null by default.
 */
package app.fennetia.sdk.result;

public class UserSetExtraResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
