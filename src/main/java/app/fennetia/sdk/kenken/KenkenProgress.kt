/*
 * Shows a progress bar and a dressed character that move through nine ordered stages as progress
 * approaches a target, and stores each item the user picks in shared preferences. The constructor
 * sets up the bar and binds every stage already reached. updateProgress animates the bar, compares
 * the stage before and after, and calls show on the new one, which draws an image, opens a
 * three-choice picker that saves the pick and redraws, or opens the result dialog. Picked values
 * are drawable resource ids: they are read back to draw the items and multiplied together modulo
 * 41 to get a score, which sets the result message and scales the bonus. The show paths report a
 * StageResult to the caller's callback once the user has acted.
 */
package app.fennetia.sdk.kenken

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import androidx.constraintlayout.widget.ConstraintLayout
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.binding.FourImageLayoutBinding
import app.fennetia.sdk.binding.LoadingBinding
import app.fennetia.sdk.binding.ProgressDialogBinding
import app.fennetia.sdk.binding.ThreeImageLayoutBinding
import app.fennetia.sdk.dialog.GameDialog
import app.fennetia.sdk.dpToPx
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.updateWithAnimation
import app.fennetia.sdk.quiz.SingleClickListener
import app.fennetia.sdk.shower.AnimationHelper
import app.fennetia.sdk.view.PressScaleListener
import com.squareup.picasso.Picasso
import jp.wasabeef.picasso.transformations.RoundedCornersTransformation

/**
 * Implements AnimationHelper over one inflated layout. currentProgress and target use the same
 * unit before the bar scales them, and bonus is the full reward that getBonus scales by the score.
 */
