/*
 * Lets the user drag a view around by changing its translation, while still passing short taps to
 * the view's own touch handling. Events for any other view are ignored. ACTION_DOWN records the
 * raw screen point. ACTION_MOVE events only start a drag once the finger is 20 pixels from that
 * point, and after that each move shifts the view by the change since the previous event. On
 * ACTION_UP after a drag, it calls keepViewInParent, clears the pressed state and consumes the
 * event; without a drag the event goes to onTouchEvent.
 */
package app.fennetia.sdk.view

import android.annotation.SuppressLint
import android.graphics.PointF
import android.view.MotionEvent
import android.view.View
import app.fennetia.sdk.keepViewInParent

internal class DragTouchListener(private val targetView: View) :
    View.OnTouchListener {
    /**
     * Raw screen coordinates are used because the view moves under the finger, so view-local
     * coordinates would shift with each translation.
     */
    private var startX = 0f
    private var startY = 0f
    /**
     * Becomes true once the threshold is crossed and stays true until ACTION_UP resets it.
     */
    private var dragging = false

    companion object factory {
        fun create(view: View): DragTouchListener {
            return DragTouchListener(view)
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v != targetView) {
            return false
        }
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - startX
                val deltaY = event.rawY - startY
                if (!dragging) {
                    // Example: a delta of (12, 16) gives a distance of 20, which meets the
                    // threshold and starts the drag on this same event.
                    val distance = PointF(deltaX, deltaY).length()
                    val outerDistance = 20f
                    if (distance >= outerDistance) {
                        dragging = true
                    }
                }
                if (dragging) {
                    targetView.translationX = targetView.translationX + deltaX
                    targetView.translationY = targetView.translationY + deltaY
                    // The reference point moves to the current position, so the next delta is
                    // measured from this event rather than from ACTION_DOWN.
                    startY = event.rawY
                    startX = event.rawX
                }
            }
            MotionEvent.ACTION_UP -> {
                if (!dragging) {
                    // Without a drag, the release is treated as an ordinary touch, so the view's
                    // click handling still runs.
                    return targetView.onTouchEvent(event)
                } else {
                    targetView.keepViewInParent()
                    targetView.isPressed = false
                    dragging = false
                    return true
                }
            }
        }
        // ACTION_DOWN, moves and other actions are forwarded too, which lets the view track
        // pressed state for a possible click.
        return targetView.onTouchEvent(event)
    }
}
