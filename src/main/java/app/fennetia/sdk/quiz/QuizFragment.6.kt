package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.combat.QuizWebBasedRvManager.WatchRvResult
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.result.NewsTicker
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.result.UserRegisterV4Result.QuizBean.LevelsBean
import app.fennetia.sdk.shower.AnimationHelper
import com.squareup.picasso.Picasso
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlinx.coroutines.launch

class QuizFragment : Fragment() {
    private val minScore: Int

    private var dialogShown = false
    private var levelTypeText = -1
    lateinit var currentLevel: UserRegisterV4Result.QuizBean.LevelsBean

    private var answerLocked = false

    private var actionDialog: AnimationHelper? = null

    private var adShown = false
    private var coinsCollected = 0

    private var mediaPlayer: MediaPlayer? = null
    private var soundPlayer: MediaPlayer? = null

    private var newsTicker: NewsTicker? = null
    private var choiceStr: String? = null

    private var dailyQuizId = -2

    private var adapter: LevelAdapter? = null
    private var gameStep = 0
    private var answerCount = 0
    private var answering = false

    private lateinit var enterAction: QuizStartControl.StartType

    private var timeoutTimer: CountDownTimer? = null
    private var answerTimer: CountDownTimer? = null

    private var introDone = false

    private var levels = ArrayList<LevelsBean>()
    private var pendingTask : SpinWheelFragment? = null

    private var enterFromPush = false
    private var adsFreeLeft = 0
    private var treasureContainers: List<View>? = null
    private var correctCount = 0

    companion object {
        private val LEVEL_COUNT: Int
        val colors: ArrayList<String>
        val animationDurationValue: Int
        val treasureHintLimitValue: Int
        val animationRepeatValue: Int
        val newUserLevelValue: Int
        val treasureSlotCount: Int
        val hintDelayMillis: Int
        val maxDisplayLevels: Int
        val maxCountdownSeconds: Int
    }

    private fun setupButtons() {
        getViewById(R.id.navContainer)?.visibility = View.VISIBLE
        getViewById(R.id.infoButton)?.setOnClickListener {
            // Ignores taps until user data has loaded.
            if (getMainActivity().userData == null) return@setOnClickListener
            // Quiz mode with a zero quiz balance uses the alternative info dialog.
            if (AppPrefs.isQuizMode(getMainActivity()) && AppPrefs.getQuizDollar(getMainActivity()) == 0.0f) {
                DialogFactory2.createInfoDialog(getMainActivity()).show()
            } else {
                DialogFactory.createInfoDialog(getMainActivity(), this).show()
            }
        }
        getViewById(R.id.hintButton)?.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            // Hints are offered only after a reset has marked the dialog as shown and a rewarded
            // ad may be displayed.
            if (!dialogShown) return@setOnClickListener
            if (!shouldShowRewardedAd()) return@setOnClickListener
            if (AppPrefs.isHintMode(getMainActivity())) {
                DialogFactory.createHintDialog(getMainActivity(), this).show()
            } else if (AppPrefs.isQuizMode(getMainActivity())) {
                DialogFactory.createQuizHintDialog(getMainActivity(), this).show()
            } else if (AppPrefs.isQuizMode(getMainActivity())) {
                DialogFactory.createHintFallbackDialog(getMainActivity(), this).show()
            }
        }

        // The coin icon opens the treasure dialog only on tablets.
        if (ViewUtils.isTablet(getMainActivity())) {
            getViewById(R.id.coinsIcon)?.setOnClickListener { showTreasureRewardDialog() }
        }

