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

import com.onesignal.OSNotificationOpenedResult;
import com.onesignal.OneSignal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;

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
        field.setAccessible(true);
        OneSignal.OSNotificationOpenedHandler handler = (OneSignal.OSNotificationOpenedHandler) field.get(null);
        AppPrefs.setEnterLevelsFromPush(app, true);
        AppPrefs.setEnterLevelsFromPushLevelId(app, 1);

        handler.notificationOpened(new OSNotificationOpenedResult(null, null));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainPageV4Activity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // the pushed level stays recorded for the quiz tab that the main page opens
        assertTrue(AppPrefs.getEnterLevelsFromPush(app));
        assertEquals(1, AppPrefs.getEnterLevelsFromPushLevelId(app));
    }

    @Test
    public void lifeRefillAlarmPostsTheNotification() {
        MainPageV4Activity page = runner.start(null);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE));
        page.scheduleLifeRefillPush();
        assertEquals("full lives: no alarm", 0, alarms.getScheduledAlarms().size());

        AppPrefs.setQuizUsedChances(page, 2);
        AppPrefs.setQuizRemainRefillTime(page, AppPrefs.getAutoCoverQuizTimePeriod(page));
        page.scheduleLifeRefillPush();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        page.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        AppRunner.waitFor(() -> true);
        NotificationManager manager = (NotificationManager) page.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification posted = shadowOf(manager).getNotification(1);
        assertNotNull(posted);
        assertEquals("Quiz life full", shadowOf(posted).getContentText().toString());
    }
}
