/*
 * Shows a list of cash-out records. setItems swaps in a new backing list and asks RecyclerView to
 * rebind every row. Each bound row maps the record's status code to a label, fills the localized
 * amount string and a formatted time, and opens a dialog for that record when tapped.
 */
package app.fennetia.sdk.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.result.CashOutHistoryResult

import java.util.ArrayList

class CashOutHistoryAdapter(private val activity: MainPageV4Activity) : RecyclerView.Adapter<CashOutHistoryAdapter.RecordHolder>() {
    /**
     * Starts empty, so getItemCount is 0 until setItems is called. setItems replaces this
     * reference with the caller's list.
     */
    private var items = ArrayList<CashOutHistoryResult.CashOutHistoryBean>()

    class RecordHolder(view: View) : RecyclerView.ViewHolder(view) {
        val amountView = view.findViewById<TextView>(ViewIds.cash_out_amount_text)
        val timeView = view.findViewById<TextView>(ViewIds.cash_out_time_text)
        val statusView = view.findViewById<TextView>(ViewIds.cash_out_status_text)
    }

    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecordHolder {
        Log.d("CashOutHistoryAdapter", "onCreateViewHolder")
        return RecordHolder(LayoutInflater.from(parent.context).inflate(LayoutRes.cash_out_history_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecordHolder, position: Int) {
        Log.d("CashOutHistoryAdapter", "onBindViewHolder")
        val item = this.items[position]
        // Status 0 reads as pending and 1 as completed. Any other code leaves the status text
        // blank rather than keeping text from a recycled row.
        holder.statusView.text = when (item.status) {
            0 -> this.activity.getString(StringIds.cash_out_status_pending)
            1 -> this.activity.getString(StringIds.cash_out_status_completed)
            else -> ""
        }
        // cash_out_num is the single format argument of the localized amount string.
        holder.amountView.text = String.format(this.activity.getString(StringIds.cash_out_amount), item.cash_out_num)
        holder.timeView.text = ViewUtils.formatDate(item.cash_out_time)
        // The lambda captures this row's item. A recycled holder gets a new listener on every
        // bind, so a tap always opens the record now on screen.
        holder.itemView.setOnClickListener { view ->
            DialogFactory.createCashOutDialog(this.activity, item).show()
        }
    }

    /**
     * Keeps the caller's list itself. If the caller changes that list later, the rows only catch
     * up after another notify.
     */
    fun setItems(items: ArrayList<CashOutHistoryResult.CashOutHistoryBean>) {
        this.items = items
        notifyDataSetChanged()
    }
}
