package app.fennetia.sdk.quiz

import android.animation.ObjectAnimator
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import app.fennetia.sdk.AppUtils
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.QuizDialogs
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.luckywheel.LuckyWheelFragment
import app.fennetia.sdk.games.DeviceInfo
import app.fennetia.sdk.result.CashOutResult
import app.fennetia.sdk.result.NewsTicker
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.QuizGetRewardResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.shower.AnimationHelper
import com.google.firebase.analytics.FirebaseAnalytics

class QuizFragment : Fragment() {
    private var mediaPlayer: MediaPlayer? = null
    private var analytics: FirebaseAnalytics? = null

    private var dailyQuizId: Int = 0
    private var levelCount: Int = 0
    private var correctCount: Int = 0
    private var answerCount: Int = 0
    private var gameStep: Int = 0

    private var introDone = false
    private var dialogShown = false

    // Levels & adapter
    private var levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>? = null
    private var adapter: LevelAdapter? = null

    // Action popup & dialogs
    private var actionDialog: AnimationHelper? = null

    private lateinit var mAnswerResult: QuizAnswerResult

    // 待顯示的轉輪頁面
    private var pendingSpinWheel = SpinWheelFragment()

    private var choiceStr: String? = null

    private val bonusLevelType = 0
    private var chooseAdapter: QuizChooseAdapter? = null

    private var newsTicker: NewsTicker? = null
    private var tickerStarted: Boolean = false

