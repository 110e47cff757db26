/*
 * Wraps one status string, read-only through getStatus, initially null.
 */
package app.fennetia.sdk.result;

public class CompeteCheckResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
