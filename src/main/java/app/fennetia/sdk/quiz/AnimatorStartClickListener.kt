/*
 * Starts the held AnimatorSet each time its DebouncedClickListener base passes a click to
 * onDebouncedClick.
 */
package app.fennetia.sdk.quiz

import android.animation.AnimatorSet
import android.view.View
import app.fennetia.sdk.listener.DebouncedClickListener

class AnimatorStartClickListener(
    private val animatorSet: AnimatorSet
) : DebouncedClickListener() {

    public override fun onDebouncedClick(view: View) {
        animatorSet.start()
    }
}
