/*
 * Runs one contest screen as a chain of server requests and countdown timers. A start request
 * loads the first question, a countdown reveals it, and the player's pick or a timeout submits an
 * answer. A result countdown then fetches statistics for that question. Server replies are written
 * only into nextQuestion, and displayQuestion copies them into currentQuestion when the
 * next-question countdown ends, so the shown question and the pending one stay apart.
 * userContestStatus separates answering players from spectators, who submit an empty answer at
 * once and keep the exit button. A five-second timer runs around each request and shows a network
 * toast unless a reply handler cancels it first.
 */
package app.fennetia.sdk.quiz

import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.PluralIds
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.ResourceIds
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.control.ContestAnswerSubmitControl
import app.fennetia.sdk.control.ContestGetStatistics
import app.fennetia.sdk.control.ContestStartControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.ContestAnswerResult
import app.fennetia.sdk.result.ContestGetStatisticsResult
import app.fennetia.sdk.result.ContestStartResult
import app.fennetia.sdk.result.UserRegisterV4Result
import butterknife.ButterKnife
import com.google.firebase.analytics.FirebaseAnalytics

class ContestFragment : Fragment() {
    /**
     * Assigned from the host activity in onActivityCreated; its id goes into every request and its
     * total_quiz and prize_type feed the question counter and final dialogs.
     */
    lateinit var contestBean: UserRegisterV4Result.QuizBean.ContestBean

    /**
     * Each phase has its own timer so that cancelAllTimers can stop all of them when the player
     * leaves.
     */
    private var nextQuestionTimer: CountDownTimer? = null
    private var answerTimer: CountDownTimer? = null
    private var resultCountdownTimer: CountDownTimer? = null
    private var revealTimer: CountDownTimer? = null

    /**
     * Guards chooseAnswer so a question is submitted at most once; displayQuestion resets it to
     * false for each new question.
     */
    private var answerSubmitted = false
    /**
     * Created in onActivityCreated, and set to null by releaseAllSounds so later ?.start() calls
     * do nothing.
     */
    private var questionSound: MediaPlayer? = null
    private var correctAnswerSound: MediaPlayer? = null
    private var wrongAnswerSound: MediaPlayer? = null

    /**
     * Index i in both lists matches index i of the question's choices and the index passed to
     * handleOptionClick.
     */
    private lateinit var optionViews: List<TextView?>
    private lateinit var optionStatisticsViews: List<TextView?>
    /**
     * Makes showNextButton and hideNextButton idempotent, so the click listener is swapped only
     * when the state actually changes.
     */
    private var nextButtonActive = false

    private var analytics: FirebaseAnalytics? = null
    /**
     * Filled by calculateStatistics and read by updateLeaderboardUi and the final result dialog.
     */
    private var correctAnswers = 0
    private var playersBeaten = 0
    private var leaderRank = 0
    private var topBucketCount = 0
    /**
     * Only the most recently started request timeout is held here; the reply handlers cancel it
     * through cancelTimeoutTimer.
     */
    private var timeoutTimer: CountDownTimer? = null
    /**
     * Casts the host on first access and caches it; a host of any other type throws
     * ClassCastException at that point.
     */
    private val activityLazy: MainPageV4Activity by lazy { getActivity() as MainPageV4Activity }

    /**
     * Counts down the seconds until nextQuestion may be shown, ticking once per second.
     */
    private inner class NextQuestionCountdown (millisInFuture: Long) : CountDownTimer(millisInFuture, 1000) {

        override fun onTick(millisUntilFinished: Long) {
            // Whole seconds are truncated: 65900 ms becomes 65 s and is formatted as "01:05".
            val hms = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
            // The first question gets its own prefix; every later question uses the "next" prefix.
            val showText = if (nextQuestion.questionNum == 1) {
                mainActivity.getString(StringIds.first_question_countdown_prefix) + hms
            } else {
                mainActivity.getString(StringIds.next_question_countdown_prefix) + hms
            }
            view?.findViewById<TextView>(ResourceIds.next_question_countdown_text)?.text = showText
        }

        /**
         * The countdown's end is the only point where a pending question becomes the displayed
         * one.
         */
        override fun onFinish() {
            view?.findViewById<TextView>(ResourceIds.next_question_countdown_text)?.text = ""
            displayQuestion()
        }
    }

