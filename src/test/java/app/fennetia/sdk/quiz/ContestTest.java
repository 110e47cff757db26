/*
 * Drives a contest from the home quiz list to its results on the main activity, with AppRunner's
 * server scripted per test. setUp only builds the runner and sets the contest to open five seconds
 * after entry. Each test first changes the contest's state (entered players, started, end time),
 * then calls enterFromTheQuizList, which starts the app, pays the entry and waits for the contest
 * screen. Questions and results are then read from the current fragment's views. The main looper's
 * idleFor moves the clock to run the countdowns, and the server's call log shows which requests
 * went out.
 */
package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.adapter.QuizChooseAdapter;

/** A contest entered from the quiz list, on the contest stand-in (questions of level 2). */
@RunWith(RobolectricTestRunner.class)
public class ContestTest {
    /**
     * Holds the server each test scripts; it is stopped in tearDown.
     */
    private AppRunner runner;
    /**
     * Stays null until enterFromTheQuizList starts the app, so contest state set earlier in a test
     * is in place when the page first loads.
     */
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // Five seconds to the first question keeps its countdown below ten, which the first test
        // reads as "First question in 00:0".
        runner.server.contests.startSeconds = 5f;
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void anEnteredContestPlaysItsQuestionsToTheFinalLeaderboard() {
        // Another player has entered and answered every question wrong.
        runner.server.contests.enter(runner.server.addUser("Bob"), "Salt", "6", "Venus");
        enterFromTheQuizList();
        // Entering costs 20 coins: the watcher in aLateComerOnlyWatches keeps 100.
        assertEquals(80, AppPrefs.getQuizCoin(page));
        assertTrue(text(R.id.next_question_countdown_text).startsWith("First question in 00:0"));

        // The question shows with its answer countdown, which drains on the clock.
        AppRunner.waitFor(() -> text(R.id.question_text).equals("What is H2O?"));
        assertEquals("Question 1 / 3", text(R.id.question_number_text));
        ProgressBar countdown = screen().findViewById(R.id.answer_progress_bar);
        // The bar counts down from 10000 while the answer time lasts. After 3 seconds of clock it
        // must sit between 6000 and 7000: 10000 − 3 × 1000 = 7000, with room below for time that
        // passed while waiting for the question.
        assertEquals(10000, countdown.getMax());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(String.valueOf(countdown.getProgress()), countdown.getProgress() <= 7000 && countdown.getProgress() > 6000);

        // Answered: the statistics show the right answer's share and the players beaten.
        choose("Water");
        // The statistics come with the answer's reply, so this waits. Option 2 is checked first,
        // and option 1 then holds the other half.
        AppRunner.waitFor(() -> text(R.id.option_statistics_2).equals("50%"));
        assertEquals("50%", text(R.id.option_statistics_1));
        assertEquals("Correct answers: 1", text(R.id.correct_answers_text));
        assertEquals("You beat 1 players", text(R.id.players_beaten_text));
        assertTrue(text(R.id.next_question_countdown_text).startsWith("Next question in "));

        AppRunner.waitFor(() -> text(R.id.question_text).equals("How many legs does a spider have?"));
        choose("8");
        // The last question runs out: the timeout is sent, and its result ends the contest.
        AppRunner.waitFor(() -> text(R.id.question_text).equals("Which planet is closest to the sun?"));
        // Eleven seconds passes the ten-second answer time, so the app sends the timeout itself.
        // The result dialog that follows lists the user's nickname and the prize.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        AppRunner.waitFor(() -> CombatTest.texts(ShadowDialog.getLatestDialog()).contains(AppPrefs.getNickname(page)));
        assertTrue(CombatTest.texts(ShadowDialog.getLatestDialog()).contains("100000"));
        assertEquals("Final leaderboard", text(R.id.leaderboard_title));
        // Two correct: the first two answers were right and the third ran out.
        assertEquals("Correct answers: 2", text(R.id.correct_answers_text));
    }

    @Test
    public void aLateComerOnlyWatches() {
        // A contest already started makes the user a late comer: no fee is taken and answers are
        // only shown.
        runner.server.contests.started = true;
        enterFromTheQuizList();
        AppRunner.waitFor(() -> text(R.id.question_text).equals("What is H2O?"));
        // A watcher gets the next button while the question is still up.
        assertTrue(screen().findViewById(R.id.next_button).isShown());
        choose("Water");
        AppRunner.waitFor(() -> text(R.id.correct_answers_text).equals("Correct answers: 0 (watching)"));
        assertEquals(100, AppPrefs.getQuizCoin(page));
        // The watcher's answer still reaches the server exactly once, and its reply shows the
        // watching count.
        assertEquals(1, Collections.frequency(runner.server.calls, "quiz/submit_contest_answer"));

        CombatTest.lookAMoment();
        AppRunner.tap(screen().findViewById(R.id.next_button));
        // Next leaves the contest for the home list.
        AppRunner.waitFor(() -> page.homeFragment.isVisible());
    }

