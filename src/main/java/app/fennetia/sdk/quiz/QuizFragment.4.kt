package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.dialog.QuizDialogs
import app.fennetia.sdk.game.StoryDialog
import app.fennetia.sdk.kenken.KenkenProgress
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.Treasure
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.shower.AnimationHelper

import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

class QuizFragment : Fragment() {

    private var answerLocked = false
    private var levelCount = 0
    private lateinit var mAnswerResult: QuizAnswerResult
    private lateinit var mTreasureContainers: List<View?>
    private var ready = false
    private var animator2: ObjectAnimator? = null
    private var answering = false
    private var dialogHelper: StoryDialog? = null
    private var chooseAdapter: QuizChooseAdapter? = null
    private var correctCount = 0
    private var answerCount = 0
    private var animationCount = 0
    private var adShown = false
    private var mediaPlayer: MediaPlayer? = null
    lateinit var currentLevel: UserRegisterV4Result.QuizBean.LevelsBean
    private var adsFreeLeft = 0
    private var progressValue = 0f
    private var analytics: FirebaseAnalytics? = null
    private var choiceStr: String? = null
    private var introDone = false
    private var dialogShown = false
    private var dailyQuizId = 0
    private val bonusLevelType = 0
    private var actionDialog: AnimationHelper? = null
    private var animator = AnimatorSet()
    private var gameStep = 0
    private var quizController: QuizController? = null
    private var startCallback: QuizStartControl.StartType? = null

    private fun showKenkenResultDialog() {
        if (!ViewUtils.isActivityAlive(mActivity)) {
            return
        }
        val kenkenItemKinds = KenkenProgress.KenkenItemKind.values()
        val levels = ArrayList<Int>(kenkenItemKinds.size)
        val length = kenkenItemKinds.size
        for (i3 in 0 until length) {
            levels.add(KenkenProgress.Companion.getLevelForKind(mActivity, kenkenItemKinds[i3].name))
        }
        val companion = KenkenProgress.Companion
        val computeScore = companion.computeScore(levels)
        val scoreText = companion.getScoreText(mActivity, computeScore)
        val createResultDialog = companion.createResultDialog(
            mActivity, companion.getSuitLevel(mActivity),
            companion.getBowtieLevel(mActivity),
            companion.getHatLevel(mActivity), companion.getBagLevel(mActivity),
            companion.getToyLevel(mActivity),
            companion.getBentoLevel(mActivity),
            companion.getTransportationLevel(mActivity),
            (computeScore * 2000 / 100f).toInt(), scoreText
        )
        createResultDialog.show()
    }

    private fun updateTreasureAnimations() {
        if (!mActivity.hasTreasures()) return
        if (AppPrefs.isTreasureHuntV1(mActivity)) {
            // Listeners are removed and the set is cancelled before new scale animators are added,
            // so repeated calls do not run a stale listener.
            animator.removeAllListeners()
            animator.cancel()
            var flag = false
            // Exactly three treasure slots are checked; getTreasures() and mTreasureContainers
            // must each hold at least three entries.
            for (i in 0..2) {
                if (mActivity.getTreasures().get(i).getStatus() == 3) {
                    val imageView = mTreasureContainers[i]?.findViewById<ImageView>(R.id.iv_treasure_box)
                    if (imageView != null) {
                        // Each box with status 3 pulses between 1.0 and 1.1 scale forever,
                        // reversing every 800 ms.
                        animator.playTogether(ObjectAnimator.ofFloat(imageView, "scaleX", 1f, 1.1f)
                            .also {
                                it.repeatCount = ValueAnimator.INFINITE
                                it.repeatMode = ValueAnimator.REVERSE
                            })
                        animator.playTogether(ObjectAnimator.ofFloat(imageView, "scaleY", 1f, 1.1f)
                            .also {
                                it.repeatCount = ValueAnimator.INFINITE
                                it.repeatMode = ValueAnimator.REVERSE
                            })
                        flag = true
                    }
                }
            }
            // The set is started only if at least one status-3 box had a view to animate.
            if (flag) {
                animator.duration = 800L
                animator.start()
            }
        }
        // For treasure hunt V2 the same set is restarted if any slot has status 3; it is not
        // rebuilt here.
        if (!AppPrefs.isTreasureHuntV2(mActivity)) return
        animator.cancel()
        for (i in 0..2) {
            if (mActivity.getTreasures().get(i).getStatus() == 3) {
                animator.start()
                return
            }
        }
    }

