package app.belmefen

import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

object DialogPresenter {

    /**
     * Shows this DialogFragment using the FragmentManager.
     *
     * @param manager The FragmentManager to manage the transaction.
     * @param tag Optional tag for the fragment.
     */
    fun DialogFragment.showDialog(manager: FragmentManager, tag: String? = null) {
        // commit() runs asynchronously and throws IllegalStateException if the host state has
        // already been saved.
        manager.beginTransaction().apply {
            add(this@showDialog, tag)
            commit()
        }
    }
}
