/*
 * Builds the app's modal dialogs through static factory methods. Each method configures a
 * SweetAlertDialog, most often the MySweetAlertDialog subtype, and returns it without showing it,
 * so the caller decides when to call show(). Most methods take the MainPageV4Activity, and their
 * button handlers call back into it, its fragments or controllers, or singleton controls, often
 * logging an analytics event when the dialog is built or a button is clicked. Some dialogs chain
 * into one another. The user-info check opens either the update-user-info dialog or the message
 * dialog with the server reply. The update dialog then opens the result dialog, whose OK button
 * finishes login on the activity. Shared state is limited to AppPrefs reads and writes and the
 * public birthYearOptions array used by the profile spinner.
 */
package app.fennetia.sdk.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import app.fennetia.sdk.DrawableRes2;
import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.PluralIds;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.StringIds;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.adapter.LevelAdapter2;
import app.fennetia.sdk.adapter.QuizChooseAdapter;
import app.fennetia.sdk.control.CheckUserInfoControl;
import app.fennetia.sdk.control.QuizPurchaseLevelControl;
import app.fennetia.sdk.control.Task;
import app.fennetia.sdk.control.UpdateUserInfoControl;
import app.fennetia.sdk.quiz.CombatQuestionFragment;
import app.fennetia.sdk.quiz.ContestFragment;
import app.fennetia.sdk.quiz.IndividualPageV4Fragment;
import app.fennetia.sdk.quiz.QuizFragment;
import app.fennetia.sdk.result.AvailableThemeResult;
import app.fennetia.sdk.result.Treasure;
import app.fennetia.sdk.result.UserGetBasicInformationResult;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Every member is static and no instance state is kept, so each call inflates fresh views and
 * builds a fresh dialog that shares nothing with earlier ones.
 */
public class DialogFactory2 {

    /**
     * Gives the first and last rows of the profile age spinner. Index 0 is the prompt row, whose
     * selection is saved as age -1. Index 1 is appended after the year 1952. The array is public
     * and not final, so a change made elsewhere affects every profile dialog built afterwards.
     */
    public static String[] birthYearOptions = {"Please select", "before 1952"};

    /**
     * Returns a warning-type dialog with its message area hidden and a 20-unit content text size.
     * No text or click listener is set here, so the caller supplies them before showing it.
     */
    public static SweetAlertDialog createProgressDialog(Context context) {
        MySweetAlertDialog pDialog2 = new MySweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
        pDialog2.hideMessage();
        pDialog2.setContentTextSize(20);
        pDialog2.setConfirmBackgroundResource(DrawableRes2.confirmBackground);

        return pDialog2;
    }

    /**
     * Asks for the user's age when AppPrefs says it is needed, then checks it with
     * CheckUserInfoControl. On a "SUCCESS" status it opens the update-user-info dialog carrying
     * the checked age. On any other status it opens a plain message dialog showing the server
     * reply.
     */
    public static SweetAlertDialog createCheckUserInfoDialog(MainPageV4Activity activity) {
        MySweetAlertDialog pDialog2 = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        // The layout is inflated with no parent and is only attached as the dialog content further
        // down, so the lookups that follow read views from this detached tree.
        View dialogContent = inflater.inflate(LayoutRes.user_info_layout, null);
        TextView messageText = (TextView) dialogContent.findViewById(ViewIds.message_text);
        EditText ageInput = (EditText) dialogContent.findViewById(ViewIds.age_input);
        ImageView avatarImage = (ImageView) dialogContent.findViewById(ViewIds.avatar_image);
        ProgressBar progressBar = (ProgressBar) dialogContent.findViewById(ViewIds.progress_bar);

        messageText.setText(HtmlCompat.fromHtml(AppPrefs.getUserInfoString(activity), HtmlCompat.FROM_HTML_MODE_COMPACT));
        // The prompt is HTML taken from prefs. Setting LinkMovementMethod is what makes the links
        // inside it respond to taps.
        messageText.setMovementMethod(LinkMovementMethod.getInstance());
        // The input is hidden when no age is needed. The confirm handler re-reads the same flag at
        // click time rather than using this visibility.
        if(AppPrefs.isUserInfoNeeded(activity))
            ageInput.setVisibility(View.VISIBLE);
        else
            ageInput.setVisibility(View.GONE);

        String imageUrl = AppPrefs.getUserInfoImg(activity);
        // A null or empty URL skips the Picasso load, so the avatar keeps whatever the layout
        // gives it.
        if(imageUrl != null && !imageUrl.equals("")) {
            Picasso.get().load(imageUrl).placeholder(DrawableRes2.avatarPlaceholder).into(avatarImage);
        }

        // When an age is needed, the typed text must parse as an int. Input such as "" or "12a"
        // throws NumberFormatException; the field is reset to "0" and the handler returns with the
        // dialog still open. Pressing confirm again then sends age 0.
        pDialog2.setConfirmButton(StringIds.confirm, (dialog1) -> {
            if(AppPrefs.isUserInfoNeeded(activity)) {
                int age;
                try {
                    age = Integer.parseInt(ageInput.getText().toString());
                } catch (NumberFormatException e) {
                    ageInput.setText("0");
                    return;
                }

                // These tasks toggle the progress bar inside this dialog while the check runs.
                // INVISIBLE keeps the bar's space in the layout, so the dialog does not change
                // size when it hides.
                Task showProgress = () -> progressBar.setVisibility(View.VISIBLE);
                Task hideProgress = () -> progressBar.setVisibility(View.INVISIBLE);

                // The callback receives the age that was checked and passes it on to the update
                // dialog. This dialog is dismissed before either follow-up dialog is shown. A null
                // status is treated as a failure. The lambda returns null because the callback
                // type expects a return value.
                CheckUserInfoControl.INSTANCE.start(activity, showProgress, hideProgress, age, (checkedAge, result) -> {
                    pDialog2.dismissWithAnimation();
                    if(result.getStatus() != null && result.getStatus().equals("SUCCESS")) {
                        DialogFactory2.createUpdateUserInfoDialog(activity, result.getReply_string(), checkedAge).show();
                    } else {
                        DialogFactory2.createMessageDialog(activity, result.getReply_string()).show();
                    }
                    return null;
                });
            } else {
                // With no age required, confirm simply closes the dialog without contacting the
                // server.
                pDialog2.dismissWithAnimation();
            }
        });
        pDialog2.setCancelButton(StringIds.cancel, sweetAlertDialog -> pDialog2.dismissWithAnimation());
        // Only touches outside the dialog are blocked here. The cancel button remains a way to
        // close it without running the check.
        pDialog2.setCanceledOnTouchOutside(false);
        pDialog2.setContentView(dialogContent);

        return pDialog2;
    }

