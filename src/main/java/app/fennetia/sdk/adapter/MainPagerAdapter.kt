/*
 * Pages prebuilt views from RankingPage objects in a ViewPager. instantiateItem adds the page's
 * existing view to the container and returns that view as the page key, so isViewFromObject
 * matches by identity. destroyItem removes the view again. Titles come from each page.
 */
package app.fennetia.sdk.adapter

import android.view.View
import android.view.ViewGroup

import androidx.viewpager.widget.PagerAdapter

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.quiz.RankingFragment

import java.util.ArrayList

class MainPagerAdapter(
    private val activity: MainPageV4Activity,
    private val pageList: ArrayList<RankingFragment.RankingPage>
) : PagerAdapter() {

    override fun getPageTitle(position: Int): String {
        return pageList[position].getTitle(activity)
    }

    override fun isViewFromObject(view: View, obj: Any): Boolean {
        return obj === view
    }

    override fun getCount(): Int {
        return pageList.size
    }

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        // The view is reused, not inflated here. It must already be set when the pager asks for
        // the page, or the !! throws a NullPointerException.
        val view: View = pageList[position].view!!
        container.addView(view)
        return view
    }

    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }
}
