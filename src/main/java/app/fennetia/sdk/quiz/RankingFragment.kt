/*
 * Shows four ranking lists in a swipeable pager and uses a second two-tab bar to switch every list
 * between two modes. The visible list reloads when the fragment resumes, is unhidden, or either
 * bar changes tab. Each RankingPage owns one inflated page view, its RankingAdapter and the mode
 * it currently shows, and the fragment keeps them in pages, indexed by pager position. A refresh
 * applies selectedTab to the visible page and passes the page's position, type and mode to
 * RankingGetDataControl.fetchRanking. Results arrive through onRankingResult, which binds them
 * onto the page or puts the adapter into its failed state. The pages must exist before the pager
 * adapter and both tab bars are set up, which onActivityCreated does in that order.
 */
package app.fennetia.sdk.quiz

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.LayoutIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.adapter.MainPagerAdapter
import app.fennetia.sdk.adapter.RankingAdapter
import app.fennetia.sdk.control.RankingGetDataControl
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.result.RankingResult
import com.google.android.material.tabs.TabLayout
import com.squareup.picasso.Picasso
import java.util.Locale

class RankingFragment : Fragment() {

    private var pagerAdapter: MainPagerAdapter? = null
    /**
     * Index of the k2 tab bar, 0 or 1. It becomes each page's mode, is sent with every fetch and
     * decides which dialog the rules button opens.
     */
    private var selectedTab: Int = 0
    /**
     * The cast runs on first access and the result is cached. That first access must happen while
     * attached to a MainPageV4Activity, or the cast throws.
     */
    private val activityLazy by lazy {
        activity as MainPageV4Activity
    }
    private fun getMainActivity() = activityLazy
    /**
     * One pager page. It holds the inflated view, the list adapter and the mode whose data it is
     * showing.
     */
    class RankingPage {
        /**
         * Ranking kind code, one of 0, 1, 10 or 11 as set by initPageData. It picks the title, is
         * sent with fetches and decides in mode 0 whether the top-entry row starts a level.
         */
        var type        : Int                   = 0
        var adapter     : RankingAdapter?   = null
        var view        : View?                 = null
        /**
         * Mode last applied by setPosition. bindRanking drops results fetched for any other mode.
         */
        private var position    : Int            = 0

        /**
         * Goes through the activity's rankingFragment with this page's type, so what opens depends
         * on that fragment's selectedTab.
         */
        private fun onInfoClick(activity: MainPageV4Activity, view: RankingPage, it: View) {
            val rankPageRuleIds = view.type
            activity.rankingFragment.showRankingDialog(rankPageRuleIds)
        }

        /**
         * Logs the page type, then asks the home fragment to start its default level.
         */
        private fun onLevelClick(view: RankingPage, activity: MainPageV4Activity, it: View) {
            val bundle = Bundle()
            bundle.putInt("type", view.type)
            activity.logEvent("enter_level_from_ranking_page", bundle)

            activity.homeFragment.startDefaultLevel()
        }

        /**
         * Starts a combat against the player shown in the top-entry row, using that player's id,
         * chances and nickname.
         */
        private fun onCombatClick(view: RankingPage, activity: MainPageV4Activity, first: RankingResult.Player, it: View) {
            val bundle = Bundle()
            bundle.putInt("type", view.type)
            activity.logEvent("enter_combat_from_ranking_page", bundle)

            activity.combatController.tryStartCombat(first.user_id, 0, first.consume_chances, first.nickname)
        }

        /**
         * Re-applying the current mode returns early, so repeated refreshes don't reset the
         * adapter or blank the rows. A new mode redraws the list and hides the top-entry row and
         * own rank and score until bindRanking fills them again.
         */
        fun setPosition(index: Int) {
            if(position == index) {
                return
            }

            position = index
            adapter?.setMode(index)
            adapter?.notifyDataSetChanged()

            view?.let {
                it.findViewById<ConstraintLayout>(ViewIds.t)?.visibility = View.INVISIBLE
                it.findViewById<TextView>(ViewIds.D2)?.text = ""
                it.findViewById<TextView>(ViewIds.E2)?.text = ""
            }
        }

