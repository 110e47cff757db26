package app.fennetia.sdk;

/**
 * Values the SDK falls back on when the launcher stored none.
 */
public final class SdkDefaults {
    /**
     * SdkLauncher compares the stored list URL with this value to tell whether one was stored
     * beforehand. Changing it changes the outcome of that check.
     */
    public static final String SERVER_LIST_URL = "https://assets.example/SDK_related/server_list.json";

    private SdkDefaults() {
    }
}
