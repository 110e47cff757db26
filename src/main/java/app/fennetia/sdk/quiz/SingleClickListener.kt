/*
 * Passes only the first click an instance receives to onSingleClick, and drops every later one.
 */
package app.fennetia.sdk.quiz

import android.view.View

abstract class SingleClickListener : View.OnClickListener {
    private var enabled = true

    override fun onClick(v: View) {
        if (enabled) {
            enabled = false
            onSingleClick(v)
        }
    }

    abstract fun onSingleClick(view: View)
}
