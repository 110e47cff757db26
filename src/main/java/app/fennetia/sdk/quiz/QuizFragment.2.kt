package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.QuizStartResult
import app.fennetia.sdk.result.Treasure
import java.util.Locale

class QuizFragment : Fragment() {

    private var levelTypeText: Int = 0
    private val bonusLevelType: Int = 0

    private lateinit var mTreasureContainers: List<View?>
    private var isAdLoading: Boolean = false
    private var treasureAnimator: ObjectAnimator? = null
    private var isWatchingRewarded: Boolean = false
    private var currentQuestionIndex: Int = 0
    private var correctAnswerCount: Int = 0
    private var backgroundIndex: Int = 0
    private var answerTimer: CountDownTimer? = null
    private var answeredQuestionCount: Int = 0
    private var isWaitingForAnswer: Boolean = false
    private var soundPlayer: MediaPlayer? = null
    private var questionLog: String = ""
    private var answerCount: Int = 0
    private var successAnimator: AnimatorSet = AnimatorSet()
    private var adCountdown: Int = 0
    private var pendingGuestbookFragment: LobbyFragment? = null

    private fun bindTreasures() {
        if (AppPrefs.isAnyQuizApp(getMainActivity())) {
            // The treasure bar is shown only in quiz apps and removed from layout elsewhere.
            view?.findViewById<ConstraintLayout>(ViewIds.treasure_bar_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ConstraintLayout>(ViewIds.treasure_bar_layout)?.visibility = View.GONE
        }
        setupGemsLayout()

        if (AppPrefs.isAnyQuizApp(getMainActivity())) {
            // Quiz apps find the containers at the top level of the view. Other apps look them up
            // inside the included treasure bar. A missing view leaves a null entry, and every use
            // below handles that with a null-safe call.
            mTreasureContainers = listOf(
                view?.findViewById<View>(ViewIds.treasure_container_1),
                view?.findViewById<View>(ViewIds.treasure_container_2),
                view?.findViewById<View>(ViewIds.treasure_container_3)
            )
        } else {
            // The treasure containers sit inside the included treasure bar
            mTreasureContainers = listOf(
                view?.findViewById<View>(ViewIds.treasure_bar_include)
                    ?.findViewById<View>(ViewIds.treasure_container_1),
                view?.findViewById<View>(ViewIds.treasure_bar_include)
                    ?.findViewById<View>(ViewIds.treasure_container_2),
                view?.findViewById<View>(ViewIds.treasure_bar_include)
                    ?.findViewById<View>(ViewIds.treasure_container_3)
            )
        }

        // Let each treasure label bob up and down endlessly
        for (index in 0 until 3) {
            val labelView = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_label)
            if (labelView != null) {
                // playTogether adds to the one shared AnimatorSet, so each call to bindTreasures
                // adds another set of bobbing animators and another listener below.
                successAnimator.playTogether(
                    ObjectAnimator.ofFloat(
                        labelView,
                        "translationY",
                        0f,
                        ViewUtils.dpToPx(getMainActivity(), 10f)
                    ).apply {
                        duration = 500L
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                    }
                )
            }
        }
        // Each label uses a hardware layer only while the set runs, and the layer is dropped again
        // when it ends.
        successAnimator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                for (index in 0 until 3) {
                    mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_label)
                        ?.setLayerType(View.LAYER_TYPE_NONE, null)
                }
            }

            override fun onAnimationStart(animation: Animator) {
                super.onAnimationStart(animation)
                for (index in 0 until 3) {
                    mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_label)
                        ?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
                }
            }
        })

        for (index in 0 until 3) {
            ViewUtils.setDebouncedClickListener(mTreasureContainers[index], object : DebouncedClickListener {
                override fun onDebouncedClick(clickedView: View?) {
                    if (!getMainActivity().canOpenTreasure()) {
                        return
                    }
                    val treasure: Treasure? = getMainActivity().getTreasureList()[index]
                    // A null treasure, or a status other than 0 to 3, matches no branch and does
                    // nothing.
                    when (treasure?.status) {
                        1 -> {
                            // On the JP server, tapping a treasure in status 1 or 2 does nothing.
                            if (getMainActivity().isJpServer) {
                                return
                            }
                            DialogFactory2.createTreasureDialog(getMainActivity(), index).show()
                        }
                        0 -> {
                            (getMainActivity().getTreasureList()[index] as Treasure).status = 2
                            startTreasureUnlock(index)
                        }
                        2 -> {
                            if (getMainActivity().isJpServer) {
                                return
                            }
                            DialogFactory2.createTreasureDialog(getMainActivity(), index).show()
                        }
                        3 -> claimTreasure(index)
                    }
                }
            })
        }

        ViewUtils.setDebouncedClickListener(view?.findViewById<ImageView>(ViewIds.treasure_chest_image)) {
            if (!getMainActivity().canOpenTreasure()) {
                return@setDebouncedClickListener
            }
            val nextIndex = getMainActivity().getNextTreasureIndex()
            // A value of -1 means there is no next treasure, so the tap is ignored.
            if (nextIndex == -1) {
                return@setDebouncedClickListener
            }
            // Quiz apps open the dialog for the next treasure; other apps open the treasure
            // directly.
            if (AppPrefs.isAnyQuizApp(getMainActivity())) {
                DialogFactory2.createTreasureDialog(getMainActivity(), nextIndex).show()
            } else {
                openTreasure()
            }
        }

        view?.findViewById<View>(ViewIds.treasure_bar_include)
            ?.findViewById<View>(ViewIds.treasure_bar_button)
            ?.setOnClickListener {
                onTreasureBarButtonClick()
            }
    }

    private fun tryShowInterstitial(): Boolean {
        Log.d("QuizFragment", "try show interstitial")
        // The return value comes from BelmeFenManager, so true only means the interstitial was
        // shown when the gate passed.
        return if (canShowInterstitial()) {
            BelmeFenManager.showInterstitial()
        } else {
            false
        }
    }

    private fun applyLevelLayout() {
        if (!isAdded) return
        // Both level-type fields start at 0, so a level_type of 0 always takes this first branch,
        // and the text-level branch is reached only after levelTypeText changes.
        if (getLevelsBean().level_type == bonusLevelType) {
            requireView().findViewById<LinearLayout>(ViewIds.question_layout).apply {
                // The question gets twice the weight of the choices, so it takes two thirds of the
                // height.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    2f
                ).apply {
                    leftMargin =
                        ViewUtils.dpToPx(getMainActivity(), 20f).toInt()
                    rightMargin =
                        ViewUtils.dpToPx(getMainActivity(), 20f).toInt()
                    topMargin =
                        ViewUtils.dpToPx(getMainActivity(), 12f).toInt()
                    bottomMargin =
                        ViewUtils.dpToPx(getMainActivity(), 6f).toInt()
                }
            }
            requireView().findViewById<LinearLayout>(ViewIds.choices_layout).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    1f
                )
            }
            requireView().findViewById<TextView>(ViewIds.question_text).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
                gravity = Gravity.CENTER_HORIZONTAL
            }
        } else if (getLevelsBean().level_type == levelTypeText) {
            requireView().findViewById<LinearLayout>(ViewIds.question_layout).apply {
                // Here the question and the choices get nearly equal weights, 0.8 against 0.85.
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.8f
                ).apply {
                    leftMargin =
                        ViewUtils.dpToPx(getMainActivity(), 20f).toInt()
                    rightMargin =
                        ViewUtils.dpToPx(getMainActivity(), 20f).toInt()
                    topMargin =
                        ViewUtils.dpToPx(getMainActivity(), 12f).toInt()
                    bottomMargin =
                        ViewUtils.dpToPx(getMainActivity(), 6f).toInt()
                }
            }
            requireView().findViewById<LinearLayout>(ViewIds.choices_layout).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.85f
                )
            }
            requireView().findViewById<TextView>(ViewIds.question_text).apply {
                layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                gravity = Gravity.START
            }
        }

        // The daily quiz takes precedence: when a level is both an event and a daily quiz, the
        // counts come from dailyQuiz.
        if (getLevelsBean().isIs_event || getLevelsBean().is_daily_quiz) {
            requireView().findViewById<RelativeLayout>(ViewIds.question_counter_layout).visibility = View.VISIBLE

            val totalQuestionCount: Int
            val currentQuestionPosition: Int
            if (getLevelsBean().is_daily_quiz) {
                totalQuestionCount = getMainActivity().dailyQuiz.total
                currentQuestionPosition = getMainActivity().dailyQuiz.answered
            } else {
                totalQuestionCount = getEventBean().total
                currentQuestionPosition = getEventBean().answered
            }

            // This hides the counter for the "New User Intro" level in the Lucky Quiz US app
            // outside the JP server, after it was just made visible.
            if (AppPrefs.isLuckyQuizUsApp(getMainActivity())
                && (getLevelsBean().name == "New User Intro")
                && !getMainActivity().isJpServer
            ) {
                view?.findViewById<RelativeLayout>(ViewIds.question_counter_layout)?.apply {
                    visibility = View.GONE
                }
            }

            // The counter wraps with the modulo, so the position restarts at 1 once the answered
            // count reaches the total. For example, with 5 answered out of 5 it shows "1/5", and
            // with 2 answered it shows "3/5". If the total is 0, the modulo throws
            // ArithmeticException.
            requireView().findViewById<TextView>(ViewIds.question_counter_text).text =
                "${currentQuestionPosition % totalQuestionCount + 1}/$totalQuestionCount"
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.question_counter_layout).visibility = View.GONE
        }

        view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)?.visibility = View.VISIBLE
    }

    private fun adjustTextSizes() {
        try {
            if (getLevelsBean().isMathLevel(getMainActivity())) {
                // Math levels allow 3 lines and auto-size between 10 and 50 dp. Other levels allow
                // up to 100 lines, capped at 20 dp.
                view?.findViewById<TextView>(ViewIds.question_text)?.maxLines = 3

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.question_text),
                    10, 50, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_1),
                    10, 50, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_2),
                    10, 50, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_3),
                    10, 50, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_4),
                    10, 50, 1, TypedValue.COMPLEX_UNIT_DIP
                )
            } else {
                view?.findViewById<TextView>(ViewIds.question_text)?.maxLines = 100

                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.question_text),
                    10, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_1),
                    10, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_2),
                    10, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_3),
                    10, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    requireView().findViewById(ViewIds.choice_4),
                    10, 20, 1, TypedValue.COMPLEX_UNIT_DIP
                )
            }
        } catch (e: Exception) {
            // Any failure while finding views or setting sizes shows a generic error toast and is
            // logged instead of crashing.
            Toast.makeText(getMainActivity(), getMainActivity().getText(StringIds.error_message), Toast.LENGTH_SHORT).show()
            ViewUtils.logException(e)
        }
    }

    private fun setupViews() {
        setupRecyclerViews()

        if (AppPrefs.isAnyQuizApp(getMainActivity())) {
            requireView().findViewById<ImageView>(ViewIds.theme_image_primary).setImageResource(
                DrawableRes2.any_quiz_theme_primary
            )
            requireView().findViewById<ImageView>(ViewIds.theme_image_secondary).setImageResource(
                DrawableRes2.any_quiz_theme_secondary
            )
        } else if (AppPrefs.isLuckyQuizUsApp(getMainActivity())) {
            requireView().findViewById<ImageView>(ViewIds.theme_image_primary).setImageResource(
                DrawableRes2.lucky_quiz_theme_primary
            )
            requireView().findViewById<ImageView>(ViewIds.theme_image_secondary).setImageResource(
                DrawableRes2.lucky_quiz_theme_secondary
            )
        }

        setupButtons()
        setupSoundButton()
        setupBackButton()
        bindTreasures()
        // resetProblem runs last, after the buttons and treasures are bound.
        resetProblem()
    }

    private fun bindQuestion(result: QuizStartResult) {
        if (AppPrefs.isSoundOn(getMainActivity())) {
            playClickSound()
        }

        if (getLevelsBean().level_type == bonusLevelType) {
            // A picture is shown only for question_type 0 with a non-empty question_pic. Types 1
            // to 4 and 5 to 8 use the two grids, and other types show none of them.
            if (result.question_type == 0 && result.question_pic != "") {
                view?.findViewById<ImageView>(ViewIds.question_image)?.visibility = View.VISIBLE
            } else if (result.question_type in 1..4) {
                view?.findViewById<GridLayout>(ViewIds.question_grid_basic)?.visibility = View.VISIBLE
            } else if (result.question_type in 5..8) {
                view?.findViewById<GridLayout>(ViewIds.question_grid_extended)?.visibility = View.VISIBLE
            }
        }

        view?.findViewById<TextView>(ViewIds.choice_1)?.text =
            getQuickResponseLabel(result.choices[0] as String)
        view?.findViewById<TextView>(ViewIds.choice_2)?.text =
            getQuickResponseLabel(result.choices[1] as String)
        view?.findViewById<TextView>(ViewIds.choice_3)?.text =
            getQuickResponseLabel(result.choices[2] as String)
        view?.findViewById<TextView>(ViewIds.choice_4)?.text =
            getQuickResponseLabel(result.choices[3] as String)

        val choiceTexts = mutableListOf(
            result.choices[0] as String,
            result.choices[1] as String,
            result.choices[2] as String,
            result.choices[3] as String
        )

        val correctLabel = if (AppPrefs.isLuckyQuizUsApp(getMainActivity())) "(Correct answer)" else "(正解)"
        // Only the entry at currentQuestionIndex gets the correct-answer label. The index must be
        // between 0 and 3, or the list access throws. The labelled list goes only into questionLog
        // and never reaches the visible buttons.
        choiceTexts[currentQuestionIndex] = choiceTexts[currentQuestionIndex] + " $correctLabel"

        // questionLog keeps growing with every bound question and is never cleared here, so it
        // holds every question seen in this fragment.
        questionLog += "1. ${choiceTexts[0]}\n2. ${choiceTexts[1]}\n3. ${choiceTexts[2]}\n4. ${choiceTexts[3]}\n-------------------------\n"
        val feedbackLabel = if (AppPrefs.isLuckyQuizUsApp(getMainActivity()))
            "Please let us know if you find any mistakes in quizzes, e.g. false answers, incongruous content, etc. :"
        else
            "出題ミスを発見した場合、詳しく教えていただきますようお願いいたします。"
        questionLog += feedbackLabel

        view?.findViewById<TextView>(ViewIds.question_text)?.visibility = View.VISIBLE

        // Each button submits its own zero-based index together with the raw choice text, not the
        // displayed label.
        view?.findViewById<TextView>(ViewIds.choice_1)?.setOnClickListener {
            submitAnswer(0, result.choices[0] as String)
        }
        view?.findViewById<TextView>(ViewIds.choice_2)?.setOnClickListener {
            submitAnswer(1, result.choices[1] as String)
        }
        view?.findViewById<TextView>(ViewIds.choice_3)?.setOnClickListener {
            submitAnswer(2, result.choices[2] as String)
        }
        view?.findViewById<TextView>(ViewIds.choice_4)?.setOnClickListener {
            submitAnswer(3, result.choices[3] as String)
        }

        applyQuizResult(result.quiz)

        // The progress bar works in milliseconds so it can take the 10 ms ticks. For example, a
        // time_allowed of 15 gives max = 15000, and the bar drains from full to 0.
        view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)?.max = result.time_allowed * 1000
        // The Long literal keeps the multiplication in Long for the timer duration, while the
        // bar's max above uses Int arithmetic.
        answerTimer = object : CountDownTimer(result.time_allowed * 1000L, 10) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)
                    ?.progress = millisUntilFinished.toInt()
            }

            // When the timer expires, it submits index -1 with the "local_timeout" marker instead
            // of a real choice text.
            override fun onFinish() {
                submitAnswer(-1, "local_timeout")
            }
        }
        answerTimer?.start()
    }

    private fun shouldShowDoubleRewardDialog(): Boolean {
        // This requires the 30-minute double-reward background, a quiz app, and a rewarded video
        // or a subscription. The level must not be "New User Intro", and at least one answer must
        // have been wrong.
        return (getMainActivity().specialRewardPic == "ask_for_double_reward_buff_dialog_background_30min")
                && (AppPrefs.isAnyQuizApp(activity) || AppPrefs.isLuckyQuizUsApp(activity))
                && (MainPageV4Activity.canShowRewardedVideo(getMainActivity())
                || AppPrefs.isSubscriptionStatus(activity))
                && (getLevelsBean().name != "New User Intro" && correctAnswerCount != answerCount)
    }

    /**
     * The checks run in order, and the first failing one logs its reason and returns false.
     */
    private fun canShowInterstitial(): Boolean {
        val shouldShowAdsInQuiz = AppPrefs.isRemoteShowingAds(getMainActivity())
        if (!shouldShowAdsInQuiz) {
            Log.d("QuizFragment", "Don't show interstitial because shouldShowAdsInQuiz = false")
            return false
        }

        if (AppPrefs.isSubscriptionStatus(getMainActivity())) {
            Log.d("QuizFragment", "Don't show interstitial becasue user has subscribed")
            return false
        }

        val numberOfProblem = AppPrefs.getQuizNumberOfProblem(getMainActivity())
        // A stored count of 0 or less blocks ads on the very first question of the install.
        if (numberOfProblem <= 0) {
            Log.d("QuizFragment", "Don't show interstitial on the lifetime first question.")
            return false
        }

        // This is skipped only when every answer was correct and the daily quiz is finished.
        if (correctAnswerCount == answerCount
            && getMainActivity().dailyQuiz.isFinished
        ) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial after the last question of Daily Quiz."
            )
            return false
        }

        if (getLevelsBean().name != "New User Intro") {
            if (!AppPrefs.isQuizShouldShowAdsInNewbieQuiz(getMainActivity())) {
                Log.d("QuizFragment", "Don't show interstitial in Newbie Quiz.")
                return false
            }
        }

        val adsFreeNum = AppPrefs.getAdsFreeNum(getMainActivity())
        if (adsFreeNum > 0) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial because adsFreeNum($adsFreeNum) > 0"
            )
            return false
        }

        val showAdsPeriod = AppPrefs.getQuizShowAdsPeriod(getMainActivity())
        // For example, with a period of 5, no interstitial shows until 5 questions have been
        // answered.
        if (answeredQuestionCount < showAdsPeriod) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial because mAnsweredQuestion($answeredQuestionCount) < showAdsPeriod($showAdsPeriod)"
            )
            return false
        }

        Log.d(
            "QuizFragment",
            "Should show interstitial, mAnsweredQuestion($answeredQuestionCount), showAdsPeriod($showAdsPeriod)"
        )
        return true
    }

    private fun shouldShowRewardedAd(): Boolean {
        if (AppPrefs.isRewardedVideoDisabled(getMainActivity())) {
            return false
        }

        if (!AppPrefs.isSubscriptionStatus(getMainActivity())
            && !MainPageV4Activity.canShowRewardedVideo(getMainActivity())
        ) {
            return false
        }

        if (AppPrefs.isAnyQuizApp(getMainActivity())) {
            if (AppPrefs.getRemainRefillChancesCount(getMainActivity()) <= 0) {
                return false
            }
        }

        // In action-point mode 1, the rewarded ad is offered only when the best loaded CPM is at
        // least 80.0.
        if (AppPrefs.getActionPointMode(getMainActivity()) == 1
            && BelmeFenManager.getAdsData()
                .getLoadedRewardedVideoBestPriceCpm() < 80.0
        ) {
            return false
        }

        return true
    }

    /**
     * This is false whenever free chances remain or no refills are left. A subscription then
     * returns true before the rewarded-video check, so subscribers need no ad.
     */
    private fun isLifeRequired(): Boolean {
        if (AppPrefs.getActionPointMode(getMainActivity()) == 1) {
            return false
        }

        if (AppPrefs.getAvailableQuizChances(getMainActivity()) > 0) {
            return false
        }

        if (!getLevelsBean().isLifeNeeded(getMainActivity())) {
            return false
        }

        if (AppPrefs.getRemainRefillChancesCount(getMainActivity()) <= 0) {
            return false
        }

        if (AppPrefs.isSubscriptionStatus(getMainActivity())) {
            return true
        }

        if (!MainPageV4Activity.canShowRewardedVideo(getMainActivity())) {
            return false
        }

        return true
    }

    companion object {

        fun getColors(): ArrayList<String> {
            return arrayListOf<String>(
                "#FFDB58",
                "#7CFC00",
                "#FF69B4",
                "#87CEEB",
                "#BA55D3",
                "#FFA07A",
                "#FFA500",
                "#FFC0CB",
                "#FDF5E6",
                "#FFDAB9"
            )
        }

        fun getAnimationDuration(): Int {
            return 0
        }

        fun getMinScore(): Int {
            return 3
        }

        fun getAnimationRepeat(): Int {
            return 1000
        }

        fun getAnswerLimit(): Int {
            return 29
        }

        fun getBonusCount(): Int {
            return 30
        }

        fun getHintCost(): Int {
            return 10
        }

        fun getMaxDisplayLevels(): Int {
            return 90
        }

        fun getMaxCountdownSeconds(): Int {
            return 99
        }

        private fun submitResult(fragment: QuizFragment) {
            // pendingGuestbookFragment is passed as is, even when it is null.
            fragment.getMainActivity().setFragment(fragment.pendingGuestbookFragment)
        }

        private fun onHelpClick(fragment: QuizFragment, view: View) {
            val dialog = DialogFactory2.createAnswerRewardDialog(fragment.getMainActivity(), fragment)
            dialog.show()
        }

        private fun onScoreAnimationUpdate(fragment: QuizFragment, animation: ValueAnimator) {
            val scoreView =
                fragment.view?.findViewById<TextView>(ViewIds.score_text)
            // The score shows one decimal place with the device locale's separator. For example,
            // 12.34 becomes "12.3" in English and "12,3" in German.
            scoreView?.text =
                String.format(Locale.getDefault(), "%.1f", animation.animatedValue as Float)
        }
    }
}