    fun processCashOut(result: CashOutResult) {
        // Balances change only when the status is "SUCCESS". Any other status leaves the stored
        // coin, gem and dollar values untouched and shows a toast.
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
        view?.findViewById<ConstraintLayout>(ViewIds.transfer_dialog_layout)?.let { imageView ->
            imageView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    Log.d("QuizFragment", "TransferDialog clicked")
                    val displacement = ViewUtils.dpToPx(mActivity, 72f)
                    // A positive translationY means the panel is currently pushed down by 72 dp.
                    // The click slides it back to 0; any other value slides it down, taking 600 ms
                    // either way.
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
        // 目標遊戲圖鑑 點撃
        view?.findViewById<ConstraintLayout>(ViewIds.target_game_layout)?.let { imageView ->
            imageView.setOnClickListener(object : DebouncedClickListener() {
                override fun onDebouncedClick(view: View) {
                    val packageName = AppPrefs.getTargetPackageName(mActivity)
                    if (packageName == null) {
                        Log.e("QuizFragment", "No target package name.")
                    } else if (AppUtils.isAppInstalled(mActivity, packageName, 783)) {
                        DeviceInfo.PromoRules.openApp(mActivity, packageName)
                    } else {
                        AppUtils.openInStore(mActivity, packageName, DeviceInfo.PromoRules.getReferrer(mActivity))
                    }
                }
            })
        }
        // 初始化轉帳彈窗狀態
        updateTransferDialogVisibility()
    }

    // [ 答案選單 ]
    fun processQuizAnswerResult(result: QuizAnswerResult) {
        Log.d("QuizFragment", "process quiz answer result, result status = ${result.status}")
        // This result is stored for the callbacks below. The delayed spin wheel switch and the
        // StageResult.NONE branch read mAnswerResult later rather than the local parameter.
        mAnswerResult = result
        result.level.event.let {
            // 更新當前等級數據
            getLevelsBean().event = it
            // 更新 EventBean
            setEventBean(it)
        }
        cancelAutoTimer()

        applyQuizResult(result.quiz)
        mActivity.dailyQuiz = result.quiz.daily_quiz
        // 答案累計
        answerCount++
        mActivity.setTreasures(result.quiz.treasure_chest)
        updateTreasures()

        // newsTicker must be set before any answer result arrives, or this throws. Passing null
        // news is left to addNews to handle.
        newsTicker!!.addNews(result.news_ticker?.news)

        // 金幣動畫
        if (mAnswerResult.is_correct_answer && AppPrefs.getEnableCollectionAnimation(mActivity) == 1) {
            animateCoinCollected(result.coin_got, result.gem_got, 0f)
        }
        showAnswerResult()
        AppPrefs.setQuizNumberOfProblem(
            mActivity,
            AppPrefs.getQuizNumberOfProblem(context) + 1
        )

        // The ticker is started only once per fragment. Later answers only queue news, and
        // tickerStarted keeps a second start from happening.
        if (!tickerStarted && newsTicker!!.hasUnBroadcastNews()) {
            startNewsTicker()
        }

        // 完成 1 會籍解題數任務 (重複)
        analytics?.logEvent("uac_complete_problem", Bundle())
        mActivity.setAnalyticsUserId("uac_complete_problem")

        // 完成 會籍解題數任務 ( 每日 每20次 ，最多100次 )
        AppPrefs.setTodayProblemCompleteTimes(mActivity, AppPrefs.getTodayProblemCompleteTimes(mActivity) + 1)
        // The counter is read back after the increment so the milestone checks below see the new
        // value. The first answer of the day yields 1, not 0.
        val todayProblemCompleteTimes = AppPrefs.getTodayProblemCompleteTimes(mActivity)
        // 完成 會籍解題數任務 ( 總共 每50次 ，最多500次 )
        AppPrefs.setTotalProblemCompleteTimes(mActivity, AppPrefs.getTotalProblemCompleteTimes(mActivity) + 1)
        val totalProblemCompleteTimes = AppPrefs.getTotalProblemCompleteTimes(mActivity)

        // Daily milestone events fire at 20, 40, 60, 80 and 100 completions. Because of the upper
        // bound, the 120th completion logs nothing even though 120 % 20 == 0.
        if (todayProblemCompleteTimes % 20 == 0 && todayProblemCompleteTimes <= 100) {
            analytics?.logEvent("uac_today_complete_problem_$todayProblemCompleteTimes", Bundle())
        }
        // Total milestones fire every 50 completions up to 500, giving ten distinct event names
        // such as "uac_total_complete_problem_150".
        if (totalProblemCompleteTimes % 50 == 0 && totalProblemCompleteTimes <= 500) {
            analytics?.logEvent("uac_total_complete_problem_$totalProblemCompleteTimes", Bundle())
        }
        // The user id tag is set only at 100, 200 and 300 total completions. Both it and the event
        // above fire at 100, 200 and 300.
        if (totalProblemCompleteTimes % 100 == 0 && totalProblemCompleteTimes <= 300) {
            mActivity.setAnalyticsUserId("uac_total_complete_problem_$totalProblemCompleteTimes")
        }
        reportNewbieQuizProgress()

        // 非新手引導且類型不同的關卡才顯示對應按鈕
        if ( getLevelsBean().level_type != bonusLevelType && getLevelsBean().name != "New User Intro") {
            requireView().findViewById<ImageView>(ViewIds.help_button).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(ViewIds.help_button).setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onHelpClick(this@QuizFragment, view!!)
                }
            })
        }
        // Only when the correct count equals dailyQuizId does this block add the answer's gem and
        // coin rewards to the daily login totals. Those totals are zeroed first whenever the
        // stored date differs from the current daily quiz date, so each quiz day starts from 0.
        if (correctCount == dailyQuizId) {
            // 重置每日累計
            if (AppPrefs.getQuizContinueLoginDate(mActivity) != mActivity.dailyQuiz.date) {
                AppPrefs.setQuizContinueLoginDate(mActivity, mActivity.dailyQuiz.date)
                AppPrefs.setQuizContinueLoginDailyCoin(mActivity, 0)
                AppPrefs.setQuizContinueLoginDailyGem(mActivity, 0)
            }

            // 更新累計
            AppPrefs.setQuizContinueLoginDailyGem(mActivity, AppPrefs.getQuizContinueLoginDailyGem(mActivity) + result.gem_got)
            AppPrefs.setQuizContinueLoginDailyCoin(mActivity, AppPrefs.getQuizContinueLoginDailyCoin(mActivity) + result.coin_got)
            // When every daily question is answered, the adapter is refreshed twice. The first
            // time uses the activity's old levels, and the second uses the levels from this
            // result, once they are copied into the activity.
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
        DeviceInfo.PromoRules.setRecommendedGame(result.recommendedGame)

        if (actionDialog != null) {
            // Retry is allowed when action point mode is 1, when the level needs no life, or when
            // the answer cost chances. In any other case the retry option is disabled.
            actionDialog!!.setRetryEnabled(AppPrefs.getActionPointMode(mActivity) == 1 || !getLevelsBean().isLifeNeeded(mActivity) || result.chance_cost > 0)
        }
        // Without an action dialog, the result is applied at once. With one, the same steps run
        // only after the dialog reports StageResult.NONE.
        if (actionDialog == null) {
            view?.findViewById<ImageView>(ViewIds.next_button)?.visibility = View.VISIBLE
            if (!isBackButtonHidden()) {
                view?.findViewById<ImageView>(ViewIds.back_button)?.visibility = View.VISIBLE
            }

            if (mAnswerResult.spin_wheel.show) {
                // Pending 問答結果
                pendingSpinWheel = SpinWheelFragment.create(
                    mAnswerResult.spin_wheel.wheel,
                    mAnswerResult.gem_got
                )
                // The 800 ms delay lets the answer feedback play before the page switches. The
                // posted fragment is the one created just above, since pendingSpinWheel is
                // replaced before posting.
                Handler().postDelayed({
                    // 切換頁面
                    mActivity.setFragment(pendingSpinWheel)
                }, 800) // 延遲0.8秒
            } else {
                selectDialogToShow()
                setupSoundButton()
            }
        } else {
            actionDialog!!.showResult(getEventBean().correct_num) { result1 ->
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
                    // A retry clears the event's correct and answered counts before restarting, so
                    // the level starts again from zero progress.
                    AnimationHelper.StageResult.RETRY -> {
                        setEnterFromPush(false)
                        getLevelsBean().event.correct_num = 0
                        getLevelsBean().event.setAnswered(0)
                        startLevel(getLevelsBean())
                    }

                    else -> {}
                }
            }
        }
    }

    // [ 廣告影片回呼結果 ]
    fun processQuizGetRewardResult(result: QuizGetRewardResult) {
        Log.d("QuizFragment", "processQuizGetRewardResult, ${result.status}")

        if (result.status == "SUCCESS") {
            AppPrefs.setRemainRefillChancesCount(mActivity, result.quiz.remain_refill_chances_count)

            applyQuizResult(result.quiz)
            mActivity.dailyQuiz = result.quiz.daily_quiz
            // This branches on the reward video type that was recorded when the ad was requested.
            // A type not listed here only applies the quiz state and refill count set above.
            when (MainPageV4Activity.rewardVideoType) {
                0 -> Toast.makeText(mActivity, StringIds.quiz_answer_complete, Toast.LENGTH_SHORT).show()
                // 領取每日獎勵
                1 -> {
                    // 2X 已啟動
                    if ((AppPrefs.isAnyQuizApp(mActivity) || AppPrefs.isRegionalQuizApp(mActivity)) && result.quiz.double_reward.isIs_doubled) {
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
                    // The free count and the total are both set to the granted amount, so the
                    // remaining count restarts at full.
                    AppPrefs.setAdsFreeTotal(mActivity, result.quiz.ads_free_num)
                    Toast.makeText(mActivity, String.format(mActivity.getString(StringIds.ads_free_and_double_reward_get), result.quiz.ads_free_num), Toast.LENGTH_SHORT).show()
                }

                // 轉輪
                4 -> {
                    // This uses the same pendingSpinWheel instance that was created when the
                    // answer result requested a wheel. The first two won items are passed to it,
                    // so spin_wheel_item_won needs at least two entries.
                    pendingSpinWheel.startSpin(
                        result.spin_wheel!!.spin_wheel_item_won[0],
                        result.spin_wheel!!.spin_wheel_item_won[1],
                        result.spin_wheel!!.multipliedGemNum
                    )
                }
                6 -> {
                    startLevelById(dailyQuizId)
                }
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
        // Only these exact uppercase hex strings map to colour names. Any other string, including
        // lowercase hex, is shown as it is.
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
}
