/*
 * Stores one status string, exposed read-only and null by default.
 */
package app.fennetia.sdk.result;

public class LogSendResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
