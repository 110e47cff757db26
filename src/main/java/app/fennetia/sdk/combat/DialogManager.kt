/*
 * Runs the chain of dialogs that follows login, and holds back dialogs requested while the
 * activity is paused. onLoginRegister works through a fixed priority order in the activity's
 * lifecycleScope. The transfer prompt can end the run, and two suspend steps come before the
 * transfer-inform step. The later steps are nested in dismiss callbacks, and the chain stops at
 * the first one that reports a dialog shown. Steps that go through showOrQueueDialog push into
 * dialogQueue while the activity is paused, and the queued dialogs appear only when onResume is
 * called.
 */
package app.fennetia.sdk.combat

import android.app.Dialog
import android.util.Log
import androidx.lifecycle.lifecycleScope
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.isAppInstalled
import app.fennetia.sdk.games.DeviceInfo
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.GameDialogFactory
import kotlinx.coroutines.launch
import java.util.Date
import java.util.LinkedList
import java.util.Queue

class DialogManager(private val mActivity: MainPageV4Activity) {

    // 在Activity暫停的時候發生了要Show的Dialog會暫時存Queue，然後在onResume時顯示
    private val dialogQueue: Queue<Dialog> = LinkedList()

    /**
     * 通知結束服務
     */
    private suspend fun waitNotifyEndServiceOrNot(): Boolean {
        val targetPackageName = AppPrefs.getTargetPackageName(mActivity)
        if (targetPackageName == null) {
            Log.d(TAG, "Don't show EndServiceNotificationDialog because there's no target package.")
            return false
        }

        val gemsMultiplier = AppPrefs.getGemsMultiplier(mActivity)
        // The dialog appears only for a multiplier in [0, 1): 0.5 shows it, while 1.0 or -0.2 skip
        // it. showTransferInformDialog needs exactly 1f, so at most one of the two dialogs appears
        // in a run.
        if (gemsMultiplier >= 1f || gemsMultiplier < 0f) {
            Log.d(TAG, "Not notify end service because gemsMultiplier($gemsMultiplier) not in [0, 1)")
            return false
        }

        val gameName = mActivity.getString(R.string.app_name)
        val dialog = GameDialogFactory.createEndServiceDialog(
            mActivity, gameName, gemsMultiplier, targetPackageName, ViewUtils.getAndroidId(mActivity)
        )
        // This is called from a suspend function, so onLoginRegister reaches the transfer-inform
        // step only after this call returns.
        dialog.showAndAwait()
        return true
    }

    /**
     * 通知將移轉到V4或V5
     */
    private fun showTransferInformDialog(onComplete: () -> Unit) {
        // Every early exit still calls onComplete, because the rest of the login chain is nested
        // inside that callback.
        val targetPackageName = AppPrefs.getTargetPackageName(mActivity)
        if (targetPackageName == null) {
            onComplete()
            return
        }

        val multiplier = AppPrefs.getGemsMultiplier(mActivity)
        if (multiplier != 1f) {
            Log.d(TAG, "Not inform transfer to V4 or V5 because the gemsMultiplier($multiplier) != 1f")
            onComplete()
            return
        }

        val gameName = mActivity.getString(R.string.app_name)
        val dialog = GameDialogFactory.createInformTransferDialog(
            mActivity, gameName, targetPackageName, ViewUtils.getAndroidId(mActivity)
        )
        // onComplete waits for dismissal, so the upgrade-success step and all later steps wait
        // until this dialog closes.
        dialog.setOnDismissListener { onComplete() }
        // This is shown directly rather than through showOrQueueDialog, so it is never held in
        // dialogQueue.
        dialog.show()
    }

    /**
     * 詢問使用者要不要將以前的資料轉移至更新後的遊戲
     *
     * @return 有沒有顯示Dialog
     */
    private fun showAskToTransferDialog(): Boolean {
        if (AppPrefs.isFreeOrLiteQuizApp(mActivity)) {
            Log.d(TAG, "Don't show AskToTransferToV4V5Dialog because this is already a V4 V5 game.")
            return false
        }

        val targetPackageName = AppPrefs.getTargetPackageName(mActivity)
        if (targetPackageName == null) {
            Log.d(TAG, "Don't show AskToTransferToV4V5Dialog because there is no target package.")
            return false
        }

        if (!mActivity.isAppInstalled(targetPackageName, 783)) {
            Log.d(TAG, "Don't show AskToTransferToV4V5Dialog because target package is not installed in the phone or version is not enough")
            return false
        }

        // Returning true makes onLoginRegister stop, so no later dialog in the chain appears in
        // this run.
        GameDialogFactory.createDataMigrationWebDialog(mActivity, targetPackageName).show()
        return true
    }

