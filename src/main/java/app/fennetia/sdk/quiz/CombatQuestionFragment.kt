/*
 * Runs one head-to-head quiz combat in a fragment, one question at a time. The first onResume
 * calls startCombat and then startQuestion, which resets the screen. startQuestion may show an
 * interstitial first, then requests a question; setQuestionResult renders it with loadQuestion,
 * and showQuestion starts the answer timer. A tap or a timeout goes through chooseAnswer to
 * onAnswerChosen and submitAnswer. setAnswerResult then shows the score and either waits for the
 * next button or shows the combat result. The answerReady flag gates both starting a question and
 * answering one, and the inner SoundPlayer reads the same answer state to pick its sounds.
 */
package app.fennetia.sdk.quiz

import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout

import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.control.CombatQuestionStartControl
import app.fennetia.sdk.control.CombatSubmitAnswerControl
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.result.CombatAnswerResult
import app.fennetia.sdk.result.CombatNextQuestionResult

import com.squareup.picasso.Picasso

import java.util.Locale

class CombatQuestionFragment : Fragment() {

    /**
     * Inner class so it can read the fragment's mainActivity, answerReady, userAnswer and
     * questionResult directly. The players are held as nullable because MediaPlayer.create returns
     * null when a player cannot be created, and every call goes through ?. for that reason.
     */
    inner class SoundPlayer {
        private var correctMP: MediaPlayer? = null
        private var incorrectMP: MediaPlayer? = null
        private var ambientMP: MediaPlayer? = null

        /**
         * Must run only once the fragment is attached, because mainActivity casts the host
         * activity on first use. onActivityCreated calls it through initMusicPlayerIfNeed.
         */
        fun createPlayers() {
            correctMP = MediaPlayer.create(mainActivity, RawRes.sound_correct)
            incorrectMP = MediaPlayer.create(mainActivity, RawRes.sound_wrong)
            ambientMP = MediaPlayer.create(mainActivity, RawRes.sound_countdown)
        }

        /**
         * Called at the end of showQuestion, so the countdown sound starts together with the
         * visual timer when sound is enabled.
         */
        fun playStartSound() {
            if (AppPrefs.isSoundOn(mainActivity)) {
                ambientMP?.start()
            }
        }

        /**
         * Called when the sound setting changes. The countdown sound restarts only while a
         * question is open (answerReady is false). Turning sound off pauses it.
         */
        fun updateAmbient() {
            if (AppPrefs.isSoundOn(mainActivity)) {
                if (!answerReady) {
                    ambientMP?.start()
                }
            } else {
                ambientMP?.pause()
            }
        }

        /**
         * Stops the countdown and picks the sound by comparing userAnswer with the server's answer
         * index. A timeout leaves userAnswer at -1, so with answer 2 it plays the wrong-answer
         * sound, while a tap on choice 2 plays the correct one.
         */
        fun playResultSound() {
            if (AppPrefs.isSoundOn(mainActivity)) {
                // A stopped MediaPlayer cannot be started again without being prepared. This is
                // why resetAmbient replaces the countdown player before each new question.
                ambientMP?.stop()
                if (userAnswer == questionResult.answer) {
                    correctMP?.start()
                } else {
                    incorrectMP?.start()
                }
            }
        }

        /**
         * Releases the old countdown player and creates a fresh one. It runs from normalizeViews
         * at every question reset, so each question starts its countdown sound from the beginning.
         */
        fun resetAmbient(){
            ambientMP?.release()
            ambientMP = MediaPlayer.create(mainActivity, RawRes.sound_countdown)
        }
    }

    /**
     * Builds the fragment with its arguments in a Bundle, so the values come back when the system
     * recreates the fragment.
     */
    companion object Factory {
        fun newInstance(friendId: Int, combatId: Int, friendNickname: String): CombatQuestionFragment {
            val fragment = CombatQuestionFragment()
            val bundle = Bundle()
            // These keys must match the ones read in onCreate; a mismatch silently falls back to 0
            // or an empty nickname there.
            bundle.putInt("friend_id", friendId)
            bundle.putInt("combat_id", combatId)
            bundle.putString("friend_nickname", friendNickname)
            fragment.arguments = bundle

            return fragment
        }
    }

    /**
     * Read from the arguments in onCreate and sent with every question request.
     */
    private var friendId = 0
    /**
     * Starts from the arguments and is overwritten by each successful question result. Later
     * question requests and answer submissions therefore use the id the server returned.
     */
    private var combatId = 0
    /**
     * True while an interstitial shown by tryShowInterstitial is on screen. It blocks the next
     * button and tells onInterstitialDismissed that a question request is still owed.
     */
    private var interstitialShowing = false
    /**
     * Holds the per-question answer timer so that reset, answering and view destruction can cancel
     * it before its onFinish fires.
     */
    private var questionTimer: CountDownTimer? = null
    /**
     * Set only by checkFinished once the last question is answered. It switches the exit button to
     * leave directly and the next button to show the result.
     */
    private var combatFinished = false
    /**
     * Makes sure that onResume starts the combat only once, even when the fragment resumes many
     * times.
     */
    private var combatStarted = false
    /**
     * Resolved on first access by casting the host activity. Any use before the fragment is
     * attached, or while it is hosted elsewhere, throws.
     */
    private val mainActivity: MainPageV4Activity by lazy {
        activity as MainPageV4Activity
    }
    /**
     * Used only to hide the feedback image after a delay.
     */
    private val handler = Handler()
    private var friendNickname = ""
    /**
     * Starts as an empty result and is replaced only by a successful question response. Rendering,
     * answer checking and finish detection all read from it.
     */
    private var questionResult = CombatNextQuestionResult()
    /**
     * Replaced only by a successful answer response. It feeds the score display and the final
     * result dialog.
     */
    private var answerResult = CombatAnswerResult()
    private var choices = ArrayList<TextView>() // for UI updates
    /**
     * True when no question is open: before the first question, after an answer or timeout, and
     * after the view is destroyed. startQuestion only proceeds when it is true, and chooseAnswer
     * only proceeds when it is false. This stops a tap and a timer expiry from both submitting an
     * answer.
     */
    private var answerReady = true
    /**
     * Holds 0 to 3 for a tapped choice and -1 for a timeout. normalizeViews resets it to -1 before
     * each question.
     */
    private var userAnswer = -1 // caution: user answer = client answer index
    private val soundPlayer = SoundPlayer()

