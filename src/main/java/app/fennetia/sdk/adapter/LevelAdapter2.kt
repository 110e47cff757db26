/*
 * Shows quiz levels as fixed-width tiles, using a purchase layout or a regular layout for each
 * level. getItemViewType classifies each level, and onCreateViewHolder builds the matching holder.
 * onBindViewHolder casts the holder back and wires its clicks to an info dialog, a level start or
 * a purchase dialog. After a purchase, updateLevelAfterPurchase replaces the bought level in
 * place, while setLevels swaps the whole list.
 */
package app.fennetia.sdk.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.result.QuizPurchaseLevelResult
import app.fennetia.sdk.result.UserRegisterV4Result
import com.google.firebase.analytics.FirebaseAnalytics
import com.squareup.picasso.Picasso

class LevelAdapter2(
    private val activity: MainPageV4Activity,
    private var levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>
) :
    RecyclerView.Adapter<LevelAdapter2.BaseViewHolder>() {

    private val inflater = LayoutInflater.from(activity)
    private val analytics = FirebaseAnalytics.getInstance(activity)

    open class BaseViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    class LevelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(ViewIds.levelImage)
        val titleView: TextView = itemView.findViewById(ViewIds.nameText)
    }

    class PurchasableLevelViewHolder(itemView: View) : BaseViewHolder(itemView) {
        val imageView: ImageView = itemView.findViewById(ViewIds.levelImage)
        val titleView: TextView = itemView.findViewById(ViewIds.nameText)
    }

    /**
     * Every listener is set again on each bind, because recycled holders keep the listeners of
     * whichever level they showed before.
     */
    private fun bindLevel(holder: LevelViewHolder, position: Int) {
        val level = levels[position]
        val holderImage = holder.imageView
        val holderTitle = holder.titleView
        val imageData = level.picture
        val name = level.getNick_name(activity)

        holderTitle.text = name
        Picasso.get().load(imageData).placeholder(DrawableRes2.levelPlaceholder).fit().centerInside()
            .into(holderImage)
        // The title listener is always set, so playability is checked at click time; tapping a
        // locked level's title does nothing.
        holderTitle.setOnClickListener {
            if (level.isPlayable) {
                showLevelDialog(level)
            }
        }
        if (level.isPlayable) {
            ViewUtils.setDebouncedClickListener(holderImage) {
                navigateToLevel(level)
            }
        } else {
            // Clears the image listener for locked levels so a recycled holder keeps no listener
            // bound to an earlier level.
            holderImage.setOnClickListener(null)
        }
    }

    /**
     * Title and image both open the purchase dialog; the position captured here later picks the
     * list entry to replace after a purchase.
     */
    private fun bindPurchasableLevel(holder: PurchasableLevelViewHolder, position: Int) {
        val level = levels[position]
        val holderImage = holder.imageView
        val holderTitle = holder.titleView
        val imageData = level.picture
        val name = level.getNick_name(activity)

        holderTitle.text = name
        Picasso.get().load(imageData).placeholder(DrawableRes2.levelPlaceholder).fit().centerInside()
            .into(holderImage)
        holderTitle.setOnClickListener {
            showPurchaseDialog(level, position)
        }
        ViewUtils.setDebouncedClickListener(holderImage) {
            showPurchaseDialog(level, position)
        }
    }

    /**
     * The adapter passes itself and the position to the dialog along with the level id, coin price
     * and display name.
     */
    private fun showPurchaseDialog(level: UserRegisterV4Result.QuizBean.LevelsBean, position: Int) {
        DialogFactory2.createQuizLevelPurchaseDialog(
            activity,
            this,
            level.id,
            level.purchase_coin,
            position,
            level.getNick_name(activity)
        ).show()
    }

    private fun navigateToLevel(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        activity.homeFragment.startLevel(level)
    }

    private fun showLevelDialog(level: UserRegisterV4Result.QuizBean.LevelsBean) {
        DialogFactory.createLevelInfoDialog(activity, level).show()
    }

    override fun getItemCount() = levels.size

    // Type 1 binds the purchase view; every other type binds the regular level view
    override fun getItemViewType(position: Int): Int {
        val level = levels[position]
        // isDone is checked first, so a done level gets type 3 whatever its status; for example
        // isDone false with status 0 gives 1 and the purchase layout.
        return if (level.isDone) {
            3
        } else {
            when (level.status) {
                0 -> 1
                1 -> 2
                else -> 0
            }
        }
    }

    override fun onBindViewHolder(holder: BaseViewHolder, position: Int) {
        // The type is recomputed from the current list, so the cast below holds only while this
        // position still maps to the type the holder was created for.
        val viewType = getItemViewType(position)

        if (viewType == 1) {
            bindPurchasableLevel(holder as PurchasableLevelViewHolder, position)
        } else {
            bindLevel(holder as LevelViewHolder, position)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseViewHolder {
        val view: View = if (viewType == 1) {
            inflater.inflate(LayoutRes.itemLevelPurchasable, parent, false)
        } else {
            inflater.inflate(LayoutRes.itemLevel, parent, false)
        }

        // Each tile is 22% of the screen width, truncated: a 1080-pixel screen gives 237 pixels.
        val windowSize = ViewUtils.getScreenWidth(activity)
        val layoutParams = view.layoutParams
        layoutParams.width = (windowSize * 0.22).toInt()

        return if (viewType == 1) {
            PurchasableLevelViewHolder(view)
        } else {
            LevelViewHolder(view)
        }
    }

    /**
     * Anything other than the exact string SUCCESS counts as failure, which logs an analytics
     * event with no parameters and shows a long toast.
     */
    fun updateLevelAfterPurchase(result: QuizPurchaseLevelResult, position: Int) {
        if (result.status == "SUCCESS") {
            activity.homeFragment.applyQuizResult(result.quiz)
            activity.dailyQuiz = result.quiz.daily_quiz

            // Replaces the entry whose id matches the level at position; if no returned level has
            // that id, the row stays as it was.
            result.quiz.levels.forEach { newLevel ->
                if (newLevel.id == levels[position].id) {
                    levels[position] = newLevel
                    notifyItemChanged(position)
                }
            }
            activity.homeFragment.refreshAdapter()
        } else {
            analytics.logEvent("purchase_failed_level_adapter", Bundle())
            Toast.makeText(activity, activity.resources.getString(StringIds.purchaseFailed), Toast.LENGTH_LONG).show()
        }
    }

    /**
     * Replaces the list reference rather than its contents, then redraws every row.
     */
    fun setLevels(levels: ArrayList<UserRegisterV4Result.QuizBean.LevelsBean>) {
        this.levels = levels
        notifyDataSetChanged()
    }
}