    /**
     * 連續登入領獎
     * @return 有沒有顯示Dialog
     */
    private fun tryShowContinuousLoginBonus(): Boolean {
        // 今天已登入過
        if (mActivity.isLoginToday) {
            return false
        }

        // 判斷雲端有沒有要把連續簽到獎勵功能關起來
        val enable = AppPrefs.getRemoteConfigIntWithDefault(mActivity, "enable_continuous_login_bonus", 0)
        if (enable != 1) {
            return false
        }

        // 連續登入已完成
        if (AppPrefs.isQuizContinueLoginCompleted(mActivity)) {
            return false
        }

        // 顯示領獎闔頁
        val dialog = DialogFactory.createRewardCalendarDialog(mActivity, false)
        return showOrQueueDialog(dialog)
    }

    /**
     * 讓使用者看Helper推薦給他的遊戲
     * @return 有沒有顯示Dialog
     */
    private fun tryShowHelpersLetter(): Boolean {
        // 只需要顯示一次
        val hasShown = AppPrefs.getHelpersLetterHasShown(mActivity)
        if (hasShown) {
            return false
        }

        // 只在時間戳記後五小時內顯示
        val now = Date().time
        // 18,000,000 ms is five hours. A timestamp four hours old gives 14,400,000 and passes,
        // while one six hours old gives 21,600,000 and returns false.
        if (now - AppPrefs.getHelpersLetterTimeStamp(mActivity) >= 18000000L) {
            return false
        }

        // 將HelperLetterHasShown存起來，這樣下次再打開APP就不會顯示了
        AppPrefs.setHelpersLetterHasShown(mActivity, true)
        val dialog = DialogFactory2.createImageDialog(mActivity)
        // Dismissal restarts onLoginRegister from the top. The flag is already stored, so this
        // step then returns false and the chain goes on to the newbie invite and later steps.
        dialog.setOnDismissListener { onLoginRegister() }
        return showOrQueueDialog(dialog)
    }

    /**
     * 顯示轉盤
     *
     * @return 有沒有顯示轉盤
     */
    private fun tryShowStartupReward(): Boolean {
        // 每日轉盤次數用完且還有剩餘次數
        if (mActivity.rewardedWheelCountDaily <= 0 && mActivity.rewardedWheelLeft > 0) {
            // For example, a daily count of 0 with 2 wheels left opens the wheel, while any
            // positive daily count skips it.
            mActivity.showLuckyWheel()
            return true
        }

        return false
    }

    /**
     * 顯示邀請幫手的Dialog
     * @return 有沒有顯示Dialog
     */
    fun tryShowNewbieInvite(): Boolean {
        Log.d(TAG, "show newbie invite dialog")

        // 已經玩過新手關了
        if (AppPrefs.isQuizHasFinishNewbieQuiz(mActivity)) {
            return false
        }

        // 不是在進行邀請闖關實驗
        if (AppPrefs.getNewbieEnterTestGroup(mActivity) != 1) {
            return false
        }

        // 沒有assign或沒跟server要資料
        if (!mActivity.homeFragment.isReady) {
            return false
        }

        // When both app checks are true, the second factory's dialog replaces the first. If the
        // lucky-quiz branch finds no levelsBean or event, the earlier value or null stays, and
        // showOrQueueDialog returns false for null.
        var dialog: Dialog? = null
        if (AppPrefs.isAnyQuizApp(mActivity)) {
            dialog = DialogFactory.createNewbieInviteDialog(mActivity)
        }
        if (AppPrefs.isLuckyQuizUsApp(mActivity)) {
            val levelsBean = mActivity.homeFragment.levelsBean
            if (levelsBean != null) {
                val event = levelsBean.event
                if (event != null) {
                    val total = event.total
                    dialog = DialogFactory2.createNewbieInviteDialog(mActivity, total)
                }
            }
        }
        return showOrQueueDialog(dialog)
    }