    /**
     * Uses view!!, so this must run after the view exists, as it does from onActivityCreated. Both
     * buttons use debounced listeners so that rapid taps do not trigger repeated exits or question
     * starts.
     */
    private fun setupClickListeners() {
        ViewUtils.setDebouncedClickListener(view!!.findViewById<ImageView>(ViewIds.iv_exit)!!) {
            onExitRequested()
        }
        ViewUtils.setDebouncedClickListener(view!!.findViewById<ImageView>(ViewIds.iv_next)!!) {
            Log.d("CombatQuestionFragment", "next button on clicked, is interstitial showing ? = $interstitialShowing")
            // While an interstitial is up, the next question is requested from
            // onInterstitialDismissed, so a tap here would start a second request.
            if (interstitialShowing) {
                return@setDebouncedClickListener
            }
            // Before the end, the next button starts another question; startQuestion itself
            // refuses if a question is still open. After the end, the button shows the result
            // dialog again.
            if (!combatFinished) {
                startQuestion()
            } else {
                showCombatResult()
            }
        }
    }

    /**
     * Creates all three players on each call, with no check on existing ones.
     */
    private fun initMusicPlayerIfNeed() {
        soundPlayer.createPlayers()
    }

    /**
     * Swaps the exit and next icons between two drawable sets, depending on the
     * AppPrefs.isAnyQuizApp flag.
     */
    private fun setupButtonDrawable() {
        if (AppPrefs.isAnyQuizApp(mainActivity)) {
            view?.findViewById<ImageView>(ViewIds.iv_exit)?.setImageResource(DrawableRes2.ic_exit_quiz)
            view?.findViewById<ImageView>(ViewIds.iv_next)?.setImageResource(DrawableRes2.ic_next_quiz)
        } else {
            view?.findViewById<ImageView>(ViewIds.iv_exit)?.setImageResource(DrawableRes2.ic_exit)
            view?.findViewById<ImageView>(ViewIds.iv_next)?.setImageResource(DrawableRes2.ic_next)
        }
    }

    /**
     * Entry point for a next-question response. Only the status string "SUCCESS" is treated as a
     * success; any other status, including null, goes to the failure handler.
     */
    fun setQuestionResult(result: CombatNextQuestionResult) {
        Log.d("CombatQuestionFragment", "process combat next question result, status = ${result.status}")
        if (result.status == "SUCCESS") {
            questionResult = result
            // The combat id is adopted from the server before rendering, so the answer submitted
            // for this question carries the same id.
            combatId = result.combat_id
            // Wallet and chance values are saved before the question is drawn, so they are stored
            // even if rendering later fails.
            applyQuestionRewards(result.quiz)
            loadQuestion()
        } else {
            processNextQuestionFailure(result.fail_code)
        }
    }

    /**
     * Maps the failure code to an outcome. Code 1 shows the opponent-limit dialog with the
     * friend's nickname and exits when it is closed. Code 2 hands off to the combat controller's
     * result screen. Code 3 exits and then shows the no-lives dialog. Any other code, including
     * the -1 used for a failed answer, shows a general error and exits when it is closed.
     */
    private fun processNextQuestionFailure(errorCode: Int) {
        when (errorCode) {
            1 -> {
                DialogFactory2.createCombatErrorDialog(
                    mainActivity,
                    String.format(
                        Locale.getDefault(),
                        mainActivity.getString(StringIds.opponent_reach_daily_limit),
                        friendNickname
                    )
                ) {
                    exitCombat()
                }.show()
            }
            2 -> {
                mainActivity.combatController.showCombatResult(combatId)
            }
            3 -> {
                exitCombat()
                mainActivity.showNoLivesDialog()
            }
            else -> {
                DialogFactory2.createCombatErrorDialog(
                    mainActivity,
                    mainActivity.getString(StringIds.general_error)
                ) {
                    exitCombat()
                }.show()
            }
        }
        // resetQuestionStatus hid the exit button when the question was requested. Showing it
        // again here lets the user leave after any failure.
        view?.findViewById<ImageView>(ViewIds.iv_exit)?.visibility = View.VISIBLE
    }

    /**
     * Entry point for an answer response. On success it stores the result, saves the wallet
     * values, bumps the answered-question counter, shows the score, and then checks whether the
     * combat is over.
     */
    fun setAnswerResult(result: CombatAnswerResult) {
        Log.d("CombatQuestionFragment", "process combat answer result, result status = ${result.status}")
        if (result.status == "SUCCESS") {
            answerResult = result
            applyAnswerRewards(result.quiz)
            // This counter feeds canShowInterstitial, which requires it to be above 0. A device
            // that has never had an answer accepted therefore sees no interstitial before its
            // first question.
            AppPrefs.setQuizNumberOfProblem(
                mainActivity,
                AppPrefs.getQuizNumberOfProblem(mainActivity) + 1
            )
            // Order matters: showNavigation reveals the next button, and checkFinished may hide it
            // again right after when this was the last question.
            showNavigation()
            checkFinished()
        } else {
            processNextQuestionFailure(-1) // general failure
        }
    }

