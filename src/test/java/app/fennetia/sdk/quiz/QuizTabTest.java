package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.combat.StartupDialogsTest;
import cn.pedant.SweetAlert.SweetAlertDialog;
import quizserver.QuizServer;

@RunWith(RobolectricTestRunner.class)
public class QuizTabTest {
    /**
     * The order is the on-screen order of the choices: index 0 holds the first answer, and
     * waitQuestion treats a filled index 3 as all four being loaded.
     */
    private static final int[] CHOICES = {R.id.choice_1, R.id.choice_2, R.id.choice_3, R.id.choice_4};
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        // A new runner for each test, so server users, lives and the call log never carry over
        // from another test.
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /**
     * After login the quiz tab lists each of the login result's levels once, the unbought one
     * included, under the login's balances; a level's question shows with its choices, and its back
     * button leads to the list again, with the tab bar and the lives.
     */
    @Test
    public void theListShowsEachLevelOnceAndALevelsBackButtonReturnsToIt() {
        page = runner.start(null);
        assertTrue(page.homeFragment.isVisible());
        CombatTest.lookAMoment();
        for (String level : Arrays.asList("Geography 1", "Science 1", "Contest")) {
            assertEquals(level, 1, Collections.frequency(AppRunner.visibleTexts(page), level));
        }
        // card scrolls the list to its end; the count is taken there, where the unbought level's
        // card is bound.
        card("Science 2");
        assertEquals(1, Collections.frequency(AppRunner.visibleTexts(page), "Science 2"));
        ((RecyclerView) page.homeFragment.requireView().findViewById(R.id.level_list)).scrollToPosition(0);
        // These balances come from the login result: 100, 10 and 5 lives.
        assertEquals("100", shownText(R.id.quiz_chance_value));
        assertEquals("10", shownText(R.id.quiz_gem_text));
        assertEquals("5", shownText(R.id.quiz_life_text));

        AppRunner.tapLevel(page, "Geography 1");
        waitQuestion("What is the capital of Japan?");
        assertEquals("What is the capital of Japan?", shownText(R.id.question_text));
        for (int id : CHOICES) {
            assertTrue(shownText(id).length() > 0);
        }
        assertEquals("100", shownText(R.id.quiz_chance_value));
        assertEquals("10", shownText(R.id.quiz_gem_text));
        // While a question is up, the tab bar and the lucky wheel button are hidden.
        assertFalse(page.findViewById(R.id.tabBar).isShown());
        assertFalse(page.findViewById(R.id.lucky_wheel_button).isShown());
        // The second argument is the running total of quiz/submit_answer calls in this test, not a
        // count for this answer.
        answer("Tokyo", 1);

        CombatTest.lookAMoment();
        AppRunner.tap(page.homeFragment.requireView().findViewById(R.id.back_button));
        AppRunner.waitFor(() -> page.findViewById(R.id.tabBar).isShown());
        assertTrue(page.findViewById(R.id.lucky_wheel_button).isShown());
        assertFalse(page.homeFragment.requireView().findViewById(R.id.choicesLayout).isShown());
        assertTrue(page.homeFragment.requireView().findViewById(R.id.level_list).isShown());
        // A right answer costs no life, so the lives are still 5 back on the list.
        assertEquals("5", shownText(R.id.quiz_life_text));
    }

