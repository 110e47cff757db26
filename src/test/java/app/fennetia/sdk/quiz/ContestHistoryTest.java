/*
 * Robolectric tests that put contests for a user on the quiz server, start the app through
 * AppRunner and open the contest history from the individual tab's menu row. The first test pages
 * through the history and counts the server's requests. The second opens a contest's detail and
 * turns the device. Each test gets a new runner in setUp, which starts its own server, and
 * tearDown shuts that server down.
 */
package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import app.fennetia.AppRunner;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import quizserver.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class ContestHistoryTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /**
     * Opened from the individual page's row, the history pages through the contests that ran; the
     * bottom reached twice before the next page arrives asks for it once.
     */
    @Test
    public void historyPagesThroughTheContestsThatRan() {
        // Bob played in twelve contests on another device, each ended as he finished.
        QuizServer.User bob = runner.server.addUser("Bob");
        for (int i = 0; i < 12; i++) {
            runner.server.contests.enter(bob, "Water", "6", "Venus");
            runner.server.contests.endTime = System.currentTimeMillis();
        }
        MainPageV4Activity page = runner.start(null);
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.tapRow(page, R.string.contest_history);
        AppRunner.waitFor(() -> page.findViewById(R.id.contestHistoryRecyclerView) != null);
        RecyclerView list = page.findViewById(R.id.contestHistoryRecyclerView);
        // Of the twelve contests, the first page holds ten, so the last two can come only from a
        // second request.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(AppRunner.visibleTexts(page).contains("1 winner with 1 correct"));

        // Clearing the recorded calls here means the count below includes only the requests the
        // following scrolls make, not the first page's.
        runner.server.calls.clear();
        // The large offset jumps to the bottom. Each smooth scroll that is stopped at once reaches
        // the end again, so the end is reached twice before any looper run delivers the next page.
        list.scrollBy(0, 100000);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 10);
            list.stopScroll();
        }
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() >= 12);
        // An always-true condition just idles the main looper once more, so any second request
        // would be recorded before the count.
        AppRunner.waitFor(() -> true);
        assertEquals(1, Collections.frequency(runner.server.calls, "quiz/get_contest_history"));
        assertEquals(12, list.getAdapter().getItemCount());
    }

    /** The device turned while a contest's detail shows: the main page is made anew and goes on. */
    @Test
    public void aPageTurnedWhileAContestsDetailShowsIsMadeAnew() {
        QuizServer.User bob = runner.server.addUser("Bob");
        runner.server.contests.enter(bob, "Water", "6", "Venus");
        runner.server.contests.endTime = System.currentTimeMillis();
        MainPageV4Activity page = runner.start(null);
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.tapRow(page, R.string.contest_history);
        AppRunner.waitFor(() -> page.findViewById(R.id.contestHistoryRecyclerView) != null);
        RecyclerView list = page.findViewById(R.id.contestHistoryRecyclerView);
        AppRunner.waitFor(() -> list.getChildCount() > 0);
        AppRunner.tap(list.getChildAt(0));
        AppRunner.waitFor(() -> page.findViewById(R.id.contestHistoryWinnerListText) != null);
        assertTrue(AppRunner.visibleTexts(page).contains("Bob"));

        // After the landscape qualifier is set, configurationChange acts out a device turn; turned
        // is the activity the controller returns, not page.
        RuntimeEnvironment.setQualifiers("+land");
        MainPageV4Activity turned = runner.mainPageController.configurationChange().visible().get();
        AppRunner.waitFor(() -> turned.findViewById(R.id.tabBar).isShown());
    }
}
