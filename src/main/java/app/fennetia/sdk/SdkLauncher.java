package app.fennetia.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Entry point that the launcher activity calls: stores the SDK settings, reports success, then
 * opens the main page for result.
 */
public class SdkLauncher {
    /**
     * Callers match onActivityResult against this code. It is not final, so a change must happen
     * before handleInitSuccess runs.
     */
    public static int sdkRequestCode = 5566;

    public interface SuccessCallback {
        void onSuccess();
    }

    public static void init(Activity activity, boolean enabled, boolean markAsTester, SuccessCallback callback,
                            Object reserved, String applicationId, int themeColor) {
        AppPrefs.setMarkAsTester(activity, markAsTester);
        AppPrefs.setCurrentApplicationId(activity, applicationId);
        AppPrefs.setInitMode(activity, "init");
        AppPrefs.setInitialized(activity, true);
        // The callback runs only after every setting above is stored, so it can read them. It does
        // not run when enabled is false or the callback is null.
        if (enabled && callback != null) {
            callback.onSuccess();
        }
    }

    public static void initWithServerList(Activity activity, boolean enabled, boolean markAsTester,
                                          SuccessCallback callback, Object reserved, String applicationId,
                                          int themeColor, String serverListUrl) {
        // A list URL stored beforehand (a staging or local server) wins over the launcher's.
        if (AppPrefs.getServerListUrl(activity).equals(SdkDefaults.SERVER_LIST_URL)) {
            AppPrefs.setServerListUrl(activity, serverListUrl);
        }
        init(activity, enabled, markAsTester, callback, reserved, applicationId, themeColor);
        // init stores "init" as the mode. This line must come after it so that "server_list" is
        // the value that stays.
        AppPrefs.setInitMode(activity, "server_list");
    }

    public static void handleInitSuccess(Activity activity) {
        activity.startActivityForResult(new Intent(activity, MainPageV4Activity.class), sdkRequestCode);
    }

    /**
     * A tapped push notification opens the main page on a new task.
     */
    public static void handleNotificationOpened(Context context) {
        Intent intent = new Intent(context, MainPageV4Activity.class);
        // NEW_TASK is needed because the context may not be an Activity. CLEAR_TOP closes the
        // activities above an open main page instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