    /**
     * A level asks its questions (quiz/start_quiz) and shows each answer's coins and gems
     * (quiz/submit_answer); a wrong answer and a timeout ("local_timeout") each cost a life, and
     * with none left the no-lives dialog shows instead of a question.
     */
    @Test
    public void aLevelAsksItsQuestionsAndSpendsLives() {
        page = runner.start(null);
        AppRunner.tapLevel(page, "Geography 1");
        waitQuestion("What is the capital of Japan?");
        assertEquals(Arrays.asList("Tokyo", "Osaka", "Kyoto", "Nagoya"), Arrays.asList(text(CHOICES[0]),
                text(CHOICES[1]), text(CHOICES[2]), text(CHOICES[3])));
        answer("Tokyo", 1);
        // A right answer: +10 coins, +1 gem, and the lives stay at 5.
        assertEquals("+10", text(R.id.tv_quiz_got_money_num));
        assertEquals("+1", text(R.id.tv_quiz_got_gum_num));
        assertEquals("5", text(R.id.quiz_life_text));

        next();
        waitQuestion("Which is the highest mountain in Japan?");
        answer("Mount Aso", 2);
        // A wrong answer gives no coins and costs a life, 5 to 4.
        assertEquals("+0", text(R.id.tv_quiz_got_money_num));
        assertEquals("4", text(R.id.quiz_life_text));
        // The refill countdown starts just under ten minutes; "09:5\d" allows a few seconds to
        // have passed.
        assertTrue(text(R.id.quiz_life_timer).matches("09:5\\d"));

        // Elsewhere the lives were spent down to one: the timeout takes the last.
        runner.server.users().values().iterator().next().usedChances = 4;
        next();
        waitQuestion("Which sea lies between Japan and Korea?");
        // Twenty seconds on the main looper outlasts the question's time limit, so the app answers
        // by itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        // That timeout is the third submitted answer.
        waitResult(3);
        assertTrue(ShadowLog.getLogsForTag("QuizAnswerControl").stream().anyMatch(l -> l.msg.contains("choice=local_timeout,")));
        assertEquals("0", text(R.id.quiz_life_text));

        next();
        // With 0 lives, the resume button shows the no-lives dialog and its countdown instead of a
        // question.
        assertTrue(CombatTest.texts(ShadowDialog.getLatestDialog()).get(0).startsWith("No lives left. Next life in 09:5"));
        // Three questions, three start_quiz calls: the blocked fourth asks the server for none.
        assertEquals(3, runner.server.calls.stream().filter("quiz/start_quiz"::equals).count());
    }

    /**
     * A question left for the list (Top) ends there: no timeout answer follows and no life is
     * lost; the level plays on when opened again.
     */
    @Test
    public void aLeftQuestionSendsNoTimeoutAndTakesNoLife() {
        page = runner.start(null);
        AppRunner.tapLevel(page, "Geography 1");
        waitQuestion("What is the capital of Japan?");
        CombatTest.lookAMoment();
        AppRunner.tap(page.homeFragment.requireView().findViewById(R.id.top_button));
        AppRunner.waitFor(() -> page.findViewById(R.id.tabBar).isShown());
        // The 25 seconds would outlast the time limit if the left question's timer were still
        // running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(25));

        AppRunner.tapLevel(page, "Geography 1");
        // Reopened, the level goes on to its next question rather than the first again.
        waitQuestion("Which is the highest mountain in Japan?");
        answer("Mount Fuji", 1);
        assertFalse(ShadowLog.getLogsForTag("QuizAnswerControl").stream().anyMatch(l -> l.msg.contains("choice=local_timeout,")));
        assertEquals("5", text(R.id.quiz_life_text));
    }

    /**
     * A life lost to a wrong answer comes back once the server's refill period (shortened here)
     * has passed: the app's own timer gives it back, and the server's next question agrees.
     */
    @Test
    public void aLostLifeComesBackAfterTheRefillPeriod() {
        // A short refill period lets the life come back within a waitFor.
        runner.server.refillPeriod = 2;
        page = runner.start(null);
        AppRunner.tapLevel(page, "Geography 1");
        waitQuestion("What is the capital of Japan?");
        answer("Osaka", 1);
        assertEquals("4", text(R.id.quiz_life_text));
        // The app's own timer restores the life; no server call has been made yet.
        AppRunner.waitFor(() -> "5".equals(text(R.id.quiz_life_text)));

        next();
        waitQuestion("Which is the highest mountain in Japan?");
        // The server's next question reports the same 5 lives.
        assertEquals("5", text(R.id.quiz_life_text));
    }

    /** An unbought level's purchase dialog says "not enough" below its price, else buys and opens it. */
    @Test
    public void buyingALevelNeedsItsPriceAndThenOpensIt() {
        // The first start creates the user on the server; its balance is then set and the app
        // started again so that login reads it.
        runner.start(null);
        QuizServer.User user = runner.server.users().values().iterator().next();
        // 10 coins, below the level's price of 50 (the later 100 drops to 50).
        user.coin = 10;
        page = runner.start(null);
        buy("Science 2");
        assertEquals(page.getString(R.string.not_enough_gems), ShadowToast.getTextOfLatestToast());
        // Without enough coins the purchase never reaches the server.
        assertFalse(runner.server.calls.contains("quiz/purchase_level"));

        user.coin = 100;
        page = runner.start(null);
        buy("Science 2");
        // 100 - 50 = 50 once the purchase has gone through.
        AppRunner.waitFor(() -> AppPrefs.getQuizCoin(page) == 50);
        CombatTest.lookAMoment();
        AppRunner.tap(card("Science 2").findViewById(R.id.levelImage));
        waitQuestion("What gas do plants take in?");
    }

