/*
 * Holds one status string, set to empty in the constructor and exposed through a getter only, with
 * no setter.
 */
package app.fennetia.sdk.result;

public final class ConnectGameCenterResult {

    private final String status;

    public ConnectGameCenterResult() {
        status = "";
    }

    public final String getStatus() {
        return this.status;
    }
}
