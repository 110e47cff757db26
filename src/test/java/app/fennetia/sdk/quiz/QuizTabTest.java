package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fennetia.AppRunner;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;

@RunWith(RobolectricTestRunner.class)
public class QuizTabTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** After login the quiz tab shows the login result's playable levels; the blocked one stays out. */
    @Test
    public void homeTabListsTheLoginResultsLevels() {
        MainPageV4Activity page = runner.start(null);
        assertTrue(page.homeFragment.isVisible());
        List<String> texts = AppRunner.visibleTexts(page);
        assertTrue(texts.contains("Geography 1"));
        assertTrue(texts.contains("Science 1"));
        assertFalse(texts.contains("Science 2"));
        RecyclerView chooseList = page.homeFragment.requireView().findViewById(R.id.quiz_choose_list);
        assertEquals(3, chooseList.getAdapter().getItemCount());
    }
}
