/*
 * Holds one promotion code taken from the login result and carries it through display, submission
 * and reward. applyPromotionCode fills the fields, and showPromotionDialog builds the dialog and
 * hands it to showOrQueueDialog. submitPromotionCode sends the code and its id.
 * onPromotionCodeResult stores the reward, closes the dialog and calls resetState. Showing and
 * submitting both do nothing unless available is true.
 */
package app.fennetia.sdk.combat

import android.widget.Toast
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.control.PromotionCodeEnterControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.QuizDialogs
import app.fennetia.sdk.dialog.ScaleDialog
import app.fennetia.sdk.result.LoginRegisterConnectResult
import app.fennetia.sdk.result.PromotionCodeEnterResult

/**
 * 管理從load結果到submit結果的流程
 */
class PromotionCodeManager(private val mActivity: MainPageV4Activity) {

    private var promotionDialog: ScaleDialog? = null

    private var available: Boolean = false
    private var promotionCode: String = ""
    private var availableCodeId: Int = 1
    private var gem: Int = 0
    private var dollar: Float = 0f

    /**
     * Clearing available makes later showPromotionDialog and submitPromotionCode calls return
     * early. The individual fragment's button list is reloaded after the fields are cleared.
     */
    private fun resetState() {
        available = false
        promotionCode = ""
        availableCodeId = 0
        gem = 0
        dollar = 0f
        mActivity.individualFragment.reloadButtonList()
    }

    fun isAvailable(): Boolean = available

    fun onPromotionCodeResult(result: PromotionCodeEnterResult) {
        // Only status "SUCCESS" grants the reward. A null or any other status shows the failure
        // toast and keeps the code state.
        if (result.status != null && result.status == "SUCCESS") {
            // 增加獎勵值
            AppPrefs.setQuizGem(mActivity, result.user_items.gem)
            AppPrefs.setQuizDollar(mActivity, result.user_items.dollar)

            // 關閉後再跳轉至Quiz頁
            promotionDialog?.setOnDismissListener {
                mActivity.switchToQuizTab()
                mActivity.homeFragment.refreshAfterUpdate(newBalance = true, newLevel = true)
                promotionDialog = null
            }

            // 關閉dialog
            promotionDialog?.dismissWithAnimation()

            // 清除狀態
            resetState()
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.request_failed), Toast.LENGTH_SHORT).show()
        }
    }

    fun submitPromotionCode(callback: Task?, errorCallback: Task?) {
        // An unavailable code returns without starting the request or calling either callback.
        if(!isAvailable()) {
            return
        }

        PromotionCodeEnterControl.start(
            mActivity, mActivity.retrofit, callback, errorCallback, promotionCode, availableCodeId
        )
    }

    fun showPromotionDialog(): Boolean {
        if (!isAvailable()) {
            return false
        }

        // The dialog is kept in promotionDialog so onPromotionCodeResult can close it later.
        promotionDialog = QuizDialogs.createPromoCodeDialog(mActivity, promotionCode, gem, dollar)
        return mActivity.lifeController.showOrQueueDialog(promotionDialog)
    }

    fun applyPromotionCode(code: LoginRegisterConnectResult.PromotionCode?) {
        if (code == null) {
            return
        }

        // A non-null code overwrites every field, so a code reported as unavailable also clears
        // availability.
        available = code.available
        promotionCode = code.promotion_code
        availableCodeId = code.available_code_id
        gem = code.earnings.gem
        dollar = code.earnings.dollar
    }

}
