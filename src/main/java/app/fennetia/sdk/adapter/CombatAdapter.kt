/*
 * Builds one RecyclerView list for the combat screen from two lists held here: the user's current
 * combats and friends who can be challenged. getItemViewType lays rows out by position alone, and
 * getItemCount, getCombatAt and the bind methods all do their index arithmetic from
 * getCombatSectionEnd, so these must change together. setData swaps both lists and redraws every
 * row. Each current-combat row runs its own countdown timer, which is cancelled when the row is
 * rebound or recycled. Clicks go to the activity's combatController or switch to its ranking tab.
 */
package app.fennetia.sdk.adapter

import android.graphics.Color
import android.os.CountDownTimer
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.listener.DebouncedClickListener
import app.fennetia.sdk.result.CombatData
import com.squareup.picasso.Picasso
import java.util.Locale
import kotlin.random.Random

/**
 * Every row's click is routed to mActivity, either to its combatController or to
 * switchToRankingTab.
 */
class CombatAdapter(private val mActivity: MainPageV4Activity) :
    RecyclerView.Adapter<CombatAdapter.BaseHolder>() {
    /**
     * Both lists start empty, so before setData the list shows only the main bar, the two
     * subtitles and the blank row, four rows in all.
     */
    private var combatList: ArrayList<CombatData> = arrayListOf()
    private var friendList: ArrayList<CombatData> = arrayListOf()


    /**
     * Position of the second subtitle, the one after the current combats; with 3 combats it is 5,
     * so the combats fill positions 2 to 4.
     */
    private fun getCombatSectionEnd() = 2 + combatList.size


    // 3: main bar, 4: subtitle, 1: current combat, 2: friend, 5: blank
    override fun getItemViewType(position: Int): Int {
        // Branches are tried top to bottom, so with no combats position 2 matches the section-end
        // branch and the empty range 2 until 2 is never reached. With 2 combats and 3 friends: 0
        // bar, 1 subtitle, 2-3 combats, 4 subtitle, 5-7 friends, 8 blank.
        return when (position) {
            0 -> 3
            1 -> 4
            getCombatSectionEnd() -> 4
            in 2 until getCombatSectionEnd() -> 1
            in (getCombatSectionEnd() + 1)..(getCombatSectionEnd() + friendList.size) -> 2
            else -> 5
        }
    }

    /**
     * Keeps the passed lists and redraws all rows; a full refresh fits here because both sections
     * and the second subtitle's position can shift together.
     */
    fun setData(combatList: ArrayList<CombatData>, otherFriendList: ArrayList<CombatData>) {
        this.combatList = combatList
        friendList = otherFriendList
        notifyDataSetChanged()
    }

    /**
     * Only the two subtitle positions get text; bindSubtitleHolder turns the null from any other
     * position into an empty string.
     */
    private fun getTitleText(position: Int) = when (position) {
        1 -> mActivity.getString(StringIds.combat_current_title)
        getCombatSectionEnd() -> mActivity.getString(StringIds.combat_friend_title)
        else -> null
    }


    /**
     * State 0 is an open combat (status 0) the user has not finished, 1 is status 1 or 2, and 2
     * covers everything else, such as status 0 after the user finished. Colours, button text,
     * background and click action all key off this value.
     */
    private fun computeCombatState(combat: CombatData) = when {
        combat.combat_status == 0 && !combat.user_finished -> 0
        combat.combat_status == 1 || combat.combat_status == 2 -> 1
        else -> 2
    }

    /**
     * Bound to one combat at bind time; state 0 starts that combat through the controller, while
     * states 1 and 2 both open its result.
     */
    private inner class CombatClickListener(private val combat: CombatData) : DebouncedClickListener() {
        override fun onDebouncedClick(v: View) {
            when (computeCombatState(combat)) {
                0 -> mActivity.combatController.tryStartCombat(
                    combat.friend_id,
                    combat.combat_id,
                    combat.consume_chances,
                    combat.friend_nickname
                )
                1 -> mActivity.combatController.showCombatResult(combat.combat_id)
                2 -> mActivity.combatController.showCombatResult(combat.combat_id)
            }
        }
    }

    /**
     * Two header rows, both sections, the friend subtitle and one trailing blank row: 2 combats
     * and 3 friends give 9 rows.
     */
    override fun getItemCount() = 2 + combatList.size + friendList.size + 2

    /**
     * Picks one friend entry uniformly at random, or returns null when there are none.
     */
    fun getRandomFriendCombat(): CombatData? =
        if (friendList.isNotEmpty()) {
            val index = Random.nextInt(friendList.size)
            friendList[index]
        } else null


    /**
     * View types match getItemViewType; any unknown type falls back to a blank row.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return when (viewType) {
            3 -> {
                val v = LayoutInflater.from(mActivity)
                    .inflate(LayoutRes.item_combat_main_bar, parent, false)
                MainBarHolder(v)
            }

            4 -> {
                val v = LayoutInflater.from(mActivity)
                    .inflate(LayoutRes.item_combat_left_icon_subtitle, parent, false)
                SubtitleHolder(v)
            }
            1 -> {
                val v = LayoutInflater.from(mActivity)
                    .inflate(LayoutRes.item_combat_current, parent, false)
                CombatHolder(v)
            }
            2 -> {
                val v = LayoutInflater.from(mActivity)
                    .inflate(LayoutRes.item_combat_friend, parent, false)
                FriendHolder(v)
            }
            else -> {
                val v =
                    LayoutInflater.from(mActivity).inflate(LayoutRes.item_blank, parent, false)
                BlankHolder(v)
            }
        }
    }

    /**
     * Turns an adapter position into a list index: with 2 combats, position 3 gives combatList[1]
     * and position 5 gives friendList[5 - 4 - 1], which is friendList[0]. Header and blank rows
     * give null.
     */
    private fun getCombatAt(position: Int) = when (getItemViewType(position)) {
        1 -> combatList[position - 2]
        2 -> friendList[position - (getCombatSectionEnd()) - 1]
        else -> null
    }

    /**
     * Dispatches on the holder's class, which onCreateViewHolder chose from the view type at this
     * position.
     */
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        when (holder) {
            is MainBarHolder -> bindMainBarHolder(holder, position)
            is SubtitleHolder -> bindSubtitleHolder(holder, position)
            is CombatHolder -> bindCombatHolder(holder, position)
            is FriendHolder -> bindFriendHolder(holder, position)
            is BlankHolder -> bindBlankHolder(holder, position)
        }
    }

    /**
     * A recycled combat holder may later be bound to another row, so its timer is stopped here;
     * otherwise its ticks would keep writing the old combat's time into the reused view.
     */
    override fun onViewRecycled(holder: BaseHolder) {
        super.onViewRecycled(holder)
        if (holder is CombatHolder) {
            holder.timer?.cancel()
            holder.timer = null
        }
    }

    private fun bindBlankHolder(holder: BlankHolder, position: Int) {}

    /**
     * The challenge button starts a combat from this friend entry's data directly, without the
     * state check that CombatClickListener makes.
     */
    private fun bindFriendHolder(holder: FriendHolder, position: Int) {
        val combat = getCombatAt(position) ?: return
        holder.friendNameText?.text = combat.friend_nickname
        ViewUtils.setDebouncedClickListener(holder.challengeButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                mActivity.combatController.tryStartCombat(
                    combat.friend_id,
                    combat.combat_id,
                    combat.consume_chances,
                    combat.friend_nickname
                )
            }
        })
    }

    /**
     * Serves both subtitles: position 1 shows the team icon and no right icon, while the friend
     * subtitle shows the combat icon and a right icon that opens the ranking tab.
     */
    private fun bindSubtitleHolder(holder: SubtitleHolder, position: Int) {
        holder.subtitleText?.text = getTitleText(position) ?: ""
        holder.leftIcon?.visibility = View.VISIBLE
        when (position) {
            1 -> {
                Picasso.get().load(DrawableRes2.team_icon).fit().centerCrop()
                    .into(holder.leftIcon)
            }
            getCombatSectionEnd() -> {
                Picasso.get().load(DrawableRes2.combat_icon).fit().centerCrop()
                    .into(holder.leftIcon)
            }
        }
        holder.rightIcon?.visibility = if (position == getCombatSectionEnd()) View.VISIBLE else View.GONE
        // The listener is set on both subtitles, but a GONE icon cannot be tapped, so it only acts
        // on the friend subtitle.
        ViewUtils.setDebouncedClickListener(holder.rightIcon, object : DebouncedClickListener(){
            override fun onDebouncedClick(v: View) {
                mActivity.switchToRankingTab()
            }
        })
    }

    private fun bindCombatHolder(holder: CombatHolder, position: Int) {
        val combat = getCombatAt(position) ?: return
        // Comparing the stored user id with the challenger id picks the challenge or defend
        // wording; both wordings are formatted with the friend's nickname.
        if (combat.challenger_id == AppPrefs.getUserId(mActivity)) {
            val h = mActivity.getString(StringIds.combat_adapter_combat_challenge)
            holder.titleText?.text = String.format(h, combat.friend_nickname)
        } else {
            val h = mActivity.getString(StringIds.combat_adapter_combat_defend)
            holder.titleText?.text = String.format(h, combat.friend_nickname)
        }

        //  highlight combats that are still running and the user has not finished
        holder.remainingTimeText?.setTextColor(Color.WHITE)
        holder.titleText?.setTextColor(Color.WHITE)
        // The reset to white above must come first because holders are reused; without it, a row
        // bound earlier to a state-0 combat would stay gold.
        if (computeCombatState(combat) == 0) {
            holder.remainingTimeText?.setTextColor(Color.parseColor("#DFB93D"))
            holder.titleText?.setTextColor(Color.parseColor("#DFB93D"))
        }


        // Stops any timer left from this holder's previous bind, so two timers never write into
        // the same text.
        holder.timer?.cancel()
        val time = combat.currentRemainTime
        // currentRemainTime is in milliseconds; it is shown as whole seconds, so 90500 shows as
        // 1:30. A time already run out starts no timer, so binding it fires no time-up.
        if (time != null && time > 0) {
            holder.remainingTimeText?.text = DateUtils.formatElapsedTime(time / 1000)
            holder.timer =
                CombatCountDownTimer(time, 1000, holder).apply { start() }
        } else {
            holder.remainingTimeText?.text = mActivity.getString(StringIds.combat_adapter_no_time)
        }
        // Only state 0 gets the play label; states 1 and 2 share the result label and differ only
        // in the background set below.
        when (computeCombatState(combat)) {
            0 -> {
                holder.actionButton?.text = mActivity.getString(StringIds.combat_adapter_button_play)
            }
            1 -> {
                holder.actionButton?.text = mActivity.getString(StringIds.combat_adapter_button_result)
            }
            2 -> {
                holder.actionButton?.text = mActivity.getString(StringIds.combat_adapter_button_result)
            }
        }
        when (computeCombatState(combat)) {
            0 -> {
                holder.actionButton?.background = mActivity.resources.getDrawable(DrawableRes2.rounded_combat_left_button)
            }
            1 -> {
                holder.actionButton?.background = mActivity.resources.getDrawable(DrawableRes2.rounded_button)
            }
            2 -> {
                holder.actionButton?.background = mActivity.resources.getDrawable(DrawableRes2.rounded_combat_right_button)
            }
        }
        // Reattached on each bind so the listener holds the combat now shown in this row.
        ViewUtils.setDebouncedClickListener(holder.actionButton, CombatClickListener(combat))
    }

    /**
     * The user code is read once per bind and captured by the invite listener, which copies that
     * same value to the clipboard.
     */
    private fun bindMainBarHolder(holder: MainBarHolder, position: Int) {
        val code = AppPrefs.getCombatUserCode(mActivity)
        Picasso.get().load(DrawableRes2.combat_left_icon).fit().into(holder.avatar)
        holder.myIdText?.text = String.format(
            Locale.getDefault(),
            mActivity.getString(StringIds.combat_adapter_my_id),
            code
        )
        ViewUtils.setDebouncedClickListener(holder.inviteButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                ViewUtils.copyToClipboard(mActivity, "invitation code", code)
            }
        })
        ViewUtils.setDebouncedClickListener(holder.rulesButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                mActivity.combatController.showQuestionDialog()
            }
        })
        ViewUtils.setDebouncedClickListener(holder.helpButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                mActivity.combatController.showAddFriendDialog()
            }
        })
        ViewUtils.setDebouncedClickListener(holder.rankButton, object : DebouncedClickListener() {
            override fun onDebouncedClick(v: View) {
                mActivity.switchToRankingTab()
            }
        })
    }

    /**
     * Common base so one adapter can hold all five holder kinds; it adds nothing of its own.
     */
    open class BaseHolder(view: View) : RecyclerView.ViewHolder(view)
    class MainBarHolder(itemView: View) : BaseHolder(itemView) {
        /**
         * Views are looked up once per holder and typed nullable, so the bind methods use ?. and
         * skip any view a layout lacks.
         */
        val avatar: ImageView? = itemView.findViewById(ViewIds.avatarImage)
        val myIdText: TextView? = itemView.findViewById(ViewIds.myIdText)
        val inviteButton: ImageView? = itemView.findViewById(ViewIds.inviteButton)
        val rulesButton: ImageView? = itemView.findViewById(ViewIds.rulesButton)
        val helpButton: ImageView? = itemView.findViewById(ViewIds.helpButton)
        /**
         * Reads the same rightImage id that SubtitleHolder uses for its right icon, here inside
         * the main bar layout.
         */
        val rankButton: ImageView? = itemView.findViewById(ViewIds.rightImage)
    }

    class BlankHolder(itemView: View) : BaseHolder(itemView)

    class SubtitleHolder(itemView: View) : BaseHolder(itemView) {
        val subtitleText: TextView? = itemView.findViewById(ViewIds.subtitleText)
        val leftIcon: ImageView? = itemView.findViewById(ViewIds.leftImage)
        val rightIcon: ImageView? = itemView.findViewById(ViewIds.rightImage)
    }

    class CombatHolder(itemView: View) : BaseHolder(itemView) {
        /**
         * Owned by the adapter: bindCombatHolder cancels and replaces it, and onViewRecycled
         * cancels and clears it.
         */
        var timer: CombatCountDownTimer? = null
        val remainingTimeText: TextView? = itemView.findViewById(ViewIds.remainingTimeText)
        val titleText: TextView? = itemView.findViewById(ViewIds.titleText)
        val actionButton: Button? = itemView.findViewById(ViewIds.actionButton)
    }

    class FriendHolder(itemView: View) : BaseHolder(itemView) {
        val friendNameText: TextView? = itemView.findViewById(ViewIds.friendNameText)
        /**
         * Uses the same actionButton id as CombatHolder, looked up in the friend row layout.
         */
        val challengeButton: Button? = itemView.findViewById(ViewIds.actionButton)
    }

    /**
     * Counts down a combat's remaining time in one-second steps and writes into the holder it was
     * started for; being inner, it reaches mActivity.
     */
    inner class CombatCountDownTimer(millis: Long, interval: Long, private val holder: CombatHolder) :
        CountDownTimer(millis, interval) {
        /**
         * When time runs out, the controller reloads the friend list, unless the activity is
         * finishing or destroyed.
         */
        override fun onFinish() {
            if (mActivity.isFinishing || mActivity.isDestroyed) return
            mActivity.combatController.refreshFriendList()
        }

        /**
         * Cancels itself once the activity is going away, so no later tick touches its views;
         * otherwise 65000 ms left is shown as 65 whole seconds.
         */
        override fun onTick(millisUntilFinished: Long) {
            if (mActivity.isFinishing || mActivity.isDestroyed) {
                cancel()
                return
            }
            holder.remainingTimeText?.text = DateUtils.formatElapsedTime(millisUntilFinished / 1000)
        }

    }
}