    /**
     * Compares the server's current index with the total. With index 4 of 5 it returns false and
     * the user moves on; with index 5 of 5 it marks the combat finished, shows the result, hides
     * next, and asks the controller to refresh the friend list.
     */
    private fun checkFinished(): Boolean {
        if (questionResult.current_question_index < questionResult.total_question_num) {
            return false
        }
        combatFinished = true
        showCombatResult()
        view?.findViewById<ImageView>(ViewIds.iv_next)?.visibility = View.GONE
        mainActivity.combatController.refreshFriendList()
        return true
    }

    /**
     * A null result in the last answer response means there is no final outcome yet. In that case
     * an awaiting dialog naming the friend is shown instead of the score comparison. The time
     * fields are truncated to whole numbers with toInt before display.
     */
    private fun showCombatResult() {
        val result = answerResult.result
        if (result == null) {
            DialogFactory2.createAwaitingDialog(mainActivity, this.friendNickname).show()
        } else {
            DialogFactory.createCombatResultDialog(
                mainActivity, result.is_winner,
                result.user_correct_num, result.user_using_time.toInt(),
                result.user_entries, result.friend_nickname,
                result.friend_correct_num, result.friend_using_time.toInt(),
                result.friend_entries, result.combat_leaderboard.date,
                result.combat_leaderboard.score_current.toInt(),
                result.combat_leaderboard.score_diff.toInt(), result.combat_leaderboard.rank_current,
                result.combat_leaderboard.rank_diff
            ).show()
        }
    }

    /**
     * while the combat is ongoing, shows the leave combat dialog
     * once the combat has finished, leaves right away
     */
    private fun onExitRequested() {
        if (!combatFinished) {
            DialogFactory2.createLeaveCombatDialog(mainActivity, this, questionResult.total_question_num).show()
        } else {
            exitCombat()
        }
    }

    /**
     * Pops this fragment and clears the controller's started flag. The same flag is cleared again
     * in onDestroyView, which covers exits that do not go through here.
     */
    fun exitCombat(){
        mainActivity.popFragment()
        mainActivity.combatController.clearCombatStarted()
    }

    /**
     * Public route into the same exit logic as the exit button. A running combat gets the
     * confirmation dialog, and a finished one leaves at once.
     */
    fun requestExit() {
        onExitRequested()
    }

    /**
     * Requests the question that startQuestion deferred while the interstitial was showing. The
     * rewardAmount parameter is not read.
     */
    fun onInterstitialDismissed(rewardAmount: Float) {
        Log.d("CombatQuestionFragment", "on interstitial dismissed")
        // Ignores dismissals when no interstitial was started from here, so a stray callback
        // cannot trigger an extra question request.
        if (!interstitialShowing) {
            return
        }
        interstitialShowing = false
        requestQuestion()
    }

    /**
     * Forwards a sound-setting change to SoundPlayer.updateAmbient.
     */
    fun updateMusic() {
        soundPlayer.updateAmbient()
    }

    /**
     * Overwrites the stored coin, gem and dollar values with the server's totals rather than
     * adding to them.
     */
    private fun applyAnswerRewards(bean: CombatAnswerResult.QuizBean) {
        AppPrefs.setQuizCoin(mainActivity, bean.coin)
        AppPrefs.setQuizGem(mainActivity, bean.gem)
        AppPrefs.setQuizDollar(mainActivity, bean.dollar)
    }

    /**
     * Stores the wallet and chance values from a question response. The two time values are
     * converted from seconds to milliseconds in Long arithmetic; for example, a remain_refill_time
     * of 90 is stored as 90000.
     */
    private fun applyQuestionRewards(bean: CombatNextQuestionResult.QuizBean) {
        AppPrefs.setQuizCoin(mainActivity, bean.coin)
        AppPrefs.setQuizGem(mainActivity, bean.gem)
        AppPrefs.setQuizDollar(mainActivity, bean.dollar)
        AppPrefs.setQuizUsedChances(mainActivity, bean.used_chances)
        AppPrefs.setQuizTotalChances(mainActivity, bean.total_chances)
        AppPrefs.setQuizLimitedChances(mainActivity, bean.limited_chances)
        AppPrefs.setQuizRemainRefillTime(
            mainActivity,
            bean.remain_refill_time * 1000L
        )
        AppPrefs.setAutoCoverQuizTimePeriod(
            mainActivity,
            bean.refill_period.toLong() * 1000
        )
    }

