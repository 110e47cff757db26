/*
 * Follows the start path from MainActivity to the main page against the quiz server: registration
 * on a first run, login with stored credentials on the next, login with the user or id pair given
 * as launch extras, the launch's transfer token reaching the server as utm values, and refused
 * logins. Starts go through AppRunner.start, which waits for a user id and a shown tab bar; a
 * refused login never shows the tab bar, so launchRefused builds the two activities itself and
 * waits for the failure toast. server.calls lists the requested paths and is cleared before a
 * start whose own calls are checked.
 */
package app.fennetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import quizserver.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class StartPathTest {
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
    public void firstStartRegistersAndShowsTheMainPageWithTheUser() {
        MainPageV4Activity page = runner.start(null);
        assertEquals(1, runner.server.users().size());
        // This is the sole registered user, as the size check above guarantees, and its nickname
        // is the one the server chose.
        String nickname = runner.server.users().values().iterator().next().nickname;
        assertEquals(nickname, AppPrefs.getNickname(page));
        assertTrue(AppRunner.visibleTexts(page).contains(nickname));
    }

    @Test
    public void secondStartLogsInWithTheStoredCredentials() {
        runner.start(null);
        // Settings kept from the first start drive the second, so only the second start's calls
        // are left to check.
        runner.server.calls.clear();
        runner.start(null);
        assertEquals(1, runner.server.users().size());
        assertTrue(runner.server.calls.contains("user/login_v4"));
        assertTrue(!runner.server.calls.contains("user/register_v4"));
    }

    @Test
    public void launchWithATwitterOrFacebookIdLogsInAsThatServerUser() {
        // Each user gets one id and token pair of a different kind, so a launch's result shows
        // which pair it matched.
        QuizServer.User ann = runner.server.addUser("Ann"), bob = runner.server.addUser("Bob");
        ann.twitterId = "tw-1";
        ann.twitterToken = "t";
        bob.facebookId = "fb-1";
        bob.facebookToken = "t";
        MainPageV4Activity page = runner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 2).putExtra("twitter_id", "tw-1").putExtra("twitter_token", "t"));
        assertEquals(ann.uid, AppPrefs.getUserId(page));
        assertTrue(AppRunner.visibleTexts(page).contains("Ann"));

        page = runner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 1).putExtra("facebook_id", "fb-1").putExtra("facebook_token", "t"));
        assertEquals(bob.uid, AppPrefs.getUserId(page));
        assertTrue(AppRunner.visibleTexts(page).contains("Bob"));
        // Still two: neither launch registered a user of its own.
        assertEquals(2, runner.server.users().size());
    }

    @Test
    public void theLaunchUtmValuesReachTheServerOnlyWhileItAsksForThem() {
        MainPageV4Activity page = runner.start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("transfer_account", "token-1"));
        QuizServer.User user = runner.server.users().get(AppPrefs.getUserId(page));
        // The utm update follows the start, so it is waited for rather than read at once.
        AppRunner.waitFor(() -> user.utmMedium != null);
        assertEquals("Upgrade_Game", user.utmMedium);
        assertEquals("token-1", user.utmCampaign);

        runner.server.calls.clear();
        runner.start(null);
        assertTrue(runner.server.calls.contains("user/login_v4"));
        assertTrue(!runner.server.calls.contains("user/update_utm_medium"));
    }

    @Test
    public void aRefusedLoginShowsTheRequestFailedText() {
        launchRefused(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 0).putExtra("username", runner.server.addUser("Bob").username)
                .putExtra("password", "wrong"));
    }

    @Test
    public void aWrongTokenForAKnownIdShowsTheRequestFailedText() {
        QuizServer.User bob = runner.server.addUser("Bob");
        bob.facebookId = "fb-1";
        bob.facebookToken = "t";
        launchRefused(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 1).putExtra("facebook_id", "fb-1").putExtra("facebook_token", "wrong"));
    }

    /** Launches with the given login, which the server refuses: the request-failed text shows, no tab bar. */
    private void launchRefused(Intent launch) {
        // AppRunner.start can't be used here: it waits for a tab bar that a refused login never
        // shows.
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        MainPageV4Activity page = Robolectric.buildActivity(MainPageV4Activity.class,
                shadowOf(launcher).getNextStartedActivity()).setup().get();
        // Only the latest toast's text is compared, so a later toast would hide this one.
        AppRunner.waitFor(() -> page.getString(R.string.request_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!page.findViewById(R.id.tabBar).isShown());
    }
}
