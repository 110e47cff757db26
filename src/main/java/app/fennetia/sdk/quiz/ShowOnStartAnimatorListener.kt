/*
 * The counterpart of HideOnStartAnimatorListener: makes the quiz fragment's live-balance text and
 * life box visible when its animation starts, and the other callbacks do nothing.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import app.fennetia.sdk.ViewIds

class ShowOnStartAnimatorListener(private val quiz: QuizFragment) : Animator.AnimatorListener {
    public override fun onAnimationStart(animator: Animator) {
        // With no fragment view, both lookups return null and nothing is shown.
        val liveBalance2 = quiz.view?.findViewById<TextView>(ViewIds.tv_live_balance)
        liveBalance2?.visibility = View.VISIBLE
        val lifeBox2 = quiz.view?.findViewById<ConstraintLayout>(ViewIds.cl_life_box)
        lifeBox2?.visibility = View.VISIBLE
    }

    public override fun onAnimationCancel(animator: Animator) {
    }

    public override fun onAnimationEnd(animator: Animator) {
    }

    public override fun onAnimationRepeat(animator: Animator) {
    }
}
