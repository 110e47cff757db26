/*
 * Inflates a subclass-supplied child only when needed: when the layout is attached to a window, or
 * when it is set VISIBLE or INVISIBLE, and never while it is GONE. The innerView field records
 * that creation has happened, so createInnerView runs at most once per instance.
 */
package app.fennetia.sdk.view

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

/*
 * A view that could do lateinit for internal inner view.
 */
internal abstract class LateinitFrameLayout(context: Context, attrs: AttributeSet?) :
    FrameLayout(context, attrs) {
    /**
     * A non-null value means createInnerView has already run, and addInnerView returns early.
     */
    private var innerView: View? = null
    abstract fun createInnerView(inflater: LayoutInflater, parent: ViewGroup): View
    private fun addInnerView() {
        if (visibility == GONE) {
            Log.d(TAG, "Don't add inner view when visibility is View.GONE")
            return
        }

        // if innerView has already added
        if (innerView != null) {
            Log.d(TAG, "Inner view already added.")
            return
        }
        Log.d(TAG, "Add inner view.")
        val inflater = LayoutInflater.from(context)
        // The layout itself is passed as the parent so inflation can read layout params, but the
        // view is attached separately below.
        innerView = createInnerView(inflater, this)
        // If the layout already has children, the created view is stored in innerView but not
        // added.
        if (childCount == 0) {
            addView(innerView)
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        addInnerView()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        // GONE is excluded so that a hidden layout does not pay for inflation.
        if (visibility == VISIBLE || visibility == INVISIBLE) {
            addInnerView()
        }
    }

    companion object {
        private const val TAG = "LateinitFrameLayout"
    }
}
