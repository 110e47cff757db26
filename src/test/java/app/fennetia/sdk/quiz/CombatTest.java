package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fennetia.AppRunner;
import cn.pedant.SweetAlert.SweetAlertDialog;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import quizserver.QuizServer;

/** Combat with friends, from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
    /**
     * The runner owns the server that every app started in a test talks to, so users and call
     * counts carry across startAs.
     */
    private AppRunner runner;
    /**
     * startAs reassigns this field, so the helpers always read the app started last.
     */
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void combatTabListsTheUserCodeRunningCombatsAndFriends() {
        openCombatTab();
        List<String> texts = AppRunner.visibleTexts(page);
        // The user code is "C" followed by the user id, which is the form addFriend types.
        assertTrue(texts.contains("My ID: C" + AppPrefs.getUserId(page)));
        assertTrue(texts.contains("You challenged Friend of " + AppPrefs.getNickname(page)));
        // A running combat's time left, with hours of one or more digits, such as "0:05:00" or
        // "23:59:07".
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d:\\d\\d")));
        assertTrue(texts.contains("Play"));
        assertTrue(texts.contains("Friends"));
    }

    @Test
    public void addingAFriendByCodeAddsThemAndABadCodeShowsTheError() {
        // Bob must exist on the server before his code is sent.
        QuizServer.User bob = runner.server.addUser("Bob");
        openCombatTab();

        addFriend("C" + bob.uid);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("You challenged Bob"));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());
        // a friend with a running combat gets no second one
        addFriend("C" + bob.uid);
        // A duplicate adds no row, so this waits on the server's second add_friend call instead of
        // on the list.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("user/add_friend"::equals).count() == 2);
        assertEquals(1, AppRunner.visibleTexts(page).stream().filter("You challenged Bob"::equals).count());

        // An empty code still reaches the server: it makes the third add_friend call and C999999
        // the fourth.
        addFriend("");
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
        addFriend("C999999");
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("user/add_friend"::equals).count() == 4);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
    }

    /**
     * A combat is played by both friends, each from its own app (the app that hands over an account
     * starts it as the friend, as the friend's device would): the challenger, done first, waits for
     * the friend, who sees that it challenged them and plays the same questions; then both see one
     * result, each paid once, and the friend can be challenged again. The rules show once.
     */
    @Test
    public void bothFriendsPlayTheCombatThenSeeOneResultAndTheRulesShowOnce() {
        QuizServer.User ann = runner.server.addUser("Ann"), bob = runner.server.addUser("Bob");
        // Both start at zero gems, so the totals after the result are the payouts alone: 300 for
        // the loser and 500 for the winner.
        ann.gem = 0;
        bob.gem = 0;
        // Ann's app replaces the one started in setUp.
        page = runner.startAs(ann);
        openCombatTab();
        // The rules show with the first friend list, once.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Combat rules"));
        lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        addFriend("C" + bob.uid);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("You challenged Bob"));
        lookAMoment();
        clickRowButton("You challenged Bob");
        // Question counts run over the start_combat calls of all apps, so Ann's three questions
        // are calls 1 to 3.
        playCombat(1, "Tokyo", "Mount Aso", "Sea of Japan");
        // the floating lucky wheel button leaves the choices free, as in a level
        assertFalse(page.findViewById(R.id.lucky_wheel_button).isShown());
        closeWhenShown("Bobの回答を待とう", cn.pedant.SweetAlert.R.id.confirm_button);
        lookAMoment();
        AppRunner.tap(page.findViewById(R.id.iv_exit));
        AppRunner.waitFor(() -> !(page.getCurrentFragment() instanceof CombatQuestionFragment));
        assertTrue(page.findViewById(R.id.lucky_wheel_button).isShown());
        // Back on the combat tab, the combat's row shows its result: Bob hasn't played yet.
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        openCombatTab();
        lookAMoment();
        clickRowButton("You challenged Bob");
        closeWhenShown("Bobの回答を待とう", cn.pedant.SweetAlert.R.id.confirm_button);

        page = runner.startAs(bob);
        openCombatTab();
        assertFalse(texts(ShadowDialog.getLatestDialog()).contains("Combat rules"));
        lookAMoment();
        clickRowButton("Ann challenged you");
        // Ann's three questions came first, so Bob's first question is the fourth start_combat
        // call.
        playCombat(4, "Osaka", "Mount Fuji", "Red Sea");
        closeWhenShown("You lose", R.id.iv_result_close);
        // From zero, the loser ends with 300.
        assertEquals(300, AppPrefs.getQuizGem(page));

        page = runner.startAs(ann);
        openCombatTab();
        lookAMoment();
        clickRowButton("You challenged Bob");
        // Ann plays nothing more: tapping the row alone brings up the result.
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("You win"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("+500"));
        assertEquals(500, AppPrefs.getQuizGem(page));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_result_close));
        lookAMoment();
        // After the result the row's button reads Challenge.
        clickRowButton("Challenge");
        // A new combat starts at the seventh start_combat call and asks the first question again.
        assertEquals("What is the capital of Japan?", answerCombat(7, "Tokyo"));
    }

    /** Answers the combat's questions from the count of the first, tapping Next between them. */
    private void playCombat(int asked, String... choices) {
        for (int i = 0; i < choices.length; i++) {
            if (i > 0) {
                lookAMoment();
                AppRunner.tap(page.findViewById(R.id.iv_next));
            }
            answerCombat(asked + i, choices[i]);
        }
    }

    /** Waits for the dialog that shows the text and closes it with its button. */
    private static void closeWhenShown(String text, int button) {
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains(text));
        lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private void openCombatTab() {
        // Counted before the tap, so a list that is already loaded can't satisfy the wait.
        int before = (int) runner.server.calls.stream().filter("user/get_friends_list"::equals).count();
        AppRunner.tap(page.findViewById(R.id.combatTab));
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("user/get_friends_list"::equals).count() > before
                && AppRunner.visibleTexts(page).stream().anyMatch(t -> t.startsWith("My ID: C")));
    }

    private void addFriend(String code) {
        lookAMoment();
        // The helpButton opens the dialog with the code field.
        AppRunner.tap(page.findViewById(R.id.helpButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.friend_id_input)).setText(code);
        lookAMoment();
        AppRunner.tap(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        // Returns once a newer dialog, the result or the error, has replaced the input dialog.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
    }

    /** Taps the action button of the list's row that shows the text (its title or the button's), scrolled to as a user does. */
    private void clickRowButton(String text) {
        // Keeps retrying until the list holds a row with the text.
        AppRunner.waitFor(() -> tapRowButton(text));
    }

    /** Taps the action button of the row that shows the text, once the friend list shows it. */
    private boolean tapRowButton(String text) {
        RecyclerView list = page.findViewById(R.id.combatRecyclerView);
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            // Only rows scrolled into view are bound, and findViewHolderForAdapterPosition gives
            // no holder for the others.
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.findViewHolderForAdapterPosition(position).itemView;
            // Rows without an action button are skipped.
            if (row.findViewById(R.id.actionButton) != null && AppRunner.visibleTexts(row).contains(text)) {
                AppRunner.tap(row.findViewById(R.id.actionButton));
                return true;
            }
        }
        // Returning false makes clickRowButton wait and scan again.
        return false;
    }

    private void clickChoice(String text) {
        for (int id : new int[]{R.id.tv_choice_0, R.id.tv_choice_1, R.id.tv_choice_2, R.id.tv_choice_3}) {
            TextView choice = page.findViewById(id);
            if (text.contentEquals(choice.getText())) {
                AppRunner.tap(choice);
                return;
            }
        }
        // When no choice matches, fail here instead of waiting for an answer that never comes.
        throw new AssertionError("no choice " + text);
    }

    /** Taps closer than 600 ms to the previous one are dropped: the user looks at the screen a moment. */
    static void lookAMoment() {
        // One second of looper time is more than the 600 ms gap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts a shown dialog displays. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        // A null or closed dialog gives an empty list, so waits on its texts keep going.
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A combat left by a tab mid-round stays open: its row's Play goes on at the next question. Not
     * finished by the friend in its time, it ends by its deadline, and the result pays the winner once.
     */
    @Test
    public void aCombatLeftByATabResumesFromItsRowAndOneNotFinishedInItsTimeEndsByItsDeadline()
            throws InterruptedException {
        openCombatTab();
        lookAMoment();
        // The rules dialog shows on this first opening and is closed with cancel.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        lookAMoment();
        AppRunner.tap(firstRowButton());
        // Only the first question is answered before the tab is left.
        answerCombat(1, "Osaka");
        openCombatTab();
        Thread.sleep(500); // the list's answer lands
        shadowOf(Looper.getMainLooper()).idle();
        // The row offers Play to resume, not a new combat.
        assertEquals("Play", ((TextView) firstRowButton()).getText().toString());

        // Read before the combat ends, so the check below sees the payout alone: gems + 500.
        int gems = AppPrefs.getQuizGem(page);
        lookAMoment();
        AppRunner.tap(firstRowButton());
        // The combat resumes at start_combat call 2 with the next question, not the first again.
        assertEquals("Which is the highest mountain in Japan?", answerCombat(2, "Mount Aso"));
        lookAMoment();
        AppRunner.tap(page.findViewById(R.id.iv_next));
        answerCombat(3, "Sea of Japan");
        closeWhenShown("Friend of " + AppPrefs.getNickname(page) + "の回答を待とう",
                cn.pedant.SweetAlert.R.id.confirm_button);

        runner.server.combatTime = 0; // the combat's time runs out
        openCombatTab();
        // Once the deadline has passed, the list marks the combat Ended.
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("Ended"));
        lookAMoment();
        AppRunner.tap(firstRowButton());
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("You win"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("+500"));
        assertEquals(gems + 500, AppPrefs.getQuizGem(page));
    }

    /** Waits for the combat's question of that count, taps the choice and waits for its answer; returns the question. */
    private String answerCombat(int asked, String choice) {
        // Waits for the nth start_combat call and a filled choice, so the question with that count
        // is on screen.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/start_combat"::equals).count() == asked
                && page.findViewById(R.id.tv_choice_0).isShown()
                && ((TextView) page.findViewById(R.id.tv_choice_0)).getText().length() > 0);
        String question = ((TextView) page.findViewById(R.id.tv_question)).getText().toString();
        clickChoice(choice);
        // There is one answer per question, so the submit calls equal the count once the correct
        // count shows.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_combat_answer"::equals).count() == asked
                && page.findViewById(R.id.tv_correct_count).isShown());
        return question;
    }

    /** The action button of the first combat row (after the main bar and the subtitle). */
    private View firstRowButton() {
        RecyclerView list = page.findViewById(R.id.combatRecyclerView);
        // No scrolling happens here, so a holder exists only while that row is bound.
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.actionButton);
    }

    /** A question left by a tab before it is answered sends no timeout later: its row's Play asks it again. */
    @Test
    public void aQuestionLeftByATabSendsNoTimeoutAndIsAskedAgain() {
        openCombatTab();
        lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        lookAMoment();
        AppRunner.tap(firstRowButton());
        // Waits for the question, then leaves before answering it.
        AppRunner.waitFor(() -> runner.server.calls.contains("quiz/start_combat")
                && ((TextView) page.findViewById(R.id.tv_choice_0)).getText().length() > 0);
        openCombatTab();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30)); // past the question's time

        AppRunner.tap(firstRowButton());
        // A second start_combat call asks the first question again.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/start_combat"::equals).count() == 2
                && ((TextView) page.findViewById(R.id.tv_choice_0)).getText().length() > 0);
        assertEquals("What is the capital of Japan?", ((TextView) page.findViewById(R.id.tv_question)).getText().toString());
        // The time that ran out while the user was away sent nothing.
        assertFalse(runner.server.calls.contains("quiz/submit_combat_answer"));
    }
}
