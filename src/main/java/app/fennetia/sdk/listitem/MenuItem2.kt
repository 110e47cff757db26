/*
 * Wraps one inflated menu row. Construction sets its icon, text and starting visibility, and wires
 * a debounced click that passes this item to action. setDescription and setIcon later update the
 * same binding.
 */
package app.fennetia.sdk.listitem

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.annotation.DrawableRes
import app.fennetia.sdk.binding.RowTextBinding
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.listener.DebouncedClickListener

class MenuItem2(
	context: Context,
	@DrawableRes iconRes: Int,
	description: String,
	var visible: Boolean,
	tintIcon: Boolean = false,
	private val action: (MenuItem2) -> Unit,
) {
	val binding = RowTextBinding.inflate(LayoutInflater.from(context), null, false).also {
		it.iconImage.loadImageResource(iconRes, tintIcon)
		it.titleText.text = description
		it.root.apply {
			// visible is read only here, so changing it after construction does not show or hide
			// the row.
			visibility = if (visible) View.VISIBLE else View.GONE
			setOnClickListener(object : DebouncedClickListener() {
				override fun onDebouncedClick(view: View) {
					action(this@MenuItem2)
				}
			})
		}
	}
	
	fun setDescription(description: String) {
		binding.titleText.text = description
	}
	
	fun setIcon(
		@DrawableRes iconRes: Int,
		tintIcon: Boolean,
	) {
		binding.iconImage.loadImageResource(iconRes, tintIcon)
	}
}
