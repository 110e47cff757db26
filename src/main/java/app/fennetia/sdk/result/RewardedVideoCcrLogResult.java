/*
 * Holds one status string; no setter, so only getStatus reads it.
 */
package app.fennetia.sdk.result;

public class RewardedVideoCcrLogResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
