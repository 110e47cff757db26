/*
 * Gives each grid item spacing on the left, right and bottom. Only the first topRowCount layout
 * positions also get top spacing, so later rows rely on the bottom spacing of the items above
 * them.
 */
package app.fennetia.sdk.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * 為每個項目加上間距，只有前 topRowCount 個項目加上上方間距。
 */
internal class GridSpacingDecoration(
	private val spacing: Int,
	private val topRowCount: Int,
) : RecyclerView.ItemDecoration() {
	
	override fun getItemOffsets(
		outRect: Rect,
		view: View,
		parent: RecyclerView,
		state: RecyclerView.State,
	) {
		outRect.left = spacing
		outRect.right = spacing
		outRect.bottom = spacing
		// For example, with topRowCount 3, positions 0 to 2 get top spacing and positions from 3
		// on get 0.
		if (parent.getChildLayoutPosition(view) < topRowCount) {
			outRect.top = spacing
		}
		else {
			outRect.top = 0
		}
	}
}
