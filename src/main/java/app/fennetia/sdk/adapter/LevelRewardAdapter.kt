/*
 * Lists each level's name with its coin and gem rewards, binding one plain holder per row from the
 * list given at construction.
 */
package app.fennetia.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.result.UserRegisterV4Result
import java.util.Locale

class LevelRewardAdapter(
    private val activity: MainPageV4Activity,
    private val levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>
) : RecyclerView.Adapter<LevelRewardAdapter.RewardViewHolder>() {

    private val inflater = LayoutInflater.from(activity)

    /**
     * The name comes from the raw name field. Rewards are shown as an x followed by the count,
     * formatted in the default locale, so a reward of 50 reads x50.
     */
    override fun onBindViewHolder(holder: RewardViewHolder, position: Int) {
        val level = levels[position]
        val name = level.name
        val rewardCoin = level.reward_coin
        val rewardGem = level.rewardGem
        val nameView = holder.nameView
        val coinView = holder.coinView
        val gemView = holder.gemView

        nameView?.text = name
        coinView?.text = String.format(Locale.getDefault(), "x%d", rewardCoin)
        gemView?.text = String.format(Locale.getDefault(), "x%d", rewardGem)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RewardViewHolder {
        val rootView = inflater.inflate(LayoutRes.itemLevelReward, parent, false)
        return RewardViewHolder(rootView)
    }

    override fun getItemCount() = levels.size

    /**
     * These lookups are nullable, so a layout missing any of these ids leaves that field null and
     * binding skips it.
     */
    class RewardViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val nameView: TextView? = itemView.findViewById(ViewIds.nameText)
        val coinView: TextView? = itemView.findViewById(ViewIds.coinText)
        val gemView: TextView? = itemView.findViewById(ViewIds.gemText)
    }
}
