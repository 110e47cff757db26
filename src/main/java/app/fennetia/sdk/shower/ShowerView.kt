/*
 * Drives a progress view for a shower story: a loading bar, a looping frame animation and two
 * bobbing icon images, plus dialogs for item rewards, completion and failure. stageFor maps a
 * progress value against the target into a ShowerState. The constructor binds that state's visuals
 * silently. updateProgress animates the bar and, only when the stage changes, runs the new state's
 * apply, which may show a dialog before or after binding. The dialogs report an
 * AnimationHelper.StageResult through the optional onResult callback, and currentProgress and the
 * enabled flag are the state shared across calls.
 */
package app.fennetia.sdk.shower

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.fennetia.sdk.R
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.updateWithAnimation
import app.fennetia.sdk.binding.AnimationBinding
import app.fennetia.sdk.binding.FourImageLayoutBinding
import app.fennetia.sdk.binding.ProgressDialogBinding
import app.fennetia.sdk.binding.ThreeImageLayoutBinding
import app.fennetia.sdk.dialog.GameDialog
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.quiz.SingleClickListener
import app.fennetia.sdk.shower.ShowerView.ShowerState.*
import app.fennetia.sdk.view.PressScaleListener
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

/**
 * currentProgress is a public var, so callers can change it as well as updateProgress; every stage
 * lookup reads it against targetProgress.
 */
class ShowerView(private val context: Context, var currentProgress: Int, val targetProgress: Int, private val bonus: Int) : AnimationHelper {

    /**
     * Inflated with no parent; getView hands out the root for the caller to attach.
     */
    private val binding = AnimationBinding.inflate(LayoutInflater.from(context), null, false)

    private var enabled = true

    init {
        Log.d(TAG, "init. current = $currentProgress, target = $targetProgress, bonus = $bonus")

        // Setup animation
        with(binding.frameAnimation) {
            repeatMode = com.yuyashuai.frameanimation.a.d.INFINITE
            a(true)
            frameInterval = 120
        }

        // Setup backgrounds
        Picasso.get().load(R.drawable.shower_story_background).fit().centerCrop().config(Bitmap.Config.RGB_565)
            .transform(RoundedCornersTransformation(ViewUtils.dpToPx(context, 12F).toInt(), 0, RoundedCornersTransformation.CornerType.TOP))
            .into(binding.overlayImage)

        // Setup loading bar
        with(binding.loadingBar) {
            // Both max and progress go through scaleProgress (times 10), so the bar's fill ratio
            // equals the raw ratio: for target 10 and current 3 the bar gets max 100 and progress
            // 30.
            max = targetProgress.scaleProgress()
            progress = currentProgress.scaleProgress()
        }

        // Get view state
        val showerState = DialogFactory.stageFor(currentProgress, targetProgress)
        // Only bind is used here, never apply, so constructing the view never opens a dialog, even
        // when the stored progress is mid-story.
        showerState.bind(binding)

        // Warning if story already completed
        if (showerState == CLEANED) Log.e(TAG, "The new KenkenShowerStory is already completed")
    }

    override fun onPause() {
        binding.frameAnimation.b()
    }

    override fun onResume() {
        binding.frameAnimation.c()
    }

    override fun getView(): ConstraintLayout {
        return binding.root
    }

    override fun getBonus(): Int {
        // While disabled this returns -1, and createProgressDialog treats any bonus of 0 or less
        // as no bonus, hiding the bonus text and icon.
        return if (isEnabled()) bonus else -1
    }

    override fun updateProgress(progress: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
        Log.d(TAG, "Update progress from $currentProgress to $progress")

        // Unchanged progress, nothing to show
        if (currentProgress == progress) {
            // Equal progress reports NONE at once, without animating the bar or touching the
            // stage.
            onResult?.invoke(AnimationHelper.StageResult.NONE)
            return
        }

        val loadingBar = binding.loadingBar
        // Both stage lookups and the currentProgress assignment run inside the completion lambda,
        // so beforeState still uses the old value; a second call made before this animation
        // finishes also sees the old currentProgress.
        loadingBar.updateWithAnimation(progress.scaleProgress()) {
            val beforeState = DialogFactory.stageFor(currentProgress, targetProgress)
            val changeState = DialogFactory.stageFor(progress, targetProgress)

            // Update current progress
            currentProgress = progress

            // Only the destination stage is applied, so jumping over stages skips their dialogs:
            // with target 10, going from 2 to 8 moves SHAMPOO to HAIR_DRYER and only the hair
            // dryer dialog appears. Moving within one stage, such as 4 to 6, reports NONE. Moving
            // backwards into a lower stage also runs that stage's apply.
            if (changeState != beforeState) changeState.apply(binding, getBonus(), onResult)
            else onResult?.invoke(AnimationHelper.StageResult.NONE)
        }
    }