    /**
     * Waits until the previous question's answer may be revealed, then asks the server for its
     * statistics.
     */
    private inner class ResultCountdown(millisInFuture: Long) : CountDownTimer(millisInFuture, 1000){

        override fun onTick(millisUntilFinished: Long) {
            val hms = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
            val showText =
                mainActivity.getString(StringIds.result_countdown_prefix) + hms

            val textView = view?.findViewById<TextView>(ResourceIds.result_countdown_text)
            textView?.text = showText
        }

        /**
         * Clears the label before requestStatistics starts the statistics request.
         */
        override fun onFinish() {
            val textView = view?.findViewById<TextView>(ResourceIds.result_countdown_text)
            textView?.text = ""
            requestStatistics()
        }
    }

    /**
     * Ticks every 10 ms so the progress bar drains smoothly instead of in one-second steps.
     */
    private inner class AnswerCountdown(millis: Long) : CountDownTimer(millis, 10) {

        override fun onTick(millisUntilFinished: Long) {
            val answerProgress = view?.findViewById<ProgressBar>(ResourceIds.answer_progress_bar)
            // The progress value is the remaining milliseconds, on the same scale as the max that
            // displayQuestion sets.
            answerProgress?.progress = millisUntilFinished.toInt()
        }

        /**
         * -1 marks a local timeout; for an answering player chooseAnswer records it as
         * "local_timeout".
         */
        override fun onFinish() {
            chooseAnswer(-1)
        }
    }

    private val mainActivity
        get() = activityLazy

    /**
     * nextQuestion receives server data, and currentQuestion is the snapshot on screen that
     * answers and statistics are checked against.
     */
    private val currentQuestion: QuestionInfo = QuestionInfo()
    private val nextQuestion: QuestionInfo = QuestionInfo()

    // 1: answering, 2: spectating
    private var userContestStatus: Int = 1

    /**
     * In the fragment lifecycle this runs after onViewCreated, so the option views exist before
     * the start reply can arrive and trigger a countdown.
     */
    override fun onActivityCreated (bundle: Bundle?) {
        super.onActivityCreated (bundle)

        contestBean = mainActivity.contest
        questionSound = MediaPlayer.create (mainActivity, RawRes.question_sound)
        correctAnswerSound = MediaPlayer.create (mainActivity, RawRes.sound_correct)
        wrongAnswerSound = MediaPlayer.create (mainActivity, RawRes.sound_wrong)

        // Armed before the request so a missing reply ends in a timeout toast.
        startTimeout (5000)
        val retrofit = mainActivity.retrofit
        ContestStartControl.start (this@ContestFragment, retrofit, null, null, contestBean.id)
    }

    /**
     * The timeout timer is not covered by cancelAllTimers, so it is cancelled separately here.
     */
    override fun onDestroy () {
        cancelAllTimers()
        cancelTimeoutTimer()
        releaseAllSounds()
        super.onDestroy ()
    }

    override fun onCreateView (
        inflater: LayoutInflater,
        group: ViewGroup?,
        bundle: Bundle?
    ): View? {
        Log.d ("ContestFragment", "onCreateView")
        val view = inflater.inflate (LayoutIds.fragment_contest, group, false)
        ButterKnife.bind (this@ContestFragment, view)
        return view
    }

    /**
     * Looks up the option views and clears every text field so no placeholder text shows before
     * the first question arrives.
     */
    override fun onViewCreated (view: View, bundle: Bundle?) {
        Log.d ("ContestFragment", "onViewCreated")
        super.onViewCreated (view, bundle)
        analytics = FirebaseAnalytics.getInstance (mainActivity)
        optionViews = listOf(
            requireView().findViewById<TextView>(ResourceIds.option_1),
            requireView().findViewById<TextView>(ResourceIds.option_2),
            requireView().findViewById<TextView>(ResourceIds.option_3),
            requireView().findViewById<TextView>(ResourceIds.option_4)
        )
        optionStatisticsViews = listOf(
            requireView().findViewById<TextView>(ResourceIds.option_statistics_1),
            requireView().findViewById<TextView>(ResourceIds.option_statistics_2),
            requireView().findViewById<TextView>(ResourceIds.option_statistics_3),
            requireView().findViewById<TextView>(ResourceIds.option_statistics_4)
        )

        requireView().findViewById<ImageView>(ResourceIds.timeout_image)?.visibility = View.GONE
        requireView().findViewById<TextView>(ResourceIds.result_countdown_text)?.text = ""
        requireView().findViewById<TextView>(ResourceIds.next_question_countdown_text)?.text = ""
        requireView().findViewById<TextView>(ResourceIds.question_text)?.text = ""
        requireView().findViewById<TextView>(ResourceIds.correct_answers_text)?.text = ""
        requireView().findViewById<TextView>(ResourceIds.players_beaten_text)?.text = ""
        requireView().findViewById<TextView>(ResourceIds.leader_summary_text)?.text = ""

        for (i in 0..3) {
            optionViews[i]?.text = ""
            optionStatisticsViews[i]?.text = ""
        }

        // A home-fragment score of exactly 1 makes the exit button available as soon as the view
        // exists.
        if (mainActivity.homeFragment.getScore() == 1) {
            showNextButton()
        }
    }