    /**
     * Restores the constructor arguments written by newInstance. Missing arguments fall back to 0
     * and an empty nickname.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on create")
        super.onCreate(savedInstanceState)
        friendId = arguments?.getInt("friend_id") ?: 0
        combatId = arguments?.getInt("combat_id") ?: 0
        friendNickname = arguments?.getString("friend_nickname") ?: ""
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("CombatQuestionFragment", "on create view")
        // The view is inflated without attaching it, so the fragment manager adds it to the
        // container.
        return inflater.inflate(LayoutRes.fragment_combat_question, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    /**
     * Runs once the view exists. Choice views must be collected before any question reset or
     * binding touches choices, and the players must be created before onResume starts the first
     * question and reaches resetAmbient.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("CombatQuestionFragment", "on activity created")
        super.onActivityCreated(savedInstanceState)
        collectChoiceViews()
        setupButtonDrawable()
        setupClickListeners()
        initMusicPlayerIfNeed()
    }

    // A combat left any way (its exit, a tab, the back key) is ended, so the next Play starts one.
    override fun onDestroyView() {
        // Cancelling the timer prevents its onFinish from calling chooseAnswer after the view is
        // gone. Setting answerReady to true makes any later chooseAnswer call return at once.
        questionTimer?.cancel()
        answerReady = true
        super.onDestroyView()
        mainActivity.combatController.clearCombatStarted()
    }

    /**
     * onResume runs after onActivityCreated, so views, choices and players are all ready when the
     * first question starts.
     */
    override fun onResume() {
        Log.d("CombatQuestionFragment", "on resume")
        super.onResume()
        if (!combatStarted) {
            startCombat()
        }
    }

    /**
     * The same guard as in onResume is repeated here, so a second call still cannot restart the
     * combat.
     */
    private fun startCombat() {
        Log.d("CombatQuestionFragment", "start combat")
        if (combatStarted) {
            return // already started, don't restart
        }
        combatStarted = true
        startQuestion()
    }

    /**
     * Refuses to run while a question is open. It closes the question gate, clears the screen, and
     * then either shows an interstitial, in which case the request waits for
     * onInterstitialDismissed, or requests the question right away.
     */
    private fun startQuestion() {
        Log.d("CombatQuestionFragment", "start question")
        if (!answerReady) {
            return // user should wait question result
        }
        // The gate closes here, before the response arrives, so the next button cannot send a
        // second request for the same round.
        answerReady = false
        resetQuestionStatus()
        if (!tryShowInterstitial()) {
            requestQuestion()
        }
    }

    /**
     * Passes this fragment, the activity's retrofit instance, two nulls, the friend id and the
     * current combat id to CombatQuestionStartControl.start. Uses retrofit!!, which throws if the
     * activity has no instance.
     */
    private fun requestQuestion() {
        Log.d("CombatQuestionFragment", "get question from server, friend id = $friendId, combat id = $combatId")
        val rest = mainActivity.retrofit!!
        CombatQuestionStartControl.start(
            this,
            rest,
            null,
            null,
            friendId,
            combatId
        )
    }

    /**
     * Plays the result sound and cancels the timer first, then colours the choices, shows the
     * feedback image and submits the answer.
     */
    private fun onAnswerChosen() {
        soundPlayer.playResultSound()
        questionTimer?.cancel()

        // highlight user selection
        if (userAnswer in 0..3) {
            // The tapped choice is painted as wrong first and may be repainted below. With
            // userAnswer 2 and answer 2, it ends up green; with userAnswer 1 and answer 2, choice
            // 1 stays red and choice 2 turns green.
            choices[userAnswer].background =
                mainActivity.resources.getDrawable(DrawableRes2.bg_choice_wrong)
        } else if (userAnswer == -1) {
            // A timeout paints all four choices as wrong before the correct one is repainted
            // green.
            repeat(4) {
                choices[it].background =
                    mainActivity.resources.getDrawable(DrawableRes2.bg_choice_wrong)
            }
        }

        // highlight correct answer
        val answerIndex = questionResult.answer
        // Indexes choices directly with the server's answer, so it relies on that value being 0 to
        // 3.
        choices[answerIndex].background =
            mainActivity.resources.getDrawable(DrawableRes2.bg_choice_correct)

        showFeedbackImage()
        // The answer is submitted after the feedback is shown, so the feedback does not wait on
        // the network.
        submitAnswer()
    }

    /**
     * return true if can interstitial showing, false if cannot
     */
    private fun tryShowInterstitial(): Boolean {
        // The flag takes the value that BelmeFenManager.showInterstitial returns. When that is
        // false, startQuestion requests the question immediately.
        Log.d("CombatQuestionFragment", "try show interstitial, can show ? = ${canShowInterstitial()}")
        if (canShowInterstitial()) {
            interstitialShowing = BelmeFenManager.showInterstitial()
            return interstitialShowing
        }
        return false
    }

    /**
     * All four conditions must hold: no subscription, the remote config value
     * quiz_should_show_ads_in_combat equal to 1 (the default when it is missing), at least one
     * answered question on record, and remote ad display enabled.
     */
    private fun canShowInterstitial(): Boolean {
        return !AppPrefs.isSubscriptionStatus(mainActivity) &&
                AppPrefs.getRemoteConfigIntWithDefault(
                    mainActivity,
                    "quiz_should_show_ads_in_combat",
                    1
                ) == 1 &&
                AppPrefs.getQuizNumberOfProblem(mainActivity) > 0 &&
                AppPrefs.isRemoteShowingAds(mainActivity)
    }

    /**
     * Shared by choice taps, which pass 0 to 3, and by the timer's onFinish, which passes -1.
     * Whichever comes first sets answerReady and wins; later calls return.
     */
    private fun chooseAnswer(index: Int) {
        if (answerReady) {
            return // user shouldn't be able to select answer
        }
        answerReady = true
        userAnswer = index
        onAnswerChosen()
    }

    /**
     * Sends the text of the chosen option rather than its index. A timeout sends the literal
     * local_timeout instead. The combat id, level id and question id come from the current
     * question result.
     */
    private fun submitAnswer() {
        val answer: String
        answer = if (userAnswer in 0..3) {
            questionResult.choices[userAnswer]
        } else {
            "local_timeout"
        }

        val rest = mainActivity.retrofit!!
        CombatSubmitAnswerControl.start(
            this,
            rest,
            null,
            null,
            combatId,
            questionResult.level_id,
            questionResult.question_id,
            answer
        )
    }

