/*
 * Wraps a status string exposed read-only; it starts as null.
 */
package app.fennetia.sdk.result;

public class UserFacebookCheckResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
