/*
 * Shows a prize wheel in a full-screen dialog and turns a spin request into a rewarded video or a
 * direct reward claim, then animates the wheel to the prize. A spin click goes through
 * watchRvAndSpin and watchRv to the host MainPageV4Activity, which calls onRewardResult back with
 * the server result; that calls spinWheel, then showSpinResultDialog, which either starts another
 * spin or pops the fragment. The spin counts and wheel values are first copied from the activity
 * in onViewCreated, and each reward result replaces them. setState stores nothing and only
 * switches which controls are enabled and whether the loading mask shows.
 */
package app.fennetia.sdk.luckywheel

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.ColorInt
import androidx.core.graphics.ColorUtils
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import app.fennetia.sdk.ColorIds
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.showFragmentToast
import app.fennetia.sdk.animation.ButtonAnimations
import app.fennetia.sdk.binding.LuckyWheelBinding
import app.fennetia.sdk.combat.EventLogManager
import app.fennetia.sdk.dialog.GameDialog
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.quiz.SingleClickListener
import app.fennetia.sdk.result.QuizGetRewardResult
import app.fennetia.sdk.view.PressScaleListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class LuckyWheelFragment : DialogFragment() {

    /**
     * Non-null only between onCreateView and onDestroyView; every access goes through ?. so
     * callbacks that arrive after the view is gone do nothing.
     */
    private var binding: LuckyWheelBinding? = null

    /**
     * Spins left through rewarded videos; at zero or below, a spin request is refused in
     * watchRvAndSpin.
     */
    private var remainingSpins = 0
    /**
     * Daily spin count; when it is zero or below, a spin can be claimed without a video after a
     * wait, as watchRv shows.
     */
    private var dailySpinCount = 0
    // Total amount won
    private var totalWon = 0
    private val backgroundColor = Color.parseColor("#FCFBF9")
    private val blueColor = Color.parseColor("#2A92FD")
    private val pinkColor = Color.parseColor("#FC71B7")
    private val yellowColor = Color.parseColor("#FCC946")
    /**
     * Slice i uses sliceColors[i % 7], so with nine items slice 7 wraps back to index 0 and slice
     * 8 gets blue.
     */
    private val sliceColors = arrayListOf(
        backgroundColor, blueColor, pinkColor, backgroundColor, blueColor, pinkColor, yellowColor
    )
    // Request code used when watching a rewarded video for a spin
    private val spinRequestCode = 10006
    /**
     * Raw values last sent to the wheel view; setWheelItems compares against them, and
     * indexOfWheelItem searches them.
     */
    private var wheelItems: List<Int> = emptyList()

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return LuckyWheelBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * The window is made fully transparent, undimmed and full-screen, so the layout draws its own
     * background.
     */
    override fun onStart() {
        super.onStart()
        dialog?.window?.let {
            it.setDimAmount(0F)
            it.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    //region UI Set up
    private fun hideBadge() {
        binding?.badgeImage?.visibility = View.GONE
    }

    private fun applyImageResources() {
        binding?.starImage?.let { it.loadImageResource(DrawableRes2.STAR) }

        binding?.frameImage?.let { it.loadImageResource(DrawableRes2.FRAME) }

        binding?.centerImage?.let { it.loadImageResource(DrawableRes2.CENTER) }

        binding?.ticketImage?.let { it.loadImageResource(DrawableRes2.TICKET) }

        binding?.bonusImage?.let { it.loadImageResource(DrawableRes2.BONUS) }

        binding?.bgImage?.let { it.loadImageResource(DrawableRes2.BACKGROUND) }

        binding?.pointerImage?.let { it.loadImageResource(DrawableRes2.POINTER) }

        binding?.coinImage?.let { it.loadImageResource(DrawableRes2.COIN) }

        binding?.helpImage?.let { it.loadImageResource(DrawableRes2.HELP) }

        binding?.closeButton?.let { it.loadImageResource(DrawableRes2.CLOSE) }

        // Badge
        binding?.badgeImage?.let { it.loadImageResource(DrawableRes2.BADGE) }
    }

    private fun setClickListeners() {
        // Setup close button
        binding?.closeButton?.apply {
            setOnClickListener(
                object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        handleCloseClick()
                    }
                }
            )
            // Adds only a visual press effect; the SingleClickListener above still handles the
            // click.
            setOnTouchListener(PressScaleListener())
        }

        // Setup spin button with press scale effect
        binding?.footerLayout?.apply {
            // Logs the spin event before the checks run, so refused spins are logged too.
            setOnClickListener {
                EventLogManager.logLuckyWheelSpin(it.context)
                onSpinClickStart()
            }
            setOnTouchListener(PressScaleListener())
        }
    }

    private fun handleCloseClick() {
        returnToMainPage()
    }

    private fun returnToMainPage() {
        mainPageActivity?.popFragment()
    }
    //endregion

    private val mainPageActivity: MainPageV4Activity?
        get() = activity as? MainPageV4Activity

    //region Main logics
    /**
     * State machine enum. Each state change calls updateUiForState()
     */
    enum class WheelState {
        IDLE,           // Initial state, waiting for user interaction
        WATCH_RV,    // RV is playing
        SPINNING,       // Wheel is rotating
        SHOWING_RESULT  // Result dialog is showing
    }

    /**
     * Public so code outside this class can lock or unlock the controls.
     */
    fun setState(newState: WheelState) {
        updateUiForState(newState)
    }

    // DO NOT change the state
    private fun updateUiForState(newState: WheelState) {
        // Only IDLE re-enables the spin footer and close button, so neither can be pressed during
        // a video, a rotation or the result dialog.
        binding?.let {
            // Toggle footer/close clickability for any state change
            val isEnabled = (newState == WheelState.IDLE)
            it.footerLayout.isEnabled = isEnabled
            it.closeButton.isEnabled = isEnabled

            it.uiLoadingMask.isVisible = (newState == WheelState.WATCH_RV)
        }
    }

    private fun setWheelItems(newWheelItems: List<Int>) {
        // Lists compare by content, so the same values sent again do not rebuild the wheel.
        if (newWheelItems == wheelItems) {
            return
        }
        // Returns before saving wheelItems, so a later call with the same list still applies it
        // once a context exists.
        val ctx = context ?: return
        val list = newWheelItems.mapIndexed { i, it ->
            LuckyWheelView.WheelItem(
                sliceColors[i % sliceColors.size],
                DrawableRes2.WHEEL_ITEM,
                it.toString(),
                pickTextColor(ctx, sliceColors[i % sliceColors.size])
            )
        }
        binding?.wheel?.setWheelItems(list)
        // Save the current wheel items
        wheelItems = newWheelItems
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        EventLogManager.logShowLuckyWheel(view.context)

        // Bind states from main page quiz data
        mainPageActivity?.let {
            // Start values come from the activity; onRewardResult later replaces them with the
            // server's numbers.
            this.remainingSpins = it.rewardedWheelLeft
            this.dailySpinCount = it.rewardedWheelCountDaily
            setWheelItems(it.rewardedWheelItems)
        }

        binding?.wheel?.setWheelBackgroundWheel(Color.parseColor("#0B178D"))
        binding?.wheel?.setItemsImagePadding(0)

        applyImageResources()
        setClickListeners()
        hideBadge()

        // Runs last so the star is shown and rotating once the images and listeners are set up.
        playIntroAnimation()
    }

    private fun watchRvAndSpin() {
        val mainPage = mainPageActivity ?: return
        if (remainingSpins <= 0) {
            // Shouldn't do anything if the user has 0 spins
            Log.d(
                "LuckyWheelFragment",
                "Can't spin because remaining count $remainingSpins <= 0"
            )
            return
        }
        // With a video unavailable and dailySpinCount above zero, the user only gets a toast; with
        // dailySpinCount at zero, the request continues to watchRv without a video.
        val canShowRV = MainPageV4Activity.canShowRewardedVideo(mainPage)
        val dailySpinAvailable = dailySpinCount > 0
        if (!canShowRV && dailySpinAvailable) {
            // Show a toast to the user
            showFragmentToast(StringIds.NO_RV_AVAILABLE)
            Log.d(
                "LuckyWheelFragment",
                "Can't spin because no RV available. dailySpinCount=$dailySpinCount"
            )
            return
        }
        lifecycleScope.launch(Dispatchers.Main) {
            watchRv()
        }
    }

    private suspend fun watchRv() {
        mainPageActivity?.let {
            // Example: no video and dailySpinCount 0 shows the mask, waits 3 s and checks again;
            // if a video is now available it plays, otherwise the reward is claimed directly.
            val dailySpinUnavailable = dailySpinCount <= 0
            val canShowRV = MainPageV4Activity.canShowRewardedVideo(it)
            // Repeats the toast case from watchRvAndSpin so the coroutine quits before locking the
            // UI.
            if (!canShowRV && !dailySpinUnavailable) return
            setState(WheelState.WATCH_RV)

            // Delay 3s before checking again
            if (!canShowRV && dailySpinUnavailable) delay(3000)
            if (MainPageV4Activity.canShowRewardedVideo(it)) {
                // The result is expected back through onRewardResult, keyed by spinRequestCode.
                it.watchRewardedVideo(spinRequestCode)
            } else if (dailySpinUnavailable) {
                // Get Reward for the daily spin
                MainPageV4Activity.rewardVideoType = spinRequestCode
                // Sends the same request code as the video path, with a zero amount and an empty
                // string.
                mainPageActivity?.homeFragment?.claimQuizReward(spinRequestCode, 0F, "")
            }
        }
    }

    private fun playIntroAnimation() {
        binding?.let {
            it.starImage.visibility = View.VISIBLE
            it.starImage.startAnimation(
                ButtonAnimations.rotateAnimation()
            )
        }
    }

    /**
     * Entry point of show spin result
     * Calls showSpinResultDialog
     */
    private fun spinWheel(itemWon: Int) {
        // The activity is captured before the animation so the result dialog can use it when the
        // rotation ends; without an activity, no spin happens and the state is unchanged.
        val ctx = mainPageActivity ?: return
        // Decide next state before we start

        setState(WheelState.SPINNING)
        // An item not found gives index -1, which is passed to the view unchanged.
        binding?.wheel?.rotateToTarget(indexOfWheelItem(itemWon)) {
            showSpinResultDialog(ctx, itemWon)
        }
    }

    /**
     * Show spin result dialog (with either Close or Spin button)
     */
    private fun showSpinResultDialog(ctx: Context, itemWon: Int) {
        setState(WheelState.SHOWING_RESULT)
        // The add-on button is offered when a video can play and spins remain, or when
        // dailySpinCount is zero or below; for example, remainingSpins 0 with dailySpinCount 0
        // still gives true.
        val canSpinRv = (MainPageV4Activity.canShowRewardedVideo(ctx) && remainingSpins > 0)
        val addOn = canSpinRv || dailySpinCount <= 0
        lifecycleScope.launch {
            val spinResult = GameDialogFactory.createSpinWheelDialog(
                ctx,
                itemWon,
                addOn
            ).showAndAwait()
            // Any result other than POSITIVE, including a dismiss, closes the wheel.
            when (spinResult) {
                GameDialog.Result.POSITIVE.getValue() -> {
                    // User clicked "Spin" button
                    setState(WheelState.IDLE)
                    // Resetting to IDLE first re-enables the controls, then the usual spin checks
                    // run again.
                    onSpinClickStart()
                }

                else -> {
                    // User clicked "Close" button
                    handleCloseClick()
                }
            }
        }
    }


    /**
     * This method handles the "spin button" click
     * Calls watchRvAndSpin
     */
    private fun onSpinClickStart() {
        watchRvAndSpin()
    }

    // Applies the reward result and spins the wheel to the item won
    fun onRewardResult(result: QuizGetRewardResult) {
        // Counts and items are refreshed before the spin, so the wheel index and the next dialog's
        // add-on choice use the new values.
        dailySpinCount = result.quiz.rewarded_video_wheel_count_daily
        remainingSpins = result.quiz.rewarded_video_wheel_left
        setWheelItems(result.quiz.rewarded_video_wheel_items)
        val itemWon = result.rewarded_video_wheel_result?.item_won

        // With no item won, the controls are unlocked again and no animation runs.
        if (itemWon == null) {
            setState(WheelState.IDLE)
            return
        }

        // Add the item won to the total amount won
        totalWon += itemWon

        spinWheel(itemWon)
    }

    /**
     * Returns the first match, so with items [10, 50, 10] a win of 10 gives index 0; with no match
     * it gives -1.
     */
    private fun indexOfWheelItem(itemWon: Int): Int {
        wheelItems.forEachIndexed { index, item ->
            if (item == itemWon) {
                return index
            }
        }
        return -1
    }

    private fun pickTextColor(context: Context, @ColorInt bgColor: Int): Int {
        val luminance = ColorUtils.calculateLuminance(bgColor)
        // Luminance runs from 0 (black) to 1 (white); dark slices below 0.5 get the light text
        // colour, and the rest get the dark one.
        return if (luminance < 0.5) {
            context.resources.getColor(ColorIds.lightText)
        } else {
            context.resources.getColor(ColorIds.darkText)
        }
    }
    //endregion
}
