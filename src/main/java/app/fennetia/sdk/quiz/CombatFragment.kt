/*
 * Shows the combat screen: a friend list from the activity's combat controller, and a bottom bar
 * with a start button. The bar slides away while the content scrolls down and comes back on upward
 * flings or at the top. The bar stays invisible until its background image loads. After that,
 * animState gates the show and hide animations so each runs only on a real change of state.
 * Opening or re-showing the screen refreshes the friend list.
 */
package app.fennetia.sdk.quiz

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.fennetia.sdk.DrawableRes2
import app.fennetia.sdk.LayoutRes
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewIds
import app.fennetia.sdk.ViewUtils
import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

class CombatFragment : Fragment() {
    private val mainActivity: MainPageV4Activity by lazy { activity as MainPageV4Activity }

    /**
     * The state moves from 0 to 1 only in the image load callback. After that, animateHide and
     * animateShow switch it between 1 and 2; nothing sets it back to 0.
     */
    private var animState = 0 // 0: background not loaded yet, 1: bar hidden, 2: bar shown

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        Log.d("CombatFragment", "on create view")
        return inflater.inflate(LayoutRes.fragmentCombat, container, false)
    }

    /**
     * Viewing this screen clears the new-combat state: the flag is reset and the badge is
     * refreshed so it disappears.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        Log.d("CombatFragment", "on activity created")
        super.onActivityCreated(savedInstanceState)
        // The friend list is refreshed here on first display; onHiddenChanged handles later
        // re-shows.
        mainActivity.combatController.refreshFriendList()
        AppPrefs.setHasViewedCombatFragment(mainActivity, true)
        mainActivity.logEvent("see_combat_fragment", Bundle())
        AppPrefs.setHasNewCombats(mainActivity, false)
        mainActivity.homeFragment.updateCombatBanner()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        Log.d("CombatFragment", "on view created")
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        loadBackground()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        Log.d("CombatFragment", "on hidden changed")
        // Only the change to visible refreshes the list; hiding does nothing.
        if (!hidden) {
            mainActivity.combatController.refreshFriendList()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private fun loadBackground() {
        // The bar starts fully transparent so it is not seen before its background arrives;
        // animateShow later fades it in.
        requireView().findViewById<ConstraintLayout>(ViewIds.combatBottomBar)?.alpha = 0f
        Picasso.get().load(DrawableRes2.combatBottomBarBackground).centerInside().fit().into(
            requireView().findViewById<ImageView>(ViewIds.combatBottomBarImage),
            object : Callback {
                override fun onSuccess() {
                    // Setting 1 first lets showBar get past the guard in animateShow, which
                    // returns while the state is 0.
                    animState = 1
                    showBar()

                    // The start button gets its listener only after a successful load. If loading
                    // fails, the button never responds and the bar stays hidden.
                    ViewUtils.setDebouncedClickListener(view?.findViewById<ConstraintLayout>(ViewIds.combatStartButton)) {
                        mainActivity.combatController.showChallengeDialog()
                    }
                }

                override fun onError(e: Exception?) {}
            })
    }

    private fun setupRecyclerView() {
        requireView().findViewById<RecyclerView>(ViewIds.combatRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(mainActivity)

            adapter = mainActivity.combatController.friendAdapter
        }

        requireView().findViewById<RecyclerView>(ViewIds.combatRecyclerView)?.addOnScrollListener(
            object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(
                    recyclerView: RecyclerView,
                    newState: Int
                ) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(-1) is false when the list is at its top, so any scroll
                    // state change there brings the bar back.
                    if (!recyclerView.canScrollVertically(-1)) {
                        showBar()
                    }
                }

                override fun onScrolled(
                    recyclerView: RecyclerView,
                    dx: Int,
                    dy: Int
                ) {
                    super.onScrolled(recyclerView, dx, dy)
                    // A negative dy while settling (an upward fling) shows the bar. Any downward
                    // movement of 1 pixel or more hides it, and a dy of 0 changes nothing.
                    if (dy <= -1 && recyclerView.scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                        showBar()
                    } else if (dy >= 1) {
                        hideBar()
                    }
                }
            })
    }

    private fun hideBar() {
        animateHide()

    }

    private fun showBar() {
        animateShow()
    }

    private fun animateShow() {
        if (animState == 0) {
            return
        }

        // When the bar is already shown, returning here avoids restarting the fade from alpha 0.
        if (animState == 2) {
            return
        }

        animState = 2

        val animatorSet = AnimatorSet()

        // Both properties animate together: alpha goes from 0 to 1 while the bar rises from 200
        // pixels below its place. animateHide plays the reverse.
        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.combatBottomBar), "alpha", 0f, 1f),
            ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.combatBottomBar), "translationY", 200f, 0f)
        )

        animatorSet.start()
    }

    private fun animateHide() {
        if (animState == 0) {
            return
        }

        // When the bar is already hidden, a stream of downward onScrolled calls triggers only one
        // hide animation.
        if (animState == 1) {
            return
        }

        animState = 1

        val animatorSet = AnimatorSet()

        animatorSet.playTogether(
            ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.combatBottomBar), "alpha", 1f, 0f),
            ObjectAnimator.ofFloat(view?.findViewById<ConstraintLayout>(ViewIds.combatBottomBar), "translationY", 0f, 200f)
        )

        animatorSet.start()
    }
}
