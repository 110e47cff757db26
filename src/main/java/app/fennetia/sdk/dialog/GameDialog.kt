/*
 * Shows a reusable modal built from InputLayoutBinding, or from a root view the caller supplies,
 * and fills and reveals its title, message, image and two text buttons through setters before it
 * is shown. A result string starts as "none" and changes when a result setter or cancel() runs.
 * dismiss() hands that string to any coroutine suspended in showAndAwait(), and also to
 * EventLogManager under the dialog's tag when analytics is enabled. onCreate picks the content
 * view and window settings, onStart plays a scale-and-fade entry, and playDismissAnimation runs
 * the reverse before dismissing. The MainScope exposed by getScope() is cancelled on every
 * dismiss.
 */
package app.fennetia.sdk.dialog

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager

import androidx.core.text.HtmlCompat

import app.fennetia.sdk.DimenIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.binding.InputLayoutBinding
import app.fennetia.sdk.combat.EventLogManager
import app.fennetia.sdk.quiz.SingleClickListener
import app.fennetia.sdk.listener.DebouncedClickListener

import com.squareup.picasso.Picasso

import kotlin.coroutines.Continuation
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

open class GameDialog(context: Context) : Dialog(context) {

    /**
     * Each constant carries the lowercase string that dismiss() delivers to the waiting coroutine
     * and to the analytics log, and getValue() is the only way to read it.
     */
    enum class Result(private val value: String) {
        NONE("none"),
        POSITIVE("positive"),
        NEGATIVE("negative"),
        CANCEL("cancel"),
        CUSTOM("custom");

        fun getValue(): String = value
    }

    /**
     * Main-thread scope for work tied to this dialog; dismiss() cancels it, and a cancelled scope
     * stays cancelled, so coroutines launched on it after the first dismiss do not run.
     */
    private val scope = MainScope()
    /**
     * Inflated eagerly with no parent, so the setters below can fill views before onCreate
     * attaches anything.
     */
    private val binding = InputLayoutBinding.inflate(layoutInflater, null, false)
    /**
     * Set only by showAndAwait() and cleared by dismiss() after resuming, so a second dismiss
     * cannot resume the same continuation twice.
     */
    private var continuation: Continuation<String>? = null
    private var tag = "GameDialog"
    /**
     * Holds one of the Result strings and stays "none" unless a result setter or cancel() runs
     * before dismiss.
     */
    private var result = Result.NONE.getValue()
    private var customView: View? = null
    private var analyticsEnabled = false

    /**
     * Marks the result as "cancel" before the framework cancel path, which on Dialog ends in
     * dismiss(), so the waiting caller receives "cancel"; back presses and outside touches also
     * arrive here when the dialog is cancelable.
     */
    override fun cancel() {
        setResult(Result.CANCEL.getValue())
        super.cancel()
    }

    fun getScope(): CoroutineScope = scope

    /**
     * Returns the custom view when one is set, otherwise the bound layout; onCreate and the show
     * animation both read it, so setCustomView must be called before the dialog is first created.
     */
    fun getRootView(): View = customView ?: binding.root

    fun setTag(tag: String) {
        this.tag = tag
    }

    private fun setResult(result: String) {
        this.result = result
    }

    /**
     * Converts dp to pixels and truncates, so a 262.9 px result becomes 262, then sizes the image
     * view.
     */
    fun setSizeDp(width: Float, height: Float) {
        val w = ViewUtils.dpToPx(context, width).toInt()
        val h = ViewUtils.dpToPx(context, height).toInt()
        setImageSize(w, h)
    }

    /**
     * Writes straight into the existing layout params without requesting a layout, so calls made
     * before onCreate take effect when the view is first laid out.
     */
    fun setImageSize(width: Int, height: Int) {
        binding.searchImage.layoutParams.width = width
        binding.searchImage.layoutParams.height = height
    }

    fun setTitleText(title: String) {
        // The title is parsed as HTML in compact mode and then made visible, which overrides any
        // hidden default in the layout.
        binding.errorText.text = HtmlCompat.fromHtml(title, HtmlCompat.FROM_HTML_MODE_COMPACT)
        binding.errorText.visibility = View.VISIBLE
    }

    override fun setTitle(titleId: Int) {
        setTitleText(context.getString(titleId))
    }

    fun hideTitle() {
        binding.errorText.visibility = View.GONE
    }

    fun setMessage(message: String) {
        binding.counterText.text = HtmlCompat.fromHtml(message, HtmlCompat.FROM_HTML_MODE_COMPACT)
        // Unlike the title, the message gets LinkMovementMethod, so anchors in its HTML can be
        // tapped.
        binding.counterText.setMovementMethod(LinkMovementMethod.getInstance())
        binding.counterText.visibility = View.VISIBLE
    }

    fun setMessageRes(messageId: Int) {
        setMessage(context.getString(messageId))
    }

    fun hideMessage() {
        binding.counterText.visibility = View.GONE
    }

    fun setPositiveTextRes(confirmId: Int) {
        binding.labelText.setText(confirmId)
        binding.labelText.visibility = View.VISIBLE
    }

    fun setPositiveText(confirm: String) {
        binding.labelText.text = confirm
        binding.labelText.visibility = View.VISIBLE
    }

