/*
 * Receives OneSignal notification-opened events and forwards each one to
 * SdkLauncher.handleNotificationOpened with the context given at construction; the result argument
 * is not read.
 */
package app.fennetia;

import android.content.Context;

import app.fennetia.sdk.SdkLauncher;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

/**
 * プッシュ通知をクリックした後のイベントは、このクラスで捕捉する。
 */
public class OpenedNotificationHandler implements OneSignal.OSNotificationOpenedHandler {

    Context context;

    public OpenedNotificationHandler(Context context) {
        this.context = context;
    }

    @Override
    public void notificationOpened(OSNotificationOpenedResult result) {
        SdkLauncher.handleNotificationOpened(context);
    }
}
