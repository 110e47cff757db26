/*
 * Reports whether a rewarded video may be offered: showing one must be permitted, the app check or
 * a debuggable build must pass, a treasure must be completed, and the activity's life controller
 * must allow its notify dialog.
 */
package app.fennetia.sdk.combat

import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.dialog.DialogFactory

class RvAvailabilityChecker(private val activity: MainPageV4Activity) {

    fun isRvAvailable(): Boolean {
        if (!MainPageV4Activity.canShowRewardedVideo(activity)) return false
        if (!AppPrefs.isLuckyQuizUsApp(activity) && !ViewUtils.isDebuggable(activity)) return false

        val completedIndex = activity.getCompletedTreasureIndex()
        if (completedIndex == -1) return false

        val dialog = DialogFactory.createOpenTreasureNotifyDialog(activity, completedIndex)
        return activity.lifeController.canShow(dialog)
    }
}
