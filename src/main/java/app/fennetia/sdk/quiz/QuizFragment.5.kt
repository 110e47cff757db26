package app.fennetia.sdk.quiz

import android.content.DialogInterface
import android.media.MediaPlayer
import android.os.Bundle
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.util.Log
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment

import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.QuizAnswerResult
import app.fennetia.sdk.result.UserRegisterV4Result
import app.fennetia.sdk.shower.AnimationHelper
import app.fennetia.sdk.shower.ShowerView
import app.fennetia.sdk.kenken.KenkenProgress

import com.google.firebase.analytics.FirebaseAnalytics

// Quiz screen: binds the treasure slots, updates the quiz header and the
// treasure labels, and loads a level into the quiz.
class QuizFragment : Fragment() {

    lateinit var levelsBean: UserRegisterV4Result.QuizBean.LevelsBean

    private var correctCount = 0
    private var gameStep = 0
    private var adShown: Boolean = false
    private var autoTimer: CountDownTimer? = null

    private var answerResult: QuizAnswerResult? = null
    private var enterFromPush: Boolean = false
    private var analytics: FirebaseAnalytics? = null

    /**
     * The cast runs lazily on first use and throws if the host activity is not a
     * MainPageV4Activity. The result is cached afterwards.
     */
    private val activityLazy = lazy { activity as MainPageV4Activity }
    private val mActivity get() = activityLazy.value

    private var answering = false
    private var actionDialog: AnimationHelper? = null

    private var countDownTimers: ArrayList<CountDownTimer?> = ArrayList()
    private var mediaPlayer: MediaPlayer? = null
    private var mDisplayLevelsList: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> = ArrayList()
    private lateinit var mTreasureContainers: List<View?>
    private var soundPlayer: MediaPlayer? = null
    private val bonusLevelType: Int = 0

    companion object {
        fun getColors(): ArrayList<String> = this.getColorsValue()
        fun getAnimationDuration(): Int = this.getAnimationDurationValue()
        fun getMinScore(): Int = this.getTreasureHintLimitValue()
        fun getAnimationRepeat(): Int = this.getAnimationRepeatValue()
        fun getAnswerLimit(): Int = this.getNewUserLevelValue()
        fun getBonusCount(): Int = this.getTreasureSlotCount()
        fun getHintCost(): Int = this.getHintDelayMillis()
        fun getMaxLevels(): Int = this.getMaxDisplayLevels()
        fun getCountdownSeconds(): Int = this.getMaxCountdownSeconds()

        /**
         * All four constants are zero, so the getters below that read them return 0.
         */
        private val CHOICE_COUNT = 0
        private val LEVEL_COUNT = 0
        private val DISPLAY_DIGITS = 0
        private val DEFAULT_LEVEL_ID = 0

        fun getTreasureSlotCount() = CHOICE_COUNT
        fun getHintDelayMillis() = DISPLAY_DIGITS

        fun getMaxDisplayLevels() = LEVEL_COUNT
        fun getMaxCountdownSeconds() = DEFAULT_LEVEL_ID

        fun isRunning(fragment: QuizFragment): Boolean = fragment.adShown
        fun getActivityOf(fragment: QuizFragment): MainPageV4Activity = fragment.mActivity
        fun getAnswerResult(fragment: QuizFragment): QuizAnswerResult? = fragment.answerResult
        fun getEffectPlayer(fragment: QuizFragment): MediaPlayer? = fragment.soundPlayer
        fun getAnalytics(fragment: QuizFragment): FirebaseAnalytics? = fragment.analytics
        private fun bindHintClick(fragment: QuizFragment) {
            ViewUtils.setDebouncedClickListener(fragment.findCachedViewById(ViewIds.quiz_resume_button) as ImageView?, object : DebouncedClickListener() {
                override fun onDebouncedClick(v: View?) { fragment.resumePendingLevel() }
            })
        }
        private fun onDialogDismiss(fragment: QuizFragment, di: DialogInterface) { fragment.refreshAdapter2() }
    }

