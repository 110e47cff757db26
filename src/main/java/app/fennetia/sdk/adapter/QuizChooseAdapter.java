/*
 * Feeds a RecyclerView of quiz levels, choosing one of five row layouts per level. Each row's tap
 * is wired to start a level, open a dialog or switch tabs through the QuizFragment presenter and
 * the MainPageV4Activity. The adapter reads shared state (contest, dailyQuiz) straight from the
 * activity at bind time. It keeps the contest row's position and holder so that up to three
 * CountDownTimers, started once from the constructor, can rewrite that row's text each second or
 * rebind it when the contest moves between its state codes 0 to 4. A successful purchase swaps in
 * a new level list and rebinds every row.
 */
package app.fennetia.sdk.adapter;

import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.fennetia.sdk.BelmeFenManager;
import app.fennetia.sdk.DrawableRes2;
import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.StringIds;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.ViewUtils;
import app.fennetia.sdk.dialog.DialogFactory;
import app.fennetia.sdk.dialog.DialogFactory2;
import app.fennetia.sdk.dialog.GameDialogFactory;
import app.fennetia.sdk.dialog.QuizDialogs;
import app.fennetia.sdk.listener.DebouncedClickListener;
import app.fennetia.sdk.quiz.ContestFragment;
import app.fennetia.sdk.quiz.QuizFragment;
import app.fennetia.sdk.result.QuizPurchaseLevelResult;
import app.fennetia.sdk.result.UserRegisterV4Result;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Locale;

import kotlin.Unit;

public class QuizChooseAdapter extends RecyclerView.Adapter<QuizChooseAdapter.BaseViewHolder> {
    /**
     * Source of state read during binding (contest, dailyQuiz) and target of navigation calls such
     * as setFragment, switchToCombatTab and watchRewardedVideo.
     */
    private MainPageV4Activity activity;
    /**
     * Rows shown. getItemCount and every bind method index into it, so it must match what the
     * RecyclerView was last notified about.
     */
    private ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels;
    /**
     * Holds the contest state code, set with setRewardPosition and read with getScore, and starts
     * levels.
     */
    private QuizFragment presenter;
    /**
     * Position of the contest row, recorded when that row binds; the timers call notifyItemChanged
     * on it. It stays 0 until a contest row is bound, so a timer firing first rebinds row 0.
     */
    private int selectedPosition = 0;
    /**
     * Holder of the contest row, which the enter timer's ticks write to directly without a rebind.
     * It is null until a contest row is bound.
     */
    private BaseViewHolder currentHolder;
    /**
     * Seconds left before entry closes, updated on each tick, so a rebind shows the current count
     * rather than a stale one.
     */
    private long countdownSeconds = 0;

    public QuizChooseAdapter(ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels,
                             QuizFragment presenter, MainPageV4Activity activity) {
        this.levels = levels;
        this.presenter = presenter;
        this.activity = activity;
        // Timers start here, so each adapter instance starts its own set once, before any row is
        // bound.
        startCountdowns();
    }

    @Override
    public int getItemViewType(int position) {
        // Checks run in order and the first match wins. The old layout is used for every row when
        // isLuckyQuizUsApp is true and picture style is 0. Otherwise the order is contest
        // (level_type 2), challenge, done, combat (level_type 3), then normal. A done challenge
        // level therefore gets type 1, not the completed type 3.
        if (AppPrefs.isLuckyQuizUsApp(activity) && AppPrefs.getQuizLevelPictureStyle(activity) == 0)
            return 0;
        if (levels.get(position).getLevel_type() == 2)
            return 2;
        if (levels.get(position).isChallengeLevel())
            return 1;
        if (levels.get(position).isDone())
            return 3;
        if (levels.get(position).getLevel_type() == 3)
            return 4;
        return 1;
    }

