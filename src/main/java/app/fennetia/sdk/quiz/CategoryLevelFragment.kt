/*
 * Shows one level category, with its name as a title, its levels in a four-column grid and a back
 * button that pops the fragment. The category is picked by an index passed through newInstance's
 * arguments and looked up in onCreate. That lookup must run before onViewCreated and
 * onActivityCreated read the category.
 */
package app.fennetia.sdk.quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.adapter.LevelAdapter2
import app.fennetia.sdk.decoration.GridSpacingDecoration
import app.fennetia.sdk.levels.LevelCategory

class CategoryLevelFragment : Fragment() {

    val mainActivity by lazy { activity as MainPageV4Activity }
    /**
     * Stays an empty LevelCategory when no arguments are set, which gives an empty title and no
     * levels.
     */
    private var category: LevelCategory = LevelCategory()
    private lateinit var levelAdapter: LevelAdapter2

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View =
        inflater.inflate(LayoutRes.fragmentCategoryLevel, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<TextView>(ViewIds.categoryNameText)?.text = category.categoryName

        view.findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener { v ->
            handleBackClick(v)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // getInt returns 0 when the bundle lacks the key, so a bundle without categoryIndex
        // selects index 0.
        arguments?.getInt("categoryIndex")?.let {
            category =
                mainActivity.homeFragment.getDialogHelper()!![it]
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // The adapter is built here, after onCreate has set category, so it gets the chosen
        // category's levels.
        levelAdapter = LevelAdapter2(mainActivity, category.levels)

        requireView().findViewById<RecyclerView>(ViewIds.levelRecyclerView).apply {
            adapter = levelAdapter

            layoutManager = GridLayoutManager(mainActivity, 4)

            setHasFixedSize(true)

            // The second decoration argument matches the grid's span count of 4.
            addItemDecoration(GridSpacingDecoration(10, 4))
        }
    }

    private fun handleBackClick(v: View) {
        mainActivity.popFragment()
    }

    companion object {

        fun newInstance(categoryIndex: Int): CategoryLevelFragment {
            val fragment =
                CategoryLevelFragment()
            val bundle = Bundle()
            // This key must match the one read in onCreate.
            bundle.putInt("categoryIndex", categoryIndex)
            fragment.arguments = bundle
            return fragment
        }
    }
}
