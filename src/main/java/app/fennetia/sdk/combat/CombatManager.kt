/*
 * Coordinates the friend-battle feature for the main page activity, turning server results for the
 * friend list and for finished battles into stored prefs, adapter data and dialogs, and opening
 * the battle question fragment. processFriendList caches the entry counts and the question total
 * that showQuestionDialog needs, so the rules dialog can only appear after a successful
 * friend-list result. combatStarted and pendingInvitation act as one-shot latches: the first
 * blocks repeat battle starts until clearCombatStarted is called, and showPendingInvitation
 * consumes the second.
 */
package app.fennetia.sdk.combat

import android.os.Bundle
import android.util.Log
import android.widget.Toast
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.adapter.CombatAdapter
import app.fennetia.sdk.control.CombatGetResultControl
import app.fennetia.sdk.control.GetFriendListControl
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.ProgressDialogs
import app.fennetia.sdk.quiz.CombatQuestionFragment
import app.fennetia.sdk.result.CombatData
import app.fennetia.sdk.result.CombatResult
import app.fennetia.sdk.result.GetFriendListResult
import app.fennetia.sdk.result.UserRegisterV4Result

class CombatManager(mActivity: MainPageV4Activity) {

    private val activity = mActivity
    /**
     * Holds both the active battle list and the other-friend list; showChallengeDialog picks a
     * random friend battle from it.
     */
    val friendAdapter = CombatAdapter(mActivity)
    /**
     * Set by the first startCombat call and cleared only by clearCombatStarted; while it is true,
     * later start requests are ignored.
     */
    private var combatStarted = false
    private var pendingInvitation: UserRegisterV4Result.QuizBean.CombatInvitation? = null
    /**
     * These three counters keep their values from the last successful friend-list result and stay
     * 0 until one arrives.
     */
    private var participateEntries = 0
    private var winnerEntries = 0
    private var totalQuestionNum = 0

    /**
     * Writes coin, gem and dollar from a successful battle result through the AppPrefs setters,
     * before any result dialog is built.
     */
    private fun applyQuizRewards(quizBean: CombatResult.QuizBean) {
        AppPrefs.setQuizCoin(activity, quizBean.coin)
        AppPrefs.setQuizGem(activity, quizBean.gem)
        AppPrefs.setQuizDollar(activity, quizBean.dollar)
    }

    private fun fetchCombatResult(combatId: Int) {
        // The progress dialog is shown and dismissed through the Task callbacks passed to the
        // control, whereas refreshFriendList passes null for both and runs without one.
        val progress = ProgressDialogs.createProgressDialog(activity)
        val onCall = Task { progress.show() }
        val onFinished = Task { progress.dismiss() }
        CombatGetResultControl.start(activity, activity.retrofit, onCall, onFinished, combatId)
    }

    private fun startCombat(friendId: Int, combatId: Int, friendNickname: String) {
        Log.d(TAG, "start combat, friend id = $friendId, combat id = $combatId")
        if (combatStarted) {
            return
        }
        combatStarted = true
        activity.setFragment(CombatQuestionFragment.newInstance(friendId, combatId, friendNickname))
    }

    fun clearCombatStarted() {
        combatStarted = false
    }

    // Shows the combat rules dialog unless it has been shown before
    fun startPendingCombatIfAny() {
        if (AppPrefs.hasShownCombatRules(activity)) {
            return
        }
        // showQuestionDialog returns early without setting the shown flag when totalQuestionNum is
        // 0, so a call made before any friend list has arrived leaves the rules to be shown by a
        // later call.
        showQuestionDialog()
    }

    fun setPendingInvitation(invite: UserRegisterV4Result.QuizBean.CombatInvitation?) {
        pendingInvitation = invite
    }

    fun showPendingInvitation(): Boolean {
        val invite = pendingInvitation ?: return false
        // The invitation is cleared before the dialog is built, so it is offered only once,
        // whether showOrQueueDialog shows it or queues it. The method returns false only when
        // nothing was pending.
        pendingInvitation = null
        val dialog = DialogFactory.createCombatNotifyDialog(
            activity,
            invite.friend_nickname,
            invite.currentRemainTime.toLong(),
            invite.winnerTotalEntries,
            invite.participate_entries
        )
        return activity.lifeController.showOrQueueDialog(dialog)
    }

    fun showQuestionDialog(): Boolean {
        if (totalQuestionNum == 0) {
            return false
        }
        // The flag is recorded only on the path that really shows the dialog, so a zero question
        // total never marks the rules as seen.
        AppPrefs.setHasShownCombatRules(activity, true)
        DialogFactory2.createCombatRuleDialog(activity, totalQuestionNum, participateEntries, winnerEntries).show()
        return true
    }

    fun showAddFriendDialog() {
        DialogFactory2.createAddFriendDialog(activity).show()
    }

