/*
 * Builds the main page's pop-up dialogs for ads, rewards, cash-out, contests, combat, treasures,
 * mail, levels, splash screens and login calendars. Each factory inflates a layout, wraps it in a
 * ScaleDialog, finds views by ResourceIds and fills them from its arguments, AppPrefs and fields
 * of MainPageV4Activity. It then wires click handlers that close the dialog with its animation and
 * hand control back to the activity, for example to play a rewarded video, switch tabs or open a
 * fragment. The dialog is returned without being shown, so the caller calls show(). The class
 * keeps no state; what the dialogs read or change lives in the activity, its homeFragment and
 * AppPrefs. AppPrefs app-variant checks pick the layouts, colours and texts.
 */
package app.fennetia.sdk.dialog;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.AppUtils;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.ColorIds;
import app.fennetia.sdk.DrawableIds;
import app.fennetia.sdk.LayoutIds;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ResourceIds;
import app.fennetia.sdk.StringIds;
import app.fennetia.sdk.adapter.ContestAdapter;
import app.fennetia.sdk.adapter.LevelRewardAdapter;
import app.fennetia.sdk.control.ModifyCashOutShippingAddressControl;
import app.fennetia.sdk.control.QuizCashOutControl;
import app.fennetia.sdk.control.ReadMailConrol;
import app.fennetia.sdk.control.Task;
import app.fennetia.sdk.levels.LevelCategory;
import app.fennetia.sdk.listener.DebouncedClickListener;
import app.fennetia.sdk.quiz.ContestFragment;
import app.fennetia.sdk.quiz.ContestHistoryListFragment;
import app.fennetia.sdk.quiz.QuizFragment;
import app.fennetia.sdk.result.CashOutHistoryResult;
import app.fennetia.sdk.result.Treasure;
import app.fennetia.sdk.result.UserRegisterV4Result;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Holds only static factory methods and no fields, so dialogs never share state through this
 * class; anything that must outlive a dialog is written to the activity, its fragments, AppPrefs
 * or the passed-in beans.
 */
public class DialogFactory {
    /**
     * Offers an ad-free rewarded video. combatId is shown in both count labels and is logged as
     * "question_count" with every event of this dialog. OK closes the dialog and asks the activity
     * to play rewarded video 3; Cancel only closes it.
     */
    public static ScaleDialog createAdsFreeVideoDialog(final MainPageV4Activity activity, final int combatId) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_ads_free_video, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        // A single Bundle is built once and reused for the see, OK and cancel events, so all three
        // report the same combatId value.
        Bundle bundle = new Bundle();
        bundle.putInt("question_count", combatId);
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_ads_free_video_dialog_0", bundle);

        final ImageView ivImage = rootView.findViewById(ResourceIds.iv_image);
        // fit() makes Picasso wait until ivImage has been measured and then scales the drawable to
        // its exact size.
        Picasso.get()
                .load(DrawableIds.img_ads_free_video)
                .fit()
                .into(ivImage);
        final TextView tvCount = rootView.findViewById(ResourceIds.tv_count);
        final TextView tvQuestionCount = rootView.findViewById(ResourceIds.tv_question_count);
        tvCount.setText(String.valueOf(combatId));
        tvQuestionCount.setText(String.valueOf(combatId));
        final ImageView ivOk = rootView.findViewById(ResourceIds.iv_ok);
        final TextView tvCancel = rootView.findViewById(ResourceIds.tv_cancel);

