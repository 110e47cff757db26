/*
 * An animator listener that hides the quiz fragment's live-balance text and life box when its
 * animation starts; the other three callbacks do nothing.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.fennetia.sdk.ViewIds

class HideOnStartAnimatorListener(private val quiz: QuizFragment) : Animator.AnimatorListener {
    public override fun onAnimationStart(animator: Animator) {
        // If the fragment has no view, both lookups return null and the hides are skipped.
        val liveBalance1 = quiz.view?.findViewById<TextView>(ViewIds.tv_live_balance)
        liveBalance1?.visibility = View.GONE
        val lifeBox1 = quiz.view?.findViewById<ConstraintLayout>(ViewIds.cl_life_box)
        lifeBox1?.visibility = View.GONE
    }

    public override fun onAnimationCancel(animator: Animator) {
    }

    public override fun onAnimationEnd(animator: Animator) {
    }

    public override fun onAnimationRepeat(animator: Animator) {
    }
}