    /**
     * When the stage is already CLEANED nothing is shown and onResult is not called. FAILED
     * ignores its bonus argument, so passing bonus rather than getBonus makes no difference to the
     * dialog.
     */
    override fun showFailure(onResult: ((AnimationHelper.StageResult) -> Unit)?) {
        // Show the failure dialog unless the story is already completed
        if (DialogFactory.stageFor(currentProgress, targetProgress) != CLEANED) FAILED.apply(binding, bonus, onResult)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    // Scale by 10
    private fun Int.scaleProgress(): Int = this * 10

    /** Simple state machine for shower */
    enum class ShowerState(id: Int) : Stage<AnimationBinding> {

        // Dirty state
        DIRTY(0) {
            // Each ShowerState pairs bind, which only sets the frame animation and the two images,
            // with apply, which updateProgress calls on a stage change. DIRTY's apply shows no
            // dialog and reports NONE immediately.
            override fun bind(binding: AnimationBinding) {
                binding.frameAnimation.d("kenken_dirty")
                binding.iconImage.hideView()
                binding.backgroundImage.hideView()
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                bind(binding)
                onResult?.invoke(AnimationHelper.StageResult.NONE)
            }
        },

        // State shows shampoo dialog
        SHAMPOO(1) {
            override fun bind(binding: AnimationBinding) {
                binding.frameAnimation.d("kenken_shower")
                binding.iconImage.hideView()
                binding.backgroundImage.hideView()
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                // bind and the NONE result run from the dialog's dismiss listener, so the scene
                // changes only once the item dialog has closed.
                createItemDialog(binding.root.context, R.drawable.shower_item_shampoo) {
                    bind(binding)
                    onResult?.invoke(AnimationHelper.StageResult.NONE)
                }.show()
            }
        },

        // State shows shower head dialog
        SHOWER_HEAD(2) {
            // Each stage hides whichever image it does not animate: this one bobs iconImage,
            // HAIR_DRYER bobs backgroundImage, so at most one icon moves at a time.
            override fun bind(binding: AnimationBinding) {
                binding.frameAnimation.d("kenken_shower")
                binding.backgroundImage.hideView()

                // Show icon
                binding.iconImage.animateView(R.drawable.shower_icon_shower_head)
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                createItemDialog(binding.root.context, R.drawable.shower_item_shower_head) {
                    bind(binding)
                    onResult?.invoke(AnimationHelper.StageResult.NONE)
                }.show()
            }
        },

        // State shows wet head with hair dryer dialog
        HAIR_DRYER(3) {
            override fun bind(binding: AnimationBinding) {
                binding.frameAnimation.d("kenken_wet")
                binding.iconImage.hideView()

                // Show icon
                binding.backgroundImage.animateView(R.drawable.shower_icon_hair_dryer)
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                createItemDialog(binding.root.context, R.drawable.shower_item_hair_dryer) {
                    bind(binding)
                    onResult?.invoke(AnimationHelper.StageResult.NONE)
                }.show()
            }
        },

        // State shows cleaned head
        CLEANED(4) {
            override fun bind(binding: AnimationBinding) {
                binding.iconImage.hideView()
                binding.backgroundImage.hideView()
                binding.frameAnimation.d("kenken_clean")
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                // bind runs before the dialog so the clean animation shows behind it; the result
                // comes later from the dialog's buttons or its cancellation.
                bind(binding)
                createProgressDialog(binding.root.context, bonus, onResult).show()
            }

        },

        // Failure dialog
        FAILED(-2) {
            // FAILED leaves whatever visuals the current stage set.
            override fun bind(binding: AnimationBinding) {}

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                bind(binding)
                createFailureDialog(binding.root.context, onResult).show()
            }

        },

        // Undefined state
        NONE(-1) {
            override fun bind(binding: AnimationBinding) {
                // stageFor picks this state only for negative progress.
                binding.frameAnimation.clearAnimation()
                binding.iconImage.hideView()
                binding.backgroundImage.hideView()
            }

            override fun apply(binding: AnimationBinding, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?) {
                bind(binding)
                onResult?.invoke(AnimationHelper.StageResult.NONE)
            }
        };

        /**
         * Clearing the animation before hiding stops the infinite repeat started by animateView.
         */
        fun ImageView.hideView() {
            clearAnimation()
            visibility = View.GONE
        }

        fun ImageView.animateView(@DrawableRes res: Int) {
            // Show icon
            loadImageResource(res)

            // Moves the image 30 pixels down over 650 ms, reverses back, and repeats indefinitely
            // until hideView clears it.
            val anim = TranslateAnimation(0f, 0f, 0f, 30f).apply {
                duration = 650
                repeatMode = Animation.REVERSE
                repeatCount = Animation.INFINITE
            }
            this.startAnimation(anim)
            this.visibility = View.VISIBLE
        }
    }