    fun showChallengeDialog(): Boolean {
        // A friend who already has a battle is preferred. Otherwise the first ranking player is
        // challenged with combat id 0, and false is returned when neither exists.
        val friend = friendAdapter.getRandomFriendCombat()
        if (friend != null) {
            DialogFactory2.createChallengePlayerDialog(
                activity,
                friend.friend_nickname,
                friend.friend_id,
                friend.combat_id,
                friend.consume_chances
            ).show()
            return true
        }
        val player = activity.rankingFragment.findFirstPlayer()
        if (player != null) {
            DialogFactory2.createChallengePlayerDialog(
                activity,
                player.nickname,
                player.user_id,
                0,
                player.consume_chances
            ).show()
            return true
        }
        return false
    }

    fun shareCombatInvite() {
        // The message depends on the app type, and the last branch shares only the bare user code.
        // That code is read from prefs, where processFriendList stores it on success.
        val shareText = if (AppPrefs.isAnyQuizApp(activity)) {
            "クイズ一騎討ちを一緒に遊ぼう〜\nID: ${AppPrefs.getCombatUserCode(activity)}\n友達追加よろしくお願いします\n#クイズ \nhttps://share-jp.example/invite"
        } else if (AppPrefs.isLuckyQuizUsApp(activity)) {
            "Install LuckyQuiz & add my ID: ${AppPrefs.getCombatUserCode(activity)}\nLet's start a quiz battle to see who is smarter😏\nhttps://share-en.example/invite"
        } else {
            AppPrefs.getCombatUserCode(activity)
        }
        activity.shareText(shareText)
        activity.logEvent("share_combat_id", Bundle())
    }

    fun processFriendList(result: GetFriendListResult) {
        Log.d(TAG, "process get friend list result, result status = ${result.status}")
        if (result.status == RES_SUCCESS) {
            // Lists and counters are updated before startPendingCombatIfAny runs, because it reads
            // totalQuestionNum through showQuestionDialog.
            AppPrefs.setCombatUserCode(activity, result.user_code)
            activity.combatController.updateCombatLists(
                result.combat_list, result.other_friend_list
            )
            participateEntries = result.participate_entries
            winnerEntries = result.winner_entries
            totalQuestionNum = result.total_question_num
            startPendingCombatIfAny()
        }
    }

    fun processCombatResult(result: CombatResult) {
        Log.d(TAG, "process combat result, result status = ${result.status}")
        if (result.status == RES_SUCCESS) {
            // Rewards are stored for every successful result, whether or not a final_result is
            // present.
            applyQuizRewards(result.quiz)
            val finalResult = result.final_result
            // When final_result is null, only an awaiting dialog naming the friend is shown, and
            // the friend list is not reloaded.
            if (finalResult != null) {
                val dialog = DialogFactory.createCombatResultDialog(
                    activity,
                    finalResult.is_winner,
                    finalResult.user_correct_num,
                    finalResult.user_using_time.toInt(),
                    finalResult.user_entries,
                    finalResult.friend_nickname,
                    finalResult.friend_correct_num,
                    finalResult.friend_using_time.toInt(),
                    finalResult.friend_entries,
                    finalResult.combat_leaderboard.date,
                    finalResult.combat_leaderboard.score_current,
                    finalResult.combat_leaderboard.score_diff,
                    finalResult.combat_leaderboard.rank_current,
                    finalResult.combat_leaderboard.rank_diff
                )
                dialog.show()

                // The friend list is reloaded from the server only after a finished battle's
                // result dialog has been shown.
                refreshFriendList()
            } else {
                DialogFactory2.createAwaitingDialog(activity, result.friend_nickname).show()
            }
        } else {
            // Any status other than the exact "SUCCESS" string only shows a toast, leaving rewards
            // and dialogs untouched.
            Toast.makeText(activity, activity.getString(StringIds.stop_answer_error), Toast.LENGTH_SHORT).show()
        }
    }

    fun refreshFriendList() {
        Log.d(TAG, "refresh friend list from server")
        GetFriendListControl.start(activity, activity.retrofit, null, null)
    }

    fun tryStartCombat(friendId: Int, combatId: Int, checkLife: Boolean, friendNickname: String) {
        // With checkLife false, the chance check is skipped. With checkLife true and 0 chances,
        // the no-lives dialog is shown and startCombat is never reached.
        if (checkLife && AppPrefs.getQuizAvailableChances(activity) <= 0) {
            activity.showNoLivesDialog()
        } else {
            startCombat(friendId, combatId, friendNickname)
        }
    }

    fun showCombatResult(combatId: Int) {
        Log.d(TAG, "show combat result, combat id = $combatId")
        fetchCombatResult(combatId)
    }

    fun updateCombatLists(combatList: ArrayList<CombatData>, otherFriendList: ArrayList<CombatData>) {
        Log.d(TAG, "update combat lists")
        // Replaces the adapter's data with both lists in a single call.
        friendAdapter.setData(combatList, otherFriendList)
    }

    private companion object {
        const val TAG = "CombatManager"
        const val RES_SUCCESS = "SUCCESS"
    }

}
