/*
 * Shows a dialog of four wheel slots, each with a ratio and a question count taken from create's
 * arguments, spins them all to one final ratio, and reports the round to the host activity's home
 * fragment. onCreate reads the arguments. onActivityCreated then collects the slot views, draws
 * the idle wheel, binds the buttons, creates the sounds and runs the entrance slide. startSpin,
 * the public entry point, stores a round's outcome and calls spin, which waits while the fragment
 * is paused. spin restarts each slot's switcher animation, and a per-slot WheelAnimationListener
 * keeps re-triggering it until the slot settles; slot 3 then calls showResult, which later reveals
 * the back and again buttons. A preference group selects text mode (ratio labels in TextSwitchers)
 * or image mode (ImageSwitchers), and several steps branch on it.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.BounceInterpolator
import android.view.animation.DecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.Button
import android.widget.ImageSwitcher
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.DialogFragment

import app.fennetia.sdk.BelmeFenManager
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils

import com.squareup.picasso.Picasso

import java.util.Locale

import kotlin.random.Random

class SpinWheelFragment : DialogFragment() {

    /**
     * Casts the host on first use and caches it. A host that is not a MainPageV4Activity, or a
     * call made while no activity is attached, throws here.
     */
    private val activityResolver by lazy {
        activity as MainPageV4Activity
    }
    private val mainActivity get() = activityResolver
    /**
     * Ratio of each slot, filled from the wheel_N arguments in onCreate. This list and every list
     * below are indexed 0 to 3 by slot.
     */
    private val wheelRatios = arrayListOf(0, 0, 0, 0)
    /**
     * Question count per slot. In image mode a non-zero count gives slot 3 its colored drawable
     * and the slot the Q&A title.
     */
    private val wheelQuestionsNum = arrayListOf(0, 0, 0, 0)
    /**
     * Outcome set by startSpin. A value of 0 means no big prize. Anything above 0 is the big
     * prize's question count, which picks the big-prize text and styling and blocks further rounds
     * in checkNextRoundEnabled.
     */
    private var finalQuestionNum = 0
    /**
     * Final ratio that all four slots land on. It appears in the big-prize text and is handed back
     * through the back button.
     */
    private var ratio = 0
    /**
     * Starting gem count from the gem_at_first argument, shown as the score. Only onCreate assigns
     * it.
     */
    private var gems = 0
    private var ratioSwitchers = arrayListOf<TextSwitcher?>()
    private var imageSwitchers = arrayListOf<ImageSwitcher?>()
    /**
     * The switchers' own in and out animations, captured by initSwitchers for the active mode.
     * spin reads inAnimations[i] directly, so initSwitchers must have run first or the empty list
     * throws.
     */
    private var inAnimations = arrayListOf<Animation?>()
    private var outAnimations = arrayListOf<Animation?>()
    private var wheelViews = arrayListOf<View?>()
    /**
     * lastGem holds the gems won in the latest round and totalGems their running sum over all
     * rounds. showResult counts up from totalGems - lastGem to totalGems.
     */
    private var lastGem = 0
    private var totalGems = 0
    /**
     * Uptime of the last click seen by isDebounceElapsed. All buttons share it.
     */
    private var lastClickTime = 0L
    private val soundPlayer = SoundPlayer()
    /**
     * Starts true, so a startSpin that arrives before the first onResume is deferred through
     * spinDelayed.
     */
    private var paused = true
    private var spinDelayed = false
    /**
     * Carries the delayed button reveal. spin and onDestroy clear everything pending on it.
     */
    private val handler = Handler()
    /**
     * Rounds spun so far. It is incremented at the start of each spin and compared with the
     * maximum_spins_slot_machine limit.
     */
    private var spinCount = 0

    /**
     * Loads the slot's picture into the image view inside that slot's wheel view, and returns
     * quietly if the wheel view or its image is missing.
     */
    private fun loadWheelImage(index: Int){
        val rootView = wheelViews[index]?.findViewById<ImageView>(R.id.image)?:return
        Picasso.get().load(getWheelImageRes(index)).fit().into(rootView)
    }

    /**
     * Runs once per round, from slot 3's listener after its final frame has settled.
     */
    private fun showResult() {
        // play big prize sound
        soundPlayer.playBigPrizeSound()

        // show result
        view?.findViewById<TextView>(R.id.result)?.visibility = View.VISIBLE
        // Zero questions is the plain-gem case: the label counts up over the gems just won, so
        // totalGems 30 and lastGem 10 animate from 20 to 30. Otherwise the question count and
        // ratio fade in over 500 ms.
        if (finalQuestionNum == 0) {
            // no big prize
            view?.findViewById<TextView>(R.id.result)?.apply {
                text = String.format(Locale.getDefault(), mainActivity.getString(R.string.text_slot_machine_reward), gems)
            }
            ViewUtils.animateNumberText(view?.findViewById<TextView>(R.id.result),
                mainActivity.getString(R.string.text_slot_machine_reward),
                totalGems - lastGem,
                totalGems,
                false
            )
        } else {
            // big prize
            view?.findViewById<TextView>(R.id.result)?.apply {
                text = String.format(Locale.getDefault(), mainActivity.getString(R.string.text_slot_machine_reward_big_prize), finalQuestionNum, ratio)
            }
            ObjectAnimator.ofFloat(view?.findViewById<TextView>(R.id.result), "alpha", 0f, 1f).apply {
                duration = 500L
                start()
            }
        }

        // show button
        showBackToQuizButton()
    }

    /**
     * Slides the container down from 400 dp above, and the OK button, cancel button and result
     * label up from 400 dp below, all together over 1200 ms with deceleration.
     */
    private fun playEntranceAnimation() {
        val totalAnimation = AnimatorSet()
        val containerAnimation = ObjectAnimator.ofFloat(
            view?.findViewById<ConstraintLayout>(R.id.container),
            "translationY",
            ViewUtils.dpToPx(mainActivity, -400f),
            0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 1200L
        }
        val ok = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.ok),
            "translationY",
            ViewUtils.dpToPx(mainActivity, 400f),
            0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 1200L
        }
        val cancel = ObjectAnimator.ofFloat(view?.findViewById<ImageView>(R.id.cancel),
            "translationY",
            ViewUtils.dpToPx(mainActivity, 400f),
            0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 1200L
        }
        val wheelLabel = ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(R.id.result_container),
            "translationY",
            ViewUtils.dpToPx(mainActivity, 400f),
            0f
        ).apply {
            interpolator = DecelerateInterpolator()
            duration = 1200L
        }

        totalAnimation.playTogether(containerAnimation, ok, cancel, wheelLabel)
        // The buttons are bound a second time once the slide ends; onActivityCreated has already
        // bound them once before the slide starts.
        totalAnimation.addListener(object : AnimatorListenerAdapter(){
            override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)

                // bind click listeners
                bindClickListeners()
            }
        })
        totalAnimation.start()
    }

    /**
     * Styles the back button and sets up its fade-in. After 2000 ms on handler it reveals the
     * button and, if another round is allowed, the again container too. A spin started within
     * those 2 s clears the post, so neither appears.
     */
    private fun showBackToQuizButton() {
        val display = AnimatorSet()

        // text
        val text = view?.findViewById<Button>(R.id.back)
        // The back label shows the running total of all rounds, not just this one.
        text?.apply { this.text = String.format(Locale.getDefault(), mainActivity.getString(R.string.text_slot_machine_back_to_quiz), totalGems) }
        // Plain-gem rounds get white text on the large background, and big-prize rounds get the
        // other text color on the small background.
        if(finalQuestionNum == 0) {
            view?.findViewById<Button>(R.id.back)?.apply {
                setTextColor(Color.parseColor("#ffffff"))
                setBackgroundResource(R.drawable.spin_wheel_fragment_button_big)
            }
        } else {
            view?.findViewById<Button>(R.id.back)?.apply {
                setTextColor(Color.parseColor("#c23805"))
                setBackgroundResource(R.drawable.spin_wheel_fragment_button_small)
            }
        }
        // adjust padding
        view?.findViewById<Button>(R.id.back)?.setPadding(0, ViewUtils.dpToPx(mainActivity, 18F).toInt(), 0, ViewUtils.dpToPx(mainActivity, 23F).toInt())

        val b = ObjectAnimator.ofFloat(view?.findViewById<Button>(R.id.back), "alpha", 0f, 1f).apply {
            duration = 500L
        }
        // playTogether adds to the set, so the again fade added inside the delayed block runs
        // alongside this one.
        display.playTogether(b)

        val again = ObjectAnimator.ofFloat(view?.findViewById<LinearLayout>(R.id.again_container), "alpha", 0f, 1f).apply {
            duration = 500L
        }

        // delay
        handler.postDelayed({
            // change visibility
            view?.findViewById<Button>(R.id.back)?.visibility = View.VISIBLE
            // Evaluated only when the delay ends, so it sees the video and price state at that
            // moment. It also logs an analytics event on every call.
            if(checkNextRoundEnabled()) {
                view?.findViewById<LinearLayout>(R.id.again_container)?.visibility = View.VISIBLE
                display.playTogether(again)
            }

            display.start()
        }, 2000L)
    }

    /**
     * Draws the idle wheel. In text mode each slot shows its own ratio without animation; in image
     * mode it shows its image and title. The buttons and labels are then reset to the pre-spin
     * state.
     */
    private fun updateWheelDisplay() {
        // show wheel elements
        for ((index, wheelRatio) in wheelRatios.withIndex()) {
            // set text switch
            if(AppPrefs.getSlotMachineTextImageGroup(mainActivity) == 0) {
                ratioSwitchers[index]?.apply {
                    setCurrentText(String.format(Locale.getDefault(), mainActivity.getString(R.string.text_spin_wheel_ratio), wheelRatio))
                }
                ratioSwitchers[index]?.visibility = View.VISIBLE
                imageSwitchers[index]?.visibility = View.INVISIBLE
                view?.findViewById<ConstraintLayout>(R.id.result_container)?.visibility = View.GONE
            } else {
                imageSwitchers[index]?.setImageResource(getWheelImageRes(index))
                ratioSwitchers[index]?.visibility = View.INVISIBLE
                imageSwitchers[index]?.visibility = View.VISIBLE

                // add form title
                if(wheelQuestionsNum[index] > 0) {
                    wheelViews[index]
                            ?.findViewById<TextView>(R.id.form_title)
                            ?.apply {
                                this.text = getString(R.string.q_and_a)
                            }
                    wheelViews[index]
                            ?.findViewById<TextView>(R.id.form_title)
                            ?.apply {
                                this.setTextColor(Color.parseColor("#FFFFAF"))
                            }
                } else {
                    wheelViews[index]
                            ?.findViewById<TextView>(R.id.form_title)
                            ?.apply {
                                this.text = String.format(getString(R.string.text_slot_machine_image_explanation), wheelRatio)
                            }

                    // reset form title color
                    wheelViews[index]
                            ?.findViewById<TextView>(R.id.form_title)
                            ?.apply {
                                this.setTextColor(Color.parseColor("#ffffff"))
                            }
                }

                loadWheelImage(index)
            }
        }

        view?.findViewById<TextView>(R.id.score)?.text = gems.toString()
        view?.findViewById<ImageView>(R.id.ok)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.cancel)?.visibility = View.VISIBLE
        view?.findViewById<Button>(R.id.back)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.again_container)?.visibility = View.GONE
        view?.findViewById<TextView>(R.id.result)?.visibility = View.GONE

        // load image
        Picasso.get().load(R.drawable.spin_wheel).into(view?.findViewById<ImageView>(R.id.bg))
        Picasso.get().load(R.drawable.g_earned).into(view?.findViewById<ImageView>(R.id.score_label))
        Picasso.get().load(R.drawable.yes).into(view?.findViewById<ImageView>(R.id.ok))
        Picasso.get().load(R.drawable.no).into(view?.findViewById<ImageView>(R.id.cancel))
        Picasso.get().load(R.drawable.wheel_ads).into(view?.findViewById<ImageView>(R.id.again))
    }

    /**
     * Decides whether the again button may appear and logs the inputs. With the default floor of
     * 10 and limit of 2, a first round with a loaded video at price 12 and no big prize passes,
     * because spinCount 1 < 2. The second round fails with "spin times", because 2 is not below 2.
     */
    private fun checkNextRoundEnabled(): Boolean {
        // check rewarded video already loaded?
        val hasVideo = MainPageV4Activity.canShowRewardedVideo(mainActivity)

        //check rewarded video price
        val price = BelmeFenManager.adsData.loadedInterstitialBestPriceCpm

        // check price floor
        val priceFloor = AppPrefs.getRemoteConfigIntWithDefault(mainActivity, "price_floor_slot_machine", 10)

        // check spin time
        val maximumSpinTimes = AppPrefs.getRemoteConfigIntWithDefault(mainActivity, "maximum_spins_slot_machine", 2)

        // check wining qa
        val gotBigPrize = finalQuestionNum > 0

        // now next round is enabled if :
        // 1. no big prize won
        // 2. rewarded video already loaded
        // 3. rewarded video price higher than or equal to price floor
        // 4. spin time not reach limit

        val nextRoundEnabled = finalQuestionNum == 0 && spinCount < maximumSpinTimes && hasVideo && price >= priceFloor

        Log.d("SpinWheelFragment", "check whether next round enabled?, has rewarded video ?= $hasVideo, price = $price, price floor = $priceFloor, spin times = $spinCount, max spins = $maximumSpinTimes, has won big prize? = $gotBigPrize")

        // log
        val bundle = Bundle()
        if(hasVideo){bundle.putInt("has_video", 1)} else{bundle.putInt("has_video", 0)}
        if(nextRoundEnabled){bundle.putInt("enabled", 1)} else{bundle.putInt("enabled", 0)}
        bundle.putFloat("price_cpm", price.toFloat())
        bundle.putInt("price_com_floor", priceFloor)
        bundle.putInt("spin_times", spinCount)
        bundle.putInt("max_spins", maximumSpinTimes)
        bundle.putInt("type", AppPrefs.getSlotMachineTextImageGroup(mainActivity))
        // The reason names the first failed condition in this order: big prize, spin limit, no
        // video, low price. For example, a big-prize round that is also at the spin limit reports
        // "has won big".
        if(nextRoundEnabled) {
            bundle.putString("disable_reason", "none")
        }else if(gotBigPrize) {
            bundle.putString("disable_reason", "has won big")
        }else if(spinCount >= maximumSpinTimes) {
            bundle.putString("disable_reason", "spin times")
        }else if(!hasVideo) {
            bundle.putString("disable_reason", "no videos")
        }else if(price < priceFloor) {
            bundle.putString("disable_reason", "low price")
        }else {
            bundle.putString("disable_reason", "unknown")
        }
        mainActivity.logEvent("check_if_spin_next_round_enable", bundle)

        return nextRoundEnabled
    }

    /**
     * Slots 0 to 2 each map to their own drawable. Slot 3 uses the colored drawable when it has
     * questions and the gray one when its count is 0.
     */
    private fun getWheelImageRes(slot: Int): Int {
        if(slot == 0) {
            return R.drawable.img_wheel_0
        } else if(slot == 1) {
            return R.drawable.img_wheel_1
        } else if(slot == 2) {
            return R.drawable.img_wheel_2
        } else {
            return if(wheelQuestionsNum[slot] != 0)
                R.drawable.img_wheel_3
            else
                R.drawable.img_wheel_3_gray
        }
    }

    /**
     * Returns the drawable of the first slot whose ratio equals the argument, not an index, or -1
     * when no slot matches. For example, ratios 2, 5, 5, 10 with argument 5 give slot 1's
     * drawable.
     */
    private fun findWheelIndex(ratio: Int): Int {
        for(slot in 0..3) {
            if(wheelRatios[slot] == ratio) {
                return getWheelImageRes(slot)
            }
        }
        return -1
    }

    /**
     * Drives one slot's spin. Each end of the switcher's in-animation triggers the next change,
     * and that change starts the animation again, so changes chain on their own. With maxFrames
     * 30, ends at frame counts 0 to 28 advance randomly (29 changes), the end at 29 lands on the
     * final ratio, and the end after that finishes the slot.
     */
    inner class WheelAnimationListener(slot: Int) : Animation.AnimationListener {

        private val slotIndex = slot
        private val maxFrames = 30
        private var frameCount = 0
        /**
         * Which slot's ratio or image the switcher currently shows; it starts at the slot's own.
         */
        private var currentIndex = slot

        override fun onAnimationStart(animation: Animation?) {

        }

        override fun onAnimationRepeat(animation: Animation?) {

        }

        override fun onAnimationEnd(animation: Animation?) {
            if(frameCount < maxFrames - 1) {
                // repeat
                advanceFrame()
            } else if(frameCount == maxFrames - 1) {
                // finish
                onFinalFrame(animation)
            } else {
                // Slots 0 to 2 stop silently here. Slot 3 starts last with the same number of
                // frames, so it finishes last and alone triggers the result.
                if(slotIndex == 3) {
                    showResult()
                }
            }
        }

        /**
         * Steps the shown index 1 to 3 places forward, modulo 4, so a slot never shows the same
         * ratio twice in a row. For example, index 2 plus a step of 3 gives 1.
         */
        private fun advanceFrame() {
            frameCount++

            // update index
            currentIndex = (currentIndex + (Random.nextInt(3)) + 1) % 4

            if(AppPrefs.getSlotMachineTextImageGroup(mainActivity) == 0) {
                // set text
                ratioSwitchers[slotIndex]?.setText(String.format(Locale.getDefault(), mainActivity.getString(R.string.text_spin_wheel_ratio), wheelRatios[currentIndex]))
            } else {
                // set images
                imageSwitchers[slotIndex]?.setImageResource(getWheelImageRes(currentIndex))
            }
        }

        /**
         * Changes the shared animation object itself, so the last change bounces for 300 ms. spin
         * restores the 150 ms linear settings before the next round.
         */
        private fun onFinalFrame(animation: Animation?) {
            frameCount++

            // set interpolation and duration
            animation?.interpolator = BounceInterpolator()
            animation?.duration = 300L

            // set text
            if(AppPrefs.getSlotMachineTextImageGroup(mainActivity) == 0) {
                // Every slot lands on the same final ratio, whatever ratio the slot itself
                // carries.
                ratioSwitchers[slotIndex]?.setText(String.format(Locale.getDefault(), mainActivity.getString(R.string.text_spin_wheel_ratio), ratio))
            } else {
                // set image
                val wheelIndex = findWheelIndex(ratio)
                // In image mode the final picture is the drawable of the first slot with the
                // winning ratio. With no match, the last random image stays.
                if(wheelIndex != -1) {
                    imageSwitchers[slotIndex]?.setImageResource(wheelIndex)
                }
            }

        }
    }

    /**
     * Returns true only when more than 1000 ms have passed since the previous call from any
     * button. The time is stored even on rejection, so taps 800 ms apart after the first one keep
     * failing, because each gap is under a second.
     */
    private fun isDebounceElapsed() : Boolean {
        val now = SystemClock.uptimeMillis()
        val delta =  now - lastClickTime
        lastClickTime = now
        return delta > 1000L
    }

    /**
     * Collects the four slots' switchers and wheel views, then the in and out animations of
     * whichever switcher kind the preference selects; spin drives those animations.
     */
    private fun initSwitchers() {
        ratioSwitchers = arrayListOf<TextSwitcher?>(
            view?.findViewById(R.id.ratio_0),
            view?.findViewById(R.id.ratio_1),
            view?.findViewById(R.id.ratio_2),
            view?.findViewById(R.id.ratio_3))
        imageSwitchers = arrayListOf<ImageSwitcher?>(
            view?.findViewById(R.id.img_wheel_0),
            view?.findViewById(R.id.img_wheel_1),
            view?.findViewById(R.id.img_wheel_2),
            view?.findViewById(R.id.img_wheel_3))

        // add wheel views
        wheelViews = arrayListOf<View?>(
            view?.findViewById(R.id.wheel_0),
            view?.findViewById(R.id.wheel_1),
            view?.findViewById(R.id.wheel_2),
            view?.findViewById(R.id.wheel_3))

        // init animation
        if(AppPrefs.getSlotMachineTextImageGroup(mainActivity) == 0) {
            inAnimations = arrayListOf(
                ratioSwitchers[0]?.inAnimation,
                ratioSwitchers[1]?.inAnimation,
                ratioSwitchers[2]?.inAnimation,
                ratioSwitchers[3]?.inAnimation)
            outAnimations = arrayListOf(
                ratioSwitchers[0]?.outAnimation,
                ratioSwitchers[1]?.outAnimation,
                ratioSwitchers[2]?.outAnimation,
                ratioSwitchers[3]?.outAnimation)
        } else {
            inAnimations = arrayListOf(
                imageSwitchers[0]?.inAnimation,
                imageSwitchers[1]?.inAnimation,
                imageSwitchers[2]?.inAnimation,
                imageSwitchers[3]?.inAnimation)
            outAnimations = arrayListOf(
                imageSwitchers[0]?.outAnimation,
                imageSwitchers[1]?.outAnimation,
                imageSwitchers[2]?.outAnimation,
                imageSwitchers[3]?.outAnimation)
        }
    }

    /**
     * OK and again both call watchRewardedVideo(4). Cancel closes with zeros, and back closes and
     * hands totalGems, the question count and the ratio to the home fragment. Each body must also
     * pass isDebounceElapsed, on top of the ViewUtils listener.
     */
    private fun bindClickListeners() {
        ViewUtils.setDebouncedClickListener(view?.findViewById<ImageView>(R.id.ok)) {
            if (isDebounceElapsed()) {
                mainActivity.logEvent("click_ok_spin_wheel_fragment", arguments)

                mainActivity.watchRewardedVideo(4)
            }
        }
        ViewUtils.setDebouncedClickListener(view?.findViewById<ImageView>(R.id.cancel)) {
            if (isDebounceElapsed()) {
                mainActivity.logEvent("click_cancel_spin_wheel_fragment", arguments)

                // close fragment
                mainActivity.popFragment()

                // notify home fragment
                mainActivity.homeFragment.onSpinWheelClosed(false, 0, 0, 0)
            }
        }
        ViewUtils.setDebouncedClickListener(view?.findViewById<LinearLayout>(R.id.again_container)) {
            if (isDebounceElapsed()) {
                mainActivity.logEvent("click_again_spin_wheel_fragment", arguments)

                mainActivity.watchRewardedVideo(4)
            }
        }
        ViewUtils.setDebouncedClickListener(view?.findViewById<Button>(R.id.back)) {
            if (isDebounceElapsed()) {
                // close this fragment
                mainActivity.popFragment()

                // switch to quiz fragment
                mainActivity.homeFragment.onSpinWheelClosed(true, totalGems, finalQuestionNum, ratio)
            }
        }
        // Debuggable builds only: tapping the score sets rewardVideoType to 4 and calls
        // claimQuizReward directly, without a video.
        if(ViewUtils.isDebuggable(mainActivity)) {
            view?.findViewById<TextView>(R.id.score)?.setOnClickListener {
                MainPageV4Activity.rewardVideoType = 4
                mainActivity.homeFragment.claimQuizReward(4, 0f, "test spin")
            }
        }
    }

    /**
     * Starts one round's animation. While paused it only sets spinDelayed, and onResume calls it
     * again.
     */
    private fun spin() {
        Log.d("SpinWheelFragment", "spin, is paused ?= $paused")

        // handle paused
        if(paused) {
            spinDelayed = true
            return
        }

        // update spin times
        spinCount++

        // remove all pending posts
        handler.removeCallbacksAndMessages(null)

        // hide layout
        view?.findViewById<ImageView>(R.id.ok)?.visibility = View.GONE
        // The handler was cleared just above, so a reveal pending from the last round never fires
        // mid-spin; these lines hide any buttons already shown.
        view?.findViewById<ImageView>(R.id.cancel)?.visibility = View.GONE
        view?.findViewById<LinearLayout>(R.id.again_container)?.visibility = View.GONE
        view?.findViewById<Button>(R.id.back)?.visibility = View.GONE

        // update text
        view?.findViewById<TextView>(R.id.score)?.apply {
            text = gems.toString()
        }

        // spin wheels
        for(i in 0..3) {
            // Restores a 150 ms linear pace and attaches a fresh listener with frame count 0. This
            // undoes the 300 ms bounce that the last round's final frame left on the same
            // animation object.
            inAnimations[i]?.apply {
                duration = 150L
                setAnimationListener(WheelAnimationListener(i))
                interpolator = LinearInterpolator()
            }
            outAnimations[i]?.apply {
                duration = 150L
            }

            // delay animation
            Handler().postDelayed({
                // set text switch
                if(AppPrefs.getSlotMachineTextImageGroup(mainActivity) == 0) {
                    // Slot i starts i × 500 ms late (0, 500, 1000, 1500 ms), and this first change
                    // starts the in-animation that the listener then chains. These posts go to a
                    // new Handler, so clearing handler does not remove them.
                    ratioSwitchers[i]?.apply {
                        setText(String.format(Locale.getDefault(), mainActivity.getString(R.string.text_spin_wheel_ratio), wheelRatios[i]))
                    }
                } else {
                    // set image switcher
                    imageSwitchers[i]?.setImageResource(getWheelImageRes(i))
                }
            }, i.toLong() * 500L)
        }

        // play sound
        soundPlayer.playSpinSound()
    }

    /**
     * Stores a round's outcome, adds finalGem to the running total, then spins. For example,
     * rounds of 10 and 15 gems leave lastGem at 15 and totalGems at 25.
     */
    fun startSpin(finalQuestionNum: Int, finalRatio: Int, finalGem: Int) {
        Log.d("SpinWheelFragment", "spin, final question num = $finalQuestionNum, final ratio = $finalRatio, final gem = $finalGem")

        // save final result
        this.finalQuestionNum = finalQuestionNum
        this.ratio = finalRatio
        this.lastGem = finalGem
        this.totalGems += finalGem

        // spin
        spin()
    }

    /**
     * Releases the players only when the sound setting is off; with sound on it does nothing.
     */
    fun cleanupSounds() {
        soundPlayer.stopPlayers()
    }

    /**
     * The order matters: initSwitchers must fill the slot lists before updateWheelDisplay or any
     * spin reads them, and the players must exist before a spin plays a sound.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // log
        mainActivity.logEvent("see_spin_wheel_fragment", arguments)

        // init image switchers
        initSwitchers()

        // show wheel
        updateWheelDisplay()

        // bind click listeners
        bindClickListeners()

        // create sound players
        soundPlayer.createPlayers()

        // play entrance animation
        playEntranceAnimation()
    }

    /**
     * Missing arguments default to 0. Writing type back into arguments makes every later logEvent
     * that passes arguments carry the mode.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        Log.d("SpinWheelFragment", "on create")
        super.onCreate(savedInstanceState)
        wheelRatios[0] = arguments?.getInt("wheel_0")?:0
        wheelRatios[1] = arguments?.getInt("wheel_1")?:0
        wheelRatios[2] = arguments?.getInt("wheel_2")?:0
        wheelRatios[3] = arguments?.getInt("wheel_3")?:0
        wheelQuestionsNum[0] = arguments?.getInt("wheel_questions_num_0")?:0
        wheelQuestionsNum[1] = arguments?.getInt("wheel_questions_num_1")?:0
        wheelQuestionsNum[2] = arguments?.getInt("wheel_questions_num_2")?:0
        wheelQuestionsNum[3] = arguments?.getInt("wheel_questions_num_3")?:0
        gems = arguments?.getInt("gem_at_first")?:0

        // set slot machine type
        arguments?.putInt("type", AppPrefs.getSlotMachineTextImageGroup(mainActivity))
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        Log.d("SpinWheelFragment", "on create view")
        // attachToRoot is false because the fragment system adds the returned view itself.
        return LayoutInflater.from(activity).inflate(R.layout.spin_wheel_fragment, container, false)
    }

    /**
     * Releases both players and drops everything still pending on handler.
     */
    override fun onDestroy() {
        super.onDestroy()

        // release players
        soundPlayer.releasePlayers()

        // remove all pending post
        handler.removeCallbacksAndMessages(null)
    }

    /**
     * Marks the fragment paused, so spin defers, and pauses whichever sound is running.
     */
    override fun onPause() {
        Log.d("SpinWheelFragment", "on pause")
        super.onPause()
        paused = true
        soundPlayer.pausePlayers()
    }

    /**
     * Clears paused, restarts the sounds that onPause stopped, and runs a spin that startSpin
     * requested while paused.
     */
    override fun onResume() {
        Log.d("SpinWheelFragment", "on resume, is spin delayed ?= $spinDelayed")

        super.onResume()
        paused = false
        soundPlayer.resumePlayers()

        // play if spin delayed
        if(spinDelayed) {
            spinDelayed = false
            spin()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("SpinWheelFragment", "on view created")
    }

    companion object Companion {
        /**
         * wheel holds four [question count, ratio] pairs in slot order. Each inner list needs at
         * least two entries and the outer list at least four, or indexing throws.
         */
        fun create(wheel: ArrayList<ArrayList<Int>>, gem: Int): SpinWheelFragment {
            val fragment = SpinWheelFragment()
            val bundle = Bundle()

            //question, ratio
            bundle.putInt("wheel_questions_num_0", wheel[0][0])
            bundle.putInt("wheel_questions_num_1", wheel[1][0])
            bundle.putInt("wheel_questions_num_2", wheel[2][0])
            bundle.putInt("wheel_questions_num_3", wheel[3][0])
            bundle.putInt("wheel_0", wheel[0][1])
            bundle.putInt("wheel_1", wheel[1][1])
            bundle.putInt("wheel_2", wheel[2][1])
            bundle.putInt("wheel_3", wheel[3][1])
            bundle.putInt("gem_at_first", gem)

            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Owns the spin and big-prize MediaPlayers. MediaPlayer.create returns null on failure, and
     * the ?. calls below then skip that player.
     */
    private inner class SoundPlayer {
        private var spinPlayer : MediaPlayer? = null
        private var bigPrizePlayer : MediaPlayer? = null
        private var spinWasPlaying = false
        private var bigPrizeWasPlaying = false

        fun createPlayers() {
            spinPlayer = MediaPlayer.create(mainActivity, R.raw.spin)
            bigPrizePlayer = MediaPlayer.create(mainActivity, R.raw.big_prize)
        }

        fun releasePlayers() {
            spinPlayer?.release()
            bigPrizePlayer?.release()
        }

        /**
         * Remembers which players were running, so resumePlayers restarts only those and clears
         * the flags.
         */
        fun pausePlayers() {
            if(spinPlayer?.isPlaying == true) {
                spinWasPlaying = true
                spinPlayer?.pause()
            }
            if(bigPrizePlayer?.isPlaying == true) {
                bigPrizeWasPlaying = true
                bigPrizePlayer?.pause()
            }
        }

        fun resumePlayers() {
            if(spinWasPlaying) {
                spinWasPlaying = false
                spinPlayer?.start()
            }
            if(bigPrizeWasPlaying) {
                bigPrizeWasPlaying = false
                bigPrizePlayer?.start()
            }
        }

        /**
         * The nulled players are created again by the next resetPlayers, so a later play sound
         * call still has players.
         */
        fun stopPlayers() {
            // stop only if sound toggle was turned off
            if(!AppPrefs.isSoundOn(mainActivity)) {
                spinPlayer?.stop()
                bigPrizePlayer?.stop()
                spinPlayer?.release()
                bigPrizePlayer?.release()
                spinPlayer = null
                bigPrizePlayer = null
            }
        }

        /**
         * Each play releases and recreates both players first, so the sound starts from the
         * beginning and cuts off the other. With sound off, the fresh players stay idle.
         */
        fun playSpinSound() {
            resetPlayers()
            if(AppPrefs.isSoundOn(mainActivity)) {
                spinPlayer?.start()
            }
        }

        fun playBigPrizeSound() {
            resetPlayers()
            if(AppPrefs.isSoundOn(mainActivity)) {
                bigPrizePlayer?.start()
            }
        }

        fun resetPlayers() {
            spinPlayer?.release()
            bigPrizePlayer?.release()
            createPlayers()
        }
    }
}
