/*
 * Keeps the user's mail list and works through it one mail at a time. showNextMail opens a dialog
 * for the first entry. On a successful read, onReadMailResult stores the returned balances,
 * refreshes the home views, removes that first entry and opens the next. The home fragment's
 * mailbox view is refreshed whenever the list changes.
 */
package app.fennetia.sdk.combat

import android.os.Bundle
import android.widget.Toast
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.result.ReadMailResult
import app.fennetia.sdk.result.UserRegisterV4Result

class MailListManager(private val mActivity: MainPageV4Activity) {

    private var mailList: ArrayList<UserRegisterV4Result.QuizBean.MailBean> = ArrayList()

    private fun removeFirstMailAndRefresh() {
        // remove current mail
        if (mailList.isNotEmpty()) {
            // The head of the list is the mail shown by showNextMail, so removing index 0 drops
            // the one just read. An empty list only refreshes the view.
            mailList.removeAt(0)
        }
        mActivity.homeFragment.updateMailBoxView()
    }

    private fun grantMailReward(result: ReadMailResult) {
        // 增加獎勵值
        AppPrefs.setQuizCoin(mActivity, result.coin)
        AppPrefs.setQuizGem(mActivity, result.gem)
        AppPrefs.setQuizDollar(mActivity, result.dollar)
    }

    fun getMailCount(): Int {
        return mailList.size
    }

    fun onReadMailResult(result: ReadMailResult, index: Int) {
        if (result.status == "SUCCESS") {
            // Index 0 is logged as a normal reward letter, and any other index as a contest
            // letter.
            if (index == 0) {
                mActivity.logEvent("get_reward_letter_normal", Bundle())
            } else {
                mActivity.logEvent("get_reward_letter_contest", Bundle())
            }

            // 更新本地的金額
            grantMailReward(result)
            mActivity.switchToQuizTab()

            // 重新 UI刷新本機金豆點與信件枚數
            mActivity.homeFragment.refreshAfterUpdate(newBalance = true, newLevel = true)
            removeFirstMailAndRefresh()
            // The entry is removed before showNextMail, so each success opens the following mail
            // until the list is empty. A non-SUCCESS status leaves the mail in place.
            showNextMail()
        } else {
            Toast.makeText(mActivity, R.string.request_failed, Toast.LENGTH_SHORT).show()
        }
    }

    fun showNextMail(): Boolean {
        if (mailList.isNotEmpty()) {
            DialogFactory.createMailDialog(mActivity, mailList[0]).show()
            return true
        }
        return false
    }

    fun setMailList(mailList: ArrayList<UserRegisterV4Result.QuizBean.MailBean>) {
        if (mailList.isNotEmpty()) {
            mailList.size
            this.mailList.size
        }

        // This keeps the caller's list object itself, not a copy, so later changes by either side
        // are shared.
        this.mailList = mailList
        mActivity.homeFragment.updateMailBoxView()
    }
}
