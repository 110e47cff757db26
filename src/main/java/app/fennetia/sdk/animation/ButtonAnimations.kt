/*
 * Builds three button animations and returns them without starting them: a one-shot vertical
 * bounce, a pulse that scales up and down forever, and a slow endless spin about the view's
 * centre.
 */
package app.fennetia.sdk.animation

import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation

object ButtonAnimations {
	
	fun bounceAnimator(
		view: View,
		amount: Float,
	): ObjectAnimator {
		// The view jumps up by amount, drops back, jumps a third as high, then settles. For
		// example, amount 30 gives keyframes -30, 0, -10, 0 over 500 ms.
		return ObjectAnimator.ofFloat(
			view,
			// Property.
			"translationY",
			// Values.
			-amount,
			0f,
			-amount / 3,
			0f,
		).apply {
			duration = 1000L / 2
		}
	}
	
	fun pulseAnimator(view: View): ObjectAnimator {
		return ObjectAnimator.ofPropertyValuesHolder(
			view,
			PropertyValuesHolder.ofFloat("scaleX", 1f, 1.1f),
			PropertyValuesHolder.ofFloat("scaleY", 1f, 1.1f),
		).apply {
			duration = 1000L
			repeatCount = ObjectAnimator.INFINITE
			repeatMode = ObjectAnimator.REVERSE
		}
	}
	
	fun rotateAnimation(): RotateAnimation {
		// The pivot is at half the width and height, so the view spins about its own centre.
		return RotateAnimation(
			0f,
			360f,
			Animation.RELATIVE_TO_SELF,
			.5f,
			Animation.RELATIVE_TO_SELF,
			.5f,
		).apply {
			duration = 1000L * 36 // 36 seconds.
			repeatCount = Animation.INFINITE
			interpolator = LinearInterpolator()
		}
	}
}
