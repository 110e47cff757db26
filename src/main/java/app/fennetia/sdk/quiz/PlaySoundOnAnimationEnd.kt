/*
 * Starts the quiz's effect player when an animation ends, at most once across all listeners that
 * share the same AtomicBoolean.
 */
package app.fennetia.sdk.quiz

import android.animation.Animator
import app.fennetia.sdk.AppPrefs
import java.util.concurrent.atomic.AtomicBoolean

class PlaySoundOnAnimationEnd(
    private val played: AtomicBoolean,
    private val quiz: QuizFragment
) : Animator.AnimatorListener {
    public override fun onAnimationStart(animator: Animator) {
    }

    public override fun onAnimationEnd(animator: Animator) {
        // getAndSet runs first, so the first ending uses up the flag even when sound is off.
        if (!played.getAndSet(true) && AppPrefs.isSoundOn(QuizFragment.getActivityOf(quiz))) {
            QuizFragment.getEffectPlayer(quiz)?.start()
        }
    }

    public override fun onAnimationCancel(animator: Animator) {
    }

    public override fun onAnimationRepeat(animator: Animator) {
    }
}
