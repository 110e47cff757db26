/*
 * Lists past contests and grows at the end as batches arrive through appendHistory. Tapping a row
 * opens a detail fragment for that contest. Each row picks a trophy from whether the user took
 * part and whether their correct answers equal the winners', then shows the formatted start date
 * and a plural line built from the winner count and the winners' correct answers.
 */
package app.fennetia.sdk.adapter

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.PluralIds
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.quiz.ContestHistoryDetailFragment
import app.fennetia.sdk.result.ContestGetHistoryResult
import com.squareup.picasso.Picasso

class ContestHistoryAdapter(private val activity: MainPageV4Activity): RecyclerView.Adapter<ContestHistoryAdapter.HistoryViewHolder>() {
    private var historyList = arrayListOf<ContestGetHistoryResult.ContestHistoryBean>()

    /**
     * New items go after the current ones, so only the inserted range is announced: 10 existing
     * items plus 5 new ones notify positions 10 to 14, and an empty list notifies a zero-size
     * range.
     */
    fun appendHistory(list: List<ContestGetHistoryResult.ContestHistoryBean>) {
        val originalSize = itemCount
        historyList.addAll(list)
        notifyItemRangeInserted(originalSize, list.size)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, position: Int) {
        Log.d("ContestHistoryAdapter", "onBindViewHolder")
        val bean = historyList[position]
        // Order matters: a user who did not take part gets the break icon even if the answer
        // counts match; otherwise, matching the winners' number of correct answers earns the
        // winner icon and anything else the loser icon.
        when {
            !bean.user_participated -> {
                    Picasso.get().load(DrawableRes2.ic_contest_break).fit().into(holder.trophyImage)
            }
            bean.user_correct_answers == bean.winner_correct_answers -> {
                Picasso.get().load(DrawableRes2.ic_contest_winner).fit().into(holder.trophyImage)
            }
            else -> {
                Picasso.get().load(DrawableRes2.ic_contest_loser).fit().into(holder.trophyImage)
            }
        }
        holder.titleText.text = String.format(activity.getString(StringIds.contest_history_list_title), ViewUtils.formatDate(bean.start_time))
        // The winner count chooses the plural form and is also passed as the second format
        // argument, after the winners' correct answers.
        holder.subtitleText.text = activity.resources.getQuantityString(PluralIds.contest_history_winners, bean.winner_list.size, bean.winner_correct_answers, bean.winner_list.size)
        // Replaced on each bind so a tap opens the detail for the bean now in this row.
        holder.itemView.setOnClickListener {
            activity.setFragment(ContestHistoryDetailFragment(bean))
        }
    }

    override fun getItemCount() = historyList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        Log.d("ContestHistoryAdapter", "onCreateViewHolder")
        return HistoryViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_contest_history, parent, false)
        )
    }

    /**
     * The fields are non-null types, so the layout must contain all three ids; otherwise
     * constructing the holder fails.
     */
    class HistoryViewHolder(v: View): RecyclerView.ViewHolder(v) {
        val titleText: TextView = v.findViewById(ViewIds.uiContestHistoryListLine1)
        val subtitleText: TextView = v.findViewById(ViewIds.uiContestHistoryListLine2)
        val trophyImage: ImageView = v.findViewById(ViewIds.uiContestHistoryListTrophy)
    }
}
