/*
 * Shows a leaderboard list in which each row takes its name from leaderList by position, while the
 * count, score and avatar passed to the constructor are repeated on every row. The rows are fixed
 * at construction, since no method here changes the stored values or notifies of changes. The
 * score is shown without a decimal part when it is whole, and the avatar value picks one of two
 * drawables.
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
import app.fennetia.sdk.ViewIds
import com.squareup.picasso.Picasso

class ContestAdapter(
    leaderList: List<String>,
    count: Int,
    score: Float,
    avatar: Int
) : RecyclerView.Adapter<ContestAdapter.ContestViewHolder>() {
    private val TAG = "ContestAdapter"

    private var mLeaderList: List<String> = leaderList
    private var mCount = count
    private var mScore: Float = score
    private var mAvatar = avatar

    class ContestViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        val rankIcon = v.findViewById<ImageView>(ViewIds.rankImage)
        val nameText = v.findViewById<TextView>(ViewIds.leaderNameText)
        val scoreText = v.findViewById<TextView>(ViewIds.leaderScoreText)
        val countText = v.findViewById<TextView>(ViewIds.leaderCount)
        val avatar = v.findViewById<ImageView>(ViewIds.leaderAvatarImage)
    }

    override fun onBindViewHolder(holder: ContestViewHolder, position: Int) {
        Log.d(TAG, "onBindViewHolder")
        holder.rankIcon.visibility = View.VISIBLE
        holder.nameText?.text = mLeaderList[position]
        holder.countText?.text = mCount.toString()
        // A whole score drops its decimal part, so 12.0 shows as 12 and 12.5 stays 12.5.
        holder.scoreText?.text = when {
            isWholeNumber(mScore) -> mScore.toInt().toString()
            else -> mScore.toString()
        }
        // 0 loads the male ranking image and 1 the female one; any other value loads no image.
        when (mAvatar) {
            0 -> {
                Picasso.get().load(DrawableRes2.ranking_male).fit().into(holder.avatar)
            }
            1 -> {
                Picasso.get().load(DrawableRes2.ranking_female).fit().into(holder.avatar)
            }
        }
    }

    /**
     * True when truncating toward zero removes nothing: 7.0 - 7 is 0, but 7.25 - 7 is 0.25.
     */
    private fun isWholeNumber(d: Float) = d - d.toInt() == 0.0f

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContestViewHolder {
        Log.d(TAG, "onCreateViewHolder")
        return ContestViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(LayoutRes.item_contest_leader, parent, false)
        )
    }

    override fun getItemCount(): Int {
        Log.d(TAG, "getItemCount")
        // One row per leader name.
        return mLeaderList.size
    }
}
