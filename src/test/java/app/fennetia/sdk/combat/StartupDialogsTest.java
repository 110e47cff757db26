package app.fennetia.sdk.combat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Instrumentation;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.JsonParser;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.ViewIds;
import quizserver.QuizServer;

/** The startup dialogs after login, the promotion code and the mailbox (issue 4), from the app's start on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StartupDialogsTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    @Test
    public void anUnknownPromotionCodeShowsTheErrorAndTheOfferedCodeCreditsGems() {
        QuizServer.User bob = runner.server.addUser("Bob");
        runner.server.loginExtras = JsonParser.parseString(
                "{'promotion_code': {'available': true, 'promotion_code': 'P" + bob.uid + "'}}").getAsJsonObject();
        page = runner.start(null);
        int gems = AppPrefs.getQuizGem(page);

        // The login's offer: the startup chain shows it.
        Dialog dialog = shownWith(ViewIds.promoCodeInput);
        enter(dialog, "P999999");
        assertEquals(page.getString(R.string.promo_code_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.failureImage).getVisibility());
        assertFalse(runner.server.calls.contains("free_gift/enter_user_promotion_code"));

        enter(dialog, "P" + bob.uid);
        AppRunner.waitFor(() -> AppPrefs.getQuizGem(page) == gems + 100 && !dialog.isShowing());
        // the code is used: the individual page offers it no more
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains(page.getString(R.string.basic_information)));
        assertFalse(AppRunner.visibleTexts(page).contains(page.getString(R.string.promo_code)));
    }

    @Test
    public void theLoginsMailIsShownAndReadingItCreditsItsReward() {
        page = runner.start(null);
        int coins = AppPrefs.getQuizCoin(page);
        int gems = AppPrefs.getQuizGem(page);

        Dialog dialog = shownWith(ResourceIds.tv_mail_content);
        assertEquals("A gift to start with", ((TextView) dialog.findViewById(ResourceIds.tv_mail_content)).getText().toString());
        assertEquals("50", ((TextView) dialog.findViewById(ResourceIds.tv_coin)).getText().toString());
        View ok = dialog.findViewById(ResourceIds.iv_mail_ok);
        if (ok.getVisibility() != View.VISIBLE) {
            ok = dialog.findViewById(ResourceIds.tv_mail_ok);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the OK button's debounce
        AppRunner.tap(ok);

        AppRunner.waitFor(() -> AppPrefs.getQuizCoin(page) == coins + 50 && !dialog.isShowing());
        assertEquals(gems + 5, AppPrefs.getQuizGem(page));
        // the login's one mail is read: no other shows
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(ResourceIds.tv_mail_content) != null));
    }

    /**
     * A player who registered on another device (a day ago or more): the app that hands over the
     * account starts this one, and the login answers with the given extras.
     */
    private void startHandedOver(String loginExtras) {
        QuizServer.User ann = runner.server.addUser("Ann");
        runner.server.loginExtras = JsonParser.parseString(loginExtras).getAsJsonObject();
        page = runner.startAs(ann);
    }

    @Test
    public void theChainShowsItsDialogsInOrderAndOneAskedForWhilePausedShowsOnResume() {
        startHandedOver("{'gems_multiplier': 0.5, 'target_package_name': 'app.new.quiz',"
                + " 'promotion_code': {'available': true, 'promotion_code': 'P1'}}");

        Dialog gcPromote = shownWith(ViewIds.errorText);
        assertEquals(page.getString(R.string.dialog_gc_promote_title), title(gcPromote));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the button's debounce
        AppRunner.tap(gcPromote.findViewById(ViewIds.hintText));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gcPromote.isShowing());
        Dialog endService = shownWith(ViewIds.errorText);
        assertEquals(page.getString(R.string.dialog_end_service_title), title(endService));

        // Paused, the promotion code offer that follows waits for onResume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(page);
        endService.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(endService, ShadowDialog.getLatestDialog());
        instrumentation.callActivityOnResume(page);
        shownWith(ViewIds.promoCodeInput);
    }

    /**
     * With the server's setting the individual page offers the login bonus, whose row opens the
     * calendar; its Quiz button shows the quiz tab. (The chain's own calendar waits for a day the
     * user didn't register on, which Robolectric's 1970 clock for DateUtils.isToday doesn't give a
     * handed-over account.)
     */
    @Test
    public void theLoginBonusRowOpensTheCalendarWhoseQuizButtonShowsTheQuizTab() {
        startHandedOver("{}");
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.waitFor(() -> page.findViewById(R.id.menuContainer).isShown());
        AppRunner.tapRow(page, R.string.continue_login_button);
        Dialog calendar = shownWith(ResourceIds.iv_calendar_close);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a look at the calendar
        AppRunner.tap(calendar.findViewById(ResourceIds.iv_home));
        AppRunner.waitFor(() -> !calendar.isShowing());
        assertTrue(page.homeFragment.requireView().findViewById(R.id.level_list).isShown());
        assertFalse(page.findViewById(R.id.menuContainer).isShown());
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(ViewIds.errorText)).getText().toString();
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shownWith(int viewId) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog shows view " + viewId);
    }

    private static void enter(Dialog dialog, String code) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) dialog.findViewById(ViewIds.promoCodeInput)).setText(code);
        AppRunner.tap(dialog.findViewById(ViewIds.checkButton));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
