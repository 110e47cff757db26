package app.fennetia.sdk.quiz

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.ProgressDialog
import android.content.Intent
import android.graphics.Color
import android.media.MediaPlayer
import android.net.Uri
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout

import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.control.QuizAnswerControl
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.promo.RewardAppManager
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.QuizStartResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.shower.AnimationHelper
import com.squareup.picasso.Picasso

class QuizFragment : Fragment() {
    private var answerLocked = false

    /**
     * 答案回應內容
     */
    private lateinit var mAnswerResult: QuizAnswerResult

    private var levelAdapter: LevelAdapter? = null
    private var enterFromPush = false
    private var objectAnimator: ObjectAnimator? = null
    private var actionDialog: AnimationHelper? = null
    private var choiceIndex = 0
    private var correctCount = 0
    private var gameStep = 0
    private var answerTimer: CountDownTimer? = null
    private var answerCount = 0
    private var countdownTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    private var autoTimer: CountDownTimer? = null
    private var correctSound: MediaPlayer? = null
    private var mediaPlayer: MediaPlayer? = null
    lateinit var levelsBean: UserRegisterV4Result.QuizBean.LevelsBean
    private var choiceStr: String? = null
    private var dialogShown = false
    private var animatorSet: AnimatorSet? = null
    private var startType: QuizStartControl.StartType? = null

    /**
     * 依設定更新 c_total_gota 的顯示狀態。
     */
    private fun updateBannerVisibility() {
        val rootView = view
        // On the JP server, a quiz dollar of exactly 0 hides the banner, whatever the push
        // settings are.
        if (mActivity.isJpServer && AppPrefs.getQuizDollar(mActivity) == 0f) {
            rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.GONE
            return
        }
        // When entered from a push, the banner shows only if the in-game dollar setting allows it.
        // Otherwise it is always visible.
        if (enterFromPush && !AppPrefs.shouldShowDollarInGame(mActivity)) {
            rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.GONE
            return
        }
        rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.VISIBLE
    }

    /**
     * Cancelling leaves the reference in place, so a later call on the same timer still works.
     */
    private fun cancelAutoTimer() {
        autoTimer?.cancel()
    }

    private fun updateTipVisibility() {
        val rootView = view
        // The tip area is hidden only when entered from a push and the in-game HP setting is off.
        if (enterFromPush) {
            if (!AppPrefs.shouldShowHpInGame(mActivity)) {
                rootView?.findViewById<ConstraintLayout>(R.id.c_tip)?.visibility = View.GONE
            } else {
                rootView?.findViewById<ConstraintLayout>(R.id.c_tip)?.visibility = View.VISIBLE
            }
        } else {
            rootView?.findViewById<ConstraintLayout>(R.id.c_tip)?.visibility = View.VISIBLE
        }
    }

    private fun submitAnswer(choice: Int, choiceName: String) {
        answerLocked = false
        // dialogShown is set further down and checked here, so a second tap or a late call after
        // the first answer does nothing until the flag is cleared.
        if (dialogShown) return

        val rootView = view
        rootView?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)?.visibility = View.VISIBLE
        loadSlotImage(choice)

