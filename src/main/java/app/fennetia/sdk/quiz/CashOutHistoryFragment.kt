/*
 * Shows the user's cash-out history in a vertical list and, when the loaded list is empty, a
 * message built from the activity's cash-out minimum. Once the activity exists, the list is wired
 * to a lazily created adapter. A load is then started through QuizGetCashOutHistoryControl with
 * two Task callbacks that toggle the progress bar, and handleHistoryResult takes the loaded data.
 * The host activity must be a MainPageV4Activity, because mainActivity casts to it.
 */
package app.fennetia.sdk.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.CashOutHistoryAdapter
import app.fennetia.sdk.control.QuizGetCashOutHistoryControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.result.CashOutHistoryResult

class CashOutHistoryFragment : Fragment() {
    /**
     * Resolved on first use, so it must not be read before the fragment is attached; a host of any
     * other type throws ClassCastException.
     */
    private val mainActivity by lazy { activity as MainPageV4Activity }
    private val cashOutAdapter by lazy { CashOutHistoryAdapter(mainActivity) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(LayoutRes.fragmentCashOutHistory, container, false)

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        requireView().findViewById<RecyclerView>(ViewIds.cashOutHistoryRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(mainActivity)
            adapter = cashOutAdapter
            setHasFixedSize(true)
        }

        // Loading starts only after the adapter is attached, so the adapter is already in the
        // RecyclerView when results are set.
        this.loadCashOutHistory()
        this.setupClickListeners()
    }

    fun handleHistoryResult(result: CashOutHistoryResult) {
        // Only the exact status "SUCCESS" updates the list. Any other value just logs, leaving
        // earlier items in place and showing no empty message.
        if (result.status == "SUCCESS") {
            cashOutAdapter.setItems(result.cash_out_history)

            // The check reads the adapter after setItems, so an empty cash_out_history list (zero
            // items) triggers the message.
            if (cashOutAdapter.itemCount == 0) {
                updateEmptyMessage()
            }
        } else {
            Log.d("Tag", "get cash out history list failed")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun updateEmptyMessage() {
        // The first matching app check wins; if neither matches, the empty and reminder texts are
        // left unchanged.
        if (AppPrefs.isAnyQuizApp(mainActivity)) {
            view?.findViewById<TextView>(ViewIds.cashOutHistoryEmptyText)?.text = String.format(
                "キャッシュアウト記録がありません。%d になればキャッシュアウトできます！",
                mainActivity.cashOutConfig.minimum
            )
            view?.findViewById<TextView>(ViewIds.cashOutHistoryEmptyText)?.visibility = View.VISIBLE
        } else if (AppPrefs.isLuckyQuizUsApp(mainActivity)) {
            view?.findViewById<TextView>(ViewIds.cashOutHistoryEmptyText)?.text =
                "No data to display."

            view?.findViewById<TextView>(ViewIds.cashOutHistoryEmptyText)?.visibility = View.VISIBLE

            // This branch also shows a reminder line with the minimum; for example, a minimum of
            // 10 becomes "Reminder: Accumulate $10 to redeem."
            view?.findViewById<TextView>(ViewIds.cashOutHistoryReminderText)?.text = String.format(
                "Reminder: Accumulate $%d to redeem.",
                mainActivity.cashOutConfig.minimum
            )
            view?.findViewById<TextView>(ViewIds.cashOutHistoryReminderText)?.visibility =
                View.VISIBLE
        }
    }

    private fun loadCashOutHistory() {
        val showProgress = Task {
            showProgress()
        }

        val hideProgress = Task {
            hideProgress()
        }

        // The control receives the fragment itself and the activity's retrofit instance; the
        // control decides when the two Tasks run.
        QuizGetCashOutHistoryControl.start(
            this,
            mainActivity.retrofit,
            showProgress,
            hideProgress
        )
    }

    private fun showProgress() {
        view?.findViewById<ProgressBar>(ViewIds.cashOutHistoryProgressBar)?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        view?.findViewById<ProgressBar>(ViewIds.cashOutHistoryProgressBar)?.visibility = View.GONE
    }

    private fun setupClickListeners() {
        requireView().findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { v ->
            handleBackClick(v)
        }
    }

    private fun handleBackClick(v: View) {
        mainActivity.popFragment()
    }
}
