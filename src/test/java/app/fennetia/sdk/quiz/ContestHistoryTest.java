package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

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
import quizserver.ContestHandlers;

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

    /** Opened from the individual page's row. */
    @Test
    public void historyPagesThroughTheServerAndOpensAnEntry() {
        MainPageV4Activity page = runner.start(null);
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.tapRow(page, R.string.contest_history);
        AppRunner.waitFor(() -> page.findViewById(R.id.contestHistoryRecyclerView) != null);
        RecyclerView list = page.findViewById(R.id.contestHistoryRecyclerView);
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == 10);
        assertTrue(AppRunner.visibleTexts(page).contains("Contest of 2024/12/28"));
        assertTrue(AppRunner.visibleTexts(page).contains("2 winners with 3 correct"));

        // Scrolled at the bottom twice before the next page arrives: that page is asked for once.
        runner.server.calls.clear();
        list.scrollBy(0, 100000);
        for (int i = 0; i < 2; i++) {
            list.smoothScrollBy(0, 10);
            list.stopScroll();
        }
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() >= 20);
        AppRunner.waitFor(() -> true);
        assertEquals(1, Collections.frequency(runner.server.calls, "quiz/get_contest_history"));
        assertEquals(20, list.getAdapter().getItemCount());
        list.scrollBy(0, 100000);
        list.smoothScrollBy(0, 10);
        list.stopScroll();
        AppRunner.waitFor(() -> list.getAdapter().getItemCount() == ContestHandlers.HISTORY_SIZE);

        list.scrollToPosition(0);
        AppRunner.waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        AppRunner.tap(list.findViewHolderForAdapterPosition(0).itemView);
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof ContestHistoryDetailFragment);
        View detail = page.getCurrentFragment().requireView();
        assertTrue(AppRunner.visibleTexts(page).contains("100 participants"));
        assertTrue(AppRunner.visibleTexts(page).contains("You beat 40 players"));
        assertTrue(AppRunner.visibleTexts(page).contains("Winner0a, Winner0b"));
        assertTrue(detail.findViewById(R.id.contestHistoryScoreLayout).isShown());
    }
}
