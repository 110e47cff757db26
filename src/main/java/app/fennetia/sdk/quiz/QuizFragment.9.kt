package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.fragment.app.Fragment
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.control.QuizGetRewardControl
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.ProgressDialogs
import app.fennetia.sdk.levels.LevelCategoryList
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.loadDrawable
import app.fennetia.sdk.result.NewsTicker
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.result.UserRegisterV4Result.QuizBean.LevelsBean
import app.fennetia.sdk.shower.AnimationHelper
import com.google.firebase.analytics.FirebaseAnalytics
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import kotlin.random.Random
import kotlinx.android.synthetic.main.fragment_quiz.*

class QuizFragment : Fragment() {

    companion object {
        // values are assigned in the companion's initializer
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

    private lateinit var analytics: FirebaseAnalytics
    private var newsTicker: NewsTicker = NewsTicker()
    private var refillTimer: CountDownTimer? = null
    private var contestTimers: ArrayList<CountDownTimer> = arrayListOf()

    private var levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> = arrayListOf()

    private var tickerRunning: Boolean = false
    private var levelCount: Int = 0
    private var progressValue = 0f
    private var totalCoins = 0

    private var questionIdText = ""
    private var coinsCollected = 0

    private var answeringQuestion = false
    private var dailyQuizId: Int = 0
    private var adsFreeLeft = 0
    private var answerCount = 0
    private var currentLevelId = 0
    private var questionIndex = 0
    private var dialogShown = false
    private var waitForTreasureAnimation = false


    private var answerResult: QuizAnswerResult? = null

    private var introDone: Boolean = false


    private var animationCount = 0
    private var adapter: LevelAdapter? = null
    private var choosableAdapter: QuizChooseAdapter? = null
    private var dialogHelper: LevelCategoryList = LevelCategoryList()

    private var animator2: ObjectAnimator? = null

    private var showingAnimationHelper: AnimationHelper? = null

    private var startTypeToSend: QuizStartControl.StartType? = QuizStartControl.StartType.NONE

    fun showCoins() {

        val coin = AppPrefs.getQuizCoin(mainActivity)
        // Large values are shortened with truncation, not rounding. For example, 12345 shows as
        // "12.34K" and 2500000 shows as "2.5M". The part after the point is not zero-padded, so
        // 10005 shows as "10.0K".
        val text = when(coin){

            in 0 until 10000 -> coin.toString()

            in 10000 until 1000000 -> "${coin/1000}.${(coin % 1000) / 10}K"

            else -> "${coin/1000000}.${(coin % 1000000) / 100000}M"

        }

        quiz_chance_value?.text = text
        totalCoins = coin
    }

    fun animateCoins() {

        if (isVisible.not())
            return

        val previousCoin = totalCoins

        val coin = AppPrefs.getQuizCoin(mainActivity)

        // The animation starts from the last value shown, kept in totalCoins, so showCoins or
        // animateCoins must have run before, or it counts up from 0.
        ViewUtils.animateNumberText(quiz_chance_value, "%s", previousCoin, coin, true)

        totalCoins = AppPrefs.getQuizCoin(mainActivity)
    }

    @Synchronized
    fun startNewsTicker() {
        if (mainActivity.isStopped)
            return

        if (tickerRunning)
            return
        tickerRunning = true

        try {

            news_title?.text = newsTicker.nextNews()?.text

            news_ticker?.visibility = View.VISIBLE

            // The width is measured from the same nextNews() text shown above, so the view is wide
            // enough to hold the whole line.
            val extraDistance = news_title?.paint!!.measureText(newsTicker.nextNews()?.text)
            val screenWidth = ViewUtils.getScreenWidth(mainActivity)

            news_title?.layoutParams.let {

                it?.width = extraDistance.toInt()

            }

            // The text moves from just past the right edge until its end leaves the left edge.
            // Duration is 10 ms per pixel; for example, a 1080 px screen and 500 px of text give
            // 15.8 s.
            val animator = ObjectAnimator.ofFloat(news_title,"translationX", screenWidth, -extraDistance )

            animator.duration = ((screenWidth + extraDistance) * 10).toLong()
            animator.interpolator = LinearInterpolator()
            animator2 = animator
            animator.addListener(object : AnimatorListenerAdapter() {

                // The flag is cleared before the next item starts, or the guard above would stop
                // the chain.
                override fun onAnimationEnd(animation: Animator) {
                    newsTicker.finishNews()
                    tickerRunning = false

                    if (newsTicker.hasUnBroadcastNews()) {
                        startNewsTicker()
                    } else {
                        hideLayout()
                    }

                }

                // Listeners are removed on cancel, because Android also calls onAnimationEnd after
                // a cancel. Without this, a cancelled ticker would mark the news item done and
                // start the next one.
                override fun onAnimationCancel(animation: Animator) {
                    animation.removeAllListeners()
                }

            })

            animator2?.start()

        } catch (e: Exception) {
            ViewUtils.logException(e)
        }
    }

    fun updateCombatBanner() {
        if (AppPrefs.getRemoteConfigIntWithDefault(mainActivity, "show_combat_in main_page", 0) == 0) {
            combat_banner?.visibility = View.GONE
        } else {
            combat_banner?.visibility = View.VISIBLE
        }

        if (AppPrefs.hasNewCombats(mainActivity)) {
            combat_badge?.visibility = View.VISIBLE
        } else {
            combat_badge?.visibility = View.GONE
        }
    }

    fun isAnsweringQuestion(): Boolean {
        return answeringQuestion
    }

    fun claimQuizReward( i: Int, fDollar: Float,  networkName: String) {

        Log.d("Reward","quizGetReward")

        // Type 5 runs with no progress callbacks. It checks the treasure at the index held before
        // the request. animationCount = -1 marks that the toast for it has been sent.
        if (i == 5){

            val currentTreasure = animationCount
            QuizGetRewardControl.start(this, mainActivity.retrofit,null,null, i, fDollar, networkName)

            val t = mainActivity.treasures.getOrNull(currentTreasure)

            if (t != null && t.status == 3) {
                sendToastMessage( currentTreasure)
                animationCount = -1
            }

            return
        }


        // Only types 4 and 6 show the blocking progress dialog. The dialog is still created for
        // the other types, so both tasks get a non-null reference.
        val enableProgress = i == 4 || i == 6
        val progressDialog = ProgressDialogs.createProgressDialog(mainActivity)

        val onStarted = Task {
            showDialogIf(enableProgress, progressDialog)
        }

        val onFinished = Task {
            dismissDialogIf(enableProgress, progressDialog)
        }


        QuizGetRewardControl.start(this, mainActivity.retrofit, onStarted, onFinished, i, fDollar, networkName)
    }

    fun setRewardPosition(number : Int) {

        coinsCollected = number
    }

    fun refreshLifeViews() {
        if (isAdded.not())
            return

        updateRefillTimer()

        val life = AppPrefs.getQuizAvailableChances(mainActivity)
        quiz_life_text?.text = life.toString()

        // At capacity the timer shows the "full" text instead of a countdown. The refill time is
        // stored in ms and shown in seconds.
        if (life >= AppPrefs.getQuizLimitedChances(mainActivity)) {
            quiz_life_timer?.text = getString(R.string.quiz_life_full)
        } else {
            val remainMillis = AppPrefs.getQuizRemainRefillTime(mainActivity)
            quiz_life_timer?.text = DateUtils.formatElapsedTime(remainMillis / 1000)
        }

        if (AppPrefs.getRemoteConfigIntWithDefault(mainActivity, "enable_life_refill_push", 0) == 1) {
            mainActivity.scheduleLifeRefillPush()
        }

        if (shouldShowRewardedAd()) {
            quiz_life_button?.loadDrawable(R.drawable.quiz_life_video)
        } else {
            quiz_life_button?.loadDrawable(R.drawable.quiz_life_add)
        }
    }

    fun reportProblem() {
        if (AppPrefs.isAnyQuizApp(mainActivity)) {
            sendProblemReport("[\u5f53\u305f\u308b\u30af\u30a4\u30ba \u554f\u984c\u5831\u544a ${AppPrefs.getUserId(mainActivity)}/$questionIdText/v${ViewUtils.getVersionName(mainActivity)}/${(1..10000).random()}]")
        } else if (AppPrefs.isLuckyQuizUsApp(mainActivity)) {
            sendProblemReport("[LuckyQuiz Problem Report ${AppPrefs.getUserId(mainActivity)}/$questionIdText/v${ViewUtils.getVersionName(mainActivity)}/${(1..10000).random()}]")
        }
    }


    fun updateMailBoxView() {

        Log.d("QuizFragment", "update mail box view, fragment visible ?= $isVisible")

        if (!isVisible)
            return
        if (mainActivity.mailBox.count() <= 0) {
            mail_box_enter?.visibility = View.GONE
        } else {
            mail_box_enter?.visibility = View.VISIBLE
        }
    }

    fun pickLevelSequence(count : Int, limit : Int) : ArrayList<Int> {
        // The first slot holds limit, and the other three split the rest, so the list adds up to
        // count.
        val array = partitionRandom(count - limit,3 )
        array.add(0, limit)
        return array
    }

    fun applyQuizResult(quiz: UserRegisterV4Result.QuizBean) {

        AppPrefs.setQuizDollar(mainActivity, quiz.dollar)
        AppPrefs.setQuizCoin(mainActivity, quiz.coin)
        AppPrefs.setQuizGem(mainActivity, quiz.gem)
        AppPrefs.setQuizLimitedChances(mainActivity, quiz.limited_chances)
        // The server sends the refill time in seconds; it is stored in ms, which the view code
        // above expects.
        AppPrefs.setQuizRemainRefillTime(mainActivity, quiz.remain_refill_time * 1000L)
        AppPrefs.setQuizTotalChances(mainActivity, quiz.total_chances)
        AppPrefs.setQuizUsedChances(mainActivity, quiz.used_chances)

        refreshLifeViews()

        animateCoins()
        animateGems()
        showDollars()


        val date = Date()
        AppPrefs.setAutoCoverQuizTimeStamp(mainActivity, date.time)
    }
    fun buildLevelSequence( count : Int) : ArrayList<Int> {
        // One is held back and added to the first slot after the shuffle, so the four values still
        // add up to count and the first is never zero.
        val array = partitionRandom(count - 1, 4 )

        array.shuffle()

        array[0] = array[0] + 1

        return array
    }

    fun buildRewardSequence(count : Int) : ArrayList<Int> {
        // Seven is held back here and added back below (1 + 2 + 2 + 2), so every slot gets a
        // floor: the first at least 1, the rest at least 2. The total still equals count. The
        // count must be at least 7, or the random draws get a negative bound.
        val array = partitionRandom(count - 7, 4 )

        // Reversing puts the remainder slot, which tends to be the largest, first before the
        // floors are added.
        array.reverse()

        array[0] =  array[0] + 1
        array[1] =  array[1] + 2
        array[2] =  array[2] + 2
        array[3] =  array[3] + 2

        return array
    }


    fun partitionRandom(sum : Int, count : Int) : ArrayList<Int> {

        // With fewer than two parts the sum goes whole into the first slot and four zeros follow,
        // so callers can still index up to 4.
        if (count <= 1)
            return arrayListOf(sum, 0, 0, 0, 0)
        val array = ArrayList<Int>(count + 1)

        var remainder = sum

        for ( i in 0 until count - 1 ) {

            // Each draw is taken from 0 up to about twice the fair share of what is left, so the
            // parts average out near sum / count. With 0 to 2 left the draw can take all of it.
            // Example: sum 10, count 4 gives a first draw in 0..5.
            val step = if (remainder == 0 || remainder == 1 || remainder == 2) remainder + 1 else 2 * (remainder / (count - i)) + 1
            val n = Random.nextInt(step)
            array.add(n)

            // The remainder never goes negative: each draw is at most the current remainder, since
            // 2 * (r / k) never exceeds r once k is at least 2.
            remainder -= array[i]
        }

        // The last slot takes whatever is left, so the parts always add up to sum exactly.
        array.add(remainder)

        return array
    }

    fun refreshAfterUpdate(newBalance : Boolean, newLevel: Boolean) {

        if (isVisible.not())
            return

        if (newLevel) {


            // The deltas are the stored values minus the last values shown, so this must run
            // before the animate or show calls below overwrite those fields.
            animateCoinCollected(AppPrefs.getQuizCoin(mainActivity) - totalCoins,
                AppPrefs.getQuizGem(mainActivity) - levelCount, AppPrefs.getQuizDollar(mainActivity) - progressValue)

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

    fun refreshViewsDependOnUser() {

        Log.d("QuizFragment", "refreshViewsDependOnUser")

        if (isAdded.not())
            return

        refreshLifeViews()

        showCoins()
        showGems()
        showDollars()
        setupHintButton()

        startGemsTextCoroutine()

        setupClickListeners()

        if (mainActivity.levels != null){
            for (levelsBean in mainActivity.levels) {


                // This matches the intro level by its exact name. Its id is kept in adsFreeLeft,
                // which startDefaultLevel starts while the intro is not done.
                if (levelsBean.name == "New User Intro"){
                    adsFreeLeft = levelsBean.id
                    introLevelsBean = levelsBean
                    introEventBean = levelsBean.event
                    AppPrefs.setQuizHasFinishNewbieQuiz(context, introEventBean.status == 2)
                }
            }
            choosableAdapter?.setLevels(convertLevels(mainActivity.levels))
            choosableAdapter?.notifyDataSetChanged()
        }


        if(mainActivity.needsTreasureAnimation && (AppPrefs.isAnyQuizApp(mainActivity) || AppPrefs.isLuckyQuizUsApp(mainActivity)))
            showAnimationLayout()


        updateMailBoxView()

        mail_box_enter.setOnClickListener(object : DebouncedClickListener(){
            override fun onDebouncedClick(v: View?) {
                mainActivity.mailBox.clear()
            }

        })


        updateTreasures()
        updateCombatBanner()



        // answerCount is reset from the stored offset each time user data is refreshed.
        answerCount = AppPrefs.getQuizShowAdsOffset(mainActivity)
    }


    fun convertLevels(list: List<LevelsBean>): ArrayList<LevelsBean> {

        Log.d("QuizFragment", "convertList, list = ${list.map { it.name }}")


        val list2 = ArrayList<LevelsBean>()
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'")


        // The server times end in a literal 'Z', so they are parsed as GMT and not in the device
        // zone.
        df.timeZone = TimeZone.getTimeZone("GMT")
        levels.clear()

        dialogHelper.clear()

        for (levelsBean in list) {

            val startDate = df.parse(levelsBean.start_time)
            val endDate = df.parse(levelsBean.end_time)
            val now = Date()

            if (levelsBean.is_daily_quiz) {
                dailyQuizId = levelsBean.id
                levelsBean.setDaily_quiz(mainActivity.dailyQuiz)
            }

            if (levelsBean.name == "New User Intro" && levelsBean.event.status == 2){
                introDone = true
            }

            if (levelsBean.isContest) {
                levelsBean.setContest(mainActivity.contest)
            }

            // Only levels in their start and end window, both ends included, and not blocked, go
            // into levels and the category helper. The daily, intro and contest fields are set on
            // all levels, even ones outside the window.
            if (now.time >= startDate.time && now.time <= endDate.time) {

                if (levelsBean.isBlocked)
                    continue

                levels.add(levelsBean)
                dialogHelper.addLevel(levelsBean)


            }
        }

        adapter?.setCategories(dialogHelper)
        adapter?.notifyDataSetChanged()

        return sortLevels(list2)

    }

    /*
     * restart level, return success status
     */
    fun restartLevel(levelsId: Int): Boolean {

        Log.d("QuizFragment", "restart level: levelId = $levelsId")

        val levelsBean = findLevelById(levelsId) ?: return false

        return restartChallengeLevel(levelsBean)
    }

    /*
     * clear refill timer
     */
    fun clearRefillTimer() {
        quiz_life_area?.visibility = View.GONE
        refillTimer?.cancel()
        refillTimer = null

        mainActivity.needsTreasureAnimation = false
    }


    /*
     * start saved level; true: started, false: not started
     */
    fun startSavedLevel() = startLevelById(AppPrefs.getQuizLastLevelId(mainActivity))

    /*
     * start given level; true: started, false: not started
     */
    fun startLevelById(levelId : Int) : Boolean {
        val levelsBean = findLevelById(levelId) ?: return false

        return startLevel(levelsBean)
    }

    fun startLevel(level: LevelsBean) : Boolean {
        mainActivity.clearPendingState()

        // Fragments are popped until this one is on top, so the level opens over this screen and
        // not over a dialog or page left open.
        while (mainActivity.topFragment != this)
            mainActivity.popFragment()

        return if (canPlayLevel(level)) {

            // The start type is reset so that a start type from a past launch is not sent with
            // this one.
            startTypeToSend = QuizStartControl.StartType.NONE
            loadLevel(level)
            true
        } else {
            false
        }
    }

    fun setupIntroOrSavedLevel() {
        startDefaultLevel()
    }

    fun showGems() {

        val gems = AppPrefs.getQuizGem(mainActivity)

        val gemCount : String = when(gems){

            in 0 until 10000 -> gems.toString()

            in 10000 until 1000000 -> "${gems/1000}.${(gems % 1000) / 10}K"

            else -> "${gems/1000000}.${(gems % 1000000) / 100000}M"
        }

        quiz_gem_text?.text = gemCount
        levelCount = gems
    }

    fun animateGems() {
        if (isVisible.not())
            return

        val previousGem = levelCount

        val gems = AppPrefs.getQuizGem(mainActivity)
        ViewUtils.animateNumberText(quiz_gem_text, "%s", previousGem, gems, true)
        levelCount = AppPrefs.getQuizGem(mainActivity)
    }

    fun showDollars() {

        if (isVisible.not())
            return

        updateBannerVisibility()

        val dollars = AppPrefs.getQuizDollar(mainActivity)
        // Zero shows as "0" and not as Float's "0.0".
        val dollarCount = if (dollars == 0f) "0" else dollars.toString()
        show_dollars_text?.text = dollarCount


        progressValue = dollars
    }

    fun animateDollars() {

        if (isVisible.not())
            return

        updateBannerVisibility()

        var previous = progressValue
        val dollars = AppPrefs.getQuizDollar(mainActivity)
        // The count starts at the last amount shown. When it ends, progressValue is read again
        // from storage, so a change made during the 2 s is kept.
        val animator = ValueAnimator.ofFloat(previous, dollars)
        animator.duration = 2000

        animator.addUpdateListener(ValueAnimator.AnimatorUpdateListener { animation -> onScoreAnimationUpdate(animation) })

        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {

            }

            override fun onAnimationEnd(animation: Animator) {

                val next =  AppPrefs.getQuizDollar(mainActivity)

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
        top_button?.setOnClickListener { onOptionClick(it) }
    }

    fun startDefaultLevel() {
        // Until the intro is done, its level is always started. After that the saved level is
        // tried first, then the first level in the category list. If neither is found, nothing
        // starts.
        if (!introDone) {
            startLevelById(adsFreeLeft)
        } else {
            if (startSavedLevel())
                return

            val level = dialogHelper.firstLevel()
            if (level != null) {
                startLevel(level)
            }
        }
    }
}