    /**
     * The success flag only picks the icon type. Both outcomes run onPrepareLoginDone and then
     * switch to the quiz tab when OK is pressed. Because the dialog is not cancelable, that button
     * is the only way out, so those two calls are not skipped.
     */
    public static SweetAlertDialog createResultDialog(MainPageV4Activity activity, boolean success, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, success ? SweetAlertDialog.SUCCESS_TYPE : SweetAlertDialog.ERROR_TYPE);
        dialog.setContentText(message);
        dialog.setConfirmButton(StringIds.ok, sweetAlertDialog -> {
            sweetAlertDialog.dismissWithAnimation();
            activity.onPrepareLoginDone();
            activity.switchToQuizTab();
        });
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Records in AppPrefs that this dialog has been shown, and logs its event, as soon as it is
     * built, even if the caller never shows it. The text shows prizeGiven as the amount to
     * collect.
     */
    public static MySweetAlertDialog createFirstTreasureDialog(MainPageV4Activity activity, int prizeGiven) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        AppPrefs.setHasShownTreasureFirstGetDollarDialog(activity, true);
        activity.logEvent("see_dialog_treasure_first_get_dollar", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        // The special image is used only when the activity holds two or more treasures. Otherwise
        // the image is left as the dialog type's default.
        if(activity.getTreasures().size() >= 2)
            dialog.setCustomImage(DrawableRes2.firstTreasureImage);
        if(AppPrefs.isLuckyQuizUsApp(activity)) {
            dialog.setTitle("Congrats!");
        }
        // The flags are checked in order, so an app with both flags set gets this Japanese text
        // together with the English title set above. An app with neither flag gets no content
        // text. For example, with prizeGiven 100 the English text reads "Accumulate $100 to redeem
        // a $100 gift card".
        if(AppPrefs.isAnyQuizApp(activity)) {
            dialog.setContentText("ツイてる〜！初当選おめでとう！<br><br>" +
                    "\u00A5" + prizeGiven + " 貯まると amazon ギフトカードと引き換えられるよ！<br><br>" +
                    "毎日ログインして沢山のルビーの宝箱を開けよう<br>");
        } else if (AppPrefs.isLuckyQuizUsApp(activity)) {
            dialog.setContentText("Congrats on your first win! You're so lucky!!<br><br>" +
                    "Accumulate $"+prizeGiven+" to redeem a $"+prizeGiven+" gift card\uD83D\uDCB0<br><br>" +
                    "Come back every day to open more ruby chests!<br>");
        }
        dialog.setConfirmButton(activity.getString(StringIds.got_it), sweetAlertDialog -> dialog.dismissWithAnimation());
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows the rule text and small image of the treasure at index pos. Events are logged through
     * FirebaseAnalytics directly rather than through activity.logEvent, once when the dialog is
     * built and again when the close button is pressed.
     */
    public static MySweetAlertDialog createTreasureRuleDialog(MainPageV4Activity activity, int pos) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        // pos must be a valid index into the treasures list.
        Treasure treasure = activity.getTreasures().get(pos);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        Bundle bundle = new Bundle();
        firebaseAnalytics.logEvent("see_treasure_rule_dialog", bundle);
        dialog.setCustomWidth((int) ViewUtils.dpToPx(activity, 320));
        // The rule text depends on whether the activity reports the JP server, so the same
        // treasure can show different rules.
        dialog.setContentText(treasure.getRule(activity, activity.isJpServer()));
        dialog.setCustomImage(treasure.getResId().getSmallImage());
        // Only types 0, 1 and 2 get a matching confirm background. Any other type keeps the
        // button's default background.
        if(treasure.getType() == 0)
            dialog.setConfirmBackgroundResource(DrawableRes2.treasureIcon0);
        else if(treasure.getType() == 1)
            dialog.setConfirmBackgroundResource(DrawableRes2.treasureIcon1);
        else if(treasure.getType() == 2)
            dialog.setConfirmBackgroundResource(DrawableRes2.treasureIcon2);
        dialog.setConfirmButton(StringIds.close, sweetAlertDialog -> {
            firebaseAnalytics.logEvent("click_ok_treasure_rule_dialog", new Bundle());
            dialog.dismissWithAnimation();
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Edits the nickname and age shown on the profile. On confirm, it passes them, together with
     * the unchanged gender from result, to the individual fragment captured when the dialog was
     * built.
     */
    public static MySweetAlertDialog createProfileEditDialog(MainPageV4Activity activity, UserGetBasicInformationResult result) {
        IndividualPageV4Fragment fragment = activity.individualFragment;
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(LayoutRes.profile_edit_layout, null);
        dialog.setContentView(dialogContent);

        dialog.setTitleText(activity.getString(StringIds.profile_title));

        EditText nicknameInput = (EditText) dialogContent.findViewById(ViewIds.nickname_input);
        TextView nicknameErrorLabel = (TextView) dialogContent.findViewById(ViewIds.nickname_error);
        // Names starting with "guest", such as "guest123", are not copied into the field. The user
        // must type a real nickname, because an empty field is rejected on confirm.
        if(!result.getNickname().startsWith("guest"))
            nicknameInput.setText(result.getNickname());

        Spinner ageSpinner = (Spinner) dialogContent.findViewById(ViewIds.age_spinner);
        // Birth years from 18 years ago down to 1952
        List<String> list = new ArrayList<>();
        // The resulting rows are the prompt, then years in descending order, then the "before
        // 1952" row. In 2024 this gives rows 1 to 55 for 2006 to 1952, row 56 for "before 1952",
        // and 57 rows in total.
        list.add(birthYearOptions[0]);
        // The year comes from the device calendar, so the year range and the age conversion both
        // shift with the device clock.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        int thisYearMinusAge = thisYear - 18;
        for(int currentYear = thisYearMinusAge; currentYear >= 1952; currentYear--) {
            list.add(String.valueOf(currentYear));
        }
        list.add(birthYearOptions[1]);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        ageSpinner.setAdapter(dataAdapter);
        // Age -1 is the value the confirm handler saves for the prompt row, so an unset age leaves
        // the spinner on row 0.
        if(result.getAge() != -1) {
            // Worked example: in 2024, thisYearMinusAge is 2006, so age 30 means birth year 1994
            // and row 2006 - 1994 + 1 = 13. The confirm handler uses the same mapping in the other
            // direction, so a stored age chosen from this spinner maps back to the same row.
            int position = thisYearMinusAge - (thisYear - result.getAge()) + 1;
            // An age that no row gives, such as one stored by an earlier version, leaves the
            // prompt row.
            if(position > 0 && position < list.size())
                ageSpinner.setSelection(position);
        }

        dialog.setContentText(activity.getString(StringIds.confirm));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Only an exactly empty string is rejected; the text is not trimmed, so whitespace
                // passes. On rejection the error label is shown and the dialog stays open.
                if (nicknameInput.getText().toString().equals("")) {
                    String errorMessage = activity.getString(StringIds.nickname_required);
                    nicknameErrorLabel.setVisibility(View.VISIBLE);
                    nicknameErrorLabel.setText(errorMessage);
                } else {
                    String nickname = nicknameInput.getText().toString();
                    // This reverses the mapping used to preselect the row. Row 0 ("Please
                    // select") yields -1, meaning no age is stored.
                    int position = ageSpinner.getSelectedItemPosition();
                    // The last row yields an age as well. In 2024, row 56 gives 2024 - (2006 - 56
                    // + 1) = 2024 - 1951 = 73.
                    int age = position == 0 ? -1 : thisYear - (thisYearMinusAge - position + 1);
                    fragment.updateBasicInformation(nickname, result.getGender(), age);
                    dialog.dismissWithAnimation();
                }
            }
        });
        // Only the cancel button's label is set here; no cancel listener is attached in this
        // method.
        dialog.setCancelText(activity.getString(StringIds.save));
        // Because the dialog is not cancelable, a back press or an outside touch does not close
        // it. Only the buttons do.
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Shows the intro text in a dialog that cannot be cancelled. Confirm dismisses it and then
     * asks the individual fragment, read from the activity at click time, to fetch the basic
     * information.
     */
    public static SweetAlertDialog createIntroDialog(MainPageV4Activity activity) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

        dialog.setTitleText(activity.getString(StringIds.intro_title));
        dialog.setContentText(activity.getString(StringIds.intro_message));
        dialog.setContentTextSize(16);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                activity.individualFragment.fetchBasicInformation();
            }
        });

        return dialog;
    }

    /**
     * Invites the user to challenge opponentName. Confirm logs the click and hands every argument
     * unchanged to combatController.tryStartCombat; the dialog does no checks of its own, not even
     * on isUnavailable.
     */
    public static MySweetAlertDialog createChallengePlayerDialog(MainPageV4Activity activity, String opponentName, int opponentId, int combatId, boolean isUnavailable) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        activity.logEvent("see_dialog_challenge_player_combat", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.setCustomImage(DrawableRes2.challengeImage);
        dialog.setTitle(activity.getString(StringIds.challenge_title));
        // The challenge_message resource must hold one placeholder that accepts the opponent's
        // name string.
        dialog.setContentText(String.format(Locale.getDefault(), activity.getString(StringIds.challenge_message), opponentName));
        dialog.setConfirmBackgroundResource(DrawableRes2.challengeConfirmBackground);
        dialog.setConfirmButton(StringIds.ok_label, sweetAlertDialog -> {
            activity.logEvent("click_ok_dialog_challenge_player_combat", new Bundle());
            activity.combatController.tryStartCombat(opponentId, combatId, isUnavailable, opponentName);
            sweetAlertDialog.dismissWithAnimation();
        });
        dialog.setCancelButton(StringIds.challenge_cancel, SweetAlertDialog::dismissWithAnimation);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Lists one radio button per tab theme and enables only those whose index appears in
     * availableThemeResult. Confirm switches the activity to the checked theme if it differs from
     * the theme saved in prefs.
     */
    public static MySweetAlertDialog createThemeChoiceDialog(MainPageV4Activity activity, IndividualPageV4Fragment fragment, AvailableThemeResult availableThemeResult) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(LayoutRes.theme_choice_layout, null);
        RadioGroup themeRadioGroup = (RadioGroup) dialogContent.findViewById(ViewIds.theme_radio_group);

        dialog.setTitleText(activity.getString(StringIds.theme_title));
        dialog.setConfirmText(activity.getString(StringIds.ok_label));

        Set<Integer> availableThemeIds = new HashSet<>();
        // One radio button per theme of tabThemes; index i is the theme id.
        int allThemeCount = activity.tabThemes.size();
        int currentThemeId = AppPrefs.getSelectedThemeId(activity);
        // The server sends theme ids as strings. Each one must parse as an int, or building the
        // dialog throws NumberFormatException. Duplicates collapse in the set.
        for(int i=0;i<availableThemeResult.getThemes().size();i++) {
            availableThemeIds.add(Integer.parseInt(availableThemeResult.getThemes().get(i)));
        }

        for(int i=0;i<allThemeCount;i++) {
            RadioButton themeRadioButton = new RadioButton(activity);
            themeRadioButton.setTextSize(20);
            if(availableThemeIds.contains(i)) {
                themeRadioButton.setText(activity.tabThemes.get(i).getName());
            } else {
                // Unavailable themes stay listed but are disabled and labelled with the
                // coming-soon suffix, so they cannot be picked.
                themeRadioButton.setEnabled(false);
                themeRadioButton.setText(activity.tabThemes.get(i).getName() + " " + activity.getString(StringIds.coming_soon));
            }
            // The tag stores the theme index that the confirm handler reads back, so the index
            // does not depend on the button's generated view id.
            themeRadioButton.setTag(i);
            // RadioGroup assigns an id to a child that has none when it is added, so addView must
            // come before the check call below, which looks the button up by that id.
            themeRadioGroup.addView(themeRadioButton);

            if(i == currentThemeId)
                themeRadioGroup.check(themeRadioButton.getId());
        }

        dialog.setContentView(dialogContent);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // This reads the theme index stored in the checked RadioButton's tag. With no
                // button checked, the current theme is kept.
                View checkedButton = themeRadioGroup.findViewById(themeRadioGroup.getCheckedRadioButtonId());
                int selectedTheme = checkedButton == null ? currentThemeId : (Integer) checkedButton.getTag();

                // Do nothing if selected theme is the same
                if(selectedTheme != currentThemeId) {
                    activity.changeTheme(selectedTheme);
                }

                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Compares the stored quiz coins with hintCoin at click time. With too few coins it only shows
     * a toast. Otherwise it marks the activity's contest as purchased and swaps in a new
     * ContestFragment. The dialog is dismissed in both cases.
     */
    public static SweetAlertDialog createPurchaseDialog(MainPageV4Activity activity, int hintCoin) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        dialog.setTitleText(activity.getString(StringIds.purchase_title));
        // hintCoin is passed twice: once to pick the plural form and once to fill the number. For
        // example, 1 selects the singular form and 5 the plural form.
        dialog.setContentText(activity.getResources().getQuantityString(PluralIds.level_questions, hintCoin, hintCoin));
        dialog.setConfirmText(activity.getResources().getString(StringIds.purchase));
        dialog.setCancelText(activity.getResources().getString(StringIds.cancel_purchase));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if(AppPrefs.getQuizCoin(activity) < hintCoin) {
                    Toast.makeText(activity, StringIds.not_enough_gems, Toast.LENGTH_SHORT).show();
                } else {
                    activity.contest.has_purchased = true;
                    activity.setFragment(new ContestFragment());
                }
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Uses the caller's message as the title and hintCoin for the cost text. With enough coins,
     * confirm hands the level at pos in the given LevelAdapter2 to QuizPurchaseLevelControl. The
     * dialog closes whether or not the purchase was attempted.
     */
    public static SweetAlertDialog createQuizLevelPurchaseDialog(MainPageV4Activity activity, LevelAdapter2 adapter, int isAd, int hintCoin, int pos, String message) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        String title = activity.getResources().getString(StringIds.unused_title);
        dialog.setTitleText(message);

        dialog.setContentText(activity.getResources().getQuantityString(PluralIds.level_questions, hintCoin, hintCoin));
        dialog.setConfirmText(activity.getResources().getString(StringIds.purchase));
        dialog.setCancelText(activity.getResources().getString(StringIds.cancel_purchase));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if(AppPrefs.getQuizCoin(activity) < hintCoin) {
                    Toast.makeText(activity, StringIds.not_enough_gems, Toast.LENGTH_SHORT).show();
                } else {
                    Task showProgress = new Task() {
                        @Override
                        public void run() {

                        }
                    };
                    Task hideProgress = new Task() {
                        @Override
                        public void run() {

                        }
                    };

                    // isAd, the adapter and pos are passed through unchanged, so the purchase
                    // applies to the row the caller chose.
                    QuizPurchaseLevelControl.INSTANCE.purchaseLevelForLevelAdapter(activity, activity.getRetrofit(), showProgress, hideProgress, isAd, adapter, pos);
                }
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }
    /**
     * Works like the level purchase dialog, but targets a QuizChooseAdapter row through its view
     * holder and calls purchaseLevel instead.
     */
    public static SweetAlertDialog createQuizChoosePurchaseDialog(MainPageV4Activity activity, QuizChooseAdapter adapter, int isAd, int hintCoin, QuizChooseAdapter.ViewHolderOld viewHolder, String message) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        String title = activity.getResources().getString(StringIds.unused_title);
        dialog.setTitleText(message);

        dialog.setContentText(activity.getResources().getQuantityString(PluralIds.level_questions, hintCoin, hintCoin));
        dialog.setConfirmText(activity.getResources().getString(StringIds.purchase));
        dialog.setCancelText(activity.getResources().getString(StringIds.cancel_purchase));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                if(AppPrefs.getQuizCoin(activity) < hintCoin) {
                    Toast.makeText(activity, StringIds.not_enough_gems, Toast.LENGTH_SHORT).show();
                } else {
                    // The unlock number is hidden on the row as soon as confirm is accepted,
                    // before the purchase request has returned.
                    adapter.hideUnlockNumber(viewHolder);
                    Task showProgress = new Task() {
                        @Override
                        public void run() {

                        }
                    };
                    Task hideProgress = new Task() {
                        @Override
                        public void run() {

                        }
                    };

                    QuizPurchaseLevelControl.INSTANCE.purchaseLevel(activity, adapter, activity.getRetrofit(), showProgress, hideProgress, isAd);
                }
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Shows a single message with an OK button. Because the dialog is not cancelable, OK is the
     * only way to close it.
     */
    public static SweetAlertDialog createMessageDialog(MainPageV4Activity activity, String message) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        dialog.setContentText(message);
        dialog.setConfirmButton(StringIds.ok, sweetAlertDialog -> dialog.dismissWithAnimation());
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Confirms the age already checked by the previous dialog. Pressing OK closes this dialog and
     * sends the age with UpdateUserInfoControl while a separate progress dialog is shown. The
     * reply then opens the result dialog, which is a success only when the status is exactly
     * "SUCCESS"; a null status counts as a failure.
     */
    public static SweetAlertDialog createUpdateUserInfoDialog(MainPageV4Activity activity, String message, int age) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        dialog.setContentText(message);
        dialog.setConfirmButton(StringIds.ok, sweetAlertDialog -> {
            dialog.dismissWithAnimation();

            // A new ProgressDialog is created on each OK press; the tasks built below show and
            // dismiss that same instance around the request.
            ProgressDialog progressDialog = ProgressDialogs.createProgressDialog(activity);
            Task showProgress = () -> progressDialog.show();
            Task hideProgress = () -> progressDialog.dismiss();

            UpdateUserInfoControl.INSTANCE.start(activity, showProgress, hideProgress, age, result -> {
                if(result.getStatus() != null && result.getStatus().equals("SUCCESS")) {
                    DialogFactory2.createResultDialog(activity, true, result.getReply_string()).show();
                } else {
                    DialogFactory2.createResultDialog(activity, false, result.getReply_string()).show();
                }
                return null;
            });
        });
        dialog.setCancelButton(StringIds.cancel, sweetAlertDialog -> dialog.dismissWithAnimation());
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Collects a friend id and passes the raw text, which may be empty, to activity.addFriend. The
     * click event is logged after the dialog has been dismissed.
     */
    public static MySweetAlertDialog createAddFriendDialog(MainPageV4Activity activity) {
        MySweetAlertDialog pDialog2 = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(LayoutRes.add_friend_layout, null);
        pDialog2.setContentView(dialogContent);

        activity.logEvent("see_dialog_combat_add_friend", new Bundle());

        pDialog2.setTitle(activity.getString(StringIds.add_friend_title));
        TextView addFriendLabel = (TextView) dialogContent.findViewById(ViewIds.add_friend_label);
        EditText friendIdInput = (EditText) dialogContent.findViewById(ViewIds.friend_id_input);
        // Tapping the label pastes the clipboard text into the id field, with taps debounced by
        // ViewUtils. A null clipboard result leaves the field unchanged.
        ViewUtils.setDebouncedClickListener(addFriendLabel, triggerView -> {
            String clipboardText = ViewUtils.getClipboardText(activity);
            if(clipboardText != null)
                friendIdInput.setText(clipboardText);
        });
        pDialog2.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        pDialog2.setConfirmButton(activity.getString(StringIds.confirm), sweetAlertDialog -> {
            activity.addFriend(friendIdInput.getText().toString());
            pDialog2.dismissWithAnimation();
            activity.logEvent("click_ok_dialog_combat_add_friend", new Bundle());
        });
        pDialog2.setCancelButton(activity.getString(StringIds.add_friend_cancel), sweetAlertDialog -> pDialog2.dismissWithAnimation());
        pDialog2.setCanceledOnTouchOutside(false);

        return pDialog2;
    }

    /**
     * Explains the combat rules. Confirm closes this dialog and then asks the combat controller to
     * show the challenge dialog, so the rules come before the challenge.
     */
    public static MySweetAlertDialog createCombatRuleDialog(MainPageV4Activity activity, int levelCount, int countdownTime, int point) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        activity.logEvent("see_dialog_combat_rule", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.setCustomImage(DrawableRes2.ruleImage);
        dialog.setTitle(activity.getString(StringIds.combat_rule_title));
        // The arguments are passed in the order levelCount, point, countdownTime, so the
        // placeholders in combat_rule_message must follow that order.
        dialog.setContentText(String.format(Locale.getDefault(), activity.getString(StringIds.combat_rule_message), levelCount, point, countdownTime));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmButton(StringIds.combat_rule_ok, sweetAlertDialog -> {
            dialog.dismissWithAnimation();
            activity.combatController.showChallengeDialog();
        });
        dialog.setCancelButton(StringIds.cancel, SweetAlertDialog::dismissWithAnimation);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Confirms leaving a combat and shows remaining_time in the message. The primary confirm
     * button is "stay" and only dismisses. The cancel button is "leave"; it dismisses and then
     * calls exitCombat on the given fragment.
     */
    public static MySweetAlertDialog createLeaveCombatDialog(MainPageV4Activity activity, CombatQuestionFragment combatQuestionFragment, int remaining_time) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

        activity.logEvent("see_confirm_leaving_combat_dialog", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.hideMessage();
        dialog.setContentText(String.format(Locale.getDefault(), activity.getString(StringIds.leave_message), remaining_time));
        dialog.setConfirmButton(activity.getString(StringIds.stay), sweetAlertDialog -> dialog.dismissWithAnimation());
        dialog.setCancelButton(activity.getString(StringIds.leave), sweetAlertDialog -> {
            dialog.dismissWithAnimation();
            combatQuestionFragment.exitCombat();
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows a combat error message. The follow-up task runs from the dismiss listener, so it runs
     * however the dialog closes, whether through OK or a back-press cancel, which also dismisses.
     * A null task is allowed and skipped.
     */
    public static SweetAlertDialog createCombatErrorDialog(MainPageV4Activity activity, String message, Task task) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);

        activity.logEvent("see_dialog_combat_error", new Bundle());

        dialog.setContentText(message);
        dialog.setConfirmButton(StringIds.ok_label, SweetAlertDialog::dismissWithAnimation);
        dialog.setOnDismissListener(dialog1 -> {
            if(task != null)
                task.run();
        });
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Non-cancelable success-type dialog. Confirm dismisses it and then resets the current problem
     * on the given QuizFragment.
     */
    public static SweetAlertDialog createRetryDialog(MainPageV4Activity activity, QuizFragment fragment) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);

        dialog.setTitleText(activity.getString(StringIds.retry_title));
        dialog.setContentText(activity.getString(StringIds.retry_message));
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                fragment.resetProblem();
            }
        });
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);

        return dialog;
    }

    /**
     * The start button resumes the home fragment's pending level. A cancel button is added only
     * when the AppPrefs flag allows it; without it, start is the only button.
     */
    public static MySweetAlertDialog createRewardDialog(MainPageV4Activity activity, int reward) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        dialog.setContentText(activity.getResources().getString(StringIds.notice_message));
        dialog.setCustomImage(DrawableRes2.newbieInviteImage);
        dialog.setConfirmButton(activity.getString(StringIds.start_button), sweetAlertDialog -> {
            dialog.dismissWithAnimation();
            activity.homeFragment.resumePendingLevel();
        });
        if(AppPrefs.isQuizShowMilkingDialogCancelButton(activity)) {
            dialog.setCancelButton(activity.getString(StringIds.cancel), sweetAlertDialog -> dialog.dismissWithAnimation());
        }
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows an image and a caption taken from AppPrefs, with no confirm button. Tapping the image
     * layout dismisses the dialog. fit() makes Picasso scale the image to the ImageView's measured
     * size.
     */
    public static MySweetAlertDialog createImageDialog(MainPageV4Activity activity) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(LayoutRes.image_dialog_layout, null);
        ImageView letterView = (ImageView) dialogContent.findViewById(ViewIds.image_view);
        LinearLayout imageLayout = (LinearLayout) dialogContent.findViewById(ViewIds.image_layout);
        TextView imageText = (TextView) dialogContent.findViewById(ViewIds.image_text);
        imageText.setText(AppPrefs.getHelpersLetterWord(activity));
        dialog.hideMessage();

        Picasso.get().load(AppPrefs.getHelpersLetterUrl(activity)).fit().into(letterView);
        dialog.setCustomWidth((int) ViewUtils.dpToPx(activity, 340));
        dialog.setContentView(dialogContent);
        dialog.hideConfirmButton();
        imageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Builds the same titles, text and behaviour as createRetryDialog: it cannot be cancelled, and
     * confirm dismisses it and then resets the problem on the fragment.
     */
    public static SweetAlertDialog createReloadDialog(MainPageV4Activity activity, QuizFragment fragment) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);

        dialog.setTitleText(activity.getString(StringIds.retry_title));
        dialog.setContentText(activity.getString(StringIds.retry_message));
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                fragment.resetProblem();
            }
        });
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);

        return dialog;
    }

    /**
     * The "seen" event is logged from the show listener, so it is recorded only when the dialog is
     * actually displayed, unlike the dialogs here that log when they are built. OK starts the home
     * fragment's level at its current index.
     */
    public static SweetAlertDialog createNewbieInviteDialog(MainPageV4Activity activity, int totalLevels) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);

        dialog.setTitle("Are you ready?");
        dialog.setContentText(String.format(Locale.getDefault(), "Answer %d questions to begin your trivia adventure!", totalLevels));
        dialog.setConfirmButton(StringIds.ok, sweetAlertDialog -> {
            activity.logEvent("click_ok_newbie_invite_dialog", new Bundle());
            dialog.dismissWithAnimation();
            activity.homeFragment.startLevelById(activity.homeFragment.getCurrentIndex());
        });
        dialog.setOnShowListener(dialog1 -> activity.logEvent("see_newbie_invite_dialog", new Bundle()));
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Works like the intro dialog with the welcome-back text: it cannot be cancelled, and confirm
     * fetches the basic information again.
     */
    public static SweetAlertDialog createWelcomeBackDialog(MainPageV4Activity activity) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        dialog.setTitleText(activity.getString(StringIds.intro_title));
        dialog.setContentText(activity.getString(StringIds.welcome_back_message));
        dialog.setContentTextSize(16);
        dialog.setCancelable(false);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                activity.individualFragment.fetchBasicInformation();
            }
        });

        return dialog;
    }

    /**
     * Picks the variant using the same AnyQuiz flag used elsewhere in this class: the Japanese
     * dialog when it is set, the English one otherwise.
     */
    public static MySweetAlertDialog createAwaitingDialog(MainPageV4Activity activity, String name) {
        if (AppPrefs.isAnyQuizApp(activity)) {
            return createAwaitingDialogJa(activity, name);
        } else
            return createAwaitingDialogEn(activity, name);
    }

    /**
     * The Japanese variant has a single OK button that only dismisses; it does not start a level.
     */
    public static MySweetAlertDialog createAwaitingDialogJa(MainPageV4Activity activity, String name) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);

        activity.logEvent("see_dialog_notify_combat_awaiting_friend", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.setTitle("\uD83D\uDCAA 回答完了！");

        // The format locale is fixed to Japanese here rather than taken from the device, matching
        // the fixed Japanese text.
        String message = String.format(Locale.JAPANESE, "%sの回答を待とう", name);
        dialog.setContentText(message);
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmButton("OK", sweetAlertDialog -> dialog.dismissWithAnimation());
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * The English variant's OK button logs an event and starts the home fragment's level at its
     * current index. The cancel button only dismisses.
     */
    public static MySweetAlertDialog createAwaitingDialogEn(MainPageV4Activity activity, String name) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);

        activity.logEvent("see_dialog_notify_combat_awaiting_friend", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.setTitle(activity.getString(StringIds.awaiting_title));

        String message = String.format(Locale.getDefault(), activity.getString(StringIds.awaiting_message), name);
        dialog.setContentText(message);
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmButton(StringIds.awaiting_ok, sweetAlertDialog -> {
            activity.logEvent("ok_dialog_notify_combat_awaiting_friend", new Bundle());
            dialog.dismissWithAnimation();
            activity.homeFragment.startLevelById(activity.homeFragment.getCurrentIndex());
        });
        dialog.setCancelButton(StringIds.awaiting_cancel, SweetAlertDialog::dismissWithAnimation);
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Confirms that a friend was added. Its one OK button only dismisses, and the event is logged
     * when the dialog is built.
     */
    public static MySweetAlertDialog createFriendAddedDialog(MainPageV4Activity activity) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.SUCCESS_TYPE);

        activity.logEvent("see_dialog_notify_success_combat_add_friend", new Bundle());

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.hideMessage();
        dialog.setContentText(activity.getString(StringIds.friend_added_message));
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmButton("OK", sweetAlertDialog -> {
            dialog.dismissWithAnimation();
        });

        return dialog;
    }

    /**
     * Uses the report strings; confirm dismisses the dialog and then calls reportProblem on the
     * given fragment. No cancel listener is attached here.
     */
    public static SweetAlertDialog createAnswerRewardDialog(MainPageV4Activity activity, QuizFragment fragment) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        dialog.setTitleText(activity.getString(StringIds.report_title));
        dialog.setContentText(activity.getString(StringIds.report_message));
        dialog.setConfirmText(activity.getString(StringIds.report_confirm));
        dialog.setCancelText(activity.getString(StringIds.report_cancel));
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                fragment.reportProblem();
            }
        });
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);

        return dialog;
    }

    /**
     * The same bundle, carrying mode under "type", is sent with both the "seen" and the click
     * events, so both can be grouped by ranking mode. Confirm then starts the home fragment's
     * level at its current index.
     */
    public static MySweetAlertDialog createRankingRuleDialog(MainPageV4Activity activity, int mode) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.CUSTOM_IMAGE_TYPE);
        Bundle bundle = new Bundle();
        bundle.putInt("type", mode);
        activity.logEvent("see_dialog_ranking_rule", bundle);

        dialog.setWindowBackgroundResource(DrawableRes2.windowBackground);
        dialog.setCustomImage(DrawableRes2.ruleImage);
        dialog.setTitle(activity.getString(StringIds.ranking_rule_title));
        dialog.setContentText(activity.getString(StringIds.ranking_rule_message));
        dialog.setConfirmButton(activity.getString(StringIds.ranking_rule_ok), sweetAlertDialog -> {
            dialog.dismissWithAnimation();
            activity.logEvent("click_ok_dialog_ranking_rule", bundle);
            activity.homeFragment.startLevelById(activity.homeFragment.getCurrentIndex());
        });

        return dialog;
    }

    /**
     * Shows fixed English steps with no confirm button. Since the dialog is left cancelable,
     * cancelling it is how it closes.
     */
    public static SweetAlertDialog createCashRuleDialog(MainPageV4Activity activity) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);
        dialog.setCustomWidth((int) ViewUtils.dpToPx(activity, 320));

        dialog.setTitle("How to Win Cash?");
        dialog.hideConfirmButton();
        dialog.setContentText("1. Open Ruby chests.<br><br> 2. Join \"cash\" lucky draw.<br><br> 3. Accumulate $100 to redeem.<br> ");

        dialog.setCancelable(true);

        return dialog;
    }

    /**
     * Shows the logout message from an inflated layout. Confirm dismisses the dialog and then
     * calls sendSupportEmail on the given fragment. The content view is set last, after the text
     * and listener have been configured.
     */
    public static SweetAlertDialog createLogoutDialog(MainPageV4Activity activity, IndividualPageV4Fragment fragment) {
        MySweetAlertDialog dialog = new MySweetAlertDialog(activity, SweetAlertDialog.NORMAL_TYPE);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View dialogContent = inflater.inflate(LayoutRes.logout_layout, null);
        TextView logoutMessage = (TextView) dialogContent.findViewById(ViewIds.logout_message);

        logoutMessage.setText(activity.getString(StringIds.logout_message));

        dialog.setConfirmText(activity.getString(StringIds.logout_confirm));
        dialog.setCancelText(activity.getString(StringIds.logout_cancel));
        dialog.hideMessage();
        dialog.setConfirmBackgroundResource(DrawableRes2.confirmBackground);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                dialog.dismissWithAnimation();
                fragment.sendSupportEmail();
            }
        });

        dialog.setContentView(dialogContent);

        return dialog;
    }

}
