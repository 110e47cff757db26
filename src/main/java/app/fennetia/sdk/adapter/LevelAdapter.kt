/*
 * Renders a vertical list of level categories. Each row's layout is chosen by the category's
 * picture type. Type 0 becomes a grid row whose nested vertical list uses QuizChooseAdapter. Every
 * other type becomes a category row with a title, a horizontal LevelAdapter2 list, an info icon
 * that opens a category dialog, and a more icon that switches the activity to
 * CategoryLevelFragment for that category's index. Both row kinds share one padding derived from
 * the screen width.
 */
package app.fennetia.sdk.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.quiz.CategoryLevelFragment
import app.fennetia.sdk.levels.LevelCategory

import java.util.ArrayList

class LevelAdapter(
    private val activity: MainPageV4Activity,
    private var categories: ArrayList<LevelCategory>
) : RecyclerView.Adapter<LevelAdapter.BaseHolder>() {

    private val inflater = LayoutInflater.from(activity)
    /**
     * Six percent of the screen width, truncated. For example, 1080 px gives 64. Grid lists use it
     * on both sides; category lists and titles use it on the left only.
     */
    private val padding: Int = (ViewUtils.getScreenWidth(activity) * 0.06).toInt()

    open class BaseHolder(view: View) : RecyclerView.ViewHolder(view)

    class GridHolder(itemView: View) : BaseHolder(itemView) {
        val listView: RecyclerView = itemView.findViewById(ViewIds.level_list)
    }

    class CategoryHolder(itemView: View) : BaseHolder(itemView) {
        val listView: RecyclerView = itemView.findViewById(ViewIds.level_list)
        val titleView: TextView = itemView.findViewById(ViewIds.category_title_text)
        val moreView: ImageView = itemView.findViewById(ViewIds.more_image)
        val detailView: ImageView = itemView.findViewById(ViewIds.info_image)
        /**
         * Kept on the holder so a recycled category row reuses its nested adapter. Null means the
         * horizontal list has not been set up yet.
         */
        var innerAdapter: LevelAdapter2? = null
            private set

        fun setInnerAdapter(innerAdapter2: LevelAdapter2?) {
            this.innerAdapter = innerAdapter2
        }
    }

    override fun getItemCount(): Int {
        return this.categories.size
    }

    /**
     * onCreateViewHolder and onBindViewHolder both branch on this value, treating 0 as a grid row
     * and any other value as a category row.
     */
    override fun getItemViewType(position: Int): Int {
        return this.categories[position].getPictureType()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseHolder {
        return if (viewType == 0) {
            GridHolder(inflater.inflate(LayoutRes.level_grid_item, parent, false))
        } else {
            CategoryHolder(inflater.inflate(LayoutRes.level_category_item, parent, false))
        }
    }

    /**
     * The cast relies on this position's type still matching the type the holder was created for,
     * so the categories must not change without a notify.
     */
    override fun onBindViewHolder(holder: BaseHolder, position: Int) {
        if (getItemViewType(position) == 0) {
            bindGridHolder(holder as GridHolder, position)
        } else {
            bindCategoryHolder(holder as CategoryHolder, position)
        }
    }

    /**
     * Does not notify, so the caller must trigger a redraw after swapping categories.
     */
    fun setCategories(categories: ArrayList<LevelCategory>) {
        this.categories = categories
    }

    private fun bindGridHolder(holder: GridHolder, position: Int) {
        // Unlike category rows, grid rows get a fresh adapter and layout manager on every bind.
        holder.listView.adapter = QuizChooseAdapter(categories[position].levels, activity.homeFragment, activity)
        holder.listView.layoutManager = LinearLayoutManager(activity)
        holder.listView.setHasFixedSize(true)
        holder.listView.setPadding(this.padding, 0, this.padding, 0)
    }

    private fun bindCategoryHolder(holder: CategoryHolder, categoryIndex: Int) {
        val category = categories[categoryIndex]
        // The horizontal list is set up once per holder and only refilled afterwards
        if (holder.innerAdapter == null) {
            holder.setInnerAdapter(LevelAdapter2(activity, category.levels))
            holder.listView.adapter = holder.innerAdapter
            // Orientation 0 is LinearLayoutManager.HORIZONTAL, so the levels scroll sideways.
            holder.listView.layoutManager = LinearLayoutManager(activity, 0, false)
            holder.listView.setHasFixedSize(true)
            holder.listView.setPadding(this.padding, 0, 0, 0)
            holder.titleView.setPadding(this.padding, 0, 0, 0)
        }
        // Runs on every bind. On a recycled holder this is what replaces the previous category's
        // levels.
        holder.innerAdapter?.setLevels(category.levels)
        holder.titleView.text = category.categoryName
        // Reset on every bind so the dialog always shows the category currently in this row.
        holder.detailView.setOnClickListener { view -> this.onCategoryClick(category, view) }
        // The more icon is shown only when a category has more than 4 levels.
        if (category.levels.size <= 4) {
            holder.moreView.visibility = View.GONE
        } else {
            holder.moreView.visibility = View.VISIBLE
            // Set only when the icon is visible. A GONE icon cannot be tapped, so a listener left
            // over from an earlier bind does no harm. For example, 4 levels hides the icon and 5
            // shows it.
            holder.moreView.setOnClickListener { view -> this.onMoreClick(categoryIndex, view) }
        }
    }

    private fun onCategoryClick(category: LevelCategory, view: View) {
        DialogFactory.createCategoryInfoDialog(this.activity, category).show()
    }

    private fun onMoreClick(categoryIndex: Int, view: View) {
        // The fragment receives the category's position in categories, not the category object.
        this.activity.setFragment(CategoryLevelFragment.newInstance(categoryIndex))
    }
}
