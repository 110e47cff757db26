package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fennetia.AppRunner;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class GemStoreFragmentTest {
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
    public void gemStoreTabLoadsItsPageAndSendsMarketLinksToTheStore() {
        MainPageV4Activity page = runner.start(null);

        AppRunner.tap(page.findViewById(R.id.gemStoreTab));
        // The web view exists only once the tab's fragment has been laid out, so its id is awaited
        // rather than looked up at once.
        AppRunner.waitFor(() -> page.findViewById(R.id.gemStoreWebView) != null);
        WebView webView = page.findViewById(R.id.gemStoreWebView);
        assertTrue(webView.isShown());
        String storeUrl = runner.server.pageUrl("/gem_store.html");
        assertEquals(storeUrl, shadowOf(webView).getLastLoadedUrl());

        // A store app is installed to take market:// links.
        String link = "market://details?id=app.gem.pack";
        // Registering an activity for the link's view intent gives the package manager somewhere
        // to send it.
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "com.android.vending";
        store.activityInfo.name = "Store";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse(link)), store);

        // True from shouldOverrideUrlLoading means the WebView does not load the link itself, so
        // the last loaded URL stays the store page.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, link));
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(link, started.getDataString());
        assertEquals(storeUrl, shadowOf(webView).getLastLoadedUrl());
    }
}
