/*
 * Exposes one status string through getStatus, null until filled.
 */
package app.fennetia.sdk.result;

public class QAGetListResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
