package app.fennetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;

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
        String nickname = runner.server.users().values().iterator().next().nickname;
        assertEquals(nickname, AppPrefs.getNickname(page));
        assertTrue(AppRunner.visibleTexts(page).contains(nickname));
    }

    @Test
    public void secondStartLogsInWithTheStoredCredentials() {
        runner.start(null);
        runner.server.calls.clear();
        runner.start(null);
        assertEquals(1, runner.server.users().size());
        assertTrue(runner.server.calls.contains("user/login_v4"));
        assertTrue(!runner.server.calls.contains("user/register_v4"));
    }

    @Test
    public void launchExtrasLandInAppPrefs() {
        Intent credentials = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 0).putExtra("username", "alice").putExtra("password", "secret");
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class, credentials).setup().get();
        assertEquals("alice", AppPrefs.getUsername(launcher));
        assertEquals("secret", AppPrefs.getPassword(launcher));
        assertNull(AppPrefs.getFacebookId(launcher));

        Intent transfer = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("transfer_account", "token-1");
        Robolectric.buildActivity(MainActivity.class, transfer).setup();
        assertEquals("token-1", AppPrefs.getToken(launcher));
        assertEquals("Upgrade_Game", AppPrefs.getMediumName(launcher));
    }
}
