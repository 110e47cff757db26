package app.fennetia.sdk.shower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.yuyashuai.frameanimation.FrameAnimationView;

import java.time.Duration;
import java.util.Arrays;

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

/**
 * The challenge stories (shower, kenken) from the app's start: a challenge level's row opens the
 * level with its story, each right answer moves the story on (a stage's dialog to close), and the
 * right answer the challenge needs last ends it with its dialog and the bonus it shows, paid.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        // A new runner for each test; tearDown stops it even when the test fails, so the next test
        // starts fresh.
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** The cleaned dialog's "Start again" begins a new run at the challenge's first question. */
    @Test
    public void theShowerChallengePlaysToItsCleanedDialogPaysItsBonusAndStartsAgain() {
        page = runner.start(null);
        AppRunner.tapLevel(page, "Shower Challenge");
        FrameAnimationView scene = page.findViewById(R.id.frame_animation);
        assertEquals("kenken_dirty", scene.getPlayingPath());
        answer("7", 1);
        closeStage(R.id.gridSecondImage);
        assertEquals("kenken_shower", scene.getPlayingPath());
        answer("White", 2);
        closeStage(R.id.gridSecondImage);
        assertEquals("kenken_wet", scene.getPlayingPath());
        // Read just before the last answer, so the change below holds only that answer's gem and
        // the bonus. For example, 5 before gives 26 after.
        int gems = AppPrefs.getQuizGem(page);
        answer("24", 3);

        Dialog end = shownWith(R.id.ui_bonus_text);
        // The clean scene is checked only after the end dialog shows.
        assertEquals("kenken_clean", scene.getPlayingPath());
        assertEquals("20", text(end, R.id.ui_bonus_text));
        assertEquals(gems + 1 + 20, AppPrefs.getQuizGem(page)); // the answer's gem and the bonus
        tapIn(end, R.id.ui_button_positive);
        AppRunner.tapChoice(page, "7");
        assertEquals("How many days are in a week?", text(R.id.question_text));
    }

    @Test
    public void theKenkenChallengePlaysToItsResultDialogAndPaysItsBonus() {
        page = runner.start(null);
        AppRunner.tapLevel(page, "Kenken Challenge");
        answer("12", 1);
        closeStage(R.id.gridSecondImage);
        answer("Honey", 2);
        closeStage(R.id.gridThirdImage);
        // Read just before the last answer, as in the shower test.
        int gems = AppPrefs.getQuizGem(page);
        answer("Apple", 3);

        Dialog end = shownWith(R.id.ui_message);
        // Any of the four score messages passes, because the test does not fix which one the
        // result earns.
        assertTrue(Arrays.asList(page.getString(R.string.scorePerfect), page.getString(R.string.scoreHigh),
                page.getString(R.string.scoreMiddle), page.getString(R.string.scoreLow)).contains(text(end, R.id.ui_message)));
        assertTrue(end.findViewById(R.id.ui_bonus_text).isShown());
        // The bonus shown is the gain less the answer's own gem. For example, a gain of 30 shows
        // "+ 29".
        assertEquals("+ " + (AppPrefs.getQuizGem(page) - gems - 1), text(end, R.id.ui_bonus_text));
        tapIn(end, R.id.ui_button_dismiss);
        AppRunner.waitFor(() -> page.findViewById(R.id.tabBar).isShown());
    }

    private static void idle() {
        // Runs the main-looper tasks due within the next second of its clock, so posted dialogs
        // and delayed steps take place.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private String text(int id) {
        return ((TextView) page.homeFragment.requireView().findViewById(id)).getText().toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Waits for the question that offers the choice, taps it and waits for the server's answer. */
    private void answer(String choice, int answers) {
        // After the first answer, the level waits on its resume button before it offers the next
        // question.
        if (answers > 1) {
            idle();
            AppRunner.tap(page.findViewById(R.id.quiz_resume_button));
        }
        AppRunner.tapChoice(page, choice);
        // answers is the running total for the level, so waiting for that count means this
        // answer's call arrived and not an earlier one.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_answer"::equals).count() == answers);
    }

    /** The story's stage dialog: tapping the view closes it, and the level goes on. */
    private void closeStage(int id) {
        // The same id both finds the stage's dialog and names the view tapped to close it.
        tapIn(shownWith(id), id);
        AppRunner.waitFor(() -> page.findViewById(R.id.quiz_resume_button).isShown());
    }

    private static void tapIn(Dialog dialog, int id) {
        // Idling before the tap lets the dialog finish showing, and idling after lets the
        // dismissal run before the check.
        idle();
        AppRunner.tap(dialog.findViewById(id));
        idle();
        assertFalse(dialog.isShowing());
    }

    /** The dialog on screen that holds the view, once it shows. */
    private static Dialog shownWith(int id) {
        // The latest dialog is null before any has shown, and an older one stays latest until the
        // new one shows, so the view is what picks the right dialog.
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(id) != null);
        return ShadowDialog.getLatestDialog();
    }
}
