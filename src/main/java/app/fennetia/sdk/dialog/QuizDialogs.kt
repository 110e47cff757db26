/*
 * Builds ScaleDialog instances for quiz results, a count display, rewarded reward lists, a star
 * rating prompt and a promotion-code form, and returns each one without showing it. Every builder
 * inflates a layout or a binding, looks up its views, loads images through Picasso and wires
 * debounced taps that call dismissWithAnimation and, on some paths, a callback from the caller.
 * AppPrefs.isCastleApp picks between the two rewarded variants and between the result variants.
 * The promo form keeps a local failure counter that its check and cancel handlers share, and every
 * promo analytics event carries that counter.
 */
package app.fennetia.sdk.dialog

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.combat.EventLogManager
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.binding.ResultBinding
import com.squareup.picasso.Picasso
import java.util.Locale

/**
 * Quiz / daily / rewarded dialog builders.
 *
 * [createQuizResultDialog] shows the quiz result, [createRewardedDialog]
 * shows the reward list before the reward is taken, and
 * [createPromoCodeDialog] shows the promotion-code form (analytics +
 * success/fail feedback).
 */
class QuizDialogs {

    /**
     * The builders keep no state between calls, so each call inflates fresh views and returns an
     * independent dialog.
     */
    companion object factory {

        /**
         * Builds the rewarded dialog. Dispatches on
         * [AppPrefs.isCastleApp]: true shows [createCastleRewardedDialog],
         * false shows [createQuizRewardedDialog].
         */
        fun createRewardedDialog(
            activity: MainPageV4Activity,
            canShowVideo: Boolean,
            onPositiveResult: () -> Unit
        ): ScaleDialog = if (AppPrefs.isCastleApp(activity)) {
            // canShowVideo is passed on only here; the quiz variant takes no such flag.
            createCastleRewardedDialog(activity, canShowVideo, onPositiveResult)
        } else {
            createQuizRewardedDialog(activity, onPositiveResult)
        }

        /**
         * Result dialog presented after a quiz session.
         * When a rewarded video can be shown, uses [createCorrectAnswerDialog]
         * whose positive button starts the video, otherwise
         * [createAnswerResultDialog].
         */
        fun createQuizResultDialog(
            activity: MainPageV4Activity,
            correctCount: Int,
            earnedPoints: Int
        ): ScaleDialog {
            // Non-castle apps ignore correctCount and earnedPoints and get DialogFactory's daily
            // quiz result dialog instead.
            return if (AppPrefs.isCastleApp(activity)) {
                // Video availability is checked once, when the dialog is built, not when OK is
                // tapped.
                if (MainPageV4Activity.canShowRewardedVideo(activity)) {
                    // The lambda runs only from the OK tap, after dismissal has been requested.
                    createCorrectAnswerDialog(activity, correctCount, earnedPoints) {
                        activity.watchRewardedVideo(1)
                    }
                } else {
                    createAnswerResultDialog(activity, correctCount, earnedPoints)
                }
            } else {
                DialogFactory.createDailyQuizResultDialog(activity)
            }
        }

        /**
         * Answer-result dialog that displays the correct answer count and
         * the points earned; the OK button also invokes [onPositiveResult].
         */
        fun createCorrectAnswerDialog(
            context: Context,
            correctCount: Int,
            earnedPoints: Int,
            onPositiveResult: () -> Unit
        ): ScaleDialog {
            // With a null parent and attachToRoot false, the view comes back detached, and
            // ScaleDialog takes it as its content.
            val view = LayoutInflater.from(context).inflate(LayoutRes.correct_answer_dialog, null, false)
            val dialog = ScaleDialog(context, view)
            // Any id missing from the layout gives null, and the ?. uses below then skip that view
            // without failing.
            val headerImage = view.findViewById<ImageView>(ViewIds.headerImage)
            val okButton = view.findViewById<ImageView>(ViewIds.okButton)
            val closeText = view.findViewById<TextView>(ViewIds.closeText)
            val countText = view.findViewById<TextView>(ViewIds.correctCountText)
            val pointText = view.findViewById<TextView>(ViewIds.pointText)
            val footerImage = view.findViewById<ImageView>(ViewIds.footerImage)

            dialog.enableWrapHeight()
            // Outside touches do nothing, so the buttons are the wired ways out.
            dialog.setCanceledOnTouchOutside(false)

            headerImage?.let {
                // The placeholder shows while the header loads, and fit() waits for the view to be
                // measured before scaling into it.
                Picasso.get().load(DrawableRes2.result_header).fit()
                    .placeholder(DrawableRes2.placeholder).into(it)
            }
            okButton?.let {
                Picasso.get().load(DrawableRes2.ok_button).fit().into(it)
                // Dismissal is requested first, so the callback runs while the dialog is already
                // closing. A debounced listener is used so that rapid taps are filtered.
                ViewUtils.setDebouncedClickListener(it) {
                    dialog.dismissWithAnimation()
                    onPositiveResult.invoke()
                }
            }
            // The close text dismisses without the callback, so it is the path that skips
            // onPositiveResult.
            ViewUtils.setDebouncedClickListener(closeText) { dialog.dismissWithAnimation() }
            footerImage?.let { Picasso.get().load(DrawableRes2.result_footer).fit().into(it) }
            pointText?.text = earnedPoints.toString()
            // The count is formatted with the default locale, because no Locale is passed. For
            // example, correctCount 7 puts 7 into the pattern.
            countText?.text = String.format("%d問正解", correctCount)

            return dialog
        }

        /**
         * Uses the same build steps as createCorrectAnswerDialog but with its own layout and no
         * close text or callback, so OK only dismisses.
         */
        fun createAnswerResultDialog(
            context: Context,
            correctCount: Int,
            earnedPoints: Int
        ): ScaleDialog {
            val view = LayoutInflater.from(context).inflate(LayoutRes.answer_result_dialog, null, false)
            val dialog = ScaleDialog(context, view)
            val headerImage = view.findViewById<ImageView>(ViewIds.headerImage)
            val okButton = view.findViewById<ImageView>(ViewIds.okButton)
            val countText = view.findViewById<TextView>(ViewIds.correctCountText)
            val pointText = view.findViewById<TextView>(ViewIds.pointText)
            val footerImage = view.findViewById<ImageView>(ViewIds.footerImage)

            dialog.enableWrapHeight()
            dialog.setCanceledOnTouchOutside(false)

            headerImage?.let {
                Picasso.get().load(DrawableRes2.result_header).fit()
                    .placeholder(DrawableRes2.placeholder).into(it)
            }
            okButton?.let {
                Picasso.get().load(DrawableRes2.ok_button).fit().into(it)
                ViewUtils.setDebouncedClickListener(it) { dialog.dismissWithAnimation() }
            }
            footerImage?.let { Picasso.get().load(DrawableRes2.result_footer).fit().into(it) }
            pointText?.text = earnedPoints.toString()
            countText?.text = String.format("%d問正解", correctCount)

            return dialog
        }

        /**
         * Shows one number under the count header, with an OK button that only dismisses.
         */
        fun createCountDialog(context: Context, count: Int): ScaleDialog {
            val view = LayoutInflater.from(context).inflate(LayoutRes.count_dialog, null, false)
            val dialog = ScaleDialog(context, view)
            val headerImage = view.findViewById<ImageView>(ViewIds.headerImage)
            val okButton = view.findViewById<ImageView>(ViewIds.okButton)
            // The count is written into the view with the pointText id, since this layout reuses
            // that id for its number.
            val countText = view.findViewById<TextView>(ViewIds.pointText)
            val footerImage = view.findViewById<ImageView>(ViewIds.footerImage)

            dialog.enableWrapHeight()
            dialog.setCanceledOnTouchOutside(false)

            headerImage?.let {
                Picasso.get().load(DrawableRes2.count_header).fit()
                    .placeholder(DrawableRes2.placeholder).into(it)
            }
            okButton?.let {
                Picasso.get().load(DrawableRes2.ok_button).fit().into(it)
                ViewUtils.setDebouncedClickListener(it) { dialog.dismissWithAnimation() }
            }
            footerImage?.let { Picasso.get().load(DrawableRes2.result_footer).fit().into(it) }
            countText?.text = count.toString()

            return dialog
        }

        /**
         * Returns a [StarRatingDialog] that reports its rating on dismiss via
         * [EventLogManager.logFiveStarsDismiss].
         */
        fun createTrackedDialog(context: Context): StarRatingDialog =
            StarRatingDialog(context).apply {
                setCanceledOnTouchOutside(false)
                // rating is read when the listener fires, so the logged value is the rating at
                // dismissal time, whichever path dismissed it.
                setOnDismissListener { EventLogManager.logFiveStarsDismiss(context, rating) }
            }

        /**
         * Builds the promotion-code dialog. Logs "see" analytics, shows a hint
         * (remote content or one of four string resources), shows the gems and
         * score when non-zero, then wires the EditText validation and
         * submit/cancel. Dialog is non-cancellable.
         */
        fun createPromoCodeDialog(
            activity: MainPageV4Activity,
            promotionCode: String,
            promotionGems: Int,
            promotionScore: Float
        ): ScaleDialog {
            val view = LayoutInflater.from(activity).inflate(LayoutRes.promo_code_dialog, null, false)
            val dialog = ScaleDialog(activity, view)

            val resultLayout = view.findViewById<FrameLayout>(ViewIds.resultLayout)
            val failureView = view.findViewById<ImageView>(ViewIds.failureImage)
            val progressImage = view.findViewById<ProgressBar>(ViewIds.progressBar)

            val promoCodeInput = view.findViewById<EditText>(ViewIds.promoCodeInput)
            val promotionTitleText = view.findViewById<TextView>(ViewIds.promoCodeText)
            val hintText = view.findViewById<TextView>(ViewIds.hintText)
            val checkButton = view.findViewById<TextView>(ViewIds.checkButton)
            val cancelButton = view.findViewById<ImageView>(ViewIds.cancelButton)

            // The check and cancel lambdas both capture this local var, so increments made by the
            // check handler are seen by the cancel handler. Each new dialog starts again at 0.
            var failureCount = 0

            // Logged at build time, before and regardless of whether the dialog is shown.
            activity.logEvent("see_dialog_promo_code", Bundle())

            // A null default means the key is absent, and any non-null remote value replaces the
            // random resource hint.
            val promotionContent = AppPrefs.getRemoteString(
                activity,
                "content_quiz_dialog_promo_code",
                null
            )
            if (promotionContent != null) {
                hintText?.text = promotionContent
            } else {
                val index = ViewUtils.randomIndex(activity)
                val hintKeys = intArrayOf(
                    StringIds.promo_code_hint_1, StringIds.promo_code_hint_2,
                    StringIds.promo_code_hint_3, StringIds.promo_code_hint_4
                )
                // The modulo keeps a non-negative index within the four hints. For example, an
                // index of 6 gives 6 % 4 = 2 and selects the third hint.
                hintText?.text = activity.getString(hintKeys[index % hintKeys.size])
            }

            val currencyGroupLayout = view.findViewById<RelativeLayout>(ViewIds.gemsLayout)
            val currencyInnerLayout = view.findViewById<RelativeLayout>(ViewIds.scoreLayout)
            val currencySumTextView = view.findViewById<TextView>(ViewIds.gemsText)
            val currencyScoreTextView = view.findViewById<TextView>(ViewIds.scoreText)
            // The gems row is hidden only at exactly zero; any other value shows it with the
            // number formatted as an integer.
            if (promotionGems == 0) {
                currencyGroupLayout?.visibility = View.GONE
            } else {
                currencyGroupLayout?.visibility = View.VISIBLE
                currencySumTextView?.text = String.format(Locale.getDefault(), "%d", promotionGems)
            }

            // The exact float comparison hides the score row only for 0.0f. Otherwise the score
            // shows with one decimal, so 12.5f shows as 12.5 and 3f as 3.0.
            if (promotionScore == 0.0f) {
                currencyInnerLayout?.visibility = View.GONE
            } else {
                currencyInnerLayout?.visibility = View.VISIBLE
                currencyScoreTextView?.text = String.format(Locale.getDefault(), "%.1f", promotionScore)
            }

            promotionTitleText?.text = promotionCode

            // Only afterTextChanged acts: any edit hides the result layout, which clears the
            // previous success or failure indicator until the next check.
            promoCodeInput?.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(editable: Editable) {
                    resultLayout?.visibility = View.GONE
                }
            })

