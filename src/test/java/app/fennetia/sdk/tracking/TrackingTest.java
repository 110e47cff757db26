/*
 * Checks that an install-referrer broadcast, sent before the app's first start, reaches the test
 * server: once the app starts, the new user's record must carry the referrer's utm source, medium
 * and campaign values.
 */
package app.fennetia.sdk.tracking;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import quizserver.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void installReferrerReachesTheServerWithTheNewUser() throws Exception {
        AppRunner runner = new AppRunner();
        Application app = RuntimeEnvironment.getApplication();
        // the Play Store's broadcast, to the receiver the manifest registers; "broken" is a malformed pair
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=a&utm_medium=b&broken&utm_campaign=c&promo_code=d"));
        MainPageV4Activity page = runner.start(null);
        QuizServer.User user = runner.server.users().get(AppPrefs.getUserId(page));
        // Only utmMedium is awaited; the other fields are then checked at once, and the record
        // looked up above must be the one that gets them.
        AppRunner.waitFor(() -> user.utmMedium != null);
        assertEquals("a", user.utmSource);
        assertEquals("b", user.utmMedium);
        // The campaign pair comes after the malformed "broken" pair, so this shows parsing goes on
        // past it.
        assertEquals("c", user.utmCampaign);
        runner.stop();
    }
}
