package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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

/** Rankings (issue 8), from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RankingTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        runner.server.addUser("Alice").coin = 900;
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void theRankingTabShowsEachBoardWithTheUserRankAndSwitchingLoadsThatBoard() {
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        awaitBoards(1);
        List<String> texts = AppRunner.visibleTexts(page);
        assertTrue(texts.toString(), texts.contains("Alice"));
        assertTrue(texts.contains("900"));
        assertTrue(texts.contains(AppPrefs.getNickname(page)));
        assertTrue(texts.contains("2"));

        // The combat class, then the next page: each loads its board.
        TabLayout classes = page.findViewById(R.id.k2);
        AppRunner.tap(classes.getTabAt(1).view);
        awaitBoards(2);
        assertTrue(AppPrefs.hasSeenCombatRank(page));
        assertEquals(View.GONE, page.findViewById(R.id.ivRankingTabRedCircleHint).getVisibility());
        ViewPager pages = page.findViewById(R.id.za);
        AppRunner.tap(((TabLayout) page.findViewById(R.id.l2)).getTabAt(2).view);
        awaitBoards(3);
        assertEquals(2, pages.getCurrentItem());
        assertTrue(AppRunner.visibleTexts(page).contains("Alice"));
    }

    @Test
    public void tappingAChallengeableLeaderStartsACombatAndAFailedLoadShowsNoData() {
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        awaitBoards(1);
        AppRunner.tap(((TabLayout) page.findViewById(R.id.k2)).getTabAt(1).view);
        awaitBoards(2);
        RecyclerView list = ((ViewPager) page.findViewById(R.id.za)).findViewById(R.id.i2);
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
        AppRunner.waitFor(() -> runner.server.calls.contains("quiz/start_combat")
                && ((TextView) page.findViewById(R.id.tv_question)).getText().length() > 0);

        runner.server.handle("quiz/get_leaderboard", call -> {
            JsonObject failed = new JsonObject();
            failed.addProperty("status", "FAILED");
            return failed;
        });
        AppRunner.tap(page.findViewById(R.id.rankingTab));
        AppRunner.tap(((TabLayout) page.findViewById(R.id.l2)).getTabAt(3).view);
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains("Oops, could not load"));
    }

    private void awaitBoards(int count) {
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/get_leaderboard"::equals).count() >= count);
        AppRunner.waitFor(() -> {
            RecyclerView list = ((ViewPager) page.findViewById(R.id.za)).findViewById(R.id.i2);
            return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() > 1;
        });
    }
}