        /**
         * Runs only once per page, and later calls keep the first view. The layout is inflated
         * against parent for its layout params but is not attached to it here.
         */
        fun createView(activity: MainPageV4Activity, parent: ViewGroup) {
            if(view != null) {
                return // no need to create view again
            }

            view = LayoutInflater.from(activity).inflate(LayoutIds.r0, parent, false)

            view?.findViewById<ImageView>(ViewIds.k0)?.let {
                val urlAssistant = DrawableIds.h1
                Picasso.get().load(urlAssistant).into(it)
            }

            view?.findViewById<TextView>(ViewIds.v3)?.text = getTitle(activity)

            // The list is wired only if an adapter already exists, so the adapter must be assigned
            // before this call. An adapter set later never reaches the RecyclerView.
            if(adapter != null) {
                val recyclerView = view?.findViewById<RecyclerView>(ViewIds.i2)
                recyclerView?.layoutManager = LinearLayoutManager(activity)
                recyclerView?.adapter = adapter
            }

            // Shows the stored nickname until bindRanking replaces it with the formatted l2 text.
            view?.findViewById<TextView>(ViewIds.C2)?.text = AppPrefs.getNickname(activity)

            val rulesView = view?.findViewById<LinearLayout>(ViewIds.h1)
            ViewUtils.setDebouncedClickListener(rulesView) { onInfoClick(activity, this, it) }
        }

        /**
         * Maps the page type to its title string. For example, type 10 gives StringIds.E2, and any
         * unlisted code gives an empty title.
         */
        fun getTitle(context: Context): String {
            return when(type) {
                0 -> context.getString(StringIds.F2)
                1 -> context.getString(StringIds.G2)
                10 -> context.getString(StringIds.E2)
                11 -> context.getString(StringIds.D2)
                else -> ""
            }
        }

        /**
         * pos is the mode the data was fetched for. If the page has switched mode since the fetch,
         * the result is discarded. For example, a page in mode 1 receiving a mode-0 result returns
         * without touching the list or the views.
         */
        @Throws(Exception::class)
        fun bindRanking(
                activity: MainPageV4Activity,
                pos: Int,
                leaders: ArrayList<RankingResult.Player>,
                first: RankingResult.Player?,
                my: RankingResult.Player?,
                last_update_time: String?) {
            if(position != pos) {
                return
            }

            adapter?.setPlayers(position, leaders)
            adapter?.notifyDataSetChanged()

            // The update time is inserted into the j2 format string. Without a time, the label is
            // hidden but keeps its space.
            if(last_update_time != null) {
                view?.findViewById<TextView>(ViewIds.o2)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(ViewIds.o2)?.let {
                    val time = String.format(Locale.getDefault(), activity.getString(StringIds.j2), last_update_time)
                    it.text = time
                }
            } else {
                view?.findViewById<TextView>(ViewIds.o2)?.visibility = View.INVISIBLE
            }

            // The top-entry row shows rank, nickname and score of the player above the current
            // user. It is hidden when there is none.
            if(first != null) {
                view?.findViewById<TextView>(ViewIds.O2)?.text = first.rank.toString()
                view?.findViewById<TextView>(ViewIds.N2)?.text = first.nickname
                view?.findViewById<TextView>(ViewIds.P2)?.text = first.score.toString()

                view?.findViewById<ConstraintLayout>(ViewIds.t)?.visibility = View.VISIBLE
            } else {
                view?.findViewById<ConstraintLayout>(ViewIds.t)?.visibility = View.INVISIBLE
            }

            // A rank of 0 shows the StringIds.k2 text instead of the number; with no current
            // player the rank, nickname and score stay blank.
            view?.findViewById<TextView>(ViewIds.D2)?.text = when(my?.rank == 0) {
                true -> activity.getString(StringIds.k2)
                false -> my?.rank?.toString() ?: ""
            }
            view?.findViewById<TextView>(ViewIds.C2)?.let {
                it.text = activity.getString(StringIds.l2, my?.nickname ?: "")
            }
            view?.findViewById<TextView>(ViewIds.E2)?.text = my?.score?.toString() ?: ""

            // How the top-entry row reacts to taps depends on mode and type. In mode 0, types 0
            // and 10 start a level while types 1 and 11 get no action. In mode 1, only a
            // challengeable player opens a combat. Any other mode leaves the previous listeners in
            // place.
            val firstContainer = view?.findViewById<ConstraintLayout>(ViewIds.t)
            when(pos) {
                0 -> when(type) {
                    0, 10 -> {
                        firstContainer?.isClickable = true
                        view?.findViewById<TextView>(ViewIds.d3)?.visibility = View.VISIBLE
                        ViewUtils.setDebouncedClickListener(firstContainer) { onLevelClick(this, activity, it) }
                    }
                    else -> {
                        // Clears both click and touch listeners and hides the d3 hint, so the row
                        // offers no action.
                        firstContainer?.setOnClickListener(null)
                        firstContainer?.setOnTouchListener(null)
                        view?.findViewById<TextView>(ViewIds.d3)?.visibility = View.INVISIBLE
                    }
                }

                1 -> when {
                    first != null && first.challengable -> {
                        firstContainer?.isClickable = true
                        view?.findViewById<TextView>(ViewIds.d3)?.visibility = View.VISIBLE
                        ViewUtils.setDebouncedClickListener(firstContainer) { onCombatClick(this, activity, first, it) }
                    }
                    else -> {
                        firstContainer?.setOnClickListener(null)
                        firstContainer?.setOnTouchListener(null)
                        view?.findViewById<TextView>(ViewIds.d3)?.visibility = View.INVISIBLE
                    }
                }
            }

        }
    }