            ViewUtils.setDebouncedClickListener(
                checkButton,
                object : DebouncedClickListener() {
                    override fun onDebouncedClick(v: View) {
                        // The comparison is an exact, case-sensitive string match against
                        // promotionCode, so surrounding spaces make it fail.
                        val input_code = promoCodeInput?.text.toString()
                        if (input_code == promotionCode) {
                            val params = Bundle()
                            // failureCount counts the failures before this attempt. For example,
                            // two wrong entries and then the right one log fail_count 0, 1 and
                            // then success with 2.
                            params.putInt("fail_count", failureCount)
                            activity.logEvent("success_dialog_promo_code", params)
                            // On a match the result layout, progress bar and hidden failure image
                            // are shown by the task that promotionController.submitPromotionCode
                            // runs before it sends the code. The dialog stays open.
                            val task = Task { showCompleteLayouts(resultLayout, progressImage, failureView) }
                            // The success path neither dismisses the dialog nor changes
                            // failureCount.
                            activity.promotionController.submitPromotionCode(task, null)
                        } else {
                            val params = Bundle()
                            params.putInt("fail_count", failureCount)
                            activity.logEvent("fail_dialog_promo_code", params)
                            // The increment comes after the event is built, so each fail event
                            // reports only the earlier failures.
                            failureCount++
                            resultLayout?.visibility = View.VISIBLE
                            failureView?.visibility = View.VISIBLE
                            progressImage?.visibility = View.GONE
                            Toast.makeText(activity, activity.getString(StringIds.promo_code_invalid), Toast.LENGTH_SHORT).show()
                        }
                    }
                }
            )
            // failureCount is read when cancel is tapped, so the event carries the count of all
            // failed checks made so far.
            ViewUtils.setDebouncedClickListener(cancelButton) { logCancelPromo(failureCount, activity, dialog, it) }
            // Back presses and outside touches cannot close the form, so the cancel handler is the
            // dismissal this builder wires.
            dialog.setCancelable(false)
            return dialog
        }

        /**
         * Rewarded dialog built from [ResultBinding]. The close image only
         * dismisses; the prize layout dismisses and invokes [onPositiveResult].
         */
        private fun createCastleRewardedDialog(
            activity: MainPageV4Activity,
            canShowVideo: Boolean,
            onPositiveResult: () -> Unit
        ): ScaleDialog {
            // A null parent and attachToRoot false leave binding.root detached for ScaleDialog to
            // hold.
            val binding = ResultBinding.inflate(LayoutInflater.from(activity), null, false)
            val dialog = ScaleDialog(activity, binding.root)
            dialog.enableWrapHeight()

            // Action point mode 1 selects the alternate header here, and the same mode check below
            // turns on the reward rows.
            val resId = if (AppPrefs.getActionPointMode(activity) == 1) {
                DrawableRes2.rewarded_header_mode_one
            } else {
                DrawableRes2.rewarded_header
            }
            Picasso.get().load(resId).placeholder(DrawableRes2.placeholder).fit()
                .into(binding.leftImage)

            if (AppPrefs.getActionPointMode(activity) == 1) {
                val quiz = activity.dailyQuiz
                val rewardList = quiz.getAccumulatedRewardGemList()
                // The ten text views are listed in display order, so index i shows the i-th
                // accumulated gem value.
                val slotViews = listOf(
                    binding.labelText, binding.line1Text, binding.line2Text, binding.line3Text,
                    binding.line4Text, binding.line5Text, binding.line6Text, binding.line7Text,
                    binding.line8Text, binding.strokedText
                )
                // Only the slots that have an accumulated reward are shown
                slotViews.forEachIndexed { index, textView ->
                    rewardList.getOrNull(index)?.let {
                        // Only indices below rewardList.size are filled, and entries past the
                        // tenth are ignored. For example, three rewards fill labelText, line1Text
                        // and line2Text.
                        textView.text = it.toString()
                        textView.visibility = View.VISIBLE
                    }
                }
            }

            val prizeImage = binding.prizeImage
            Picasso.get().load(DrawableRes2.close_button).fit().into(prizeImage)
            // The tap on this image only dismisses and never calls onPositiveResult.
            ViewUtils.setDebouncedClickListener(prizeImage) { dialog.dismissWithAnimation() }

            // canShowVideo only toggles rightImage; the prize layout below calls the callback
            // either way.
            binding.rightImage.visibility = if (canShowVideo) View.VISIBLE else View.GONE

            // Dismissal comes before the callback, as in the other positive paths.
            ViewUtils.setDebouncedClickListener(binding.prizeLayout) {
                dialog.dismissWithAnimation()
                onPositiveResult.invoke()
            }
            return dialog
        }

        /**
         * Daily-quiz-list dialog: shows up to 10 cumulative reward slots with
         * the points and gems summed so far; the last reached slot always goes
         * to the tenth row. The enter button is wired via [confirmQuizAndInvoke].
         */
        private fun createQuizRewardedDialog(
            activity: MainPageV4Activity,
            onPositiveResult: () -> Unit
        ): ScaleDialog {
            // The two-argument inflate with a null root returns the layout's own root view,
            // detached.
            val view = LayoutInflater.from(activity).inflate(LayoutRes.rewarded_list_us, null)
            val dialog = ScaleDialog(activity, view)

            // Slot i of each array holds the views for reward row i+1, in the same order as the id
            // arrays below.
            val linGroup = arrayOfNulls<LinearLayout>(10)
            val pointText = arrayOfNulls<TextView>(10)
            val gemText = arrayOfNulls<TextView>(10)

            val linearLayoutId = intArrayOf(
                ViewIds.rewardRow1, ViewIds.rewardRow2, ViewIds.rewardRow3, ViewIds.rewardRow4, ViewIds.rewardRow5,
                ViewIds.rewardRow6, ViewIds.rewardRow7, ViewIds.rewardRow8, ViewIds.rewardRow9, ViewIds.rewardRow10
            )
            val pointTextId = intArrayOf(
                ViewIds.rewardPointText1, ViewIds.rewardPointText2, ViewIds.rewardPointText3,
                ViewIds.rewardPointText4, ViewIds.rewardPointText5, ViewIds.rewardPointText6,
                ViewIds.rewardPointText7, ViewIds.rewardPointText8, ViewIds.rewardPointText9,
                ViewIds.rewardPointText10
            )
            val gemTextId = intArrayOf(
                ViewIds.rewardGemText1, ViewIds.rewardGemText2, ViewIds.rewardGemText3,
                ViewIds.rewardGemText4, ViewIds.rewardGemText5, ViewIds.rewardGemText6,
                ViewIds.rewardGemText7, ViewIds.rewardGemText8, ViewIds.rewardGemText9,
                ViewIds.rewardGemText10
            )

            // These two lookups are used without null checks, so the layout must contain both ids.
            val quizRewardCheckImage = view.findViewById<ImageView>(ViewIds.dailyQuizCheckContainer)
            val quizRewardStartImage = view.findViewById<ImageView>(ViewIds.uiEnterButton)

            Picasso.get().load(DrawableRes2.daily_quiz_check).fit().into(quizRewardCheckImage)
            // The tap goes through confirmQuizAndInvoke, which dismisses and then calls
            // onPositiveResult.
            quizRewardStartImage.setOnClickListener {
                confirmQuizAndInvoke(dialog, onPositiveResult, it)
            }

            val quiz = activity.dailyQuiz
            // total sets both how many rows stay visible and how many list entries are summed
            // below.
            val total = quiz.getTotal()
            for (i in 0..9) {
                linGroup[i] = LinearLayout(activity)
                linGroup[i] = view.findViewById(linearLayoutId[i])
                pointText[i] = TextView(activity)
                pointText[i] = view.findViewById(pointTextId[i])
                gemText[i] = TextView(activity)
                gemText[i] = view.findViewById(gemTextId[i])
                // Every row's texts are set to white, including rows hidden afterwards.
                pointText[i]?.setTextColor(Color.rgb(255, 255, 255))
                gemText[i]?.setTextColor(Color.rgb(255, 255, 255))
            }

            // Hides rows total-1 through 8, so rows 0..total-2 and the tenth row stay visible.
            // Example: total = 3 hides rows 2..8 and leaves rows 0, 1 and 9. When total is 0 the
            // range starts at 0 and rows 0..8 are hidden; when total is 10 or more the
            // range is empty and nothing is hidden.
            for (i in (total - 1).coerceAtLeast(0)..8) {
                linGroup[i]!!.visibility = View.GONE
            }

            var score = 0
            var gem = 0
            var totalScore = 0
            var totalGem = 0
            // Sums the coin and gem lists cumulatively, so each row shows the running total up to
            // that quiz. Example: coins [10, 20, 30] with total = 3 give rows 0 and 1 the values
            // 10 and 30, and row 9 the value 60. Both lists must hold at least total entries, or
            // indexing throws. Past ten quizzes, the sums beyond row 8 go to row 9 until the last.
            for (i in 0 until total) {
                score += quiz.getReward_coin_list()[i].toInt()
                totalScore = score
                gem += quiz.getRewardGemList()[i].toInt()
                totalGem = gem
                // Every quiz but the last writes its own row while i is below 9. The last quiz,
                // and any quiz from index 9 on, writes row 9. For example, with total 12, quizzes
                // 0..8 fill rows 0..8, and quizzes 9, 10 and 11 each overwrite row 9, which ends
                // with the sum of all 12.
                if (i < total - 1 && i < 9) {
                    pointText[i]?.text = totalScore.toString()
                    gemText[i]?.text = totalGem.toString()
                } else {
                    pointText[9]?.text = totalScore.toString()
                    gemText[9]?.text = totalGem.toString()
                }
            }
            return dialog
        }

        /** @see confirmAndInvoke — body for the enter-button tap. */
        private fun confirmQuizAndInvoke(
            dialog: ScaleDialog,
            onPositiveResult: () -> Unit,
            @Suppress("UNUSED_PARAMETER") v: View? = null
        ) = confirmAndInvoke(dialog, onPositiveResult, v)

        /**
         * Dismisses first and then calls the callback. It takes the tapped view only so that it
         * can be called from a click lambda, and ignores it.
         */
        private fun confirmAndInvoke(
            dialog: ScaleDialog,
            onPositiveResult: () -> Unit,
            @Suppress("UNUSED_PARAMETER") v: View? = null
        ) {
            dialog.dismissWithAnimation()
            onPositiveResult.invoke()
        }

        /**
         * Sets the promo result area to its in-progress state: the result layout and progress bar
         * are shown and the failure image is hidden.
         */
        private fun showCompleteLayouts(
            resultLayout: FrameLayout?,
            progressImage: ProgressBar?,
            failureView: ImageView?
        ) {
            resultLayout?.visibility = View.VISIBLE
            progressImage?.visibility = View.VISIBLE
            failureView?.visibility = View.GONE
        }

        /**
         * Logs the cancel event with the current failure count before dismissing, so the event is
         * recorded even though the dialog closes.
         */
        private fun logCancelPromo(
            failureCount: Int,
            activity: MainPageV4Activity,
            dialog: ScaleDialog,
            @Suppress("UNUSED_PARAMETER") view: View
        ) {
            val params = Bundle()
            params.putInt("fail_count", failureCount)
            activity.logEvent("cancel_dialog_promo_code", params)
            dialog.dismissWithAnimation()
        }
    }
}
