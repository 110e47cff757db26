package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.Menu;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.AppRunner;
import app.fennetia.sdk.webbasedrv.WebViewActivity;

/** Rewarded videos and the in-app browser, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardsAndAdsTest {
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
    public void withNoVideoReadyTheUserIsToldSoAndNothingIsPaid() {
        MainPageV4Activity page = runner.start(null);
        assertFalse(MainPageV4Activity.canShowRewardedVideo(page));

        page.watchRewardedVideo(3);
        AppRunner.waitFor(() -> true);

        assertEquals(3, MainPageV4Activity.rewardVideoType);
        assertEquals(page.getString(R.string.NO_RV_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertFalse(runner.server.calls.contains("rewarded_video/back_rewarded_video_log"));
        assertFalse(BelmeFenManager.INSTANCE.showInterstitial());
    }

    @Test
    public void aLinkOpensInTheBrowserWithItsMenu() {
        MainPageV4Activity page = runner.start(null);
        String first = runner.server.baseUrl() + "news/1";
        String second = runner.server.baseUrl() + "news/2";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser.app";
        browserApp.activityInfo.name = "Browser";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(view, browserApp);

        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(page, WebViewActivity.class).putExtra("url", first)).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageStarted(web, first, null);
        assertEquals(browser.getString(R.string.loadingTitle), ((TextView) browser.findViewById(R.id.titleText)).getText().toString());
        assertEquals(first, ((TextView) browser.findViewById(R.id.subtitleText)).getText().toString());

        // the user follows a link on the page
        shadowOf(web).pushEntryToHistory(first);
        web.loadUrl(second);
        shadowOf(web).pushEntryToHistory(second);
        PopupMenu popup = openMenu(browser);
        Menu menu = popup.getMenu();
        assertTrue(menu.findItem(R.id.menuBack).isEnabled());
        assertTrue(menu.findItem(R.id.menuOpenInBrowser).isVisible());

        click(popup, R.id.menuBack);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        popup = openMenu(browser);
        assertTrue(popup.getMenu().findItem(R.id.menuForward).isEnabled());
        click(popup, R.id.menuForward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        click(openMenu(browser), R.id.menuReload);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        click(openMenu(browser), R.id.menuCopyUrl);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(web.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(openMenu(browser), R.id.menuOpenInBrowser);
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(web.getUrl(), opened.getDataString());
    }

    private static PopupMenu openMenu(WebViewActivity browser) {
        browser.findViewById(R.id.closeImage).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }
}