        rootView?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)?.postDelayed({
            hideFeedbackImage()
        }, 2000)

        // The flag is set only after the feedback image is scheduled, so the image from the first
        // accepted answer is hidden after 2000 ms.
        dialogShown = true
        // Stopping the answer timer here keeps it from firing a timeout for a question that
        // already has an answer.
        answerTimer?.cancel()

        val tvs = arrayListOf<TextView?>(
            rootView?.findViewById(R.id.tv_quiz_choice1),
            rootView?.findViewById(R.id.tv_quiz_choice2),
            rootView?.findViewById(R.id.tv_quiz_choice3),
            rootView?.findViewById(R.id.tv_quiz_choice4)
        )

        // Indices 0 to 3 map to the four choice views in order, and -1 marks every choice as
        // selected. Any other value marks none, but the correct choice is still shown below.
        if (choice in 0..3) {
            tvs[choice]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_seleted)
        } else if (choice == -1) {
            // 所有選項都顯示為選取背景
            for (index in 0..3) {
                tvs[index]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_seleted)
            }
        }
        // This runs after the selection backgrounds, so the correct choice always shows the
        // correct style, even when the player picked it.
        tvs[choiceIndex]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_correct)

        // resetSound runs before either player starts. When sound is off, neither player starts.
        resetSound()
        if (AppPrefs.isSoundOn(mActivity)) {
            if (choiceIndex == choice) {
                correctSound?.start()
            } else {
                mediaPlayer?.start()
            }
        }

        val clearAnswers: Task = Task {
            clearAnswers()
        }

        val dismissHints = Task {
            dismissHints()
        }

        bindTopButton()
        // The 5000 ms countdown starts before the request is sent, so it runs no matter how long
        // the server takes to reply.
        startCountDown(5000)

        // With no action dialog, or no treasure from it, the treasure id sent is 0.
        val treasureId = actionDialog?.getTreasureId() ?: 0

        QuizAnswerControl.start(
            mActivity,
            mActivity.retrofit,
            clearAnswers,
            dismissHints,
            correctCount,
            choiceName,
            gameStep,
            treasureId,
        )

        // Re-register click listeners
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice1)?.setOnClickListener { onHintClick(it) }
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice2)?.setOnClickListener { onSkipClick(it) }
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice3)?.setOnClickListener { onNextClick(it) }
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice4)?.setOnClickListener { onSubmitClick(it) }

    }

    private fun updateRankingView(
        updateCurrentScore: Int,
        updateCurrentRanking: Int,
        scoreDiff: Int,
        rankDiff: Int
    ) {

        Log.d("QuizFragment", "update ranking view, curr score = " + updateCurrentScore +
                ", curr rank = " + updateCurrentRanking + ", score diff = " + scoreDiff +
                ", rank diff = " + rankDiff)
        val rootView = view
        // The score counts up from the old value to the new one. For example, score 120 with diff
        // 20 animates from 100 to 120.
        ViewUtils.animateNumberText(
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_score),
            mActivity.getString(R.string.msg_leaderboard_updated_score) +
                    getScoreText(scoreDiff),
            updateCurrentScore - scoreDiff,
            updateCurrentScore,
            false
        )

        // The rank is animated the same way. For example, rank 5 with diff -3 animates from 8 to
        // 5, so a negative diff means the rank went up.
        ViewUtils.animateNumberText(
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_ranking),
            mActivity.getString(R.string.msg_leaderboard_updated_ranking) +
                    getRankChangeText(rankDiff),
            updateCurrentRanking - rankDiff,
            updateCurrentRanking,
            false
        )
        updateScoreColors(scoreDiff, rankDiff)
    }

    private fun updateScoreColors(scoreDiff: Int, rankDiff: Int) {
        val view = this.view
        // A score gain uses the app colour. Zero or a loss uses dark grey.
        if (scoreDiff > 0) {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.setTextColor(mActivity.resources.getColor(R.color.app_primary_color))
        } else {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.setTextColor(Color.parseColor("#333333"))
        }
        // A smaller rank number is better, so only a negative rank diff gets the app colour.
        if (rankDiff < 0) {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_ranking)?.setTextColor(mActivity.resources.getColor(R.color.app_primary_color))
        } else {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_ranking)?.setTextColor(Color.parseColor("#333333"))
        }
    }

    /**
     * 填充後端回傳資料
     */
    private fun showAnswerResult() {
        val rootView = view

        // 顯示回答後的 UI
        rootView?.findViewById<ConstraintLayout>(R.id.c_quiz_result)?.visibility = View.VISIBLE
        rootView?.findViewById<TextView>(R.id.tv_quiz_notice)?.visibility = View.GONE

        val answerResult = mAnswerResult
        
        // The rewards and leaderboard show when a chance was spent, when the level needs no life,
        // or when action point mode is not 1. Otherwise the behaviour notice replaces them.
        if (answerResult.chance_cost > 0 || !levelsBean.isLifeNeeded(mActivity) || AppPrefs.getActionPointMode(mActivity) != 1) {
            // 顯示獲得的寶石、金幣與排行榜
            rootView?.findViewById<TextView>(R.id.tv_quiz_behavior_action_no_chance)?.visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.tv_quiz_behavior_action)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.ll_quiz_get_gum)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.l_get_coin)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_ranking)?.visibility = View.VISIBLE

            rootView?.findViewById<TextView>(R.id.tv_quiz_got_gum_num)?.text =
                "+" + answerResult.gem_got
            rootView?.findViewById<TextView>(R.id.tv_quiz_got_money_num)?.text =
                "+" + answerResult.coin_got

            val currentTreasure = mActivity.getOngoingTreasure()
            if (mActivity.hasTreasureFeature() && currentTreasure != null) {
                rootView?.findViewById<ConstraintLayout>(R.id.c_daily_reward)?.visibility =
                    View.VISIBLE
                val progressBar =
                    rootView?.findViewById<ProgressBar>(R.id.pb_daily_reward)
                // The bar's max is set before its progress, so the progress is clamped against the
                // target and not the old max.
                if (progressBar != null) {
                    progressBar.max = currentTreasure.unlock_quiz_target
                    progressBar.progress = currentTreasure.unlock_quiz_count
                }
                rootView?.findViewById<TextView>(R.id.tv_daily_reward_progress)?.text =
                    currentTreasure.unlock_quiz_count.toString() + "/" + currentTreasure.unlock_quiz_target.toString()
                // This build takes a local resource from setImageResource and needs the image view
                // to exist. Other builds load the same image through Picasso, fitted to the view.
                if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
                    rootView?.findViewById<ImageView>(R.id.iv_daily_reward)!!
                        .setImageResource(currentTreasure.ResId().smallImage)
                } else {
                    Picasso.get().load(currentTreasure.ResId().smallImage)
                        .fit().into(rootView?.findViewById<ImageView>(R.id.iv_daily_reward))
                }
            } else {
                rootView?.findViewById<ConstraintLayout>(R.id.c_daily_reward)?.visibility =
                    View.INVISIBLE
            }
            
            // 顯示排行榜資訊
            val lb = answerResult.leaderboard
            updateRankingView(lb.score_current, lb.rank_current, lb.score_diff, lb.rank_diff)
        } else {
            // chance_cost <= 0 且需要體力時：顯示行為說明 UI
            rootView?.findViewById<TextView>(R.id.tv_quiz_behavior_action_no_chance)?.visibility = View.VISIBLE
            rootView?.findViewById<TextView>(R.id.tv_quiz_behavior_action)?.visibility = View.VISIBLE
            rootView?.findViewById<LinearLayout>(R.id.ll_quiz_get_gum)?.visibility = View.GONE
            rootView?.findViewById<LinearLayout>(R.id.l_get_coin)?.visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.visibility = View.GONE
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_ranking)?.visibility = View.GONE
            rootView?.findViewById<ConstraintLayout>(R.id.c_daily_reward)?.visibility = View.INVISIBLE
        }
    }

    /**
     * @return 是否應該顯示獎勵領取推廣
     */
    private fun canShowRewardPromo(): Boolean {
        // The promo shows only when all of these hold: action point mode is 1, no stamps remain,
        // at least 30000 ms have passed since the last promotion, and RewardAppManager allows it.
        if (AppPrefs.getActionPointMode(mActivity) != 1) return false
        if (AppPrefs.getRemainingStampCount(mActivity) > 0) return false
        if (AppPrefs.getPromoteElapsedTime(mActivity) < 30000L) return false
        return RewardAppManager.canShowRewardApp(mActivity)
    }

    /**
     * 設置提示按鈕的顯示狀態和點擊事件。
     */
    private fun setupHintButton() {
        val hint = view?.findViewById<TextView>(R.id.tv_btn_quiz_hint)
        // The hint button shows only when user info is needed. Its label comes from preferences.
        hint?.visibility = if (AppPrefs.isUserInfoNeeded(mActivity)) View.VISIBLE else View.GONE
        hint?.text = AppPrefs.getUserInfoButton(mActivity)
        // A tap opens the check user info dialog.
        ViewUtils.setDebouncedClickListener(hint) {
            DialogFactory2.createCheckUserInfoDialog(mActivity).show()
        }
    }

    /**
     * 發送郵件回報反饋。
     */
    private fun sendFeedbackEmail(subject : String) {
        val recipient = if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
            "service@mailbox-a.example"
        } else {
            "service@mailbox-b.example"
        }

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            // The body is the stored choice text, which can be null.
            putExtra(Intent.EXTRA_TEXT, choiceStr)
        }

        // The mail intent starts only if some app can handle mailto:. Otherwise nothing happens
        // and no error is shown.
        if (emailIntent.resolveActivity(mActivity.packageManager) != null) {
            startActivity(emailIntent)
        }

    }

    /**
     * 開始再挑戰計時。
     */
    private fun startCountdown() {
        val view = this.view?.findViewById<View>(R.id.ll_recover_chance)
        val quizTime = view?.findViewById<TextView>(R.id.tv_quiz_time)

        // Any earlier timer is cancelled first, so two timers never write the buff time at once.
        countdownTimer?.cancel()
        countdownTimer = null

        // The stored buff time is in seconds and CountDownTimer needs milliseconds. For example,
        // 90 becomes 90000.
        val start = AppPrefs.getRemainingDoubleRewardBuffTime(mActivity) * 1000L

        countdownTimer = object : CountDownTimer(start, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                // The remaining seconds are saved on every tick, so a later start picks up from
                // this point and not from the full time.
                AppPrefs.setQuizDoubleRewardBuff(mActivity, second.toInt())
                // The time shows as mm:ss. For example, 125 seconds shows as 02:05.
                quizTime?.text = String.format("%02d", second / 60) + ":" + String.format(
                    "%02d",
                    second % 60
                )
            }

            override fun onFinish() {
                // The refill UI is not touched once the activity is finishing or destroyed,
                // because the timer can outlive it.
                if(mActivity.isFinishing ) {
                    return
                }
                if(mActivity.isDestroyed ) {
                    return
                }
                clearRefillTimer()
            }
        }.start()
    }

    /**
     * 結束後的 UI 復原
     */
    private fun resetQuizViews() {
        val rootView = view

        // 顯示題目 UI
        rootView?.findViewById<LinearLayout>(R.id.ll_main)?.visibility = View.VISIBLE
        rootView?.findViewById<ConstraintLayout>(R.id.c_quiz_start)?.visibility = View.GONE

        // Hide choice grids
        rootView?.findViewById<GridLayout>(R.id.gl_choices1)?.visibility = View.GONE
        rootView?.findViewById<GridLayout>(R.id.gl_choices2)?.visibility = View.GONE

        // Clear question image
        rootView?.findViewById<ImageView>(R.id.iv_quiz_image)?.visibility = View.GONE

        // Clear question text
        rootView?.findViewById<TextView>(R.id.tv_quiz_question)?.text = ""
        // INVISIBLE keeps the question's space in the layout while its text is empty.
        rootView?.findViewById<TextView>(R.id.tv_quiz_question)?.visibility = View.INVISIBLE

        // Reset choice texts and backgrounds
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice1)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice2)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice3)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice4)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice1)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice2)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice3)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(R.id.tv_quiz_choice4)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)

        // Reset result UI
        rootView?.findViewById<ConstraintLayout>(R.id.c_quiz_result)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)?.visibility = View.INVISIBLE
        rootView?.findViewById<TextView>(R.id.tv_quiz_notice)?.visibility = View.GONE

        // Hide hint views
        rootView?.findViewById<ImageView>(R.id.iv_hint_img)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.iv_award)?.visibility = View.GONE
        rootView?.findViewById<ImageView>(R.id.iv_repeat)?.visibility = View.GONE

        // Cancel remaining timers
        hintTimer?.cancel()
        answerTimer?.cancel()

        // Reset timer progress bar
        rootView?.findViewById<ProgressBar>(R.id.pb_timer)?.let { it.progress = it.max }
    }

    /**
     * V4/V5 版本或 targetPackageName 為 null 時隱藏 TransferDialog (c_transfer)，
     * 其餘情況顯示。
     */
    private fun updateTransferDialogVisibility() {
        val rootView = view

        // V4/V5 版本隱藏 TransferDialog
        if (AppPrefs.isFreeOrLiteQuizApp(mActivity)) {
            Log.d("QuizFragment", "Not show TransferDialog because this is V4 or V5 app")
            rootView?.findViewById<ConstraintLayout>(R.id.c_transfer)?.visibility = View.GONE
            return
        }

        // targetPackageName 為 null 時不顯示
        if (AppPrefs.getTargetPackageName(mActivity) == null) {
            Log.d("QuizFragment", "Not show TransferDialog because targetPackageName is null")
            rootView?.findViewById<ConstraintLayout>(R.id.c_transfer)?.visibility = View.GONE
            return
        }

        // 有 targetPackageName，顯示 TransferDialog
        rootView?.findViewById<ConstraintLayout>(R.id.c_transfer)?.visibility = View.VISIBLE
    }

    /**
     * 隱藏結果圖片
     */
    private fun hideFeedbackImage() {
        // INVISIBLE is used instead of GONE so the layout does not shift when the image hides.
        val feedbackImg = view?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)
        feedbackImg?.visibility = View.INVISIBLE
    }

    companion object {
        /**
         * @param visible 是否要顯示
         * @param dialog 要顯示或隱藏的 Dialog
         */
        private fun showDialogIf(visible : Boolean, dialog: ProgressDialog) {
            // The dialog is shown only when the flag is true. A false flag leaves it as it is.
            if(visible) {
                dialog.show()
            }
        }

        /**
         * @param visible 是否要隱藏
         * @param dialog 要關閉的 Dialog
         */
        private fun dismissDialogIf(visible : Boolean, dialog: ProgressDialog ) {
            // The dialog is dismissed only when the flag is true.
            if(visible) {
                dialog.dismiss()
            }
        }

        /**
         * These are ten colour strings in the form Color.parseColor accepts. The list is public
         * and mutable.
         */
        var colorList: ArrayList<String> = arrayListOf(
            "#EA0000",
            "#FF60AF",
            "#FF8000",
            "#FFDC35",
            "#73BF00",
            "#0080FF",
            "#8F4586",
            "#FFFFFF",
            "#9D9D9D",
            "#B18906"
        )

        private fun onChoiceTwoClick(self: QuizFragment, result: QuizStartResult, view: View) {
            // The index 2 is passed on, so this is the third choice, the one at position 2
            // counting from 0.
            self.submitAnswer(2, result.choices[2])
        }

    }

}
