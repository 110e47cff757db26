/*
 * On each click passed on by its DebouncedClickListener base, calls DeviceInfo.showRecommendedGame
 * with the Context given at construction.
 */
package app.fennetia.sdk.quiz

import android.content.Context
import android.view.View
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.games.DeviceInfo

class ContextClickListener(private val context: Context) : DebouncedClickListener() {
    public override fun onDebouncedClick(view: View) {
        DeviceInfo.showRecommendedGame(context)
    }
}