    /**
     * Fixed page count. Both initPageData and refreshDataFromServer check indexes against it.
     */
    private val pageCount = 4
    /**
     * Filled in pager order by initAllPages, so index equals pager position. The same list is
     * handed to MainPagerAdapter.
     */
    private val pages = arrayListOf<RankingPage>()

    /**
     * With selectedTab 0, it opens the rules dialog for the given type. With 1, it opens the
     * combat question dialog and ignores the type. Any other value does nothing.
     */
    fun showRankingDialog(rankingType: Int) {
        if(selectedTab == 0) {
            val dialog = DialogFactory2.createRankingRuleDialog(getMainActivity(), rankingType)
            dialog.show()
        } else if(selectedTab == 1) {
            getMainActivity().combatController.showQuestionDialog()
        }
    }

    private fun hideLoading(pos: Int) {
        pages[pos].view?.findViewById<ProgressBar>(ViewIds.X1)?.visibility = View.INVISIBLE
    }

    /**
     * Shows the spinner only when itemCount is exactly 1.
     */
    private fun showLoading(pos: Int) {
        // The spinner is only shown when the list is empty (only the message row), so a refresh
        // over existing data keeps the old rows visible instead of covering them.
        if(pages[pos].adapter?.itemCount == 1) {
            pages[pos].view?.findViewById<ProgressBar>(ViewIds.X1)?.visibility = View.VISIBLE
        }
    }

    /**
     * rankingType is passed on as bindRanking's pos, so it is compared with the page's mode. Only
     * the exact status "SUCCESS" binds data, and every other status goes to onLoadFailed. pos
     * indexes pages with no bounds check, so it must be 0 to 3.
     */
    @Throws(Exception::class)
    fun onRankingResult(pos: Int, result: RankingResult, rankingType: Int) {
        Log.d("Ranking Fragment", "process ranking result, position = $pos, result status = ${result.status}, ranking class = $rankingType")

        when(result.status) {
            "SUCCESS" -> pages[pos].bindRanking(getMainActivity(), rankingType, result.leaders, result.higher_ranked_user, result.current_user, result.last_update_time)
            else -> onLoadFailed(pos)
        }
    }

    /**
     * Passes the current selectedTab, not the page's stored mode.
     */
    private fun onLoadFailed(pos: Int) {
        pages[pos].adapter?.updateState(selectedTab)
    }

    override fun onResume() {
        Log.d("Ranking Fragment", "on resume")
        super.onResume()

        refreshCurrentPage()
    }

