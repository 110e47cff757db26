/*
 * Builds notifications on one channel: the constructor registers that channel on Android 8.0 and
 * later, and createBuilder returns a builder whose tap opens the app's launch activity.
 */
package app.fennetia.sdk;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

/**
 * Builds the life-refill notification that AlertReceiver posts; a tap opens the app.
 */
public class NotificationHelper {
    private static final String CHANNEL_ID = "life_refill";
    private final Context context;

    public NotificationHelper(Context context) {
        this.context = context;
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Registering an existing id again keeps the channel's current importance, so creating
            // several helpers is harmless.
            getNotificationManager().createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public NotificationManager getNotificationManager() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    public NotificationCompat.Builder createBuilder() {
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // FLAG_IMMUTABLE is required for PendingIntents on API 31+, and request code 0 makes every
        // builder reuse one PendingIntent.
        return new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.quiz_life_add)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.quiz_life_full))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_IMMUTABLE));
    }
}
