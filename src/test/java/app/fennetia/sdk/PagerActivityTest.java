/*
 * Drives the onboarding the main page starts on a first run. firstRunsOnboarding starts the app
 * through AppRunner, asserts that the intent recorded in runner.opened names PagerActivity, and
 * builds that activity from it. Each test then leaves the onboarding by done or by close and
 * starts the app again in the same test, so settings kept from the first run decide whether the
 * onboarding opens again.
 */
package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fennetia.AppRunner;

/** The onboarding, which the main page opens on a first run whose login group asks for it. */
@RunWith(RobolectricTestRunner.class)
public class PagerActivityTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** The first run's onboarding, as the main page opened it. */
    private PagerActivity firstRunsOnboarding() {
        runner.start(null);
        // If the main page started nothing, runner.opened is null and this line throws rather than
        // failing an assertion.
        assertEquals(PagerActivity.class.getName(), runner.opened.getComponent().getClassName());
        return Robolectric.buildActivity(PagerActivity.class, runner.opened).setup().get();
    }

    @Test
    public void aFirstRunOpensTheOnboardingWhosePagesStepToDoneAndASecondRunDoesNot() {
        PagerActivity pager = firstRunsOnboarding();
        ViewPager pages = pager.findViewById(R.id.view_pager);
        LinearLayout dots = pager.findViewById(R.id.intro_dots);
        assertEquals(3, dots.getChildCount());
        assertEquals(DrawableIds.dot_selected, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
        View next = pager.findViewById(R.id.text_next);
        View done = pager.findViewById(R.id.btn_done);

        // The pager keeps only pages near the current one as children, so the image ids are
        // gathered at each step before all three are required.
        java.util.Set<Integer> images = new java.util.HashSet<>();
        // Two steps, page 1 then page 2: each next tap must move the pager to that page, select
        // its dot and clear the first dot.
        for (int page = 1; page < 3; page++) {
            AppRunner.tap(next);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(page, pages.getCurrentItem());
            assertEquals(DrawableIds.dot_selected, shadowOf(dots.getChildAt(page).getBackground()).getCreatedFromResId());
            assertEquals(DrawableIds.dot_default, shadowOf(dots.getChildAt(0).getBackground()).getCreatedFromResId());
            for (int i = 0; i < pages.getChildCount(); i++) {
                ImageView image = pages.getChildAt(i).findViewById(R.id.section_image);
                images.add(shadowOf(image.getDrawable()).getCreatedFromResId());
            }
        }
        assertTrue(images.containsAll(java.util.Arrays.asList(
                R.drawable.pager_section_1, R.drawable.pager_section_2, R.drawable.pager_section_3)));
        // On the last page, next hides and done shows.
        assertFalse(next.isShown());
        assertTrue(done.isShown());
        AppRunner.tap(done);
        assertTrue(pager.isFinishing());

        // After done, the second run opens nothing.
        runner.start(null);
        assertNull(runner.opened);
    }

    @Test
    public void anOnboardingClosedBeforeDoneOpensAgainOnTheNextRun() {
        PagerActivity pager = firstRunsOnboarding();
        AppRunner.tap(pager.findViewById(R.id.btn_close));
        assertTrue(pager.isFinishing());

        runner.start(null);
        // Closed before done, the onboarding is opened again.
        assertEquals(PagerActivity.class.getName(), runner.opened.getComponent().getClassName());
    }
}
