/*
 * Pages through the user's contest history in a RecyclerView and requests the next page whenever
 * the list is scrolled to its bottom. loadContestHistory hands this fragment, the Retrofit
 * instance, the progress callbacks and an offset to ContestGetHistoryControl. Results come back
 * through showHistoryResult, which appends them to the adapter. The loading flag is set before
 * each request and cleared only in hideProgress, which keeps at most one request open at a time.
 */
package app.fennetia.sdk.quiz

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.ContestHistoryAdapter
import app.fennetia.sdk.control.ContestGetHistoryControl
import app.fennetia.sdk.result.ContestGetHistoryResult

import com.google.firebase.analytics.FirebaseAnalytics

class ContestHistoryListFragment : Fragment() {
    private val mainActivity by lazy { activity as MainPageV4Activity }
    private val adapter by lazy { ContestHistoryAdapter(mainActivity) }
    private var firebaseAnalytics: FirebaseAnalytics? = null
    private var loading = false

    private fun loadContestHistory(offset: Int) {
        Log.d("ContestHistoryList", "getContestHistoryList")
        // If hideProgress is never invoked for a request, this guard blocks every later load.
        if (loading) return
        loading = true
        val retrofit = mainActivity.retrofit

        // The offset is the adapter's current item count, so each page starts right after the rows
        // already shown.
        ContestGetHistoryControl.start(
            this@ContestHistoryListFragment,
            retrofit,
            this@ContestHistoryListFragment::showProgress,
            this@ContestHistoryListFragment::hideProgress,
            offset
        )
    }

    private fun showProgress() {
        // The view is null once it has been destroyed, so a late callback only skips the update.
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.contestHistoryProgressBar)
        progressBar?.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        // Clearing the flag here is what allows the next bottom-of-list scroll to start another
        // request.
        loading = false
        val progressBar = view?.findViewById<ProgressBar>(ViewIds.contestHistoryProgressBar)
        progressBar?.visibility = View.GONE
    }

    private fun setupBackButton() {
        val backImageButton = requireView().findViewById<ImageView>(ViewIds.backButton)
        backImageButton?.setOnClickListener { onBackClick(it) }
    }

    private fun onBackClick(view: View) {
        mainActivity.popFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        firebaseAnalytics = FirebaseAnalytics.getInstance(mainActivity)
        // A screen-view event is logged with an empty parameter bundle each time the view is set
        // up.
        firebaseAnalytics?.logEvent("view_contest_history_list", Bundle())

        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.contestHistoryRecyclerView)
        recyclerView?.layoutManager = LinearLayoutManager(mainActivity)
        recyclerView?.adapter = adapter
        recyclerView?.setHasFixedSize(true)

        // The first page is requested with offset 0 before the scroll listener exists.
        loadContestHistory(0)

        recyclerView?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                // canScrollVertically(1) is false at the bottom, and also when all rows fit on
                // screen. For example, with 20 rows loaded, the next request uses offset 20.
                if (!recyclerView.canScrollVertically(1)) {
                    Log.d("ContestHistoryList", "can not scroll vertically")
                    // A load is started on every scroll-state change while at the bottom, unless
                    // the previous one has not returned yet.
                    loadContestHistory(adapter.itemCount)
                }
            }
        })

        setupBackButton()
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(LayoutRes.fragmentContestHistoryList, container, false)
    }

    fun showHistoryResult(result: ContestGetHistoryResult) {
        // Only the exact status "SUCCESS" appends rows. Any other status leaves the list unchanged
        // and is only logged.
        if (result.status == "SUCCESS") {
            adapter.appendHistory(result.contest_history)
        } else {
            Log.d("ContestHistoryList", "get contest history list failed")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