    private fun showHintDialog() {
        if (!ViewUtils.isActivityAlive(mActivity)) {
            return
        }
        val createFreeEnergyDialog = GameDialogFactory.createFreeEnergyDialog(
            mActivity,
            15
        )
        createFreeEnergyDialog.show()
    }

    private fun restartChallengeLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (!bean.isChallengeLevel()) {
            Log.e("QuizFragment", "Only challenge level can be restart. Your level: name = " + bean.name + ", id = " + bean.getId())
            return false
        }
        if (!this.canPlayLevel(bean)) {
            return false
        }
        Log.d("QuizFragment", "Restart Level: id = " + bean.getId() + ", name = " + bean.name)
        // Marks the next start as a challenge restart and zeroes the event's answered and correct
        // counts before reloading.
        startCallback = QuizStartControl.StartType.CHALLENGE_RESTART
        bean.getEvent().setAnswered(0)
        bean.getEvent().correct_num = 0
        mActivity.switchToQuizTab()
        // Pops fragments until this one is on top so the reloaded level appears in this fragment;
        // this loops until this fragment is current.
        while (mActivity.getCurrentFragment() !== this) {
            mActivity.popFragment()
        }
        loadLevel(bean)
        return true
    }

    private fun setTreasureImage(i2: Int) {
        val treasure = mActivity.getTreasures().get(i2)
        val imageView = mTreasureContainers[i2]?.findViewById<ImageView>(R.id.iv_treasure_bg)
        if (imageView != null) {
            imageView.setImageResource(treasure.getResId().getBackground())
        }
    }

    private fun showTreasureOpenAnimation() {
        // The doubled-reward flag is set before the open animation so later checks treat the
        // reward as active.
        mActivity.isDoubledReward = true
        val view = this.view?.findViewById<View>(R.id.layout_treasure_open)
        view?.setVisibility(View.VISIBLE)
        val view2 = view?.findViewById<ImageView>(R.id.iv_treasure_open)
        if (view2 != null) {
            if (AppPrefs.isTreasureHuntV1(mActivity)) {
                Picasso.get().load(R.drawable.box_open).into(view2)
            } else if (AppPrefs.isTreasureHuntV2(mActivity)) {
                Picasso.get().load(R.drawable.box_open_purple).into(view2)
            }
            view2.setVisibility(View.VISIBLE)
        }
        val view3 = this.view?.findViewById<View>(R.id.layout_treasure_open)
        // The layout background must be an AnimationDrawable; a short enter fade and a 500 ms exit
        // fade are applied before starting it.
        val animationDrawable = view3?.background as AnimationDrawable?
        animationDrawable?.setEnterFadeDuration(10)
        animationDrawable?.setExitFadeDuration(500)
        animationDrawable?.start()
        startCountdown()
    }

    private fun resumeAnimator() {
        // Animator pause and resume exist only from API 19, so older devices skip the resume.
        if (Build.VERSION.SDK_INT >= 19) {
            val objectAnimator = animator2
            if (objectAnimator != null && objectAnimator!!.isPaused) {
                val objectAnimator2 = animator2
                if (objectAnimator2 != null) {
                    objectAnimator2.resume()
                }
            }
        }
    }

    private fun updateTreasureLabel(i2: Int) {
        if (!AppPrefs.isTreasureHuntV2(mActivity)) return
        val treasure = mActivity.getTreasures().get(i2)
        val textView = mTreasureContainers[i2]?.findViewById<TextView>(R.id.tv_treasure_status)
        val n = treasure.getType()
        // Type 0 is bronze, 1 silver, 2 gold; other types leave the background unchanged.
        if (n != 0) {
            if (n != 1) {
                if (n == 2 && textView != null) {
                    textView.setBackgroundResource(R.drawable.icon_gold)
                }
            } else if (textView != null) {
                textView.setBackgroundResource(R.drawable.icon_silver)
            }
        } else if (textView != null) {
            textView.setBackgroundResource(R.drawable.icon_bronze)
        }
        // Status 0 shows the countdown label, 1 and 2 hide it, 3 shows the open-box label, and
        // other values leave it unchanged.
        val n2 = treasure.getStatus()
        if (n2 != 0) {
            if (n2 != 1) {
                if (n2 != 2) {
                    if (n2 == 3) {
                        if (textView != null) {
                            textView.setText(mActivity.getString(R.string.treasure_firstbox_openbox))
                        }
                        if (textView != null) {
                            textView.setVisibility(View.VISIBLE)
                        }
                    }
                } else if (textView != null) {
                    textView.setVisibility(View.GONE)
                }
            } else if (textView != null) {
                textView.setVisibility(View.GONE)
            }
        } else {
            if (textView != null) {
                textView.setText(mActivity.getString(R.string.treasure_firstbox_countdown))
            }
            if (textView != null) {
                textView.setVisibility(View.VISIBLE)
            }
        }
    }

    private fun checkTreasureState() {
        // Without doubled reward nothing happens; with it, a count of zero or below clears the
        // refill timer, otherwise the open animation is shown again.
        if (!mActivity.isDoubledReward) {
            return
        }
        if (AppPrefs.getDoubleRewardCount(mActivity) <= 0) {
            clearRefillTimer()
        } else {
            showTreasureOpenAnimation()
        }
    }

    private fun showTreasureHint() {
        if (AppPrefs.isTreasureHuntV2(mActivity)) {
            val treasure: Treasure? = mActivity.getOngoingTreasure()
            // The hint shows only when 1 to 3 quizzes remain to unlock the ongoing treasure; 0 or
            // more than 3 hides it.
            if (treasure != null
                && treasure.getUnlockQuizRemain() <= 3
                && treasure.getUnlockQuizRemain() > 0
            ) {
                val textView = view?.findViewById<TextView>(R.id.tv_treasure_remain)
                textView?.setText(
                    mActivity.getResources().getQuantityString(
                        R.plurals.tv_treasurehunt_remain, treasure.getUnlockQuizRemain(),
                        treasure.getUnlockQuizRemain()
                    )
                )
                val textView2 = view?.findViewById<TextView>(R.id.tv_treasure_remain)
                textView2?.setVisibility(View.VISIBLE)
                val imageView = view?.findViewById<ImageView>(R.id.iv_treasure_hint)
                val clickHandler = View.OnClickListener { view: View ->
                    startCurrentLevel()
                }
                ViewUtils.setDebouncedClickListener(imageView, clickHandler)
                val constraintLayout =
                    view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint)
                constraintLayout?.setVisibility(View.VISIBLE)
                // The bubble grows from 0 to full size; tapping the hint layout runs the shrink
                // set, which hides the layout when it ends.
                val scaleX: ObjectAnimator? = ObjectAnimator.ofFloat(
                    view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint_bubble),
                    "scaleX", 0.0f, 1.0f
                )
                val scaleY: ObjectAnimator? = ObjectAnimator.ofFloat(
                    view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint_bubble),
                    "scaleY", 0.0f, 1.0f
                )
                val set: AnimatorSet? = scaleX?.let { anim ->
                    val playTogether: AnimatorSet = AnimatorSet()
                    scaleY?.let { anim2 -> playTogether.playTogether(anim, anim2) }
                    playTogether
                }
                set?.start()
                val animatorSet = AnimatorSet()
                animatorSet.playTogether(
                    ObjectAnimator.ofFloat(
                        view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint_bubble),
                        "scaleX", 1f, 0f
                    ),
                    ObjectAnimator.ofFloat(
                        view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint_bubble),
                        "scaleY", 1f, 0f
                    )
                )
                animatorSet.addListener(object : Animator.AnimatorListener {
                    override fun onAnimationCancel(animator: Animator) {}
                    override fun onAnimationEnd(animator: Animator) {
                        val constraintLayout =
                            view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint)
                        constraintLayout?.setVisibility(View.GONE)
                    }

                    override fun onAnimationRepeat(animator: Animator) {}
                    override fun onAnimationStart(animator: Animator) {}
                })
                val constraintLayout2 = view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint)
                constraintLayout2?.setOnClickListener(
                    AnimatorStartClickListener(animatorSet)
                )
                val firebaseAnalytics = analytics
                firebaseAnalytics?.logEvent("see_treasure_hint_dialog", Bundle())
                // answering stays true for 10 seconds after the hint appears, then the timer
                // resets it.
                answering = true
                object : CountDownTimer(10000, 1000) {
                    override fun onTick(j: Long) {}
                    override fun onFinish() {
                        answering = false
                    }
                }.start()
            } else {
                val constraintLayout = view?.findViewById<ConstraintLayout>(
                    R.id.layout_treasure_hint
                )
                constraintLayout?.setVisibility(View.GONE)
            }
        } else {
            val constraintLayout = view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint)
            constraintLayout?.setVisibility(View.GONE)
        }
    }

    private fun selectDialogToShow() {
        Log.d("QuizFragment", "selectDialogToShow")
        // selectDialogToShow can run before any answer result arrives, so the missing result is
        // logged as an event and the method returns instead of throwing.
        if (!::mAnswerResult.isInitialized) {
            val firebaseAnalytics = analytics
            firebaseAnalytics?.logEvent("exception_mAnswerResult_not_initialized", Bundle())
            return
        }
        if (answerLocked) {
            return
        }
        val result = mAnswerResult
        // Reads the current event status before it is replaced by the event from the answer
        // result.
        getEventBean().getStatus()
        val eventBean = result.getLevel().getEvent()
        // The event from the answer result replaces the stored one so the answered, total and
        // correct counts checked below are current.
        setEventBean(eventBean)
        // set once another dialog has already been shown for this answer
        var z = false
        if (result.getContinuous_login().getChanged()) {
            AppPrefs.setQuizContinueLoginDays(
                mActivity,
                result.getContinuous_login().getDays()
            )
            // Day 1 to 3 each keep their own picture; every day count above 3, and any other
            // value, is stored as picture 4.
            when (result.getContinuous_login().getDays()) {
                1 -> AppPrefs.setQuizContinueLoginPicture1(
                    mActivity,
                    result.getContinuous_login().getPic()
                )
                2 -> AppPrefs.setQuizContinueLoginPicture2(
                    mActivity,
                    result.getContinuous_login().getPic()
                )
                3 -> AppPrefs.setQuizContinueLoginPicture3(
                    mActivity,
                    result.getContinuous_login().getPic()
                )
                else -> AppPrefs.setQuizContinueLoginPicture4(
                    mActivity,
                    result.getContinuous_login().getPic()
                )
            }
            AppPrefs.setDisContinuousLoginDays(
                mActivity,
                result.getContinuous_login().getDiscontinuous_login_days()
            )
            DialogFactory.createRewardCalendarDialog(mActivity, false).show()
            val firebaseAnalytics2 = analytics
            firebaseAnalytics2?.logEvent("uac_complete_continue_login", Bundle())
            mActivity.setAnalyticsUserId("uac_complete_continue_login")
            AppPrefs.setQuizContinueLoginCompleted(mActivity, true)
            // The d0 event fires for a same-day login and d1 only within one day; later logins log
            // neither.
            if (mActivity.isLoginToday()) {
                val firebaseAnalytics3 = analytics
                firebaseAnalytics3?.logEvent("uac_complete_continue_login_d0", Bundle())
            } else if (mActivity.isWithinDays(1L)) {
                val firebaseAnalytics4 = analytics
                firebaseAnalytics4?.logEvent("uac_complete_continue_login_d1", Bundle())
                mActivity.setAnalyticsUserId("uac_complete_continue_login_d1")
            }
            z = true
        }
        // The ads-free dialog needs a rewarded video with best CPM of at least 1.0, for example
        // 0.8 logs step 4 and shows nothing, while 1.2 shows the reward toast.
        if (mAnswerResult.getAds_free_video().getShow_dialog()) {
            mActivity.logEvent("show_ads_free_video_dialog_step_1", Bundle())
            if (MainPageV4Activity.canShowRewardedVideo(mActivity)) {
                mActivity.logEvent("show_ads_free_video_dialog_step_2", Bundle())
                val bestRewardedVideoCpm = BelmeFenManager.getAdsData().getBestRewardedVideoCpm()
                if (bestRewardedVideoCpm < 1.0) {
                    val bundle = Bundle()
                    bundle.putFloat("CPM", bestRewardedVideoCpm.toFloat())
                    mActivity.logEvent("show_ads_free_video_dialog_step_4", bundle)
                } else {
                    mActivity.logEvent("show_ads_free_video_dialog_step_3", Bundle())
                    showRewardToast(mAnswerResult.getAds_free_video().getQuestion_num())
                    z = true
                }
            }
        }
        // Only reached when this fragment's correct count equals dailyQuizId and every daily quiz
        // question is answered, so the summary dialog appears once the whole daily set is done.
        if (correctCount == dailyQuizId && mActivity.dailyQuiz
                .getAnswered() == mActivity.dailyQuiz.getTotal()
        ) {
            val createQuizResultDialog = QuizDialogs.factory.createQuizResultDialog(
                mActivity, mActivity.dailyQuiz.getCorrect(),
                AppPrefs.getQuizContinueLoginDailyGem(mActivity)
            )
            createQuizResultDialog.setOnDismissListener { dialogInterface -> onDialogDismiss(dialogInterface) }
            createQuizResultDialog.show()
            z = true
        }
        // With action point mode 1 a milking result clears z, so even if an earlier dialog was
        // shown the fallback chain below can still run.
        if (result.getQuiz().milking) {
            if (AppPrefs.getActionPointMode(mActivity) == 1) {
                z = false
            } else {
                DialogFactory2.createRewardDialog(mActivity, correctCount).show()
                z = true
            }
        }
        if (mActivity.hasTreasures()) {
            for (i in 0..2) {
                if (mActivity.getTreasures().get(i).is_countdown_start) {
                    DialogFactory.createNewTreasureDialog(mActivity, i).show()
                    z = true
                }
            }
        }
        // This if/else chain picks at most one follow-up action: story result handling, newbie
        // reload, retry, or the life/reward dialogs below.
        if (getLevelsBean().isChallengeLevel() && getEventBean().hasStory() && getEventBean().getAnswered() == getEventBean().getTotal()) {
            dialogHelper?.setOnResultListener { type: StoryDialog.StageResult ->
                when (type) {
                    StoryDialog.StageResult.LEAVE -> {
                        this@QuizFragment.getEventBean().correct_num = 0
                        this@QuizFragment.resetProblem()
                    }
                    StoryDialog.StageResult.RETRY -> {
                        this@QuizFragment.setEnterFromPush(false)
                        this@QuizFragment.getEventBean().correct_num = 0
                        this@QuizFragment.startLevel(this@QuizFragment.getLevelsBean())
                    }
                    else -> {}
                }
            }
        } else if (getLevelsBean().name == "New User Intro" && getEventBean().getAnswered() == getEventBean().getTotal()) {
            // The newbie flag is set and the level list replaced only the first time the intro
            // level is completed; the reload dialog is shown every time.
            if (!AppPrefs.isQuizHasFinishNewbieQuiz(mActivity)) {
                AppPrefs.setQuizHasFinishNewbieQuiz(activity, true)
                mActivity.levels = result.getQuiz().getLevels()
                val quizChooseAdapter = chooseAdapter
                if (quizChooseAdapter != null) {
                    val levels = mActivity.levels
                    quizChooseAdapter.setLevels(convertLevels(levels))
                }
                val quizChooseAdapter2 = chooseAdapter
                if (quizChooseAdapter2 != null) {
                    quizChooseAdapter2.notifyDataSetChanged()
                }
            }
            DialogFactory2.createReloadDialog(mActivity, this).show()
        } else if (!getLevelsBean().isIs_event() || getEventBean().getAnswered() != getEventBean().getTotal()) {
            // Skipped when a challenge level reached its required correct count; that case falls
            // through to refresh levels and offer a retry.
            if (!getLevelsBean().isChallengeLevel() || getEventBean().correct_num != getEventBean().correct_answers_challenge_num) {
                // Any dialog already shown for this answer (z) suppresses the life and reward
                // dialogs so two do not stack.
                if (z) {
                    return
                }
                // The life-required dialog wins over the pending-reward dialog; with neither
                // treasure hunt variant active nothing is shown.
                if (isLifeRequired()) {
                    if (AppPrefs.isTreasureHuntV1(mActivity)) {
                        DialogFactory.createSplashImagesDialog(mActivity, this).show()
                        return
                    } else {
                        if (AppPrefs.isTreasureHuntV2(mActivity)) {
                            DialogFactory.createSplashAltDialog(mActivity, this).show()
                            return
                        }
                        return
                    }
                }
                // specialRewardPic is cleared before the double reward dialog, and is cleared even
                // when that dialog is not shown.
                if (hasPendingReward()) {
                    mActivity.specialRewardPic = ""
                    if (AppPrefs.isTreasureHuntV1(mActivity)) {
                        DialogFactory.createDoubleRewardDialog(mActivity, this).show()
                        return
                    }
                    return
                }
                return
            }
            mActivity.levels = result.getQuiz().getLevels()
            val quizChooseAdapter3 = chooseAdapter
            if (quizChooseAdapter3 != null) {
                val levels2 = mActivity.levels
                quizChooseAdapter3.setLevels(convertLevels(levels2))
            }
            val quizChooseAdapter4 = chooseAdapter
            if (quizChooseAdapter4 != null) {
                quizChooseAdapter4.notifyDataSetChanged()
            }
            DialogFactory2.createRetryDialog(mActivity, this).show()
        } else {
            mActivity.levels = result.getQuiz().getLevels()
            val quizChooseAdapter5 = chooseAdapter
            if (quizChooseAdapter5 != null) {
                val levels3 = mActivity.levels
                quizChooseAdapter5.setLevels(convertLevels(levels3))
            }
            val quizChooseAdapter6 = chooseAdapter
            if (quizChooseAdapter6 != null) {
                quizChooseAdapter6.notifyDataSetChanged()
            }
            DialogFactory2.createRetryDialog(mActivity, this).show()
        }
    }

    companion object {
        /**
         * Colour strings are in #RRGGBB form and can only be replaced from inside this class.
         */
        var colors = arrayListOf(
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
            private set

        val noLevel: Int
        val treasureHintLimit: Int
        val animationRepeat: Int
        val maxRetries: Int
        val treasureSlotCount: Int
        val hintDelayMillis: Int
        val maxDisplayLevels: Int
        val maxCountdownSeconds: Int
    }
}