    private fun bindTreasureImages(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val btnLocked = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_open_image)
        val imageViewAd = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_image)
        val imageViewUnlock = mTreasureContainers[index]?.findViewById<ImageView>(ViewIds.treasure_quiz_image)

        // Status 0 and 2 both show the regular image and differ only in row-layout alpha, which is
        // full for 0 and half for 2. Status 1 shows the quiz image, and status 3 shows the open
        // image. Any other status changes no visibility.
        when (treasure.status) {
            0 -> {
                imageViewUnlock?.visibility = View.INVISIBLE
                imageViewAd?.visibility = View.VISIBLE
                btnLocked?.visibility = View.INVISIBLE

                imageViewAd?.setImageResource(treasure.resId.image)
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

                // In header layout, the quiz image keeps its existing resource and is only made
                // visible.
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

    private fun updateTreasureProgress(index: Int) {
        val treasure = mActivity.getTreasures()[index]!!
        val progressBar = mTreasureContainers[index]?.findViewById<ProgressBar>(ViewIds.treasure_progress)

        // The progress bar is shown only for status 1, where count and target come from the
        // treasure. For example, 3 of 10 fills the bar to 30%.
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
     * Entering from a push always blocks play, whatever the level itself allows.
     */
    private fun canPlayLevel(bean: UserRegisterV4Result.QuizBean.LevelsBean): Boolean {
        if (enterFromPush) return false
        if (!bean.isPlayable()) return false
        if (!canStartLevel(bean)) return false
        return true
    }

    private fun updateQuizHeader() {
        if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
            // Falls back to the slot at index 2 when no treasure is unlockable
            val treasureIndex = if (mActivity.getUnlockableTreasureIndex() != -1)
                // GetUnlockableTreasureIndex returns -1 when nothing is unlockable, and that -1 is
                // never used as an index here. The getTreasures() entry at the chosen index must
                // be non-null, or the !! below throws.
                mActivity.getUnlockableTreasureIndex() else 2
            val treasure = mActivity.getTreasures()[treasureIndex]!!

            // The badge is shown only while a completed treasure exists, and it is set to GONE
            // otherwise, so a stale badge never stays visible.
            if (mActivity.getCompletedTreasure() != null) (findCachedViewById(ViewIds.quiz_header_badge) as ImageView?)?.visibility = View.VISIBLE
            else (findCachedViewById(ViewIds.quiz_header_badge) as ImageView?)?.visibility = View.GONE

            (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.max = treasure.unlock_quiz_target
            (findCachedViewById(ViewIds.quiz_header_progress) as ProgressBar?)?.progress = treasure.unlock_quiz_count

            (findCachedViewById(ViewIds.quiz_header_count_text) as TextView?)?.text = String.format("%d/%d", treasure.unlock_quiz_count, treasure.unlock_quiz_target)

            // Types other than 0, 1 and 2 change neither the image nor the progress drawable, so
            // the view keeps whatever the previous treasure set.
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
     * This is a linear search that returns the first match, or null when the id is not in the
     * displayed list.
     */
    private fun findLevelById(id: Int): UserRegisterV4Result.QuizBean.LevelsBean? {
        for (bean in mDisplayLevelsList) {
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

        // Every refresh cancels the slot's previous countdown first, so repeated updates never
        // leave two timers writing to the same text view. The list must already hold an entry at
        // this index, or the lookup throws.
        val timer = countDownTimers[index]
        timer?.cancel()

        // The open layout is hidden up front, and only status 3 shows it again, so leaving status
        // 3 always clears it.
        layoutRemainTime?.visibility = View.GONE
        when (treasure.status) {
            0 -> {
                textViewUnlockTime?.visibility = View.INVISIBLE

                if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    textViewTitle?.visibility = View.INVISIBLE
                    textViewName?.visibility = View.INVISIBLE
                }

                textViewRemainTime?.visibility = View.VISIBLE
                // Total_time is in seconds. DateUtils.formatElapsedTime turns 3725 into "1:02:05"
                // and 125 into "02:05".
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
                }
                // Remain_time is in seconds and ticks once a second. The null check above guards
                // only the initial text, so a null remain_time still fails here with a
                // NullPointerException when the timer is built.
                countDownTimers[index] = object : CountDownTimer(treasure.remain_time!! * 1000, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        // MillisUntilFinished is divided down to whole seconds, so 59500 ms shows
                        // as "00:59".
                        textViewRemainTime?.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
                    }

                    override fun onFinish() {
                        // OnFinish writes zero explicitly, because the last onTick can land before
                        // the countdown reaches zero.
                        textViewRemainTime?.text = DateUtils.formatElapsedTime(0L)
                    }
                }.start()
            }
            1 -> {
                textViewUnlockTime?.visibility = View.VISIBLE
                if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
                    textViewTitle?.visibility = View.VISIBLE
                    textViewName?.visibility = View.VISIBLE
                }

                textViewRemainTime?.visibility = View.INVISIBLE

                textViewName?.text = mActivity.resources.getString(treasure.resId.name)
                textViewUnlockTime?.text = String.format(mActivity.getString(StringIds.quiz_fragment_quiz_count), treasure.unlock_quiz_count, treasure.unlock_quiz_target)
                textViewTitle?.text = String.format(mActivity.getString(StringIds.quiz_fragment_quiz_target), treasure.unlock_quiz_target)

            }
            3 -> {
                textViewName?.visibility = View.INVISIBLE
                textViewUnlockTime?.visibility = View.INVISIBLE
                textViewTitle?.visibility = View.INVISIBLE

                textViewRemainTime?.visibility = View.GONE
                layoutRemainTime?.visibility = View.VISIBLE
            }
        }
    }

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
     * The order matters. The images and status come before the label and progress, and the badge
     * is touched only in header layout, so in row layout it keeps its current state.
     */
    private fun bindTreasure(index: Int) {
        setTreasureImage(index)
        if (AppPrefs.isTreasureHeaderLayout(mActivity)) updateTreasureBadge(index)
        bindTreasureImages(index)
        updateTreasureStatus(index)
        updateTreasureLabel(index)
        updateTreasureProgress(index)
    }

    private fun updateTreasures() {
        // When treasures are disabled, both layouts are hidden and no slot is bound, so the
        // per-slot timers are not restarted.
        if (!mActivity.isTreasureEnabled()) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.GONE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.GONE

            return
        }
        // Row layout takes precedence when both preferences are set. If neither is set, the
        // visibility of both containers is left as it was.
        if (AppPrefs.isTreasureRowLayout(mActivity)) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.VISIBLE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.GONE

        } else if (AppPrefs.isTreasureHeaderLayout(mActivity)) {
            (findCachedViewById(ViewIds.treasure_slots_layout) as ConstraintLayout?)?.visibility = View.GONE
            (findCachedViewById(ViewIds.quiz_header_layout) as ConstraintLayout?)?.visibility = View.VISIBLE

        }

        // Exactly three slots are walked. Null treasures are skipped, so their containers keep
        // their earlier state. The list from getTreasures() must have at least three entries.
        var i = 0
        while (i < 3) {
            if (mActivity.getTreasures()[i] != null) bindTreasure(i)
            i += 1
        }
        // Animations and the header run after all slots are bound, so they see the refreshed
        // treasure state.
        updateTreasureAnimations()
        updateQuizHeader()
    }

    private fun loadLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        Log.d("QuizFragment", "loadLevel: level id = ${level.id}, name = ${level.name}")
        // Loading any level sets enterFromPush, and canPlayLevel then returns false until
        // something clears it.
        enterFromPush = true
        levelsBean = level
        val event = level.event
        setEventBean(event)

        mActivity.updateTabBarVisibility()
        updateBannerVisibility()
        updateTipVisibility()

        // The level id is saved before the quiz is built, so it is stored even if later steps
        // fail.
        AppPrefs.setQuizLastLevelId(mActivity, level.id)

        resumeAnimator()

        if (answering) {
            analytics?.logEvent("enter_level_treasure_hint_text", Bundle())
        }
        // A story view is built only for a challenge level that has a story while the row layout
        // is active. All other cases clear the container and drop actionDialog.
        if (levelsBean.isChallengeLevel() && levelsBean.event.hasStory() && AppPrefs.isTreasureRowLayout(
                mActivity
            )
        ) {
            Log.d("QuizFragment", "load challenge level, level id = ${level.id}, type = ${getEventBean().correct_answers_challenge_story_type}")

            // Counters are reset only when the user is not already mid-challenge, so a running
            // challenge keeps its progress.
            if (!getEventBean().isUserOnGoing()) {
                getEventBean().correct_num = 0
                getEventBean().setAnswered(0)
            }
            resetQuizViews()

            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.removeAllViews()
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.visibility = View.VISIBLE

            // Story types other than 1 and 2 leave the container visible but empty, and
            // actionDialog keeps whatever value it held from before.
            if (getEventBean().correct_answers_challenge_story_type == 1) {
                actionDialog = ShowerView(
                    mActivity,
                    getEventBean().correct_num,
                    getEventBean().correct_answers_challenge_num,
                    getEventBean().correct_answers_challenge_bonus_entry
                )

                (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.addView(actionDialog?.getView())
            } else if (getEventBean().correct_answers_challenge_story_type == 2) {
                actionDialog = KenkenProgress(
                    mActivity,
                    getEventBean().correct_num,
                    getEventBean().correct_answers_challenge_num,
                    getEventBean().correct_answers_challenge_bonus_entry
                )

                (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.addView(actionDialog?.getView())
            }
        } else {
            actionDialog = null
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.removeAllViews()
            (findCachedViewById(ViewIds.challenge_story_container) as FrameLayout?)?.visibility = View.GONE
        }

        // The problem is loaded last, after the header, banner, tip and story state are set.
        loadProblem()
    }

    private fun startCountDown(millis: Int) {
        // Ticks are ignored. Only the finish matters, and it shows a toast. The previous autoTimer
        // is not cancelled here before being replaced.
        autoTimer = object : CountDownTimer(millis.toLong(), 1000L) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                Toast.makeText(getActivityOf(this@QuizFragment), StringIds.quiz_timer_finished, Toast.LENGTH_LONG).show()
            }
        }.start()
    }

}
