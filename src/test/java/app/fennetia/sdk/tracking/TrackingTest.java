package app.fennetia.sdk.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    @Test
    public void installReferrerLandsInAppPrefsAndTheStatsUrl() {
        Application app = RuntimeEnvironment.getApplication();
        // the Play Store's broadcast, to the receiver the manifest registers; "broken" is a malformed pair
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName())
                .putExtra("referrer", "utm_source=a&utm_medium=b&broken&utm_campaign=c&promo_code=d"));
        AppRunner.waitFor(() -> "a".equals(AppPrefs.getSourceName(app)));
        assertEquals("b", AppPrefs.getMediumName(app));
        assertEquals("c", AppPrefs.getCampaignName(app));
        assertEquals("d", app.getSharedPreferences(AppPrefs.installReferrerPrefs, 0).getString("PromoCode", null));

        StatsUrlBuilder.buildParams(app);
        String url = new StatsUrlBuilder("open").createUrlRequest().url;
        assertTrue(url, url.contains("open?app_package_name=app.free.quiz.jp&app_version="));
        assertTrue(url, url.contains("&model=" + android.os.Build.MODEL));
        assertTrue(url, url.endsWith("&utm_campaign=c&utm_source=a&utm_medium=b"));
    }

    @Test
    public void pingerSendsAGetToItsUrl() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse());
        server.start();
        try {
            new UrlPinger(server.url("/open?a=1").toString()).sendPing();
            AppRunner.waitFor(() -> server.getRequestCount() > 0);
            RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
            assertNotNull(request);
            assertEquals("GET", request.getMethod());
            assertEquals("/open?a=1", request.getPath());
        } finally {
            server.shutdown();
        }
    }
}
