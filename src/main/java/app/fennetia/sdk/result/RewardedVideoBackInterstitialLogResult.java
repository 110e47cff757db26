/*
 * Keeps only a status string, readable through getStatus, default null.
 */
package app.fennetia.sdk.result;

public class RewardedVideoBackInterstitialLogResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