    private fun tryShowUpgradeSuccess(onComplete: () -> Unit) {
        // 不是V4或V5的遊戲直接跳過
        if (!AppPrefs.isFreeOrLiteQuizApp(mActivity) && !ViewUtils.isV4V5App(mActivity)) {
            Log.d(TAG, "Not show upgrade success because this is not V4 or V5 app. packageName(${mActivity.packageName})")
            onComplete()
            return
        }

        // 如果沒有在更新版本的話，就不用顯示
        if (!AppPrefs.isUpgradeSuccess(mActivity)) {
            Log.d(TAG, "Not show upgrade success because upgradeSuccess is false")
            onComplete()
            return
        }

        // 只需要在每次從舊版到新版出現一次即可
        if (AppPrefs.getShowUpgradeSuccessTimes(mActivity) > 0) {
            Log.d(TAG, "Not show upgrade success because showUpgradeSuccessTimes(${AppPrefs.getShowUpgradeSuccessTimes(mActivity)}) > 0")
            onComplete()
            return
        }

        val dialog = GameDialogFactory.createMigrationDoneDialog(mActivity)
        // The counter is raised only when the dialog is actually shown, so the > 0 check above
        // skips it on later runs.
        dialog.setOnShowListener {
            AppPrefs.addShowUpgradeSuccessTimes(mActivity, 1)
        }
        dialog.setOnDismissListener {
            dialog.playDismissAnimation()
            onComplete()
        }

        dialog.show()
    }

    /**
     * 登入登入後要處理的東西
     */
    fun onLoginRegister() = mActivity.lifecycleScope.launch {
        // Activity結束中就不顯示任何對話框
        if (mActivity.isFinishing) {
            Log.d(TAG, "Not show any dialog after login. The activity is finishing")
            return@launch
        }

        // 詢問有沒有要移轉到有更新的APP
        if (showAskToTransferDialog()) {
            return@launch
        }

        // Game Center推廣Dialog（關閉後才繼續）
        DeviceInfo.waitGcPromoteDialogOrNot(mActivity)

        // 通知結束服務
        waitNotifyEndServiceOrNot()

        // 通知資料將移轉至更新後的APP
        showTransferInformDialog {
            tryShowUpgradeSuccess {
                // From here each step returns from the callback once it reports a dialog shown or
                // pending. At most one of them acts per run, and their order sets the priority.
                mActivity.homeFragment.refreshViewsDependOnUser()

                // 如果要從推播直接進入關卡就不顯示
                if (AppPrefs.getEnterLevelsFromPush(mActivity)) {
                    return@tryShowUpgradeSuccess
                }

                // 幫手有一封信
                if (tryShowHelpersLetter()) {
                    return@tryShowUpgradeSuccess
                }

                // 顯示新手邀請幫手的Dialog
                if (tryShowNewbieInvite()) {
                    return@tryShowUpgradeSuccess
                }

                // 促銷碼
                if (mActivity.promotionController.showPromotionDialog()) {
                    return@tryShowUpgradeSuccess
                }

                // 是否有聯盟任務
                if (mActivity.combatController.showPendingInvitation()) {
                    return@tryShowUpgradeSuccess
                }

                // 轉盤
                if (mActivity.wheelController.isWheelPending()) {
                    return@tryShowUpgradeSuccess
                }

                // 是否要顯示轉盤
                if (tryShowStartupReward()) {
                    return@tryShowUpgradeSuccess
                }

                // 連續登入獎勵
                tryShowContinuousLoginBonus()
            }
        }
    }

    fun onResume() {
        Log.d(TAG, "on resume, dialogs count = " + dialogQueue.size)

        // All held dialogs are shown back to back in the order they were queued.
        while(!dialogQueue.isEmpty()) {
            val dialog = dialogQueue.remove()
            dialog.show()
        }
    }

    /** Whether showOrQueueDialog would show the dialog now (not finishing, not paused). */
    fun canShow(dialog: Dialog?): Boolean = dialog != null && !mActivity.isFinishing && !mActivity.isPaused

    /**
     * 有時候dialog show在pause後不行，因此只能等onResume在show
     */
    fun showOrQueueDialog(dialog: Dialog?): Boolean {
        Log.d(TAG, "show dialog, is paused ?= ${mActivity.isPaused}, is finishing ?= ${mActivity.isFinishing}")

        // Activity結束中就不顯示
        if (mActivity.isFinishing) {
            return false
        }

        // 沒有dialog時直接拒絕
        if (dialog == null) {
            return false
        }

        // Returns true whether the dialog is shown or queued, so callers treat a queued dialog as
        // shown.
        if (mActivity.isPaused) {
            dialogQueue.add(dialog)
        } else  {
            dialog.show()
        }
        return true
    }

    companion object {

        private const val TAG = "DialogManager"

    }

}