class KenkenProgress(
    context: Context,
    currentProgress: Int,
    val target: Int,
    private val bonus: Int,
): AnimationHelper {
    /**
     * The context exactly as passed in, kept for preference reads and writes, string lookups and
     * creating dialogs after construction.
     */
    val appContext = context
    /**
     * Set only inside the block given to updateWithAnimation. Until that block runs it still holds
     * the earlier value, so stageFor can compare the old stage with the new one.
     */
    var currentProgress: Int

    /**
     * Inflated without a parent; getView hands its root to the caller.
     */
    private val binding = LoadingBinding.inflate(LayoutInflater.from(context), null, false)
    /**
     * In the code here only getBonus reads this: while it is false the bonus is reported as -1.
     */
    private var enabled = true

    /**
     * List order is the stage order. stageIndex maps progress onto indices of this list, so its
     * size sets how progress is split, and adding or moving an entry changes which stage each
     * progress value reaches. CompletedStage is not in it.
     */
    private val stages = listOf(
        KenkenStage(),
        KenkenChoiceStage(),
        BowtieStage(),
        HatStage(),
        BagStage(),
        ToyStage(),
        BentoStage(),
        TransportationStage(),
        FinalStage()
    )

    init {
        this.currentProgress = currentProgress

        Log.d(LOG_TAG, "init. current = ${currentProgress}, target = $target, bonus = $bonus")

        // 表示準備
        Picasso.get()
            .load(DrawableRes2.kenkenBackground)
            .fit()
            .centerCrop()
            .config(Bitmap.Config.RGB_565)
            .transform(
                RoundedCornersTransformation(
                    dpToPx(context, 12.0f).toInt(),
                    0,
                    RoundedCornersTransformation.CornerType.TOP
                )
            )
            .into(binding.glowImage)

        binding.run {
            // Both bar values go through scaleToProgress, so target 100 and progress 30 give a bar
            // with max 1000 and progress 300; updateProgress scales new values the same way.
            loadingBar.max = target.scaleToProgress()
            loadingBar.progress = currentProgress.scaleToProgress()

            // 進捗に応じて到達済みのステージを表示
            val stage = stageIndex(currentProgress, target)

            // Binds the stages in list order up to the one reached. KenkenStage and
            // KenkenChoiceStage both draw into backImage, so once index 1 is reached the stored
            // suit overwrites the default image. The later stages each draw into their own view,
            // so earlier items stay visible.
            stages.forEachIndexed { index, item ->
                if (index <= stage) {
                    item.bind()
                }
            }

            // stageIndex caps at the last index, so for a positive target this holds exactly when
            // currentProgress is at or above target.
            if (stage >= stages.size - 1) {
                Log.e(LOG_TAG, "The new KenkenGoToSchoolStory is already completed")
            }
        }
    }

    /** One stage of the story: bind shows its item on the main view, show also opens its dialog. */
    abstract class Stage {
        /**
         * Draws this stage's item from stored preferences with no user input; it runs at
         * construction for each reached stage and again after a pick.
         */
        abstract fun bind()

        /**
         * Presents the stage to the user and passes a StageResult to callback when done; callback
         * may be null.
         */
        abstract fun show(callback: ((AnimationHelper.StageResult) -> Unit)?)
    }

    inner class KenkenStage : Stage() {
        override fun bind() {
            binding.backImage.loadImageResource(DrawableRes2.kenkenDefault)
        }

        /**
         * There is nothing to choose here, so it redraws the default image and reports NONE at
         * once.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            bind()
            callback?.invoke(AnimationHelper.StageResult.NONE)
        }
    }

    inner class KenkenChoiceStage : Stage() {
        override fun bind() {
            binding.backImage.loadImageResource(getSuitLevel(appContext))
        }

        /**
         * The pick is saved before bind so that bind reads the new value back through
         * getSuitLevel, and only then is the caller told NONE. The picker cannot be cancelled, so
         * the callback waits for a choice.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getSuitOptions()
            ) { result ->
                saveSuit(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class BowtieStage : Stage() {
        override fun bind() {
            binding.ringImage.loadImageResource(getBowtieLevel(appContext))
        }

        /**
         * Same flow as the suit stage, using the bowtie options, the BOWTIE key and ringImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getBowtieOptions()
            ) { result ->
                saveBowtie(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class HatStage : Stage() {
        override fun bind() {
            binding.lightImage.loadImageResource(getHatLevel(appContext))
        }

        /**
         * Same flow with the hat options, saving under HAT and redrawing lightImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getHatOptions()
            ) { result ->
                saveHat(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class BagStage : Stage() {
        override fun bind() {
            binding.arrowImage.loadImageResource(getBagLevel(appContext))
        }

        /**
         * Same flow with the bag options, saving under BAG and redrawing arrowImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getBagOptions()
            ) { result ->
                saveBag(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class ToyStage : Stage() {
        override fun bind() {
            binding.shadowImage.loadImageResource(getToyLevel(appContext))
        }

        /**
         * Same flow with the toy options, saving under TOY and redrawing shadowImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getToyOptions()
            ) { result ->
                saveToy(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class BentoStage : Stage() {
        override fun bind() {
            binding.sparkImage.loadImageResource(getBentoLevel(appContext))
        }

        /**
         * Same flow with the bento options, saving under BENTO and redrawing sparkImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getBentoOptions()
            ) { result ->
                saveBento(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class TransportationStage : Stage() {
        override fun bind() {
            binding.badgeImage.loadImageResource(getTransportationLevel(appContext))
        }

        /**
         * Same flow with the transportation options, saving under TRANSPORTATION and redrawing
         * badgeImage.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createPickerDialog(
                binding.root.context,
                getTransportationOptions()
            ) { result ->
                saveTransportation(appContext, result)
                bind()
                callback?.invoke(AnimationHelper.StageResult.NONE)
            }.show()
        }
    }

    inner class FinalStage() : Stage() {
        /**
         * Nothing is drawn on the main view for this stage; it appears only through its result
         * dialog.
         */
        override fun bind() {
            // nop
        }

        /**
         * Reads every stored item back, falling back to each first option when it was never
         * picked, and adds getBonus and the score message. The callback is invoked from the
         * dialog's buttons or its cancel listener, not here.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createResultDialog(
                appContext,
                getSuitLevel(appContext),
                getBowtieLevel(appContext),
                getHatLevel(appContext),
                getBagLevel(appContext),
                getToyLevel(appContext),
                getBentoLevel(appContext),
                getTransportationLevel(appContext),
                getBonus(),
                getScoreMessage(),
                callback,
            ).show()
        }
    }

    /**
     * This stage is not in stages, so stageFor never returns it. It exists only for the confirm
     * dialog shown from showFailure.
     */
    inner class CompletedStage(): Stage() {
        override fun bind() {
            // nop
        }

        /**
         * Its two buttons report RETRY or LEAVE to callback.
         */
        override fun show(callback: ((AnimationHelper.StageResult) -> Unit)?) {
            createConfirmDialog(appContext, callback).show()
        }
    }

    /**
     * Returns the instance held in stages, so two progress values in the same stage give the same
     * object. Stage does not override equals, so updateProgress's != compares references.
     */
    private fun stageFor(progress: Int, target: Int): Stage {
        return stages[stageIndex(progress, target)]
    }

    /**
     * Integer division maps progress linearly onto stage indices 0..8, with the last index reached
     * only when progress equals target. With target 100, progress 50 gives 8 * 50 / 100 = 4
     * (BagStage), and progress 99 gives 7. A target of 0 throws ArithmeticException. Progress
     * above target stays at the last index.
     */
    private fun stageIndex(progress: Int, target: Int): Int {
        // 最後のステージの番号
        val stageCount = stages.size - 1

        // 進捗に対応するステージ番号を計算
        return minOf(stageCount * progress / target, stageCount)
    }

    /**
     * Applied to both max and progress, so ratios are unchanged: 45 of 100 becomes 450 of 1000.
     */
    private fun Int.scaleToProgress(): Int {
        // プログレスバーの値に変換
        return this * 10
    }

    /**
     * Shows the confirm dialog only while progress is short of the final stage. Once the final
     * stage is reached, nothing is shown and callback is not invoked by this call.
     */
    override fun showFailure(callback: ((AnimationHelper.StageResult) -> Unit)?) {
        // 最終ステージに到達していなければ確認ダイアログを表示
        if (stageFor(currentProgress, target) !is FinalStage) {
            CompletedStage().show(callback)
        }
    }

    override fun getView(): ConstraintLayout {
        return binding.root
    }

    /**
     * Recomputes the score from the stored choices on each call, then maps it to text through
     * getScoreText.
     */
    fun getScoreMessage(): String {
        return getScoreText(appContext, collectScore())
    }

    override fun onResume() {
        // NOP
    }

    override fun onPause() {
        // NOP
    }

    override fun isEnabled(): Boolean {
        return enabled
    }

    override fun setEnabled(e: Boolean) {
        enabled = e
    }

    override fun updateProgress(progress: Int, callback: ((AnimationHelper.StageResult) -> Unit)?) {
        Log.d(LOG_TAG, "Update progress from $currentProgress to $progress")

        // An unchanged value gets NONE at once, with no animation and no stage shown.
        if (currentProgress == progress) {
            callback?.invoke(AnimationHelper.StageResult.NONE)
            return
        }

        binding.run {
            // The old and new stages are looked up inside this block, before currentProgress is
            // overwritten.
            loadingBar.updateWithAnimation(progress.scaleToProgress()) {
                // 変更前後の進捗からステージを取得
                val old = stageFor(currentProgress, target)
                val new = stageFor(progress, target)

                // This must stay after the two stageFor calls. If it moved above them, old would
                // equal new and no stage would be shown.
                this@KenkenProgress.currentProgress = progress

                // 新旧のステージが異なれば新しいステージを表示
                if (new != old) {
                    // A jump over several stages shows only the last one reached. With target 100,
                    // going from 10 (index 0) to 60 (index 8 * 60 / 100 = 4) calls only
                    // BagStage.show.
                    new.show(callback)
                } else {
                    callback?.invoke(AnimationHelper.StageResult.NONE)
                }
            }
        }
    }

    /**
     * Reads one stored value per KenkenItemKind, in enum order. A kind never picked gives -1, not
     * the first option that the get*Level functions fall back to.
     */
    private fun collectScore(): Int {
        val choices = KenkenItemKind.values().map { kind ->
            getPreference(appContext, kind.name)
        }

        return computeScore(choices)
    }

    /**
     * A disabled helper returns -1, which createResultDialog treats like zero and hides. Otherwise
     * the score acts as a percentage and the result is truncated: bonus 50 and score 73 give 50 *
     * 0.73 = 36.5, returned as 36.
     */
    override fun getBonus(): Int {
        return if (!isEnabled()) {
            -1
        } else {
            val score = collectScore()
            (bonus * (score / 100.0f)).toInt()
        }
    }

    companion object {
        private val LOG_TAG = "b"
        /**
         * Every stored choice lives in this one preferences file, keyed by KenkenItemKind names;
         * changing the name leaves earlier picks unread.
         */
        private const val PREF_NAME = "KenkenGoToSchoolStory"

        /**
         * Returns defaultValue, -1 unless one is given, for keys never written.
         */
        fun getPreference(context: Context, name: String, defaultValue: Int = -1): Int {
            val pref = context.getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE
            )

            return pref.getInt(name, defaultValue)
        }

        /**
         * apply updates the in-memory preferences at once and writes to disk in the background, so
         * the bind that follows a pick already reads the new value.
         */
        private fun Context.savePreference(name: String, value: Int) {
            val pref = getSharedPreferences(
                PREF_NAME,
                Context.MODE_PRIVATE
            )

            pref.edit()
                .putInt(name, value)
                .apply()
        }

        /**
         * Stores the drawable id picked in the dialog, not its index; getSuitLevel returns it as
         * the image to load.
         */
        fun saveSuit(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.SUIT.name, level)
        }

        /**
         * Falls back to the first suit option, so a suit that was never picked still draws a real
         * image. The other get*Level functions follow the same pattern with their own options.
         */
        fun getSuitLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.SUIT.name,
                getSuitOptions()[0]
            )
        }

        fun saveBowtie(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.BOWTIE.name, level)
        }

        fun getBowtieLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.BOWTIE.name,
                getBowtieOptions()[0]
            )
        }

        fun saveHat(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.HAT.name, level)
        }

        fun getHatLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.HAT.name,
                getHatOptions()[0]
            )
        }

        fun saveBag(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.BAG.name, level)
        }

        fun getBagLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.BAG.name,
                getBagOptions()[0]
            )
        }

        fun saveToy(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.TOY.name, level)
        }

        fun getToyLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.TOY.name,
                getToyOptions()[0]
            )
        }

        fun saveBento(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.BENTO.name, level)
        }

        fun getBentoLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.BENTO.name,
                getBentoOptions()[0]
            )
        }

        fun saveTransportation(context: Context, level: Int) {
            context.savePreference(KenkenItemKind.TRANSPORTATION.name, level)
        }

        fun getTransportationLevel(context: Context): Int {
            return getPreference(
                context,
                KenkenItemKind.TRANSPORTATION.name,
                getTransportationOptions()[0]
            )
        }

        /**
         * Exactly three entries, matching the three views createPickerDialog fills by index. The
         * first entry is the default for getSuitLevel, and each option list below follows the same
         * rule.
         */
        fun getSuitOptions(): List<Int> {
            return listOf(
                DrawableRes2.suitOption1,
                DrawableRes2.suitOption2,
                DrawableRes2.suitOption3
            )
        }

        fun getBowtieOptions(): List<Int> {
            return listOf(
                DrawableRes2.bowtieOption1,
                DrawableRes2.bowtieOption2,
                DrawableRes2.bowtieOption3
            )
        }

        fun getHatOptions(): List<Int> {
            return listOf(
                DrawableRes2.hatOption1,
                DrawableRes2.hatOption2,
                DrawableRes2.hatOption3
                )
        }

        fun getBagOptions(): List<Int> {
            return listOf(
                DrawableRes2.bagOption1,
                DrawableRes2.bagOption2,
                DrawableRes2.bagOption3
            )
        }

        fun getToyOptions(): List<Int> {
            return listOf(
                DrawableRes2.toyOption1,
                DrawableRes2.toyOption2,
                DrawableRes2.toyOption3
            )
        }

        fun getBentoOptions(): List<Int> {
            return listOf(
                DrawableRes2.bentoOption1,
                DrawableRes2.bentoOption2,
                DrawableRes2.bentoOption3
            )
        }

        fun getTransportationOptions(): List<Int> {
            return listOf(
                DrawableRes2.transportationOption1,
                DrawableRes2.transportationOption2,
                DrawableRes2.transportationOption3
            )
        }

        fun computeScore(choices: List<Int>): Int {
            val mod = 41

            Log.d(LOG_TAG, "computeScore: choices = $choices")

            // Kotlin's % keeps the sign of the dividend. Values divisible by 41 are dropped and
            // the rest are multiplied modulo 41, starting from 1, so positive ids give a rate from
            // 0 to 40 and an empty list gives 1. With all seven choices unset, each value is -1
            // and the product is (-1)^7 = -1.
            val rate = choices
                .filterNot { it % mod == 0 }
                .fold(1) { acc, i ->
                    acc * (i % mod) % mod
                }

            // Positive ids give 60 to 100 and an empty list gives 61; the all-unset case above
            // gives 59. The min keeps the score at or below 100.
            return kotlin.math.min(60 + rate, 100)
        }

        /**
         * The dialog cannot be cancelled, so it closes only through its buttons: the positive one
         * reports RETRY, the negative one LEAVE, each after starting the dismiss animation.
         */
        fun createConfirmDialog(
            context: Context,
            callback: ((AnimationHelper.StageResult) -> Unit)?,
        ): GameDialog {
            val dialog = GameDialog(context).apply {
                val binding = ThreeImageLayoutBinding.inflate(layoutInflater, null, false)

                binding.run {
                    firstImage.loadImageResource(DrawableRes2.confirmBackground)
                    secondImage.loadImageResource(DrawableRes2.confirmPositiveButton)
                    secondImage.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(v: View) {
                            // ダイアログを閉じる
                            playDismissAnimation()

                            callback?.invoke(AnimationHelper.StageResult.RETRY)
                        }
                    })
                    secondImage.setOnTouchListener(PressScaleListener())

                    thirdImage.loadImageResource(DrawableRes2.confirmNegativeButton)
                    thirdImage.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(v: View) {
                            // ダイアログを閉じる
                            playDismissAnimation()
                            
                            callback?.invoke(AnimationHelper.StageResult.LEAVE)
                        }
                    })
                    thirdImage.setOnTouchListener(PressScaleListener())
                }

                setCustomView(binding.root)
                setCancelable(false)
            }

            return dialog
        }

        /**
         * The checks run from the top down, so 86 maps to scoreHigh and 72 to scoreLow. Because
         * computeScore never exceeds 100, only a score of exactly 100 reaches scorePerfect.
         */
        fun getScoreText(context: Context, score: Int): String {
            val id = when {
                score >= 100 -> StringIds.scorePerfect
                score >= 86 -> StringIds.scoreHigh
                score >= 73 -> StringIds.scoreMiddle
                else -> StringIds.scoreLow
            }

            return context.getString(id)
        }

        /**
         * The ID parameters are drawable resources loaded straight into the item views, and
         * comment becomes the message text.
         */
        fun createResultDialog(
            context: Context,
            kenkenID: Int,
            bowtieID: Int,
            hatID: Int,
            bagID: Int,
            toyID: Int,
            bentoID: Int,
            transportationID: Int,
            bonus: Int,
            comment: String,
            callback: ((AnimationHelper.StageResult) -> Unit)? = null,
        ): GameDialog {
            val dialog = GameDialog(context).apply {
                val binding = ProgressDialogBinding.inflate(layoutInflater, null, false)

                binding.run {
                    uiBackgroundImage.loadImageResource(DrawableRes2.resultBackground)
                    uiKenken.loadImageResource(kenkenID)
                    uiBowtie.loadImageResource(bowtieID)
                    uiHat.loadImageResource(hatID)
                    uiBag.loadImageResource(bagID)
                    uiToy.loadImageResource(toyID)
                    uiBento.loadImageResource(bentoID)
                    uiTransportation.loadImageResource(transportationID)
                    this.message.text = comment

                    // A bonus of 0, or the -1 returned while disabled, hides both the bonus text
                    // and its icon; a positive bonus such as 36 shows as "+ 36".
                    if (bonus <= 0) {
                        uiBonusText.visibility = View.GONE
                        uiBonusIcon.visibility = View.GONE
                    } else {
                        uiBonusText.text = String.format("+ %d", bonus)
                    }

                    uiButtonPositive.loadImageResource(DrawableRes2.resultPositiveButton)
                    uiButtonPositive.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(v: View) {
                            // ダイアログを閉じる
                            playDismissAnimation()
                            callback?.invoke(AnimationHelper.StageResult.RETRY)
                        }
                    })
                    uiButtonPositive.setOnTouchListener(PressScaleListener())

                    // This button cancels instead of calling callback directly, so it reports
                    // LEAVE through the cancel listener set below.
                    uiButtonDismiss.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(v: View) {
                            // ダイアログを閉じる
                            cancel()
                        }
                    })
                    uiButtonDismiss.setOnTouchListener(PressScaleListener())
                }

                setCustomView(binding.root)
                // Touches outside the dialog do not cancel it. Any cancel that does happen reports
                // LEAVE once, and the positive button reports RETRY without cancelling.
                setCanceledOnTouchOutside(false)
                setOnCancelListener { 
                    callback?.invoke(AnimationHelper.StageResult.LEAVE)
                }
            }

            return dialog
        }

        /**
         * Fills exactly three views from options[0] to options[2], so a list with fewer entries
         * throws IndexOutOfBoundsException while the dialog is being built. Tapping a view starts
         * the dismiss animation and passes that option's value to onResult. Because the dialog
         * cannot be cancelled, onResult runs only after a pick. fourthImage shows only the outline
         * and has no click listener.
         */
        fun createPickerDialog(
            context: Context,
            @DrawableRes options: List<Int>,
            onResult: (result: Int) -> Unit,
        ): GameDialog {
            val dialog = GameDialog(context).apply {
                val binding = FourImageLayoutBinding.inflate(layoutInflater, null, false)

                binding.fourthImage.loadImageResource(DrawableRes2.pickerOutline)

                // 画像のセット
                val views = listOf(
                    binding.firstImage,
                    binding.secondImage,
                    binding.thirdImage
                )

                views.forEachIndexed { index, imageView ->
                    // 画像を表示
                    imageView.loadImageResource(options[index])

                    imageView.setOnClickListener(object : SingleClickListener() {
                        override fun onSingleClick(v: View) {
                            playDismissAnimation()

                            // index is captured per view, so each view returns its own option.
                            onResult(options[index])
                        }
                    })
                    
                    imageView.setOnTouchListener(PressScaleListener())
                }

                setCustomView(binding.root)
                setCancelable(false)
            }

            return dialog
        }
    }

    /**
     * Entry names are the preference keys, so renaming an entry loses its stored pick. The number
     * of entries sets how many choices collectScore passes to computeScore.
     */
    enum class KenkenItemKind {
        SUIT,
        BOWTIE,
        HAT,
        BAG,
        TOY,
        BENTO,
        TRANSPORTATION
    }
}
