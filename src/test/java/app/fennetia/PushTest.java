/*
 * Checks the app's two push paths: a tapped OneSignal notification and the notification of a life
 * refill. Each test gets its own AppRunner, whose constructor starts the quiz server and stores
 * its URLs in the app's settings; tearDown shuts that server down. The first test takes the
 * opened-notification handler from OneSignal's static field and calls it directly. The second
 * plays a level with a wrong answer, fires the alarm that answer scheduled by broadcasting its
 * saved intent, and reads the notification that results.
 */
package app.fennetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void openedNotificationOpensTheMainPage() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the handler MyApplication gave OneSignal, as OneSignal calls it when a push is tapped
        java.lang.reflect.Field field = OneSignal.class.getDeclaredField("notificationOpenedHandler");
        // get(null) reads the field as a static one, and setAccessible lets that read pass
        // whatever access the field was declared with.
        field.setAccessible(true);
        OneSignal.OSNotificationOpenedHandler handler = (OneSignal.OSNotificationOpenedHandler) field.get(null);

        // Both result parts are null, so the handler must choose its target without the
        // notification or its action.
        handler.notificationOpened(new OSNotificationOpenedResult(null, null));

        // The start comes from the application, not an activity, so the intent is recorded on the
        // application's shadow and must carry FLAG_ACTIVITY_NEW_TASK.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPageV4Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** With the server's setting, a life lost to a wrong answer sets the alarm of the refill, whose notification it posts. */
    @Test
    public void lifeRefillAlarmPostsTheNotification() {
        MainPageV4Activity page = runner.start(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        assertEquals("full lives: no alarm", 0, alarms.getScheduledAlarms().size());

        AppRunner.tapLevel(page, "Geography 1");
        TextView wrong = page.homeFragment.requireView().findViewById(R.id.choice_2);
        AppRunner.waitFor(() -> wrong.isShown() && "Osaka".contentEquals(wrong.getText()));
        AppRunner.tap(wrong);
        AppRunner.waitFor(() -> !alarms.getScheduledAlarms().isEmpty());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Robolectric does not fire scheduled alarms, so the alarm is played by hand: its
        // PendingIntent's saved intent is broadcast, and the always-true wait only idles the main
        // looper so the receiver runs.
        page.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        AppRunner.waitFor(() -> true);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1);
        assertNotNull(posted);
        assertEquals("Quiz life full", shadowOf(posted).getContentText().toString());
    }
}