    @NonNull
    @Override
    public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view;
        // Type 1 has no case of its own and, like any unknown type, falls to the normal layout.
        switch (viewType) {
            case 0: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.listitem_quiz_choose, viewGroup, false);
                return new ViewHolderOld(view);
            }
            case 2: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.listitem_quiz_contest_new, viewGroup, false);
                return new ViewHolderContestNew(view);
            }
            case 3: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.listitem_quiz_completed_new, viewGroup, false);
                return new ViewHolderCompletedNew(view);
            }
            case 4: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.listitem_quiz_combat_new, viewGroup, false);
                return new ViewHolderCombatNew(view);
            }
            default: {
                view = LayoutInflater.from(viewGroup.getContext()).inflate(LayoutRes.listitem_quiz_normal_new, viewGroup, false);
                return new ViewHolderNormalNew(view);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
        // Dispatch is by holder class rather than by position. The last branch casts blindly, so
        // only the five holder classes created above may reach it.
        if (holder instanceof ViewHolderOld) {
            bindOldHolder((ViewHolderOld) holder, position);
        } else if (holder instanceof ViewHolderNormalNew) {
            bindNormalHolder((ViewHolderNormalNew) holder, position);
        } else if (holder instanceof ViewHolderContestNew) {
            bindContestHolder((ViewHolderContestNew) holder, position);
        } else if (holder instanceof ViewHolderCombatNew) {
            bindCombatHolder((ViewHolderCombatNew) holder, position);
        } else {
            bindCompletedHolder((ViewHolderCompletedNew) holder, position);
        }
    }

    private void bindOldHolder(ViewHolderOld holder, final int position) {
        final UserRegisterV4Result.QuizBean.LevelsBean level = levels.get(position);
        // Captured now, so the image callback sees the daily quiz as it was when binding began.
        final UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;
        // Only the contest level records itself, which gives the timers a row to rebind and a
        // holder to write to.
        if (level.getLevel_type() == 2) {
            selectedPosition = position;
            currentHolder = holder;
        }
        String pictureUrl = level.getPicture();

        // The row state is applied once the picture load finishes. If the load fails, onError
        // applies the same state and click listener.
        Picasso.get().load(pictureUrl).fit().into(holder.mMainPicture, new Callback() {
            @Override
            public void onSuccess() {
                // Status 1 normally takes the unlocked look. A daily quiz with every question
                // answered (answered 5 of total 5) or an event with status 2 takes the purchased
                // look instead. Status -1 is purchased and 0 is locked. Any other status leaves
                // the recycled row's views and listener as they were.
                if (level.getStatus() == 1) {
                    if (dailyQuiz != null && level.getIs_daily_quiz()
                            && dailyQuiz.getAnswered() >= dailyQuiz.getTotal()) {
                        bindPurchasedOld(holder, level);
                    } else if (level.isIs_event() && level.getEvent().getStatus() == 2) {
                        bindPurchasedOld(holder, level);
                    } else {
                        bindUnlockedOld(holder, level);

                    }
                } else if (level.getStatus() == -1) {
                    bindPurchasedOld(holder, level);
                } else if (level.getStatus() == 0) {
                    bindLockedOld(holder, level);
                }
            }

            @Override
            public void onError(Exception e) {
                onSuccess();
            }
        });

    }

    private void bindNormalHolder(ViewHolderNormalNew holder, int position) {
        final UserRegisterV4Result.QuizBean.LevelsBean levelBean = levels.get(position);
        holder.tvLevelTitle.setText(levelBean.getNick_name(activity));

        // Daily quiz rows show the activity's totals for the whole daily quiz rather than this
        // level's rewards. A reward of 120 shows as "x120" in the default locale's digits.
        if (levelBean.getIs_daily_quiz()) {
            holder.tvCoin.setText(String.format(Locale.getDefault(), "x%d", activity.dailyQuiz.getTotalRewardCoin()));
            holder.tvGem.setText(String.format(Locale.getDefault(), "x%d", activity.dailyQuiz.getTotalRewardGem()));
        } else {
            holder.tvCoin.setText(String.format(Locale.getDefault(), "x%d", levelBean.getReward_coin()));
            holder.tvGem.setText(String.format(Locale.getDefault(), "x%d", levelBean.getRewardGem()));
        }

        // Taps go through onLevelClick, which chooses between the rewarded, retry or IAA dialogs
        // and a direct start.
        ViewUtils.setDebouncedClickListener(holder.clMainContainer, view -> {
            onLevelClick(levelBean, view);
        });
    }

    private void bindContestHolder(ViewHolderContestNew holder, int position) {
        // Recorded on every bind, so the timers always target the current contest row and holder
        // even after recycling.
        selectedPosition = position;
        currentHolder = holder;

        UserRegisterV4Result.QuizBean.LevelsBean levelBean = levels.get(position);
        holder.tvLevelTitle.setText(levelBean.getNick_name(activity));

        UserRegisterV4Result.QuizBean.ContestBean contestBean = activity.contest;
        // The dollar icons hide only for a loaded contest with prize_type 0; with no contest
        // loaded they are shown.
        if (contestBean != null && contestBean.prize_type == 0) {
            holder.ivDollar1.setVisibility(View.GONE);
            holder.ivDollar2.setVisibility(View.GONE);
        } else {
            holder.ivDollar1.setVisibility(View.VISIBLE);
            holder.ivDollar2.setVisibility(View.VISIBLE);
        }

        // The state code picks the text. Code 0 shows the not-entered title with the live
        // countdown (1799 seconds shows as 29:59), and codes 1 and 2 show fixed titles. Code 3
        // dims the row to half opacity and hides both texts, and code 4 shows the formatted
        // enter_time. Any other code changes nothing.
        switch (presenter.getScore()) {
            case 0: {
                holder.clMainContainer.setAlpha(1f);
                holder.tvStatus.setText(StringIds.quiz_contest_title_not_enter);
                String timeString = DateUtils.formatElapsedTime(countdownSeconds);
                holder.tvCountdown.setText(timeString);
                holder.tvCountdown.setVisibility(View.VISIBLE);
                break;
            }
            case 1: {
                holder.clMainContainer.setAlpha(1f);
                holder.tvStatus.setText(StringIds.quiz_contest_title_enter);
                holder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 2: {
                holder.clMainContainer.setAlpha(1f);
                holder.tvStatus.setText(StringIds.quiz_contest_title_calc);
                holder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 3: {
                holder.clMainContainer.setAlpha(0.5f);
                holder.tvStatus.setVisibility(View.GONE);
                holder.tvCountdown.setVisibility(View.GONE);
                break;
            }
            case 4: {
                holder.clMainContainer.setAlpha(1f);
                holder.tvStatus.setText(ViewUtils.formatTime(activity.contest.enter_time));
                holder.tvCountdown.setVisibility(View.GONE);
                break;
            }
        }

        // The listener is cleared first so that a recycled holder cannot keep a listener from an
        // earlier state; a state-3 row gets none.
        holder.clMainContainer.setOnClickListener(null);
        // Taps need a loaded contest and are refused in state 3. onContestTap reads contest fields
        // without its own check.
        if (activity.contest != null) {
            if (presenter.getScore() != 3) {
                ViewUtils.setDebouncedClickListener(holder.clMainContainer, view -> onContestTap(view));
            }
        }
    }

    private void bindCompletedHolder(ViewHolderCompletedNew holder, int position) {
        final UserRegisterV4Result.QuizBean.LevelsBean levelBean = levels.get(position);
        holder.tvLevelTitle.setText(levelBean.getNick_name(activity));

        // A recycled holder may carry a listener from another level, so a row that is not playable
        // clears it explicitly.
        if (levelBean.isPlayable()) {
            ViewUtils.setDebouncedClickListener(holder.clMainContainer, view -> onLevelTap(levelBean, view));
        } else {
            holder.clMainContainer.setOnClickListener(null);
        }
    }

    private void bindCombatHolder(ViewHolderCombatNew holder, int position) {
        final UserRegisterV4Result.QuizBean.LevelsBean levelBean = levels.get(position);
        holder.tvLevelTitle.setText(levelBean.getNick_name(activity));
        // A level whose picture string is empty falls back to the bundled default background.
        if (!levelBean.getPicture().equals(""))
            Picasso.get().load(levelBean.getPicture()).fit().into(holder.ivBackground);
        else
            Picasso.get().load(DrawableRes2.combat_default_background).fit().into(holder.ivBackground);

        // The tap ignores the level and always opens the combat tab.
        ViewUtils.setDebouncedClickListener(holder.clMainContainer, new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View v) {
                activity.switchToCombatTab();
            }
        });
    }

    @Override
    public int getItemCount() {
        return levels.size();
    }


    /**
     * Each timer converts a seconds value to milliseconds and truncates it, so 12.5 s becomes
     * 12500 ms. On a state change a timer rebinds only selectedPosition. Which timers start
     * depends on the code read back through presenter.getScore() after the mapping below.
     */
    private void startCountdowns() {
        // set contest state and start its timers
        if (activity.contest == null) {
            presenter.setRewardPosition(3);
        } else if (activity.contest.remain_start_time == 0.0f) {
            presenter.setRewardPosition(2);
        } else if (activity.contest.remain_enter_time == 0.0f) {
            presenter.setRewardPosition(1);
        } else if (activity.contest.remain_start_time >= 86400) {
            presenter.setRewardPosition(4);
        } else {
            presenter.setRewardPosition(0);
        }
        // The enter timer runs for codes 0 and 4 and counts remain_enter_time down in one-second
        // ticks.
        if (presenter.getScore() == 0 || presenter.getScore() == 4) {
            long millisInFuture = (long) (activity.contest.remain_enter_time * 1000);
            new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long l) {
                    // With 1,799,400 ms left, countdownSeconds becomes 1799 and the text reads
                    // 29:59. The old layout prefixes the not-entered title, while the new layout
                    // writes only the time.
                    countdownSeconds = l / 1000;
                    if (currentHolder != null) {
                        String timeString = DateUtils.formatElapsedTime(countdownSeconds);
                        if (currentHolder instanceof ViewHolderOld) {
                            timeString = activity.getString(StringIds.quiz_contest_title_not_enter) + timeString;
                            ((ViewHolderOld) currentHolder).mContestStatusText.setText(timeString);
                        } else if (currentHolder instanceof ViewHolderContestNew) {
                            ((ViewHolderContestNew) currentHolder).tvCountdown.setText(timeString);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    // When entry closes, the state becomes 1 and only the contest row is rebound.
                    presenter.setRewardPosition(1);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }
        // The start timer runs for codes 0, 1 and 4 and counts remain_start_time down.
        if (presenter.getScore() == 0 || presenter.getScore() == 1 || presenter.getScore() == 4) {
            long millisInFuture = (long) (activity.contest.remain_start_time * 1000);
            new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // In state 4, once less than 24 hours (86,400,000 ms) remain and the contest
                    // row uses the new layout, the state moves to 0. The row then shows the
                    // countdown instead of a date.
                    if (presenter.getScore() == 4 && millisUntilFinished < 24 * 60 * 60 * 1000 && currentHolder instanceof ViewHolderContestNew) {
                        presenter.setRewardPosition(0);
                        notifyItemChanged(selectedPosition);
                    }
                }

                @Override
                public void onFinish() {
                    // When the start is reached, the state becomes 2, which is shown with the calc
                    // title.
                    presenter.setRewardPosition(2);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }
        // The end timer runs for codes 0, 1 and 2 and acts only on finish. It moves to state 3,
        // which dims the contest row and removes its tap.
        if (presenter.getScore() == 0 || presenter.getScore() == 1 || presenter.getScore() == 2) {
            long millisInFuture = (long) (activity.contest.remain_end_time * 1000);
            new CountDownTimer(millisInFuture, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    presenter.setRewardPosition(3);
                    notifyItemChanged(selectedPosition);
                }
            }.start();
        }
    }

    /**
     * Only a status string exactly equal to "SUCCESS" is applied; any other result leaves the list
     * unchanged. The adapter keeps the converted list while the activity keeps the raw server
     * list. notifyDataSetChanged then rebinds every row, not just the purchased level.
     */
    public void onPurchaseResult(QuizPurchaseLevelResult result) {
        if (result.getStatus().equals("SUCCESS")) {
            // update quiz
            presenter.applyQuizResult(result.quiz);
            // update daily quiz
            activity.dailyQuiz = result.quiz.getDaily_quiz();
            // update levels on MainPage
            levels = presenter.convertLevels(result.quiz.getLevels());
            activity.levels = result.quiz.getLevels();
            notifyDataSetChanged();
        }
    }

    /**
     * Only replaces the reference, and getItemCount changes at once. The caller must notify the
     * adapter before the RecyclerView shows the new list.
     */
    public void setLevels(ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels) {
        this.levels = levels;
    }

    /**
     * Hides the unlock cost on an old-style row. The holder passed to the purchase dialog in
     * bindLockedOld is of this type.
     */
    public void hideUnlockNumber(ViewHolderOld holder) {
        holder.mUnlockNumber.setVisibility(View.GONE);
    }

    /**
     * Row for normal and challenge levels. ButterKnife.bind in the constructor fills the annotated
     * fields and throws if an id is missing from the inflated layout.
     */
    public static class ViewHolderNormalNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;
        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;
        @BindView(ViewIds.tv_coin)
        TextView tvCoin;
        @BindView(ViewIds.tv_gem)
        TextView tvGem;

        ViewHolderNormalNew(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Contest row. The enter timer writes tvCountdown directly through currentHolder.
     */
    public static class ViewHolderContestNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;
        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;
        @BindView(ViewIds.tv_status)
        TextView tvStatus;
        @BindView(ViewIds.tv_countdown)
        TextView tvCountdown;
        @BindView(ViewIds.iv_dollar1)
        ImageView ivDollar1;
        @BindView(ViewIds.iv_dollar2)
        ImageView ivDollar2;

        ViewHolderContestNew(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Row for finished levels, with only a title and a tappable container.
     */
    public static class ViewHolderCompletedNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;
        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;

        ViewHolderCompletedNew(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Combat row, the only holder class here that is package-private.
     */
    static class ViewHolderCombatNew extends BaseViewHolder {
        @BindView(ViewIds.cl_main_container)
        ConstraintLayout clMainContainer;
        @BindView(ViewIds.iv_background)
        ImageView ivBackground;
        @BindView(ViewIds.tv_level_title)
        TextView tvLevelTitle;

        ViewHolderCombatNew(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Old-style row used for all levels when getItemViewType returns 0. Its state is applied
     * inside the Picasso callback of bindOldHolder.
     */
    public static class ViewHolderOld extends BaseViewHolder {
        @BindView(ViewIds.main_container)
        RelativeLayout mMainContainer;
        @BindView(ViewIds.main_picture)
        ImageView mMainPicture;
        @BindView(ViewIds.coin_number)
        TextView mCoinNumber;
        @BindView(ViewIds.gem_number)
        TextView mGemNumber;
        @BindView(ViewIds.unlock_number)
        TextView mUnlockNumber;
        @BindView(ViewIds.contest_status_text)
        TextView mContestStatusText;


        ViewHolderOld(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * Locked level: only the coin cost is shown, so a cost of 300 shows as "300". A tap opens the
     * purchase dialog with this adapter and the holder rather than starting the level.
     */
    private void bindLockedOld(ViewHolderOld holder, final UserRegisterV4Result.QuizBean.LevelsBean level) {
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.GONE);
        holder.mGemNumber.setVisibility(View.GONE);
        holder.mUnlockNumber.setVisibility(View.VISIBLE);
        holder.mUnlockNumber.setText("" + level.getPurchase_coin());

        ViewUtils.setDebouncedClickListener(holder.mMainContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFactory2.createQuizChoosePurchaseDialog(activity, QuizChooseAdapter.this,
                        level.getId(), level.getPurchase_coin(), holder,
                        level.getNick_name(activity)).show();
            }
        });
    }

    /**
     * Default unlocked state: reward counts are shown and a tap starts the level directly. Two
     * later blocks may set the listener again.
     */
    private void bindUnlockedOld(ViewHolderOld holder, final UserRegisterV4Result.QuizBean.LevelsBean level) {
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.VISIBLE);
        holder.mGemNumber.setVisibility(View.VISIBLE);
        holder.mUnlockNumber.setVisibility(View.GONE);
        holder.mCoinNumber.setText("" + level.getReward_coin());
        holder.mGemNumber.setText("" + level.getRewardGem());

        ViewUtils.setDebouncedClickListener(holder.mMainContainer, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.startLevel(level);
            }
        });

        // Daily quiz rows show totals for the whole daily quiz and route taps through the rewarded
        // dialog first. With no dailyQuiz the method returns early, keeping the level's own
        // rewards and direct start and skipping the contest block below.
        if (level.getIs_daily_quiz()) {
            final UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = activity.dailyQuiz;
            if (dailyQuiz == null) return;
            holder.mCoinNumber.setText(String.format(Locale.getDefault(), "%d", dailyQuiz.getTotalRewardCoin()));
            holder.mGemNumber.setText(String.format(Locale.getDefault(), "%d", dailyQuiz.getTotalRewardGem()));

            ViewUtils.setDebouncedClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The presenter receives the level and its event before the dialog opens; the
                    // dialog's callback then starts the level.
                    presenter.levelsBean = level;
                    presenter.eventBean = level.getEvent();
                    QuizDialogs.factory.createRewardedDialog(activity, false, () -> {
                        presenter.startLevel(level);
                        // The callback returns null as its Kotlin Unit result.
                        return null;
                    }).show();
                }
            });
        }

        // Contest level: the reward counts give way to the state text, and the tap listener is set
        // again below, after the default one.
        if (level.getLevel_type() == 2) { // contest level
            holder.mCoinNumber.setVisibility(View.GONE);
            holder.mGemNumber.setVisibility(View.GONE);
            holder.mUnlockNumber.setVisibility(View.GONE);
            holder.mContestStatusText.setVisibility(View.VISIBLE);

            switch (presenter.getScore()) {
                case 0: {
                    String timeString = DateUtils.formatElapsedTime(countdownSeconds);
                    timeString = activity.getString(StringIds.quiz_contest_title_not_enter) + timeString;
                    holder.mContestStatusText.setText(timeString);
                    break;
                }
                case 1: {
                    holder.mContestStatusText.setText(activity.getString(StringIds.quiz_contest_title_enter));
                    break;
                }
                case 2: {
                    holder.mContestStatusText.setText(activity.getString(StringIds.quiz_contest_title_calc));
                    break;
                }
                // State 3 blanks the text and loads the contest's locked picture over the level
                // picture. The empty callback ignores both outcomes.
                case 3: {
                    holder.mContestStatusText.setText("");
                    if (activity.contest != null) {
                        Picasso.get().load(activity.contest.picture_locked).fit().into(holder.mMainPicture, new Callback() {
                            @Override
                            public void onSuccess() {

                            }

                            @Override
                            public void onError(Exception e) {

                            }
                        });
                    }
                    break;
                }
                // The old layout shows start_time in state 4, while the new layout shows
                // enter_time.
                case 4: {
                    holder.mContestStatusText.setText(ViewUtils.formatTime(activity.contest.start_time));
                    break;
                }
            }

            ViewUtils.setDebouncedClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The state is checked at tap time, so a change after binding is respected.
                    // State 3 refuses the tap, a purchased contest opens ContestFragment, and
                    // otherwise the enter dialog asks for purchase_coin.
                    if (activity.contest != null && presenter.getScore() != 3) {
                        if (activity.contest.has_purchased) {
                            activity.setFragment(new ContestFragment());
                        } else
                            DialogFactory.createContestEnterDialog(activity, presenter,
                                    activity.contest.purchase_coin, activity.contest.prize_type,
                                    activity.contest.total_prize).show();
                    }
                }
            });
        }
    }

    /**
     * Purchased or finished state: every count and status text is hidden. The old listener is
     * cleared first, so a recycled row never keeps a tap from its earlier level.
     */
    private void bindPurchasedOld(ViewHolderOld holder, final UserRegisterV4Result.QuizBean.LevelsBean level) {
        holder.mContestStatusText.setVisibility(View.GONE);
        holder.mCoinNumber.setVisibility(View.GONE);
        holder.mGemNumber.setVisibility(View.GONE);
        holder.mUnlockNumber.setVisibility(View.GONE);
        holder.mMainContainer.setOnClickListener(null);

        // Only an event level whose event allows repeats becomes tappable again.
        if (level.isIs_event() && level.getEvent().isIs_allow_repeat())
            ViewUtils.setDebouncedClickListener(holder.mMainContainer, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    presenter.startLevel(level);
                }
            });
    }

    /**
     * Common type for the five holders, so a single adapter can return any of them.
     */
    public static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Tap on a completed level: starts it through the presenter.
     */
    private void onLevelTap(final UserRegisterV4Result.QuizBean.LevelsBean levelBean, View view) {
        presenter.startLevel(levelBean);
    }

    /**
     * Reached only through the listener bindContestHolder sets while activity.contest is non-null.
     * A purchased contest opens ContestFragment; otherwise the enter dialog shows the purchase
     * cost, prize type and total prize.
     */
    private void onContestTap(View view) {
        UserRegisterV4Result.QuizBean.ContestBean contestBean = activity.contest;
        if (contestBean.has_purchased) {
                activity.setFragment(new ContestFragment());
        } else
            DialogFactory.createContestEnterDialog(activity, presenter,
                    contestBean.purchase_coin,
                    contestBean.prize_type,
                    contestBean.total_prize
            ).show();
    }

    /**
     * Callback for the daily quiz dialog. It plays a rewarded video when the level asks for one
     * and the web-based video is ready; otherwise it starts the level at once. Returns null as the
     * Kotlin Unit value.
     */
    private Unit handleWatchReward(UserRegisterV4Result.QuizBean.LevelsBean levelBean) {
        if (levelBean.should_watch_rv && BelmeFenManager.INSTANCE.isWebBasedRvReady())
            activity.watchRewardedVideo(6);
        else {
            presenter.startLevel(levelBean);
        }

        return null;
    }

    /**
     * Routes a normal-row tap. A daily quiz goes first through the rewarded dialog. A challenge
     * level shows the retry dialog while isUserOnGoing is true, the IAA dialog when an IAA value
     * exists, and otherwise starts directly. Every other level starts directly.
     */
    private void onLevelClick(final UserRegisterV4Result.QuizBean.LevelsBean levelBean, View view) {
        Log.d("QuizChooseAdapter", "level clicked: name = " + levelBean.getName() + ", id = " + levelBean.getId() +
                ", correct_answers_challenge_num = " + levelBean.getEvent().correct_answers_challenge_num +
                ", correct_answers_challenge_iaa = " + levelBean.getEvent().correct_answers_challenge_iaa +
                ", correct_answers_challenge_bonus_entry = " + levelBean.getEvent().correct_answers_challenge_bonus_entry);

        if (levelBean.getIs_daily_quiz()) {
            // should_watch_rv is passed to the dialog and is checked again inside
            // handleWatchReward.
            QuizDialogs.factory.createRewardedDialog(activity, levelBean.should_watch_rv, () -> handleWatchReward(levelBean)).show();
        } else if (levelBean.isChallengeLevel()) {
            if (levelBean.getEvent().isUserOnGoing()) {
                GameDialogFactory.INSTANCE.createRetryDialog(activity, levelBean.getId()).show();
            } else if (levelBean.getEvent().correct_answers_challenge_iaa != null)
                GameDialogFactory.INSTANCE.createIaaDialog(activity, levelBean.getId(), levelBean.getEvent().correct_answers_challenge_iaa,
                        levelBean.getEvent().correct_answers_challenge_iaa_button).show();
            else
                presenter.startLevel(levelBean);
        } else {
            presenter.startLevel(levelBean);
        }
    }

}
