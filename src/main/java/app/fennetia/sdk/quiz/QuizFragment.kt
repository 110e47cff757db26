package app.fennetia.sdk.quiz

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.drawable.AnimationDrawable
import android.media.MediaPlayer
import android.os.Build
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.IdRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.RawRes
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.adapter.LevelAdapter
import app.fennetia.sdk.adapter.QuizChooseAdapter
import app.fennetia.sdk.control.QuizStartControl
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.levels.LevelCategoryList
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.NewsTicker
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.shower.AnimationHelper
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.util.Locale
import kotlin.random.Random

// The quiz screen. This part holds the constants, state fields, and the setup, sound,
// toast, timer and layout helpers used by the quiz screen.
// Members used here and declared in other parts:
// private fun showHintDialog()
// fun updateCombatBanner()
class QuizFragment : Fragment() {

    companion object {
        private var colorList = arrayListOf(
            "#EA0000", "#FF60AF", "#FF8000", "#FFDC35", "#73BF00",
            "#0080FF", "#8F4586", "#FFFFFF", "#9D9D9D", "#B18906"
        )
        private val animationDuration = 1
        private val minScore = 2
        private val animationRepeat = 3
        private val answerLimit = 4
        private val bonusCount = 5
        private val hintCost = 6
        private val counter6 = 7
        private val counter7 = 8

        fun getColors(): ArrayList<String> = colorList
        fun getAnimationDuration(): Int = animationDuration
        fun getMinScore(): Int = minScore
        fun getAnimationRepeat(): Int = animationRepeat
        fun getAnswerLimit(): Int = answerLimit
        fun getBonusCount(): Int = bonusCount
        fun getHintCost(): Int = hintCost
        fun getCounter6(): Int = counter6
        fun getCounter7(): Int = counter7
    }

