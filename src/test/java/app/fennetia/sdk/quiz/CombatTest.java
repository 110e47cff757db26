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

/** Combat with friends (issue 7), from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CombatTest {
    private AppRunner runner;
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
        assertTrue(texts.contains("My ID: C" + AppPrefs.getUserId(page)));
        assertTrue(texts.contains("You challenged Friend of " + AppPrefs.getNickname(page)));
        assertTrue(texts.toString(), texts.stream().anyMatch(t -> t.matches("\\d+:\\d\\d:\\d\\d")));
        assertTrue(texts.contains("Play"));
        assertTrue(texts.contains("Friends"));
    }

    @Test
    public void addingAFriendByCodeAddsThemAndABadCodeShowsTheError() {
        QuizServer.User bob = runner.server.addUser("Bob");
        openCombatTab();

        addFriend("C" + bob.uid);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("You challenged Bob"));
        assertEquals(SweetAlertDialog.SUCCESS_TYPE, ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getAlertType());

        addFriend("");
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
        addFriend("C999999");
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("user/add_friend"::equals).count() == 3);
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Something went wrong"));
    }

    @Test
    public void aCombatPlaysItsQuestionsAndEndsWithTheResultAndTheRulesShowOnce() {
        openCombatTab();
        // The rules show with the first friend list, once.
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("Combat rules"));
        assertTrue(AppPrefs.hasShownCombatRules(page));
        lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));

        lookAMoment();
        clickRowButton("Play");
        String[] rightAnswers = {"Tokyo", "Mount Fuji", "Sea of Japan"};
        for (int i = 0; i < rightAnswers.length; i++) {
            int asked = i + 1;
            AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/start_combat"::equals).count() == asked
                    && page.findViewById(R.id.tv_choice_0).isShown()
                    && ((TextView) page.findViewById(R.id.tv_choice_0)).getText().length() > 0);
            // the floating lucky wheel button leaves the choices free, as in a level
            assertFalse(page.findViewById(R.id.lucky_wheel_button).isShown());
            clickChoice(i == 0 ? "Osaka" : rightAnswers[i]);
            AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_combat_answer"::equals).count() == asked
                    && page.findViewById(R.id.tv_correct_count).isShown());
            if (i < rightAnswers.length - 1) {
                lookAMoment();
                AppRunner.tap(page.findViewById(R.id.iv_next));
            }
        }
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("You win"));
        List<String> result = texts(ShadowDialog.getLatestDialog());
        assertTrue(result.toString(), result.contains("+500"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_result_close));
        lookAMoment();
        AppRunner.tap(page.findViewById(R.id.iv_exit));
        AppRunner.waitFor(() -> !(page.getCurrentFragment() instanceof CombatQuestionFragment));
        assertTrue(page.findViewById(R.id.lucky_wheel_button).isShown());

        // Back on the combat tab the rules don't show again.
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        openCombatTab();
        assertFalse(texts(ShadowDialog.getLatestDialog()).contains("Combat rules"));
    }

    private void openCombatTab() {
        int before = (int) runner.server.calls.stream().filter("user/get_friends_list"::equals).count();
        AppRunner.tap(page.findViewById(R.id.combatTab));
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("user/get_friends_list"::equals).count() > before
                && AppRunner.visibleTexts(page).stream().anyMatch(t -> t.startsWith("My ID: C")));
    }

    private void addFriend(String code) {
        lookAMoment();
        AppRunner.tap(page.findViewById(R.id.helpButton));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.friend_id_input)).setText(code);
        lookAMoment();
        AppRunner.tap(dialog.findViewById(cn.pedant.SweetAlert.R.id.confirm_button));
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != dialog);
    }

    private void clickRowButton(String text) {
        RecyclerView list = page.findViewById(R.id.combatRecyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView button = list.getChildAt(i).findViewById(R.id.actionButton);
            if (button != null && text.contentEquals(button.getText())) {
                AppRunner.tap(button);
                return;
            }
        }
        throw new AssertionError("no " + text + " button");
    }

    private void clickChoice(String text) {
        for (int id : new int[]{R.id.tv_choice_0, R.id.tv_choice_1, R.id.tv_choice_2, R.id.tv_choice_3}) {
            TextView choice = page.findViewById(id);
            if (text.contentEquals(choice.getText())) {
                AppRunner.tap(choice);
                return;
            }
        }
        throw new AssertionError("no choice " + text);
    }

    /** Taps closer than 600 ms to the previous one are dropped: the user looks at the screen a moment. */
    static void lookAMoment() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts a shown dialog displays. */
    static List<String> texts(Dialog dialog) {
        List<String> texts = new ArrayList<>();
        if (dialog != null && dialog.isShowing()) {
            collect(dialog.getWindow().getDecorView(), texts);
        }
        return texts;
    }

    private static void collect(View view, List<String> texts) {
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
     * A combat left by a tab mid-round stays open: its row's Play goes on at the next question. Lost,
     * it pays what the rules give for taking part, and the friend's Challenge starts a new combat.
     */
    @Test
    public void aCombatLeftByATabResumesFromItsRowAndItsFriendIsChallengedAgain() throws InterruptedException {
        String friend = "Friend of " + AppPrefs.getNickname(page);
        openCombatTab();
        lookAMoment();
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        lookAMoment();
        AppRunner.tap(firstRowButton());
        answerCombat(1, "Osaka");
        openCombatTab();
        Thread.sleep(500); // the list's answer lands
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Play", ((TextView) firstRowButton()).getText().toString());

        int gems = AppPrefs.getQuizGem(page);
        lookAMoment();
        AppRunner.tap(firstRowButton());
        assertEquals("Which is the highest mountain in Japan?", answerCombat(2, "Mount Aso"));
        lookAMoment();
        AppRunner.tap(page.findViewById(R.id.iv_next));
        answerCombat(3, "Red Sea");
        AppRunner.waitFor(() -> texts(ShadowDialog.getLatestDialog()).contains("You lose"));
        assertTrue(texts(ShadowDialog.getLatestDialog()).contains("+300"));
        assertEquals(gems + 300, AppPrefs.getQuizGem(page));

        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_result_close));
        openCombatTab();
        assertTrue(AppRunner.visibleTexts(page).contains(friend));
        lookAMoment();
        clickRowButton("Challenge");
        assertEquals("What is the capital of Japan?", answerCombat(4, "Tokyo"));
    }

    /** Waits for the combat's question of that count, taps the choice and waits for its answer; returns the question. */
    private String answerCombat(int asked, String choice) {
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/start_combat"::equals).count() == asked
                && page.findViewById(R.id.tv_choice_0).isShown()
                && ((TextView) page.findViewById(R.id.tv_choice_0)).getText().length() > 0);
        String question = ((TextView) page.findViewById(R.id.tv_question)).getText().toString();
        clickChoice(choice);
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_combat_answer"::equals).count() == asked
                && page.findViewById(R.id.tv_correct_count).isShown());
        return question;
    }

    /** The action button of the first combat row (after the main bar and the subtitle). */
    private View firstRowButton() {
        RecyclerView list = page.findViewById(R.id.combatRecyclerView);
        return list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.actionButton);
    }
}