    /**
     * Reveals both buttons and the score panel, which resetQuestionStatus hid.
     */
    private fun showNavigation() {
        view?.findViewById<ImageView>(ViewIds.iv_exit)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(ViewIds.iv_next)?.visibility = View.VISIBLE
        showLeaderboard()
    }

    /**
     * init quiz ui with question result data
     */
    private fun loadQuestion() {
        // Sets layout weights and text sizes first, then fills the question area according to the
        // level type. Types 0 and 2 show the text at once. Type 1 runs a short countdown before
        // the question appears, and meanwhile fills the picture or grid that showGrids will
        // reveal.
        Log.d(
            "CombatQuestionFragment", "prepare question level type = ${questionResult.level_type}" +
                    ", question type = ${questionResult.question_type}"
        )
        resetConstraint()
        resizeText()
        val ans = questionResult.answer
        // colors is shuffled in place by several branches below, so each grid question draws its
        // colours in a new order.
        val colors = QuizFragment.getColors()
        val qt = questionResult.question_type
        when (questionResult.level_type) {
            0, 2 -> {
                view?.findViewById<TextView>(ViewIds.tv_question)?.text = questionResult.question
                showQuestion()
            }
            1 -> {
                view?.findViewById<TextView>(ViewIds.tv_countdown)?.visibility = View.VISIBLE
                // counts down 3, 2, 1 before the question is shown
                object : CountDownTimer(1500, 50) {
                    /**
                     * The countdown lasts 1500 ms with 50 ms ticks. The first tick takes the count
                     * from 31 to 30 and shows 3; about every ten ticks after that (about 500 ms)
                     * the text drops to 2 and then 1. onFinish hides the countdown and shows the
                     * question.
                     */
                    private var tickCount = 31

                    override fun onTick(millisUntilFinished: Long) {
                        if (--tickCount % 10 == 0) {
                            view?.findViewById<TextView>(ViewIds.tv_countdown)?.text =
                                (tickCount / 10).toString()
                        }
                    }

                    override fun onFinish() {
                        view?.findViewById<TextView>(ViewIds.tv_countdown)?.visibility = View.GONE
                        showQuestion()
                    }
                }.start()
                // The picture is loaded while hidden. showGrids makes it visible only when the
                // countdown ends.
                if ((qt == 0) && (questionResult.question_pic != "")) {
                    view?.findViewById<ImageView>(ViewIds.iv_question_pic)?.visibility = View.INVISIBLE
                    Picasso.get().load(questionResult.question_pic)
                        .fit().centerInside()
                        .into(view?.findViewById<ImageView>(ViewIds.iv_question_pic))
                    view?.findViewById<TextView>(ViewIds.tv_question)?.text = questionResult.question
                } else if ((qt == QuizFragment.CHOICE_COUNT) || (qt == QuizFragment.animationRepeat)) {
                    // Paints the 4x4 grid in runs. The cells before boundary A get the answer's
                    // colour, the next run gets the colour after it, and so on. For a list of
                    // [7,5,3,1], cells 0 to 6 get choices[ans], 7 to 11 get choices[(ans+1)%4], 12
                    // to 14 get choices[(ans+2)%4], and cell 15 gets choices[(ans+3)%4].
                    var levelList = arrayListOf(0, 0, 0, 0)
                    if (qt == QuizFragment.CHOICE_COUNT) {
                        levelList = mainActivity.homeFragment.buildLevelSequence(16)
                        view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                            mainActivity.getString(StringIds.question_sort_by_level)
                    } else if (qt == QuizFragment.animationRepeat) {
                        levelList = mainActivity.homeFragment.buildRewardSequence(16)
                        view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                            mainActivity.getString(StringIds.question_sort_by_reward)
                    }
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_4x4)
                    for (i in 0..15) {
                        // c rises by one with each cell, so every run boundary compares against
                        // the cell position. Cells past boundary D keep whatever colour they had
                        // before.
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[ans]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 1) % 4]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 2) % 4]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 3) % 4]))
                        }
                        c++
                    }
                } else if (qt == QuizFragment.largeGridMixedColors) {
                    // Five runs over the 4x4 grid. The first three runs each get at least one
                    // extra cell. For a returned list of [3,4,2,2,2], this gives [4,5,3,2,2] and
                    // boundaries 4, 9, 12, 14 and 16.
                    val levelList = mainActivity.homeFragment.partitionRandom(13, 5)
                    levelList[0] = levelList[0] + 1
                    levelList[1] = levelList[1] + 1
                    levelList[2] = levelList[2] + 1
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    val indexE = levelList[0] + levelList[1] + levelList[2] + levelList[3] + levelList[4]
                    colors.shuffle()
                    var i = 0
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_4x4)
                    for (t in 0..15) {
                        // skip colors that are among the choices
                        while (questionResult.choices.contains(colors[i])) {
                            // Moves past any palette colour that is also one of the four choices,
                            // wrapping around the palette, so the filler runs never show an option
                            // colour.
                            i++
                            i %= colors.size
                        }
                        // Only the three non-answer options are painted here; choices[ans] never
                        // appears in the grid. The missing colour is therefore the answer to the
                        // question.
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 1) % 4]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 2) % 4]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 3) % 4]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[i]))
                        } else if ((indexD <= c) && (c < indexE)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[i]))
                        }
                        // The palette index advances once when run D ends, so runs D and E use
                        // different filler colours after the skip loop runs again.
                        if (c == indexD - 1) {
                            i++
                            i %= colors.size
                        }
                        c++
                    }
                    view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                        getString(StringIds.question_missing_color)
                } else if (qt == QuizFragment.NO_LEVEL) {
                    // Splits the 16 cells into four runs with the first four shuffled palette
                    // colours. The sequence is built from the answer option parsed as an integer;
                    // toInt throws if that option is not a number. The question asks about
                    // colors[0], whose run spans the first levelList[0] cells.
                    val levelList = mainActivity.homeFragment.pickLevelSequence(16, questionResult.choices[ans].toInt())
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    colors.shuffle()
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_4x4)
                    for (t in 0..15) {
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[0]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[1]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[2]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[3]))
                        }
                        c++
                    }
                    // The colour's label is lowercased with the default locale before it is put
                    // into the how-many-grids text.
                    val quickResponseLabel = mainActivity.homeFragment.getQuickResponseLabel(colors[0])
                    view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                        String.format(
                            getString(StringIds.how_many_grids)
                            , quickResponseLabel.toLowerCase(Locale.getDefault())
                        )
                } else if (qt == QuizFragment.animationCount) {
                    // The 3x3 form of the missing-colour question: four runs over 9 cells, with at
                    // least one extra cell in each of the first three runs. As in the 4x4 version,
                    // the answer's colour is never painted.
                    val levelList = mainActivity.homeFragment.partitionRandom(6, 4)
                    levelList[0] = levelList[0] + 1
                    levelList[1] = levelList[1] + 1
                    levelList[2] = levelList[2] + 1
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    colors.shuffle()
                    var i = 0
                    // skip colors that are among the choices
                    while (questionResult.choices.contains(colors[i])) {
                        // The palette index is chosen once before the loop, so the whole fourth
                        // run shares one filler colour that is not one of the options.
                        i++
                        i %= colors.size
                    }
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_3x3)
                    for (t in 0..8) {
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 1) % 4]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 2) % 4]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 3) % 4]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[i]))
                        }
                        c++
                    }
                    view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                        getString(StringIds.question_missing_color)
                } else if (qt == QuizFragment.treasureHintLimit) {
                    // The 3x3 form of the how-many-grids question: 9 cells split into four runs of
                    // shuffled palette colours, built from the numeric answer option, asking about
                    // colors[0].
                    val levelList = mainActivity.homeFragment.pickLevelSequence(9, questionResult.choices[ans].toInt())
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    colors.shuffle()
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_3x3)
                    for (t in 0..8) {
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[0]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[1]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[2]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(t)?.setBackgroundColor(Color.parseColor(colors[3]))
                        }
                        c++
                    }
                    val quickResponseLabel = mainActivity.homeFragment.getQuickResponseLabel(colors[0])
                    view?.findViewById<TextView>(ViewIds.tv_question)?.text =
                        String.format(
                            getString(StringIds.how_many_grids)
                            , quickResponseLabel.toLowerCase(Locale.getDefault())
                        )
                } else if ((qt == QuizFragment.DISPLAY_DIGITS) || (qt == QuizFragment.MAX_RETRIES)) {
                    // The 3x3 form of the sort questions. The sequence comes from
                    // buildLevelSequence or buildRewardSequence, and the cell runs start at the
                    // answer's colour and step through the other options in order.
                    var levelList = arrayListOf(0, 0, 0, 0)
                    if (qt == QuizFragment.DISPLAY_DIGITS) {
                        levelList = mainActivity.homeFragment.buildLevelSequence(9)
                        view?.findViewById<TextView>(ViewIds.tv_question)?.text = getString(StringIds.question_sort_by_level)
                    } else if (qt == QuizFragment.MAX_RETRIES) {
                        levelList = mainActivity.homeFragment.buildRewardSequence(9)
                        view?.findViewById<TextView>(ViewIds.tv_question)?.text = getString(StringIds.question_sort_by_reward)
                    }
                    val indexA = levelList[0]
                    val indexB = levelList[0] + levelList[1]
                    val indexC = levelList[0] + levelList[1] + levelList[2]
                    val indexD = levelList[0] + levelList[1] + levelList[2] + levelList[3]
                    var c = 0
                    val gridLayout: GridLayout? = view?.findViewById(ViewIds.gl_grid_3x3)
                    for (i in 0..8) {
                        if ((c >= 0) && (c < indexA)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[ans]))
                        } else if ((indexA <= c) && (c < indexB)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 1) % 4]))
                        } else if ((indexB <= c) && (c < indexC)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 2) % 4]))
                        } else if ((indexC <= c) && (c < indexD)) {
                            gridLayout?.getChildAt(i)?.setBackgroundColor(Color.parseColor(questionResult.choices[(ans + 3) % 4]))
                        }
                        c++
                    }
                }
            }
        }
    }

    /**
     * Caches the four choice views in index order. The indexes used by chooseAnswer, submitAnswer
     * and the highlighting all map onto this order. Uses view!!, so it must run after the view is
     * created.
     */
    private fun collectChoiceViews() {
        // prepare UI for update
        val a = view!!.findViewById<TextView>(ViewIds.tv_choice_0)!!
        val b = view!!.findViewById<TextView>(ViewIds.tv_choice_1)!!
        val c = view!!.findViewById<TextView>(ViewIds.tv_choice_2)!!
        val d = view!!.findViewById<TextView>(ViewIds.tv_choice_3)!!
        choices = arrayListOf(a, b, c, d)
    }

    /**
     * Puts the question screen back to a blank state: content hidden, choices emptied and
     * unclickable, feedback hidden, timer cancelled, and the bar refilled.
     */
    private fun normalizeViews() {
        // reset views
        view?.findViewById<TextView>(ViewIds.tv_question)?.visibility = View.GONE
        view?.findViewById<ImageView>(ViewIds.iv_question_pic)?.visibility = View.GONE
        view?.findViewById<GridLayout>(ViewIds.gl_grid_3x3)?.visibility = View.GONE
        view?.findViewById<GridLayout>(ViewIds.gl_grid_4x4)?.visibility = View.GONE
        repeat(choices.size) {
            choices[it].text = ""
            choices[it].background =
                mainActivity.resources.getDrawable(DrawableRes2.bg_choice_default)
            // Clearing the listeners keeps taps from reaching chooseAnswer while the next question
            // is loading.
            choices[it].setOnClickListener(null)
        }
        view?.findViewById<ImageView>(ViewIds.iv_answer_feedback)?.visibility = View.GONE
        questionTimer?.cancel()
        view?.findViewById<ProgressBar>(ViewIds.pb_timer)?.apply { progress = max }
        // Replaces the countdown player, which playResultSound stopped after the previous answer.
        soundPlayer.resetAmbient()
        userAnswer = -1
    }

    /**
     * Always shows the question text. For level type 1 it reveals the picture when type 0 has one,
     * the 4x4 grid for types 1 to 4, or the 3x3 grid for types 5 to 8; any other type shows only
     * text.
     */
    private fun showGrids() {
        view?.findViewById<TextView>(ViewIds.tv_question)?.visibility = View.VISIBLE
        if (questionResult.level_type == 1) {
            val qt = questionResult.question_type
            if ((qt == 0) && (questionResult.question_pic != "")) {
                view?.findViewById<ImageView>(ViewIds.iv_question_pic)?.visibility = View.VISIBLE
            } else if (qt in 1..4) {
                view?.findViewById<GridLayout>(ViewIds.gl_grid_4x4)?.visibility = View.VISIBLE
            } else if (qt in 5..8) {
                view?.findViewById<GridLayout>(ViewIds.gl_grid_3x3)?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Reveals the prepared content, binds the choices, shows the question position such as 3/10,
     * starts the timer, and starts the countdown sound. For level type 1 this runs from the
     * countdown's onFinish rather than right away.
     */
    private fun showQuestion() {
        Log.d(
            "CombatQuestionFragment", "show question current index = ${questionResult.current_question_index}" +
                    ", total question num = ${questionResult.total_question_num}"
        )
        showGrids()
        bindChoices()

        view?.findViewById<TextView>(ViewIds.tv_question_index)
            ?.apply {
                text = String.format(
                    Locale.getDefault(),
                    "%d/%d",
                    questionResult.current_question_index,
                    questionResult.total_question_num
                )
            }

        // question timer
        view?.findViewById<ProgressBar>(ViewIds.pb_timer)?.max =
            questionResult.time_allowed * 1000 // use mill-second internally
        // The bar's maximum is the full allowed time and its start is the time still left, both in
        // milliseconds. With time_allowed 10 and time_remain 8, the bar starts at 8000 of 10000
        // and drains to 0.
        view?.findViewById<ProgressBar>(ViewIds.pb_timer)?.progress =
            questionResult.time_remain * 1000
        // Ticks every 10 ms to update the bar. On expiry it submits a timeout through
        // chooseAnswer(-1), which does nothing if the user already answered.
        questionTimer = object : CountDownTimer(questionResult.time_remain * 1000L, 10) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<ProgressBar>(ViewIds.pb_timer)?.progress =
                    millisUntilFinished.toInt()
            }

            override fun onFinish() {
                chooseAnswer(-1)
            }
        }.start()
        soundPlayer.playStartSound()
    }

    /**
     * Labels each choice view with getQuickResponseLabel applied to the server's option string.
     * Each listener captures its own index, so a tap reports the position that submitAnswer and
     * the highlighting use.
     */
    private fun bindChoices() {
        repeat(4) { index ->
            choices[index].text = mainActivity.homeFragment.getQuickResponseLabel(questionResult.choices[index])
            choices[index].setOnClickListener {
                chooseAnswer(index)
            }
        }
    }

    /**
     * Shows the user's running score from the latest answer response. The title says finished when
     * the response carries a final result and waiting for the opponent otherwise. The time spent
     * is truncated to whole units with toInt.
     */
    private fun showLeaderboard() {
        Log.d(
            "CombatQuestionFragment", "display leader board, user correct num = ${answerResult.user_correct_num}, " +
                    "user time taken = ${answerResult.user_time_taken}"
        )
        // show correct number and used time
        view?.findViewById<TextView>(ViewIds.tv_leaderboard_title)?.visibility = View.VISIBLE
        if ((answerResult.result) != null) {
            view?.findViewById<TextView>(ViewIds.tv_leaderboard_title)
                ?.text = mainActivity.getString(StringIds.combat_question_finished)
        } else {
            view?.findViewById<TextView>(ViewIds.tv_leaderboard_title)
                ?.text = mainActivity.getString(StringIds.combat_question_waiting_opponent)
        }

        view?.findViewById<TextView>(ViewIds.tv_correct_count)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.tv_correct_count)?.apply {
            text = String.format(
                Locale.getDefault(),
                mainActivity.getString(StringIds.combat_question_correct_answers_count),
                answerResult.user_correct_num
            )
        }
        view?.findViewById<TextView>(ViewIds.tv_time_spent)?.visibility = View.VISIBLE
        view?.findViewById<TextView>(ViewIds.tv_time_spent)?.apply {
            text = String.format(
                Locale.getDefault(),
                mainActivity.getString(StringIds.combat_question_time_spent),
                answerResult.user_time_taken.toInt()
            )
        }
    }

    /**
     * Hides the score panel while a question is open. resetQuestionStatus calls it.
     */
    private fun hideLeaderboard() {
        view?.findViewById<TextView>(ViewIds.tv_leaderboard_title)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_correct_count)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_time_spent)?.visibility = View.GONE
    }

    /**
     * show the answer feedback image for two seconds
     */
    private fun showFeedbackImage() {
        // Skips the image when the fragment is not visible, so no delayed hide is posted in that
        // case.
        if (!isVisible){
            return
        }
        Picasso.get().load(pickFeedbackImage())
            .fit()
            .into(view?.findViewById<ImageView>(ViewIds.iv_answer_feedback))
        view?.findViewById<ImageView>(ViewIds.iv_answer_feedback)?.visibility = View.VISIBLE
        // Hides the image 2000 ms later through view?, so nothing happens if the view is gone by
        // then. The callback is not cancelled when the view is destroyed.
        handler.postDelayed({
            view?.findViewById<ImageView>(ViewIds.iv_answer_feedback)?.visibility = View.GONE
        }, 2000)
    }

    /**
     * The correct case is tested first, then the timeout, then everything else counts as wrong.
     * The quiz-app setting only switches between two sets of the same three images.
     */
    private fun pickFeedbackImage(): Int {
        return if (AppPrefs.isAnyQuizApp(mainActivity)) {
            when {
                //答案 = 0,1,2,3
                userAnswer == questionResult.answer -> {
                    DrawableRes2.img_correct_quiz
                }
                userAnswer == -1 -> {
                    DrawableRes2.img_timeout_quiz
                }
                else -> {
                    DrawableRes2.img_wrong_quiz
                }
            }
        } else {
            when {
                //答案 = 0,1,2,3
                userAnswer == questionResult.answer -> {
                    DrawableRes2.img_correct
                }
                userAnswer == -1 -> {
                    DrawableRes2.img_timeout
                }
                else -> {
                    DrawableRes2.img_wrong
                }
            }
        }
    }

    /**
     * Clears the screen and hides the exit, next and score views, so the only way forward is the
     * incoming question response or a failure path, which shows exit again.
     */
    private fun resetQuestionStatus() {
        Log.d("CombatQuestionFragment", "reset question views")
        normalizeViews()
        view?.findViewById<ImageView>(ViewIds.iv_exit)?.visibility = View.GONE
        view?.findViewById<ImageView>(ViewIds.iv_next)?.visibility = View.GONE
        view?.findViewById<TextView>(ViewIds.tv_question_index)?.text = ""
        hideLeaderboard()
    }

    /**
     * Level type 1 gives the question area twice the height of the choices and a wrapping, centred
     * question text. Level type 0 splits the height evenly and lets the text fill its area,
     * aligned to the start. Any other level type leaves the weights and layout params as the last
     * question set them.
     */
    private fun resetConstraint() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view!!.findViewById<ConstraintLayout>(ViewIds.question_container))
        if (questionResult.level_type == 1) {
            constraintSet.setVerticalWeight(ViewIds.question_area, 2.0f)
            constraintSet.setVerticalWeight(ViewIds.choice_area, 1.0f)
        } else if (questionResult.level_type == 0) {
            constraintSet.setVerticalWeight(ViewIds.question_area, 1.0f)
            constraintSet.setVerticalWeight(ViewIds.choice_area, 1.0f)
        }
        constraintSet.applyTo(view?.findViewById<ConstraintLayout>(ViewIds.question_container))
        if (questionResult.level_type == 1) {
            view?.findViewById<TextView>(ViewIds.tv_question)?.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.WRAP_CONTENT
                )
            view?.findViewById<TextView>(ViewIds.tv_question)?.gravity = Gravity.CENTER_HORIZONTAL
        } else if (questionResult.level_type == 0) {
            view?.findViewById<TextView>(ViewIds.tv_question)?.layoutParams =
                ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
            view?.findViewById<TextView>(ViewIds.tv_question)?.gravity = Gravity.START
        }
    }

    /**
     * Math levels cap the question at 3 lines and let the text auto-size from 10 to 50; other
     * levels allow 100 lines and sizes from 10 to 20. All five text views get the same range.
     */
    private fun resizeText() {
        try {
            if (questionResult.isMathLevel(mainActivity)) {
                view?.findViewById<TextView>(ViewIds.tv_question)?.maxLines = 3
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_question), 10, 50, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_0), 10, 50, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_1), 10, 50, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_2), 10, 50, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_3), 10, 50, 1, 1
                )
            } else {
                view?.findViewById<TextView>(ViewIds.tv_question)?.maxLines = 100
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_question), 10, 20, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_0), 10, 20, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_1), 10, 20, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_2), 10, 20, 1, 1
                )
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                    view!!.findViewById<TextView>(ViewIds.tv_choice_3), 10, 20, 1, 1
                )
            }
        } catch (e: Exception) {
            // A failure here only shows a short error toast and logs the exception. loadQuestion
            // continues, so the question still appears with whatever text sizing was already set.
            Toast.makeText(mainActivity, mainActivity.getText(StringIds.general_error), Toast.LENGTH_SHORT)
                .show()
            ViewUtils.logException(e)
        }
    }

}
