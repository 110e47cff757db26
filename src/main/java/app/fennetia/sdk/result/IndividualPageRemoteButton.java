/*
 * Despite the name, holds only a status string read via getStatus.
 */
package app.fennetia.sdk.result;

public class IndividualPageRemoteButton {
    private String status;

    public String getStatus() {
        return status;
    }
}
