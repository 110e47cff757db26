/*
 * A repeating-animation view that shows the lucky wheel button image and pulses it. On a debounced
 * click it logs the click and opens the lucky wheel, but only when its context is a
 * MainPageV4Activity; in any other context the click does nothing. createInnerView supplies the
 * image child and createAnimator supplies the pulse.
 */
package app.fennetia.sdk.luckywheel

import android.animation.ObjectAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.setPressAnimation
import app.fennetia.sdk.animation.ButtonAnimations
import app.fennetia.sdk.combat.EventLogManager
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.view.WordImageView

internal class LuckyWheelButton(context: Context, attrs: AttributeSet?) : app.fennetia.sdk.view.RepeatAnimatorView(context, attrs) {
	
	init {
		// 按鈕觸碰效果。
		setPressAnimation(true)
		// 點擊事件。
		setOnClickListener(object : DebouncedClickListener() {
			override fun onDebouncedClick(view: View) {
				// The smart cast lets the click reach the activity's logging and showLuckyWheel.
				if (context is MainPageV4Activity) {
					EventLogManager.logLuckyWheelButtonClick(context)
					context.showLuckyWheel()
				}
			}
		})
	}
	
	override fun createInnerView(inflater: LayoutInflater, parent: ViewGroup): View {
		// The button's word (its content description) shows on its image.
		val imageView = WordImageView(parent.context, null)
		imageView.contentDescription = contentDescription
		// The image is loaded without a tint.
		imageView.loadImageResource(DrawableRes2.luckyWheelButton, false)
		return imageView
	}
	
	override fun createAnimator(): ObjectAnimator {
		// The animator targets this whole view, so the button scales between 100% and 110% and
		// back, endlessly.
		return ButtonAnimations.pulseAnimator(this)
	}
}