    /**
     * Once its end time has come, the contest just played heads the individual page's contest
     * history with its winner, and its entry shows the user's part.
     */
    @Test
    public void aPlayedContestShowsInTheHistoryWithItsWinner() {
        // One entry gets all three wrong and the other all right. The user gets the first and last
        // right, so the history shows one winner with 3, three participants, and the user beating
        // one player.
        runner.server.contests.enter(runner.server.addUser("Bob"), "Salt", "6", "Venus");
        runner.server.contests.enter(runner.server.addUser("Carol"), "Water", "8", "Mercury");
        enterFromTheQuizList();
        String[][] rounds = {{"What is H2O?", "Water"}, {"How many legs does a spider have?", "6"},
                {"Which planet is closest to the sun?", "Mercury"}};
        for (String[] round : rounds) {
            // Waiting for option 1 as well keeps the tap from landing on the previous question's
            // screen before the new options show.
            AppRunner.waitFor(() -> text(R.id.question_text).equals(round[0]) && screen().findViewById(R.id.option_1).isShown());
            choose(round[1]);
        }
        // The last answer brings the final result dialog over the screen; it is closed before next
        // is tapped.
        AppRunner.waitFor(() -> screen().findViewById(R.id.next_button).isShown() && ShadowDialog.getLatestDialog().isShowing());
        CombatTest.lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_final_result_close));
        AppRunner.tap(screen().findViewById(R.id.next_button));
        AppRunner.waitFor(() -> page.homeFragment.isVisible());

        // Moving the end time to now is what lets the history list the contest just played.
        runner.server.contests.endTime = System.currentTimeMillis();
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.tapRow(page, R.string.contest_history);
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof ContestHistoryListFragment);
        RecyclerView list = screen().findViewById(R.id.contestHistoryRecyclerView);
        // Both counts are awaited so the single row is laid out before getChildAt(0) taps it.
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        // The title carries today's date in yyyy/MM/dd form, built with the default locale.
        String today = new java.text.SimpleDateFormat("yyyy/MM/dd", java.util.Locale.getDefault()).format(new java.util.Date());
        assertTrue(AppRunner.visibleTexts(page).containsAll(List.of("Contest of " + today, "1 winner with 3 correct")));

        CombatTest.lookAMoment();
        AppRunner.tap(list.getChildAt(0));
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof ContestHistoryDetailFragment);
        // The detail restates the entries set up at the start: the player right on all three,
        // three participants, two right and one player beaten.
        assertTrue(AppRunner.visibleTexts(page).containsAll(List.of("Carol", "3 participants", "Prize per winner: 100000",
                "You answered 2 correctly", "You beat 1 players")));
    }

    /** Taps the contest row in its category, the enter dialog's enter button and the entry fee's purchase. */
    private void enterFromTheQuizList() {
        // The app starts here, not in setUp, so each test's contest settings are read by the first
        // load.
        page = runner.start(null);
        // The home list nests one level list per category under the same id; the first category's
        // inner list holds the contest row.
        RecyclerView categories = page.homeFragment.requireView().findViewById(R.id.level_list);
        RecyclerView list = categories.getChildAt(0).findViewById(R.id.level_list);
        CombatTest.lookAMoment();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Each row of view type 2 is tapped as the contest row. The enter dialog it brings up
            // is then taken as the latest dialog.
            if (list.getAdapter().getItemViewType(i) == 2) {
                AppRunner.tap(list.findViewHolderForAdapterPosition(i).itemView);
            }
        }
        // The enter button replaces the enter dialog with the fee's purchase dialog, whose message
        // names 20 level questions. Its confirm pays and opens the contest.
        Dialog enter = ShadowDialog.getLatestDialog();
        CombatTest.lookAMoment();
        AppRunner.tap(enter.findViewById(R.id.iv_enter));
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != enter);
        assertTrue(CombatTest.texts(ShadowDialog.getLatestDialog()).contains("20 level questions"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        // The contest counts as opened only when its fragment is current and its countdown text
        // has been filled.
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof ContestFragment
                && text(R.id.next_question_countdown_text).length() > 0);
    }

    /**
     * Taps each option whose text equals the choice; a choice matching no option taps nothing.
     */
    private void choose(String choice) {
        for (int id : new int[]{R.id.option_1, R.id.option_2, R.id.option_3, R.id.option_4}) {
            if (text(id).equals(choice)) {
                AppRunner.tap(screen().findViewById(id));
            }
        }
    }

    /** The contest screen's views (the quiz tab's hidden layout shares some of their ids). */
    private View screen() {
        // Ids are looked up in the current fragment's view, because a page-wide lookup could find
        // the quiz tab's hidden views with the same ids.
        return page.getCurrentFragment().requireView();
    }

    private String text(int id) {
        // Works only for ids of TextViews; an id not on the screen throws.
        return ((TextView) screen().findViewById(id)).getText().toString();
    }

    /** The contest left by a tab mid-question sends no answer when the question's time runs out. */
    @Test
    public void aContestLeftByATabSendsNoAnswerAfterwards() {
        enterFromTheQuizList();
        AppRunner.waitFor(() -> text(R.id.question_text).equals("What is H2O?"));
        // The ranking tab leaves the contest while the first question is still open.
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        // Eleven seconds is past the ten-second answer time, when a screen still shown would send
        // its timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11)); // past the question's time
        // Opening the combat tab and waiting for its friend-list request gives the app's pending
        // work time to run before the log is checked.
        AppRunner.tap(page.findViewById(R.id.combatTab));
        AppRunner.waitFor(() -> runner.server.calls.contains("user/get_friends_list"));
        assertFalse(runner.server.calls.contains("quiz/submit_contest_answer"));
    }
}