    /**
     * Only answering players reach this, from displayQuestion, so the exit button is hidden while
     * they must answer.
     */
    private fun hideNextButton() {
        if (!nextButtonActive) return
        nextButtonActive = false
        // A no-op listener replaces the exit handler so a stray tap on the hidden button does
        // nothing.
        view?.findViewById<ImageView>(ResourceIds.next_button)?.apply {
            setOnClickListener { ignoreClick(it) }
        }
        view?.findViewById<ImageView>(ResourceIds.next_button)?.visibility = View.GONE
    }

    private fun ignoreClick(it: View) {
        return
    }

    /**
     * Spectators get no toast; success uses a long toast and failure a short one.
     */
    private fun showSubmitToast(result: ContestAnswerResult)
    {
        if (userContestStatus == 2) return

        if (result.status == "SUCCESS") {
            Toast.makeText(
                mainActivity,
                mainActivity.getString(StringIds.answer_submitted),
                Toast.LENGTH_LONG
            ).show()
        } else {
            Toast.makeText(
                mainActivity,
                mainActivity.getString(StringIds.answer_submit_failed),
                Toast.LENGTH_SHORT
            ).show()
        }
    }

    /**
     * Reply handler for an answer submission; the same reply also carries the next question and
     * the reveal time of the previous one.
     */
    fun onAnswerSubmitted(result: ContestAnswerResult)
    {
        Log.d("ContestFragment", "ContestAnswerResult")

        // The stored counter goes up for every reply, before the status is checked, so failed
        // submissions count too.
        AppPrefs.setQuizNumberOfProblem(
            mainActivity,
            AppPrefs.getQuizNumberOfProblem(mainActivity) + 1
        )

        cancelTimeoutTimer()

        if (result.status == "SUCCESS") {
            // Filling nextQuestion here clears its selectedAnswer and takes the new reveal time
            // that startResultCountdown uses below.
            nextQuestion.updateFromAnswer(result)

            // A null question_id skips the next-question countdown, but the result countdown still
            // runs so the last answer's statistics are fetched.
            if (result.question_id != null) {
                startNextQuestionCountdown()
            }

            startResultCountdown()
        } else {
            // On failure no further timer starts, so the exit button is the only way forward.
            showNextButton()
        }

        showSubmitToast(result)
    }

    /**
     * Reply handler for question statistics; the timeout is cancelled before the status is
     * checked, so a failed reply shows no network toast.
     */
    fun onStatisticsReceived (result: ContestGetStatisticsResult) {
        cancelTimeoutTimer()

        Log.d ("ContestFragment", "ContestGetStatisticsResult")

        if (result.status == "SUCCESS") {
            userContestStatus = result.user_contest_status

            // The server can switch the player to spectator here; the exit button then stays,
            // because displayQuestion hides it only for answering players.
            if (userContestStatus == 2) {
                showNextButton()
            }

            // calculateStatistics must run before updateLeaderboardUi, which only displays the
            // counters it sets.
            displayCurrentQuestionResult(result)
            calculateStatistics(result)
            updateLeaderboardUi()


            // A null next question means the contest has ended, so the final result is shown.
            if (nextQuestion.question == null) {
                showFinalResultDialog(result)
            }
        } else {
            showNextButton()
        }
    }

    /**
     * Logs contest completion, reveals the exit button and chooses a result dialog by app type and
     * leader status.
     */
    private fun showFinalResultDialog(result: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "onContestFinished")