        ViewUtils.setDebouncedClickListener(ivOk, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_ok_ads_free_video_dialog_0", bundle);
                // The dismiss starts before watchRewardedVideo, so the dialog is already animating
                // out when the activity begins the video flow.
                dialog.dismissWithAnimation();
                activity.watchRewardedVideo(3);
            }
        });

        ViewUtils.setDebouncedClickListener(tvCancel, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_cancel_ads_free_video_dialog_0", bundle);
                dialog.dismissWithAnimation();
            }
        });
        // Only taps outside are ignored; setCancelable is not called here, so the back key can
        // still cancel this dialog.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Offers a double-reward rewarded video. Yes closes the dialog, logs a "yes" event and plays
     * rewarded video 2; the cancel image logs a "no" event and only closes the dialog. Back and
     * outside taps are disabled, so one of the two buttons must be used.
     */
    public static ScaleDialog createDoubleRewardDialog(
            final MainPageV4Activity activity,
            final QuizFragment target
                                                       ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_double_reward, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final Button btnOpen = rootView.findViewById(ResourceIds.btn_action);
        final ImageView btnCancel = rootView.findViewById(ResourceIds.btn_cancel);
        // Subscribed users see a different background on the action button; its click behaviour is
        // the same in both cases.
        if (AppPrefs.isSubscriptionStatus(activity)) btnOpen.setBackground(activity
                                                                                   .getResources()
                                                                                   .getDrawable(
                                                                                           DrawableIds.btn_double_reward_subscribed));
        final FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
        dialog.setCancelable(false);
        btnOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                // The null checks guard the logging only; the dismiss and the video request run
                // either way.
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("double_reward_video_buff_yes", new Bundle());
                }
                activity.watchRewardedVideo(2);
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                if (firebaseAnalytics != null) {
                    firebaseAnalytics.logEvent("double_reward_video_buff_no", new Bundle());
                }
            }
        });
        return dialog;
    }

    /**
     * Opens the cash-out form in one of two modes. With bean == null the user makes a new request:
     * the spinner lists amounts they can afford, and sending calls QuizCashOutControl. With a bean
     * it edits an existing request: the spinner is fixed to that request's amount, the fields are
     * pre-filled, and sending calls ModifyCashOutShippingAddressControl with the bean's id. A bean
     * whose status is 1 opens read-only.
     */
    public static ScaleDialog createCashOutDialog(
            final MainPageV4Activity activity,
            final CashOutHistoryResult.CashOutHistoryBean bean
                                                 ) {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View rootView = layoutInflater.inflate(LayoutIds.dialog_cash_out, null);

        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final Spinner spinner = rootView.findViewById(ResourceIds.spinner_cash_out);
        final EditText etName = rootView.findViewById(ResourceIds.et_name);
        final EditText etPhone = rootView.findViewById(ResourceIds.et_phone);
        final EditText etMail = rootView.findViewById(ResourceIds.et_mail);
        final EditText etAddress = rootView.findViewById(ResourceIds.et_address);
        final EditText etZip = rootView.findViewById(ResourceIds.et_zip);
        final TextView btnSend = rootView.findViewById(ResourceIds.tv_send);
        final TextView tvHint = rootView.findViewById(ResourceIds.tv_hint);
        final TextView tvReviewComplete = rootView.findViewById(ResourceIds.tv_review_complete);
        final LinearLayout llLoading = rootView.findViewById(ResourceIds.ll_loading);
        final ScrollView scrollView = rootView.findViewById(ResourceIds.scroll_view);
        final TextView tvReply = rootView.findViewById(ResourceIds.tv_reply);
        final TextView tvCancel = rootView.findViewById(ResourceIds.tv_close);

        // In new-request mode, position 0 of this list is a placeholder and every later entry is a
        // whole-number amount string. The send check and Integer.parseInt below depend on that
        // layout.
        final List<String> data_list = new ArrayList<>();
        // Edit mode puts in only the request's own amount and disables the spinner, so the amount
        // of an existing request cannot be changed here.
        if (bean != null) {
            data_list.add(String.valueOf(bean.getCash_out_num()));
            spinner.setSelection(0);
            spinner.setEnabled(false);
        } else {
            data_list.add("Please select");
            // Lists each amount from the configured minimum up to the user's balance, stepping by
            // the configured interval. Example: minimum 10, interval 5, balance 27 gives "Please
            // select", 10, 15, 20, 25. A balance below the minimum leaves only the placeholder, so
            // the form can never pass the send check.
            for (
                    int i = activity.cashOutConfig.minimum;
                    i <= AppPrefs.getQuizDollar(activity);
                    i += activity.cashOutConfig.interval
            ) {
                data_list.add(String.valueOf(i));
            }
            spinner.setEnabled(true);
        }
        // The stock Android spinner item layouts are used, and the adapter is installed only after
        // the list is complete.
        ArrayAdapter arrayAdapter = new ArrayAdapter(
                activity,
                android.R.layout.simple_spinner_item,
                data_list
        );
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(arrayAdapter);

        if (bean != null) {
            etName.setText(bean.getFull_name());
            etPhone.setText(bean.getPhone());
            etMail.setText(bean.getMail());
            etZip.setText(bean.getZip());
            etAddress.setText(bean.getStreet_address());
            // The reply field is filled only in edit mode; in new-request mode it keeps whatever
            // the layout defines.
            tvReply.setText(bean.getReply());

            // Status 1 locks every text field and shows the review-complete label. The send button
            // is hidden further down, so such a request can only be viewed and closed.
            if (bean.getStatus() == 1) {
                etName.setEnabled(false);
                etPhone.setEnabled(false);
                etMail.setEnabled(false);
                etZip.setEnabled(false);
                etAddress.setEnabled(false);
                tvReviewComplete.setVisibility(View.VISIBLE);
            }
        }

        tvCancel.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        // Hiding send for status 1 takes away the only way to submit, matching the disabled fields
        // above.
        if (bean != null && bean.getStatus() == 1) btnSend.setVisibility(View.GONE);
        btnSend.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Rejects the form and shows the hint when any required input is empty. The
                // spinner counts only in new-request mode, where ArrayAdapter's item id equals the
                // position, so id 0 means the placeholder is still chosen. Phone is required only
                // in quiz-app variants; name, mail, zip and address are always required.
                if ((bean == null && spinner.getSelectedItemId() == 0) || etName.getText().length() == 0 || (AppPrefs.isAnyQuizApp(
                        activity) && etPhone.getText().length() == 0) || etMail.getText().length() == 0 || etZip
                        .getText()
                        .length() == 0 || etAddress.getText().length() == 0) {
                    tvHint.setVisibility(View.VISIBLE);
                    return;
                }
                // Swaps the form for the loading view so the fields cannot be edited while the
                // request runs. Nothing here swaps it back, because the task below closes the
                // whole dialog.
                llLoading.setVisibility(View.VISIBLE);
                scrollView.setVisibility(View.GONE);

                // This task is handed to whichever control sends the request, and that control
                // decides when to run it. It closes the form; a new request then shows a
                // non-cancelable confirmation alert, while an edit copies the typed values into
                // the bean.
                Task task = () -> {
                    dialog.dismissWithAnimation();
                    if (bean == null) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                        builder
                                .setTitle(StringIds.cash_out_title)
                                .setMessage(StringIds.cash_out_message)
                                .setPositiveButton(
                                        "OK",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which
                                                               ) {
                                                // The `dialog` captured here is the cash-out
                                                // ScaleDialog, not the alert; the alert's own button
                                                // closes the alert, as AlertDialog buttons do.
                                                dialog.dismiss();
                                            }
                                        }
                                                  )
                                .setCancelable(false);

                        builder.create().show();
                    } else {
                        // Writing the values back into the bean lets any list that holds this same
                        // bean object show the new address without reloading.
                        bean.setFull_name(etName.getText().toString());
                        bean.setStreet_address(etAddress.getText().toString());
                        bean.setPhone(etPhone.getText().toString());
                        bean.setZip(etZip.getText().toString());
                        bean.setMail(etMail.getText().toString());
                    }
                };

                if (bean != null) {
                    // Edits send the existing request id together with the five text values, in
                    // this fixed argument order.
                    ModifyCashOutShippingAddressControl.INSTANCE.start(
                            activity,
                            activity.getRetrofit(),
                            null,
                            task,
                            bean.getId(),
                            etName.getText().toString(),
                            etAddress.getText().toString(),
                            etPhone.getText().toString(),
                            etZip.getText().toString(),
                            etMail.getText().toString()
                                                                      );
                } else {
                    // New requests go through the home fragment and send the chosen amount.
                    // parseInt is reached only after the check above has ruled out the
                    // placeholder, so the selected item is a numeric string.
                    QuizCashOutControl.INSTANCE.start(
                            activity.homeFragment,
                            activity.getRetrofit(),
                            null,
                            task,
                            Integer.parseInt(spinner.getSelectedItem().toString()),
                            etName.getText().toString(),
                            etAddress.getText().toString(),
                            etPhone.getText().toString(),
                            etZip.getText().toString(),
                            etMail.getText().toString()
                                                     );
                }
            }
        });

        // Back and outside taps are both blocked; the dialog closes only through the close label
        // or the task after a send.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows a level category's name and a vertical list of its levels with their rewards, built by
     * LevelRewardAdapter from category.getLevels(). Only the close image or the back key dismisses
     * it.
     */
    public static ScaleDialog createCategoryInfoDialog(
            final MainPageV4Activity activity,
            LevelCategory category
                                                      ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_category_info, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_category_info_dialog", new Bundle());
        final TextView tvName = rootView.findViewById(ResourceIds.tv_title);
        tvName.setText(category.getCategoryName());
        final RecyclerView rvRewards = rootView.findViewById(ResourceIds.rv_levels);
        LevelRewardAdapter adapter = new LevelRewardAdapter(activity, category.getLevels());
        rvRewards.setAdapter(adapter);
        // The RecyclerView needs a layout manager before it draws any rows; a vertical,
        // non-reversed LinearLayoutManager lists the levels top to bottom.
        rvRewards.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.VERTICAL, false));
        // setHasFixedSize tells RecyclerView that adapter changes do not resize the list view
        // itself, which lets it skip some re-layout work.
        rvRewards.setHasFixedSize(true);

        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_category_close);
        ivClose.setOnClickListener(v -> dialog.dismissWithAnimation());
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows the full-screen result of a combat. isWin picks the background, both avatars and the
     * title. The counters, times and coins of both sides are filled in, and two number labels
     * animate up to their final values. The title, user icon and result block grow from nothing to
     * full size over two seconds.
     */
    public static ScaleDialog createCombatResultDialog(
            final MainPageV4Activity activity,
            boolean isWin,
            int tickCount1,
            int time1,
            int coin1,
            String value1,
            int tickCount2,
            int time2,
            int coin2,
            String value2,
            int max_value11,
            int max_value12,

            int max_value21,
            int max_value22
                                                      ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_combat_result, null);
        // The full-screen, no-title theme makes this dialog cover the whole window instead of
        // using ScaleDialog's default theme.
        final ScaleDialog dialog = new ScaleDialog(
                activity,
                rootView,
                android.R.style.Theme_Black_NoTitleBar_Fullscreen
        );
        activity.logEvent("see_combat_result_dialog", new Bundle());
        ConstraintLayout clBg = rootView.findViewById(ResourceIds.cl_background);
        if (isWin) clBg.setBackgroundResource(DrawableIds.bg_combat_win);
        else clBg.setBackgroundResource(DrawableIds.bg_combat_lose);
        final ImageView ivUserIcon = rootView.findViewById(ResourceIds.iv_user_icon);
        if (isWin) Picasso.get().load(DrawableIds.combat_user_win).into(ivUserIcon);
        else Picasso.get().load(DrawableIds.combat_user_lose).into(ivUserIcon);
        final ImageView ivOpponentIcon = rootView.findViewById(ResourceIds.iv_opponent_icon);
        if (isWin) Picasso.get().load(DrawableIds.combat_opponent_win).into(ivOpponentIcon);
        else Picasso.get().load(DrawableIds.combat_opponent_lose).into(ivOpponentIcon);
        final TextView tvResult = rootView.findViewById(ResourceIds.tv_title);
        if (isWin) tvResult.setText(StringIds.combat_win);
        else tvResult.setText(StringIds.combat_lose);

        final TextView tvUserInfo = rootView.findViewById(ResourceIds.tv_user_info);
        // Times are in seconds and are split into minutes and seconds for the string resource; for
        // example time1 = 125 gives 2 and 5.
        tvUserInfo.setText(String.format(
                Locale.getDefault(),
                activity.getString(StringIds.combat_user_info),
                tickCount1,
                time1 / 60,
                time1 % 60
                                        ));
        final TextView tvUserCoin = rootView.findViewById(ResourceIds.tv_user_coin);
        // Coins are shown with a leading plus, so 30 becomes "+30".
        tvUserCoin.setText(String.format(Locale.getDefault(), "+%d", coin1));
        final TextView tvUserRank = rootView.findViewById(ResourceIds.tv_user_rank);
        // The user's rank label shows value2, while the opponent's result label further down shows
        // value1.
        tvUserRank.setText(value2);
        final TextView tpbScore = rootView.findViewById(ResourceIds.tv_score_progress);
        // The label prefix comes from a string resource, and the homeFragment helper builds the
        // text for max_value12.
        String formattedScoreText = activity.getString(StringIds.combat_score_label) + activity.homeFragment.getScoreText(
                max_value12
                                                                                                         );
        // Animates between max_value11 - max_value12 and max_value11; for example 1200 and 50 give
        // 1150 and 1200. The rank label below follows the same pattern with max_value21 and
        // max_value22.
        ViewUtils.animateNumberText(tpbScore, formattedScoreText, max_value11 - max_value12, max_value11, false);
        final TextView tpbRank = rootView.findViewById(ResourceIds.tv_rank_progress);
        String formattedRankText = activity.getString(StringIds.combat_rank_label) + activity.homeFragment.getRankChangeText(
                max_value22
                                                                                                              );
        ViewUtils.animateNumberText(tpbRank, formattedRankText, max_value21 - max_value22, max_value21, false);

        final TextView tvOPInfo = rootView.findViewById(ResourceIds.tv_opponent_info);
        // Uses the same minutes-and-seconds split as the user line, applied to the opponent's
        // values.
        tvOPInfo.setText(String.format(
                Locale.getDefault(),
                activity.getString(StringIds.combat_opponent_info),
                tickCount2,
                time2 / 60,
                time2 % 60
                                      ));
        final TextView tvOpponentCoin = rootView.findViewById(ResourceIds.tv_opponent_coin);
        tvOpponentCoin.setText(String.format(Locale.getDefault(), "+%d", coin2));
        final TextView tvOpponentResult = rootView.findViewById(ResourceIds.tv_opponent_result);
        tvOpponentResult.setText(value1);

        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_result_close);
        ivClose.setOnClickListener(v -> dialog.dismissWithAnimation());

        ConstraintLayout resultLayout = rootView.findViewById(ResourceIds.cl_result);

        // Each animator scales its view from 0 to 1 on one axis; the X and Y pairs run together so
        // the three views grow evenly.
        ObjectAnimator titleScaleX = ObjectAnimator.ofFloat(tvResult, "scaleX", 0.f, 1.f);
        ObjectAnimator titleScaleY = ObjectAnimator.ofFloat(tvResult, "scaleY", 0.f, 1.f);
        ObjectAnimator userIconScaleX = ObjectAnimator.ofFloat(ivUserIcon, "scaleX", 0.f, 1.f);
        ObjectAnimator userIconScaleY = ObjectAnimator.ofFloat(ivUserIcon, "scaleY", 0.f, 1.f);
        ObjectAnimator resultScaleX = ObjectAnimator.ofFloat(resultLayout, "scaleX", 0.f, 1.f);
        ObjectAnimator resultScaleY = ObjectAnimator.ofFloat(resultLayout, "scaleY", 0.f, 1.f);
        AnimatorSet editScaleAnimSet = new AnimatorSet();
        // DecelerateInterpolator makes the growth start fast and slow down toward full size across
        // the 2000 ms.
        editScaleAnimSet.setInterpolator(new DecelerateInterpolator());
        editScaleAnimSet.setDuration(2_000);
        editScaleAnimSet.playTogether(
                titleScaleX,
                titleScaleY,
                userIconScaleX,
                userIconScaleY,
                resultScaleX,
                resultScaleY
                                     );
        // The animation starts while the dialog is being built, not when it is shown, so its two
        // seconds are counted from this factory call.
        editScaleAnimSet.start();

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Shows the contest entry screen in one of three layouts chosen by app variant. Its enter
     * button becomes usable only when target.getScore() is 1 or 2; it then opens the purchase
     * dialog or the contest itself. No, history and share buttons are wired for every variant, but
     * history and share act only in some variants.
     */
    public static ScaleDialog createContestEnterDialog(
            final MainPageV4Activity activity, final QuizFragment target,
            final int purchaseCoin,
            int type,
            int remain_seconds
                                                      ) {
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_contest_enter_dialog", new Bundle());

        View rootView;
        // Quiz-app variants check first, then the lucky-quiz variant, and any other variant falls
        // through to the plain contest layout.
        if (AppPrefs.isAnyQuizApp(activity)) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_contest_enter_quiz, null);

            TextView textView = rootView.findViewById(ResourceIds.tv_prize);
            ImageView contest_bg = rootView.findViewById(ResourceIds.iv_contest_background);
            // The pattern adds grouping separators, so remain_seconds = 1234567 shows as
            // "1,234,567". DecimalFormat uses the default locale's grouping symbol.
            DecimalFormat prizeFormatter = new DecimalFormat("#,###,###");
            String formatted_text = prizeFormatter.format(remain_seconds);
            textView.setText(formatted_text);
            // Only types 0 and 1 load a background image; any other type keeps whatever the layout
            // itself sets.
            if (type == 0) {
                Picasso.get().load(DrawableIds.bg_contest_type_0).fit().into(contest_bg);
            } else if (type == 1) {
                Picasso.get().load(DrawableIds.bg_contest_type_1).fit().into(contest_bg);
            }

            final ImageView contest_rabbit = rootView.findViewById(ResourceIds.iv_contest_rabbit);
            int quiz_type = activity.contest.type;
        } else if (AppPrefs.isLuckyQuizUsApp(activity)) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_contest_enter_lucky, null);
            final ImageView contest_bg = rootView.findViewById(ResourceIds.iv_contest_rabbit);
            int quiz_type = activity.contest.type;
            if (quiz_type == 0) {
                AppPrefs.getRemoteConfigIntWithDefault(
                        activity,
                        "contest_enter_dialog_background",
                        1
                                                                    );
            }
            // In the non-quiz layouts the description shows the purchase price as a plain integer.
            final TextView tvDesc = rootView.findViewById(ResourceIds.tv_contest_desc);
            tvDesc.setText(String.format(Locale.getDefault(), "%d", purchaseCoin));

        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_contest_enter, null);
            final ImageView contest_bg = rootView.findViewById(ResourceIds.iv_contest_rabbit);
            int quiz_type = activity.contest.type;

            final TextView tvDesc = rootView.findViewById(ResourceIds.tv_contest_desc);
            tvDesc.setText(String.format(Locale.getDefault(), "%d", purchaseCoin));
        }

        final ScaleDialog dialog = new ScaleDialog(activity, rootView);


        final ImageView btnEnter = rootView.findViewById(ResourceIds.iv_enter);

        final ImageView btnNo = rootView.findViewById(ResourceIds.iv_no);
        // Back and outside taps are disabled; the dialog closes only through its buttons.
        dialog.setCancelable(false);
        // The enter button starts out tinted solid white in quiz apps and hidden in the others.
        // The score check below clears the tint or shows it when entry is allowed.
        if (AppPrefs.isAnyQuizApp(activity)) {
            btnEnter.setColorFilter(Color.argb(255, 255, 255, 255));
        } else {
            btnEnter.setVisibility(View.GONE);
        }

        btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });


        LinearLayout btnHistory = rootView.findViewById(ResourceIds.ll_history);
        btnHistory.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // History opens ContestHistoryListFragment only in quiz and lucky-quiz variants;
                // in other variants the tap does nothing.
                if (AppPrefs.isAnyQuizApp(activity) || AppPrefs.isLuckyQuizUsApp(activity)) {
                    analytics.logEvent("click_history_contest_enter_dialog", new Bundle());
                    dialog.dismissWithAnimation();
                    ContestHistoryListFragment contestHistoryListFragment = new ContestHistoryListFragment();
                    activity.setFragment(contestHistoryListFragment);
                }
            }
        });

        LinearLayout btnShare = rootView.findViewById(ResourceIds.ll_share);
        btnShare.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                // Share acts only in quiz-app variants, where it passes a fixed text to the
                // activity's share method.
                if (AppPrefs.isAnyQuizApp(activity)) {
                    analytics.logEvent("click_share_contest_enter_dialog", new Bundle());
                    activity.shareText("友達を誘って一緒に遊ぶ\n#クイズ \nhttps://invite.example/app");
                }
            }
        });

        // Only scores 1 and 2 turn the enter button on; with any other score it stays as set
        // above, with no click handler.
        if (target.getScore() == 1 || target.getScore() == 2) {
            // In the lucky-quiz variant, ranking and history are hidden once entry is possible.
            if (AppPrefs.isLuckyQuizUsApp(activity)) {
                LinearLayout btnRanking = rootView.findViewById(ResourceIds.ll_ranking);
                btnRanking.setVisibility(View.GONE);
                btnHistory.setVisibility(View.GONE);
            }
            if (AppPrefs.isAnyQuizApp(activity)) {
                btnEnter.clearColorFilter();
            }
            btnEnter.setVisibility(View.VISIBLE);

            btnEnter.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    // Entry is sold once: without a purchase the purchase dialog opens with
                    // purchaseCoin as the price; after purchase the contest fragment opens
                    // directly.
                    if (!activity.contest.has_purchased) {
                        DialogFactory2.createPurchaseDialog(activity, purchaseCoin).show();
                    } else {
                        ContestFragment contestFragment = new ContestFragment();
                        activity.setFragment(contestFragment);
                    }
                    // This dialog closes after the next screen has been requested, in both
                    // branches.
                    dialog.dismissWithAnimation();
                }
            });
        }

        return dialog;
    }

    /**
     * Shows the final contest standings. ContestAdapter builds the rows from users_final_info
     * together with the quiz type, prize pool and quiz id. Only the close image dismisses it.
     */
    public static ScaleDialog createContestFinalResultDialog(
            final MainPageV4Activity activity,
            List<String> users_final_info,
            int quiz_type,
            Float prize_pool,
            int quiz_id
                                                            ) {
        Log.d("Contest", "ContestFinalResultDialog");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_contest_final_result, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final ImageView btnClose = rootView.findViewById(ResourceIds.iv_final_result_close);
        final RecyclerView rvResults = rootView.findViewById(ResourceIds.rv_final_results);
        ContestAdapter contestAdapter = new ContestAdapter(
                users_final_info,
                quiz_type,
                prize_pool,
                quiz_id
        );
        // The LinearLayoutManager with default settings lists the standings vertically, first
        // entry at the top.
        rvResults.setLayoutManager(new LinearLayoutManager(activity));
        rvResults.setAdapter(contestAdapter);
        rvResults.setHasFixedSize(true);

        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }


    /**
     * Congratulates a contest winner. In the lucky-quiz variant it also loads the winner image and
     * shows the stored nickname; elsewhere the nickname is set but its visibility is left as the
     * layout defines. Only the good-luck button closes it.
     */
    public static ScaleDialog createContestWinnerDialog(final MainPageV4Activity activity) {
        Log.d("Contest", "ContestIsWinnerDialog");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_contest_winner, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final ImageView btnGoodLuck = rootView.findViewById(ResourceIds.iv_good_luck);
        final TextView tvNickname = rootView.findViewById(ResourceIds.tv_nickname);
        final ImageView rabbit = rootView.findViewById(ResourceIds.iv_winner_rabbit);
        if (AppPrefs.isLuckyQuizUsApp(activity)) {
            Picasso.get().load(DrawableIds.img_winner_rabbit).fit().into(rabbit);
        }
        tvNickname.setText(AppPrefs.getNickname(activity));
        if (AppPrefs.isLuckyQuizUsApp(activity)) {
            tvNickname.setVisibility(View.VISIBLE);
        }
        btnGoodLuck.setOnClickListener(v -> dialog.dismissWithAnimation());
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Tells the user that no final contest result is available; its only way out is the close
     * image.
     */
    public static ScaleDialog createContestNoFinalResultDialog(final MainPageV4Activity activity) {
        Log.d("Contest", "ContestNoFinalResultDialog");
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_contest_no_final_result, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final ImageView btnClose = rootView.findViewById(ResourceIds.iv_no_result_close);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * A plain message dialog whose single action button only closes it; back and outside taps are
     * disabled.
     */
    public static ScaleDialog createCloseOnlyDialog(final MainPageV4Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_close_only, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final Button btnClose = rootView.findViewById(ResourceIds.btn_action);
        dialog.setCancelable(false);
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });
        return dialog;
    }

    /**
     * Offers to open the treasure at `position` in the activity's treasure list, styled with that
     * treasure's background, image and button drawables. Opening marks the treasure with status 2,
     * refreshes that level in the home fragment, fades in the opened state and starts a countdown
     * in the result text. List.get throws if position is outside the list.
     */
    public static ScaleDialog createNewTreasureDialog(final MainPageV4Activity activity, int position) {
        final Treasure treasure = activity.getTreasures().get(position);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_new_treasure, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_new_treasure_dialog", new Bundle());

        // Every visual resource comes from treasure.getResId(), so the treasure's type decides
        // this dialog's look.
        ConstraintLayout clTreasure = rootView.findViewById(ResourceIds.cl_treasure);
        clTreasure
                .setBackground(activity
                                       .getResources()
                                       .getDrawable(treasure.getResId().getDialogBackground()));

        final ImageView ivTreasure = rootView.findViewById(ResourceIds.iv_treasure);
        ivTreasure.setImageResource(treasure.getResId().getImage());

        final TextView tvResult = rootView.findViewById(ResourceIds.tv_treasure_result);
        // Quiz-app variants use the quiz text colour; the others use white.
        if (AppPrefs.isAnyQuizApp(activity)) {
            tvResult.setTextColor(activity.getResources().getColor(ColorIds.quiz_text));
        } else {
            tvResult.setTextColor(Color.WHITE);
        }
        // The treasure's dialog text is a string resource holding simple HTML, rendered in compact
        // mode.
        tvResult.setText(HtmlCompat.fromHtml(activity.getString(treasure
                                                                 .getResId()
                                                                 .getDialogText()), HtmlCompat.FROM_HTML_MODE_COMPACT));
        final TextView tvOpen = rootView.findViewById(ResourceIds.tv_open);
        final TextView tvOk = rootView.findViewById(ResourceIds.tv_treasure_ok);
        // Before opening, only the open button is visible; the OK button and the opened-treasure
        // image stay hidden until the open handler runs.
        tvOpen.setVisibility(View.VISIBLE);
        tvOk.setVisibility(View.GONE);
        tvOpen.setBackground(activity
                                     .getResources()
                                     .getDrawable(treasure.getResId().getDialogButton()));
        tvOk.setBackground(activity
                                   .getResources()
                                   .getDrawable(treasure.getResId().getDialogButton()));

        final ImageView ivTreasureOpen = rootView.findViewById(ResourceIds.iv_treasure_open);
        ivTreasureOpen.setVisibility(View.GONE);

        final DebouncedClickListener openTreasure = new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_unlock_new_treasure_dialog", new Bundle());
                // Status 2 is written into the shared Treasure object before setupLevel is called,
                // so the home fragment redraws that level with the new status.
                treasure.setStatus(2);
                activity.homeFragment.setupLevel(position);
                ivTreasureOpen.setVisibility(View.VISIBLE);
                // setOnClickListener(null) replaces whatever click listener tvOpen holds, so the
                // open step cannot run a second time while the button fades out.
                tvOpen.setOnClickListener(null);
                tvOk.setVisibility(View.VISIBLE);

                // Over 500 ms the result text, the opened image and the OK button fade in while
                // the open button fades out, all at once.
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(tvResult, "alpha", 0.f, 1.f);
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(ivTreasureOpen, "alpha", 0.f, 1.f);
                ObjectAnimator anim3 = ObjectAnimator.ofFloat(tvOpen, "alpha", 1.f, 0.f);
                ObjectAnimator anim4 = ObjectAnimator.ofFloat(tvOk, "alpha", 0.f, 1.f);
                AnimatorSet animSet = new AnimatorSet();
                animSet.playTogether(anim1, anim2, anim3, anim4);
                animSet.setDuration(500);
                animSet.start();

                // remain_time is in seconds; multiplying by 1000L does the math in long, so large
                // values do not overflow int. Ticks come once per second.
                new CountDownTimer(treasure.getRemain_time() * 1000L, 1000) {
                    int tickCount = 0;

                    @Override
                    public void onTick(long millisUntilFinished) {
                        // Each tick shows the remaining whole seconds as clock text, for example
                        // 3725000 ms becomes 3725 s and "1:02:05".
                        tvResult.setText(DateUtils.formatElapsedTime(millisUntilFinished / 1000));
                        // the dialog closes itself after ten ticks
                        if (tickCount == 10) {
                            this.cancel();
                            dialog.dismissWithAnimation();
                        } else {
                            tickCount++;
                        }
                    }

                    @Override
                    public void onFinish() {
                        // CountDownTimer does not call onFinish after cancel(), so this event is
                        // logged only when remain_time runs out before the tick limit above.
                        analytics.logEvent("auto_finish_new_treasure_dialog", new Bundle());
                    }
                }.start();
            }
        };
        ViewUtils.setDebouncedClickListener(tvOpen, openTreasure);

        ViewUtils.setDebouncedClickListener(tvOk, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_ok_new_treasure_dialog", new Bundle());
                dialog.dismissWithAnimation();
            }
        });

        // Back and outside taps are disabled; the dialog closes through OK or through the
        // countdown.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Shows a mail message with optional gem, coupon and coin rows. Confirming closes the dialog
     * and asks ReadMailConrol to mark the mail, with a progress dialog shown and hidden around the
     * request. It is cancelable, so closing it any other way skips the read request.
     */
    public static ScaleDialog createMailDialog(
            final MainPageV4Activity activity,
            UserRegisterV4Result.QuizBean.MailBean mail
                                              ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_mail, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final TextView tvContent = rootView.findViewById(ResourceIds.tv_mail_content);
        // The content is parsed as HTML, and LinkMovementMethod makes the links in it tappable.
        tvContent.setText(HtmlCompat.fromHtml(mail.content, HtmlCompat.FROM_HTML_MODE_COMPACT));
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());

        final LinearLayout llGem = rootView.findViewById(ResourceIds.ll_gem);
        final TextView tvGem = rootView.findViewById(ResourceIds.tv_gem);
        // Each reward row shows only when its amount is non-zero; a zero leaves the row GONE so it
        // takes no space. The coupon row shows mail.dollar.
        if (mail.gem != 0) {
            llGem.setVisibility(View.VISIBLE);
            tvGem.setText(String.valueOf(mail.gem));
        } else {
            llGem.setVisibility(View.GONE);
        }

        final LinearLayout llCoupon = rootView.findViewById(ResourceIds.ll_coupon);
        final TextView tvCoupon = rootView.findViewById(ResourceIds.tv_coupon);
        if (mail.dollar != 0) {
            llCoupon.setVisibility(View.VISIBLE);
            tvCoupon.setText(String.valueOf(mail.dollar));
        } else {
            llCoupon.setVisibility(View.GONE);
        }

        final LinearLayout llCoin = rootView.findViewById(ResourceIds.ll_coin);
        final TextView tvCoin = rootView.findViewById(ResourceIds.tv_coin);
        if (mail.coin != 0) {
            llCoin.setVisibility(View.VISIBLE);
            tvCoin.setText(String.valueOf(mail.coin));
        } else {
            llCoin.setVisibility(View.GONE);
        }

        final ImageView ivOk = rootView.findViewById(ResourceIds.iv_mail_ok);
        final TextView tvOk = rootView.findViewById(ResourceIds.tv_mail_ok);
        // Quiz-app variants confirm with an image button and other variants with a text button.
        // The hidden one is INVISIBLE, not GONE, so it still holds its space in the layout. Both
        // buttons do the same thing.
        if (AppPrefs.isAnyQuizApp(activity)) {
            ivOk.setVisibility(View.VISIBLE);
            tvOk.setVisibility(View.INVISIBLE);

            ivOk.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismissWithAnimation();
                    // A new progress dialog is made on each tap, and its show and dismiss methods
                    // are passed as the open and close tasks; ReadMailConrol decides when each
                    // runs.
                    ProgressDialog progressDialog = ProgressDialogs.createProgressDialog(activity);
                    Task openLoading = progressDialog::show;
                    Task closeLoading = progressDialog::dismiss;
                    ReadMailConrol.INSTANCE.start(
                            activity,
                            openLoading,
                            closeLoading,
                            mail.mail_id,
                            mail.mail_type
                                                 );
                }
            });
        } else {
            ivOk.setVisibility(View.INVISIBLE);
            tvOk.setVisibility(View.VISIBLE);

            tvOk.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    dialog.dismissWithAnimation();
                    ProgressDialog progressDialog = ProgressDialogs.createProgressDialog(activity);
                    Task openLoading = progressDialog::show;
                    Task closeLoading = progressDialog::dismiss;
                    ReadMailConrol.INSTANCE.start(
                            activity,
                            openLoading,
                            closeLoading,
                            mail.mail_id,
                            mail.mail_type
                                                 );
                }
            });
        }

        dialog.setCancelable(true);
        return dialog;
    }

    /**
     * Shows a level's name and its coin and gem rewards with a start button. Start closes the
     * dialog and asks the home fragment to start that level; the close image or the back key only
     * closes it.
     */
    public static ScaleDialog createLevelInfoDialog(
            final MainPageV4Activity activity,
            final UserRegisterV4Result.QuizBean.LevelsBean levelsBean
                                                   ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_level_info, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_level_info_dialog", new Bundle());

        final TextView tvName = rootView.findViewById(ResourceIds.tv_title);
        tvName.setText(levelsBean.getName());

        // A zero coin reward hides the whole coin row; otherwise the amount is shown with an "x"
        // prefix, so 50 becomes "x50". Gems follow the same rule below.
        if (levelsBean.getReward_coin() == 0) {
            final RelativeLayout layout = rootView.findViewById(ResourceIds.rl_reward_coin);
            layout.setVisibility(View.GONE);
        } else {
            final TextView tvCoin = rootView.findViewById(ResourceIds.tv_reward_coin);
            tvCoin.setText(String.format(Locale.getDefault(), "x%d", levelsBean.getReward_coin()));
        }

        if (levelsBean.getRewardGem() == 0) {
            final RelativeLayout layout = rootView.findViewById(ResourceIds.rl_reward_gem);
            layout.setVisibility(View.GONE);
        } else {
            final TextView tvGem = rootView.findViewById(ResourceIds.tv_reward_gem);
            tvGem.setText(String.format(Locale.getDefault(), "x%d", levelsBean.getRewardGem()));
        }

        Button btnStart = rootView.findViewById(ResourceIds.btn_start);
        ViewUtils.setDebouncedClickListener(btnStart, v -> {
            dialog.dismissWithAnimation();
            activity.homeFragment.startLevel(levelsBean);
        });

        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_level_close);
        ivClose.setOnClickListener(v -> dialog.dismissWithAnimation());
        // Outside taps are ignored, but setCancelable is not called, so the back key can still
        // cancel.
        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Invites a new player to play. The single action logs a click, closes the dialog and starts
     * the level at the home fragment's current index; back and outside taps are disabled.
     */
    public static ScaleDialog createNewbieInviteDialog(final MainPageV4Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_newbie_invite, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        ImageView ivInvite = rootView.findViewById(ResourceIds.iv_image);
        ImageView ivAction = rootView.findViewById(ResourceIds.iv_action);

        activity.logEvent("see_newbie_invite_dialog_1", new Bundle());
        Picasso.get().load(DrawableIds.img_newbie_invite).fit().into(ivInvite);

        ViewUtils.setDebouncedClickListener(ivAction, v -> {
            activity.logEvent("click_ok_newbie_invite_dialog_1", new Bundle());
            dialog.dismissWithAnimation();
            activity.homeFragment.startLevelById(activity.homeFragment.getCurrentIndex());
        });
        dialog.setCancelable(false);

        return dialog;
    }

    /**
     * Picks the combat notice layout from the stored preference: type 0 gives the simple notice,
     * and any other value gives the variant with the score line. Both log their own event names
     * and share the same OK and cancel behaviour.
     */
    public static ScaleDialog createCombatNotifyDialog(
            final MainPageV4Activity activity,
            String name,
            long startTime,
            int score_1,
            int score_2
                                                      ) {
        if (AppPrefs.getNotifyNewCombatDialogType(activity) == 0) return createCombatNotifySimpleDialog(
                activity,
                name,
                startTime
                                                                                                              );
        return createCombatNotifyScoreDialog(
                activity,
                name,
                startTime,
                score_1,
                score_2
                                            );
    }

    /**
     * Announces a new combat by opponent name and start time. OK closes the dialog and switches to
     * the combat tab; cancel only closes it.
     */
    private static ScaleDialog createCombatNotifySimpleDialog(
            final MainPageV4Activity activity, String name, long startTime) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_notify_new_combat_0, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        dialog.enableWrapHeight();

        activity.logEvent("see_dialog_notify_new_combat_0", new Bundle());

        final ImageView ivGo = rootView.findViewById(ResourceIds.iv_image);
        Picasso.get().load(DrawableIds.img_notify_combat_0).into(ivGo);

        final TextView tvName = rootView.findViewById(ResourceIds.tv_message);
        // startTime is in milliseconds and is turned into whole seconds for the clock text, so
        // 90500 becomes "01:30". String.format without a locale uses the default locale.
        tvName.setText(String.format(
                activity.getString(StringIds.notify_new_combat),
                name,
                DateUtils.formatElapsedTime(startTime / 1000)
                                    ));

        final ImageView ivOK = rootView.findViewById(ResourceIds.iv_action);
        final ConstraintLayout clOK = rootView.findViewById(ResourceIds.cl_ok);
        // The button images are loaded into ImageViews, but the clicks are taken by the
        // surrounding ConstraintLayouts, so the whole button area responds.
        Picasso.get().load(DrawableIds.btn_notify_ok).fit().centerCrop().into(ivOK);
        ViewUtils.setDebouncedClickListener(clOK, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.logEvent("click_ok_dialog_notify_new_combat_0", new Bundle());
                dialog.dismissWithAnimation();
                activity.switchToCombatTab();
            }
        });

        final ImageView ivCancel = rootView.findViewById(ResourceIds.iv_cancel);
        final ConstraintLayout clCancel = rootView.findViewById(ResourceIds.cl_cancel);
        Picasso.get().load(DrawableIds.btn_notify_cancel).fit().centerCrop().into(ivCancel);
        ViewUtils.setDebouncedClickListener(clCancel, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.logEvent("click_cancel_dialog_notify_new_combat_0", new Bundle());
                dialog.dismissWithAnimation();
            }
        });

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Matches the simple notice apart from its own layout, its event names ending in 1, and an
     * extra line showing score_1 and score_2 through a string resource.
     */
    private static ScaleDialog createCombatNotifyScoreDialog(
            final MainPageV4Activity activity,
            String name,
            long startTime,
            int score_1,
            int score_2
                                                            ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_notify_new_combat_1, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);
        dialog.enableWrapHeight();

        activity.logEvent("see_dialog_notify_new_combat_1", new Bundle());

        final ImageView ivGo = rootView.findViewById(ResourceIds.iv_image);
        Picasso.get().load(DrawableIds.img_notify_combat_1).into(ivGo);

        final TextView tvName = rootView.findViewById(ResourceIds.tv_message);
        tvName.setText(String.format(
                activity.getString(StringIds.notify_new_combat),
                name,
                DateUtils.formatElapsedTime(startTime / 1000)
                                    ));

        final ImageView ivOK = rootView.findViewById(ResourceIds.iv_action);
        final ConstraintLayout clOK = rootView.findViewById(ResourceIds.cl_ok);
        Picasso.get().load(DrawableIds.btn_notify_ok).fit().centerCrop().into(ivOK);
        ViewUtils.setDebouncedClickListener(clOK, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.logEvent("click_ok_dialog_notify_new_combat_1", new Bundle());
                dialog.dismissWithAnimation();
                activity.switchToCombatTab();
            }
        });

        final ImageView ivCancel = rootView.findViewById(ResourceIds.iv_cancel);
        final ConstraintLayout clCancel = rootView.findViewById(ResourceIds.cl_cancel);
        Picasso.get().load(DrawableIds.btn_notify_cancel).fit().centerCrop().into(ivCancel);
        ViewUtils.setDebouncedClickListener(clCancel, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.logEvent("click_cancel_dialog_notify_new_combat_1", new Bundle());
                dialog.dismissWithAnimation();
            }
        });

        final TextView tvScore = rootView.findViewById(ResourceIds.tv_score);
        tvScore.setText(String.format(
                Locale.getDefault(),
                activity.getString(StringIds.notify_new_combat_score),
                score_1,
                score_2
                                     ));

        dialog.setCanceledOnTouchOutside(false);

        return dialog;
    }

    /**
     * Tells the user that the treasure at `position` can be opened, styled by its resource set.
     * Open closes the dialog and passes `position` to the home fragment's onLevelSelected; cancel
     * only closes it. Back and outside taps are disabled.
     */
    public static ScaleDialog createOpenTreasureNotifyDialog(
            final MainPageV4Activity activity, int position) {
        final Treasure treasure = activity.getTreasures().get(position);

        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_notify_open_treasure, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);
        analytics.logEvent("see_notify_open_treasure_dialog", new Bundle());

        ConstraintLayout clTreasure = rootView.findViewById(ResourceIds.cl_background);
        clTreasure
                .setBackground(activity
                                       .getResources()
                                       .getDrawable(treasure.getResId().getDialogBackground()));

        final ImageView ivTreasure = rootView.findViewById(ResourceIds.iv_notify_treasure);
        ivTreasure.setImageResource(treasure.getResId().getImage());

        final TextView tvResult = rootView.findViewById(ResourceIds.tv_message);
        if (AppPrefs.isAnyQuizApp(activity)) {
            tvResult.setTextColor(activity.getResources().getColor(ColorIds.quiz_text));
        } else {
            tvResult.setTextColor(Color.WHITE);
        }
        // The message wraps the treasure's localized name from its string resource in a fixed
        // English sentence.
        tvResult.setText(String.format(
                "Your %s is ready to open. Get your rewards!",
                activity.getString(treasure.getResId().getName())
                                      ));

        final ConstraintLayout clOpen = rootView.findViewById(ResourceIds.cl_open);
        clOpen.setVisibility(View.VISIBLE);
        clOpen.setBackground(activity
                                     .getResources()
                                     .getDrawable(treasure.getResId().getDialogButton()));
        final ImageView ivCancel = rootView.findViewById(ResourceIds.iv_notify_cancel);

        ViewUtils.setDebouncedClickListener(clOpen, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_open_notify_open_treasure_dialog", new Bundle());
                dialog.dismissWithAnimation();
                activity.homeFragment.onLevelSelected(position);
            }
        });

        ViewUtils.setDebouncedClickListener(ivCancel, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                analytics.logEvent("click_cancel_notify_open_treasure_dialog", new Bundle());
                dialog.dismissWithAnimation();
            }
        });

        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Splash offer with a main image, an ad image and a close button. The close button stays
     * hidden for two seconds. Tapping the ad closes the dialog and plays rewarded video 0; once
     * visible, the close button only closes it. The dialog starts non-cancelable.
     */
    public static ScaleDialog createSplashImagesDialog(
            final MainPageV4Activity activity,
            final QuizFragment target
                                                      ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_splash_images, null);

        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final ImageView ivImage0 = rootView.findViewById(ResourceIds.iv_image);
        final ImageView ivImageAd = rootView.findViewById(ResourceIds.iv_splash_image);
        final ImageView ivClose =  rootView.findViewById(ResourceIds.iv_splash_close);
        dialog.setCancelable(false);
        // Only exceptions thrown while building the three Picasso requests are caught; failed
        // image loads are not reported here. On such an exception the dialog becomes cancelable,
        // so the back key can still close it.
        try {
            Picasso.get()
                    .load(DrawableIds.img_splash)
                    .fit()
                    .into(ivImage0);
            Picasso.get()
                    .load(DrawableIds.img_splash_ad)
                    .fit()
                    .into(ivImageAd);
            Picasso.get()
                    .load(DrawableIds.btn_splash_close)
                    .fit()
                    .into(ivClose);
        } catch (Exception e) {
            dialog.setCancelable(true);
            ViewUtils.logException(e);
        }

        // Subscribed users get a different ad image, set directly on the view after the Picasso
        // request for the normal ad image has been queued.
        if (AppPrefs.isSubscriptionStatus(activity)) ivImageAd.setImageResource(DrawableIds.img_splash_ad_subscribed);
        ivClose.setVisibility(View.GONE);
        // A 2000 ms countdown with 1000 ms ticks serves only as a delay: ticks do nothing, and
        // onFinish reveals the close button. The timer is not tied to the dialog, so it still
        // fires if the dialog closes earlier.
        final CountDownTimer timer = new CountDownTimer(2_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                ivClose.setVisibility(View.VISIBLE);
            }
        };
        timer.start();

        ivImageAd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                activity.watchRewardedVideo(0);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Same flow as the multi-image splash with one tappable image: the image plays rewarded video
     * 0, and the close button appears after two seconds.
     */
    public static ScaleDialog createSplashDialog(
            final MainPageV4Activity activity,
            final QuizFragment target
                                                ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_splash, null);

        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final ImageView ivImage = rootView.findViewById(ResourceIds.iv_splash_image);
        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_splash_close);
        dialog.setCancelable(false);
        ivClose.setVisibility(View.GONE);

        final CountDownTimer timer = new CountDownTimer(2_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                ivClose.setVisibility(View.VISIBLE);
            }
        };
        timer.start();

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                activity.watchRewardedVideo(0);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Identical in behaviour to createSplashDialog; only the inflated layout differs.
     */
    public static ScaleDialog createSplashAltDialog(
            final MainPageV4Activity activity,
            final QuizFragment target
                                                   ) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_splash_alt, null);

        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final ImageView ivImage = rootView.findViewById(ResourceIds.iv_splash_image);
        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_splash_close);
        dialog.setCancelable(false);
        ivClose.setVisibility(View.GONE);

        final CountDownTimer timer = new CountDownTimer(2_000, 1_000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // do nothing
            }

            @Override
            public void onFinish() {
                ivClose.setVisibility(View.VISIBLE);
            }
        };
        timer.start();

        ivImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
                activity.watchRewardedVideo(0);
            }
        });

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * The lucky-quiz variant gets the alternate calendar and all others get the standard one.
     * loop_alternate is unboxed when passed on, so a null here throws NullPointerException.
     */
    public static ScaleDialog createRewardCalendarDialog(
            final MainPageV4Activity activity,
            final Boolean loop_alternate
                                                        ) {
        if (AppPrefs.isLuckyQuizUsApp(activity))
            return createDailyRewardCalendarAltDialog(activity, loop_alternate);
        else return createDailyRewardCalendarDialog(activity, loop_alternate);
    }

    /**
     * Draws a ten-day login calendar and four streak rewards from AppPrefs login counters. Home is
     * clickable only while the login streak is incomplete; it closes the dialog and switches to
     * the quiz tab. Close only closes it; back and outside taps are still allowed.
     */
    public static ScaleDialog createDailyRewardCalendarDialog(
            final MainPageV4Activity activity,
            final boolean loop_alternate) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_reward_calendar, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final ImageView ivHome = rootView.findViewById(ResourceIds.iv_home);
        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_calendar_close);

        // These arrays must match the layout: four reward slots, and ten day labels with ten day
        // images indexed 0 to 9 together.
        final ImageView[] ivRewards = new ImageView[]{
                rootView.findViewById(ResourceIds.iv_reward_1),
                rootView.findViewById(ResourceIds.iv_reward_2),
                rootView.findViewById(ResourceIds.iv_reward_3),
                rootView.findViewById(ResourceIds.iv_reward_4)
        };
        final TextView[] tvDays = new TextView[]{
                rootView.findViewById(ResourceIds.tv_day1),
                rootView.findViewById(ResourceIds.tv_day2),
                rootView.findViewById(ResourceIds.tv_day3),
                rootView.findViewById(ResourceIds.tv_day4),
                rootView.findViewById(ResourceIds.tv_day5),
                rootView.findViewById(ResourceIds.tv_day6),
                rootView.findViewById(ResourceIds.tv_day7),
                rootView.findViewById(ResourceIds.tv_day8),
                rootView.findViewById(ResourceIds.tv_day9),
                rootView.findViewById(ResourceIds.tv_day10)
        };
        final ImageView[] ivDays = new ImageView[]{
                rootView.findViewById(ResourceIds.iv_day1),
                rootView.findViewById(ResourceIds.iv_day2),
                rootView.findViewById(ResourceIds.iv_day3),
                rootView.findViewById(ResourceIds.iv_day4),
                rootView.findViewById(ResourceIds.iv_day5),
                rootView.findViewById(ResourceIds.iv_day6),
                rootView.findViewById(ResourceIds.iv_day7),
                rootView.findViewById(ResourceIds.iv_day8),
                rootView.findViewById(ResourceIds.iv_day9),
                rootView.findViewById(ResourceIds.iv_day10)
        };
        final ImageView ivBanner = rootView.findViewById(ResourceIds.iv_banner);

        final int drawable_ids_on[] = new int[]{
                DrawableIds.reward_on_1,
                DrawableIds.reward_on_2,
                DrawableIds.reward_on_3,
                DrawableIds.reward_on_4
        };

        final int drawable_ids_off[] = new int[]{
                DrawableIds.reward_off_1,
                DrawableIds.reward_off_2,
                DrawableIds.reward_off_3,
                DrawableIds.reward_off_4
        };

        // Six day icons, each with an on and an off version. Indexes 0 to 3 are normal days, 4 is
        // the fifth day of a block, and 5 is a day whose number is a multiple of 10.
        final int drawable_days_on[] = new int[]{
                DrawableIds.day_on_1,
                DrawableIds.day_on_2,
                DrawableIds.day_on_3,
                DrawableIds.day_on_4,
                DrawableIds.day_on_5,
                DrawableIds.day_on_6
        };

        final int drawable_days_off[] = new int[]{
                DrawableIds.day_off_1,
                DrawableIds.day_off_2,
                DrawableIds.day_off_3,
                DrawableIds.day_off_4,
                DrawableIds.day_off_5,
                DrawableIds.day_off_6
        };

        Picasso
                .get()
                .load(DrawableIds.img_calendar_banner)
                .placeholder(DrawableIds.placeholder_banner)
                .fit()
                .into(ivBanner);

        // The window starts at 1 plus a multiple of 5, moving forward every five logged days. For
        // 0 to 5 days it starts at Day 1; for 7 days, n = (7 - 1) / 5 = 1, so it starts at Day 6
        // and shows Days 6 to 15.
        int day_start = 1;
        if (AppPrefs.getDisContinuousLoginDays(activity) != 0) {
            int n = (AppPrefs.getDisContinuousLoginDays(activity) - 1) / 5;
            day_start += n * 5;
        }

        // 每個日期下面的獎勵圖片
        for (int i = 0; i < 10; i++) {
            tvDays[i].setText("Day " + (day_start + i));
            // Slots other than every fifth one use icon i % 5, which is 0 to 3. Slots 4 and 9 use
            // 5 when their day number is a multiple of 10, otherwise 4. With day_start = 6, slot 4
            // is Day 10 and gets 5, and slot 9 is Day 15 and gets 4.
            int ds = (i + 1) % 5 != 0 ? (i % 5) : ((day_start + i) % 10 == 0 ? 5 : 4);
            // A day is lit when the logged day count has reached its number, so reaching Day 8
            // lights Days 6 to 8 of the 6-to-15 window.
            if (AppPrefs.getDisContinuousLoginDays(activity) >= day_start + i) {
                Picasso
                        .get()
                        .load(drawable_days_on[ds])
                        .fit()
                        .into(ivDays[i]);
            } else {
                Picasso
                        .get()
                        .load(drawable_days_off[ds])
                        .fit()
                        .into(ivDays[i]);
            }
        }

        for (int i = 0; i < 4; i++) {
            // Reward i lights up at a streak of i + 2 days, so the four rewards light at 2, 3, 4
            // and 5 days.
            if (AppPrefs.getQuizContinueLoginDays(activity) >= (i + 2)) {
                Picasso.get().load(drawable_ids_on[i]).fit().into(ivRewards[i]);
            } else {
                Picasso.get().load(drawable_ids_off[i]).fit().into(ivRewards[i]);
            }
        }

        // A completed streak shows the completed home image and gets no click handler, so Home
        // does nothing then.
        if (AppPrefs.isQuizContinueLoginCompleted(activity))
            ivHome.setImageResource(DrawableIds.btn_home_completed);
        else {
            ivHome.setImageResource(DrawableIds.btn_home);
            ivHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                    activity.switchToQuizTab();
                }
            });
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Simpler calendar showing the continuous-login day count and four reward pictures whose
     * sources are stored in AppPrefs. Home and close behave as in the standard calendar, using the
     * alternate images.
     */
    public static ScaleDialog createDailyRewardCalendarAltDialog(
            final MainPageV4Activity activity, final boolean loop_alternate) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_reward_calendar_alt, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final TextView tvDays = rootView.findViewById(ResourceIds.tv_login_days);
        final ImageView ivHome = rootView.findViewById(ResourceIds.iv_home);
        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_calendar_close);
        final ImageView ivReward1 = rootView.findViewById(ResourceIds.iv_reward_1);
        final ImageView ivReward2 = rootView.findViewById(ResourceIds.iv_reward_2);
        final ImageView ivReward3 = rootView.findViewById(ResourceIds.iv_reward_3);
        final ImageView ivReward4 = rootView.findViewById(ResourceIds.iv_reward_4);

        // 天數
        tvDays.setText("" + AppPrefs.getQuizContinueLoginDays(activity));

        // Each reward picture is loaded from whatever source AppPrefs holds and fitted to its
        // ImageView once measured.
        Picasso
                .get()
                .load(AppPrefs.getQuizContinueLoginPicture1(activity))
                .fit()
                .into(ivReward1);
        Picasso
                .get()
                .load(AppPrefs.getQuizContinueLoginPicture2(activity))
                .fit()
                .into(ivReward2);
        Picasso
                .get()
                .load(AppPrefs.getQuizContinueLoginPicture3(activity))
                .fit()
                .into(ivReward3);
        Picasso
                .get()
                .load(AppPrefs.getQuizContinueLoginPicture4(activity))
                .fit()
                .into(ivReward4);

        if (AppPrefs.isQuizContinueLoginCompleted(activity))
            ivHome.setImageResource(DrawableIds.btn_home_completed_alt);
        else {
            ivHome.setImageResource(DrawableIds.btn_home_alt);
            ivHome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                    activity.switchToQuizTab();
                }
            });
        }

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        return dialog;
    }

    /**
     * Shows the daily quiz result: coins and gems from AppPrefs and the correct-answer count from
     * activity.dailyQuiz. A rewarded video for more reward is offered only when the coin reward is
     * non-zero and the activity reports a video can be shown; otherwise only a close button
     * appears. Back and outside taps are disabled.
     */
    public static ScaleDialog createDailyQuizResultDialog(final MainPageV4Activity activity) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View rootView = inflater.inflate(LayoutIds.dialog_daily_quiz_result, null);
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final TextView tvCoin = rootView.findViewById(ResourceIds.tv_daily_coin);
        final TextView tvGem = rootView.findViewById(ResourceIds.tv_daily_gem);
        final TextView tvCorrect = rootView.findViewById(ResourceIds.tv_correct);
        final ImageView ivRewardedVideo = rootView.findViewById(ResourceIds.iv_rewarded_video);
        final ImageView ivCancel = rootView.findViewById(ResourceIds.iv_daily_cancel);
        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_daily_close);
        final RelativeLayout rlAds = rootView.findViewById(ResourceIds.rl_ads);

        UserRegisterV4Result.QuizBean.DailyQuizBean bean = activity.dailyQuiz;

        int mRewardCoin = AppPrefs.getQuizContinueLoginDailyCoin(activity);
        int mRewardGem = AppPrefs.getQuizContinueLoginDailyGem(activity);

        FirebaseAnalytics analytics = FirebaseAnalytics.getInstance(activity);

        // Two views start video 1, the ad row and the video button, and the cancel image closes
        // without a video. The plain close button is left as the layout defines.
        if (mRewardCoin != 0 && MainPageV4Activity.canShowRewardedVideo(activity)) {
            rlAds.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                    activity.watchRewardedVideo(1);
                }
            });
            if (AppPrefs.isAnyQuizApp(activity)) {
                ivRewardedVideo.setImageResource(DrawableIds.btn_rewarded_video_quiz);
            } else {
                ivRewardedVideo.setImageResource(DrawableIds.btn_rewarded_video);
            }
            ivRewardedVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                    activity.watchRewardedVideo(1);
                }
            });
            ivCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                    if (analytics != null) {
                        analytics.logEvent("cancel_QuizDailyResultDialog", new Bundle());
                    }
                }
            });
        } else {
            // Without the video offer, the video views and cancel are removed and close is shown.
            // One summary event is logged, plus one event for each reason that applies, so both
            // can be logged together.
            ivRewardedVideo.setVisibility(View.GONE);
            ivCancel.setVisibility(View.GONE);
            ivClose.setVisibility(View.VISIBLE);
            rlAds.setVisibility(View.GONE);
            if (analytics != null) {
                analytics.logEvent("no_rewarded_video_shown", new Bundle());
                if (mRewardCoin == 0) {
                    analytics.logEvent("mRewardedCoin_is_0", new Bundle());
                }
                if (!MainPageV4Activity.canShowRewardedVideo(activity)) {
                    analytics.logEvent("has_no_reward_video", new Bundle());
                }
            }
            ivClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismissWithAnimation();
                }
            });
        }

        // Coins and gems are shown as bare numbers, including 0.
        tvCoin.setText("" + mRewardCoin);
        tvGem.setText("" + mRewardGem);
        // Quiz-app variants show the correct count in a fixed Japanese sentence and others use an
        // English one; both use the default locale for the number.
        if (AppPrefs.isAnyQuizApp(activity)) {
            tvCorrect.setText(String.format(Locale.getDefault(), "正解数 %d 問", bean.getCorrect()));
        } else {
            tvCorrect.setText(String.format(
                    Locale.getDefault(),
                    "%d correct answers",
                    bean.getCorrect()
                                           ));
        }
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Tells the user the minimum cash-out amount. The variant picks the layout, and the lucky-quiz
     * variant has its own. A cash-out button appears only when cash-out is enabled and the balance
     * reaches the minimum; it then opens a new-request cash-out form.
     */
    public static ScaleDialog createMinimumCashOutDialog(
            final MainPageV4Activity activity,
            final QuizFragment target
                                                        ) {
        View rootView;
        if (AppPrefs.isAnyQuizApp(activity)) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_minimum_cash_out, null);
        } else if (AppPrefs.isLuckyQuizUsApp(activity)) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_minimum_cash_out_lucky, null);
        } else {
            LayoutInflater inflater = LayoutInflater.from(activity);
            rootView = inflater.inflate(LayoutIds.dialog_minimum_cash_out, null);
        }
        final ScaleDialog dialog = new ScaleDialog(activity, rootView);

        final ImageView ivClose = rootView.findViewById(ResourceIds.iv_min_cash_out_close);
        final ImageView ivCashOut = rootView.findViewById(ResourceIds.iv_cash_out);
        final TextView tvPrice = rootView.findViewById(ResourceIds.tv_price);
        // The price shown is the configured minimum, the same value that starts the amount list in
        // createCashOutDialog.
        tvPrice.setText(String.valueOf(activity.cashOutConfig.minimum));

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismissWithAnimation();
            }
        });

        // This check keeps the form's amount list non-empty: with a balance of at least the
        // minimum, createCashOutDialog lists at least one amount after the placeholder. For
        // example, minimum 10 and balance 10 lists 10.
        if (activity.cashOutConfig.enable && AppPrefs.getQuizDollar(activity) >= activity.cashOutConfig.minimum) {
            ivCashOut.setVisibility(View.VISIBLE);
            ivCashOut.setOnClickListener(v -> {
                dialog.dismissWithAnimation();
                // The new dialog is shown here directly, while this one animates out; null selects
                // the new-request mode.
                createCashOutDialog(activity, null).show();
            });
        } else {
            ivCashOut.setVisibility(View.GONE);
        }

        // Back and outside taps are disabled; the close image or the cash-out button must be used.
        dialog.setCancelable(false);

        return dialog;
    }
}