    /**
     * Wraps the callback in a debounced listener but neither changes the result nor dismisses; to
     * deliver "positive", the callback must call setPositiveResult() and then dismiss.
     */
    fun setPositiveAction(callback: () -> Unit) {
        binding.labelText.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                callback()
            }
        })
        binding.labelText.visibility = View.VISIBLE
    }

    fun setNegativeTextRes(cancelId: Int) {
        binding.hintText.setText(cancelId)
        binding.hintText.visibility = View.VISIBLE
    }

    fun setNegativeText(title: String) {
        binding.hintText.setText(title)
        binding.hintText.visibility = View.VISIBLE
    }

    fun setNegativeAction(callback: () -> Unit) {
        binding.hintText.setOnClickListener(object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                callback()
            }
        })
        binding.hintText.visibility = View.VISIBLE
    }

    /**
     * Unwraps exactly one ContextWrapper layer and casts its base; it returns null when that base
     * is not a MainPageV4Activity, which includes the case where the dialog's context is the
     * activity itself.
     */
    fun getActivity(): MainPageV4Activity? {
        return (context as? ContextWrapper)?.baseContext as? MainPageV4Activity
    }

    fun setCustomView(view: View) {
        customView = view
    }

    /**
     * Requests the keyboard only when the input field is visible and hides it otherwise; it also
     * makes the window background transparent and has the window span the full width while
     * wrapping its content height.
     */
    private fun applyWindowSettings() {
        window?.apply {
            setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
            if (binding.inputField.visibility == View.VISIBLE) {
                // show interact keyboard
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
            } else {
                setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }
    }

    /**
     * The close icon goes through cancel(), so its result is "cancel" and not "negative".
     */
    fun showDismissButton() {
        binding.clearImage.visibility = View.VISIBLE
        binding.clearImage.setOnClickListener(object : SingleClickListener() {
            override fun onSingleClick(v: View) {
                cancel()
            }
        })
    }

    fun setCustomResult() {
        setResult(Result.CUSTOM.getValue())
    }

    fun setPositiveResult() {
        setResult(Result.POSITIVE.getValue())
    }

    fun setNegativeResult() {
        setResult(Result.NEGATIVE.getValue())
    }

    /**
     * Picasso needs a target size for centerCrop or centerInside, so keep fit true when using
     * either one, and enable at most one of the two.
     */
    fun loadImage(
        resId: Int,
        fit: Boolean = true,
        centerCrop: Boolean = false,
        centerInside: Boolean = false
    ) {
        val imageView = binding.searchImage
        imageView.visibility = View.VISIBLE
        Picasso.get()
            .load(resId)
            .apply {
                if (fit) fit()
                if (centerCrop) centerCrop()
                if (centerInside) centerInside()
            }
            .into(imageView)
    }

    /**
     * Stores the continuation and shows the dialog; only dismiss() resumes it, with whatever
     * result string is current at that moment.
     */
    suspend fun showAndAwait(): String = suspendCoroutine { cont ->
        continuation = cont
        show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getRootView())
        applyWindowSettings()
    }

    /**
     * Grows and fades the root view from 5% to full size over 300 ms; elevation on the form and
     * close icon is set only when the animation ends, and only on API 21 and later, where the
     * elevation property exists.
     */
    private fun playShowAnimation() {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.05f, 1f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.05f, 1f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 0.05f, 1f)

        ObjectAnimator.ofPropertyValuesHolder(getRootView(), scaleX, scaleY, alpha).apply {
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        val elevation = context.resources.getDimension(DimenIds.dialog_elevation)
                        binding.formLayout.elevation = elevation
                        binding.clearImage.elevation = elevation
                    }
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * Shrinks the bound layout back to 5% over 300 ms and dismisses only when the animation ends,
     * so the waiting coroutine resumes after the animation and not at once.
     */
    fun playDismissAnimation() {
        val scaleX = PropertyValuesHolder.ofFloat("scaleX", 1f, 0.05f)
        val scaleY = PropertyValuesHolder.ofFloat("scaleY", 1f, 0.05f)
        val alpha = PropertyValuesHolder.ofFloat("alpha", 1f, 0.05f)

        ObjectAnimator.ofPropertyValuesHolder(binding.root, scaleX, scaleY, alpha).apply {
            duration = 300
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {}
                override fun onAnimationEnd(animation: Animator) {
                    dismiss()
                }
                override fun onAnimationCancel(animation: Animator) {}
                override fun onAnimationRepeat(animation: Animator) {}
            })
            start()
        }
    }

    /**
     * The entry animation starts before the superclass onStart, every time the dialog is started.
     */
    override fun onStart() {
        playShowAnimation()
        super.onStart()
    }

    /**
     * Cancels the scope first, then dismisses; the finally block resumes any waiting coroutine
     * even when the framework dismiss throws, then clears the reference so later calls do not
     * resume it again.
     */
    override fun dismiss() {
        try {
            scope.cancel() // 코루틴 scope cancel
            try {
                super.dismiss()
            } finally {
                val cont = continuation
                if (cont != null) {
                    cont.resumeWith(kotlin.Result.success(result))
                    continuation = null
                }
            }
            // Analytics is logged only after a dismiss that did not throw, and it records the tag
            // together with the final result string.
            if (analyticsEnabled) {
                EventLogManager.logDialogResult(context, tag, result)
            }
        } catch (e: IllegalArgumentException) {
            ViewUtils.logException(e)
        } catch (e: IllegalStateException) {
            ViewUtils.logException(e)
        }
    }
    fun setAnalyticsEnabled(enabled: Boolean) {
        this.analyticsEnabled = enabled
    }
}