    /**
     * Each time the fragment becomes visible, it reloads and records another view. Hiding it does
     * nothing extra.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        Log.d("Ranking Fragment", "on hidden changed, hidden = $hidden")
        super.onHiddenChanged(hidden)
        if(!hidden) {
            refreshCurrentPage()
            logRankingView()
        }
    }

    /**
     * Applies selectedTab as the visible page's mode, then fetches. Nothing happens before the
     * view or pager exists. For example, on pager item 2 with the second mode tab, it calls
     * pages[2].setPosition(1) and fetches position 2, type 10, mode 1.
     */
    private fun refreshCurrentPage() {
        view?.findViewById<ViewPager>(ViewIds.za)?.let {
            val pos = it.currentItem
            pages[pos].setPosition(selectedTab)
            refreshDataFromServer(pos)
        }
    }

    /**
     * Scans pages from 0 to 3 and returns the first challengeable player any adapter offers. It
     * returns null if no adapter has one or no pages are built yet.
     */
    fun findFirstPlayer() : RankingResult.Player? {
        if(pages.isEmpty()) {
            return null
        }

        for(page in pages) {
            val player = page.adapter?.pickChallengeablePlayer()
            if(player != null) {
                return player
            }
        }

        return null
    }

    /**
     * Listener for the k2 mode bar. Switching tabs redraws both tabs and reloads the visible page
     * in the new mode.
     */
    inner class TabSelectionListener: TabLayout.OnTabSelectedListener {
        override fun onTabReselected(tab: TabLayout.Tab) {}

        override fun onTabUnselected(tab: TabLayout.Tab) {
            updateTabView(tab)
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            updateTabView(tab)

            // selectedTab must change before the refresh, so the page picks up the new mode.
            selectedTab = tab.position
            refreshCurrentPage()

            // Opening the second mode tab marks the combat ranking as seen and asks the activity
            // to update its red dot.
            if(tab.position == 1) {
                AppPrefs.setHasSeenCombatRank(getMainActivity(), true)
                getMainActivity().updateRankingRedDot()
            }
        }
    }

    /**
     * Both bars share this method. The old custom view is dropped first, so a fresh one is
     * inflated from Z when the tab is selected and from Y otherwise.
     */
    private fun updateTabView(tab: TabLayout.Tab?) {
        if(tab == null) {
            return
        }
        tab.setCustomView(null)

        tab.setCustomView(if(tab.isSelected) LayoutIds.Z else LayoutIds.Y)

        // The title comes from whichever bar owns the tab: page titles on l2, and B2 or C2 on k2.
        tab.customView?.findViewById<TextView>(ViewIds.v3)?.text = when(tab.parent) {
            view?.findViewById<TabLayout>(ViewIds.l2) -> pages[tab.position].getTitle(getMainActivity())
            view?.findViewById<TabLayout>(ViewIds.k2) -> getString(when(tab.position) {
                0 -> StringIds.B2
                else -> StringIds.C2
            })
            else -> ""
        }

        // The red dot is hidden by default. It shows only on k2's second tab until the combat
        // ranking has been seen.
        val redDot = tab.customView?.findViewById<ImageView>(ViewIds.M0)
        redDot?.visibility = View.INVISIBLE
        if(tab.parent == view?.findViewById<TabLayout>(ViewIds.k2)
                && tab.position == 1
                && !AppPrefs.hasSeenCombatRank(getMainActivity())) {
            redDot?.visibility = View.VISIBLE
        }

        (tab.customView?.parent as? LinearLayout)?.setPadding(0, 0, 0, 0)
    }

    /**
     * The listener is registered before the two tabs are added, so selection events from those
     * tabs reach it. Returns early if the view has no k2 bar.
     */
    private fun setupTabLayout() {
        val tabLayout = view?.findViewById<TabLayout>(ViewIds.k2) ?: return

        tabLayout.addOnTabSelectedListener(TabSelectionListener())

        tabLayout.addTab(tabLayout.newTab())
        tabLayout.addTab(tabLayout.newTab())

        for(i in 0 until tabLayout.tabCount) {
            updateTabView(tabLayout.getTabAt(i))
        }
    }