    /**
     * The daily quiz shows its progress per question and, once all are answered, its result, which
     * its close button closes for the level list.
     */
    @Test
    public void theDailyQuizCountsItsQuestionsAndEndsWithItsResultThatCloses() {
        page = runner.start(null);
        AppRunner.tapLevel(page, "Science 1");
        CombatTest.lookAMoment();
        // The daily quiz starts only from its entry dialog's button.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.uiEnterButton));
        String[][] rounds = {{"What is H2O?", "Water"}, {"How many legs does a spider have?", "6"},
                {"Which planet is closest to the sun?", "Mercury"}};
        for (int i = 0; i < rounds.length; i++) {
            if (i > 0) {
                next();
            }
            waitQuestion(rounds[i][0]);
            assertEquals((i + 1) + "/3", text(R.id.question_counter_text));
            answer(rounds[i][1], i + 1);
        }
        // The spider answer "6" is scored wrong: 2 right of 3, 2 × 10 = 20 coins, and 2 gems.
        assertEquals(Arrays.asList("正解数 2 問", "20", "2"), CombatTest.texts(ShadowDialog.getLatestDialog()));
        CombatTest.lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_daily_close));
        AppRunner.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && page.findViewById(R.id.tabBar).isShown());
        assertTrue(page.homeFragment.requireView().findViewById(R.id.level_list).isShown());
    }

    /**
     * A right answer shows the new score and rank with their changes, from quiz/submit_answer's
     * leaderboard: another player's 105 coins rank above a new user's 100, and below its 110.
     */
    @Test
    public void aRightAnswerShowsTheNewScore() {
        // 105 lies between a new user's 100 and the 110 after one right answer, so the rank moves
        // from 2 to 1.
        runner.server.addUser("Rival").coin = 105;
        page = runner.start(null);
        CombatTest.lookAMoment();
        RecyclerView categories = page.homeFragment.requireView().findViewById(R.id.level_list);
        // The outer list holds category rows, each with its own level list; the level is found by
        // its title.
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView rows = categories.getChildAt(i).findViewById(R.id.level_list);
            for (int j = 0; rows != null && j < rows.getChildCount(); j++) {
                TextView title = rows.getChildAt(j).findViewById(R.id.tv_level_title);
                if (title != null && "Geography 1".contentEquals(title.getText())) {
                    AppRunner.tap(rows.getChildAt(j).findViewById(R.id.cl_main_container));
                }
            }
        }
        waitQuestion("What is the capital of Japan?");
        // CHOICES[0] is the first choice, which for this question is Tokyo.
        AppRunner.tap(page.homeFragment.requireView().findViewById(CHOICES[0])); // Tokyo
        waitResult(1);
        // A new user's 100 coins (the score) and 10 for the right answer, from rank 2 up to 1.
        String score = page.getString(R.string.msg_leaderboard_updated_score, 110)
                + page.getString(R.string.text_problem_page_score_up, 10);
        String rank = page.getString(R.string.msg_leaderboard_updated_ranking, 1)
                + page.getString(R.string.text_problem_page_rank_up, 1);
        // The score and rank views fill in after the result shows, so the test waits for them.
        AppRunner.waitFor(() -> text(R.id.tv_quiz_updated_score).equals(score)
                && text(R.id.tv_quiz_updated_ranking).equals(rank));
    }

    /**
     * The day's first answer brings the login run: the calendar shows its second day reached (the
     * last login was yesterday) and its first reward lit; the next answer shows no calendar.
     */
    @Test
    public void theDaysFirstAnswerShowsTheLoginCalendarAndTheNextDoesNot() {
        QuizServer.User ann = runner.server.addUser("Ann");
        // The first start creates Ann's last login; it is then moved back a day, and the second
        // start makes that login the second day of a run.
        runner.startAs(ann);
        ann.lastLogin = ann.lastLogin.minusDays(1); // the last login was yesterday
        page = runner.startAs(ann);
        AppRunner.tapLevel(page, "Geography 1");
        waitQuestion("What is the capital of Japan?");
        // The calendar waits for the day's first answer and is not shown with the question.
        assertFalse(calendarShown());
        answer("Tokyo", 1);
        AppRunner.waitFor(this::calendarShown);
        android.app.Dialog calendar = ShadowDialog.getLatestDialog();
        // Day 2 lit and day 3 not; reward 1 lit and reward 2 not.
        AppRunner.waitFor(() -> StartupDialogsTest.dayImage(calendar, R.id.iv_day2) == R.drawable.day_on_2
                && StartupDialogsTest.dayImage(calendar, R.id.iv_day3) == R.drawable.day_off_3
                && StartupDialogsTest.dayImage(calendar, R.id.iv_reward_1) == R.drawable.reward_on_1
                && StartupDialogsTest.dayImage(calendar, R.id.iv_reward_2) == R.drawable.reward_off_2);
        CombatTest.lookAMoment();
        AppRunner.tap(calendar.findViewById(R.id.iv_calendar_close));
        AppRunner.waitFor(() -> !calendarShown());

        next();
        waitQuestion("Which is the highest mountain in Japan?");
        answer("Mount Fuji", 2);
        // One idle second gives a calendar time to appear before checking that none did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(calendarShown());
    }

    private boolean calendarShown() {
        // Only dialogs still showing and holding the calendar's close view count.
        return ShadowDialog.getShownDialogs().stream()
                .anyMatch(dialog -> dialog.isShowing() && dialog.findViewById(R.id.iv_calendar_close) != null);
    }

    private String text(int id) {
        return ((TextView) page.homeFragment.requireView().findViewById(id)).getText().toString();
    }

    /** The text of a view that is shown with a size. */
    private String shownText(int id) {
        TextView view = page.homeFragment.requireView().findViewById(id);
        // A text in a hidden or zero-sized view fails here, not only a wrong text.
        assertTrue(view.isShown() && view.getWidth() > 0 && view.getHeight() > 0);
        return view.getText().toString();
    }

    /** The level's card in its category row (scrolled to, as a user does). */
    private View card(String level) {
        RecyclerView categories = page.homeFragment.requireView().findViewById(R.id.level_list);
        // Only attached children are searched, so the list scrolls to its last category and idles
        // for layout first.
        categories.scrollToPosition(categories.getAdapter().getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < categories.getChildCount(); i++) {
            RecyclerView cards = categories.getChildAt(i).findViewById(R.id.level_list);
            for (int j = 0; cards != null && j < cards.getChildCount(); j++) {
                TextView name = cards.getChildAt(j).findViewById(R.id.nameText);
                if (name != null && level.contentEquals(name.getText())) {
                    return cards.getChildAt(j);
                }
            }
        }
        // A level with no bound card fails the test instead of giving null.
        throw new AssertionError("no card " + level);
    }

    private void buy(String level) {
        CombatTest.lookAMoment();
        AppRunner.tap(card(level).findViewById(R.id.levelImage));
        // The purchase dialog is a SweetAlertDialog that names the level.
        SweetAlertDialog dialog = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(CombatTest.texts(dialog).contains(level));
        CombatTest.lookAMoment();
        AppRunner.tap(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
    }

    private void waitQuestion(String question) {
        // The fourth choice filled and the first shown mean all four choices are ready to tap.
        AppRunner.waitFor(() -> question.equals(text(R.id.question_text)) && text(CHOICES[3]).length() > 0
                && page.homeFragment.requireView().findViewById(CHOICES[0]).isShown());
    }

    private void answer(String choice, int answers) {
        AppRunner.tapChoice(page, choice);
        waitResult(answers);
    }

    private void waitResult(int answers) {
        // Equality, not >=, holds each call to the exact running total of answers.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_answer"::equals).count() == answers
                && page.homeFragment.requireView().findViewById(R.id.tv_quiz_got_money_num).isShown());
    }

    /** The next question (the resume button). */
    private void next() {
        CombatTest.lookAMoment();
        AppRunner.tap(page.findViewById(R.id.quiz_resume_button));
    }
}
