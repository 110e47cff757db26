/*
 * Shows one of two leaderboards in a single list: original (class 0) and combat (class 1). The
 * mode picks which list is read. Each list has its own load state: 0 until loaded, 1 after
 * setPlayers, 2 after updateState marks it failed. Ranks 1 to 3 use a winner layout with a trophy,
 * and other players show their rank number. A trailing status row is always present, and its
 * message depends on the shown list's state and size. Challengeable players get a badge that opens
 * a challenge dialog, and pickChallengeablePlayer draws one at random from the combat list.
 */
package app.fennetia.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.result.RankingResult

import com.squareup.picasso.Picasso

import java.util.ArrayList

import kotlin.random.Random

class RankingAdapter(private val activity: MainPageV4Activity) : RecyclerView.Adapter<RankingAdapter.BaseHolder>() {
    /**
     * 0 means not loaded, 1 means loaded by setPlayers(1, ...), and 2 means failed via
     * updateState(1). originalState follows the same scheme for class 0.
     */
    private var combatState: Int = 0
    private var combatPlayers = ArrayList<RankingResult.Player>()
    private val inflater = LayoutInflater.from(activity)
    /**
     * Mode 1 reads the combat list and state. Any other value reads the original ones.
     */
    private var mode: Int = 0
    private var originalState: Int = 0
    private var originalPlayers = ArrayList<RankingResult.Player>()

    open class BaseHolder(view: View) : RecyclerView.ViewHolder(view)

    class EmptyHolder(itemView: View) : BaseHolder(itemView) {
        val emptyView: TextView? = itemView.findViewById(ViewIds.message_text)
    }

    open class PlayerHolder(itemView: View) : BaseHolder(itemView) {
        val badgeView: ImageView? = itemView.findViewById(ViewIds.challenge_image)
        val nicknameView: TextView? = itemView.findViewById(ViewIds.nickname_text)
        val scoreView: TextView? = itemView.findViewById(ViewIds.score_text)
    }

    class RankHolder(itemView: View) : PlayerHolder(itemView) {
        val rankView: TextView? = itemView.findViewById(ViewIds.rank_text)
    }

    class WinnerHolder(itemView: View) : PlayerHolder(itemView) {
        val trophyView: ImageView? = itemView.findViewById(ViewIds.rank_image)
    }

    override fun getItemCount(): Int {
        val listSize = if (this.mode == 1) {
            this.combatPlayers.size
        } else {
            this.originalPlayers.size
        }
        // One extra row at the end for the status message
        return listSize + 1
    }

