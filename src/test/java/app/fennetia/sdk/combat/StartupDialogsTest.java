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
import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.ViewIds;
import quizserver.QuizServer;

/** The startup dialogs after login, the promotion code and the mailbox, from the app's start on the stand-in. */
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
        // The offered code is "P" followed by Bob's uid, the same code the test later enters as
        // the valid one.
        runner.server.loginExtras = JsonParser.parseString(
                "{'promotion_code': {'available': true, 'promotion_code': 'P" + bob.uid + "'}}").getAsJsonObject();
        page = runner.start(null);
        // Read after start, so the 100 gems below are counted from the balance the login left.
        int gems = AppPrefs.getQuizGem(page);

        // The login's offer: the startup chain shows it.
        Dialog dialog = shownWith(ViewIds.promoCodeInput);
        // "P999999" matches no user, so the toast and the failure image show and the server's
        // enter endpoint is never called for it.
        enter(dialog, "P999999");
        assertEquals(page.getString(R.string.promo_code_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(ViewIds.failureImage).getVisibility());
        assertFalse(runner.server.calls.contains("free_gift/enter_user_promotion_code"));

        enter(dialog, "P" + bob.uid);
        // Waits for both the credit and the dismissal, since neither is bound to come first.
        AppRunner.waitFor(() -> AppPrefs.getQuizGem(page) == gems + 100 && !dialog.isShowing());
        // the code is used: the individual page offers it no more
        AppRunner.tap(page.findViewById(R.id.individualTab));
        // Waits for a text that is always there, so the next assertion checks a loaded page and
        // cannot pass on an empty one.
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains(page.getString(R.string.basic_information)));
        assertFalse(AppRunner.visibleTexts(page).contains(page.getString(R.string.promo_code)));
    }

    /**
     * The login's mails show one after the other, each read credits its reward; a mail left unread
     * shows again at the next launch, a read one does not.
     */
    @Test
    public void theLoginsMailsShowInTurnAndAReadOneNotAgain() {
        page = runner.start(null);
        int coins = AppPrefs.getQuizCoin(page);
        int gems = AppPrefs.getQuizGem(page);

        // With no login extras set, the first mail rewards 50 coins and 5 gems.
        Dialog welcome = shownWith(ResourceIds.tv_mail_content);
        assertEquals("A gift to start with", mailText(welcome));
        assertEquals("50", ((TextView) welcome.findViewById(ResourceIds.tv_coin)).getText().toString());
        read(welcome);
        AppRunner.waitFor(() -> AppPrefs.getQuizCoin(page) == coins + 50 && !welcome.isShowing());
        assertEquals(gems + 5, AppPrefs.getQuizGem(page));
        Dialog tip = shownWith(ResourceIds.tv_mail_content);
        assertEquals("Right answers fill the first chest", mailText(tip));
        tip.cancel(); // the back key: left unread

        // A second launch: only the tip, which was left unread, shows again.
        page = runner.start(null);
        Dialog again = shownWith(ResourceIds.tv_mail_content);
        assertEquals("Right answers fill the first chest", mailText(again));
        read(again);
        // The tip credits 3 gems; the total is counted from the first launch's balance, so it
        // includes the welcome's 5.
        AppRunner.waitFor(() -> AppPrefs.getQuizGem(page) == gems + 5 + 3 && !again.isShowing());
        // The shown-dialogs list keeps dismissed dialogs too, so only ones still showing count.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(d -> d.isShowing() && d.findViewById(ResourceIds.tv_mail_content) != null));
    }

    private static String mailText(Dialog mail) {
        return ((TextView) mail.findViewById(ResourceIds.tv_mail_content)).getText().toString();
    }

    /** Taps the mail's OK, which reads it. */
    private static void read(Dialog mail) {
        View ok = mail.findViewById(ResourceIds.iv_mail_ok);
        // The mail's OK is either an image or a text view; whichever is visible is tapped.
        if (ok.getVisibility() != View.VISIBLE) {
            ok = mail.findViewById(ResourceIds.tv_mail_ok);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the OK button's debounce
        AppRunner.tap(ok);
    }

    /**
     * A player who registered on another device (a day ago or more): the app that hands over the
     * account starts this one, and the login answers with the given extras.
     */
    private QuizServer.User startHandedOver(String loginExtras) {
        QuizServer.User ann = runner.server.addUser("Ann");
        runner.server.loginExtras = JsonParser.parseString(loginExtras).getAsJsonObject();
        page = runner.startAs(ann);
        return ann;
    }

    @Test
    public void theChainShowsItsDialogsInOrderAndOneAskedForWhilePausedShowsOnResume() {
        startHandedOver("{'gems_multiplier': 0.5, 'target_package_name': 'app.new.quiz',"
                + " 'promotion_code': {'available': true, 'promotion_code': 'P1'}}");

        // Both chain dialogs use the same layout with errorText as the title, so the title tells
        // them apart.
        Dialog gcPromote = shownWith(ViewIds.errorText);
        assertEquals(page.getString(R.string.dialog_gc_promote_title), title(gcPromote));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // past the button's debounce
        // The hintText view is the button that closes this dialog; the next one shows only after
        // that.
        AppRunner.tap(gcPromote.findViewById(ViewIds.hintText));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(gcPromote.isShowing());
        Dialog endService = shownWith(ViewIds.errorText);
        assertEquals(page.getString(R.string.dialog_end_service_title), title(endService));

        // Paused, the promotion code offer that follows waits for onResume.
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(page);
        // Cancelled while paused, the dialog leaves the next one queued: the latest dialog stays
        // this one.
        endService.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(endService, ShadowDialog.getLatestDialog());
        // On resume the queued promotion code offer shows.
        instrumentation.callActivityOnResume(page);
        shownWith(ViewIds.promoCodeInput);
    }

    /**
     * With the server's setting the individual page offers the login bonus, whose row opens the
     * calendar: its first day is reached and its Quiz button shows the quiz tab; a login on the next
     * day reaches the second. (The chain's own calendar waits for a day the user didn't register on,
     * which Robolectric's 1970 clock for DateUtils.isToday doesn't give a handed-over account.)
     */
    @Test
    public void theLoginBonusCalendarsQuizButtonShowsTheQuizTabAndANextDaysLoginMovesIt() {
        QuizServer.User ann = startHandedOver("{}");
        Dialog calendar = openCalendar();
        // The images load asynchronously: day 1 is reached and day 2 is not yet.
        AppRunner.waitFor(() -> dayImage(calendar, ResourceIds.iv_day1) == DrawableIds.day_on_1
                && dayImage(calendar, ResourceIds.iv_day2) == DrawableIds.day_off_2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a look at the calendar
        AppRunner.tap(calendar.findViewById(ResourceIds.iv_home));
        AppRunner.waitFor(() -> !calendar.isShowing());
        // The Quiz button switched to the quiz tab: the level list shows and the individual menu
        // does not.
        assertTrue(page.homeFragment.requireView().findViewById(R.id.level_list).isShown());
        assertFalse(page.findViewById(R.id.menuContainer).isShown());

        // Moves the last login back one day, so the next start counts as the next day's login.
        ann.lastLogin = ann.lastLogin.minusDays(1); // the last login was yesterday
        page = runner.startAs(ann);
        Dialog next = openCalendar();
        AppRunner.waitFor(() -> dayImage(next, ResourceIds.iv_day2) == DrawableIds.day_on_2
                && dayImage(next, ResourceIds.iv_day3) == DrawableIds.day_off_3);
    }

    private Dialog openCalendar() {
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.waitFor(() -> page.findViewById(R.id.menuContainer).isShown());
        AppRunner.tapRow(page, R.string.continue_login_button);
        // The calendar is found by its close button.
        return shownWith(ResourceIds.iv_calendar_close);
    }

    /** The drawable a calendar image shows, also when scaled to fit (0 until it is loaded). */
    public static int dayImage(Dialog calendar, int id) {
        android.graphics.drawable.Drawable image = ((android.widget.ImageView) calendar.findViewById(id)).getDrawable();
        // Returns 0 when no bitmap is set yet, so a waitFor on a drawable id keeps polling.
        if (!(image instanceof android.graphics.drawable.BitmapDrawable)) {
            return 0;
        }
        android.graphics.Bitmap bitmap = ((android.graphics.drawable.BitmapDrawable) image).getBitmap();
        // A scaled bitmap is created from another one; the loop follows that chain back to the
        // bitmap decoded from a resource.
        while (shadowOf(bitmap).getCreatedFromBitmap() != null) {
            bitmap = shadowOf(bitmap).getCreatedFromBitmap();
        }
        return shadowOf(bitmap).getCreatedFromResId();
    }

    private static String title(Dialog dialog) {
        return ((TextView) dialog.findViewById(ViewIds.errorText)).getText().toString();
    }

    /** The dialog on screen that holds the view. */
    private static Dialog shownWith(int viewId) {
        // Dialogs are checked in the order they were shown, so if two show the view the first
        // wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(viewId) != null) {
                return dialog;
            }
        }
        // This does not wait, so callers must idle the looper first.
        throw new AssertionError("no dialog shows view " + viewId);
    }

    private static void enter(Dialog dialog, String code) {
        // 2 s of main-looper clock pass before each entry, so work the dialog posted, such as the
        // previous entry's result, has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        ((EditText) dialog.findViewById(ViewIds.promoCodeInput)).setText(code);
        AppRunner.tap(dialog.findViewById(ViewIds.checkButton));
        // Runs the check's result, so the toast and the failure image are set before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