    /** Story dialog factory. */
    companion object DialogFactory {
        private const val TAG = "c"

        /** Get current stage. */
        fun stageFor(current: Int, target: Int): ShowerState {
            // Thresholds use integer arithmetic on target - 1 and are tested in order, so each
            // branch covers the range just above the previous one. For target 10 the cut points
            // are 3, 6 and 9: 0 gives DIRTY, 1 to 3 SHAMPOO, 4 to 6 SHOWER_HEAD, 7 to 9
            // HAIR_DRYER, 10 and above CLEANED, and negatives NONE. With target 1 every threshold
            // is 0, so progress 1 goes straight from DIRTY to CLEANED.
            return when {
                // Undefined state
                current < 0 -> NONE

                // Start state and fixed period stage.
                current == 0 -> DIRTY
                current <= (target - 1) * 1 / 3 -> SHAMPOO
                current <= (target - 1) * 2 / 3 -> SHOWER_HEAD
                current <= (target - 1) * 3 / 3 -> HAIR_DRYER
                // Finally just clean the shower.
                else -> CLEANED
            }
        }

        /** Create a failure dialog. */
        fun createFailureDialog(context: Context, onResult: ((AnimationHelper.StageResult) -> Unit)?): GameDialog {
            // The dialog is made non-cancelable below, so the retry and leave images are its only
            // exits; each starts the dismiss animation and then reports RETRY or LEAVE
            // respectively.
            val dialog = GameDialog(context)
            val binding = ThreeImageLayoutBinding.inflate(dialog.layoutInflater, null, false)

            binding.firstImage.loadImageResource(R.drawable.shower_failure_background)
            binding.secondImage.run {
                loadImageResource(R.drawable.button_retry)
                setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        dialog.playDismissAnimation()
                        onResult?.invoke(AnimationHelper.StageResult.RETRY)
                    }
                })
                setOnTouchListener(PressScaleListener())
            }
            binding.thirdImage.run {
                loadImageResource(R.drawable.button_leave)
                setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        dialog.playDismissAnimation()
                        onResult?.invoke(AnimationHelper.StageResult.LEAVE)
                    }
                })
                setOnTouchListener(PressScaleListener())
            }

            return dialog.apply {
                setCustomView(binding.root)
                setCancelable(false)
            }
        }

        /** Create a item dialog. */
        fun createItemDialog(context: Context, @DrawableRes itemImage: Int, onDismiss: (() -> Unit)?): GameDialog {
            // The OK image only starts the dismiss animation; onDismiss is tied to the dialog's
            // dismiss listener, not to the click, so it fires however the dialog ends up
            // dismissed.
            val dialog = GameDialog(context)
            val binding = FourImageLayoutBinding.inflate(dialog.layoutInflater, null, false)

            binding.fourthImage.loadImageResource(R.drawable.item_dialog_outline)
            binding.firstImage.loadImageResource(itemImage)
            binding.secondImage.contentDescription = context.getString(R.string.dialog_ok)
            binding.secondImage.setOnClickListener(object : SingleClickListener() {
                override fun onSingleClick(v: View) {
                    dialog.playDismissAnimation()
                }
            })

            return dialog.apply {
                setCustomView(binding.root)
                setOnDismissListener { onDismiss?.invoke() }
            }
        }

        /** Create a progress dialog. */
        fun createProgressDialog(context: Context, bonus: Int, onResult: ((AnimationHelper.StageResult) -> Unit)?): GameDialog {
            val dialog = GameDialog(context)
            val binding = ProgressDialogBinding.inflate(dialog.layoutInflater, null, false)

            // Only a positive bonus shows the bonus background and number; 0 or less, including
            // the -1 from a disabled view, switches to the plain background and hides both bonus
            // views.
            if (bonus > 0) {
                binding.uiBackgroundImage.loadImageResource(R.drawable.shower_cleaned_bonus_background)
                binding.uiBonusText.text = bonus.toString()
            } else {
                binding.uiBackgroundImage.loadImageResource(R.drawable.shower_cleaned_background)
                binding.uiBonusText.visibility = View.GONE
                binding.uiBonusIcon.visibility = View.GONE
            }
            // Play again starts the dismiss animation and reports RETRY.
            binding.uiButtonPositive.run {
                loadImageResource(R.drawable.button_play_again)
                setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        dialog.playDismissAnimation()
                        onResult?.invoke(AnimationHelper.StageResult.RETRY)
                    }
                })
                setOnTouchListener(PressScaleListener())
            }
            binding.uiButtonDismiss.run {
                setOnClickListener(object : SingleClickListener() {
                    override fun onSingleClick(v: View) {
                        // cancel rather than dismiss is used so the cancel listener set below
                        // fires and reports LEAVE.
                        dialog.cancel()
                    }
                })
                setOnTouchListener(PressScaleListener())
            }

            return dialog.apply {
                setCustomView(binding.root)
                // Outside taps cannot cancel the dialog, so a stray touch never reports LEAVE.
                setCanceledOnTouchOutside(false)
                setOnCancelListener { onResult?.invoke(AnimationHelper.StageResult.LEAVE) }
            }
        }

    }
}