    override fun getItemViewType(position: Int): Int {
        // The last position is always the status row. For example, 3 players give a count of 4,
        // and position 3 is type 2.
        if (position == getItemCount() - 1) {
            return 2
        }
        val rank = getPlayer(position).rank
        // Ranks 1, 2 and 3 give the winner type 0. Rank 0, negative ranks and ranks of 4 or more
        // give the normal type 1.
        return if (1 <= rank && rank < 4) 0 else 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        val holder: BaseHolder
        when (viewType) {
            0 -> holder = WinnerHolder(inflater.inflate(LayoutRes.ranking_winner, parent, false))
            1 -> holder = RankHolder(inflater.inflate(LayoutRes.ranking_normal, parent, false))
            else -> holder = EmptyHolder(inflater.inflate(LayoutRes.ranking_blank, parent, false))
        }
        return holder
    }

    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        // WinnerHolder and RankHolder both extend PlayerHolder, so both take this branch.
        if (holder is PlayerHolder) {
            bindPlayerHolder(holder, position)
        } else if (holder is EmptyHolder) {
            bindEmptyHolder(holder, position)
        }
    }

    @Throws(Exception::class)
    fun setPlayers(rankingClass: Int, playerList: ArrayList<RankingResult.Player>) {
        when (rankingClass) {
            0 -> this.originalState = 1
            1 -> this.combatState = 1
            else -> throw Exception("rankingClass should be 0 or 1")
        }
        when (rankingClass) {
            0 -> this.originalPlayers = playerList
            1 -> this.combatPlayers = playerList
            else -> throw Exception("rankingClass should be 0 or 1")
        }
    }

    fun setMode(modeType: Int) {
        this.mode = modeType
    }

    private fun getPlayer(position: Int): RankingResult.Player {
        return if (this.mode == 1) {
            this.combatPlayers[position]
        } else {
            this.originalPlayers[position]
        }
    }

    fun getState(): Int {
        return if (this.mode == 1) {
            this.combatState
        } else {
            this.originalState
        }
    }

    // Marks the given ranking class as failed and refreshes the message row if that class is shown
    fun updateState(state: Int) {
        if (0 == state) {
            this.originalState = 2
        }
        if (1 == state) {
            this.combatState = 2
        }
        // Only the shown list's status row is redrawn. For example, updateState(1) in mode 1
        // refreshes it, while in mode 0 it only records the failure.
        if (state == this.mode) {
            notifyItemChanged(getItemCount() - 1)
        }
    }

    /**
     * Any rank other than 1 or 2 gets the third icon. Only winner rows call this, and they have
     * ranks 1 to 3.
     */
    private fun getRankIcon(rank: Int): Int {
        return if (rank == 1) {
            DrawableIds.rank_first
        } else if (rank == 2) {
            DrawableIds.rank_second
        } else {
            DrawableIds.rank_third
        }
    }

    private fun bindPlayerHolder(holder: PlayerHolder, position: Int) {
        val player: RankingResult.Player = getPlayer(position)
        when (holder) {
            is WinnerHolder -> bindWinnerHolder(holder, position)
            is RankHolder -> bindRankHolder(holder, position)
        }
        holder.scoreView?.text = player.score.toString()
        holder.nicknameView?.text = player.nickname
        // 4 is INVISIBLE and 8 is GONE. In combat mode a hidden badge keeps its space so rows line
        // up, while in original mode it collapses. Visibility and the listener are reset first
        // because holders are recycled.
        holder.badgeView?.visibility = if (this.mode == 1) 4 else 8
        holder.badgeView?.setOnClickListener(null)
        if (player.challengable) {
            holder.badgeView?.visibility = View.VISIBLE
            Picasso.get().load(DrawableIds.challenge_icon).fit().into(holder.badgeView)
            ViewUtils.setDebouncedClickListener(holder.badgeView) { view ->
                this.onChallengeClick(player, view)
            }
        }
    }

    // Starts at a random position and returns the first player that can be challenged
    fun pickChallengeablePlayer(): RankingResult.Player? {
        if (this.combatPlayers.isEmpty()) {
            return null
        }
        // Each player is checked once, starting from a random offset. For example, 5 players with
        // offset 3 are checked in the order 3, 4, 0, 1, 2. The result is null when none can be
        // challenged, and the combat list is used whatever the mode.
        var offset = Random.nextInt(this.combatPlayers.size)
        val size = this.combatPlayers.size
        for (index in 0 until size) {
            val player = this.combatPlayers[(offset + index) % this.combatPlayers.size]
            if (player.challengable) {
                return player
            }
        }
        return null
    }

    private fun bindEmptyHolder(holder: EmptyHolder, position: Int) {
        holder.emptyView?.text = buildEmptyMessage()
    }

    private fun buildEmptyMessage(): String {
        // An item count of 1 means the shown list is empty. Loaded and empty shows no-data, failed
        // and empty shows the oops message, and any other case leaves the row blank.
        if (getState() == 1 && getItemCount() == 1) {
            return activity.getString(StringIds.no_available_data)
        }
        return if (getState() == 2 && getItemCount() == 1) {
            activity.getString(StringIds.fennetia_message_oops)
        } else ""
    }

    private fun bindRankHolder(holder: RankHolder, position: Int) {
        holder.rankView?.text = getPlayer(position).rank.toString()
    }

    private fun bindWinnerHolder(holder: WinnerHolder, position: Int) {
        Picasso.get().load(getRankIcon(getPlayer(position).rank)).fit().centerInside().into(holder.trophyView)
    }

    private fun onChallengeClick(player: RankingResult.Player, view: View) {
        DialogFactory2.createChallengePlayerDialog(this.activity, player.nickname, player.user_id, 0, player.consume_chances).show()
    }
}
