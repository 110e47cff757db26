/*
 * Runs the quiz tab of a MainPageV4Activity. It lists the playable levels, fetches a question
 * through QuizStartControl and renders it as text, a picture or a coloured grid, then sends the
 * chosen answer through QuizAnswerControl and shows the result, rewards, ranking change and a
 * chain of follow-up dialogs. Control normally goes loadLevel → loadProblem (after an optional ad)
 * → fetchQuestion → processQuizStartResult → bindQuestion → submitAnswer → processQuizAnswerResult
 * → selectDialogToShow, and resetProblem goes back to the level list. Balances, lives and
 * treasures are read from and written to AppPrefs and the activity, and the fields totalCoins,
 * levelCount and progressValue keep the last shown values so later calls can count up from them.
 * The flags dialogShown, answerLocked and enterFromPush decide which taps and reloads are accepted
 * at each step.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.text.format.DateUtils
import android.util.Log
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.Fragment
import androidx.gridlayout.widget.GridLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.isAppInstalled
import app.fennetia.sdk.launchApp
import app.fennetia.sdk.openInStore
import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.combat.QuizWebBasedRvManager.WatchRvResult
import app.fennetia.sdk.control.QuizAnswerControl
import app.fennetia.sdk.control.QuizGetRewardControl
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.dialog.ProgressDialogs
import app.fennetia.sdk.dialog.QuizDialogs
import app.fennetia.sdk.games.DeviceInfo
import app.fennetia.sdk.kenken.KenkenProgress
import app.fennetia.sdk.levels.LevelCategoryList
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.loadDrawable
import app.fennetia.sdk.showMessage
import app.fennetia.sdk.luckywheel.LuckyWheelFragment
import app.fennetia.sdk.result.CashOutResult
import app.fennetia.sdk.result.NewsTicker
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.QuizGetRewardResult
import app.fennetia.sdk.result.QuizStartResult
import app.fennetia.sdk.result.Treasure
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.result.UserRegisterV4Result.QuizBean.LevelsBean
import app.fennetia.sdk.shower.AnimationHelper
import app.fennetia.sdk.shower.ShowerView
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso
import java.text.SimpleDateFormat
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import kotlin.random.Random
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

// The quiz screen (home tab): the level lists, the question page and its result, lives and their
// refill, treasures, the news ticker and the daily quiz.
class QuizFragment : Fragment() {

    /**
     * Holds the question-type codes and fixed counters, plus static helpers that reach into one
     * fragment's private state. Listeners and lambdas use these helpers to call back into a given
     * instance.
     */
    companion object {
        /**
         * These are ten colour strings in the form Color.parseColor accepts. The setter is private,
         * but the list itself is mutable: the grid questions shuffle it in place, so its order is
         * not stable between questions.
         */
        var colorList: ArrayList<String> = arrayListOf(
            "#EA0000", "#FF60AF", "#FF8000", "#FFDC35", "#73BF00",
            "#0080FF", "#8F4586", "#FFFFFF", "#9D9D9D", "#B18906"
        )
            private set
        /**
         * These seven counters hold the values 1 to 8 except 3 and are read only through the
         * getters below. getTreasureSlotCount and getHintDelayMillis return bonusCount (5) and
         * hintCost (6) unchanged.
         */
        private val animationDuration = 1
        private val minScore = 2
        private val answerLimit = 4
        private val bonusCount = 5
        private val hintCost = 6
        private val counter6 = 7
        private val counter7 = 8

        /**
         * The next eight constants are the question_type codes compared in processQuizStartResult.
         * 0 (without a picture) and 4 fill the 16-cell grid with a counted colour or mixed
         * colours. 1 and 2 spread the four choices over 16 cells, 10 and 11 spread them over 9
         * cells, and 12 and 3 give the 9-cell mixed and counted forms. The instance field
         * animationCount hides the constant of the same name, so the constant is written
         * QuizFragment.animationCount.
         */
        val NO_LEVEL: Int = 0

        val CHOICE_COUNT: Int = 1

        val animationRepeat: Int = 2

        val largeGridMixedColors: Int = 4

        val treasureHintLimit: Int = 3

        val DISPLAY_DIGITS: Int = 10

        val MAX_RETRIES: Int = 11

        val animationCount: Int = 12

        fun getColors(): ArrayList<String> = colorList

        fun getAnimationDuration(): Int = animationDuration

        fun getMinScore(): Int = minScore

        fun getAnswerLimit(): Int = answerLimit

        fun getBonusCount(): Int = bonusCount

        fun getHintCost(): Int = hintCost

        fun getCounter6(): Int = counter6

        fun getCounter7(): Int = counter7

        /**
         * getMaxLevels and getCountdownSeconds below forward to this method and the next, so they
         * return these fixed values, 90 and 99.
         */
        fun getMaxDisplayLevels(): Int {
            return 90
        }

        fun getMaxCountdownSeconds(): Int {
            return 99
        }

        /**
         * Opens whatever SpinWheelFragment is pending. Until processQuizAnswerResult replaces it
         * with one built from a reply, this is the instance created together with the fragment.
         */
        private fun submitResult(fragment: QuizFragment) {
            // pendingSpinWheel is passed as is.
            fragment.mActivity.setFragment(fragment.pendingSpinWheel)
        }

        /**
         * Opens the answer-reward dialog. After an answer it is bound to the fourth choice button
         * and to the help button, and on tablets to the game coin icon.
         */
        private fun onHelpClick(fragment: QuizFragment, view: View) {
            val dialog = DialogFactory2.createAnswerRewardDialog(fragment.mActivity, fragment)
            dialog.show()
        }

        /**
         * Update listener for animateDollars. Each frame formats the animated float with one
         * decimal in the default locale (2.25 shows as "2.3" or "2,3") into score_text. A fragment
         * with no view skips the write.
         */
        private fun onScoreAnimationUpdate(fragment: QuizFragment, animation: ValueAnimator) {
            val scoreView =
                fragment.view?.findViewById<TextView>(ViewIds.score_text)
            scoreView?.text =
                String.format(Locale.getDefault(), "%.1f", animation.animatedValue as Float)
        }

        /**
         * @param visible 是否要顯示
         * @param dialog 要顯示或隱藏的 Dialog
         */
        private fun showDialogIf(visible : Boolean, dialog: ProgressDialog) {
            // claimQuizReward passes the same flag to this helper and to dismissDialogIf, so a
            // progress dialog is shown only for reward types 4 and 6 and a shown dialog is always
            // the one that gets dismissed.
            if(visible) {
                dialog.show()
            }
        }

        /**
         * @param visible 是否要隱藏
         * @param dialog 要關閉的 Dialog
         */
        private fun dismissDialogIf(visible : Boolean, dialog: ProgressDialog ) {
            if(visible) {
                dialog.dismiss()
            }
        }

        private fun onChoiceTwoClick(self: QuizFragment, result: QuizStartResult, view: View) {
            self.submitAnswer(2, result.choices[2])
        }

        fun getMaxLevels(): Int = this.getMaxDisplayLevels()

        fun getCountdownSeconds(): Int = this.getMaxCountdownSeconds()

        /**
         * Both getters return counters from above unchanged: bonusCount is 5 and hintCost is 6,
         * whatever their names suggest.
         */
        fun getTreasureSlotCount() = bonusCount

        fun getHintDelayMillis() = hintCost

        /**
         * Reports adShown. loadProblem checks it when the ad step refuses to go on, to decide
         * whether to send the page back to the level list. resetProblem clears it.
         */
        fun isRunning(fragment: QuizFragment): Boolean = fragment.adShown

        /**
         * These accessors hand private fields to code outside the instance. getAnswerResult reads
         * a lateinit field, so calling it before the first answer reply is stored throws instead
         * of returning null.
         */
        fun getActivityOf(fragment: QuizFragment): MainPageV4Activity = fragment.mActivity

        fun getAnswerResult(fragment: QuizFragment): QuizAnswerResult? = fragment.mAnswerResult

        fun getEffectPlayer(fragment: QuizFragment): MediaPlayer? = fragment.soundPlayer

        fun getAnalytics(fragment: QuizFragment): FirebaseAnalytics? = fragment.analytics

        /**
         * Binds quiz_resume_button to resumePendingLevel through the cached lookup.
         * setupSoundButton posts this call 600 ms after binding its own button.
         */
        private fun bindHintClick(fragment: QuizFragment) {
            ViewUtils.setDebouncedClickListener(fragment.findCachedViewById(ViewIds.quiz_resume_button) as ImageView?, object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) { fragment.resumePendingLevel() }
            })
        }

        /**
         * Dismiss handler for the daily quiz result dialog. It returns the page to the level list
         * and redraws the choose list.
         */
        private fun onDialogDismiss(fragment: QuizFragment, di: DialogInterface) { fragment.refreshAdapter2() }
    }

    /**
     * Set by loadProblem (through setAnswerLocked) once a fetch starts. While it is set,
     * loadProblem and selectDialogToShow return at once. submitAnswer and resetProblem clear it.
     */
    private var answerLocked = false
    /**
     * The three treasure slot views, assigned in bindTreasures. Index i matches
     * mActivity.treasures[i]. The field is lateinit, so any treasure method that runs before
     * bindTreasures throws.
     */
    private lateinit var mTreasureContainers: List<View?>
    /**
     * Answers since the last ad. It goes up by one per answer reply, is reset to 0 after an
     * interstitial is dismissed or a web rewarded video is watched, and is seeded from the stored
     * ad offset in refreshViewsDependOnUser. canShowInterstitial compares it with the ad period.
     */
    private var answerCount = 0
    /**
     * Holds the level_id of the current question, set in processQuizStartResult and sent with the
     * answer. Comparing it with dailyQuizId tells whether the current question belongs to the
     * daily quiz.
     */
    private var correctCount = 0
    /**
     * Written by setRewardPosition and returned by getScore. No other method here reads it.
     */
    private var coinsCollected = 0

    /**
     * 答案回應內容
     */
    private lateinit var mAnswerResult: QuizAnswerResult
    /**
     * Read only by pauseAnimator and cleared by hideLayout. While it is false the ticker is not
     * paused.
     */
    var isReady = false
    private var chooseAdapter: QuizChooseAdapter? = null
    private var adapter: LevelAdapter? = null
    /**
     * True while a level is open: loadLevel sets it and resetProblem clears it. canPlayLevel
     * refuses to start a level while it is set, resumePendingLevel only reloads while it is set,
     * and the banner and tip visibility depend on it.
     */
    private var enterFromPush = false
    private var currentStage = 0
    /**
     * The question_id of the current question, set in processQuizStartResult and sent with the
     * answer.
     */
    private var gameStep = 0
    /**
     * Players created in loadSounds. correctSound plays on a right answer, mediaPlayer on a wrong
     * answer or a timeout, wrongSound as the question and click sound, and soundPlayer is created
     * at 0.4 volume. Any of them may be null, and onDestroyView releases all four.
     */
    private var correctSound: MediaPlayer? = null
    private var mediaPlayer: MediaPlayer? = null
    private var wrongSound: MediaPlayer? = null
    private var currentRewardSlot = 0
    private var soundPlayer: MediaPlayer? = null
    private val maxQuestionIdx = 1
    private var questionIdx = 0
    /**
     * The running ticker animation. startNewsTicker replaces it for each item, pauseAnimator and
     * resumeAnimator pause and resume it, and hideLayout cancels it.
     */
    private var newsTickerAnimator: ObjectAnimator? = null
    /**
     * One AnimatorSet shared by the bobbing treasure labels and, in treasure hunt V1, the pulsing
     * ready boxes. updateTreasureAnimations and onPause cancel it, and playTogether only adds to
     * it, so animations added earlier stay in the set.
     */
    private var animator = AnimatorSet()
    /**
     * Set for ten seconds after the treasure hint appears. If a level is loaded in that window,
     * loadLevel logs an analytics event.
     */
    private var answering = false
    private var answeringQuestion = false
    /**
     * Story helper (ShowerView or KenkenProgress) for a challenge level with a story in the row
     * layout, and null for any other level. processQuizAnswerResult goes straight on when it is
     * null and waits for its progress callback otherwise.
     */
    private var actionDialog: AnimationHelper? = null
    private var retryCount = 0
    lateinit var eventBean: UserRegisterV4Result.QuizBean.LevelsBean.EventBean
    private lateinit var introLevelsBean: UserRegisterV4Result.QuizBean.LevelsBean
    private lateinit var introEventBean: UserRegisterV4Result.QuizBean.LevelsBean.EventBean
    /**
     * Index 0..3 of the correct choice, computed in processQuizStartResult as serial_num −
     * question_id − level_id. Example: serial_num 1052, question_id 1000 and level_id 50 give 2,
     * the third button.
     */
    private var choiceIndex = 0
    private var adShown = false
    private var isShownInterstitial = true
    /**
     * The last dollar balance shown. animateDollars counts from it, and refreshAfterUpdate uses it
     * to work out the dollar gain.
     */
    private var progressValue = 0f
    /**
     * The last gem balance shown, set by showGems and animateGems. refreshAfterUpdate subtracts it
     * from the stored gems to get the gem gain.
     */
    private var levelCount = 0
    /**
     * The last coin balance shown, set by showCoins and animateCoins, and used as the starting
     * value of the next count-up.
     */
    private var totalCoins = 0
    /**
     * Countdown for the open question, built in bindQuestion. When it ends it submits -1 as a
     * timeout. submitAnswer, resetQuizViews and resetProblem cancel it.
     */
    private var answerTimer: CountDownTimer? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var levelsBean: UserRegisterV4Result.QuizBean.LevelsBean
    private var choiceStr: String? = null
    /**
     * Set once the current question has been answered. submitAnswer ignores further calls until
     * bindQuestion or resetProblem clears it, and the hint button works only while it is set.
     */
    private var dialogShown = false
    /**
     * The question id as text, used in the subject of a problem report email.
     */
    private var questionIdText: String? = null
    private val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }
    /**
     * Category list of the levels that are open right now, rebuilt by convertLevels and shown by
     * the level adapter. startDefaultLevel takes its first playable level.
     */
    private var dialogHelper = LevelCategoryList()
    /**
     * The levels that are unblocked and inside their time window, rebuilt by convertLevels.
     * findLevelById searches only this list, so an id outside it is not found.
     */
    var levels = ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>()
    /**
     * The treasure index that onLevelSelected remembers while an interstitial shows, or -1 for
     * none. claimQuizReward with type 5 reads it and clears it once that treasure has status 3.
     */
    private var animationCount = -1
    /**
     * One slot per treasure (three in all) holding its running countdown. updateTreasureStatus
     * cancels a slot's old timer before it may start a new one.
     */
    private var countDownTimers: ArrayList<CountDownTimer?> = arrayListOf<CountDownTimer?>(null, null, null)
    /**
     * Queue of news items. Answer replies add to it, and startNewsTicker shows and finishes the
     * items one at a time.
     */
    private var newsTicker = NewsTicker()
    /**
     * Guards startNewsTicker so only one ticker animation runs. It is set when an item starts and
     * cleared when the item's animation ends.
     */
    private var tickerRunning: Boolean = false
    // 待顯示的轉輪頁面
    private var pendingSpinWheel = SpinWheelFragment()
    /**
     * Start type sent with the next question request. restartChallengeLevel sets
     * CHALLENGE_RESTART, and startLevel and resetQuizState set NONE, so a restart marker applies
     * to a single fetch.
     */
    private var startCallback = QuizStartControl.StartType.NONE
    /**
     * The id of the daily quiz level, -1 until sortLevels or convertLevels finds one. A question
     * is a daily quiz question when correctCount, its level_id, equals this id.
     */
    private var dailyQuizId = -1
    /**
     * timeoutTimer and hintTimer are only ever cancelled here. countdownTimer counts the
     * double-reward buff, autoTimer the 5-second wait after a fetch or an answer, and refillTimer
     * the time to the next life.
     */
    private var timeoutTimer: CountDownTimer? = null
    private var countdownTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    private var autoTimer: CountDownTimer? = null
    private var refillTimer: CountDownTimer? = null
    private var contestTimers: ArrayList<CountDownTimer> = arrayListOf()
    /**
     * Level type 0 is a text level and 1 is a bonus level whose questions may be pictures or
     * colour grids. applyLevelLayout, bindQuestion and processQuizStartResult branch on these two
     * values, and any other type gets neither layout.
     */
    private var levelTypeText: Int = 0
    private val bonusLevelType: Int = 1
    private var isAdLoading: Boolean = false
    private var isWatchingRewarded: Boolean = false
    /**
     * Goes up by one per correct answer reply. canShowInterstitial compares it with answerCount.
     */
    private var correctAnswerCount: Int = 0
    private var backgroundIndex: Int = 0
    private var adCountdown: Int = 0
    private var progressCount: Int = 0
    /**
     * Set when the level named "New User Intro" has event status 2. startDefaultLevel starts the
     * intro level until this is set.
     */
    private var introDone = false
    /**
     * Holds the id of the "New User Intro" level, taken in refreshViewsDependOnUser, or 0 when
     * none was seen. hasCurrentLevel, getCurrentLevel, getCurrentIndex and startDefaultLevel look
     * it up.
     */
    private var adsFreeLeft = 0
    private var waitForTreasureAnimation = false
    /**
     * Maps a view id to its view. findCachedViewById fills it lazily and onDestroyView clears it,
     * so views of a destroyed layout are not returned for the next one.
     */
    var viewCache: MutableMap<Int, View> = HashMap()

    /**
     * Returns the cached view for id, or else looks it up in the current root and caches it. A
     * null root or a missing view returns null and caches nothing, so a later call tries again.
     */
    fun findCachedViewById(id: Int): View? {
        viewCache[id]?.let { return it }
        val found = view?.findViewById<View>(id) ?: return null
        viewCache[id] = found
        return found
    }

    /**
     * Tap handler for the first choice after an answer. It opens the free energy dialog.
     */
    private fun onHintClick(v: View) {
        showHintDialog()
    }

    /**
     * End task of fetchQuestion. It clears the interstitial flag and resets the start type to
     * NONE, so a CHALLENGE_RESTART marker is sent with one request only.
     */
    private fun resetQuizState() {
        isShownInterstitial = false
        startCallback = QuizStartControl.StartType.NONE
    }

    /**
     * True only inside the "New User Intro" level when the remote config value
     * should_hide_back_button_new_intro is 1, which is also its default.
     */
    private fun isBackButtonHidden(): Boolean {
        return levelsBean.name == "New User Intro" &&
            AppPrefs.getRemoteConfigIntWithDefault(mActivity, "should_hide_back_button_new_intro", 1) == 1
    }

    // Picks a random point in the middle area of the screen, within one grid cell of a base point.
    private fun computeCellSize(): Pair<Int, Int> {
        // Cells are a fifth of the screen width and a ninth of its height. If the width cell
        // rounds to 0 it becomes the full width. Only when the width cell is non-zero is a zero
        // height cell replaced by the full height.
        var cellWidth = (ViewUtils.getScreenWidth(mActivity) / 5f).toInt()
        var cellHeight = (ViewUtils.getScreenHeight(mActivity) / 9f).toInt()
        if (cellWidth == 0) {
            cellWidth = ViewUtils.getScreenWidth(mActivity).toInt()
        } else if (cellHeight == 0) {
            cellHeight = ViewUtils.getScreenHeight(mActivity).toInt()
        }

        // Example: a 1080×1920 screen gives cells of 216×213. x = 432 + r with r in 0..216, y =
        // 853.3 + r with r in 0..213, minus 30. The pair subtracts another 30 from x only, so x
        // falls in 402..618 and y in 823..1036.
        val x = ViewUtils.getScreenWidth(mActivity) * 2 / 5f + Random.nextInt(cellWidth + 1)
        val y = ViewUtils.getScreenHeight(mActivity) * 4 / 9f + Random.nextInt(cellHeight + 1) - 30f
        return Pair((x - 30f).toInt(), y.toInt())
    }

    /**
     * Shows a dialog with the reward count. In coins mode the ads-free-video dialog group picks
     * the dialog, and a group other than 0 or 1 shows nothing. Gems mode always uses
     * GameDialogFactory, and other modes show nothing.
     */
    private fun showRewardToast(reward: Int) {
        if (AppPrefs.isCoinsMode(mActivity)) {
            when (AppPrefs.getAdsFreeVideoDialogGroup(mActivity)) {
                0 -> QuizDialogs.createCountDialog(mActivity, reward).show()
                1 -> GameDialogFactory.create(mActivity, reward).show()
            }
            return
        }
        if (AppPrefs.isGemsMode(mActivity)) {
            GameDialogFactory.create(mActivity, reward).show()
        }
    }

    // Shows the result image: the correct answer, no answer (-1) or a wrong answer.
    private fun loadSlotImage(answerIndex: Int) {
        // Returns early when the fragment is not visible or the layout has no result image, so the
        // requireView calls below cannot throw. Modes other than coins and gems load no image.
        if (!isVisible || view?.findViewById<ImageView>(ViewIds.quiz_result_image) == null) return
        if (AppPrefs.isCoinsMode(mActivity)) {
            when (answerIndex) {
                choiceIndex -> Picasso.get().load(DrawableRes2.answer_correct_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                -1 -> Picasso.get().load(DrawableRes2.answer_timeout_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                else -> Picasso.get().load(DrawableRes2.answer_wrong_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
            }
        } else if (AppPrefs.isGemsMode(mActivity)) {
            when (answerIndex) {
                choiceIndex -> Picasso.get().load(DrawableRes2.answer_correct_gems).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                -1 -> Picasso.get().load(DrawableRes2.answer_timeout_gems).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                else -> Picasso.get().load(DrawableRes2.answer_wrong_gems).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
            }
        }
    }

    private fun showProgressBar() {
        view?.findViewById<View>(ViewIds.quiz_progress)?.visibility = View.VISIBLE
    }

    private fun hideProgressBar() {
        view?.findViewById<View>(ViewIds.quiz_progress)?.visibility = View.GONE
    }

    /**
     * The message is the number itself as text. onLevelSelected passes a level index and
     * claimQuizReward passes a treasure index.
     */
    private fun sendToastMessage(message: Int) {
        showMessage(mActivity, message.toString())
    }

    /**
     * Animator.pause needs API 19, hence the version check. Nothing is paused while isReady is
     * false, which is the state after hideLayout.
     */
    private fun pauseAnimator() {
        if (isReady && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            newsTickerAnimator?.pause()
        }
    }

    /**
     * Plays the wrongSound player, which serves as the question and click sound. resetSound
     * recreates it so each play starts from the beginning.
     */
    private fun playClickSound() {
        wrongSound?.start()
    }

    /**
     * Binds the back button to the activity's goBack and then refreshes the combat banner, which
     * setupViews relies on.
     */
    private fun setupBackButton() {
        val backButton = view?.findViewById<ImageView>(ViewIds.back_button)
        ViewUtils.setDebouncedClickListener(backButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                mActivity.goBack()
            }
        })
        updateCombatBanner()
    }

    /**
     * Runs in the lifecycle scope and returns its Job. The gems link is wired only in action point
     * mode 1, and only if the fragment still has a context when the coroutine runs.
     */
    private fun initGetMoreGemsText(): Job {
        return lifecycleScope.launch {
            val context: Context = getContext() ?: return@launch
            if (AppPrefs.getActionPointMode(context) == 1) {
                view?.findViewById<TextView>(ViewIds.get_more_gems_text)?.setOnClickListener {
                    mActivity.showGemStore()
                }
            }
        }
    }

    /**
     * Called from onPause. It stops the double-reward countdown and the countdown_animation
     * drawable. The cast expects that background to be an AnimationDrawable or null.
     */
    private fun cancelTimerAndAnimation() {
        countdownTimer?.cancel()
        countdownTimer = null
        val animationDrawable = view?.findViewById<View>(ViewIds.countdown_animation)?.background as AnimationDrawable?
        animationDrawable?.stop()
    }

    /**
     * quiz_choose_list gets a QuizChooseAdapter that starts empty and is filled later by
     * setLevels. level_list gets a LevelAdapter built on dialogHelper. requireView throws before a
     * view exists, so this runs from onViewCreated on.
     */
    private fun setupRecyclerViews() {
        chooseAdapter = QuizChooseAdapter(ArrayList(), this, mActivity)
        val collection = requireView().findViewById<RecyclerView>(ViewIds.quiz_choose_list)
        collection.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@QuizFragment.chooseAdapter
            setHasFixedSize(true)
        }
        adapter = LevelAdapter(mActivity, dialogHelper)
        view?.findViewById<RecyclerView>(ViewIds.level_list)?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@QuizFragment.adapter
        }
    }

    /**
     * In action point mode 1 any level starts when a life is left or the next refill is less than
     * 30 s away. Example: 0 lives and 25 000 ms to go returns true. In other modes a level that
     * needs no life always starts. Each refusal shows the no-lives dialog.
     */
    private fun canStartLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (AppPrefs.getActionPointMode(mActivity) == 1) {
            if (AppPrefs.getQuizAvailableChances(mActivity) > 0) return true
            if (AppPrefs.getQuizNextRefillRemainTime(mActivity) < 30000L) return true
            mActivity.showNoLivesDialog()
            return false
        }
        if (!bean.isLifeNeeded(mActivity) || AppPrefs.getQuizAvailableChances(mActivity) > 0) return true
        mActivity.showNoLivesDialog()
        return false
    }

    /**
     * Does nothing while the activity is paused. Otherwise it ends the ticker, clears isReady (so
     * pauseAnimator stops acting) and hides animation_layout. startNewsTicker calls it when the
     * queue is empty.
     */
    private fun hideLayout() {
        if (mActivity.isPaused) return
        isReady = false
        newsTickerAnimator?.cancel()
        view?.findViewById<LinearLayout>(ViewIds.animation_layout)?.visibility = View.INVISIBLE
    }

    /**
     * MediaPlayer.create returns null when a resource cannot be prepared, so every player is
     * nullable and used with ?.
     */
    private fun loadSounds() {
        correctSound = MediaPlayer.create(mActivity, RawRes.sound_correct)
        mediaPlayer = MediaPlayer.create(mActivity, RawRes.sound_effect)
        wrongSound = MediaPlayer.create(mActivity, RawRes.sound_wrong)
        soundPlayer = MediaPlayer.create(mActivity, RawRes.sound_background)
        soundPlayer?.setVolume(0.4f, 0.4f)
    }

    /**
     * Stops and releases wrongSound and creates a fresh one, so the next playClickSound starts
     * from the beginning. submitAnswer calls it before each answer sound, and handleReturn calls
     * it when sound is off.
     */
    private fun resetSound() {
        wrongSound?.stop()
        wrongSound?.release()
        wrongSound = MediaPlayer.create(mActivity, RawRes.sound_wrong)
    }

    /**
     * bigPrize 0 selects the plain reward text with reward as its number. Any other value uses the
     * big-prize text with bigPrize and bigPrizeAmount. The toast is centred, and nothing shows
     * when shouldShow is false.
     */
    private fun showSlotMachineToast(shouldShow: Boolean, reward: Int, bigPrize: Int, bigPrizeAmount: Int) {
        if (!shouldShow) return

        val text = if (bigPrize == 0) {
            String.format(
                Locale.getDefault(),
                mActivity.getString(StringIds.text_slot_machine_reward),
                reward
            )
        } else {
            String.format(
                Locale.getDefault(),
                mActivity.getString(StringIds.text_slot_machine_reward_big_prize),
                bigPrize, bigPrizeAmount
            )
        }

        val toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT)
        // Gravity.CENTER (CENTER_HORIZONTAL | CENTER_VERTICAL) places the toast mid-screen.
        toast.setGravity(Gravity.CENTER, 0, 0)
        // When the toast has no LinearLayout view whose first child is a TextView, the cast
        // throws. The catch logs it and the toast still shows at its default text size.
        try {
            ((toast.view as LinearLayout).getChildAt(0) as TextView).textSize = 30.0f
        } catch (e: Exception) {
            ViewUtils.logException(e)
        }
        toast.show()
    }

    /**
     * Gems mode shows gems_layout, hides gems_image and shows the progress bar on a tap. Coins
     * mode hides gems_layout. Any other mode leaves both as the layout defines them.
     */
    private fun setupGemsLayout() {
        if (AppPrefs.isGemsMode(mActivity)) {
            @IdRes val gemsLayoutId = ViewIds.gems_layout
            view?.findViewById<ConstraintLayout>(gemsLayoutId)?.visibility = View.VISIBLE
            view?.findViewById<ImageView>(ViewIds.gems_image)?.visibility = View.GONE
            ViewUtils.setDebouncedClickListener(view?.findViewById<ConstraintLayout>(gemsLayoutId), object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    showProgressBar()
                }
            })
            return
        }
        if (AppPrefs.isCoinsMode(mActivity)) {
            val gemsLayout = view?.findViewById<ConstraintLayout>(ViewIds.gems_layout)
            if (gemsLayout != null) {
                gemsLayout.visibility = View.GONE
            }
        }
    }

    /**
     * Finds the three treasure slots: directly under the root in the any-quiz app, inside
     * treasure_bar_include otherwise. It then adds the bobbing animations to the shared set, binds
     * a click per slot, the chest button and the bar button. The set is not started here;
     * updateTreasureAnimations starts it.
     */
    private fun bindTreasures() {
        if (AppPrefs.isAnyQuizApp(mActivity)) {
            view?.findViewById<ConstraintLayout>(ViewIds.treasure_bar_layout)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<ConstraintLayout>(ViewIds.treasure_bar_layout)?.visibility = View.GONE
        }
        setupGemsLayout()

        if (AppPrefs.isAnyQuizApp(mActivity)) {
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
            // Slots without a label view are skipped, so the set holds animations only for labels
            // that exist. Each label moves 10 dp down and back every 500 ms without end.
            val labelView = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_label)
            if (labelView != null) {
                animator.playTogether(
                    ObjectAnimator.ofFloat(
                        labelView,
                        "translationY",
                        0f,
                        ViewUtils.dpToPx(mActivity, 10f)
                    ).apply {
                        duration = 500L
                        repeatCount = ValueAnimator.INFINITE
                        repeatMode = ValueAnimator.REVERSE
                    }
                )
            }
        }
        // Labels use hardware layers only while the set runs. The end callback drops them again,
        // so idle labels keep no extra layer.
        animator.addListener(object : AnimatorListenerAdapter() {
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

        // A slot tap acts on its treasure's status. 1 and 2 open the rule dialog (except when
        // isJpServer is set), 0 switches to status 2, and 3 opens the treasure page. A missing
        // treasure or any other status does nothing, and so does a tap while canOpenTreasure is
        // false.
        for (index in 0 until 3) {
            ViewUtils.setDebouncedClickListener(mTreasureContainers[index], object : DebouncedClickListener() {
                override fun onDebouncedClick(clickedView: View?) {
                    if (!mActivity.canOpenTreasure()) {
                        return
                    }
                    val treasure: Treasure? = mActivity.treasures[index]
                    when (treasure?.status) {
                        1 -> {
                            if (mActivity.isJpServer) {
                                return
                            }
                            DialogFactory2.createTreasureRuleDialog(mActivity, index).show()
                        }
                        // Only the in-memory treasure changes to status 2 and this handler sends
                        // no request. updateTreasureStatus then shows its remaining time and
                        // starts a countdown only if remain_time is set.
                        0 -> {
                            (mActivity.treasures[index] as Treasure).status = 2
                            updateTreasureStatus(index)
                        }
                        2 -> {
                            if (mActivity.isJpServer) {
                                return
                            }
                            DialogFactory2.createTreasureRuleDialog(mActivity, index).show()
                        }
                        3 -> mActivity.setFragment(OpenTreasureFragment.newInstance(index))
                    }
                }
            })
        }

        // Opens the next treasure with the rule dialog in the any-quiz app and the treasure page
        // otherwise. A next index of -1 means there is none, and the tap does nothing.
        ViewUtils.setDebouncedClickListener(view?.findViewById<ImageView>(ViewIds.treasure_chest_image)) {
            if (!mActivity.canOpenTreasure()) {
                return@setDebouncedClickListener
            }
            val nextIndex = mActivity.getNextTreasureIndex()
            if (nextIndex == -1) {
                return@setDebouncedClickListener
            }
            if (AppPrefs.isAnyQuizApp(mActivity)) {
                DialogFactory2.createTreasureRuleDialog(mActivity, nextIndex).show()
            } else {
                mActivity.setFragment(OpenTreasureFragment.newInstance(nextIndex))
            }
        }

        // The bar button inside treasure_bar_include starts the default level: the intro level,
        // then the last played level, then the first playable one.
        view?.findViewById<View>(ViewIds.treasure_bar_include)
            ?.findViewById<View>(ViewIds.treasure_bar_button)
            ?.setOnClickListener {
                startDefaultLevel()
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

    /**
     * Lays out the question page for the level type and shows the question counter for event and
     * daily quiz levels. The isAdded guard keeps requireView from throwing after the fragment is
     * detached.
     */
    private fun applyLevelLayout() {
        if (!isAdded) return
        // Bonus levels weight the question area 2 against the choices' 1 and centre a wrapping
        // question text. Text levels use 0.8 against 0.85 and let the text fill its box,
        // start-aligned. Other level types keep the previous layout.
        if (levelsBean.level_type == bonusLevelType) {
            requireView().findViewById<LinearLayout>(ViewIds.question_layout).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    2f
                ).apply {
                    leftMargin =
                        ViewUtils.dpToPx(mActivity, 20f).toInt()
                    rightMargin =
                        ViewUtils.dpToPx(mActivity, 20f).toInt()
                    topMargin =
                        ViewUtils.dpToPx(mActivity, 12f).toInt()
                    bottomMargin =
                        ViewUtils.dpToPx(mActivity, 6f).toInt()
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
        } else if (levelsBean.level_type == levelTypeText) {
            requireView().findViewById<LinearLayout>(ViewIds.question_layout).apply {
                layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    0,
                    0.8f
                ).apply {
                    leftMargin =
                        ViewUtils.dpToPx(mActivity, 20f).toInt()
                    rightMargin =
                        ViewUtils.dpToPx(mActivity, 20f).toInt()
                    topMargin =
                        ViewUtils.dpToPx(mActivity, 12f).toInt()
                    bottomMargin =
                        ViewUtils.dpToPx(mActivity, 6f).toInt()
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

        // The counter shows the position of the next question as answered % total + 1 over total.
        // Example: 3 of 10 answered shows 4/10, and 10 of 10 wraps to 1/10. A total of 0 makes the
        // modulo throw.
        if (levelsBean.isIs_event || levelsBean.is_daily_quiz) {
            requireView().findViewById<RelativeLayout>(ViewIds.question_counter_layout).visibility = View.VISIBLE

            val totalQuestionCount: Int
            val currentQuestionPosition: Int
            if (levelsBean.is_daily_quiz) {
                totalQuestionCount = mActivity.dailyQuiz.total
                currentQuestionPosition = mActivity.dailyQuiz.answered
            } else {
                totalQuestionCount = eventBean.total
                currentQuestionPosition = eventBean.answered
            }

            // In the LuckyQuiz US app the intro level hides the counter when isJpServer is false.
            // The text below is still set.
            if (AppPrefs.isLuckyQuizUsApp(mActivity)
                && (levelsBean.name == "New User Intro")
                && !mActivity.isJpServer
            ) {
                view?.findViewById<RelativeLayout>(ViewIds.question_counter_layout)?.apply {
                    visibility = View.GONE
                }
            }

            requireView().findViewById<TextView>(ViewIds.question_counter_text).text =
                "${currentQuestionPosition % totalQuestionCount + 1}/$totalQuestionCount"
        } else {
            requireView().findViewById<RelativeLayout>(ViewIds.question_counter_layout).visibility = View.GONE
        }

        // The timer bar is shown for every level type. bindQuestion sets its maximum and runs it.
        view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)?.visibility = View.VISIBLE
    }

    /**
     * Math levels allow three question lines and auto-size the question and the four choices
     * between 10 and 50 dp. Other levels allow 100 lines and 10 to 20 dp. An exception, such as a
     * missing view under requireView, shows an error toast and is logged.
     */
    private fun adjustTextSizes() {
        try {
            if (levelsBean.isMathLevel(mActivity)) {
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
            Toast.makeText(mActivity, mActivity.getText(StringIds.error_message), Toast.LENGTH_SHORT).show()
            ViewUtils.logException(e)
        }
    }

    /**
     * Builds the page in order: recycler views, theme images for the two known apps, buttons,
     * sound and back buttons, the treasure bar, and finally resetProblem to put the page in
     * level-list state. onViewCreated calls resetProblem once more after loading the sounds.
     */
    private fun setupViews() {
        setupRecyclerViews()

        if (AppPrefs.isAnyQuizApp(mActivity)) {
            requireView().findViewById<ImageView>(ViewIds.theme_image_primary).setImageResource(
                DrawableRes2.any_quiz_theme_primary
            )
            requireView().findViewById<ImageView>(ViewIds.theme_image_secondary).setImageResource(
                DrawableRes2.any_quiz_theme_secondary
            )
        } else if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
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
        resetProblem()
    }

    /**
     * Last step of showing a question. It runs straight from processQuizStartResult for text
     * levels and after the 1.5 s lead-in for bonus levels. It fills the choice labels, adds them
     * to the report text, binds the choices to submitAnswer, stores the balances and starts the
     * answer timer.
     */
    private fun bindQuestion(result: QuizStartResult) {
        if (AppPrefs.isSoundOn(mActivity)) {
            playClickSound()
        }

        if (levelsBean.level_type == bonusLevelType) {
            // For bonus levels one area is made visible by type: the picture for type 0 with a
            // non-empty picture, the basic grid for types 1 to 4, and the extended grid for 5 to
            // 8. Other types make no area visible here.
            if (result.question_type == 0 && result.question_pic != "") {
                view?.findViewById<ImageView>(ViewIds.question_image)?.visibility = View.VISIBLE
            } else if (result.question_type in 1..4) {
                view?.findViewById<GridLayout>(ViewIds.question_grid_basic)?.visibility = View.VISIBLE
            } else if (result.question_type in 5..8) {
                view?.findViewById<GridLayout>(ViewIds.question_grid_extended)?.visibility = View.VISIBLE
            }
        }

        // Colour questions send colour strings as choices, so getQuickResponseLabel turns each
        // known one into a localised colour name. Any other text is shown unchanged.
        view?.findViewById<TextView>(ViewIds.choice_1)?.text =
            getQuickResponseLabel(result.choices[0])
        view?.findViewById<TextView>(ViewIds.choice_2)?.text =
            getQuickResponseLabel(result.choices[1])
        view?.findViewById<TextView>(ViewIds.choice_3)?.text =
            getQuickResponseLabel(result.choices[2])
        view?.findViewById<TextView>(ViewIds.choice_4)?.text =
            getQuickResponseLabel(result.choices[3])

        val choiceTexts = mutableListOf(
            result.choices[0],
            result.choices[1],
            result.choices[2],
            result.choices[3]
        )

        // The marker text depends on the app: English for LuckyQuiz US, Japanese otherwise. It
        // goes only into the problem report text.
        val correctLabel = if (AppPrefs.isLuckyQuizUsApp(mActivity)) "(Correct answer)" else "(正解)"
        // Only the entry at choiceIndex gets the correct-answer label. The index must be
        // between 0 and 3, or the list access throws. The labelled list goes only into choiceStr
        // and never reaches the visible buttons.
        choiceTexts[choiceIndex] = choiceTexts[choiceIndex] + " $correctLabel"

        // choiceStr starts from the question (processQuizStartResult), so it holds this question
        // and its choices.
        choiceStr += "1. ${choiceTexts[0]}\n2. ${choiceTexts[1]}\n3. ${choiceTexts[2]}\n4. ${choiceTexts[3]}\n-------------------------\n"
        // A feedback request in the app's language is appended after the choices, so the report
        // email body ends with it.
        val feedbackLabel = if (AppPrefs.isLuckyQuizUsApp(mActivity))
            "Please let us know if you find any mistakes in quizzes, e.g. false answers, incongruous content, etc. :"
        else
            "出題ミスを発見した場合、詳しく教えていただきますようお願いいたします。"
        choiceStr += feedbackLabel

        view?.findViewById<TextView>(ViewIds.question_text)?.visibility = View.VISIBLE

        // A new question takes one answer again.
        dialogShown = false
        view?.findViewById<TextView>(ViewIds.choice_1)?.setOnClickListener {
            submitAnswer(0, result.choices[0])
        }
        view?.findViewById<TextView>(ViewIds.choice_2)?.setOnClickListener {
            submitAnswer(1, result.choices[1])
        }
        view?.findViewById<TextView>(ViewIds.choice_3)?.setOnClickListener {
            submitAnswer(2, result.choices[2])
        }
        view?.findViewById<TextView>(ViewIds.choice_4)?.setOnClickListener {
            submitAnswer(3, result.choices[3])
        }

        // Stores the balances and life counters from this reply and refreshes their views, so a
        // question fetch can change the displayed balances before any answer.
        applyQuizResult(result.quiz)

        // The bar maximum is the time limit in ms, and a tick every 10 ms sets the remaining ms as
        // progress. Example: time_allowed 20 gives a maximum of 20 000, which empties over 20 s.
        // The finish then submits -1 with "local_timeout" as the choice name.
        view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)?.max = result.time_allowed * 1000
        answerTimer = object : CountDownTimer(result.time_allowed * 1000L, 10) {
            override fun onTick(millisUntilFinished: Long) {
                view?.findViewById<ProgressBar>(ViewIds.timer_progress_bar)
                    ?.progress = millisUntilFinished.toInt()
            }

            override fun onFinish() {
                submitAnswer(-1, "local_timeout")
            }
        }
        answerTimer?.start()
    }

    private fun shouldShowDoubleRewardDialog(): Boolean {
        return (mActivity.specialRewardPic == "ask_for_double_reward_buff_dialog_background_30min")
                && (AppPrefs.isAnyQuizApp(activity) || AppPrefs.isLuckyQuizUsApp(activity))
                && (MainPageV4Activity.canShowRewardedVideo(mActivity)
                || AppPrefs.isSubscriptionStatus(activity))
                && (levelsBean.name != "New User Intro" && correctAnswerCount != answerCount)
    }

    /**
     * Checks run in order and the first failure logs its reason and returns false. The checks are:
     * ads off by remote config, a subscriber, a lifetime problem count of 0, correctAnswerCount
     * equal to answerCount with the daily quiz finished, the intro level with newbie ads off,
     * ads-free uses left, and fewer answers than the ad period.
     */
    private fun canShowInterstitial(): Boolean {
        val shouldShowAdsInQuiz = AppPrefs.isRemoteShowingAds(mActivity)
        if (!shouldShowAdsInQuiz) {
            Log.d("QuizFragment", "Don't show interstitial because shouldShowAdsInQuiz = false")
            return false
        }

        if (AppPrefs.isSubscriptionStatus(mActivity)) {
            Log.d("QuizFragment", "Don't show interstitial becasue user has subscribed")
            return false
        }

        val numberOfProblem = AppPrefs.getQuizNumberOfProblem(mActivity)
        if (numberOfProblem <= 0) {
            Log.d("QuizFragment", "Don't show interstitial on the lifetime first question.")
            return false
        }

        // This check needs both counts equal and a finished daily quiz. When the counts differ, it
        // passes on even when the daily quiz is finished.
        if (correctAnswerCount == answerCount
            && mActivity.dailyQuiz.isFinished
        ) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial after the last question of Daily Quiz."
            )
            return false
        }

        if (levelsBean.name == "New User Intro") {
            if (!AppPrefs.isQuizShouldShowAdsInNewbieQuiz(mActivity)) {
                Log.d("QuizFragment", "Don't show interstitial in Newbie Quiz.")
                return false
            }
        }

        val adsFreeNum = AppPrefs.getAdsFreeNum(mActivity)
        if (adsFreeNum > 0) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial because adsFreeNum($adsFreeNum) > 0"
            )
            return false
        }

        val showAdsPeriod = AppPrefs.getQuizShowAdsPeriod(mActivity)
        if (answerCount < showAdsPeriod) {
            Log.d(
                "QuizFragment",
                "Don't show interstitial because mAnsweredQuestion($answerCount) < showAdsPeriod($showAdsPeriod)"
            )
            return false
        }

        Log.d(
            "QuizFragment",
            "Should show interstitial, mAnsweredQuestion($answerCount), showAdsPeriod($showAdsPeriod)"
        )
        return true
    }

    /**
     * Decides whether the life button shows the video icon and whether the hint button works. It
     * returns false when rewarded video is off, when there is neither a subscription nor a
     * playable video, in the any-quiz app with no refills left, or in action point mode 1 when the
     * best loaded video CPM is under 80.
     */
    private fun shouldShowRewardedAd(): Boolean {
        if (AppPrefs.isRewardedVideoDisabled(mActivity)) {
            return false
        }

        if (!AppPrefs.isSubscriptionStatus(mActivity)
            && !MainPageV4Activity.canShowRewardedVideo(mActivity)
        ) {
            return false
        }

        if (AppPrefs.isAnyQuizApp(mActivity)) {
            if (AppPrefs.getRemainRefillChancesCount(mActivity) <= 0) {
                return false
            }
        }

        // Example: in mode 1 a best loaded CPM of 79.5 returns false and 80.0 passes. In other
        // modes the CPM is not checked.
        if (AppPrefs.getActionPointMode(mActivity) == 1
            && BelmeFenManager.adsData
                .loadedRewardedVideoBestPriceCpm < 80.0
        ) {
            return false
        }

        return true
    }

    /**
     * Returns true only outside action point mode 1, with 0 lives, on a level that needs a life,
     * with refills left, and with either a subscription or a playable rewarded video.
     * selectDialogToShow then offers the splash dialog of the current treasure hunt version.
     */
    private fun isLifeRequired(): Boolean {
        if (AppPrefs.getActionPointMode(mActivity) == 1) {
            return false
        }

        if (AppPrefs.getQuizAvailableChances(mActivity) > 0) {
            return false
        }

        if (!levelsBean.isLifeNeeded(mActivity)) {
            return false
        }

        if (AppPrefs.getRemainRefillChancesCount(mActivity) <= 0) {
            return false
        }

        if (AppPrefs.isSubscriptionStatus(mActivity)) {
            return true
        }

        if (!MainPageV4Activity.canShowRewardedVideo(mActivity)) {
            return false
        }

        return true
    }

    /**
     * 依設定更新 c_total_gota 的顯示狀態。
     */
    private fun updateBannerVisibility() {
        // The first matching rule wins. With isJpServer set and a dollar balance of exactly 0 the
        // total is hidden. Inside a level it is hidden when dollars are not to be shown in game.
        // Everywhere else it is visible.
        val rootView = view
        if (mActivity.isJpServer && AppPrefs.getQuizDollar(mActivity) == 0f) {
            rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.GONE
            return
        }
        if (enterFromPush && !AppPrefs.shouldShowDollarInGame(mActivity)) {
            rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.GONE
            return
        }
        rootView?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.visibility = View.VISIBLE
    }

    /**
     * Stops autoTimer so its "timer finished" toast does not appear once a start or answer reply
     * has arrived. Both process*Result methods call it first.
     */
    private fun cancelAutoTimer() {
        autoTimer?.cancel()
    }

    /**
     * c_tip is always shown on the level list. Inside a level (enterFromPush) it follows the
     * shouldShowHpInGame setting.
     */
    private fun updateTipVisibility() {
        val rootView = view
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

    /**
     * Handles a choice tap (0 to 3) or the timeout (-1). The first call per question marks the
     * choices, plays a sound, arms the 5 s toast, sends the answer and gives the four buttons new
     * roles. Because of the dialogShown check, a tap that races the timer is sent only once.
     */
    private fun submitAnswer(choice: Int, choiceName: String) {
        // answerLocked is cleared before the dialogShown check, so a repeated tap also unlocks
        // loadProblem and selectDialogToShow.
        answerLocked = false
        if (dialogShown) return

        val rootView = view
        rootView?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)?.visibility = View.VISIBLE
        loadSlotImage(choice)

        // The right/wrong image hides again 2 s after it appears. The delayed task is posted on
        // the image view itself.
        rootView?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)?.postDelayed({
            hideFeedbackImage()
        }, 2000)

        dialogShown = true
        answerTimer?.cancel()

        val tvs = arrayListOf<TextView?>(
            rootView?.findViewById(ViewIds.choice_1),
            rootView?.findViewById(ViewIds.choice_2),
            rootView?.findViewById(ViewIds.choice_3),
            rootView?.findViewById(ViewIds.choice_4)
        )

        // A picked choice gets the selected background and a timeout marks all four. The correct
        // choice is then painted with the correct background on top, so a right answer ends up
        // shown only as correct.
        if (choice in 0..3) {
            tvs[choice]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_seleted)
        } else if (choice == -1) {
            // 所有選項都顯示為選取背景
            for (index in 0..3) {
                tvs[index]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_seleted)
            }
        }
        // choiceIndex must be in 0..3 or the list access throws. processQuizStartResult derives it
        // from the reply.
        tvs[choiceIndex]?.background = mActivity.resources.getDrawable(R.drawable.quiz_answer_choice_correct)

        // The correct sound plays only when the pick equals choiceIndex. Wrong picks and timeouts
        // play mediaPlayer. Nothing plays when sound is off, though resetSound still runs.
        resetSound()
        if (AppPrefs.isSoundOn(mActivity)) {
            if (choiceIndex == choice) {
                correctSound?.start()
            } else {
                mediaPlayer?.start()
            }
        }

        // These two tasks show and hide the progress bar around the answer request. They are
        // passed to QuizAnswerControl with the question details.
        val clearAnswers: Task = Task {
            showProgressBar()
        }

        val dismissHints = Task {
            hideProgressBar()
        }

        // Top is bound to resetProblem again, and startCountDown(5000) shows a toast unless an
        // answer reply cancels autoTimer within 5 s.
        bindTopButton()
        startCountDown(5000)

        // The story helper's bonus value is sent as the treasure id, or 0 when there is no helper.
        val treasureId = actionDialog?.bonus ?: 0

        // The request carries correctCount (the question's level_id), choiceName (the choice text
        // or "local_timeout"), gameStep (the question_id) and treasureId.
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
        rootView?.findViewById<TextView>(ViewIds.choice_1)?.setOnClickListener { onHintClick(it) }
        // After an answer the buttons change roles. The first opens the free energy dialog, the
        // second returns to the level list, the third loads the next question and the fourth opens
        // the answer-reward dialog. bindQuestion restores the answer taps for the next question.
        rootView?.findViewById<TextView>(ViewIds.choice_2)?.setOnClickListener { resetProblem() }
        rootView?.findViewById<TextView>(ViewIds.choice_3)?.setOnClickListener { loadProblem() }
        rootView?.findViewById<TextView>(ViewIds.choice_4)?.setOnClickListener { onHelpClick(this, it) }

    }

    /**
     * Counts score and rank from their previous values (current minus diff) up to the current
     * ones. Example: score 120 with diff 20 counts from 100 to 120, and rank 8 with diff -3 counts
     * from 11 to 8.
     */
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
        // Each label text is the leaderboard message followed by the formatted change from
        // getScoreText or getRankChangeText.
        ViewUtils.animateNumberText(
            rootView?.findViewById<TextView>(R.id.tv_quiz_updated_score),
            mActivity.getString(R.string.msg_leaderboard_updated_score) +
                    getScoreText(scoreDiff),
            updateCurrentScore - scoreDiff,
            updateCurrentScore,
            false
        )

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

    /**
     * A score gain and a falling rank number, which is a better place, use the app primary colour.
     * A zero change or a change the other way uses dark grey.
     */
    private fun updateScoreColors(scoreDiff: Int, rankDiff: Int) {
        val view = this.view
        if (scoreDiff > 0) {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.setTextColor(mActivity.resources.getColor(R.color.app_primary_color))
        } else {
            view?.findViewById<TextView>(R.id.tv_quiz_updated_score)?.setTextColor(Color.parseColor("#333333"))
        }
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
        
        // The full reward panel shows when this answer cost a life, when the level needs no life,
        // or outside action point mode 1. So the behaviour-action texts appear only for a
        // life-needing level in mode 1 whose answer cost nothing.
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

            // The daily reward bar shows the ongoing treasure's quiz count toward its target, e.g.
            // progress 3 of 5 with the text "3/5". Without treasures the bar turns invisible but
            // keeps its space.
            val currentTreasure = mActivity.getOngoingTreasure()
            if (mActivity.hasTreasures() && currentTreasure != null) {
                rootView?.findViewById<ConstraintLayout>(R.id.c_daily_reward)?.visibility =
                    View.VISIBLE
                val progressBar =
                    rootView?.findViewById<ProgressBar>(R.id.pb_daily_reward)
                if (progressBar != null) {
                    progressBar.max = currentTreasure.unlock_quiz_target
                    progressBar.progress = currentTreasure.unlock_quiz_count
                }
                rootView?.findViewById<TextView>(R.id.tv_daily_reward_progress)?.text =
                    currentTreasure.unlock_quiz_count.toString() + "/" + currentTreasure.unlock_quiz_target.toString()
                // LuckyQuiz US sets the small image directly and requires the view to exist (!!
                // throws otherwise). Other apps load it with Picasso, scaled to fit.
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
        // True only in action point mode 1 with no refills left, at least 30 s after the last
        // promote dialog, and when DeviceInfo allows it. It only returns the decision and shows
        // nothing.
        if (AppPrefs.getActionPointMode(mActivity) != 1) return false
        if (AppPrefs.getRemainRefillChancesCount(mActivity) > 0) return false
        if (AppPrefs.getTimeSinceGcPromoteDialog(mActivity) < 30000L) return false
        return DeviceInfo.shouldShowGcPromoteDialog(mActivity)
    }

    /**
     * 設置提示按鈕的顯示狀態和點擊事件。
     */
    private fun setupHintButton() {
        // The hint text button shows only when user info is needed, carries the stored button text
        // and opens the user info dialog on a tap.
        val hint = view?.findViewById<TextView>(R.id.tv_btn_quiz_hint)
        hint?.visibility = if (AppPrefs.isUserInfoNeeded(mActivity)) View.VISIBLE else View.GONE
        hint?.text = AppPrefs.getUserInfoButton(mActivity)
        ViewUtils.setDebouncedClickListener(hint) {
            DialogFactory2.createCheckUserInfoDialog(mActivity).show()
        }
    }

    /**
     * 發送郵件回報反饋。
     */
    private fun sendFeedbackEmail(subject : String) {
        // The recipient depends on the app. The subject comes from reportProblem, and the body is
        // choiceStr: the last question, its choices with the correct one marked, and the feedback
        // request.
        val recipient = if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
            "service@mailbox-a.example"
        } else {
            "service@mailbox-b.example"
        }

        val emailIntent = Intent(Intent.ACTION_SENDTO).apply {
            data = Uri.parse("mailto:")
            putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
            putExtra(Intent.EXTRA_SUBJECT, subject)
            putExtra(Intent.EXTRA_TEXT, choiceStr)
        }

        // The intent starts only when some app handles mailto, so on a device without a mail app
        // the tap does nothing.
        if (emailIntent.resolveActivity(mActivity.packageManager) != null) {
            startActivity(emailIntent)
        }

    }

    /**
     * 開始再挑戰計時。
     */
    private fun startCountdown() {
        // Counts the double-reward buff in whole seconds, shows it as mm:ss, and stores the
        // remaining seconds on each tick so the count survives leaving the page. At the end,
        // unless the activity is finishing or destroyed, clearRefillTimer hides the life area and
        // clears needsTreasureAnimation.
        val view = this.view?.findViewById<View>(R.id.ll_recover_chance)
        val quizTime = view?.findViewById<TextView>(R.id.tv_quiz_time)

        countdownTimer?.cancel()
        countdownTimer = null

        // The stored buff is in seconds and the timer needs ms. Example: 125 s gives 125 000 ms,
        // and the first tick shows 02:05.
        val start = AppPrefs.getRemainingDoubleRewardBuffTime(mActivity) * 1000L

        countdownTimer = object : CountDownTimer(start, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val second = millisUntilFinished / 1000
                AppPrefs.setQuizDoubleRewardBuff(mActivity, second.toInt())
                quizTime?.text = String.format("%02d", second / 60) + ":" + String.format(
                    "%02d",
                    second % 60
                )
            }

            override fun onFinish() {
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
        // Clears the previous question before a new one. It hides the start panel, grids, picture,
        // result and hint views, empties the texts, restores the plain choice backgrounds, cancels
        // the hint and answer timers and refills the timer bar. fetchQuestion uses it as its start
        // task and loadLevel calls it for story levels.
        val rootView = view

        // 顯示題目 UI
        rootView?.findViewById<LinearLayout>(R.id.choicesLayout)?.visibility = View.VISIBLE
        rootView?.findViewById<ConstraintLayout>(R.id.c_quiz_start)?.visibility = View.GONE

        // Hide choice grids
        rootView?.findViewById<GridLayout>(R.id.gl_choices1)?.visibility = View.GONE
        rootView?.findViewById<GridLayout>(R.id.gl_choices2)?.visibility = View.GONE

        // Clear question image
        rootView?.findViewById<ImageView>(R.id.iv_quiz_image)?.visibility = View.GONE

        // Clear question text
        rootView?.findViewById<TextView>(R.id.tv_quiz_question)?.text = ""
        rootView?.findViewById<TextView>(R.id.tv_quiz_question)?.visibility = View.INVISIBLE

        // Reset choice texts and backgrounds
        rootView?.findViewById<TextView>(ViewIds.choice_1)?.text = ""
        rootView?.findViewById<TextView>(ViewIds.choice_2)?.text = ""
        rootView?.findViewById<TextView>(ViewIds.choice_3)?.text = ""
        rootView?.findViewById<TextView>(ViewIds.choice_4)?.text = ""
        rootView?.findViewById<TextView>(ViewIds.choice_1)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(ViewIds.choice_2)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(ViewIds.choice_3)
            ?.background = resources.getDrawable(R.drawable.quiz_answer_choice)
        rootView?.findViewById<TextView>(ViewIds.choice_4)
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
        val feedbackImg = view?.findViewById<ImageView>(R.id.iv_quiz_right_wrong)
        feedbackImg?.visibility = View.INVISIBLE
    }

    private fun showKenkenResultDialog() {
        if (!ViewUtils.isActivityAlive(mActivity)) {
            return
        }
        val kenkenItemKinds = KenkenProgress.KenkenItemKind.values()
        val levels = ArrayList<Int>(kenkenItemKinds.size)
        val length = kenkenItemKinds.size
        for (i in 0 until length) {
            levels.add(KenkenProgress.Companion.getPreference(mActivity, kenkenItemKinds[i].name))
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

    /**
     * In treasure hunt V1 the shared set loses all listeners (including the label layer listener),
     * is stopped, gets a pulse for each ready box (status 3) and starts with 800 ms when any pulse
     * was added. In V2 it is stopped and restarted as soon as one treasure has status 3. Nothing
     * runs without treasures.
     */
    private fun updateTreasureAnimations() {
        if (!mActivity.hasTreasures()) return
        if (AppPrefs.isTreasureHuntV1(mActivity)) {
            animator.removeAllListeners()
            animator.cancel()
            var flag = false
            for (i in 0..2) {
                if (mActivity.getTreasures().get(i).status == 3) {
                    // Each ready box scales between 1× and 1.1× on both axes, reversing without
                    // end. A missing box view adds nothing.
                    val imageView = mTreasureContainers[i]?.findViewById<ImageView>(R.id.iv_treasure_box)
                    if (imageView != null) {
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
            if (flag) {
                animator.duration = 800L
                animator.start()
            }
        }
        // V2 restarts the set as built so far (the label bobbing from bindTreasures and any
        // earlier pulses). No ready treasure leaves it stopped.
        if (!AppPrefs.isTreasureHuntV2(mActivity)) return
        animator.cancel()
        for (i in 0..2) {
            if (mActivity.getTreasures().get(i).status == 3) {
                animator.start()
                return
            }
        }
    }

    /**
     * Opens the free energy dialog with the value 15 as passed, and does nothing when the activity
     * is no longer alive.
     */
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

    /**
     * Restarts a challenge level that can be played. It zeroes the event's answered and correct
     * counts, marks the next fetch CHALLENGE_RESTART, shows the quiz tab, pops fragments until
     * this one is on top and loads the level. A non-challenge level is logged and refused.
     */
    private fun restartChallengeLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (!bean.isChallengeLevel()) {
            Log.e("QuizFragment", "Only challenge level can be restart. Your level: name = " + bean.name + ", id = " + bean.getId())
            return false
        }
        if (!this.canPlayLevel(bean)) {
            return false
        }
        Log.d("QuizFragment", "Restart Level: id = " + bean.getId() + ", name = " + bean.name)
        // canPlayLevel has passed by this point, so the marker is set only for a restart that
        // really loads a level.
        startCallback = QuizStartControl.StartType.CHALLENGE_RESTART
        bean.getEvent().setAnswered(0)
        bean.getEvent().correct_num = 0
        mActivity.switchToQuizTab()
        while (mActivity.getCurrentFragment() !== this) {
            mActivity.popFragment()
        }
        loadLevel(bean)
        return true
    }

    /**
     * Sets the slot's background image from the treasure's resource set. A slot without that view
     * is left as it is.
     */
    private fun setTreasureImage(index: Int) {
        val treasure = mActivity.getTreasures().get(index)
        val imageView = mTreasureContainers[index]?.findViewById<ImageView>(R.id.iv_treasure_bg)
        if (imageView != null) {
            imageView.setImageResource(treasure.resId.background)
        }
    }

    /**
     * Marks the doubled reward active, shows the open box layout with the box image of treasure
     * hunt V1 or V2, plays the layout's background animation and starts the buff countdown.
     */
    private fun showTreasureOpenAnimation() {
        mActivity.isDoubledReward = true
        val view = this.view?.findViewById<View>(R.id.layout_treasure_open)
        view?.setVisibility(View.VISIBLE)
        val openImage = view?.findViewById<ImageView>(R.id.iv_treasure_open)
        if (openImage != null) {
            if (AppPrefs.isTreasureHuntV1(mActivity)) {
                Picasso.get().load(R.drawable.box_open).into(openImage)
            } else if (AppPrefs.isTreasureHuntV2(mActivity)) {
                Picasso.get().load(R.drawable.box_open_purple).into(openImage)
            }
            openImage.setVisibility(View.VISIBLE)
        }
        // The background must be an AnimationDrawable or null. It fades in over 10 ms and out over
        // 500 ms between frames.
        val animationDrawable = view?.background as AnimationDrawable?
        animationDrawable?.setEnterFadeDuration(10)
        animationDrawable?.setExitFadeDuration(500)
        animationDrawable?.start()
        startCountdown()
    }

    /**
     * Resumes the ticker only if it is paused, so a running or finished ticker is left alone.
     * Resume needs API 19.
     */
    private fun resumeAnimator() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            val objectAnimator = newsTickerAnimator
            if (objectAnimator != null && objectAnimator.isPaused) {
                objectAnimator.resume()
            }
        }
    }

    /**
     * Runs in treasure hunt V2 only. Types 0, 1 and 2 give bronze, silver and gold backgrounds,
     * and any other type leaves the background.
     */
    private fun updateTreasureLabel(index: Int) {
        if (!AppPrefs.isTreasureHuntV2(mActivity)) return
        val treasure = mActivity.getTreasures().get(index)
        val textView = mTreasureContainers[index]?.findViewById<TextView>(R.id.tv_treasure_status)
        val type = treasure.type
        if (type != 0) {
            if (type != 1) {
                if (type == 2 && textView != null) {
                    textView.setBackgroundResource(R.drawable.icon_gold)
                }
            } else if (textView != null) {
                textView.setBackgroundResource(R.drawable.icon_silver)
            }
        } else if (textView != null) {
            textView.setBackgroundResource(R.drawable.icon_bronze)
        }
        // Status 0 shows the countdown text, 3 the open-box text, and 1 and 2 hide the label. Any
        // other status leaves it as it was.
        val status = treasure.status
        if (status != 0) {
            if (status != 1) {
                if (status != 2) {
                    if (status == 3) {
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

    /**
     * Called from onResume. With the doubled reward flagged, an expired buff hides the life area
     * through clearRefillTimer, while a remaining buff replays the open animation and restarts its
     * countdown.
     */
    private fun checkTreasureState() {
        if (!mActivity.isDoubledReward) {
            return
        }
        if (AppPrefs.getRemainingDoubleRewardBuffTime(mActivity) <= 0) {
            clearRefillTimer()
        } else {
            showTreasureOpenAnimation()
        }
    }

    /**
     * Runs in treasure hunt V2 only. When the ongoing treasure needs 1 to 3 more quizzes, it shows
     * the plural remaining text, pops the hint bubble in from scale 0 and arms the tap handlers.
     * In every other case the hint layout is hidden.
     */
    private fun showTreasureHint() {
        if (AppPrefs.isTreasureHuntV2(mActivity)) {
            val treasure: Treasure? = mActivity.getOngoingTreasure()
            if (treasure != null
                && treasure.unlockQuizRemain <= 3
                && treasure.unlockQuizRemain > 0
            ) {
                val textView = view?.findViewById<TextView>(R.id.tv_treasure_remain)
                textView?.setText(
                    mActivity.getResources().getQuantityString(
                        R.plurals.tv_treasurehunt_remain, treasure.unlockQuizRemain,
                        treasure.unlockQuizRemain
                    )
                )
                textView?.setVisibility(View.VISIBLE)
                val imageView = view?.findViewById<ImageView>(R.id.iv_treasure_hint)
                // A tap on the hint image starts the default level: the intro level, then the last
                // played level, then the first playable one.
                val clickHandler = View.OnClickListener { view: View ->
                    startDefaultLevel()
                }
                ViewUtils.setDebouncedClickListener(imageView, clickHandler)
                val constraintLayout =
                    view?.findViewById<ConstraintLayout>(R.id.layout_treasure_hint)
                constraintLayout?.setVisibility(View.VISIBLE)
                // The bubble grows from 0 to full size on both axes at once. The set is built only
                // when the X animation exists.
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
                // The shrink set hides the whole hint layout when it ends. It is handed to the
                // layout's click listener, not started here.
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
                constraintLayout?.setOnClickListener(
                    AnimatorStartClickListener(animatorSet)
                )
                analytics?.logEvent("see_treasure_hint_dialog", Bundle())
                // answering stays true for 10 s, so loadLevel logs an event when a level is
                // entered from the hint within that time.
                answering = true
                object : CountDownTimer(10000, 1000) {
                    override fun onTick(millisUntilFinished: Long) {}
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

    /**
     * Chooses the follow-up dialogs after an answer. It first handles a login-streak change, the
     * ads-free video offer, a finished daily quiz, a milking reward and new treasure countdowns,
     * each of which may show a dialog and set anotherDialogShown. Then exactly one ending branch
     * runs, based on the level kind and the event's progress.
     */
    private fun selectDialogToShow() {
        Log.d("QuizFragment", "selectDialogToShow")
        // Without a stored answer reply there is nothing to decide, so it logs an analytics event
        // and returns.
        if (!::mAnswerResult.isInitialized) {
            analytics?.logEvent("exception_mAnswerResult_not_initialized", Bundle())
            return
        }
        if (answerLocked) {
            return
        }
        val result = mAnswerResult
        eventBean.getStatus()
        // The local eventBean hides the field, and both now point at the answered level's event,
        // which the branches below read.
        val eventBean = result.level.getEvent()
        this.eventBean = eventBean
        // set once another dialog has already been shown for this answer
        var anotherDialogShown = false
        // A changed streak stores its day count, picture and missed days, shows the reward
        // calendar, marks the streak complete and logs analytics events depending on when the user
        // logged in.
        if (result.continuous_login.changed) {
            AppPrefs.setQuizContinueLoginDays(
                mActivity,
                result.continuous_login.days
            )
            // Days 1 to 3 store their picture in their own slots. Any other day count, 4 and above
            // or 0, uses the fourth slot.
            when (result.continuous_login.days) {
                1 -> AppPrefs.setQuizContinueLoginPicture1(
                    mActivity,
                    result.continuous_login.pic
                )
                2 -> AppPrefs.setQuizContinueLoginPicture2(
                    mActivity,
                    result.continuous_login.pic
                )
                3 -> AppPrefs.setQuizContinueLoginPicture3(
                    mActivity,
                    result.continuous_login.pic
                )
                else -> AppPrefs.setQuizContinueLoginPicture4(
                    mActivity,
                    result.continuous_login.pic
                )
            }
            AppPrefs.setDisContinuousLoginDays(
                mActivity,
                result.continuous_login.discontinuous_login_days
            )
            DialogFactory.createRewardCalendarDialog(mActivity, false).show()
            analytics?.logEvent("uac_complete_continue_login", Bundle())
            mActivity.logFacebookEvent("uac_complete_continue_login", Bundle())
            AppPrefs.setQuizContinueLoginCompleted(mActivity, true)
            if (mActivity.isLoginToday()) {
                analytics?.logEvent("uac_complete_continue_login_d0", Bundle())
            } else if (mActivity.isWithinDays(1L)) {
                analytics?.logEvent("uac_complete_continue_login_d1", Bundle())
                mActivity.logFacebookEvent("uac_complete_continue_login_d1", Bundle())
            }
            anotherDialogShown = true
        }
        // The ads-free video offer is logged in steps. Only step 3, a playable video with a best
        // CPM of at least 1.0, shows the reward dialog for question_num and counts as another
        // dialog.
        if (mAnswerResult.ads_free_video.show_dialog) {
            mActivity.logEvent("show_ads_free_video_dialog_step_1", Bundle())
            if (MainPageV4Activity.canShowRewardedVideo(mActivity)) {
                mActivity.logEvent("show_ads_free_video_dialog_step_2", Bundle())
                val bestRewardedVideoCpm = BelmeFenManager.adsData.getBestRewardedVideoCpm()
                // Example: a best CPM of 0.8 only logs step 4 with the CPM, and 1.2 shows the
                // dialog.
                if (bestRewardedVideoCpm < 1.0) {
                    val bundle = Bundle()
                    bundle.putFloat("CPM", bestRewardedVideoCpm.toFloat())
                    mActivity.logEvent("show_ads_free_video_dialog_step_4", bundle)
                } else {
                    mActivity.logEvent("show_ads_free_video_dialog_step_3", Bundle())
                    showRewardToast(mAnswerResult.ads_free_video.question_num)
                    anotherDialogShown = true
                }
            }
        }
        // correctCount holds the question's level_id, so this checks that the daily quiz level has
        // all its questions answered. The result dialog shows the correct count and the day's
        // gems, and its dismiss returns to the list.
        if (correctCount == dailyQuizId && mActivity.dailyQuiz
                .getAnswered() == mActivity.dailyQuiz.getTotal()
        ) {
            val createQuizResultDialog = QuizDialogs.factory.createQuizResultDialog(
                mActivity, mActivity.dailyQuiz.getCorrect(),
                AppPrefs.getQuizContinueLoginDailyGem(mActivity)
            )
            createQuizResultDialog.setOnDismissListener { dialogInterface -> onDialogDismiss(this, dialogInterface) }
            createQuizResultDialog.show()
            anotherDialogShown = true
        }
        // With action point mode 1 a milking result clears anotherDialogShown, so even if an
        // earlier dialog was shown the fallback chain below can still run.
        if (result.quiz.milking) {
            if (AppPrefs.getActionPointMode(mActivity) == 1) {
                anotherDialogShown = false
            } else {
                DialogFactory2.createRewardDialog(mActivity, correctCount).show()
                anotherDialogShown = true
            }
        }
        // Each treasure whose countdown has just started shows its own new-treasure dialog, so
        // several can open in one pass.
        if (mActivity.hasTreasures()) {
            for (i in 0..2) {
                if (mActivity.getTreasures().get(i).is_countdown_start) {
                    DialogFactory.createNewTreasureDialog(mActivity, i).show()
                    anotherDialogShown = true
                }
            }
        }
        // A finished story challenge shows the failure screen. LEAVE zeroes correct answers and
        // returns to the list, RETRY leaves the level state and starts the same level again.
        if (levelsBean.isChallengeLevel() && eventBean.hasStory() && eventBean.getAnswered() == eventBean.getTotal()) {
            actionDialog?.showFailure { type: AnimationHelper.StageResult ->
                when (type) {
                    AnimationHelper.StageResult.LEAVE -> {
                        this@QuizFragment.eventBean.correct_num = 0
                        this@QuizFragment.resetProblem()
                    }
                    AnimationHelper.StageResult.RETRY -> {
                        this@QuizFragment.setEnterFromPush(false)
                        this@QuizFragment.eventBean.correct_num = 0
                        this@QuizFragment.startLevel(this@QuizFragment.levelsBean)
                    }
                    else -> {}
                }
            }
        } else if (levelsBean.name == "New User Intro" && eventBean.getAnswered() == eventBean.getTotal()) {
            // The first finish of the intro stores the flag and rebuilds the choose list from the
            // reply's levels. The reload dialog shows on every finish.
            if (!AppPrefs.isQuizHasFinishNewbieQuiz(mActivity)) {
                AppPrefs.setQuizHasFinishNewbieQuiz(activity, true)
                mActivity.levels = result.quiz.getLevels()
                chooseAdapter?.setLevels(convertLevels(mActivity.levels))
                chooseAdapter?.notifyDataSetChanged()
            }
            DialogFactory2.createReloadDialog(mActivity, this).show()
        } else if (!levelsBean.isIs_event() || eventBean.getAnswered() != eventBean.getTotal()) {
            // This path covers a level that is not a challenge, or a challenge short of its
            // target. Any dialog already shown for this answer suppresses the dialogs below.
            if (!levelsBean.isChallengeLevel() || eventBean.correct_num != eventBean.correct_answers_challenge_num) {
                // Any dialog already shown for this answer (anotherDialogShown) suppresses the life
                // and reward dialogs so two do not stack.
                if (anotherDialogShown) {
                    return
                }
                // Out of lives with refills possible, V1 shows the splash images dialog and V2 the
                // alternate one. Other versions show nothing, and each case returns.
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
                // With the doubled reward active, the special reward picture is cleared and V1
                // shows the double reward dialog. Other versions show nothing.
                if (mActivity.isDoubledReward) {
                    mActivity.specialRewardPic = ""
                    if (AppPrefs.isTreasureHuntV1(mActivity)) {
                        DialogFactory.createDoubleRewardDialog(mActivity, this).show()
                        return
                    }
                    return
                }
                return
            }
            // The challenge reached its target (correct_num equals the required number) before the
            // event ended. The levels are rebuilt and a retry is offered.
            mActivity.levels = result.quiz.getLevels()
            chooseAdapter?.setLevels(convertLevels(mActivity.levels))
            chooseAdapter?.notifyDataSetChanged()
            DialogFactory2.createRetryDialog(mActivity, this).show()
        } else {
            mActivity.levels = result.quiz.getLevels()
            chooseAdapter?.setLevels(convertLevels(mActivity.levels))
            chooseAdapter?.notifyDataSetChanged()
            DialogFactory2.createRetryDialog(mActivity, this).show()
        }
    }

    /**
     * Status 0 and 2 show the ad image, at full or half opacity in the row layout. Status 1 shows
     * the unlock image, with its picture set only outside the header layout. Status 3 shows the
     * open button image. Other statuses change nothing, and a missing treasure throws on !!.
     */
    private fun bindTreasureImages(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val btnLocked = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_open_image)
        val imageViewAd = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_image)
        val imageViewUnlock = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_quiz_image)

        when (treasure.status) {
            0 -> {
                imageViewUnlock?.visibility = View.INVISIBLE
                imageViewAd?.visibility = View.VISIBLE
                btnLocked?.visibility = View.INVISIBLE

                imageViewAd?.setImageResource(treasure.resId.image)
                // Only the row layout dims a waiting treasure. Other layouts keep the image's
                // current alpha.
                if (AppPrefs.isTreasureRowLayout(mActivity)) {
                    imageViewAd?.alpha = 1.0f
                }

            }
            2 -> {
                imageViewUnlock?.visibility = View.INVISIBLE
                imageViewAd?.visibility = View.VISIBLE
                btnLocked?.visibility = View.INVISIBLE

                imageViewAd?.setImageResource(treasure.resId.image)
                if (AppPrefs.isTreasureRowLayout(mActivity)) {
                    imageViewAd?.alpha = 0.5f
                }

            }
            1 -> {
                imageViewUnlock?.visibility = View.VISIBLE
                imageViewAd?.visibility = View.INVISIBLE
                btnLocked?.visibility = View.INVISIBLE

                // In the header layout the unlock image keeps whatever picture it already has.
                if (!AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    imageViewUnlock?.setImageResource(treasure.resId.image)
                }

            }
            3 -> {
                imageViewUnlock?.visibility = View.INVISIBLE
                imageViewAd?.visibility = View.INVISIBLE
                btnLocked?.visibility = View.VISIBLE

                btnLocked?.setImageResource(treasure.resId.image)
            }
        }
    }

    /**
     * Only status 1 shows the bar, with the quiz count toward the target and the treasure's own
     * progress drawable. Every other status hides it.
     */
    private fun updateTreasureProgress(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val progressBar = mTreasureContainers[index]?.findViewById<ProgressBar>(ViewIds.treasure_progress)

        if (treasure.status == 1) {
            progressBar?.max = treasure.unlock_quiz_target
            progressBar?.progress = treasure.unlock_quiz_count
            progressBar?.visibility = View.VISIBLE

            progressBar?.progressDrawable = mActivity.resources.getDrawable(treasure.resId.progressBar)
        } else {
            progressBar?.visibility = View.INVISIBLE

        }
    }

    /**
     * Refuses while a level is open, when the level is not playable, or when canStartLevel
     * refuses. canStartLevel is checked last because it may show the no-lives dialog.
     */
    private fun canPlayLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (enterFromPush) return false
        if (!bean.isPlayable()) return false
        if (!canStartLevel(bean)) return false
        return true
    }

    /**
     * Works in the header layout only. It shows the first unlockable treasure (or slot 2), a badge
     * when any treasure is complete, its count as "count/target", and the image and progress
     * drawable for type 0, 1 or 2.
     */
    private fun updateQuizHeader() {
        if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
            // Falls back to the slot at index 2 when no treasure is unlockable
            val treasureIndex = if (mActivity.getUnlockableTreasureIndex() != -1)
                mActivity.getUnlockableTreasureIndex() else 2
            // The chosen slot must hold a treasure, or !! throws.
            val treasure = mActivity.getTreasures()[treasureIndex]!!

            // The badge depends on whether any treasure is completed, not only the one shown.
            if (mActivity.getCompletedTreasure() != null) (findCachedViewById(ViewIds.quiz_header_badge) as ImageView?)?.visibility = View.VISIBLE
            else (findCachedViewById(ViewIds.quiz_header_badge) as ImageView?)?.visibility = View.GONE

            (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.max = treasure.unlock_quiz_target
            (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.progress = treasure.unlock_quiz_count

            (findCachedViewById(ViewIds.quiz_header_count_text) as TextView?)?.text = String.format("%d/%d", treasure.unlock_quiz_count, treasure.unlock_quiz_target)

            // Types other than 0 to 2 keep the previous image and drawable.
            when (treasure.type) {
                0 -> (findCachedViewById(ViewIds.quiz_header_treasure_image) as ImageView?)?.setImageResource(DrawableRes2.ic_header_treasure_type0)
                1 -> (findCachedViewById(ViewIds.quiz_header_treasure_image) as ImageView?)?.setImageResource(DrawableRes2.ic_header_treasure_type1)
                2 -> (findCachedViewById(ViewIds.quiz_header_treasure_image) as ImageView?)?.setImageResource(DrawableRes2.ic_header_treasure_type2)
            }

            when (treasure.type) {
                0 -> (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.progressDrawable = mActivity.resources.getDrawable(DrawableRes2.progress_header_treasure_type0)
                1 -> (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.progressDrawable = mActivity.resources.getDrawable(DrawableRes2.progress_header_treasure_type1)
                2 -> (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.progressDrawable = mActivity.resources.getDrawable(DrawableRes2.progress_header_treasure_type2)
            }
        }
    }

    /**
     * Linear search of levels. A level that is blocked or outside its time window is not in that
     * list, so its id returns null.
     */
    private fun findLevelById(id: Int): UserRegisterV4Result.QuizBean.LevelsBean? {
        for (bean in levels) {
            if (bean.id == id) return bean
        }
        return null
    }

    // Status 0 shows the total time, 1 the quiz progress, 2 a running countdown, 3 the open layout
    private fun updateTreasureStatus(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val textViewName = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_name_text)
        val textViewUnlockTime = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_quiz_count_text)
        val textViewTitle = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_quiz_target_text)
        val textViewRemainTime = mTreasureContainers[index]?.findViewById<TextView>(ViewIds.treasure_remain_time_text)
        val layoutRemainTime = mTreasureContainers[index]?.findViewById<ConstraintLayout>(ViewIds.treasure_open_layout)

        // The slot's old countdown is cancelled first, so one slot never has two timers writing to
        // its views.
        val timer = countDownTimers[index]
        timer?.cancel()

        layoutRemainTime?.visibility = View.GONE
        textViewName?.text = mActivity.resources.getString(treasure.resId.name)
        when (treasure.status) {
            0 -> {
                textViewUnlockTime?.visibility = View.INVISIBLE

                if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    textViewTitle?.visibility = View.INVISIBLE
                    textViewName?.visibility = View.INVISIBLE
                }

                textViewRemainTime?.visibility = View.VISIBLE
                // DateUtils.formatElapsedTime takes seconds. Example: 90 gives "01:30" and 3725
                // gives "1:02:05".
                textViewRemainTime?.text = DateUtils.formatElapsedTime(treasure.total_time)
            }
            2 -> {
                textViewUnlockTime?.visibility = View.INVISIBLE

                if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    textViewTitle?.visibility = View.INVISIBLE
                    textViewName?.visibility = View.INVISIBLE
                }

                textViewRemainTime?.visibility = View.VISIBLE
                if (treasure.remain_time != null) {
                    textViewRemainTime?.text = DateUtils.formatElapsedTime(treasure.remain_time!!)
                    // Remain_time is in seconds and ticks once a second. A null remain_time builds
                    // no timer. At its end the chest is complete (status 3) and its slot is bound
                    // again.
                    countDownTimers[index] = TreasureCountdownTimer(textViewRemainTime, treasure, this, index, treasure.remain_time!! * 1000).start()
                }
            }
            1 -> {
                textViewUnlockTime?.visibility = View.VISIBLE
                if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    textViewTitle?.visibility = View.VISIBLE
                    textViewName?.visibility = View.VISIBLE
                }

                textViewRemainTime?.visibility = View.INVISIBLE

                // Status 1 fills the count and target texts from string resources, e.g. a count of
                // 2 and a target of 5.
                textViewUnlockTime?.text = String.format(mActivity.getString(StringIds.quiz_fragment_quiz_count), treasure.unlock_quiz_count, treasure.unlock_quiz_target)
                textViewTitle?.text = String.format(mActivity.getString(StringIds.quiz_fragment_quiz_target), treasure.unlock_quiz_target)

            }
            // A ready chest shows only the open layout and hides the name, count, target and time
            // texts.
            3 -> {
                textViewName?.visibility = View.INVISIBLE
                textViewUnlockTime?.visibility = View.INVISIBLE
                textViewTitle?.visibility = View.INVISIBLE

                textViewRemainTime?.visibility = View.GONE
                layoutRemainTime?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The badge is visible only while the treasure has status 2. bindTreasure calls this in the
     * header layout only.
     */
    private fun updateTreasureBadge(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val imageView = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_badge)

        if (treasure.status == 2) {
            imageView?.visibility = View.VISIBLE

        } else {
            imageView?.visibility = View.GONE
        }
    }

    /**
     * Redraws one slot in a fixed order: background, badge (header layout only), images, status
     * texts and countdown, V2 label, then progress.
     */
    private fun bindTreasure(index: Int) {
        setTreasureImage(index)
        if (AppPrefs.isTreasureHeaderLayout(mActivity)) updateTreasureBadge(index)
        bindTreasureImages(index)
        updateTreasureStatus(index)
        updateTreasureLabel(index)
        updateTreasureProgress(index)
    }

    /**
     * With no treasures both layouts are hidden and nothing else runs. Otherwise the row or header
     * layout is shown, each present treasure is redrawn, and the animations and header are
     * refreshed.
     */
    private fun updateTreasures() {
        if (!mActivity.hasTreasures()) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.GONE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.GONE

            return
        }
        if (AppPrefs.isTreasureRowLayout(mActivity)) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.VISIBLE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.GONE

        } else if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.GONE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.VISIBLE

        }

        // Slots holding null are skipped, so a missing treasure leaves its slot as it was.
        var i = 0
        while (i < 3) {
            if (mActivity.getTreasures()[i] != null) bindTreasure(i)
            i += 1
        }
        updateTreasureAnimations()
        updateQuizHeader()
    }

    /**
     * Opens a level: marks the page as inside a level, stores the level and its event, refreshes
     * the tab bar and banners, saves it as the last level and resumes the ticker. A story
     * challenge level in the row layout gets its story helper, any other level clears it, and the
     * first question is loaded.
     */
    private fun loadLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        Log.d("QuizFragment", "loadLevel: level id = ${level.id}, name = ${level.name}")
        enterFromPush = true
        levelsBean = level
        val event = level.event
        eventBean = event

        mActivity.updateTabBarVisibility()
        updateBannerVisibility()
        updateTipVisibility()

        AppPrefs.setQuizLastLevelId(mActivity, level.id)

        resumeAnimator()

        if (answering) {
            analytics?.logEvent("enter_level_treasure_hint_text", Bundle())
        }
        // A story helper is built only for challenge levels with a story in the treasure row
        // layout. The header layout and levels without a story take the plain branch.
        if (levelsBean.isChallengeLevel() && levelsBean.event.hasStory() && AppPrefs.isTreasureRowLayout(
                mActivity
            )
        ) {
            Log.d("QuizFragment", "load challenge level, level id = ${level.id}, type = ${eventBean.correct_answers_challenge_story_type}")

            // A user who is not already on-going in the event starts with zero answered and zero
            // correct.
            if (!eventBean.isUserOnGoing()) {
                eventBean.correct_num = 0
                eventBean.setAnswered(0)
            }
            resetQuizViews()

            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.removeAllViews()
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.visibility = View.VISIBLE

            // Story type 1 uses ShowerView and type 2 KenkenProgress, each starting from the
            // current correct count toward the target. Any other type leaves actionDialog as it
            // was.
            if (eventBean.correct_answers_challenge_story_type == 1) {
                actionDialog = ShowerView(
                    mActivity,
                    eventBean.correct_num,
                    eventBean.correct_answers_challenge_num,
                    eventBean.correct_answers_challenge_bonus_entry
                )

                (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.addView(actionDialog?.getView())
            } else if (eventBean.correct_answers_challenge_story_type == 2) {
                actionDialog = KenkenProgress(
                    mActivity,
                    eventBean.correct_num,
                    eventBean.correct_answers_challenge_num,
                    eventBean.correct_answers_challenge_bonus_entry
                )

                (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.addView(actionDialog?.getView())
            }
        } else {
            // Without a helper, processQuizAnswerResult goes straight to the spin wheel or the
            // dialogs.
            actionDialog = null
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.removeAllViews()
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.visibility = View.GONE
        }

        // loadProblem returns at once while answerLocked is set, so a level opened during a fetch
        // waits for the unlock.
        loadProblem()
    }

    /**
     * One-shot timer: after millis it shows the quiz_timer_finished toast unless cancelAutoTimer
     * stops it first. fetchQuestion and submitAnswer both arm it with 5000.
     */
    private fun startCountDown(millis: Int) {
        autoTimer = object : CountDownTimer(millis.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                Toast.makeText(getActivityOf(this@QuizFragment), StringIds.quiz_timer_finished, Toast.LENGTH_LONG).show()
            }
        }.start()
    }

    /**
     * Shows the nav container and binds top, info, hint and, on tablets, the two balance icons.
     */
    private fun setupButtons() {
        findCachedViewById(R.id.navContainer)?.visibility = View.VISIBLE
        // Top leaves a level from its first question on, not only after an answer.
        bindTopButton()
        // Without user data the info tap does nothing. In quiz mode with a dollar balance of
        // exactly 0 it shows the intro dialog, otherwise the current level's info.
        findCachedViewById(R.id.infoButton)?.setOnClickListener {
            if (mActivity.userData == null) return@setOnClickListener
            if (AppPrefs.isQuizMode(mActivity) && AppPrefs.getQuizDollar(mActivity) == 0.0f) {
                DialogFactory2.createIntroDialog(mActivity).show()
            } else {
                DialogFactory.createLevelInfoDialog(mActivity, levelsBean).show()
            }
        }
        // The hint works only on an attached fragment, after the current question has been
        // answered, and while shouldShowRewardedAd allows it.
        findCachedViewById(R.id.hintButton)?.setOnClickListener {
            if (!isAdded) return@setOnClickListener
            if (!dialogShown) return@setOnClickListener
            if (!shouldShowRewardedAd()) return@setOnClickListener
            if (AppPrefs.isHintMode(mActivity)) {
                showHintDialog()
            } else if (AppPrefs.isQuizMode(mActivity)) {
                showHintDialog()
            } else if (AppPrefs.isQuizMode(mActivity)) {
                showHintDialog()
            }
        }

        // On tablets the coins icon opens the rule dialog for the next treasure, and does nothing
        // when there is none.
        if (ViewUtils.isTablet(mActivity)) {
            findCachedViewById(R.id.coinsIcon)?.setOnClickListener {
                val nextIndex = mActivity.getNextTreasureIndex()
                if (nextIndex != -1) DialogFactory2.createTreasureRuleDialog(mActivity, nextIndex).show()
            }
        }

        if (ViewUtils.isTablet(mActivity)) {
            findCachedViewById(R.id.gameCoinIcon)?.setOnClickListener { onHelpClick(this, it) }
        }
    }

    /**
     * Fetches the next question, first letting a ready web-based rewarded video play. On success
     * the page is locked and busy, the header and lives are refreshed, and the question is fetched
     * unless an interstitial is shown in its place.
     */
    private fun loadProblem() {
        Log.d("QuizFragment", "loadProblem")
        if (answerLocked) return

        lifecycleScope.launch {
            // Without a ready web video the result is NO_RV_READY, the only case below that allows
            // an interstitial.
            val result = if (BelmeFenManager.isWebBasedRvReady()) {
                mActivity.titleContainer.watchRvAndProceed()
            } else {
                WatchRvResult.NO_RV_READY
            }

            // When the ad step does not allow going on, nothing is fetched, and the page returns
            // to the level list unless adShown is set.
            if (!result.allowed) {
                if (!isRunning(this@QuizFragment)) {
                    resetProblem()
                }
                return@launch
            }

            // A watched video counts as an ad shown and restarts the ad period count. A wait that
            // timed out is recorded as a failure and keeps the count.
            when (result) {
                WatchRvResult.WATCH_RV_ALLOWED -> {
                    BelmeFenManager.adsData.recordInterstitialResult(true)
                    answerCount = 0
                }
                WatchRvResult.WAIT_TIMEOUT_ALLOWED -> {
                    BelmeFenManager.adsData.recordInterstitialResult(false)
                }
                else -> {
                }
            }

            // The lock makes further loadProblem and selectDialogToShow calls return until an
            // answer or resetProblem clears it.
            setAnswerLocked(true)
            mActivity.setBusy(true)
            updateQuizHeader()
            refreshLifeViews()

            // Without a ready rewarded video the question is fetched only when no interstitial is shown
            // (else onInterstitialDismissed fetches it)
            if (!(result == WatchRvResult.NO_RV_READY && tryShowInterstitial())) {
                fetchQuestion()
            }
        }
    }

    /**
     * Asks QuizStartControl for a question of the open level with the current start type.
     * resetQuizViews is the start task and resetQuizState the end task, and the 5 s toast is armed
     * until the reply cancels it.
     */
    private fun fetchQuestion() {
        Log.d("QuizFragment", "get question from server, level id = ${levelsBean.id}")
        val onStart = Task { resetQuizViews() }
        val onEnd = Task { resetQuizState() }

        startCountDown(5000)
        QuizStartControl.start(this, mActivity.retrofit, onStart, onEnd, levelsBean.id, startCallback)
    }

    /**
     * Returns the page to the level list. It leaves the level, clears the answer flags and timer,
     * resets the activity's main page and drops the story helper and its dialog views. It then
     * shows the levels and refreshes the ticker pause, treasure hint, banners and lives.
     */
    fun resetProblem() {
        Log.d("QuizFragment", "on back problem")
        enterFromPush = false
        answerLocked = false
        // Clears the answered flag so the next question's answer is taken.
        dialogShown = false
        answerTimer?.cancel()
        adShown = false

        // The activity's main page is reset before the views here change. startLevel resets it
        // again before opening a level.
        mActivity.resetMainPage()

        actionDialog = null

        (findCachedViewById(R.id.dialogContainer) as FrameLayout?)?.removeAllViews()
        findCachedViewById(R.id.dialogOverlay)?.visibility = View.GONE
        findCachedViewById(R.id.choicesLayout)?.visibility = View.GONE

        findCachedViewById(R.id.levelsLayout)?.visibility = View.VISIBLE
        // pauseAnimator pauses the ticker only while isReady is set.
        pauseAnimator()
        showTreasureHint()
        updateCombatBanner()
        updateBannerVisibility()
        updateTipVisibility()
        refreshLifeViews()
        canShowRewardPromo()
    }

    /**
     * Continues loadProblem after an interstitial: it fetches the question and restarts the ad
     * period count.
     */
    fun onInterstitialDismissed(amount: Float) {
        Log.d("QuizFragment", "onInterstitialDismissed")
        fetchQuestion()
        answerCount = 0
    }

    /**
     * Intro level only. It logs an event named after the answered count, e.g.
     * answer_newbie_quiz_3, plus completion events once answered equals total.
     */
    private fun reportNewbieQuizProgress() {
        if (levelsBean.name != "New User Intro") return
        mActivity.logEvent("answer_newbie_quiz_${eventBean.answered}", Bundle())
        if (eventBean.answered == eventBean.total) {
            mActivity.logEvent("uac_complete_newbie_quiz", Bundle())
            mActivity.logFacebookEvent("fb_mobile_tutorial_completion", Bundle())
        }
    }

    fun refreshAdapter() {
        adapter?.notifyDataSetChanged()
    }

    /**
     * A rank change of 0 or below means moving up. Example: -3 formats the "up" text with 3, 0
     * formats "up" with 0, and 4 formats the "down" text with 4.
     */
    fun getRankChangeText(scoreChange: Int): String {
        return if (scoreChange <= 0) {
            String.format(Locale.getDefault(), mActivity.getString(R.string.text_problem_page_rank_up), -scoreChange)
        } else {
            String.format(Locale.getDefault(), mActivity.getString(R.string.text_problem_page_rank_down), scoreChange)
        }
    }

    /**
     * Zero and gains use the "up" text. A loss uses the "down" text with the absolute value, e.g.
     * -15 gives 15.
     */
    fun getScoreText(userScoreChange: Int): String {
        return if (userScoreChange >= 0) {
            String.format(Locale.getDefault(), mActivity.getString(R.string.text_problem_page_score_up), userScoreChange)
        } else {
            String.format(Locale.getDefault(), mActivity.getString(R.string.text_problem_page_score_down), -userScoreChange)
        }
    }

    /**
     * Shows the slot machine toast only when correct is true, then runs the dialog chain and
     * rebinds the refresh button.
     */
    fun applyResult(correct: Boolean, coinsAwarded: Int, userScoreChange: Int, admin: Int) {
        showSlotMachineToast(correct, coinsAwarded, userScoreChange, admin)

        selectDialogToShow()

        setupSoundButton()
    }

    /**
     * With sound on, the click sound plays only while the current question is unanswered. With
     * sound off the player is recreated instead, so nothing is heard.
     */
    fun handleReturn() {
        if (AppPrefs.isSoundOn(mActivity)) {
            if (!dialogShown) {
                playClickSound()
            }
        } else {
            resetSound()
        }
    }

    /**
     * adsFreeLeft holds the intro level id. 0 means none was seen, and otherwise the level must
     * also be in the open level list.
     */
    fun hasCurrentLevel() : Boolean {
        if (adsFreeLeft == 0) return false
        return findLevelById(adsFreeLeft) != null
    }

    /**
     * Redraws one treasure slot and then the shared animations and the header.
     */
    fun setupLevel(index: Int) {
        bindTreasure(index)
        updateTreasureAnimations()
        updateQuizHeader()
    }

    /**
     * Copies the list, records the daily quiz id and whether the intro is finished (event status
     * 2), then sorts the copy by order, ascending. Example: orders [3, 1, 2] give [1, 2, 3]. The
     * input list is not reordered.
     */
    fun sortLevels(list : ArrayList<LevelsBean>): ArrayList<LevelsBean> {
        val sortLevels = ArrayList<LevelsBean>()
        for (bean in list) {
            sortLevels.add(bean)
            if (bean.is_daily_quiz) {
                dailyQuizId = bean.id
            }
            if (bean.name == "New User Intro" && bean.event.status == 2) {
                introDone = true
            }
        }

        // Bubble sort with adjacent swaps only on a strict greater-than, so levels with equal
        // order keep their relative order. An empty list does no passes.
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

    /**
     * Flies icons from near the screen centre to the balance icons. Each positive gain kind adds
     * 20 icons: coins to the coins icon, the second kind to the game coin icon and the third to
     * the info button. When all land, the container is cleared.
     */
    fun animateCoinCollected(gainCoins: Int, gainLuckyCoins: Int, gainQuiz: Float) {
        Log.d("QuizFragment", "animate coin collected")

        if (!isVisible) {
            return
        }

        // No flight while the activity is busy. loadProblem sets busy before each fetch.
        if (mActivity.isBusy) {
            return
        }

        // A negative gain or all-zero gains abort. Example: in refreshAfterUpdate a stored coin
        // balance below the last shown one gives a negative difference, so nothing flies.
        if (gainCoins < 0 || gainLuckyCoins < 0 ||
            gainQuiz < 0 || (gainCoins + gainLuckyCoins + gainQuiz == 0f)
        ) return

        // Each kind of gain shows 20 flying icons
        val coinCount = if (gainCoins > 0) 20 else 0
        val luckyCoinCount = if (gainLuckyCoins > 0) 20 else 0
        val quizCount = if (gainQuiz > 0) 20 else 0
        findCachedViewById(R.id.coinsEarnedContainer)?.visibility = View.VISIBLE

        val animatorSet = AnimatorSet()

        val coinsTarget: Pair<Float, Float> = ViewUtils.getRelativePosition(findCachedViewById(R.id.coinsIcon) as ImageView?, findCachedViewById(R.id.mainContainer) as RelativeLayout?)

        val gameCoinTarget: Pair<Float, Float> = ViewUtils.getRelativePosition(findCachedViewById(R.id.gameCoinIcon) as ImageView?, findCachedViewById(R.id.mainContainer) as RelativeLayout?)

        val infoTarget: Pair<Float, Float> = ViewUtils.getRelativePosition(findCachedViewById(R.id.infoButton) as ImageView?, findCachedViewById(R.id.mainContainer) as RelativeLayout?)

        // Index ranges in the loop are [0, coinCount) for coins, [coinCount, luckyCoinEnd) for
        // lucky coins and [luckyCoinEnd, iconCount) for quiz gains. A zero count makes its range
        // empty.
        val luckyCoinEnd = coinCount + luckyCoinCount
        val iconCount = quizCount + luckyCoinEnd

        // Example: coins 50, second kind 0 and third 1.5 give 40 icons. Indices 0 to 19 are coins
        // and 20 to 39 trophies, because luckyCoinEnd equals coinCount when the second kind is 0.
        for (i in 0 until iconCount) {
            val imageView = ImageView(mActivity)
            // Lucky-coin icons (indices coinCount until luckyCoinEnd) are 40dp wide; coin and quiz
            // icons are 30dp. All icons are 30dp tall.
            val iconWidth = if (i < coinCount || i >= luckyCoinEnd) 30.0f else 40.0f
            imageView.layoutParams = ConstraintLayout.LayoutParams(ViewUtils.dpToPx(mActivity, iconWidth).toInt(), ViewUtils.dpToPx(mActivity, 30.0f).toInt())

            // Select icon for all sorts of gains
            if (i in 0 until coinCount) {
                imageView.setImageResource(R.drawable.coin)
            } else if (i in coinCount until luckyCoinEnd) {
                imageView.setImageResource(R.drawable.dollar_coin)
            } else {
                Picasso.get().load(R.drawable.trophy).fit().into(imageView)
            }

            val destination: Pair<Float, Float> = when {
                // Coins fly to the coins icon
                i < coinCount -> coinsTarget
                // Lucky coins fly to the game coin icon
                i < luckyCoinEnd -> gameCoinTarget
                // Quiz gains fly to the info button
                else -> infoTarget
            }

            // Every icon starts from the position given by computeCellSize()
            val startPosition = computeCellSize()
            imageView.x = startPosition.first.toFloat()
            imageView.y = startPosition.second.toFloat()
            (findCachedViewById(R.id.coinsEarnedContainer) as ConstraintLayout?)?.addView(imageView)
            imageView.alpha = 0.0f
            // Delays spread the pop-ins over 500 ms and wrap around. With 40 icons the delay is (i
            // × 1000 / 40) % 500 = 25i % 500, so icons 0 to 19 and 20 to 39 both step from 0 to
            // 475 ms.
            val delay = i * 500L * 2 / iconCount % 500

            imageView.visibility = View.VISIBLE
            // Each icon gets its own played flag, shared only with its own end listener.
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
                    // Flight time in ms is |x| + |y| of the start point. Example: a start at (500,
                    // 900) flies for 1400 ms, starting 100 ms after the pop-in delay. Y first dips
                    // 20 px, then goes to the target.
                    duration = (abs(imageView.x) + abs(imageView.y)).toLong()
                    interpolator = AccelerateInterpolator()
                    startDelay = delay + 100
                },
                ObjectAnimator.ofFloat(imageView, "translationY", imageView.y, imageView.y + 20, destination.second).apply {
                    duration = (abs(imageView.x) + abs(imageView.y)).toLong()
                    interpolator = AccelerateInterpolator()
                    startDelay = delay + 100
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

            // At the end of the whole set the container is hidden and emptied, so the next call
            // does not start with old icons.
            override fun onAnimationEnd(animator: Animator) {
                findCachedViewById(R.id.coinsEarnedContainer)?.visibility = View.INVISIBLE
                (findCachedViewById(R.id.coinsEarnedContainer) as ConstraintLayout?)?.removeAllViews()
            }
        })

        // coinsLeft is hidden while the icons fly and is not shown again here.
        findCachedViewById(R.id.coinsLeft)?.visibility = View.INVISIBLE
        animatorSet.start()
    }

    /**
     * Stops timeoutTimer and drops it, so a later cancel finds null. onPause calls this.
     */
    fun cancelTimer() {
        timeoutTimer?.cancel()
        timeoutTimer = null
    }

    /**
     * On "SUCCESS" the new coin, gem and dollar balances are stored and redrawn without animation.
     * Any other status shows the failure toast and stores nothing.
     */
    fun processCashOut(result: CashOutResult) {
        if (result.status == "SUCCESS") {
            AppPrefs.setQuizCoin(mActivity, result.quiz_items.coin)
            AppPrefs.setQuizGem(mActivity, result.quiz_items.gem)
            AppPrefs.setQuizDollar(mActivity, result.quiz_items.dollar)
            showCoins()
            showGems()
            showDollars()
        } else {
            Toast.makeText(activity, getString(StringIds.cash_out_failed), Toast.LENGTH_SHORT).show()
        }
    }

    // ---------- UI / Click ----------
    // 統一的點擊監聽器設置函數
    // [ Quiz ]
    fun setupClickListeners() {
        // The transfer panel slides by 72 dp over 600 ms. When it is shifted down it slides back
        // to 0, and otherwise it slides down to 72 dp. The start listeners get this fragment to
        // show or hide related content.
        view?.findViewById<ConstraintLayout>(ViewIds.transfer_dialog_layout)?.let { imageView ->
            imageView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    Log.d("QuizFragment", "TransferDialog clicked")
                    val displacement = ViewUtils.dpToPx(mActivity, 72f)
                    // The test uses the panel's current translationY, so a tap during a slide
                    // decides by where the panel is right now.
                    if (imageView.translationY > 0) {
                        val showDialog = ObjectAnimator.ofFloat(view, "translationY", displacement, 0f)
                        showDialog.duration = 600 // 設置動畫持續時間
                        showDialog.addListener(ShowOnStartAnimatorListener(this@QuizFragment))
                        showDialog.start() // 開始動畫
                    } else {
                        val hideDialog = ObjectAnimator.ofFloat(view, "translationY", 0f, displacement)
                        hideDialog.duration = 600 // 設置動畫持續時間
                        hideDialog.addListener(HideOnStartAnimatorListener(this@QuizFragment))
                        hideDialog.start() // 開始動畫
                    }
                }
            })
        }
        // A tap on the dollar total opens the minimum cash-out dialog.
        view?.findViewById<ConstraintLayout>(R.id.c_total_gota)?.setOnClickListener {
            DialogFactory.createMinimumCashOutDialog(mActivity, this).show()
        }
        // 目標遊戲圖鑑 點撃
        view?.findViewById<ConstraintLayout>(ViewIds.target_game_layout)?.let { imageView ->
            imageView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    // Without a target package name the tap is only logged. Otherwise the target
                    // app is launched when isAppInstalled reports it, or its store page opens with
                    // an organic UTM value.
                    val packageName = AppPrefs.getTargetPackageName(mActivity)
                    if (packageName == null) {
                        Log.e("QuizFragment", "No target package name.")
                    } else if (mActivity.isAppInstalled(packageName, 783)) {
                        mActivity.launchApp(packageName)
                    } else {
                        mActivity.openInStore(packageName, DeviceInfo.organicUtm(mActivity))
                    }
                }
            })
        }
        // 初始化轉帳彈窗狀態
        updateTransferDialogVisibility()
    }

    // [ 答案選單 ]
    fun processQuizAnswerResult(result: QuizAnswerResult) {
        // Applies an answer reply. It stores the reply, updates the event, balances, daily quiz
        // and treasures, queues news, plays the coin flight on a right answer, shows the result
        // panel and counts the answer. Then it goes to the spin wheel or dialogs, or waits on the
        // story helper.
        Log.d("QuizFragment", "process quiz answer result, result status = ${result.status}")
        mAnswerResult = result
        // The level bean and the field both take the reply's event, so the counter, the story
        // helper and selectDialogToShow read the updated answered and correct counts.
        result.level.event.let {
            // 更新當前等級數據
            levelsBean.event = it
            // 更新 EventBean
            eventBean = it
        }
        // The reply arrived, so the 5 s "timer finished" toast armed by submitAnswer is cancelled.
        cancelAutoTimer()

        applyQuizResult(result.quiz)
        mActivity.dailyQuiz = result.quiz.daily_quiz
        // 答案累計
        answerCount++
        if (result.is_correct_answer) correctAnswerCount++
        mActivity.setTreasures(result.quiz.treasure_chest)
        // Treasures are replaced by the reply's list before the slots are redrawn, so countdowns
        // restart from the new remain times.
        updateTreasures()

        // News from the reply is queued. Whether a ticker starts depends on tickerRunning below.
        newsTicker!!.addNews(result.news_ticker?.news)

        // 金幣動畫
        if (mAnswerResult.is_correct_answer && AppPrefs.getEnableCollectionAnimation(mActivity) == 1) {
            // The flight uses the reply's coin and gem gains and no dollar gain, and only on a
            // right answer with the collection animation enabled (value 1).
            animateCoinCollected(result.coin_got, result.gem_got, 0f)
        }
        // Runs after the treasures are updated, so the daily reward bar in the result panel shows
        // the new count.
        showAnswerResult()
        // The lifetime problem count rises by one per answer. canShowInterstitial skips ads while
        // it is 0, so the first question a user ever loads gets no interstitial.
        AppPrefs.setQuizNumberOfProblem(
            mActivity,
            AppPrefs.getQuizNumberOfProblem(context) + 1
        )

        // A running ticker takes the queued news itself when its current item ends.
        if (!tickerRunning && newsTicker!!.hasUnBroadcastNews()) {
            startNewsTicker()
        }

        // 完成 1 會籍解題數任務 (重複)
        analytics?.logEvent("uac_complete_problem", Bundle())
        // The same completion event is sent both to Firebase and through the activity's own event
        // logger.
        mActivity.logFacebookEvent("uac_complete_problem", Bundle())

        // 完成 會籍解題數任務 ( 每日 每20次 ，最多100次 )
        AppPrefs.setTodayProblemCompleteTimes(mActivity, AppPrefs.getTodayProblemCompleteTimes(mActivity) + 1)
        val todayProblemCompleteTimes = AppPrefs.getTodayProblemCompleteTimes(mActivity)
        // 完成 會籍解題數任務 ( 總共 每50次 ，最多500次 )
        AppPrefs.setTotalProblemCompleteTimes(mActivity, AppPrefs.getTotalProblemCompleteTimes(mActivity) + 1)
        val totalProblemCompleteTimes = AppPrefs.getTotalProblemCompleteTimes(mActivity)

        // Milestones: today's count at 20, 40 and so on up to 100, the total at 50, 100 and so on
        // up to 500, and the total again at 100, 200 and 300 for the activity's logger.
        if (todayProblemCompleteTimes % 20 == 0 && todayProblemCompleteTimes <= 100) {
            analytics?.logEvent("uac_today_complete_problem_$todayProblemCompleteTimes", Bundle())
        }
        if (totalProblemCompleteTimes % 50 == 0 && totalProblemCompleteTimes <= 500) {
            analytics?.logEvent("uac_total_complete_problem_$totalProblemCompleteTimes", Bundle())
        }
        if (totalProblemCompleteTimes % 100 == 0 && totalProblemCompleteTimes <= 300) {
            mActivity.logFacebookEvent("uac_total_complete_problem_$totalProblemCompleteTimes", Bundle())
        }
        reportNewbieQuizProgress()

        // 非新手引導且類型不同的關卡才顯示對應按鈕
        if ( levelsBean.level_type != bonusLevelType && levelsBean.name != "New User Intro") {
            // Outside bonus levels and the intro, the help button appears after an answer and
            // opens the answer-reward dialog.
            requireView().findViewById<ImageView>(ViewIds.help_button).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.help_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onHelpClick(this@QuizFragment, view!!)
                }
            })
        }
        // Only daily quiz questions get here (correctCount is the question's level_id). The day's
        // gem and coin totals start again when the stored date differs from the daily quiz date,
        // then add this reply's gains.
        if (correctCount == dailyQuizId) {
            // 重置每日累計
            if (AppPrefs.getQuizContinueLoginDate(mActivity) != mActivity.dailyQuiz.date) {
                // The stored date is replaced first, so the zeroing happens once per daily quiz
                // date.
                AppPrefs.setQuizContinueLoginDate(mActivity, mActivity.dailyQuiz.date)
                AppPrefs.setQuizContinueLoginDailyCoin(mActivity, 0)
                AppPrefs.setQuizContinueLoginDailyGem(mActivity, 0)
            }

            // 更新累計
            AppPrefs.setQuizContinueLoginDailyGem(mActivity, AppPrefs.getQuizContinueLoginDailyGem(mActivity) + result.gem_got)
            AppPrefs.setQuizContinueLoginDailyCoin(mActivity, AppPrefs.getQuizContinueLoginDailyCoin(mActivity) + result.coin_got)
            // On the last daily question the completion is logged and the activity's levels and
            // daily quiz are replaced from the reply before the choose list is rebuilt.
            if (mActivity.dailyQuiz.answered == mActivity.dailyQuiz.total) {
                if (chooseAdapter != null) {
                    chooseAdapter!!.setLevels(convertLevels(mActivity.levels))
                }

                // 完成 會籍解題數任務 ( 每日 ， 重複 )
                analytics?.logEvent("complete_daily_quiz", Bundle())

                mActivity.levels = result.quiz.levels
                mActivity.dailyQuiz = result.quiz.daily_quiz

                if (chooseAdapter != null) {
                    chooseAdapter!!.setLevels(convertLevels(mActivity.levels))
                }
                chooseAdapter?.notifyDataSetChanged()
            }
        }
        // The recommended game from the reply is stored in DeviceInfo for other screens.
        DeviceInfo.currentGame = result.recommendedGame

        // The story helper is enabled only when the answer counted: in action point mode 1, on a
        // level that needs no life, or when a life was spent.
        if (actionDialog != null) {
            actionDialog!!.setEnabled(AppPrefs.getActionPointMode(mActivity) == 1 || !levelsBean.isLifeNeeded(mActivity) || result.chance_cost > 0)
        }
        // Without a story helper the next button shows, and the back button does too unless
        // isBackButtonHidden.
        if (actionDialog == null) {
            view?.findViewById<ImageView>(ViewIds.next_button)?.visibility = View.VISIBLE
            // The intro level can keep its back button hidden under remote config.
            if (!isBackButtonHidden()) {
                view?.findViewById<ImageView>(ViewIds.back_button)?.visibility = View.VISIBLE
            }

            // A spin wheel in the reply is built now and opened 800 ms later, and the dialog chain
            // is skipped for this answer. Without one, the dialogs follow at once.
            if (mAnswerResult.spin_wheel.show) {
                // Pending 問答結果
                pendingSpinWheel = SpinWheelFragment.create(
                    mAnswerResult.spin_wheel.wheel,
                    mAnswerResult.gem_got
                )
                Handler().postDelayed({
                    // 切換頁面
                    mActivity.setFragment(pendingSpinWheel)
                }, 800) // 延遲0.8秒
            } else {
                selectDialogToShow()
                setupSoundButton()
            }
        } else {
            // The helper moves to the new correct count and reports back. NONE continues like the
            // no-helper case, LEAVE returns to the list, and RETRY zeroes the event and starts the
            // level again.
            actionDialog!!.updateProgress(eventBean.correct_num) { result1 ->
                when (result1) {
                    AnimationHelper.StageResult.NONE -> {
                        view?.findViewById<ImageView>(ViewIds.next_button)?.visibility = View.VISIBLE
                        if (!isBackButtonHidden()) {
                            view?.findViewById<ImageView>(ViewIds.back_button)?.visibility = View.VISIBLE
                        }

                        if (mAnswerResult.spin_wheel.show) {
                            // Pending 問答結果
                            pendingSpinWheel = SpinWheelFragment.create(mAnswerResult.spin_wheel.wheel, mAnswerResult.gem_got)
                            Handler().postDelayed({
                                // 切換頁面
                                mActivity.setFragment(pendingSpinWheel)
                            }, 800)  // 延遲800ms
                        } else {
                            selectDialogToShow()
                            setupSoundButton()
                        }
                    }

                    AnimationHelper.StageResult.LEAVE -> resetProblem()
                    // The retry clears enterFromPush first, because canPlayLevel refuses while a
                    // level counts as open.
                    AnimationHelper.StageResult.RETRY -> {
                        setEnterFromPush(false)
                        levelsBean.event.correct_num = 0
                        levelsBean.event.setAnswered(0)
                        startLevel(levelsBean)
                    }

                    else -> {}
                }
            }
        }
    }

    // [ 廣告影片回呼結果 ]
    fun processQuizGetRewardResult(result: QuizGetRewardResult) {
        // Handles the reply to a reward claim. Only "SUCCESS" acts: the refill count and balances
        // are stored, then MainPageV4Activity.rewardVideoType picks the effect. Types not listed
        // below only store the balances.
        Log.d("QuizFragment", "processQuizGetRewardResult, ${result.status}")

        // Any other status changes nothing, not even the stored balances.
        if (result.status == "SUCCESS") {
            AppPrefs.setRemainRefillChancesCount(mActivity, result.quiz.remain_refill_chances_count)

            applyQuizResult(result.quiz)
            mActivity.dailyQuiz = result.quiz.daily_quiz
            // Type 0 shows a toast, 1 the daily reward (with the 2X buff when it is doubled in the
            // two apps), 2 the 2X buff, 3 ads-free uses, 4 the wheel spin, 6 the daily quiz and
            // 10006 the lucky wheel data.
            when (MainPageV4Activity.rewardVideoType) {
                0 -> Toast.makeText(mActivity, StringIds.quiz_answer_complete, Toast.LENGTH_SHORT).show()
                // 領取每日獎勵
                1 -> {
                    // 2X 已啟動
                    if ((AppPrefs.isAnyQuizApp(mActivity) || AppPrefs.isLuckyQuizUsApp(mActivity)) && result.quiz.double_reward.isIs_doubled) {
                        AppPrefs.setQuizDoubleRewardBuff(mActivity, result.quiz.double_reward.remain_time)
                        showTreasureOpenAnimation()
                    }
                    QuizDialogs.factory.createCountDialog(
                        mActivity,
                        AppPrefs.getQuizContinueLoginDailyGem(mActivity)
                    ).show()
                    Toast.makeText(mActivity, StringIds.daily_reward_received, Toast.LENGTH_SHORT).show()
                }
                // 領取 2X
                2 -> {
                    // 更新 2X 時間
                    AppPrefs.setQuizDoubleRewardBuff(mActivity, result.quiz.double_reward.remain_time)
                    showTreasureOpenAnimation()
                    mActivity.switchToQuizTab()
                    if (AppPrefs.isAnyQuizApp(mActivity)) {
                        DialogFactory.createCloseOnlyDialog(mActivity).show()
                    }
                }
                // 領取免廣告機會
                3 -> {
                    AppPrefs.setAdsFreeNum(mActivity, result.quiz.ads_free_num)
                    AppPrefs.setAdsFreeTotal(mActivity, result.quiz.ads_free_num)
                    Toast.makeText(mActivity, String.format(mActivity.getString(StringIds.ads_free_and_double_reward_get), result.quiz.ads_free_num), Toast.LENGTH_SHORT).show()
                }

                // 轉輪
                4 -> {
                    // Type 4 needs spin_wheel in the reply (!! throws otherwise) with at least two
                    // won items. It spins the wheel prepared by processQuizAnswerResult.
                    pendingSpinWheel.startSpin(
                        result.spin_wheel!!.spin_wheel_item_won[0],
                        result.spin_wheel!!.spin_wheel_item_won[1],
                        result.spin_wheel!!.multipliedGemNum
                    )
                }
                // Type 6 starts the daily quiz by its id. Nothing starts when the id is not in the
                // open level list.
                6 -> {
                    startLevelById(dailyQuizId)
                }
                // The wheel counts and items are stored on the activity before the lucky wheel
                // fragment, found by its tag, gets the reply. If that fragment is not present,
                // only the stored values change.
                10006 -> {
                    mActivity.rewardedWheelCountDaily = result.quiz.rewarded_video_wheel_count_daily
                    mActivity.rewardedWheelLeft = result.quiz.rewarded_video_wheel_left
                    mActivity.rewardedWheelItems = result.quiz.rewarded_video_wheel_items
                    mActivity.hasPendingRequest = result.quiz.rewarded_video_wheel_never_spun
                    // LuckyWheelFragment 內部處理結果
                    val fragment = mActivity
                        .supportFragmentManager
                        .findFragmentByTag("LuckyWheelFragment")
                    (fragment as? LuckyWheelFragment)?.onRewardResult(result)
                }
            }
        }
    }

    // Create localized string for UI
    fun getQuickResponseLabel(choiceStr: String): String {
        // Maps the ten colours of colorList, plus #000000, to localised colour names by exact,
        // case-sensitive match. Any other string, including normal answer text, is returned
        // unchanged.
        return when (choiceStr) {
            "#000000" -> getString(StringIds.quiz_quick_response_black)
            "#0080FF" -> getString(StringIds.quiz_quick_response_blue)
            "#73BF00" -> getString(StringIds.quiz_quick_response_green)
            "#8F4586" -> getString(StringIds.quiz_quick_response_purple)
            "#9D9D9D" -> getString(StringIds.quiz_quick_response_gray)
            "#B18906" -> getString(StringIds.quiz_quick_response_brown)
            "#EA0000" -> getString(StringIds.quiz_quick_response_red)
            "#FF60AF" -> getString(StringIds.quiz_quick_response_pink)
            "#FF8000" -> getString(StringIds.quiz_quick_response_orange)
            "#FFDC35" -> getString(StringIds.quiz_quick_response_yellow)
            "#FFFFFF" -> getString(StringIds.quiz_quick_response_white)
            else -> choiceStr
        }
    }

    /**
     * Process quiz start result
     * */
    fun processQuizStartResult(result: QuizStartResult) {
        // Applies a question reply. It stores the event and question ids, derives the correct
        // index, shows the ads-free counter, lays out the page and then fills the question: text
        // levels at once, and bonus levels with a picture, a coloured grid or plain text, followed
        // by a 1.5 s lead-in before bindQuestion.
        Log.d("QuizFragment", "process quiz start result, result status = " + result.status
                + ", story type = " + result.level.event.correct_answers_challenge_story_type)

        // A reply for a level other than the open one is dropped and changes nothing.
        if (result.level_id != levelsBean.id) {
            return
        }

        // The reply arrived, so the 5 s "timer finished" toast armed by fetchQuestion is
        // cancelled.
        cancelAutoTimer()

        // The event is replaced before applyLevelLayout, so the counter shows the server's
        // answered count.
        levelsBean.event = result.level.event
        eventBean = result.level.event
        gameStep = result.question_id
        correctCount = result.level_id
        // The correct index is not sent directly but derived from three numbers. It must land in
        // 0..3, because bindQuestion and the grids index the four choices with it.
        choiceIndex = result.serial_num - result.question_id - result.level_id
        // The ads-free count is stored from each question reply before it is read back for the
        // counter.
        AppPrefs.setAdsFreeNum(mActivity, result.quiz.ads_free_num)

        val adsFreeUse = AppPrefs.getAdsFreeNum(mActivity)
        val adsFreeTotal = AppPrefs.getAdsFreeTotal(mActivity)

        // With ads-free uses left the counter shows "left/total". With none left its visibility
        // stays as it was.
        if (adsFreeUse > 0) {
            (findCachedViewById(ViewIds.ads_free_num) as TextView?)?.run {
                visibility = View.VISIBLE
            }
            (findCachedViewById(ViewIds.ads_free_num) as TextView?)?.run {
                text = String.format(mActivity.getString(StringIds.question_page_ads_free_num), adsFreeUse, adsFreeTotal)
            }
        }

        // Layout and text sizes are set before any content, so long texts fit when they appear.
        applyLevelLayout()
        adjustTextSizes()

        //question text level type
        if (levelsBean.level_type == levelTypeText) {
            (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                text = result.question
            }
            // The report text starts over with this question and a rule line. bindQuestion then
            // adds the choices.
            choiceStr = "${result.question}\n-------------------------\n"
            questionIdText = result.question_id.toString()
            // Text levels skip the lead-in countdown, so their timer starts at once.
            bindQuestion(result)
        }

        else if (levelsBean.level_type == bonusLevelType) {
            // Type 0 with a non-empty picture loads it into question_picture, fitted and centred.
            // A failed load is only logged and the question text still shows.
            if (result.question_type == 0 && result.question_pic != "") {
                (findCachedViewById(ViewIds.question_picture) as ImageView).visibility = View.INVISIBLE
                // The image is loaded from the picture string in the reply as given.
                Picasso.get().load(result.question_pic)
                    .fit()
                    .centerInside()
                    .into(findCachedViewById(ViewIds.question_picture) as ImageView, object : Callback {
                        override fun onSuccess() {

                        }

                        override fun onError(e: Exception) {
                            analytics?.logEvent("Load_question_picture_fail", Bundle())
                        }
                    })

                (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                    text = result.question
                }
            } else if (result.question_type == CHOICE_COUNT || result.question_type == animationRepeat) {
                // Types 1 and 2 spread 16 cells over the four choice colours, with at least one
                // cell for the first. Type 2 (buildRewardSequence) also gives each later colour at
                // least two cells.
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == CHOICE_COUNT)
                    buildLevelSequence(16)
                else if (result.question_type == animationRepeat)
                    buildRewardSequence(16)
                else arrayListOf(0,0,0,0)


                if (result.question_type == CHOICE_COUNT) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_level_question)
                    }
                } else if (result.question_type == animationRepeat) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_reward_question)
                    }
                }

                // Running sums mark where each colour run ends. Example: a spread of [5, 3, 4, 4]
                // paints cells 0 to 4 in the correct choice's colour, 5 to 7 in the next choice's,
                // 8 to 11 in the one after, and 12 to 15 in the last.
                val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                var matchColorIgnore = 0
                // matchColorIgnore and select move together, so each cell is painted by its own
                // position.
                for (select in 0..15) {
                    if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[choiceIndex]))
                        }
                    } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                        }
                    } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                        }
                    } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                        (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                        }
                    }

                    matchColorIgnore++
                }
            } else if (result.question_type == NO_LEVEL || result.question_type == largeGridMixedColors) {
                // Type 0 is a counting question: the correct choice must parse as a number (toInt
                // throws otherwise), and that many cells get the asked colour. Example: answer 6
                // gives [6, a, b, c] with a + b + c = 10. Type 4 splits 13 into five parts.
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == NO_LEVEL)
                    pickLevelSequence(16, result.choices[choiceIndex].toInt())
                else if (result.question_type == largeGridMixedColors)
                    partitionRandom(13, 5)
                else arrayListOf(0,0,0,0)


                if (result.question_type == NO_LEVEL) {
                    //make correct spread and fill color
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    // The shared colour list is shuffled in place, so the asked colour is
                    // whichever comes first. The next three colours fill the other runs.
                    Collections.shuffle(colorList)

                    var matchColorIgnore = 0
                    for (select in 0..15) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 1]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 2]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor((Color.parseColor(colorList[selectColorIndex + 3])))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        // The question names the asked colour by its localised name in lower case.
                        text = String.format(getString(StringIds.how_many_grids),
                            getQuickResponseLabel(colorList[selectColorIndex]).lowercase(Locale.getDefault()))
                    }
                } else if (result.question_type == largeGridMixedColors) {
                    var selectColorIndex = 0

                    // Type 4 is the mixed question. The correct choice's colour is never painted,
                    // while the other three choices get at least one cell each (the +1 below). The
                    // last two runs use colours that are not among the choices.
                    Collections.shuffle(colorList)

                    //make correct spread and fill color
                    correctChoiceSpread[0] = correctChoiceSpread[0] + 1
                    correctChoiceSpread[1] = correctChoiceSpread[1] + 1
                    correctChoiceSpread[2] = correctChoiceSpread[2] + 1

                    // Five running sums over a spread whose parts total 13 + 3 = 16, so they cover
                    // all 16 cells.
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2
                    val correctChoiceSpreadLast4 = correctChoiceSpread[4] + correctChoiceSpreadLast3

                    var matchColorIgnore = 0
                    for (select in 0..15) {
                        // skip colours that are among the answer choices
                        while (result.choices.contains(colorList[selectColorIndex])) {
                            // The skip loop runs before every cell and moves past colours that
                            // appear among the choices, wrapping around the list of ten. It cannot
                            // loop forever because at most four of the ten colours are choices.
                            selectColorIndex++
                            selectColorIndex %= colorList.size
                        }

                        // The first three runs use the choices after the correct one, (choiceIndex
                        // + 1) % 4 through (choiceIndex + 3) % 4. Example: choiceIndex 3 gives
                        // choices 0, 1 and 2.
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast3 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast4) {
                            (findCachedViewById(ViewIds.color_grid_16) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        }

                        // After the last cell of run four the colour index moves on. The next skip
                        // then picks a second non-choice colour for run five.
                        if (matchColorIgnore == correctChoiceSpreadLast3 - 1) {
                            selectColorIndex++
                            selectColorIndex %= colorList.size
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_mixed_color_question)
                    }
                }
            } else if (result.question_type == DISPLAY_DIGITS || result.question_type == MAX_RETRIES) {
                // Types 10 and 11 are the 9-cell forms of types 1 and 2. Example:
                // buildRewardSequence(9) splits 2 into four parts and adds 1, 2, 2 and 2, e.g. [1,
                // 3, 2, 3].
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == DISPLAY_DIGITS)
                    buildLevelSequence(9)
                else if (result.question_type == MAX_RETRIES)
                    buildRewardSequence(9)
                else arrayListOf(0,0,0,0)

                if (result.question_type == DISPLAY_DIGITS) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_level_question)
                    }
                } else if (result.question_type == MAX_RETRIES) {
                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_reward_question)
                    }
                }

                // The running sums work as in the 16-cell case. Example: [3, 2, 2, 2] paints cells
                // 0 to 2 in the correct colour, then runs of two for each other choice.
                val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                var matchColorIgnore = 0
                for (select in 0..8) {
                    if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[choiceIndex]))
                        }
                    } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                        }
                    } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                        }
                    } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                        (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                            val view: View? = this.getChildAt(select)
                            view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                        }
                    }

                    matchColorIgnore++
                }
            } else if (result.question_type == QuizFragment.animationCount || result.question_type == treasureHintLimit) {
                // Type 12 is the 9-cell mixed question: 6 is split into four parts and the first
                // three get +1, so the wrong choices cover at least three cells and one non-choice
                // colour fills the rest. Type 3 is the 9-cell counting question.
                val correctChoiceSpread: ArrayList<Int> = if (result.question_type == QuizFragment.animationCount)
                    partitionRandom(6, 4)
                else if (result.question_type == treasureHintLimit)
                    pickLevelSequence(9, result.choices[choiceIndex].toInt())
                else arrayListOf(0,0,0,0)


                if (result.question_type == QuizFragment.animationCount) {
                    //make correct spread and fill color
                    correctChoiceSpread[0] = correctChoiceSpread[0] + 1
                    correctChoiceSpread[1] = correctChoiceSpread[1] + 1
                    correctChoiceSpread[2] = correctChoiceSpread[2] + 1

                    // Running sums over parts totalling 6 + 3 = 9. Example: [2, 3, 1, 0] becomes
                    // [3, 4, 2, 0], and the non-choice run is empty.
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]

                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0

                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1

                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    Collections.shuffle(colorList)

                    // Only one non-choice colour is picked for the 9-cell mixed grid, before the
                    // loop, skipping any colour that is among the choices.
                    while (result.choices.contains(colorList[selectColorIndex])) {
                        selectColorIndex++
                        selectColorIndex %= colorList.size
                    }

                    var matchColorIgnore = 0
                    for (select in 0..8) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 1) % 4]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 2) % 4]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(result.choices[(choiceIndex + 3) % 4]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = getString(StringIds.grid_mixed_color_question)
                    }
                } else if (result.question_type == treasureHintLimit) {
                    //make correct spread and fill color
                    val correctChoiceSpreadLast0 = correctChoiceSpread[0]
                    // Type 3 mirrors type 0 on nine cells: the correct choice is the number of
                    // cells in the first colour of the shuffled list.
                    val correctChoiceSpreadLast1 = correctChoiceSpread[1] + correctChoiceSpreadLast0
                    val correctChoiceSpreadLast2 = correctChoiceSpread[2] + correctChoiceSpreadLast1
                    val correctChoiceSpreadLast3 = correctChoiceSpread[3] + correctChoiceSpreadLast2

                    var selectColorIndex = 0

                    // The shuffle decides which colour is counted, and the question text below
                    // names that same first colour.
                    Collections.shuffle(colorList)

                    var matchColorIgnore = 0
                    for (select in 0..8) {
                        if (matchColorIgnore in 0 until correctChoiceSpreadLast0) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex]))
                            }
                        } else if (correctChoiceSpreadLast0 <= matchColorIgnore && matchColorIgnore < correctChoiceSpreadLast1) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 1]))
                            }
                        } else if (correctChoiceSpreadLast1 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast2) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor(Color.parseColor(colorList[selectColorIndex + 2]))
                            }
                        } else if (correctChoiceSpreadLast2 <= matchColorIgnore &&
                            matchColorIgnore < correctChoiceSpreadLast3) {
                            (findCachedViewById(ViewIds.color_grid_9) as GridLayout?)?.run {
                                val view: View? = this.getChildAt(select)
                                view?.setBackgroundColor((Color.parseColor(colorList[selectColorIndex + 3])))
                            }
                        }

                        matchColorIgnore++
                    }

                    (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                        text = String.format(getString(StringIds.how_many_grids),
                            getQuickResponseLabel(colorList[selectColorIndex]).lowercase(Locale.getDefault()))
                    }
                }
            } else {
                (findCachedViewById(ViewIds.question_text) as TextView?)?.run {
                    text = result.question
                }
            }
            (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                visibility = View.VISIBLE
            }
            (findCachedViewById(ViewIds.time_progress) as ProgressBar?)?.run {
                // The time bar's maximum is the time limit in ms and it starts full. bindQuestion
                // runs the countdown on its own timer bar.
                max = 1000 * result.time_allowed
            }
            (findCachedViewById(ViewIds.time_progress) as ProgressBar?)?.run {
                progress = (findCachedViewById(ViewIds.time_progress) as ProgressBar).max
            }

            // This is a 1500 ms lead-in with 50 ms ticks, which is about 30 ticks.
            // bindQuestion runs only when it finishes, so answering starts after the
            // countdown.
            object : CountDownTimer(1500, 50) {
                // every tenth tick shows the remaining count
                private var countValue = 31

                override fun onFinish() {
                    (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                        visibility = View.GONE
                    }
                    bindQuestion(result)
                }

                /**
                 * The value starts at 31, and ticks at the values 30, 20 and 10 show 3, 2 and 1,
                 * about 500 ms apart. The digit stays on screen until onFinish hides it.
                 */
                override fun onTick(millisUntilFinished: Long) {
                    countValue--
                    if (countValue % 10 == 0) {
                        (findCachedViewById(ViewIds.countdown_text) as TextView?)?.run {
                            text = (countValue / 10).toString()
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * Shows the coin balance: below 10 000 as the number itself, below a million in thousands,
     * otherwise in millions. Example: 123 456 shows "123.45K" and 2 345 678 shows "2.3M". The
     * value shown is kept as the start of the next count-up.
     */
    fun showCoins() {

        val coin = AppPrefs.getQuizCoin(mActivity)
        // The K form keeps two decimals and the M form one, both truncated, not rounded.
        val text = when(coin){

            in 0 until 10000 -> coin.toString()

            in 10000 until 1000000 -> "${coin/1000}.${(coin % 1000) / 10}K"

            else -> "${coin/1000000}.${(coin % 1000000) / 100000}M"

        }

        (findCachedViewById(R.id.quiz_chance_value) as TextView?)?.text = text
        totalCoins = coin
    }

    /**
     * Counts the coin text from the last shown balance to the stored one, then records the stored
     * balance. Nothing happens while the fragment is not visible.
     */
    fun animateCoins() {

        if (isVisible.not())
            return

        val previousCoin = totalCoins

        val coin = AppPrefs.getQuizCoin(mActivity)

        ViewUtils.animateNumberText((findCachedViewById(R.id.quiz_chance_value) as TextView?), "%s", previousCoin, coin, true)

        totalCoins = AppPrefs.getQuizCoin(mActivity)
    }

    /**
     * Shows the next news title and slides it from the right screen edge until it is fully off the
     * left edge. At the end the item is finished and the next one starts, or the area hides.
     * Exceptions are logged.
     */
    @Synchronized
    fun startNewsTicker() {
        if (mActivity.isStopped)
            return

        // Only one item runs at a time. The end callback clears the flag before it chains the next
        // item.
        if (tickerRunning)
            return
        tickerRunning = true

        try {

            (findCachedViewById(R.id.news_title) as TextView?)?.text = newsTicker.nextNews()?.text

            (findCachedViewById(R.id.news_ticker) as View?)?.visibility = View.VISIBLE

            // The title is sized to the exact text width so it is not cut while it slides. The
            // text is measured with the title's paint, and a missing title view throws into the
            // catch.
            val extraDistance = (findCachedViewById(R.id.news_title) as TextView?)?.paint!!.measureText(newsTicker.nextNews()?.text)
            val screenWidth = ViewUtils.getScreenWidth(mActivity)

            (findCachedViewById(R.id.news_title) as TextView?)?.layoutParams.let {

                it?.width = extraDistance.toInt()

            }

            // Travel is screen width plus text width. Example: a 1080 px screen and 600 px of text
            // give 1680 px over 16.8 s at 10 ms per pixel, at a linear speed.
            val animator = ObjectAnimator.ofFloat((findCachedViewById(R.id.news_title) as TextView?),"translationX", screenWidth, -extraDistance )

            animator.duration = ((screenWidth + extraDistance) * 10).toLong()
            animator.interpolator = LinearInterpolator()
            newsTickerAnimator = animator
            animator.addListener(object : AnimatorListenerAdapter() {

                // The finished item is marked done before the queue is checked, so the same item
                // is not shown twice.
                override fun onAnimationEnd(animation: Animator) {
                    newsTicker.finishNews()
                    tickerRunning = false

                    if (newsTicker.hasUnBroadcastNews()) {
                        startNewsTicker()
                    } else {
                        hideLayout()
                    }

                }

                // Listeners are removed on cancel so the end callback, which Android still calls
                // after a cancel, neither finishes the item nor starts the next.
                override fun onAnimationCancel(animation: Animator) {
                    animation.removeAllListeners()
                }

            })

            newsTickerAnimator?.start()

        } catch (e: Exception) {
            ViewUtils.logException(e)
        }
    }

    /**
     * The banner follows the remote config key exactly as written (default 0 hides it). The badge
     * shows when there are new combats.
     */
    fun updateCombatBanner() {
        if (AppPrefs.getRemoteConfigIntWithDefault(mActivity, "show_combat_in main_page", 0) == 0) {
            (findCachedViewById(R.id.combat_banner) as View?)?.visibility = View.GONE
        } else {
            (findCachedViewById(R.id.combat_banner) as View?)?.visibility = View.VISIBLE
        }

        if (AppPrefs.hasNewCombats(mActivity)) {
            (findCachedViewById(R.id.combat_badge) as View?)?.visibility = View.VISIBLE
        } else {
            (findCachedViewById(R.id.combat_badge) as View?)?.visibility = View.GONE
        }
    }

    fun isAnsweringQuestion(): Boolean {
        return answeringQuestion
    }

    /**
     * Type 5 claims a treasure reward without tasks. If the treasure remembered by onLevelSelected
     * now has status 3, a toast shows its index and the memory is cleared. Other types claim with
     * a progress dialog that shows only for types 4 and 6.
     */
    fun claimQuizReward( i: Int, fDollar: Float,  networkName: String) {

        Log.d("Reward","quizGetReward")

        // The type 5 request is sent before the treasure status is checked, so the check reads the
        // treasures as they are at this moment.
        if (i == 5){

            val currentTreasure = animationCount
            QuizGetRewardControl.start(this, mActivity.retrofit,null,null, i, fDollar, networkName)

            // getOrNull returns null for -1 or any index outside the list, so with nothing
            // remembered no toast shows.
            val t = mActivity.treasures.getOrNull(currentTreasure)

            if (t != null && t.status == 3) {
                sendToastMessage( currentTreasure)
                animationCount = -1
            }

            return
        }


        // Types 4 and 6 block the screen with a progress dialog while the claim runs, and other
        // types run without one.
        val enableProgress = i == 4 || i == 6
        val progressDialog = ProgressDialogs.createProgressDialog(mActivity)

        val onStarted = Task {
            showDialogIf(enableProgress, progressDialog)
        }

        val onFinished = Task {
            dismissDialogIf(enableProgress, progressDialog)
        }


        QuizGetRewardControl.start(this, mActivity.retrofit, onStarted, onFinished, i, fDollar, networkName)
    }

    /**
     * Stores the number that getScore returns later.
     */
    fun setRewardPosition(number : Int) {

        coinsCollected = number
    }

    /*
     * counts down to the next life; at its end the life views are refreshed
     */
    private fun updateRefillTimer() {
        refillTimer?.cancel()
        refillTimer = null
        val remainMillis = AppPrefs.getQuizNextRefillRemainTime(mActivity)
        // No timer runs when lives are at or above the limit or the refill time is not positive.
        // Example: 2 of 5 lives and 90 000 ms left show 01:30 and count down each second.
        if (AppPrefs.getQuizAvailableChances(mActivity) >= AppPrefs.getQuizLimitedChances(mActivity) || remainMillis <= 0)
            return
        (findCachedViewById(R.id.quiz_life_area) as View?)?.visibility = View.VISIBLE
        // At the end refreshLifeViews runs, which builds another timer when the stored refill time
        // is still positive and lives are still below the limit.
        refillTimer = object : CountDownTimer(remainMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                (findCachedViewById(R.id.quiz_life_timer) as TextView?)?.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
            }

            override fun onFinish() {
                refillTimer = null
                refreshLifeViews()
            }
        }.start()
    }

    /**
     * Restarts the refill countdown, shows the life count and either the "full" text or the
     * remaining time, may schedule the refill push, and picks the life button icon. It does
     * nothing on a detached fragment.
     */
    fun refreshLifeViews() {
        if (isAdded.not())
            return

        updateRefillTimer()

        val life = AppPrefs.getQuizAvailableChances(mActivity)
        (findCachedViewById(R.id.quiz_life_text) as TextView?)?.text = life.toString()

        // Example: with 3 lives and a limit of 3 the timer shows the full text. With 2 it shows
        // the stored remaining time as mm:ss.
        if (life >= AppPrefs.getQuizLimitedChances(mActivity)) {
            (findCachedViewById(R.id.quiz_life_timer) as TextView?)?.text = getString(R.string.quiz_life_full)
        } else {
            val remainMillis = AppPrefs.getQuizNextRefillRemainTime(mActivity)
            (findCachedViewById(R.id.quiz_life_timer) as TextView?)?.text = DateUtils.formatElapsedTime(remainMillis / 1000)
        }

        if (AppPrefs.getRemoteConfigIntWithDefault(mActivity, "enable_life_refill_push", 0) == 1) {
            mActivity.scheduleLifeRefillPush()
        }

        // The video icon shows when a rewarded video may be offered, and the add icon otherwise.
        if (shouldShowRewardedAd()) {
            (findCachedViewById(R.id.quiz_life_button) as ImageView?)?.loadDrawable(R.drawable.quiz_life_video)
        } else {
            (findCachedViewById(R.id.quiz_life_button) as ImageView?)?.loadDrawable(R.drawable.quiz_life_add)
        }
    }

    /**
     * Sends a problem report for the last question in the any-quiz or LuckyQuiz US app. The
     * subject carries the user id, question id, app version and a random number from 1 to 10 000.
     * Other apps send nothing.
     */
    fun reportProblem() {
        if (AppPrefs.isAnyQuizApp(mActivity)) {
            sendFeedbackEmail("[\u5f53\u305f\u308b\u30af\u30a4\u30ba \u554f\u984c\u5831\u544a ${AppPrefs.getUserId(mActivity)}/$questionIdText/v${ViewUtils.getVersionName(mActivity)}/${(1..10000).random()}]")
        } else if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
            sendFeedbackEmail("[LuckyQuiz Problem Report ${AppPrefs.getUserId(mActivity)}/$questionIdText/v${ViewUtils.getVersionName(mActivity)}/${(1..10000).random()}]")
        }
    }

    /**
     * The mailbox entry shows only while the mailbox holds something, and is left as it is while
     * the fragment is not visible.
     */
    fun updateMailBoxView() {

        Log.d("QuizFragment", "update mail box view, fragment visible ?= $isVisible")

        if (!isVisible)
            return
        if (mActivity.mailBox.count() <= 0) {
            (findCachedViewById(R.id.mail_box_enter) as View?)?.visibility = View.GONE
        } else {
            (findCachedViewById(R.id.mail_box_enter) as View?)?.visibility = View.VISIBLE
        }
    }

    /**
     * Puts limit first and splits count − limit over three more parts. Example: count 16 and limit
     * 6 give [6, a, b, c] with a + b + c = 10. limit must not exceed count.
     */
    fun pickLevelSequence(count : Int, limit : Int) : ArrayList<Int> {
        val array = partitionRandom(count - limit,3 )
        array.add(0, limit)
        return array
    }

    /**
     * Stores the reply's balances and life counters, refreshes the lives, counts coins and gems up
     * from their last shown values, shows the dollars and stamps the current time.
     */
    fun applyQuizResult(quiz: UserRegisterV4Result.QuizBean) {

        AppPrefs.setQuizDollar(mActivity, quiz.dollar)
        AppPrefs.setQuizCoin(mActivity, quiz.coin)
        AppPrefs.setQuizGem(mActivity, quiz.gem)
        AppPrefs.setQuizLimitedChances(mActivity, quiz.limited_chances)
        // remain_refill_time arrives in seconds and is stored in ms. Example: 90 becomes 90 000.
        AppPrefs.setQuizRemainRefillTime(mActivity, quiz.remain_refill_time * 1000L)
        AppPrefs.setQuizTotalChances(mActivity, quiz.total_chances)
        AppPrefs.setQuizUsedChances(mActivity, quiz.used_chances)

        refreshLifeViews()

        animateCoins()
        animateGems()
        showDollars()


        val date = Date()
        AppPrefs.setAutoCoverQuizTimeStamp(mActivity, date.time)
    }

    /**
     * Returns four counts summing to count, with the first at least 1. Example: count 16 splits
     * 15, e.g. [5, 3, 4, 3], a shuffle makes it [3, 4, 5, 3], and the first becomes 4, giving [4,
     * 4, 5, 3].
     */
    fun buildLevelSequence( count : Int) : ArrayList<Int> {
        val array = partitionRandom(count - 1, 4 )

        array.shuffle()

        array[0] = array[0] + 1

        return array
    }

    /**
     * Splits count − 7 into four parts, reverses them and adds 1, 2, 2 and 2, so the sum returns
     * to count. Example: count 9 may give [1, 0, 1, 0], reversed [0, 1, 0, 1], then [1, 3, 2, 3].
     * count must be at least 7.
     */
    fun buildRewardSequence(count : Int) : ArrayList<Int> {
        val array = partitionRandom(count - 7, 4 )

        array.reverse()

        array[0] =  array[0] + 1
        array[1] =  array[1] + 2
        array[2] =  array[2] + 2
        array[3] =  array[3] + 2

        return array
    }

    /**
     * Splits sum into count random non-negative parts whose total is sum. Each part but the last
     * is drawn from what remains, and the last takes the rest.
     */
    fun partitionRandom(sum : Int, count : Int) : ArrayList<Int> {

        // A count of 1 or less returns five entries, sum followed by four zeros, instead of count
        // entries.
        if (count <= 1)
            return arrayListOf(sum, 0, 0, 0, 0)
        val array = ArrayList<Int>(count + 1)

        var remainder = sum

        for ( i in 0 until count - 1 ) {

            // With 3 or more left the draw is 0 .. 2 × (remaining / parts left), which averages to
            // an even share. With 2 or less it is 0..remaining. Example: sum 15 over 4 draws the
            // first part from 0..6.
            val step = if (remainder == 0 || remainder == 1 || remainder == 2) remainder + 1 else 2 * (remainder / (count - i)) + 1
            val n = Random.nextInt(step)
            array.add(n)

            remainder -= array[i]
        }

        // The draw never exceeds what remains, since parts left is at least 2 in the loop, so the
        // last part is never negative for a non-negative sum.
        array.add(remainder)

        return array
    }

    /**
     * Does nothing while hidden. newLevel flies icons for the difference between stored and last
     * shown balances. newBalance counts the balances up, and otherwise they are redrawn directly.
     */
    fun refreshAfterUpdate(newBalance : Boolean, newLevel: Boolean) {

        if (isVisible.not())
            return

        if (newLevel) {


            // Gains are the stored value minus the last shown one: coins minus totalCoins, gems
            // minus levelCount, dollars minus progressValue. Example: 1 250 stored after 1 200
            // shown gives a coin gain of 50.
            animateCoinCollected(AppPrefs.getQuizCoin(mActivity) - totalCoins,
                AppPrefs.getQuizGem(mActivity) - levelCount, AppPrefs.getQuizDollar(mActivity) - progressValue)

        }

        if (newBalance) {
            animateCoins()
            animateGems()
            animateDollars()
        }
        else {
            showCoins()
            showGems()
            showDollars()
        }

    }

    /**
     * Redraws everything tied to the user: lives, balances, hint button, gems link, click
     * handlers, the level lists, the treasure open animation, mailbox, treasures and combat
     * banner. It then seeds answerCount from the stored ad offset. It does nothing on a detached
     * fragment.
     */
    fun refreshViewsDependOnUser() {

        Log.d("QuizFragment", "refreshViewsDependOnUser")

        if (isAdded.not())
            return

        refreshLifeViews()

        showCoins()
        showGems()
        showDollars()
        setupHintButton()

        initGetMoreGemsText()

        setupClickListeners()

        // The scan records the intro level's id, beans and finished state (event status 2) before
        // the choose list is rebuilt.
        if (mActivity.levels != null){
            for (levelsBean in mActivity.levels) {


                if (levelsBean.name == "New User Intro"){
                    adsFreeLeft = levelsBean.id
                    introLevelsBean = levelsBean
                    introEventBean = levelsBean.event
                    AppPrefs.setQuizHasFinishNewbieQuiz(context, introEventBean.status == 2)
                }
            }
            chooseAdapter?.setLevels(convertLevels(mActivity.levels))
            chooseAdapter?.notifyDataSetChanged()
        }


        // The open animation replays only when the activity asks for it in the any-quiz or
        // LuckyQuiz US app.
        if(mActivity.needsTreasureAnimation && (AppPrefs.isAnyQuizApp(mActivity) || AppPrefs.isLuckyQuizUsApp(mActivity)))
            showTreasureOpenAnimation()


        updateMailBoxView()

        (findCachedViewById(R.id.mail_box_enter) as View?)?.setOnClickListener(object : DebouncedClickListener(){
            override fun onDebouncedClick(v: View?) {
                // A tap on the mailbox entry empties the activity's mailbox. The entry's
                // visibility is not updated by the tap.
                mActivity.mailBox.clear()
            }

        })


        updateTreasures()
        updateCombatBanner()



        // answerCount starts from the stored offset rather than 0, so the first ad can come
        // earlier than a full period.
        answerCount = AppPrefs.getQuizShowAdsOffset(mActivity)
    }

    /**
     * Rebuilds levels and dialogHelper from the given list. It keeps only unblocked levels whose
     * time window contains now, attaches the current daily quiz and contest data, refreshes the
     * level adapter and returns a sorted copy.
     */
    fun convertLevels(list: List<LevelsBean>): ArrayList<LevelsBean> {

        Log.d("QuizFragment", "convertList, list = ${list.map { it.name }}")


        // Times are parsed in this fixed pattern as GMT. A time in any other form makes parse
        // throw.
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")


        df.timeZone = TimeZone.getTimeZone("GMT")
        levels.clear()

        dialogHelper.clear()

        for (levelsBean in list) {

            val startDate = df.parse(levelsBean.start_time)
            val endDate = df.parse(levelsBean.end_time)
            val now = Date()

            // The daily quiz id and the intro flag are recorded even for levels that are then
            // filtered out.
            if (levelsBean.is_daily_quiz) {
                dailyQuizId = levelsBean.id
                levelsBean.setDaily_quiz(mActivity.dailyQuiz)
            }

            if (levelsBean.name == "New User Intro" && levelsBean.event.status == 2){
                introDone = true
            }

            if (levelsBean.isContest) {
                levelsBean.setContest(mActivity.contest)
            }

            // Both window ends are inclusive. A level whose start time equals now already counts.
            if (now.time >= startDate.time && now.time <= endDate.time) {

                if (levelsBean.isBlocked)
                    continue

                levels.add(levelsBean)
                dialogHelper.addLevel(levelsBean)


            }
        }

        adapter?.setCategories(dialogHelper)
        adapter?.notifyDataSetChanged()

        // sortLevels reads the filtered list and scans it again for the daily quiz and the intro.
        return sortLevels(levels)

    }

    /*
     * restart level, return success status
     */
    fun restartLevel(levelsId: Int): Boolean {

        Log.d("QuizFragment", "restart level: levelId = $levelsId")

        // Returns false when the id is not in the open level list. Otherwise the restart rules
        // apply.
        val levelsBean = findLevelById(levelsId) ?: return false

        return restartChallengeLevel(levelsBean)
    }

    /*
     * clear refill timer
     */
    fun clearRefillTimer() {
        (findCachedViewById(R.id.quiz_life_area) as View?)?.visibility = View.GONE
        refillTimer?.cancel()
        refillTimer = null

        // Clearing needsTreasureAnimation stops refreshViewsDependOnUser from replaying the open
        // animation after the buff ended.
        mActivity.needsTreasureAnimation = false
    }

    /*
     * start saved level; true: started, false: not started
     */
    fun startSavedLevel() = startLevelById(AppPrefs.getQuizLastLevelId(mActivity))

    /*
     * start given level; true: started, false: not started
     */
    fun startLevelById(levelId : Int) : Boolean {
        val levelsBean = findLevelById(levelId) ?: return false

        return startLevel(levelsBean)
    }

    /**
     * Resets the main page and pops fragments until this one is current, even when the level then
     * cannot be played. On success the start type is NONE and the level loads.
     */
    fun startLevel(level: LevelsBean) : Boolean {
        mActivity.resetMainPage()

        // The loop relies on this fragment being on the activity's stack. It is compared by
        // identity.
        while (mActivity.currentFragment != this)
            mActivity.popFragment()

        return if (canPlayLevel(level)) {

            startCallback = QuizStartControl.StartType.NONE
            loadLevel(level)
            true
        } else {
            false
        }
    }

    fun setupIntroOrSavedLevel() {
        startDefaultLevel()
    }

    /**
     * Same format as showCoins. Example: 45 678 gems show "45.67K". The value is kept in
     * levelCount.
     */
    fun showGems() {

        val gems = AppPrefs.getQuizGem(mActivity)

        val gemCount : String = when(gems){

            in 0 until 10000 -> gems.toString()

            in 10000 until 1000000 -> "${gems/1000}.${(gems % 1000) / 10}K"

            else -> "${gems/1000000}.${(gems % 1000000) / 100000}M"
        }

        (findCachedViewById(R.id.quiz_gem_text) as TextView?)?.text = gemCount
        levelCount = gems
    }

    /**
     * Counts the gem text from the last shown value to the stored one, then records the stored
     * value. It does nothing while hidden.
     */
    fun animateGems() {
        if (isVisible.not())
            return

        val previousGem = levelCount

        val gems = AppPrefs.getQuizGem(mActivity)
        ViewUtils.animateNumberText((findCachedViewById(R.id.quiz_gem_text) as TextView?), "%s", previousGem, gems, true)
        levelCount = AppPrefs.getQuizGem(mActivity)
    }

    /**
     * Does nothing while hidden. It updates the total's visibility first, shows "0" for a zero
     * balance and the float's own text otherwise (1.5 shows "1.5"), and keeps the value in
     * progressValue.
     */
    fun showDollars() {

        if (isVisible.not())
            return

        updateBannerVisibility()

        val dollars = AppPrefs.getQuizDollar(mActivity)
        // The zero check gives "0" rather than the float text "0.0".
        val dollarCount = if (dollars == 0f) "0" else dollars.toString()
        (findCachedViewById(R.id.show_dollars_text) as TextView?)?.text = dollarCount


        progressValue = dollars
    }

    /**
     * Animates the dollar value over 2 s from the last shown amount to the stored one.
     * onScoreAnimationUpdate draws each frame with one decimal.
     */
    fun animateDollars() {

        if (isVisible.not())
            return

        updateBannerVisibility()

        var previous = progressValue
        val dollars = AppPrefs.getQuizDollar(mActivity)
        // The start value is progressValue, so two calls in a row before the first one ends both
        // start from the same old amount.
        val animator = ValueAnimator.ofFloat(previous, dollars)
        animator.duration = 2000

        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation -> onScoreAnimationUpdate(this, animation) })

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            // progressValue is updated only at the end, from a fresh read of the store.
            override fun onAnimationEnd(animation: Animator) {

                val next =  AppPrefs.getQuizDollar(mActivity)

                progressValue = next

            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {

            }
        })
        animator.start()
    }

    fun bindTopButton() {
        (findCachedViewById(R.id.top_button) as View?)?.setOnClickListener { resetProblem() }
    }

    /**
     * Until the intro is finished the intro level starts, by the id kept in adsFreeLeft. After
     * that the last played level is tried, then the first playable level in dialogHelper. Nothing
     * starts when none applies.
     */
    fun startDefaultLevel() {
        if (!introDone) {
            startLevelById(adsFreeLeft)
        } else {
            if (startSavedLevel())
                return

            val level = dialogHelper.getFirstPlayableLevel()
            if (level != null) {
                startLevel(level)
            }
        }
    }

    fun setEnterFromPush(fromPush: Boolean) {
        enterFromPush = fromPush
    }

    /**
     * Returns to the level list and redraws the choose list. The daily quiz result dialog calls it
     * on dismiss.
     */
    fun refreshAdapter2() {
        resetProblem()
        chooseAdapter?.notifyDataSetChanged()
    }

    fun getDialogHelper(): LevelCategoryList? {
        return dialogHelper
    }

    /**
     * Runs tickLifeViews in a block that repeatOnLifecycle starts each time the fragment is
     * started and cancels on stop. It then opens a level requested through a push, once.
     */
    override fun onActivityCreated(bundle: Bundle?) {
        Log.d("QuizFragment", "on activity created")
        super.onActivityCreated(bundle)
        this.lifecycleScope.launch {
            this@QuizFragment.repeatOnLifecycle(Lifecycle.State.STARTED) {
                tickLifeViews()
            }
        }


        // The push flag is cleared first, so a later recreation does not open the level again.
        val enterFromPush = AppPrefs.getEnterLevelsFromPush(mActivity)
        if (enterFromPush) {
            AppPrefs.setEnterLevelsFromPush(mActivity, false)
            // The pushed level opens unless it is the daily quiz with all questions already
            // answered. In that case the stored level id is left as it is.
            if (AppPrefs.getEnterLevelsFromPushLevelId(mActivity) != dailyQuizId || mActivity.dailyQuiz.answered < mActivity.dailyQuiz.total) {
                val levelId = AppPrefs.getEnterLevelsFromPushLevelId(mActivity)
                AppPrefs.setEnterLevelsFromPushLevelId(mActivity, -1)
                startLevelById(levelId)
            }
        }
    }

    override fun onCreate(bundle: Bundle?) {
        Log.d("QuizFragment", "onCreate")
        super.onCreate(bundle)
        // The analytics instance is taken from the activity, which this fragment expects to be a
        // MainPageV4Activity.
        analytics = FirebaseAnalytics.getInstance(mActivity)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        viewGroup: ViewGroup?,
        bundle: Bundle?
    ): View? {
        Log.d("QuizFragment", "onCreateView")
        return inflater.inflate(LayoutRes.fragment_quiz, viewGroup, false)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Log.d("QuizFragment", "onHiddenChanged")
        super.onHiddenChanged(hidden)
        // The fragment was shown again, so lives, user data and the mailbox are refreshed, and the
        // progress bar is hidden, once its view shows (the fragment manager shows it only after
        // this call, and the refreshes skip a page that is not visible).
        if (!hidden) view?.post {
            refreshLifeViews()
            refreshAfterUpdate(true, false)
            hideProgressBar()
            updateMailBoxView()
        }
    }

    /**
     * Stores a timestamp, cancels the treasure animation set, pauses the ticker when isReady is
     * set, and stops the double-reward countdown and its animation.
     */
    override fun onPause() {
        Log.d("QuizFragment", "onPause")
        cancelTimer()
        val date = Date()
        AppPrefs.setAutoCoverQuizTimeStamp(mActivity, date.time)
        animator.cancel()
        pauseAnimator()
        cancelTimerAndAnimation()
        super.onPause()
    }

    /**
     * Refreshes the lives (restarting the refill countdown), restarts the treasure animations,
     * resumes a paused ticker and checks the double reward buff again.
     */
    override fun onResume() {
        super.onResume()
        Log.d("QuizFragment", "onResume")
        refreshLifeViews()
        updateTreasureAnimations()
        resumeAnimator()
        checkTreasureState()
    }

    /**
     * Builds the views before loading the sounds, returns to the level list, then fills everything
     * that depends on the user. refreshViewsDependOnUser needs the adapters from setupViews.
     */
    override fun onViewCreated(view: View, bundle: Bundle?) {
        Log.d("QuizFragment", "onViewCreated")
        super.onViewCreated(view, bundle)
        setupViews()
        loadSounds()
        resetProblem()
        refreshViewsDependOnUser()
    }

    /**
     * Binds the refresh image to a click sound and a return to the level list. The resume button
     * is bound 600 ms later through bindHintClick.
     */
    fun setupSoundButton() {
        ViewUtils.setDebouncedClickListener(
            view?.findViewById<ImageView>(ViewIds.quiz_refresh_image), object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    val create = MediaPlayer.create(mActivity, RawRes.click_sound)
                    create?.start()
                    this@QuizFragment.resetProblem()
                }
            })

        // A new Handler() uses the calling thread's looper, here the main thread.
        Handler().postDelayed({
            bindHintClick(this)

        }, 600)
    }

    /**
     * Returns the number last given to setRewardPosition.
     */
    fun getScore(): Int {
        return coinsCollected
    }

    fun setAnswerLocked(locked: Boolean) {
        this.answerLocked = locked
    }

    // While an ad is available, the level is remembered and the ad page is shown first.
    fun onLevelSelected(i: Int) {
        // A remembered index blocks new selections until claimQuizReward(5) clears it. Without a
        // ready ad the index is shown as a toast and nothing is remembered.
        if (animationCount != -1) {
            return
        } else if (BelmeFenManager.isAdReady()) {
            animationCount = i

            BelmeFenManager.showInterstitial()
        } else {
            sendToastMessage(i)
        }
    }

    fun getCurrentIndex(): Int {
        return adsFreeLeft
    }

    fun getCurrentLevel(): UserRegisterV4Result.QuizBean.LevelsBean? {
        return findLevelById(adsFreeLeft)
    }

    /**
     * Works only while a level is open. It loads the next question when a life is left or the next
     * refill is close enough in action point mode 1.
     */
    fun resumePendingLevel() {
        if (!enterFromPush) {
            return
        }
        if (canStartLevel(levelsBean)) {
            loadProblem()
        }
    }

    fun reloadQuiz() {
        updateTreasures()
    }

    /*
     * back from the spin wheel; after a spin (its reward already stored) the balances count up
     */
    fun onSpinWheelClosed(won: Boolean, gems: Int, questionNum: Int, ratio: Int) {
        // Only won is used. A spin counts the balances up and a close without a win redraws them.
        refreshAfterUpdate(won, false)
    }

    /**
     * Releases the four players and drops their references, so later ?. calls do nothing. It then
     * clears the view cache so lookups go to the next view.
     */
    override fun onDestroyView() {
        correctSound?.release()
        correctSound = null
        mediaPlayer?.release()
        mediaPlayer = null
        wrongSound?.release()
        wrongSound = null
        soundPlayer?.release()
        soundPlayer = null
        super.onDestroyView()
        viewCache.clear()
    }
}
