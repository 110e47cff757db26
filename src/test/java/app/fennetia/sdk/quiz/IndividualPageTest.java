/*
 * Tests the individual tab and the cash-out flow on a started main activity with AppRunner's
 * server. Each tap goes through tap, which first idles the main looper a second so the app's 600
 * ms tap filter lets it pass, then runs the queued work. Dialogs are found with dialogWith, which
 * waits for the newest shown dialog holding a given view. ShadowDialog.reset clears older dialogs
 * before a step whose dialog must be told apart from earlier ones. Results are read from visible
 * texts, AppPrefs, started intents, the server's call log and its user records.
 */
package app.fennetia.sdk.quiz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.fennetia.AppRunner;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.R;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.control.AvailableThemeControl;
import quizserver.QuizServer;

/** The individual page and cash out, from the app's start on the game-server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class IndividualPageTest {
    /**
     * Fresh per test; it owns the server and its users and is stopped in tearDown.
     */
    private AppRunner runner;
    /**
     * Replaced in tests that restart the app, as after giving the user dollars.
     */
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        // Starting the app before each test puts the user's id in AppPrefs, which tests use to
        // find the server's record.
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    private void openTab() {
        tap(page.findViewById(R.id.individualTab));
        // Opening counts as done once the tab's fragment is visible.
        AppRunner.waitFor(() -> page.individualFragment.isVisible());
    }

    /** Taps after a moment (the app's click listeners drop taps within 600 ms of the last). */
    private static void tap(View view) {
        // A second of clock is more than the 600 ms the listeners need between taps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        AppRunner.tap(view);
        // Idling after the tap runs what the tap posted, so the next line sees its effect.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The menu row titled so (a child of the page's menu container). */
    private View row(int title) {
        ViewGroup menu = page.findViewById(R.id.menuContainer);
        // Each child of the menu is a row; children without a title view are skipped.
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(R.id.row_title_text);
            if (text != null && text.getText().toString().equals(page.getString(title))) {
                return menu.getChildAt(i);
            }
        }
        // A missing row fails the test, so row(...) also works as an assertion.
        throw new AssertionError("no row " + page.getString(title));
    }

    /**
     * The last shown dialog on screen that holds the view (progress dialogs come and go before it;
     * the combat tab's rules may show over it once its friend list comes).
     */
    private static Dialog dialogWith(int viewId) {
        // Waits until such a dialog shows, then looks it up again to return it.
        AppRunner.waitFor(() -> shownWith(viewId) != null);
        return shownWith(viewId);
    }

    private static Dialog shownWith(int viewId) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        // Walks back from the newest shown dialog, so a later dialog holding the same view wins;
        // dismissed dialogs are skipped by isShowing.
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(viewId) != null) {
                return shown.get(i);
            }
        }
        return null;
    }

    private static String message(Dialog dialog) {
        // The message view of a SweetAlert dialog.
        return ((TextView) dialog.findViewById(cn.pedant.SweetAlert.R.id.content_text)).getText().toString();
    }

    private Intent nextStarted() {
        // Each call takes the next intent off Robolectric's queue of started activities, so a
        // second call sees a later start.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void theTabShowsNicknameUserCodeAndMenuRows() {
        openTab();
        List<String> texts = AppRunner.visibleTexts(page);
        // The failure message lists the texts, so a failing run shows what was on screen.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList(AppPrefs.getNickname(page), AppPrefs.getUsername(page),
                page.getString(R.string.basic_information), page.getString(R.string.sound_on),
                page.getString(R.string.contest_history), page.getString(R.string.cash_out_history),
                page.getString(R.string.contact_us), page.getString(R.string.privacy_policy_button))));
        // the theme row is built hidden; the rate row waits a day after registering
        assertFalse(texts.contains(page.getString(R.string.change_theme)));
        assertFalse(texts.contains(page.getString(R.string.give_us_star)));
    }

    @Test
    public void basicInformationSavesANewNicknameAndShowsTheErrors() {
        openTab();
        // An empty name shows the required error in the dialog and sends no request.
        Dialog dialog = editNickname("");
        assertEquals(page.getString(R.string.nickname_required), ((TextView) dialog.findViewById(R.id.nickname_error)).getText().toString());
        assertFalse(runner.server.calls.contains("user/set_basic_information"));

        ((EditText) dialog.findViewById(R.id.nickname_input)).setText("Alice");
        // With a name, the dialog saves it and the page's nickname text updates.
        tap(dialog.findViewById(ViewIds.confirm_button));
        TextView nickname = page.findViewById(R.id.nicknameText);
        AppRunner.waitFor(() -> nickname.getText().toString().equals("Alice"));

        // A name already held by a server user brings a dialog with welcome_back_message. A name
        // of spaces brings intro_message. Neither changes the shown nickname.
        runner.server.addUser("Bob");
        editNickname("Bob");
        assertEquals(page.getString(R.string.welcome_back_message), message(dialogWith(cn.pedant.SweetAlert.R.id.content_text)));
        editNickname("  ");
        assertEquals(page.getString(R.string.intro_message), message(dialogWith(cn.pedant.SweetAlert.R.id.content_text)));
        assertEquals("Alice", nickname.getText().toString());
    }

    /** Opens the profile dialog from the nickname, enters the name and confirms. */
    private Dialog editNickname(String name) {
        // Reset before opening, so dialogWith returns this profile dialog. Reset again before
        // confirming, so the caller's lookups see only dialogs shown after the confirm.
        ShadowDialog.reset();
        tap(page.findViewById(R.id.nicknameText));
        Dialog dialog = dialogWith(R.id.nickname_input);
        ((EditText) dialog.findViewById(R.id.nickname_input)).setText(name);
        ShadowDialog.reset();
        tap(dialog.findViewById(ViewIds.confirm_button));
        return dialog;
    }

    @Test
    public void theThemeDialogChangesTheTheme() {
        openTab();
        // what the (hidden) theme row does
        AvailableThemeControl.INSTANCE.start(page.individualFragment, page.getRetrofit(), null, null);
        Dialog dialog = dialogWith(R.id.theme_radio_group);
        RadioGroup themes = dialog.findViewById(R.id.theme_radio_group);
        // There is one radio button per theme and the first is disabled. Picking the third (index
        // 2) stores theme id 2.
        assertEquals(page.tabThemes.size(), themes.getChildCount());
        assertFalse(themes.getChildAt(0).isEnabled());
        themes.check(themes.getChildAt(2).getId());
        tap(dialog.findViewById(ViewIds.confirm_button));
        assertEquals(2, AppPrefs.getSelectedThemeId(page));
    }

    @Test
    public void menuRowsToggleSoundAndOpenTheirScreens() {
        openTab();
        // Tapping the sound row turns sound off and renames the row.
        tap(row(R.string.sound_on));
        assertFalse(AppPrefs.isSoundOn(page));
        // row throws when no row has the title, so this checks the new title.
        row(R.string.sound_off); // the row now reads "Sound off"

        tap(row(R.string.privacy_policy_button));
        // The privacy row starts a view intent for the stored policy URL.
        Intent privacy = nextStarted();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(AppPrefs.getPrivacyPolicyUrl(page), privacy.getDataString());

        // Registering a mail app for mailto: lets the contact row's send intent resolve.
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "mail.app";
        mailApp.activityInfo.name = "mail.app.Compose";
        shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:")), mailApp);
        tap(row(R.string.contact_us));
        // Contact us first asks through a dialog holding the logout_message view; its confirm
        // starts the send.
        tap(dialogWith(R.id.logout_message).findViewById(ViewIds.confirm_button));
        assertEquals(Intent.ACTION_SENDTO, nextStarted().getAction());

        tap(row(R.string.contest_history));
        assertTrue(page.getCurrentFragment() instanceof ContestHistoryListFragment);
        // Back from the history list returns to the tab, so the next row can be found.
        tap(page.getCurrentFragment().requireView().findViewById(ViewIds.backButton));
        tap(row(R.string.cash_out_history));
        assertTrue(page.getCurrentFragment() instanceof CashOutHistoryFragment);
        // The user has no cash-outs yet, so the history shows its empty text.
        AppRunner.waitFor(() -> page.findViewById(R.id.cashOutHistoryEmptyText).isShown());
    }

    /**
     * In a level the dollar banner shows (the server's show_dollar_in_game); with the dollars of
     * the login it files a request, below the minimum it offers no form, and Top, before any
     * answer, leads back to the list with the tab bar.
     */
    @Test
    public void cashOutFilesARequestThatTheHistoryListsAndItsAddressCanBeModified() {
        // elsewhere the user won $30: the next start brings it
        runner.server.users().get(AppPrefs.getUserId(page)).dollar = 30f;
        // Restarting makes the login bring the $30 the server record now holds.
        page = runner.start(null);
        AppRunner.tapLevel(page, "Geography 1");
        View banner = page.findViewById(R.id.c_total_gota);
        TextView choice = page.findViewById(R.id.choice_1);
        // The banner and a filled choice show once the level's question has loaded.
        AppRunner.waitFor(() -> banner.isShown() && choice.isShown() && choice.getText().length() > 0);
        tap(banner);
        // The banner's dialog offers cash out, and its button opens the request form.
        tap(dialogWith(ResourceIds.iv_cash_out).findViewById(ResourceIds.iv_cash_out));
        Dialog form = dialogWith(ResourceIds.tv_send);
        ((Spinner) form.findViewById(ResourceIds.spinner_cash_out)).setSelection(5); // $30
        // Every field but the address gets a value.
        for (int field : new int[]{ResourceIds.et_name, ResourceIds.et_phone, ResourceIds.et_mail, ResourceIds.et_zip}) {
            ((EditText) form.findViewById(field)).setText("x");
        }
        tap(form.findViewById(ResourceIds.tv_send));
        // Without an address the form shows its hint and sends no request.
        assertTrue(form.findViewById(ResourceIds.tv_hint).isShown());
        assertFalse(runner.server.calls.contains("quiz/cash_out"));
        ((EditText) form.findViewById(ResourceIds.et_address)).setText("1 Main St");
        tap(form.findViewById(ResourceIds.tv_send));
        // With the address, the request goes out and its reply sets the stored dollars to 0.
        AppRunner.waitFor(() -> AppPrefs.getQuizDollar(page) == 0f);
        // The dialog closed here is the newest shown one with a positive button.
        tap(((android.app.AlertDialog) dialogWith(android.R.id.button1)).getButton(Dialog.BUTTON_POSITIVE));

        ShadowDialog.reset();
        tap(banner);
        // With no dollars left the cash-out button is gone; the minimum dialog that shows instead
        // is then closed.
        assertEquals(View.GONE, dialogWith(ResourceIds.iv_cash_out).findViewById(ResourceIds.iv_cash_out).getVisibility());
        tap(dialogWith(ResourceIds.iv_min_cash_out_close).findViewById(ResourceIds.iv_min_cash_out_close));
        // Top, tapped before any answer, leads back to the level list with the tab bar.
        tap(page.findViewById(R.id.top_button));
        openTab();
        tap(row(R.string.cash_out_history));
        // The request filed above is listed as pending.
        AppRunner.waitFor(() -> AppRunner.visibleTexts(page).contains(page.getString(R.string.cash_out_status_pending)));
        // the row carries the request's day
        assertTrue(AppRunner.visibleTexts(page).contains(new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date())));
        ShadowDialog.reset();
        // Tapping the row opens the request's form again for its address.
        tap(((ViewGroup) page.findViewById(R.id.cashOutHistoryRecyclerView)).getChildAt(0));
        Dialog record = dialogWith(ResourceIds.tv_send);
        ((EditText) record.findViewById(ResourceIds.et_address)).setText("2 Side St");
        tap(record.findViewById(ResourceIds.tv_send));
        // The new address is sent, and the server's first cash-out record then holds it.
        AppRunner.waitFor(() -> runner.server.calls.contains("quiz/update_cash_out_shipping_address"));
        assertEquals("2 Side St", runner.server.users().get(AppPrefs.getUserId(page)).cashOuts.get(0)
                .getAsJsonObject().get("street_address").getAsString());
    }

    @Test
    public void twitterConnectFailsThroughTheStandInAndThePageSaysSo() {
        // The app's info is marked debuggable before the tab opens. The connect button then shows
        // the failure toast and sends no request.
        page.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        openTab();
        tap(page.findViewById(R.id.twitterButton));
        assertEquals(page.getString(R.string.twitter_connect_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(runner.server.calls.contains("user/twitter_connect_v4"));
    }

    /** Another tab, tapped over a page stacked on this one, takes that page away: back then brings no page over the new tab. */
    @Test
    public void aTabTappedOverAStackedPageLeavesNoneForBack() {
        openTab();
        tap(row(R.string.contest_history));
        assertTrue(page.getCurrentFragment() instanceof ContestHistoryListFragment);
        // The gem store tab is tapped while the contest history list is stacked on the individual
        // tab.
        tap(page.findViewById(R.id.gemStoreTab));
        // the back key
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        // After back, the individual tab's page must not be visible.
        assertFalse(page.individualFragment.isVisible());
    }

    /**
     * The profile sends the age of the birth year picked, none while the prompt row stays, and
     * shows that year again when it opens.
     */
    @Test
    public void theProfileSendsTheAgeOfTheBirthYearPicked() {
        openTab();
        // The server's record for this user; its age stays -1 while the profile's year is left at
        // its prompt row.
        QuizServer.User me = runner.server.users().get(AppPrefs.getUserId(page));
        editNickname("Alice");
        AppRunner.waitFor(() -> ((TextView) page.findViewById(R.id.nicknameText)).getText().toString().equals("Alice"));
        assertEquals(-1, me.age);

        // A year 30 before this one, so the age the app sends is 30.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 30);
        tap(page.findViewById(R.id.nicknameText));
        Dialog dialog = dialogWith(R.id.age_spinner);
        Spinner years = dialog.findViewById(R.id.age_spinner);
        // Selects the spinner entry equal to that year.
        for (int i = 0; i < years.getCount(); i++) {
            if (years.getItemAtPosition(i).equals(year)) {
                years.setSelection(i);
            }
        }
        tap(dialog.findViewById(ViewIds.confirm_button));
        AppRunner.waitFor(() -> me.age == 30);

        ShadowDialog.reset();
        tap(page.findViewById(R.id.nicknameText));
        // Reopened, the profile shows the year the age was saved from.
        assertEquals(year, ((Spinner) dialogWith(R.id.age_spinner).findViewById(R.id.age_spinner)).getSelectedItem());
    }
}
