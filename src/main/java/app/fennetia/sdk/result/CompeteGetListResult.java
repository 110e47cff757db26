/*
 * Keeps just a status string; getStatus returns null until filled.
 */
package app.fennetia.sdk.result;

public class CompeteGetListResult {
    private String status;

    public String getStatus() {
        return status;
    }
}
