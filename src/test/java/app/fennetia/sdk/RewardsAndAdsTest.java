package app.fennetia.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.ViewAnimator;

import com.applovin.mediation.ads.MaxInterstitialAd;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import androidx.recyclerview.widget.RecyclerView;

import app.belmefen.web.WebBasedRvManager;
import app.fennetia.AppRunner;
import app.fennetia.sdk.quiz.OpenTreasureFragment;
import app.fennetia.sdk.quiz.SpinWheelFragment;
import app.fennetia.sdk.webbasedrv.WebViewActivity;
import quizserver.QuizServer;

/** Treasures, the wheels, rewarded videos and the in-app browser, from the app's start on the stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class RewardsAndAdsTest {
    private AppRunner runner;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** With no video ready, the spin wheel's video tells the user so and pays nothing; its close button leaves it. */
    @Test
    public void withNoVideoReadyTheUserIsToldSoAndNothingIsPaid() {
        MainPageV4Activity page = runner.start(null);
        // Three right answers bring the spin wheel.
        play(page, "Geography 1", "Tokyo", "Mount Fuji", "Sea of Japan");
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof SpinWheelFragment);
        idle(2);
        // Read before the tap; the same value afterwards means nothing was paid.
        int gems = AppPrefs.getQuizGem(page);

        // No page was served for the web video, so no video is ready when the wheel asks for one.
        AppRunner.tap(page.getCurrentFragment().requireView().findViewById(R.id.ok));
        idle(1);
        assertEquals(page.getString(R.string.NO_RV_AVAILABLE), ShadowToast.getTextOfLatestToast());
        assertFalse(runner.server.calls.contains("rewarded_video/back_rewarded_video_log"));
        assertEquals(gems, AppPrefs.getQuizGem(page));
        idle(1);
        AppRunner.tap(page.getCurrentFragment().requireView().findViewById(R.id.cancel));
        idle(1);
        assertFalse(page.getCurrentFragment() instanceof SpinWheelFragment);
    }

    @Test
    public void aLinkOpensInTheBrowserWithItsMenu() {
        MainPageV4Activity page = runner.start(null);
        String first = runner.server.baseUrl() + "news/1";
        String second = runner.server.baseUrl() + "news/2";
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.google.com"));
        ResolveInfo browserApp = new ResolveInfo();
        browserApp.activityInfo = new ActivityInfo();
        browserApp.activityInfo.packageName = "browser.app";
        browserApp.activityInfo.name = "Browser";
        // Gives ACTION_VIEW an app to resolve to; the visibility assertion on Open in browser
        // depends on it.
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(view, browserApp);

        WebViewActivity browser = Robolectric.buildActivity(WebViewActivity.class,
                new Intent(page, WebViewActivity.class).putExtra("url", first)).setup().get();
        WebView web = browser.findViewById(R.id.webView);
        assertEquals(first, shadowOf(web).getLastLoadedUrl());
        // Called by hand because Robolectric's WebView loads nothing. The title then shows the
        // loading text and the subtitle the URL.
        shadowOf(web).getWebViewClient().onPageStarted(web, first, null);
        assertEquals(browser.getString(R.string.loadingTitle), ((TextView) browser.findViewById(R.id.titleText)).getText().toString());
        assertEquals(first, ((TextView) browser.findViewById(R.id.subtitleText)).getText().toString());

        // the user follows a link on the page
        shadowOf(web).pushEntryToHistory(first);
        web.loadUrl(second);
        // History is pushed by hand so Back has an entry to return to.
        shadowOf(web).pushEntryToHistory(second);
        PopupMenu popup = openMenu(browser);
        Menu menu = popup.getMenu();
        assertTrue(menu.findItem(R.id.menuBack).isEnabled());
        assertTrue(menu.findItem(R.id.menuOpenInBrowser).isVisible());

        // click calls the menu's listener directly; the popup need not be shown.
        click(popup, R.id.menuBack);
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        popup = openMenu(browser);
        assertTrue(popup.getMenu().findItem(R.id.menuForward).isEnabled());
        click(popup, R.id.menuForward);
        assertEquals(1, shadowOf(web).getGoForwardInvocations());

        click(openMenu(browser), R.id.menuReload);
        assertEquals(1, shadowOf(web).getReloadInvocations());

        click(openMenu(browser), R.id.menuCopyUrl);
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the current URL on the clipboard as its first item.
        assertEquals(web.getUrl(), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        click(openMenu(browser), R.id.menuOpenInBrowser);
        Intent opened = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(web.getUrl(), opened.getDataString());
    }

    /**
     * The web-based rewarded video loads the page the settings name (here the stand-in's). Once it
     * reports its slot ready, the daily quiz's result offers it: watched to its grant (reward type
     * 1), it pays the day's gems once more, once, and starts the double reward, whose countdown
     * shows. A right answer then pays twice and offers the double reward again (type 2): watched,
     * its countdown starts anew. The last life lost then offers the video that gives the lives back
     * (type 0; the refills by video left came with the rewards).
     */
    @Test
    public void aWebBasedVideoWatchedToItsGrantPaysItsReward() {
        // Must come before start(): the line after it asserts this URL was already loaded during
        // the start.
        serveWebVideo();
        MainPageV4Activity page = runner.start(null);
        WebView ad = rewardedVideoView(page);
        // The ad unit from the settings is appended as the adUnit query parameter.
        assertEquals(runner.server.pageUrl("/rv.html") + "?adUnit=/rv/unit", shadowOf(ad).getLastLoadedUrl());
        WebBasedRvManager.JsBridge bridge = bridge(ad);
        // The bridge is called directly: Robolectric's WebView runs no script, so the page's own
        // JSBridge calls never happen.
        bridge.rewardedSlotReady();
        AppRunner.tapLevel(page, "Science 1");
        idle(1);
        // The level's dialog has to be entered before its questions show.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.uiEnterButton));
        answer(page, "Water", "6", "Venus");
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_rewarded_video) != null);
        QuizServer.User me = runner.server.users().get(AppPrefs.getUserId(page));
        // The server's count before the video, the base for the paid amount.
        int gems = me.gem;
        idle(1);

        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_rewarded_video));
        idle(1);
        assertTrue(ad.isShown());
        // Tapping the offer shows the WebView and evaluates the consent call. In a real WebView
        // the served page would answer with granted and closed itself.
        assertEquals("androidSetUserAgree(true)", shadowOf(ad).getLastEvaluatedJavascript());
        bridge.rewardedSlotGranted();
        bridge.rewardedSlotClosed();
        AppRunner.waitFor(() -> page.getString(R.string.daily_reward_received).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ad.isShown());
        // Example: the day's reward was 1 gem, paid once more, so gems + 1; pointText shows that
        // 1.
        assertEquals(gems + 1, me.gem);
        assertEquals(me.gem, AppPrefs.getQuizGem(page));
        assertEquals("1", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.pointText));
        TextView countdown = page.findViewById(R.id.tv_quiz_time);
        // The double reward's countdown: 09:5x allows up to ten seconds to have passed since it
        // started at ten minutes.
        assertTrue(countdown.getText().toString(), countdown.isShown() && countdown.getText().toString().matches("09:5\\d"));
        // A repeated close after the reward: the log count still reads 1, so it paid nothing more.
        bridge.rewardedSlotClosed();
        idle(1);
        assertEquals(1, runner.server.calls.stream().filter("rewarded_video/back_rewarded_video_log"::equals).count());

        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.okButton));
        // Sixty seconds of looper time, so the countdown reads 08:5x by the next check.
        idle(60);
        bridge.rewardedSlotReady();
        play(page, "Geography 1", "Tokyo");
        AppRunner.waitFor(() -> "+20".equals(text(page.homeFragment.requireView(), R.id.tv_quiz_got_money_num))
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel) != null);
        assertTrue(countdown.getText().toString(), countdown.getText().toString().matches("08:5\\d"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action));
        idle(1);
        bridge.rewardedSlotGranted();
        bridge.rewardedSlotClosed();
        // A second reward log, and the countdown back at 09:5x.
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("rewarded_video/back_rewarded_video_log"::equals).count() == 2
                && countdown.getText().toString().startsWith("09:5"));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_action));

        // Elsewhere the lives were spent down to one: a wrong answer takes the last.
        me.usedChances = 4;
        // Made ready again so the dialog for the lost lives offers the video.
        bridge.rewardedSlotReady();
        idle(1);
        AppRunner.tap(page.findViewById(R.id.quiz_resume_button));
        answer(page, "Mount Aso");
        AppRunner.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.iv_splash_image) != null);
        // With 4 lives used, the wrong answer uses the fifth: 0 shown, and 5 once the video gives
        // them back.
        assertEquals("0", text(page.homeFragment.requireView(), R.id.quiz_life_text));
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.iv_splash_image));
        idle(1);
        bridge.rewardedSlotGranted();
        bridge.rewardedSlotClosed();
        AppRunner.waitFor(() -> page.getString(R.string.quiz_answer_complete).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("5", text(page.homeFragment.requireView(), R.id.quiz_life_text));
        assertEquals(2, me.refillVideos);
    }

    /**
     * The third right answer offers the spin wheel; a video watched for it (reward type 4) spins
     * it to a slot of the wheel offered, which pays its ratio of the answer's gems, and the back
     * button leaves it.
     */
    @Test
    public void theSpinWheelOfferedAfterTheThirdRightAnswerPaysItsWin() {
        Map<String, JsonObject> sent = new HashMap<>();
        // Wraps both handlers to record the JSON each returns, passing the original response
        // through.
        for (String path : new String[]{"quiz/submit_answer", "rewarded_video/back_rewarded_video_log"}) {
            // The original handler is taken before it is replaced, so the wrapper delegates to it
            // and not to itself.
            Function<QuizServer.Call, JsonObject> handler = runner.server.handler(path);
            runner.server.handle(path, c -> {
                JsonObject body = handler.apply(c);
                sent.put(path, body);
                return body;
            });
        }
        serveWebVideo();
        MainPageV4Activity page = runner.start(null);
        play(page, "Geography 1", "Tokyo", "Mount Fuji", "Sea of Japan");
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof SpinWheelFragment);
        idle(2);
        View wheel = page.getCurrentFragment().requireView();
        WebBasedRvManager.JsBridge bridge = bridge(rewardedVideoView(page));
        bridge.rewardedSlotReady();
        int gems = AppPrefs.getQuizGem(page);

        AppRunner.tap(wheel.findViewById(R.id.ok));
        idle(1);
        bridge.rewardedSlotGranted();
        bridge.rewardedSlotClosed();
        AppRunner.waitFor(() -> AppPrefs.getQuizGem(page) > gems);
        // Drives the wheel frame by frame until the result view shows.
        playSwitchers(wheel, wheel.findViewById(R.id.result), R.id.ratio_0, R.id.ratio_1, R.id.ratio_2, R.id.ratio_3);
        assertTrue(wheel.findViewById(R.id.result).isShown());
        JsonArray won = sent.get("rewarded_video/back_rewarded_video_log").getAsJsonObject("spin_wheel")
                .getAsJsonArray("spin_wheel_item_won");
        // The won item must be one of the slots the answer's response offered.
        assertTrue(sent.get("quiz/submit_answer").getAsJsonObject("spin_wheel").getAsJsonArray("wheel").contains(won));
        // Index 1 of the won item is its ratio. Example: score 10 with ratio 3 adds 30 gems.
        assertEquals(gems + Integer.parseInt(text(wheel, R.id.score)) * won.get(1).getAsInt(), AppPrefs.getQuizGem(page));
        idle(3);
        AppRunner.tap(wheel.findViewById(R.id.back));
        idle(1);
        assertFalse(page.getCurrentFragment() instanceof SpinWheelFragment);
    }

    /**
     * A level waits for the quiz's web-based video gate: watched to its grant, the question comes
     * (no interstitial is shown; the slot closing again changes nothing) and the answer carries
     * that interstitial turn with the loaded prices.
     */
    @Test
    public void aLevelGatedByTheWebVideoSendsItsAdTurnWithTheAnswer() {
        Map<String, String> sent = new HashMap<>();
        Function<QuizServer.Call, JsonObject> answer = runner.server.handler("quiz/submit_answer");
        runner.server.handle("quiz/submit_answer", c -> {
            // Records the submitted form fields, then answers as the server would.
            sent.putAll(c.form);
            return answer.apply(c);
        });
        serveWebVideo();
        MainPageV4Activity page = runner.start(null);
        bridge(rewardedVideoView(page)).rewardedSlotReady();
        // The gate is a separate WebView inside webBasedRvContainer, whose bridge is a different
        // JsBridge class.
        WebView gate = findWebView(page.findViewById(R.id.webBasedRvContainer));
        app.fennetia.sdk.webbasedrv.WebBasedRvManager.JsBridge gateBridge =
                (app.fennetia.sdk.webbasedrv.WebBasedRvManager.JsBridge) shadowOf(gate).getJavascriptInterface("JSBridge");
        gateBridge.rewardedSlotReady();

        AppRunner.tapLevel(page, "Geography 1");
        idle(1);
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(R.id.labelText));
        idle(1);
        assertTrue(gate.isShown());
        gateBridge.rewardedSlotGranted();
        gateBridge.rewardedSlotClosed();
        // Closed twice: a close after the grant must change nothing.
        gateBridge.rewardedSlotClosed();
        AppRunner.waitFor(() -> text(page.homeFragment.requireView(), R.id.choice_1).length() > 0);
        assertFalse(gate.isShown());
        AppRunner.tap(page.findViewById(R.id.choice_1));
        AppRunner.waitFor(() -> !sent.isEmpty());
        // The turn as sent with no interstitial shown: base 1, counts 0, prices 0.0.
        assertEquals("1", sent.get("cows_base"));
        assertEquals("0", sent.get("cows_num"));
        assertEquals("0.0", sent.get("cow_list"));
        assertEquals("0", sent.get("calves_num"));
        assertEquals("0.0", sent.get("steak_val"));
        assertEquals("0.0", sent.get("calve_val"));
    }

    /**
     * The lucky wheel button opens the wheel with the login's spins (its close button closes it); a
     * spin's video pays the server's item (reward type 10006), the wheel turns to it, its result
     * shows the gems paid and closes the wheel.
     */
    @Test
    public void theLuckyWheelSpinsToTheItemItsVideoWins() {
        MainPageV4Activity page = startWithLuckyWheelSpinsAndAVideoReady();
        WebBasedRvManager.JsBridge bridge = bridge(rewardedVideoView(page));
        QuizServer.User me = runner.server.users().get(AppPrefs.getUserId(page));

        int gems = AppPrefs.getQuizGem(page);
        AppRunner.tap(page.findViewById(R.id.lucky_wheel_button));
        idle(1);
        // Looked up by tag; null after closing means the fragment was removed.
        View wheel = page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment").requireView();
        assertFalse(wheel.findViewById(R.id.badge_image).isShown());
        // The wheel's spin and close buttons lie on the screen, clear of the floating button.
        Rect button = new Rect();
        // The floating button's rect on screen. The spin footer and the close button must not
        // overlap it, or a real tap would land on the button.
        page.findViewById(R.id.lucky_wheel_button).getGlobalVisibleRect(button);
        for (int id : new int[]{R.id.footer_layout, R.id.close_button}) {
            Rect shown = new Rect();
            assertTrue(wheel.findViewById(id).getGlobalVisibleRect(shown) && !Rect.intersects(shown, button));
        }
        AppRunner.tap(wheel.findViewById(R.id.close_button));
        idle(1);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment"));
        assertTrue(page.homeFragment.requireView().isShown());

        AppRunner.tap(page.findViewById(R.id.lucky_wheel_button));
        idle(1);
        wheel = page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment").requireView();
        // Tapping the footer spins, which starts the video.
        AppRunner.tap(wheel.findViewById(R.id.footer_layout));
        idle(1);
        bridge.rewardedSlotGranted();
        bridge.rewardedSlotClosed();
        // The spins left drop from 2 to 1 once the granted spin is paid.
        AppRunner.waitFor(() -> page.rewardedWheelLeft == 1);
        assertEquals(me.gem, AppPrefs.getQuizGem(page));
        // Ten seconds let the wheel turn to the item before its result dialog shows.
        idle(10);
        Dialog result = ShadowDialog.getLatestDialog();
        // The title shows the gems paid, the server's total minus the gems before.
        assertEquals(page.getString(R.string.dialog_reward_title, me.gem - gems), text(result.getWindow().getDecorView(), R.id.errorText));
        AppRunner.tap(result.findViewById(R.id.hintText));
        idle(1);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment"));
    }

    /**
     * A new user's first chest is completed by right answers (its unlock count); tapped, it shows
     * its bags, the chosen one pays, the quiz tab shows the new coins and gems once the chest's page
     * is left, and the opened chest is unlocked by answers again.
     */
    @Test
    public void aNewUsersRightAnswersCompleteTheFirstChestThatOpensAndPays() {
        MainPageV4Activity page = runner.start(null);
        View chest = page.findViewById(R.id.treasure_container_1);
        assertFalse(chest.findViewById(R.id.treasure_open_layout).isShown());
        // Three right answers reach the first chest's unlock count.
        play(page, "Geography 1", "Tokyo", "Mount Fuji");
        AppRunner.waitFor(() -> chest.findViewById(R.id.treasure_open_layout).isShown());
        int coins = AppPrefs.getQuizCoin(page);

        // back to the level list, where the chest opens
        idle(1);
        // Back to the level list, where the chest can be tapped.
        AppRunner.tap(page.findViewById(R.id.top_button));
        AppRunner.waitFor(() -> page.findViewById(R.id.tabBar).isShown());
        idle(1);
        AppRunner.tap(chest);
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof OpenTreasureFragment);
        idle(5);
        View screen = page.getCurrentFragment().requireView();
        assertEquals(page.getString(R.string.openTreasureChoosing), text(screen, R.id.headlineText));
        AppRunner.tap(screen.findViewById(R.id.bagContainer1));
        // The first bag pays 40 coins.
        AppRunner.waitFor(() -> AppPrefs.getQuizCoin(page) == coins + 40);
        idle(1);
        assertEquals(page.getString(R.string.openTreasureChosen), text(screen, R.id.headlineText));
        assertEquals("40", text(screen, R.id.bagCoinText1));
        assertEquals("2", text(screen, R.id.bagGemText1));
        QuizServer.User me = runner.server.users().get(AppPrefs.getUserId(page));
        assertEquals(me.gem, AppPrefs.getQuizGem(page));

        // past the reveal, its OK leads back to the quiz tab, whose header shows the amounts paid
        AppRunner.tap(screen.findViewById(R.id.rootLayout));
        idle(1);
        AppRunner.tap(screen.findViewById(R.id.confirmButton));
        idle(1);
        View quiz = page.homeFragment.requireView();
        assertEquals(String.valueOf(me.coin), text(quiz, R.id.quiz_chance_value));
        assertEquals(String.valueOf(me.gem), text(quiz, R.id.quiz_gem_text));
        // Re-locked: the open layout is gone and the progress shows again.
        assertEquals(View.GONE, chest.findViewById(R.id.treasure_open_layout).getVisibility());
        assertEquals(View.VISIBLE, chest.findViewById(R.id.treasure_progress).getVisibility());
    }

    /**
     * A locked chest, tapped, counts down the time it carries (shortened here); at its end the chest
     * is complete, and once that time has passed on the server's clock too it opens and pays.
     */
    @Test
    public void aLockedChestTappedCountsDownItsTimeThenOpensAndPays() throws InterruptedException {
        // Shortened to two seconds, shown as 00:02.
        runner.server.chestTime = 2;
        MainPageV4Activity page = runner.start(null);
        View chest = page.findViewById(R.id.treasure_container_2);
        TextView time = chest.findViewById(R.id.treasure_remain_time_text);
        assertEquals("00:02", time.getText().toString());
        idle(1);
        AppRunner.tap(chest);
        idle(1);
        // 00:01 or 00:02: a second of looper time may or may not have ticked the display.
        assertTrue(time.getText().toString(), time.isShown() && time.getText().toString().matches("00:0[12]"));
        AppRunner.waitFor(() -> chest.findViewById(R.id.treasure_open_layout).isShown());

        // A real sleep, because the server checks its own wall clock, which looper time doesn't
        // move.
        Thread.sleep(2000); // the user waits out the chest's time
        int coins = AppPrefs.getQuizCoin(page);
        AppRunner.tap(chest);
        AppRunner.waitFor(() -> page.getCurrentFragment() instanceof OpenTreasureFragment);
        idle(5);
        AppRunner.tap(page.getCurrentFragment().requireView().findViewById(R.id.bagContainer1));
        AppRunner.waitFor(() -> AppPrefs.getQuizCoin(page) == coins + 40);
    }

    /** Plays a level from its row, answering its questions with the given choices. */
    private void play(MainPageV4Activity page, String level, String... choices) {
        AppRunner.tapLevel(page, level);
        answer(page, choices);
    }

    /** Answers the level's questions with the given choices in turn (the next after each). */
    private void answer(MainPageV4Activity page, String... choices) {
        // Counted first, so the waits also work when earlier plays have already submitted answers.
        long before = runner.server.calls.stream().filter("quiz/submit_answer"::equals).count();
        for (int i = 0; i < choices.length; i++) {
            // Before each later answer, the resume button leads on to the next question after a
            // second's pause.
            if (i > 0) {
                idle(1);
                AppRunner.tap(page.findViewById(R.id.quiz_resume_button));
            }
            // Example: with 2 earlier submissions and 3 choices, the waits expect counts 3, 4 and
            // 5.
            long answers = before + i + 1;
            AppRunner.tapChoice(page, choices[i]);
            View quiz = page.homeFragment.requireView();
            // the last answer's effect is the caller's to wait for
            AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/submit_answer"::equals).count() == answers
                    && (answers == before + choices.length || quiz.findViewById(R.id.tv_quiz_got_money_num).isShown()));
        }
    }

    /**
     * Robolectric's ViewAnimator switches its views without playing their in-animation, whose end
     * drives the next frame of a spin: it is played on each switcher's shown view, as a device does.
     */
    private static void playSwitchers(View root, View until, int... ids) {
        // At most 100 frames of 200 ms (20 s of looper time). If the result never shows, this just
        // returns and the caller's assertion fails.
        for (int frame = 0; frame < 100 && !until.isShown(); frame++) {
            for (int id : ids) {
                ViewAnimator switcher = root.findViewById(id);
                switcher.getCurrentView().startAnimation(switcher.getInAnimation());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
    }

    /** Points the web-based rewarded video at the stand-in's page (the JSBridge contract). */
    private void serveWebVideo() {
        // The page calls the bridge as a real page would; Robolectric's WebView doesn't run it, so
        // the tests call the bridge themselves.
        runner.server.pages.put("/rv.html", "<script>JSBridge.rewardedSlotReady();"
                + "function androidSetUserAgree(ok) { JSBridge.rewardedSlotGranted(); JSBridge.rewardedSlotClosed(); }</script>");
        runner.server.strings.put("url_web_based_rv_continue_questions", runner.server.pageUrl("/rv.html"));
        runner.server.strings.put("quiz_web_based_rv_group_ad_unit_0", "/rv/unit");
    }

    /** The bridge the page calls, as the WebView that loaded it hands it on. */
    private static WebBasedRvManager.JsBridge bridge(WebView ad) {
        return (WebBasedRvManager.JsBridge) shadowOf(ad).getJavascriptInterface("JSBridge");
    }

    /** BelmeFenManager's web-based rewarded video: its container is the last one over the page. */
    private static WebView rewardedVideoView(MainPageV4Activity page) {
        ViewGroup content = page.findViewById(android.R.id.content);
        // The last child of content. A view added on top later would make this find the wrong
        // container.
        return findWebView(content.getChildAt(content.getChildCount() - 1));
    }

    /**
     * Depth-first, returns the first WebView found, or null if none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = findWebView(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A server user with two lucky wheel spins left (one used today) starts the app; a web video is ready. */
    private MainPageV4Activity startWithLuckyWheelSpinsAndAVideoReady() {
        QuizServer.User me = runner.server.addUser("Me");
        me.wheelLeft = 2;
        me.wheelDaily = 1;
        serveWebVideo();
        // Logs in as the prepared user, so the wheel's spins come from the login.
        MainPageV4Activity page = runner.startAs(me);
        // Only after the start, since the WebView exists only then.
        bridge(rewardedVideoView(page)).rewardedSlotReady();
        return page;
    }

    /**
     * Advances looper time only, with no real waiting for network threads, unlike waitFor.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static PopupMenu openMenu(WebViewActivity browser) {
        // Tapping closeImage opens the browser's popup menu, which Robolectric records as the
        // latest.
        AppRunner.tap(browser.findViewById(R.id.closeImage));
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private static void click(PopupMenu popup, int itemId) {
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(itemId));
    }

    /** A loaded interstitial shows before a combat's next question; closed by its user, the question comes. */
    @Test
    public void anInterstitialAfterAnAnswerIsClosedAndTheNextQuestionComes() {
        // Set before the start, so the interstitial loaded during the run has a price.
        MaxInterstitialAd.testFillRevenue = 0.002;
        MainPageV4Activity page = runner.start(null);
        AppRunner.tap(page.findViewById(R.id.combatTab));
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).stream().anyMatch(t -> t.startsWith("My ID: C")));
        // Dismisses the dialog the combat tab shows on entry.
        AppRunner.tap(ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.cancel_button));
        idle(1);
        RecyclerView combats = page.findViewById(R.id.combatRecyclerView);
        // The action button of the combat at position 2 starts it.
        AppRunner.tap(combats.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.actionButton));
        AppRunner.waitFor(() -> runner.server.calls.contains("quiz/start_combat")
                && text(page.getWindow().getDecorView(), R.id.tv_choice_0).length() > 0);
        AppRunner.tap(page.findViewById(R.id.tv_choice_0));
        AppRunner.waitFor(() -> page.findViewById(R.id.iv_next).isShown());
        idle(1);

        AppRunner.tap(page.findViewById(R.id.iv_next));
        idle(1);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertTrue(ad.isShowing());
        // Still one start_combat while the ad shows: the next question waits for it to close.
        assertEquals(1, runner.server.calls.stream().filter("quiz/start_combat"::equals).count());
        // Tapping the ad's content closes it.
        AppRunner.tap(((ViewGroup) ad.findViewById(android.R.id.content)).getChildAt(0));
        AppRunner.waitFor(() -> runner.server.calls.stream().filter("quiz/start_combat"::equals).count() == 2
                && text(page.getWindow().getDecorView(), R.id.tv_choice_0).length() > 0);
        assertFalse(ad.isShowing());
    }

    /** A web-based video closed before its grant pays nothing and gives the lucky wheel back. */
    @Test
    public void aWebVideoClosedBeforeItsGrantGivesTheLuckyWheelBack() {
        MainPageV4Activity page = startWithLuckyWheelSpinsAndAVideoReady();
        WebBasedRvManager.JsBridge bridge = bridge(rewardedVideoView(page));
        AppRunner.tap(page.findViewById(R.id.lucky_wheel_button));
        idle(1);
        View wheel = page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment").requireView();
        AppRunner.tap(wheel.findViewById(R.id.footer_layout));
        idle(1);
        // The mask shows while the video is up.
        assertTrue(wheel.findViewById(R.id.ui_loading_mask).isShown());

        // Closed without a grant: nothing is paid.
        bridge.rewardedSlotClosed();
        AppRunner.waitFor(() -> !wheel.findViewById(R.id.ui_loading_mask).isShown());
        // Both buttons are usable again once the mask is gone.
        assertTrue(wheel.findViewById(R.id.footer_layout).isEnabled());
        assertTrue(wheel.findViewById(R.id.close_button).isEnabled());
        assertFalse(runner.server.calls.contains("rewarded_video/back_rewarded_video_log"));
        AppRunner.tap(wheel.findViewById(R.id.close_button));
        idle(1);
        assertNull(page.getSupportFragmentManager().findFragmentByTag("LuckyWheelFragment"));
    }
}