        if (ViewUtils.isTablet(getMainActivity())) {
            getViewById(R.id.gameCoinIcon)?.setOnClickListener { onExtraClick(this, it) }
        }
    }

    private fun loadProblem() {
        Log.d("QuizFragment", "loadProblem")
        // A locked answer means a problem is already loading or in play, so a second load is
        // ignored.
        if (answerLocked) return

        lifecycleScope.launch {
            val result = if (isAnswerReady()) {
                getMainActivity().titleContainer.awaitRvResult()
            } else {
                WatchRvResult.NO_RV_READY
            }

            // A disallowed result resets the page only when nothing is running. Otherwise the
            // state is left as it is.
            if (!result.isAllowed) {
                if (!isRunning) {
                    resetProblem()
                }
                return@launch
            }

            when (result) {
                WatchRvResult.WATCH_RV_ALLOWED -> {
                    // Records whether the ad was actually watched (true) or the wait timed out
                    // (false).
                    BelmeFenManager.getAdsData().recordInterstitialResult(true)
                    setCurrentIndex(0)
                }
                WatchRvResult.WAIT_TIMEOUT_ALLOWED -> {
                    BelmeFenManager.getAdsData().recordInterstitialResult(false)
                }
                else -> {
                }
            }

            // The lock is set only after the ad result arrives, so a rejected result leaves the
            // fragment unlocked for another try.
            setAnswerLocked(true)
            setBusy(true)
            refreshProgress()
            refreshQuizState()

            // Without a ready rewarded video the state is refreshed only when canStartStatic() fails
            if (!(result == WatchRvResult.NO_RV_READY && canStartStatic())) {
                refreshState()
            }
        }
    }

    private fun fetchQuestion() {
        Log.d("QuizFragment", "get question from server, level id = ${getLevelsBean().id}")
        val onStart = Task { resetTimers() }
        val onEnd = Task { resetQuizState() }

        // The 5000 ms countdown starts before the request so that a slow response is still
        // bounded.
        startCountDown(5000)
        QuizStartControl.start(this, getMainActivity().retrofit, onStart, onEnd, getLevelsBean().id, enterAction)
    }

    fun resetProblem() {
        Log.d("QuizFragment", "on back problem")
        enterFromPush = false
        answerLocked = false
        // The hint button only works while dialogShown is true, which this reset sets.
        dialogShown = true
        adShown = false

        getMainActivity().resetMainPage()

        actionDialog = null

        (getViewById(R.id.dialogContainer) as FrameLayout?)?.removeAllViews()
        getViewById(R.id.dialogOverlay)?.visibility = View.GONE
        getViewById(R.id.choicesLayout)?.visibility = View.GONE

        getViewById(R.id.levelsLayout)?.visibility = View.VISIBLE
        pauseAnimator()
        showTreasureHint()
        updateCombatBanner()
        updateBannerVisibility()
        refreshLifeViews()
        canShowRewardPromo()
    }

    fun onInterstitialDismissed(amount: Float) {
        Log.d("QuizFragment", "onInterstitialDismissed")
        fetchQuestion()
        // The counter is cleared after the fetch is started, so every new question begins at zero
        // answers.
        answerCount = 0
    }

    private fun reportNewbieQuizProgress() {
        // Progress is logged only for the level named exactly "New User Intro". Completion fires
        // once answered equals total.
        if (getLevelsBean().name != "New User Intro") return
        // The event name carries the answered count, for example answer_newbie_quiz_3.
        getMainActivity().logEvent("answer_newbie_quiz_${getEventBean().answered}", Bundle())
        if (getEventBean().answered == getEventBean().total) {
            getMainActivity().logEvent("uac_complete_newbie_quiz", Bundle())
            getMainActivity().logFacebookEvent("fb_mobile_tutorial_completion")
        }
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    fun getRankChangeText(scoreChange: Int): String {
        // A non-positive change is shown as a rank rise, negated to a positive number. Zero counts
        // as a rise, so -3 shows 3 with the rank-up text.
        return if (scoreChange <= 0) {
            String.format(Locale.getDefault(), getMainActivity().getString(R.string.text_problem_page_rank_up), -scoreChange)
        } else {
            String.format(Locale.getDefault(), getMainActivity().getString(R.string.text_problem_page_rank_down), scoreChange)
        }
    }

    fun getScoreText(userScoreChange: Int): String {
        // Zero counts as a score gain. Losses are negated so the string always shows a
        // non-negative number.
        return if (userScoreChange >= 0) {
            String.format(Locale.getDefault(), getMainActivity().getString(R.string.text_problem_page_score_up), userScoreChange)
        } else {
            String.format(Locale.getDefault(), getMainActivity().getString(R.string.text_problem_page_score_down), -userScoreChange)
        }
    }

    fun applyResult(correct: Boolean, coinsAwarded: Int, userScoreChange: Int, admin: Int) {
        showSlotMachineToast(correct, coinsAwarded, userScoreChange, admin)

        selectDialogToShow()

        setupSoundButton()
    }

    fun handleReturn() {
        if (AppPrefs.isSoundOn(getMainActivity())) {
            if (!dialogShown) {
                playClickSound()
            }
        } else {
            resetSound()
        }
    }

    fun hasCurrentLevel() : Boolean {
        // An adsFreeLeft of 0 means no level, and the lookup is skipped.
        if (adsFreeLeft == 0) return false
        return findLevelById(adsFreeLeft) != null
    }

    fun setupLevel(index: Int) {
        bindTreasure(index)
        updateTreasureAnimations()
        updateQuizHeader()
    }

    fun sortLevels(list : ArrayList<LevelsBean>): ArrayList<LevelsBean> {
        val sortLevels = ArrayList<LevelsBean>()
        for (bean in list) {
            sortLevels.add(bean)
            if (bean.is_daily_quiz) {
                // If several levels are daily quizzes, the last one in the input wins.
                dailyQuizId = bean.id
            }
            // Only a status of 2 on the intro level marks the intro as done.
            if (bean.name == "New User Intro" && bean.event.status == 2) {
                introDone = true
            }
        }

        // Bubble sort by ascending order over a copy, so the caller's list keeps its order. Equal
        // orders keep their input order. An empty list returns empty.
        for (i in list.indices) {
            for (j in 0 until list.size - 1) {
                if (sortLevels[j].order > sortLevels[j + 1].order) {
                    val temp = sortLevels[j]
                    sortLevels[j] = sortLevels[j + 1]
                    sortLevels[j + 1] = temp
                }
            }
        }
        return sortLevels
    }

    fun animateCoinCollected(gainCoins: Int, gainLuckyCoins: Int, gainQuiz: Float) {
        Log.d("QuizFragment", "animate coin collected")

        if (!isVisible) {
            return
        }

        if (getMainActivity().isBusy) {
            return
        }

        // Negative gains and an all-zero total show no animation. A fractional quiz gain alone
        // still passes because the sum is compared as a Float.
        if (gainCoins < 0 || gainLuckyCoins < 0 ||
            gainQuiz < 0 || (gainCoins + gainLuckyCoins + gainQuiz == 0f)
        ) return

        // Each kind of gain shows 20 flying icons
        val coinCount = if (gainCoins > 0) 20 else 0
        val luckyCoinCount = if (gainLuckyCoins > 0) 20 else 0
        val quizCount = if (gainQuiz > 0) 20 else 0
        getViewById(R.id.coinsEarnedContainer)?.visibility = View.VISIBLE

        val animatorSet = AnimatorSet()

        // Destinations are taken relative to mainContainer so they match the coordinates of the
        // icons added to the overlay.
        val duration2: Pair<Float, Float> = ViewUtils.getRelativePosition(getViewById(R.id.coinsIcon) as ImageView?, getViewById(R.id.mainContainer) as RelativeLayout?)

        val duration3: Pair<Float, Float> = ViewUtils.getRelativePosition(getViewById(R.id.gameCoinIcon) as ImageView?, getViewById(R.id.mainContainer) as RelativeLayout?)

        val duration4: Pair<Float, Float> = ViewUtils.getRelativePosition(getViewById(R.id.infoButton) as ImageView?, getViewById(R.id.mainContainer) as RelativeLayout?)

        // Index ranges in the loop are [0, coinCount) for coins, [coinCount, key) for lucky coins
        // and [key, varCoin) for quiz gains. A zero count makes its range empty.
        val key = coinCount + luckyCoinCount
        val varCoin = quizCount + key

        for (i2 in 0 until varCoin) {
            val imageView = ImageView(getMainActivity())
            // Lucky-coin icons (indices coinCount until key) are 40dp wide; coin and quiz icons
            // are 30dp. All icons are 30dp tall.
            val hSize = if (i2 < coinCount || i2 >= key) 30.0f else 40.0f
            imageView.layoutParams = ConstraintLayout.LayoutParams(ViewUtils.dpToPx(getMainActivity(), hSize).toInt(), ViewUtils.dpToPx(getMainActivity(), 30.0f).toInt())

            // Select icon for all sorts of gains
            if (i2 in 0 until coinCount) {
                imageView.setImageResource(R.drawable.coin)
            } else if (i2 in coinCount until key) {
                imageView.setImageResource(R.drawable.dollar_coin)
            } else {
                Picasso.get().load(R.drawable.trophy).fit().into(imageView)
            }

            val destination: Pair<Float, Float> = when {
                // Coins fly to the coins icon
                i2 < coinCount -> duration2
                // Lucky coins fly to the game coin icon
                i2 < key -> duration3
                // Quiz gains fly to the info button
                else -> duration4
            }

            // Every icon starts from the position given by computeCellSize()
            val startPosition = computeCellSize()
            imageView.x = startPosition.first.toFloat()
            imageView.y = startPosition.second.toFloat()
            (getViewById(R.id.coinsEarnedContainer) as ConstraintLayout?)?.addView(imageView)
            imageView.alpha = 0.0f
            // Spreads the start delays over 0–499 ms by wrapping at 500. With 40 icons, icon 10
            // waits 10*1000/40 = 250 ms, and icon 25 waits 625 % 500 = 125 ms, so the later half
            // interleaves with the first.
            val delay = i2 * 500L * 2 / varCoin % 500

            imageView.visibility = View.VISIBLE
            val played = AtomicBoolean(false)
            animatorSet.playTogether(
                ObjectAnimator.ofFloat(imageView, "scaleX", 0.0f, 1.0f).apply {
                    startDelay = delay
                    duration = 100L
                },
                ObjectAnimator.ofFloat(imageView, "scaleY", 0.0f, 1.0f).apply {
                    startDelay = delay
                    duration = 100L
                },
                ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f).apply {
                    startDelay = delay
                    duration = 100L
                },
                ObjectAnimator.ofFloat(imageView, "translationX", imageView.x, destination.first).apply {
                    // Flight time in ms equals the start distance from the origin in px. A start
                    // at (120, 300) flies for 420 ms, so icons placed farther out take longer.
                    duration = (abs(imageView.x) + abs(imageView.y)).toLong()
                    interpolator = AccelerateInterpolator()
                    // Movement begins 100 ms after the delay, once the 100 ms scale and fade-in
                    // have finished.
                    startDelay = delay + 100
                },
                ObjectAnimator.ofFloat(imageView, "translationY", imageView.y, imageView.y + 20, destination.second).apply {
                    duration = (abs(imageView.x) + abs(imageView.y)).toLong()
                    interpolator = AccelerateInterpolator()
                    startDelay = delay + 100
                    // Only the vertical animator carries the sound listener. The flag is created
                    // per icon, so each icon's flight can trigger the sound at most once.
                    addListener(PlaySoundOnAnimationEnd(played, this@QuizFragment))
                }
            )
        }

        animatorSet.addListener(object : Animator.AnimatorListener {
            override fun onAnimationCancel(animator: Animator) {
            }

            override fun onAnimationRepeat(animator: Animator) {
            }

            override fun onAnimationStart(animator: Animator) {
            }

            // Removes every flying icon when the whole set ends, so repeated calls do not pile up
            // views in the container.
            override fun onAnimationEnd(animator: Animator) {
                getViewById(R.id.coinsEarnedContainer)?.visibility = View.INVISIBLE
                (getViewById(R.id.coinsEarnedContainer) as ConstraintLayout?)?.removeAllViews()
            }
        })

        // Hides the remaining-coin count while icons fly.
        getViewById(R.id.coinsLeft)?.visibility = View.INVISIBLE
        animatorSet.start()
    }

    fun cancelTimer() {
        // Nulling the reference after cancelling lets the cancel run again safely and marks that
        // no timeout is pending.
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

}
