/*
 * Gives a view press feedback by scaling it. A press shrinks it to 90% in 50 ms, and a cancel
 * restores it quickly. A release inside the view's bounds calls performClick and restores with a
 * 200 ms bounce, while a release outside restores quickly without a click. Every event is
 * consumed, so the only click the view gets is the one from performClick.
 */
package app.fennetia.sdk.view

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.view.MotionEvent
import android.view.View
import android.view.animation.BounceInterpolator

class PressScaleListener : View.OnTouchListener {
    /**
     * NORMAL means a 50 ms change with the default interpolator; BOUNCING means 200 ms with a
     * BounceInterpolator.
     */
    enum class PressMode {
        NORMAL, BOUNCING
    }

    /**
     * Event coordinates are local to the view, so they are compared with its width (right − left)
     * and height (bottom − top).
     */
    private fun isTouchInside(view: View, event_x: Float, event_y: Float): Boolean {
        return event_x <= view.right - view.left
                && event_x >= 0
                && event_y <= view.bottom - view.top
                && event_y >= 0
    }

    private fun animateScale(view: View, x: Float, y: Float, m: PressMode) {
        // With only one value given, the animator starts from the current property value, so a
        // release during the shrink animates from the partly shrunk size.
        val scaleX = ObjectAnimator.ofFloat(view, "scaleX", x)
        val scaleY = ObjectAnimator.ofFloat(view, "scaleY", y)
        val scaleDown = AnimatorSet()
        if (m == PressMode.NORMAL) {
            scaleX.duration = 50
            scaleY.duration = 50
        } else {
            scaleX.duration = 200
            scaleY.duration = 200
            scaleX.interpolator = BounceInterpolator()
            scaleY.interpolator = BounceInterpolator()
        }
        scaleDown.play(scaleX).with(scaleY)
        scaleDown.start()
    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                animateScale(v, 0.9f, 0.9f, PressMode.NORMAL)
            } // 小さくする
            MotionEvent.ACTION_CANCEL -> {
                animateScale(v, 1.0f, 1.0f, PressMode.NORMAL)
            } // 元のサイズに
            MotionEvent.ACTION_UP -> {
                if (isTouchInside(v, event.x, event.y)) {
                    // The click is triggered before the restore animation starts, so it does not
                    // wait for the bounce.
                    v.performClick()
                    animateScale(v, 1.0f, 1.0f, PressMode.BOUNCING)
                } else {
                    animateScale(v, 1.0f, 1.0f, PressMode.NORMAL)
                }
            }
        }
        // Returning true for every action keeps the view from also receiving these events through
        // onTouchEvent.
        return true
    }
}