        val statistics = result.statistics

        // Repeats the caller's check so a call made while a question is still pending does
        // nothing.
        if (nextQuestion.question != null) return

        analytics?.logEvent("uac_complete_contest", Bundle())
        showNextButton()

        // Without statistics, showNoResultDialog shows the no-result dialog, since no next
        // question is pending at this point.
        if (statistics == null) {
            showNoResultDialog(this@ContestFragment)
            return
        }

        // The first app check is tested first; if neither app check passes, no dialog is shown.
        if (AppPrefs.isLuckyQuizUsApp(mainActivity)) {
            if (statistics.is_leader == true) {
                val dialog = DialogFactory.createContestWinnerDialog(mainActivity).apply {
                    // A winner sees the winner dialog first, and the final result dialog opens
                    // only when that one is dismissed.
                    setOnDismissListener {

                        DialogFactory.createContestFinalResultDialog(
                            mainActivity,
                            statistics.leader_list,
                            leaderRank,
                            statistics.average_prize,
                            contestBean.prize_type
                        ).show()
                    }
                }
                dialog.show()
            } else {
                DialogFactory.createContestFinalResultDialog(
                    mainActivity,
                    statistics.leader_list,
                    leaderRank,
                    statistics.average_prize,
                    contestBean.prize_type
                ).show()
            }
        } else if (AppPrefs.isAnyQuizApp(mainActivity)) {
            DialogFactory.createContestFinalResultDialog(
                mainActivity,
                statistics.leader_list,
                leaderRank,
                statistics.average_prize,
                contestBean.prize_type
            ).show()
        }
    }

    /**
     * Reply handler for the contest start; it sets spectator status, queues the first question and
     * deducts the coins used.
     */
    fun onContestStarted(result: ContestStartResult) {
        cancelTimeoutTimer()

        if (result.status == "SUCCESS") {
            Log.d("ContestFragment", "ContestStartResult")
            userContestStatus = result.user_contest_status

            // Spectators get a fixed placeholder text until updateLeaderboardUi replaces it after
            // the first statistics reply.
            if (userContestStatus == 2) {
                showNextButton()
                view?.findViewById<TextView>(ResourceIds.correct_answers_text)?.text =
                        "正解数 0 問" +
                        "(観戦モード)"
            }

            // updateFromStart leaves previousRevealTime null, so the startResultCountdown call
            // below returns without starting a timer.
            nextQuestion.updateFromStart(result)

            if (nextQuestion.question != null) {
                startNextQuestionCountdown()
            }

            startResultCountdown()
            // The coins used are subtracted from the stored balance, e.g. 120 stored minus 20 used
            // stores 100, and the home fragment then redraws its coin display.
            val quizCoin = AppPrefs.getQuizCoin(mainActivity) - result.coin_used
            AppPrefs.setQuizCoin(mainActivity, quizCoin)
            mainActivity.homeFragment.showCoins()
        } else {
            showNextButton()
        }
    }

    /**
     * Writes the correct-answer count, the players beaten and the top-bucket summary, and switches
     * the title once no next question is pending.
     */
    private fun updateLeaderboardUi() {
        Log.d("ContestFragment", "updateLeaderBoard")

        if (nextQuestion.question == null) {
            view?.findViewById<TextView>(ResourceIds.leaderboard_title)?.text = mainActivity.getString(StringIds.final_leaderboard_title)
        }
        var text = mainActivity.getString(StringIds.how_many_correct_answers)

        // The suffix is appended before formatting, so it becomes part of the format string given
        // to String.format.
        if (userContestStatus == 2) {
            text += mainActivity.getString(StringIds.spectator_mode_suffix)
        }

        view?.findViewById<TextView>(ResourceIds.correct_answers_text)?.text =
            String.format(text, correctAnswers)
        view?.findViewById<TextView>(ResourceIds.players_beaten_text)?.text =
            String.format(mainActivity.getString(StringIds.you_beat_how_many_players), playersBeaten)



        // The plural form is chosen by topBucketCount, and the format arguments are leaderRank and
        // topBucketCount, e.g. quantity 2 with arguments 2 and 2.
        if (nextQuestion.question == null) {
            view?.findViewById<TextView>(ResourceIds.leader_summary_text)?.text =
                    mainActivity.resources.getQuantityString(
                        PluralIds.final_rank_summary,
                        topBucketCount,
                        leaderRank,
                        topBucketCount
                    )
        } else {
            view?.findViewById<TextView>(ResourceIds.leader_summary_text)?.text =
                    mainActivity.resources.getQuantityString(
                        PluralIds.current_rank_summary,
                        topBucketCount,
                        leaderRank,
                        topBucketCount
                    )
        }
    }

    /**
     * Returns without a timer when no reveal time is held, as after updateFromStart.
     */
    private fun startResultCountdown() {
        Log.d("ContestFragment", "waitForCurrentQuestionResult")
        if(nextQuestion.previousRevealTime == null) return
        //Start countdown to show result
        val resultCountdownMillis = (nextQuestion.previousRevealTime!! * 1000).toLong()
        // The reveal time is in seconds as a Float: 2.5 becomes 2500 ms, and any fraction below
        // one millisecond is dropped by toLong.
        resultCountdownTimer = ResultCountdown(resultCountdownMillis).start()
    }

    /**
     * The debounced listener cancels the phase timers, frees the sounds and pops this fragment;
     * the flag prevents a listener from being installed twice.
     */
    private fun showNextButton() {
        if (nextButtonActive) return
        nextButtonActive = true
        view?.findViewById<ImageView>(ResourceIds.next_button)?.apply {
            setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View) {
                    cancelAllTimers()
                    releaseAllSounds()
                    mainActivity.popFragment()
                }
            })
        }

        view?.findViewById<ImageView>(ResourceIds.next_button)?.visibility = View.VISIBLE
    }

    /**
     * remainStartTime is in seconds, e.g. 12.5 gives a 12500 ms countdown, ending in
     * displayQuestion.
     */
    private fun startNextQuestionCountdown() {
        Log.d("ContestFragment", "waitForNextQuestion")
        //Start countdown to show next question
        val nextQuestionCountDown = (nextQuestion.remainStartTime * 1000).toLong()
        nextQuestionTimer = NextQuestionCountdown(nextQuestionCountDown).start()
    }

    /**
     * Reached when ResultCountdown finishes; it re-arms the request timeout and asks for
     * statistics on the question held in currentQuestion.
     */
    private fun requestStatistics() {
        Log.d("ContestFragment", "getStatistics")

        // c is handed to the statistics control and wraps showNoResultDialog, which shows a dialog
        // only when no next question is pending.
        val c = Task { showNoResultDialog(this) }

        startTimeout (5000)
        val retrofit = mainActivity.retrofit
        // displayCurrentQuestionResult later ignores the reply if its question_id differs from
        // currentQuestion.questionId.
        ContestGetStatistics.start(this, retrofit, null, null, c, contestBean.id, currentQuestion.questionId!!)
    }


    /**
     * correctAnswers comes straight from the reply; playersBeaten and the leader fields are
     * recomputed only when statistics are present.
     */
    private fun calculateStatistics (result: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "calculateStatistics")

        correctAnswers = result.correct_answers_count

        val statistics = result.statistics

        statistics?.let {
            playersBeaten = 0

            // Sums the buckets below the player's count, capped at the list size: distribution
            // [5,3,2,0] with 2 correct gives 5 + 3 = 8.
            for (i in 0 until correctAnswers) {
                if (i == statistics.participants_distribution.size) break

                playersBeaten +=statistics.participants_distribution[i].toInt()
            }
            topBucketCount=0
            leaderRank = 0
            // Scans from the highest index down to the first non-zero bucket: [5,3,2,0] gives
            // leaderRank 2 and topBucketCount 2, and an all-zero list leaves both at 0.
            for (i in statistics.participants_distribution.size - 1 downTo 0) {
                if (statistics.participants_distribution[i].toInt() != 0) {
                    leaderRank = i
                    topBucketCount = statistics.participants_distribution[i].toInt()
                    break
                }
            }
        }
    }

    private fun cancelTimeoutTimer() {
        timeoutTimer?.cancel()
    }

    /**
     * Shows the no-result dialog only when no next question is pending, so a failure in the middle
     * of the contest stays silent.
     */
    private fun showNoResultDialog(fragment: ContestFragment) {
        if (fragment.nextQuestion.question == null) {
            DialogFactory.createContestNoFinalResultDialog(fragment.mainActivity)
                .show()
        }
    }

    /**
     * Records the answer, submits it, and after two seconds hides the timeout image and tries an
     * interstitial.
     */
    private fun chooseAnswer(optionIndex: Int) {
        // Both a tap and the answer timer's finish can call this, and only the first call in each
        // question goes through.
        if (answerSubmitted) return

        Log.d ("ContestFragment", "chooseAnswer")

        answerSubmitted = true
        answerTimer?.cancel()
        // Stops the question sound as soon as an answer is made and rebuilds the player for the
        // next question.
        resetQuestionSound()

        // Spectators send an empty answer whatever index was passed, including -2 from
        // displayQuestion.
        if (userContestStatus == 2) {
            currentQuestion.selectedAnswer = ""
        } else {
            // A real pick stores the choice text, not its index, and marks that option as
            // selected.
            if (optionIndex != -1) {
                currentQuestion.selectedAnswer = currentQuestion.choices?.get(optionIndex)
                optionViews[optionIndex]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_selected_background)
                Toast.makeText(mainActivity, mainActivity.getString(StringIds.answer_selected), Toast.LENGTH_SHORT)
                    .show()
            } else {
                // This marker is matched again in displayCurrentQuestionResult to color every
                // option.
                currentQuestion.selectedAnswer = "local_timeout"

                if (AppPrefs.isAnyQuizApp(mainActivity)) {
                        view?.findViewById<ImageView>(ResourceIds.timeout_image)?.setImageResource(DrawableRes2.timeout_icon)

                } else if (AppPrefs.isLuckyQuizUsApp(mainActivity)) {
                        view?.findViewById<ImageView>(ResourceIds.timeout_image)?.setImageResource(DrawableRes2.timeout_icon_alternate)

                }

                view?.findViewById<ImageView>(ResourceIds.timeout_image)?.visibility = View.VISIBLE
            }

        }

        // Armed before the submission and cancelled in onAnswerSubmitted.
        startTimeout (5000)

        val retrofit = mainActivity.retrofit
        // Each branch above assigns selectedAnswer before it is sent.
        ContestAnswerSubmitControl.start(this@ContestFragment, retrofit, null, null, contestBean.id, currentQuestion.questionId!!, currentQuestion.selectedAnswer!!)

        // Only onFinish does work: after 2000 ms it hides the timeout image and tries the
        // interstitial, whose result is ignored.
        revealTimer = object : CountDownTimer(2000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                //Do nothing
            }
            override fun onFinish() {
                view?.findViewById<ImageView>(ResourceIds.timeout_image)?.visibility = View.GONE

                tryShowInterstitial()

            }
        }.start()
    }

    /**
     * All four must hold: no subscription, an answering player, the remote config flag equal to 1,
     * and ads enabled remotely.
     */
    private fun isInterstitialAllowed(): Boolean {
        Log.d("ContestFragment", "contestCanShowInterstitialAds")

        return (    !AppPrefs.isSubscriptionStatus(mainActivity) &&
                    userContestStatus == 1 &&
                    AppPrefs.getRemoteConfigInt(mainActivity,
                        "quiz_should_show_ads_in_contest") == 1 &&
                    AppPrefs.isRemoteShowingAds(mainActivity)
               )
    }

    /**
     * Returns what BelmeFenManager.showInterstitial() returns, or false without calling it when
     * not allowed.
     */
    private fun tryShowInterstitial(): Boolean {
        Log.d("ContestFragment", "try show interstitial")
        return if (isInterstitialAllowed()) {
            BelmeFenManager.showInterstitial()
        } else {
            false
        }
    }
    /**
     * Each call creates a new timer and stores it in timeoutTimer; on expiry a long toast shows
     * the network-timeout string.
     */
    private fun startTimeout (millis: Int) {
        timeoutTimer = object : CountDownTimer (millis.toLong (), 1000) {
            override fun onTick (millisUntilFinished: Long) {

            }

            override fun onFinish () {
                Toast.makeText (mainActivity, StringIds.network_timeout, Toast.LENGTH_LONG).show ()
            }
        }.start ()
    }

    /**
     * Public entry for outside callers: with sound on it resumes the question sound only while the
     * question is unanswered, and with sound off it stops and rebuilds the player.
     */
    fun resumeAudio() {
        if (AppPrefs.isSoundOn(mainActivity)) {
            if (!answerSubmitted) {
                startQuestionSound()
            }
        } else {
            resetQuestionSound()
        }
    }

    private fun startQuestionSound() {
        questionSound?.start()
    }

    /**
     * A stopped MediaPlayer must be prepared again before it can start, so a new one is created
     * instead.
     */
    private fun resetQuestionSound() {
        questionSound?.stop()
        questionSound?.release()
        questionSound = MediaPlayer.create(mainActivity, RawRes.question_sound)
    }

    /**
     * The fields are nulled so later ?.cancel() calls, such as those from onDestroy after the exit
     * button, do nothing.
     */
    private fun cancelAllTimers() {
        nextQuestionTimer?.cancel()
        answerTimer?.cancel()
        resultCountdownTimer?.cancel()
        revealTimer?.cancel()
        nextQuestionTimer = null
        answerTimer = null
        resultCountdownTimer = null
        revealTimer = null
    }

    /**
     * Nulling after release turns later ?.start() and ?.release() calls into no-ops.
     */
    private fun releaseAllSounds() {
        questionSound?.release()
        correctAnswerSound?.release()
        wrongAnswerSound?.release()
        questionSound = null
        correctAnswerSound = null
        wrongAnswerSound = null
    }

    /**
     * Spectator taps are ignored here; only answering players reach chooseAnswer.
     */
    private fun handleOptionClick(index: Int, view: View) {
        if (userContestStatus == 1)
        {
            chooseAnswer(index)
        }
    }

    /**
     * Colors the options from the revealed answer, plays the result sound and writes the
     * percentage of players who picked each option.
     */
    private fun displayCurrentQuestionResult(result: ContestGetStatisticsResult) {
        Log.d("ContestFragment", "displayCurrentQuestionResult")

        val questionId = result.question_id
        val currentQuestionId = currentQuestion.questionId

        // Statistics for any question other than the one on screen are ignored entirely.
        if (currentQuestionId == null || questionId != currentQuestionId) return

        // After a timeout every option is colored, the correct one and all others as wrong, and
        // taps are disabled.
        if (currentQuestion.selectedAnswer == "local_timeout") {
            for (i in 0..3) {
                optionViews[i]?.setOnClickListener(null)

                if (currentQuestion.choices?.get(i) == result.answer) {
                    optionViews[i]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_correct_background)
                } else {
                    optionViews[i]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_wrong_background)
                }
            }
        } else {
            // Otherwise only the correct option and the player's own wrong pick change color; a
            // correct pick matches the first branch and turns correct.
            for (i in 0..3) {
                optionViews[i]?.setOnClickListener(null)

                if (currentQuestion.choices?.get(i) == result.answer) {
                    optionViews[i]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_correct_background)
                } else if (currentQuestion.choices?.get(i) == currentQuestion.selectedAnswer) {
                    optionViews[i]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_wrong_background)
                }
            }
        }

        // user_answer_status 0 plays the wrong-answer sound and 1 the correct sound; any other
        // value plays nothing.
        if (AppPrefs.isSoundOn(mainActivity)) {
            when (result.user_answer_status) {
                0 -> wrongAnswerSound?.start()

                1 -> correctAnswerSound?.start()
            }
        }

        val statistics = result.statistics

        if (statistics != null) {
            // Total votes across the four choices, the base for every percentage below.
            var countSum = 0

            for (i in 0..3) {
                countSum +=statistics.choices_count[i]
            }

            // Choices are matched by text, so the order of statistics.choices need not match the
            // on-screen order.
            for (optionIndex in 0..3) {
                for (choiceIndex in 0..3) {
                    if (currentQuestion.choices?.get(optionIndex) == statistics.choices.get(choiceIndex)) {
                        // Integer division truncates: 1 of 3 votes gives 33%, and a zero total
                        // gives 0% for every option instead of dividing by zero.
                        val percentage = (if ( countSum == 0) {
                            0
                        } else {
                            statistics.choices_count[choiceIndex] * 100 / countSum
                        }).toString() + "%"

                        optionStatisticsViews[optionIndex]?.text = percentage
                    }
                }
            }
        }
    }


    /**
     * Runs when the next-question countdown ends: it makes the pending question current, resets
     * the options and starts the answer timer or the spectator submission.
     */
    private fun displayQuestion() {
        Log.d("ContestFragment", "displayQuestion")
        answerSubmitted = false

        if (AppPrefs.isSoundOn(mainActivity)) {
            startQuestionSound()
        }

        // This is the only point where currentQuestion changes; the choices list is shared by
        // reference with nextQuestion.
        currentQuestion.copyFrom(nextQuestion)

        // Spectators keep the exit button, so it is hidden only for answering players.
        if (userContestStatus == 1) {
            hideNextButton()
        }

        view?.findViewById<TextView>(ResourceIds.question_number_text)?.text =
            String.format(mainActivity.getString(StringIds.question_num_indicator),
                currentQuestion.questionNum, contestBean.total_quiz)

        view?.findViewById<TextView>(ResourceIds.question_text)?.text = currentQuestion.question


        // Clears the previous question's colors and percentages and installs fresh click
        // listeners, since the results step had removed them.
        for (i in 0..3) {
            optionViews[i]?.background = mainActivity.resources.getDrawable(DrawableRes2.option_default_background)
            optionStatisticsViews[i]?.text = ""
            optionViews[i]?.text = currentQuestion.choices?.get(i)
            optionViews[i]?.setOnClickListener { view ->
                handleOptionClick(i, view)
            }
        }

        if (userContestStatus == 1) {
            // With allowAnswerTime 10 and remainAnswerTime 7.2, the bar's max is 10000 and it
            // starts at 7200, so a late arrival sees a partly drained bar.
            val timeRemainingMillis = (currentQuestion.remainAnswerTime * 1000).toLong()
            view?.findViewById<ProgressBar>(ResourceIds.answer_progress_bar)?.let {
                it.max = (currentQuestion.allowAnswerTime * 1000).toInt()
            }
            view?.findViewById<ProgressBar>(ResourceIds.answer_progress_bar)?.progress =
                timeRemainingMillis.toInt()

            answerTimer = AnswerCountdown(timeRemainingMillis)
                .start()
        } else if (userContestStatus == 2) {
            // Spectators submit immediately; the index is ignored on the spectator branch of
            // chooseAnswer.
            chooseAnswer(-2)
        }
    }

    /**
     * Holds one question's data; the fragment keeps two instances, one pending and one on screen.
     */
    private inner class QuestionInfo {
        var question: String? = null
            private set
        /**
         * Four empty strings by default so the 0..3 loops find an entry at every index before any
         * server data arrives.
         */
        var choices: List<String>? = listOf("", "", "", "")
            private set
        var questionId: Int? = 0
            private set
        var questionNum = 1
            private set
        var remainStartTime = 0f
            private set
        var remainAnswerTime = 0f
            private set
        var allowAnswerTime = 0f
            private set
        var previousRevealTime: Float? = null
            private set
        var selectedAnswer: String? = null

        /**
         * Copies every field, including selectedAnswer, so the displayed question starts from
         * nextQuestion's cleared answer.
         */
        fun copyFrom(q: QuestionInfo)
        {
            this.question = q.question
            this.choices = q.choices
            this.questionId = q.questionId
            this.questionNum = q.questionNum
            this.remainStartTime = q.remainStartTime
            this.remainAnswerTime =  q.remainAnswerTime
            this.allowAnswerTime = q.allowAnswerTime
            this.previousRevealTime = q.previousRevealTime
            this.selectedAnswer = q.selectedAnswer
        }

        /**
         * Takes the next question from an answer reply, including the previous question's reveal
         * time, and clears any selected answer.
         */
        fun updateFromAnswer(result: ContestAnswerResult)
        {
            this.question = result.question
            this.choices = result.choices
            this.questionId = result.question_id
            this.questionNum = result.question_num
            this.remainStartTime = result.question_remain_start_time
            this.remainAnswerTime =  result.question_remain_answer_time
            this.allowAnswerTime = result.question_allow_answer_time
            this.previousRevealTime = result.previous_question_remain_reveal_time
            this.selectedAnswer = null
        }

        fun updateFromStart(result: ContestStartResult)
        {
            this.question = result.question
            this.choices = result.choices
            this.questionId = result.question_id
            this.questionNum = result.question_num
            this.remainStartTime = result.question_remain_start_time
            this.remainAnswerTime =  result.question_remain_answer_time
            this.allowAnswerTime = result.question_allow_answer_time
            // Left null on start, which makes startResultCountdown in onContestStarted return
            // without a timer.
            this.previousRevealTime = null
            this.selectedAnswer = null
        }
    }
}
