/*
 * Drives the ranking screen end to end through AppRunner, whose server records each call and lets
 * a test replace a handler. setUp adds Alice before starting the page, so she is on every board
 * from the first load, and tearDown stops the runner. Tests reach a board by tapping the ranking
 * tab and then tabs of the TabLayouts l2 and k2, and they wait with awaitBoards for both the
 * quiz/get_leaderboard calls and a filled list. shownBoard finds the pager page whose first text
 * is the selected tab's title, because the ViewPager also keeps neighbouring pages as children.
 */
package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;

/** Rankings, from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        runner.server.addUser("Alice");
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /**
     * Each tab loads its own board: today's quiz board counts the coins a right answer won today,
     * yesterday's (the next page) none, so Alice leads it; it is dated at its end. The combat class
     * loads its board too.
     */
    @Test
    public void eachRankingTabShowsItsOwnBoard() {
        // A right answer earns today's coins, which today's board then counts as the "10" awaited
        // below.
        AppRunner.tapLevel(page, "Geography 1");
        AppRunner.tapChoice(page, "Tokyo");
        AppRunner.waitFor(() -> page.homeFragment.requireView().findViewById(R.id.tv_quiz_got_money_num).isShown());
        CombatTest.lookAMoment();
        AppRunner.tap(page.homeFragment.requireView().findViewById(R.id.back_button));
        AppRunner.waitFor(() -> page.findViewById(R.id.tabBar).isShown());
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        // The board loads asynchronously, so the test polls until the 10 coins appear instead of
        // asserting at once.
        AppRunner.waitFor(() -> shownBoard().contains("10"));
        assertTrue(shownBoard().contains(page.getString(R.string.l2, AppPrefs.getNickname(page))));

        // Tab 1 of l2 is the next pager page, as the check on the pager's current item 1 confirms.
        AppRunner.tap(((TabLayout) page.findViewById(R.id.l2)).getTabAt(1).view);
        AppRunner.waitFor(() -> shownBoard().contains("Alice") && !shownBoard().contains("10"));
        assertEquals(1, ((ViewPager) page.findViewById(R.id.za)).getCurrentItem());
        // The date text is formatted with today's date plus " 00:00:00"; for example, on 2 May it
        // reads that day's date followed by midnight.
        assertTrue(shownBoard().contains(page.getString(R.string.j2, java.time.LocalDate.now() + " 00:00:00")));

        // Counting the fetches made so far lets the wait below require one more, which only the k2
        // tab switch can cause.
        int boards = (int) runner.server.calls.stream().filter("quiz/get_leaderboard"::equals).count();
        AppRunner.tap(((TabLayout) page.findViewById(R.id.k2)).getTabAt(1).view);
        awaitBoards(boards + 1);
        // Opening the combat board marks it as seen and hides the red circle hint on the ranking
        // tab.
        assertTrue(AppPrefs.hasSeenCombatRank(page));
        assertEquals(View.GONE, page.findViewById(R.id.ivRankingTabRedCircleHint).getVisibility());
    }

    /** The texts of the ranking page that the selected tab names (each page starts with its title). */
    private List<String> shownBoard() {
        TabLayout tabs = page.findViewById(R.id.l2);
        CharSequence title = ((TextView) tabs.getTabAt(tabs.getSelectedTabPosition()).getCustomView()
                .findViewById(R.id.v3)).getText();
        ViewPager pages = page.findViewById(R.id.za);
        for (int i = 0; i < pages.getChildCount(); i++) {
            List<String> texts = AppRunner.visibleTexts(pages.getChildAt(i));
            // Pages with no visible text are skipped, and a page matches only if its first text is
            // the tab's title.
            if (!texts.isEmpty() && title.toString().equals(texts.get(0))) {
                return texts;
            }
        }
        // With no matching page, this returns an empty list, so the callers' waits keep polling
        // rather than failing.
        return java.util.Collections.emptyList();
    }

    @Test
    public void tappingAChallengeableLeaderStartsACombatAndAFailedLoadShowsNoData() {
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        awaitBoards(1);
        AppRunner.tap(((TabLayout) page.findViewById(R.id.k2)).getTabAt(1).view);
        awaitBoards(2);
        RecyclerView list = ((ViewPager) page.findViewById(R.id.za)).findViewById(R.id.i2);
        // Only rows that are attached are scanned, and Alice's challenge is tapped only if her row
        // is laid out.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView nickname = row.findViewById(R.id.nickname_text);
            if (nickname != null && "Alice".contentEquals(nickname.getText())) {
                CombatTest.lookAMoment();
                AppRunner.tap(row.findViewById(R.id.challenge_image));
            }
        }
        AppRunner.waitFor(() -> CombatTest.texts(ShadowDialog.getLatestDialog()).contains("Challenge Alice to a combat?"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        // Combat counts as started once the server has seen quiz/start_combat and the question
        // text is filled in.
        AppRunner.waitFor(() -> runner.server.calls.contains("quiz/start_combat")
                && ((TextView) page.findViewById(R.id.tv_question)).getText().length() > 0);

        // From here on, every leaderboard request is answered with status FAILED, so the board
        // opened next shows the load-failure text.
        runner.server.handle("quiz/get_leaderboard", call -> {
            JsonObject failed = new JsonObject();
            failed.addProperty("status", "FAILED");
            return failed;
        });
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        AppRunner.tap(((TabLayout) page.findViewById(R.id.l2)).getTabAt(3).view);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("Oops, could not load"));
    }

    /**
     * The board's last row, scrolled to, keeps its Challenge clear of the floating lucky wheel
     * button: a tap at its centre asks to challenge that user.
     */
    @Test
    public void theLastRowsChallengeTappedAtItsCentreAsksToChallengeItsUser() {
        runner.server.addUser("Bob");
        runner.server.addUser("Carol");
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        awaitBoards(1);
        AppRunner.tap(((TabLayout) page.findViewById(R.id.k2)).getTabAt(1).view);
        awaitBoards(2);
        RecyclerView list = ((ViewPager) page.findViewById(R.id.za)).findViewById(R.id.i2);
        // The adapter's last item is not a user row here, so the last user, Carol, sits at count
        // minus 2, as the assertion below checks.
        int last = list.getAdapter().getItemCount() - 2;
        // the user scrolls the last user's row into view
        list.scrollToPosition(last);
        CombatTest.lookAMoment();
        View row = list.findViewHolderForAdapterPosition(last).itemView;
        // With immediate set to true, the whole row is scrolled fully into view at once, not just
        // its top.
        row.requestRectangleOnScreen(new Rect(0, 0, row.getWidth(), row.getHeight()), true);
        CombatTest.lookAMoment();
        assertEquals("Carol", ((TextView) row.findViewById(R.id.nickname_text)).getText().toString());
        View challenge = row.findViewById(R.id.challenge_image);
        assertTrue(challenge.isShown());
        int[] at = new int[2];
        challenge.getLocationInWindow(at);
        // The centre is in window coordinates: a 48×48 view at (100, 400) gives (124, 424).
        float x = at[0] + challenge.getWidth() / 2f, y = at[1] + challenge.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // The touch is sent to the activity's window, so any view drawn over the button, such as
        // the lucky wheel, would take it first.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // DOWN and UP 100 ms apart at the same point make a tap.
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y, 0));
        AppRunner.waitFor(() -> CombatTest.texts(ShadowDialog.getLatestDialog()).contains("Challenge Carol to a combat?"));
    }

    private void awaitBoards(int count) {
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/get_leaderboard"::equals).count() >= count);
        // The list is found again on each poll, and more than one adapter item is needed before a
        // board counts as loaded.
        AppRunner.waitFor(() -> {
            RecyclerView list = ((ViewPager) page.findViewById(R.id.za)).findViewById(R.id.i2);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
    }
}
