/*
 * Keeps an animator from the subclass running only while the view is actually shown.
 * onVisibilityChanged starts it on VISIBLE and cancels it otherwise. The animator field allows at
 * most one running instance and is cleared on cancel, so the next showing creates a fresh animator
 * through createAnimator.
 */
package app.fennetia.sdk.view

import android.animation.Animator
import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

/*
 * The view will repeat the animator when view is shown.
 */
internal abstract class RepeatAnimatorView(context: Context, attrs: AttributeSet?) :
    LateinitFrameLayout(context, attrs) {
    /**
     * Non-null only between a successful start and the next cancel.
     */
    private var animator: Animator? = null
    abstract fun createAnimator(): Animator

    private fun cancelAnimator() {
        Log.d(TAG, "Cancel animator.")
        animator?.cancel()
        animator = null
    }

    private fun startAnimator() {
        // isShown also requires every ancestor to be visible, because the change may come from an
        // ancestor while this view is still hidden further up.
        if (!isShown) {
            Log.d(TAG, "Don't start the animation because the view is now shown")
            return
        }

        // if the animator has already starts.
        if (animator != null) {
            Log.d(TAG, "The Animator has already started")
            return
        }

        Log.d(TAG, "Start animator")
        val animator = createAnimator()
        animator.start()
        this.animator = animator
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // The change may be reported for changedView, which can be an ancestor rather than this
        // view.
        if (visibility == VISIBLE) {
            startAnimator()
        } else {
            cancelAnimator()
        }
    }

    companion object {
        private const val TAG = "RepeatAnimatorView"
    }
}
