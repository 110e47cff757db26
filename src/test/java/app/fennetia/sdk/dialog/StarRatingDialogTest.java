package app.fennetia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.fennetia.AppRunner;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ViewIds;
import quizserver.QuizServer;

/**
 * The five-star dialog from the individual page's rate row, which shows a day after registering
 * with the server's setting: 5 stars goes to the store, 4 (a quiz app's low tier) to a feedback mail.
 */
@RunWith(RobolectricTestRunner.class)
public class StarRatingDialogTest {
    /**
     * Indexed by star count minus one.
     */
    private static final int[] STARS = {ViewIds.uiDialogStar0, ViewIds.uiDialogStar1, ViewIds.uiDialogStar2,
            ViewIds.uiDialogStar3, ViewIds.uiDialogStar4};
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // A player who registered on another device: the app that hands over the account starts this one.
        QuizServer.User ann = runner.server.addUser("Ann");
        page = runner.startAs(ann);
        // Clears what startup launched, so getNextStartedActivity in rate returns only what the
        // positive button started.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /**
     * Opens the dialog from the rate row, which asks its question, taps the given star count, whose
     * reply and button label the server's texts give, and the positive button; returns what was started.
     */
    private Intent rate(int stars) {
        AppRunner.tap(page.findViewById(R.id.individualTab));
        AppRunner.waitFor(() -> page.findViewById(R.id.menuContainer).isShown());
        AppRunner.tapRow(page, R.string.give_us_star);
        // The rate row's dialog must be the most recently shown one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof StarRatingDialog);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TextView positive = dialog.findViewById(ViewIds.uiDialogPositiveButton);
        // The positive button stays hidden until a star is tapped.
        assertFalse(positive.isShown());
        assertEquals("Do you enjoy Quiz?", text(dialog, ViewIds.uiDialogTitle));
        assertEquals("Tap a star to rate it", text(dialog, ViewIds.uiDialogReply));
        AppRunner.tap(dialog.findViewById(STARS[stars - 1]));
        assertTrue(positive.isShown());
        assertEquals(stars == 5 ? "Thank you! Rate it in the store?" : "Tell us what to make better",
                text(dialog, ViewIds.uiDialogReply));
        assertEquals(stars == 5 ? "Rate" : "Send feedback", positive.getText().toString());
        shadowOf(Looper.getMainLooper()).idle(); // laid out, as the user sees it
        AppRunner.tap(positive);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        // This is null if the button started nothing.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        Intent started = rate(5);
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        // The store link is built from the app's own package name.
        assertEquals("market://details?id=" + page.getPackageName(), started.getDataString());
    }

    @Test
    public void fourStarsOpenAFeedbackMail() {
        // Makes the package manager resolve a mailto: SENDTO intent to a mail app; the feedback
        // button is then expected to start exactly that intent.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        Intent started = rate(4);
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:", started.getDataString());
    }
}
