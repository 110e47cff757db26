package app.fennetia.sdk.shower;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yuyashuai.frameanimation.FrameAnimationView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.fennetia.AppRunner;
import app.fennetia.sdk.DrawableRes2;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.kenken.KenkenProgress;

/**
 * The challenge stories (shower, kenken) as the quiz level hosts them: built with the event's
 * counts, its view in the level's story container, updateProgress after each right answer,
 * showFailure at the level's end.
 */
@RunWith(RobolectricTestRunner.class)
public class StoryTest {
    private AppRunner runner;
    private final List<AnimationHelper.StageResult> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    private void answer(AnimationHelper story, int correct) {
        story.updateProgress(correct, r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        AppRunner.waitFor(() -> true);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
    }

    private void tap(int id) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void rightAnswersCleanTheShowerAndItsDialogsReportTheirPath() {
        MainPageV4Activity page = runner.start(null);
        AnimationHelper story = new ShowerView(page, 0, 10, 50);
        FrameLayout container = new FrameLayout(page);
        page.setContentView(container);
        container.addView(story.getView());
        View root = story.getView();
        ProgressBar bar = root.findViewById(R.id.loading_bar);
        FrameAnimationView scene = root.findViewById(R.id.frame_animation);
        assertEquals("kenken_dirty", scene.getPlayingPath());

        answer(story, 1);
        assertEquals(10, bar.getProgress());
        assertTrue(results.isEmpty());
        tap(R.id.gridSecondImage);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));
        assertEquals("kenken_shower", scene.getPlayingPath());

        answer(story, 2);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));
        answer(story, 4);
        tap(R.id.gridSecondImage);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));
        assertTrue(root.findViewById(R.id.icon_image).isShown());

        // the level ends before the story: the failure dialog's retry and leave
        story.showFailure(r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        tap(R.id.secondImage);
        assertEquals(AnimationHelper.StageResult.RETRY, results.remove(0));
        story.showFailure(r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        tap(R.id.thirdImage);
        assertEquals(AnimationHelper.StageResult.LEAVE, results.remove(0));

        answer(story, 10);
        assertEquals(100, bar.getProgress());
        assertEquals("kenken_clean", scene.getPlayingPath());
        TextView bonus = ShadowDialog.getLatestDialog().findViewById(R.id.ui_bonus_text);
        assertEquals("50", bonus.getText().toString());
        tap(R.id.ui_button_positive);
        assertEquals(AnimationHelper.StageResult.RETRY, results.remove(0));

        story.setEnabled(false);
        assertEquals(-1, story.getBonus());
        AnimationHelper done = new ShowerView(page, 9, 10, 50);
        done.updateProgress(10, r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        tap(R.id.ui_button_dismiss);
        assertEquals(AnimationHelper.StageResult.LEAVE, results.remove(0));
    }

    @Test
    public void rightAnswersDressKenkenAndItsDialogsReportTheirPath() {
        MainPageV4Activity page = runner.start(null);
        AnimationHelper story = new KenkenProgress(page, 0, 8, 50);
        FrameLayout container = new FrameLayout(page);
        page.setContentView(container);
        container.addView(story.getView());
        ProgressBar bar = story.getView().findViewById(R.id.loading_bar);

        // the first right answer: the suit picker; the choice is kept
        answer(story, 1);
        assertEquals(10, bar.getProgress());
        assertTrue(results.isEmpty());
        tap(R.id.gridSecondImage);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));
        assertEquals(DrawableRes2.suitOption2, KenkenProgress.Companion.getSuitLevel(page));
        answer(story, 1);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));

        // a jump opens only the stage reached: the transportation picker
        answer(story, 7);
        tap(R.id.gridThirdImage);
        assertEquals(AnimationHelper.StageResult.NONE, results.remove(0));
        assertEquals(DrawableRes2.transportationOption3, KenkenProgress.Companion.getTransportationLevel(page));

        // the level ends before the story: the confirm dialog's retry and leave
        story.showFailure(r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        tap(R.id.secondImage);
        assertEquals(AnimationHelper.StageResult.RETRY, results.remove(0));
        story.showFailure(r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        tap(R.id.thirdImage);
        assertEquals(AnimationHelper.StageResult.LEAVE, results.remove(0));

        // progress past the target ends at the last stage: the result dialog with message and bonus
        answer(story, 12);
        assertEquals(80, bar.getProgress());
        Dialog result = ShadowDialog.getLatestDialog();
        String message = ((TextView) result.findViewById(R.id.ui_message)).getText().toString();
        assertTrue(message, Arrays.asList(page.getString(R.string.scorePerfect), page.getString(R.string.scoreHigh),
                page.getString(R.string.scoreMiddle), page.getString(R.string.scoreLow)).contains(message));
        int bonus = story.getBonus();
        assertTrue(String.valueOf(bonus), bonus > 0 && bonus <= 50);
        assertEquals("+ " + bonus, ((TextView) result.findViewById(R.id.ui_bonus_text)).getText().toString());
        tap(R.id.ui_button_positive);
        assertEquals(AnimationHelper.StageResult.RETRY, results.remove(0));
        // a completed story has no failure dialog
        story.showFailure(r -> { results.add(r); return kotlin.Unit.INSTANCE; });
        assertSame(result, ShadowDialog.getLatestDialog());

        // a disabled story shows no bonus; dismiss leaves
        AnimationHelper done = new KenkenProgress(page, 7, 8, 50);
        done.setEnabled(false);
        assertEquals(-1, done.getBonus());
        answer(done, 8);
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.ui_bonus_text).getVisibility());
        tap(R.id.ui_button_dismiss);
        assertEquals(AnimationHelper.StageResult.LEAVE, results.remove(0));
        assertTrue(results.isEmpty());
    }
}