    /**
     * setupWithViewPager builds one tab per pager page, so the pages and pager adapter must
     * already exist.
     */
    private fun setupViewPagerTabs() {
        // setup tab layout with viewpager
        val tabLayout = view?.findViewById<TabLayout>(ViewIds.l2) ?: return
        tabLayout.setupWithViewPager(view?.findViewById(ViewIds.za))
        tabLayout.addOnTabSelectedListener(TabClickListener())

        // refresh each tab's custom view
        for(i in 0 until tabLayout.tabCount) {
            updateTabView(tabLayout.getTabAt(i))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    /**
     * Only inflates the root. Pages are built in onActivityCreated because they need requireView.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Log.d("Ranking Fragment", "on create view")
        val view = inflater.inflate(LayoutIds.U, container, false)
        return view
    }

    /**
     * The order matters. Pages come first, then the pager adapter over them, then the l2 tabs
     * created from the pager, and finally the k2 mode bar.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("Ranking Fragment", "on activity created")

        logRankingView()
        initAllPages()
        setupViewPager()
        setupViewPagerTabs()
        setupTabLayout()

        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Runs on creation and on every unhide, and each run logs one event.
     */
    private fun logRankingView() {
        AppPrefs.setHasViewedRankingFragment(getMainActivity(), true)
        getMainActivity().logEvent("see_ranking_fragment", Bundle())
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        Log.d("Ranking Fragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Listener for the l2 bar. It keeps the pager on the clicked page, reloads it and logs the
     * position and page type.
     */
    inner class TabClickListener : TabLayout.OnTabSelectedListener {

        override fun onTabReselected(tab: TabLayout.Tab) {

            Log.d("Ranking Fragment", "on tab reselected, title = ${tab.text}")
        }

        override fun onTabSelected(tab: TabLayout.Tab) {
            view?.findViewById<ViewPager>(ViewIds.za)?.setCurrentItem(tab.position)
            updateTabView(tab)
            refreshCurrentPage()

            // log manual click tab ranking page
            val bundle = Bundle()
            bundle.putInt("position", tab.position)
            bundle.putInt("type", pages[tab.position].type)
            getMainActivity().logEvent("click_tab_ranking", bundle)
        }

        override fun onTabUnselected(tab: TabLayout.Tab) {
            Log.d("Ranking Fragment", "on tab unselected, title = ${tab.text}")
            updateTabView(tab)
        }
    }

    /**
     * Shares pages with the pager adapter. requireView throws if the view is absent.
     */
    private fun setupViewPager() {
        Log.d("Ranking Fragment", "init view pager")

        pagerAdapter = MainPagerAdapter(getMainActivity(), pages)
        requireView().findViewById<ViewPager>(ViewIds.za).adapter = pagerAdapter
    }

    private fun initAllPages() {
        for(i in 0 until pageCount) {
            initPageData(i)
        }
    }

    /**
     * Out-of-range indexes are ignored. Index 0 to 3 maps to type 0, 1, 10 or 11. The page is
     * appended, so pages[i] matches index only when this is called once per index in ascending
     * order.
     */
    private fun initPageData(index: Int) {
        Log.d("Ranking Fragment", "init page data, position = $index")

        if(index < 0 || index >= pageCount) {
            return
        }

        val page = RankingPage()
        page.type = when(index) {
            0 -> 0
            1 -> 1
            2 -> 10
            else -> 11
        }
        // The adapter is set before createView so the page's list gets wired to it.
        page.adapter = RankingAdapter(getMainActivity())
        page.createView(getMainActivity(), requireView().findViewById(ViewIds.za))

        pages.add(page)
    }

    /**
     * Ignores positions outside the pages range. It passes fetchRanking loading, done and failure
     * callbacks bound to this position, along with the position, type and current mode.
     */
    private fun refreshDataFromServer(position: Int) {
        if(position < 0 || position >= pageCount) {
            return
        }

        Log.d("Ranking Fragment", "refresh data from server, position = $position, type = ${pages[position].type}")

        RankingGetDataControl.fetchRanking(
                getMainActivity(),
                { showLoading(position) },
                { hideLoading(position) },
                { onLoadFailed(position) },
                position, pages[position].type, selectedTab)
    }
}
