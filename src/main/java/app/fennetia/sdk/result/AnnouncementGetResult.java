/*
 * Exposes a single status string through getStatus; null by default.
 */
package app.fennetia.sdk.result;

public class AnnouncementGetResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