    private var answerLocked = false
    private var treasureContainers: List<View>? = null
    private var answerCount = 0
    private var correctCount = 0
    private var coinsCollected = 0
    private var answerResult: QuizAnswerResult? = null
    private var isReady = false
    private var adapter: QuizChooseAdapter? = null
    private var enterFromPush = false
    private var currentStage = 0
    private var correctSound: MediaPlayer? = null
    private var mediaPlayer: MediaPlayer? = null
    private var wrongSound: MediaPlayer? = null
    private var currentRewardSlot = 0
    private var soundPlayer: MediaPlayer? = null
    private val maxQuestionIdx = 1
    private var questionIdx = 0
    private var animator: ObjectAnimator? = null
    private var adapterCollection: LevelAdapter? = null
    private var answering = false
    private var actionDialog: AnimationHelper? = null
    private var retryCount = 0
    lateinit var eventBean: UserRegisterV4Result.QuizBean.LevelsBean.EventBean
    private var choiceIndex = 0
    private var adShown = false
    private var isShownInterstitial = true
    private var progressValue = 0f
    private var levelCount = 0
    private var answerTimer: CountDownTimer? = null
    private var analytics: FirebaseAnalytics? = null
    lateinit var levelsBean: UserRegisterV4Result.QuizBean.LevelsBean
    private var choiceStr: String? = null
    private var dialogShown = true
    private var questionIdText: String? = null
    private val mActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }
    private var dialogHelper = LevelCategoryList()
    var levels = ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>()
    private var animationCount = -1
    /**
     * Three slots, all null until their timers are created.
     */
    private var countDownTimers: ArrayList<CountDownTimer?> = arrayListOf<CountDownTimer?>(null, null, null)
    private var newsTicker = NewsTicker()
    private var animatorSet = AnimatorSet()
    private var pendingTask = SpinWheelFragment()
    private var startCallback = QuizStartControl.StartType.NONE
    private var dailyQuizId = 4
    private var timeoutTimer: CountDownTimer? = null
    private var countdownTimer: CountDownTimer? = null
    private var hintTimer: CountDownTimer? = null
    private var autoTimer: CountDownTimer? = null

    private fun onHintClick(v: View) {
        showHintDialog()
    }

    private fun resetQuizState() {
        // Clears the interstitial flag and the pending start type so the next start begins from
        // NONE.
        isShownInterstitial = false
        startCallback = QuizStartControl.StartType.NONE
    }

    private fun isBackButtonHidden(): Boolean {
        // The back button is hidden only for the level named "New User Intro", and only while the
        // config flag is 1, which is its default when unset.
        return levelsBean.name == "New User Intro" &&
            AppPrefs.getRemoteConfigIntWithDefault(mActivity, "should_hide_back_button_new_intro", 1) == 1
    }

    // Picks a random point in the middle area of the screen, within one grid cell of a base point.
    private fun computeCellSize(): Pair<Int, Int> {
        var cellWidth = (ViewUtils.getScreenWidth(mActivity) / 5f).toInt()
        var cellHeight = (ViewUtils.getScreenHeight(mActivity) / 9f).toInt()
        // A screen narrower than 5 px (or shorter than 9 px) gives a cell size of 0, and
        // Random.nextInt(0 + 1) would then always return 0, so the full screen size is used as the
        // cell instead.
        if (cellWidth == 0) {
            cellWidth = ViewUtils.getScreenWidth(mActivity).toInt()
        } else if (cellHeight == 0) {
            cellHeight = ViewUtils.getScreenHeight(mActivity).toInt()
        }

        // Random.nextInt(bound) returns 0 until bound, so the +1 lets the offset reach the full
        // cell size. For a 1080 px wide screen the cell is 216 px, and x lands between 432 and 648
        // before the 30 px shift.
        val x = ViewUtils.getScreenWidth(mActivity) * 2 / 5f + Random.nextInt(cellWidth + 1)
        val y = ViewUtils.getScreenWidth(mActivity) * 4 / 9f + Random.nextInt(cellHeight + 1) - 30f
        // Both coordinates are shifted 30 px toward the top-left before being truncated to whole
        // pixels.
        return Pair((x - 30f).toInt(), y.toInt())
    }

    private fun showRewardToast(reward: Int) {
        if (AppPrefs.isCoinsMode(mActivity)) {
            // The coins-mode dialog type is 0 or 1. Any other value shows no dialog, and the early
            // return keeps the gems check from running.
            when (AppPrefs.getRewardDialogType(mActivity)) {
                0 -> DialogFactory.create(mActivity, reward).show()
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
        // Picasso needs a live target view, so nothing loads once the fragment is hidden or its
        // view is gone.
        if (!isVisible || view?.findViewById<ImageView>(ViewIds.quiz_result_image) == null) return
        if (AppPrefs.isCoinsMode(mActivity)) {
            // The first branch matching choiceIndex wins, so the correct-answer image is shown
            // even if choiceIndex were -1. Any other value counts as a wrong answer.
            when (answerIndex) {
                choiceIndex -> Picasso.get().load(DrawableRes2.answer_correct_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                -1 -> Picasso.get().load(DrawableRes2.answer_timeout_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
                else -> Picasso.get().load(DrawableRes2.answer_wrong_coins).fit().into(requireView().findViewById<ImageView>(ViewIds.quiz_result_image))
            }
        } else if (AppPrefs.isGemsMode(mActivity)) {
            // The gems branch repeats the coins branch with gems images. In neither mode no image
            // is loaded.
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

    private fun sendToastMessage(message: Int) {
        mActivity.showFragment(MessageFragment.newInstance(message))
    }

    private fun pauseAnimator() {
        // ObjectAnimator.pause() exists only from API 19 (KITKAT) onward, and pausing is skipped
        // until the layout is marked ready.
        if (isReady && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            animator?.pause()
        }
    }

    private fun playClickSound() {
        wrongSound?.start()
    }

    private fun setupBackButton() {
        val backButton = view?.findViewById<ImageView>(ViewIds.back_button)
        ViewUtils.setDebouncedClickListener(backButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(view: View) {
                mActivity.goBack()
            }
        })
        // The banner is refreshed each time the back button is set up.
        updateCombatBanner()
    }

    private fun initGetMoreGemsText(): Job {
        return lifecycleScope.launch {
            // Leaves the coroutine quietly if the fragment is no longer attached.
            val context: Context = getContext() ?: return@launch
            // The click handler is added only in lives mode 1; otherwise the text stays without
            // one.
            if (AppPrefs.getActionPointMode(context) == 1) {
                view?.findViewById<TextView>(ViewIds.get_more_gems_text)?.setOnClickListener {
                    GemsTextCoroutine(context)
                }
            }
        }
    }

    private fun cancelTimerAndAnimation() {
        // The reference is cleared after cancel so a later check sees that no countdown is
        // running.
        countdownTimer?.cancel()
        countdownTimer = null
        // The background may be missing or not an AnimationDrawable; the safe call then skips
        // stop().
        val animationDrawable = view?.findViewById<View>(ViewIds.countdown_animation)?.background as AnimationDrawable?
        animationDrawable?.stop()
    }

    private fun setupRecyclerViews() {
        adapter = QuizChooseAdapter(ArrayList(), this, mActivity)
        // requireView() throws if called before the view exists or after it is destroyed, so this
        // must run while the view is alive.
        val collection = requireView().findViewById<RecyclerView>(ViewIds.quiz_choose_list)
        collection.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@QuizFragment.adapter
            // Fixed size lets the list skip re-measuring itself when its adapter contents change.
            setHasFixedSize(true)
        }
        adapterCollection = LevelAdapter(mActivity, dialogHelper)
        view?.findViewById<RecyclerView>(ViewIds.level_list)?.apply {
            layoutManager = LinearLayoutManager(mActivity)
            adapter = this@QuizFragment.adapterCollection
        }
    }

    private fun canStartLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (AppPrefs.getActionPointMode(mActivity) == 1) {
            if (AppPrefs.getQuizAvailableChances(mActivity) > 0) return true
            // With lives mode on and no lives left, a level can still start while the life
            // cooldown has under 30 seconds (30000 ms) to go; otherwise the no-lives dialog is
            // shown and the start is refused.
            if (AppPrefs.getLifeCooldownMillis(mActivity) < 30000L) return true
            mActivity.showNoLivesDialog()
            return false
        }
        // Outside lives mode, lives are checked only for levels that report needing one.
        if (!bean.isLifeNeeded(mActivity) || AppPrefs.getQuizAvailableChances(mActivity) > 0) return true
        mActivity.showNoLivesDialog()
        return false
    }

    private fun hideLayout() {
        // While the activity is paused the layout is left as it is, and isReady keeps its value.
        if (mActivity.isPaused) return
        isReady = false
        animator?.cancel()
        // INVISIBLE keeps the layout's space so surrounding views do not shift.
        view?.findViewById<LinearLayout>(ViewIds.animation_layout)?.visibility = View.INVISIBLE
    }

    private fun loadSounds() {
        correctSound = MediaPlayer.create(mActivity, RawRes.sound_correct)
        mediaPlayer = MediaPlayer.create(mActivity, RawRes.sound_effect)
        wrongSound = MediaPlayer.create(mActivity, RawRes.sound_wrong)
        soundPlayer = MediaPlayer.create(mActivity, RawRes.sound_background)
        // The background track plays at 40% volume on both channels, below the effect sounds.
        soundPlayer?.setVolume(0.4f, 0.4f)
    }

    /**
     * A MediaPlayer cannot be reused after release(), so a new one is created to replace it.
     */
    private fun resetSound() {
        wrongSound?.stop()
        wrongSound?.release()
        wrongSound = MediaPlayer.create(mActivity, RawRes.sound_wrong)
    }

    private fun showSlotMachineToast(shouldShow: Boolean, reward: Int, bigPrize: Int, bigPrizeAmount: Int) {
        if (!shouldShow) return

        // A bigPrize of 0 means no big prize, so only the plain reward is formatted; otherwise
        // both bigPrize and bigPrizeAmount fill the big-prize string.
        val text = if (bigPrize == 0) {
            String.format(
                Locale.getDefault(),
                mActivity.getString(StringIds.text_slot_machine_reward),
                *arrayOf<Any?>(reward)
            )
        } else {
            String.format(
                Locale.getDefault(),
                mActivity.getString(StringIds.text_slot_machine_reward_big_prize),
                *arrayOf<Any?>(bigPrize, bigPrizeAmount)
            )
        }

        val toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT)
        // 17 is Gravity.CENTER (CENTER_HORIZONTAL | CENTER_VERTICAL), which places the toast
        // mid-screen.
        toast.setGravity(17, 0, 0)
        // The toast's view is assumed to be a LinearLayout whose first child is the TextView. A
        // different layout, or a null view, throws here; the error is logged and the toast is
        // still shown at normal text size.
        try {
            ((toast.view as LinearLayout).getChildAt(0) as TextView).textSize = 30.0f
        } catch (e: Exception) {
            ViewUtils.logException(e)
        }
        toast.show()
    }

    private fun setupGemsLayout() {
        // Gems mode shows the gems layout and hides the single gems image; coins mode hides the
        // layout. Any other mode leaves both as they are.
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

}
