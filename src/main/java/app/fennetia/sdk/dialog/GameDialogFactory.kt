package app.fennetia.sdk.dialog

import android.content.Context
import android.os.Bundle
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.R
import app.fennetia.sdk.games.DeviceInfo
import app.fennetia.sdk.games.DeviceInfo.gcPackageName
import app.fennetia.sdk.launchApp
import app.fennetia.sdk.openAppOrStore
import app.fennetia.sdk.openInStore
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Builds the GameDialogs that the screens show; each button sets the dialog's result before it
 * closes, so showAndAwait() returns what the user pressed.
 */
object GameDialogFactory {

    /**
     * A recommended game that is installed already: offers to open it.
     */
    @JvmStatic
    fun createInstallGameDialog(
        context: Context,
        packageName: String,
        installGameName: String,
        installImageResource: Int,
        installImageUrl: String?
    ): GameDialog = GameDialog(context).apply {
        setTag("InstallGameDialog")
        setTitleText(context.getString(R.string.dialog_install_game_title, installGameName))
        loadImage(installImageResource)
        positiveButton(R.string.dialog_open_game) { context.launchApp(packageName) }
        negativeButton(R.string.dialog_later)
    }

    /**
     * A recommended game that is not installed: offers its store page, with the UTM campaign as
     * the install referrer.
     */
    @JvmStatic
    fun createInstallOtherGamesDialog(
        context: Context,
        packageName: String,
        installGameName: String,
        installImageResource: Int,
        installImageUrl: String?,
        utmCampaign: String
    ): GameDialog = GameDialog(context).apply {
        setTag("InstallOtherGamesDialog")
        setTitleText(context.getString(R.string.dialog_install_game_title, installGameName))
        loadImage(installImageResource)
        // utmCampaign goes to the store page as the referrer for this install.
        positiveButton(R.string.dialog_install_game) { context.openInStore(packageName, utmCampaign) }
        negativeButton(R.string.dialog_later)
    }

    /**
     * Promotes the game center app; showing it restarts the three-day wait.
     */
    @JvmStatic
    fun createGcPromoteDialog(context: Context): GameDialog = GameDialog(context).apply {
        setTag("GcPromoteDialog")
        // The timestamp is written as soon as the dialog is built, before it is shown or answered.
        AppPrefs.setGcPromoteDialogTimeStamp(context, System.currentTimeMillis())
        setTitle(R.string.dialog_gc_promote_title)
        setMessageRes(R.string.dialog_gc_promote_message)
        // The referrer is the games-quiz UTM from DeviceInfo, not a campaign passed in by the
        // caller.
        positiveButton(R.string.dialog_install_game) { context.openAppOrStore(context.gcPackageName(), referrer = DeviceInfo.gamesQuizUtm(context)) }
        negativeButton(R.string.dialog_later)
    }

    /**
     * Asks to watch a rewarded video rather than wait blockDuration ms: positive watches it,
     * negative keeps waiting, and the wait's end closes the dialog with the custom result.
     */
    @JvmStatic
    fun createSkipWaitDialog(context: Context, blockDuration: Long): GameDialog = GameDialog(context).apply {
        setTag("SkipWaitDialog")
        setTitle(R.string.dialog_skip_wait_title)
        // The message shows whole seconds, rounded down: a blockDuration of 90500 ms shows as 90.
        setMessage(context.getString(R.string.dialog_skip_wait_message, blockDuration / 1000))
        positiveButton(R.string.dialog_skip_wait_watch)
        negativeButton(R.string.dialog_later)
        // The wait runs in the dialog's own scope. Both buttons set their own result before they
        // dismiss.
        getScope().launch {
            delay(blockDuration)
            // The result is set before dismiss() so that whoever awaits the dialog sees the custom
            // result.
            setCustomResult()
            dismiss()
        }
    }

    /**
     * The reward of an answer in gems mode.
     */
    @JvmStatic
    fun create(context: Context, reward: Int): GameDialog = GameDialog(context).apply {
        setTag("RewardDialog")
        setTitleText(context.getString(R.string.dialog_reward_title, reward))
        loadImage(R.drawable.g_earned)
        positiveButton(R.string.dialog_ok)
    }

    /**
     * The free energy that the hint gives.
     */
    @JvmStatic
    fun createFreeEnergyDialog(context: Context, energy: Int): GameDialog = GameDialog(context).apply {
        setTag("FreeEnergyDialog")
        setTitle(R.string.dialog_free_energy_title)
        setMessage(context.getString(R.string.dialog_free_energy_message, energy))
        positiveButton(R.string.dialog_ok)
    }

    /**
     * Offers a rewarded video (type 3) that takes the ads off the next questions.
     */
    @JvmStatic
    fun createAdsFreeVideoDialog(activity: MainPageV4Activity, questionCount: Int): GameDialog =
        GameDialog(activity).apply {
            setTag("AdsFreeVideoDialog")
            // Of the dialogs built here, only this one turns analytics on.
            setAnalyticsEnabled(true)
            setMessage(activity.getString(R.string.dialog_ads_free_video_message, questionCount))
            positiveButton(R.string.dialog_watch_video) { activity.watchRewardedVideo(3) }
            negativeButton(R.string.dialog_later)
        }

    /**
     * This app's service ends: its gems move, multiplied, to the target game, which opens with
     * the account token (or its store page); the user's id is shown for support.
     */
    @JvmStatic
    fun createEndServiceDialog(
        context: Context,
        gameName: String,
        gemsMultiplier: Float,
        targetPackageName: String,
        userId: String?
    ): GameDialog = GameDialog(context).apply {
        setTag("EndServiceDialog")
        setTitle(R.string.dialog_end_service_title)
        // userId may be null and is passed to the format unchanged. gemsMultiplier is formatted as
        // a Float.
        setMessage(context.getString(R.string.dialog_end_service_message, gameName, gemsMultiplier, userId))
        // No negative button is set, unlike the transfer notice and migration dialogs.
        positiveButton(R.string.dialog_transfer) { openTransfer(context, targetPackageName) }
    }

    /**
     * Tells that the game moves to the target game; the user may transfer now or later.
     */
    @JvmStatic
    fun createInformTransferDialog(
        context: Context,
        gameName: String,
        targetPackageName: String,
        userId: String?
    ): GameDialog = GameDialog(context).apply {
        setTag("InformTransferDialog")
        setMessage(context.getString(R.string.dialog_inform_transfer_message, gameName, userId))
        positiveButton(R.string.dialog_transfer) { openTransfer(context, targetPackageName) }
        negativeButton(R.string.dialog_later)
    }

    /**
     * Asks whether to move the old data to the updated game.
     */
    @JvmStatic
    fun createDataMigrationWebDialog(context: Context, targetPackageName: String): GameDialog =
        GameDialog(context).apply {
            setTag("DataMigrationDialog")
            setMessageRes(R.string.dialog_data_migration_message)
            positiveButton(R.string.dialog_transfer) { openTransfer(context, targetPackageName) }
            negativeButton(R.string.dialog_later)
        }

    /**
     * The data of the old game arrived here.
     */
    @JvmStatic
    fun createMigrationDoneDialog(context: Context): GameDialog = GameDialog(context).apply {
        setTag("MigrationDoneDialog")
        setMessageRes(R.string.dialog_migration_done_message)
        positiveButton(R.string.dialog_ok)
    }

    /**
     * The lucky wheel's result; with addOn the user may spin again (positive), else only close.
     */
    @JvmStatic
    fun createSpinWheelDialog(context: Context, itemWon: Int, addOn: Boolean): GameDialog =
        GameDialog(context).apply {
            setTag("SpinWheelDialog")
            setTitleText(context.getString(R.string.dialog_reward_title, itemWon))
            if (addOn) {
                // Without addOn there is no positive button, so the buttons can only give the
                // negative result.
                positiveButton(R.string.dialog_spin_again)
            }
            negativeButton(R.string.dialog_close)
        }

    /**
     * A challenge level left part-way: start it again from its first question, or go on with it.
     */
    @JvmStatic
    fun createRetryDialog(activity: MainPageV4Activity, levelId: Int): GameDialog = GameDialog(activity).apply {
        setTag("RetryDialog")
        setTitle(R.string.retry_title)
        setMessage(activity.getString(R.string.retry_message))
        // Restart starts the level again from its first question; continue goes on with it by id.
        positiveButton(R.string.dialog_restart) { activity.homeFragment.restartLevel(levelId) }
        negativeButton(R.string.dialog_continue) { activity.homeFragment.startLevelById(levelId) }
    }

    /**
     * A challenge level that the server introduces with its own text and button text: the button
     * starts the level.
     */
    @JvmStatic
    fun createIaaDialog(activity: MainPageV4Activity, levelId: Int, message: String, buttonText: String?): GameDialog =
        GameDialog(activity).apply {
            setTag("IaaDialog")
            setMessage(message)
            positiveButton(R.string.dialog_ok) { activity.homeFragment.startLevelById(levelId) }
            // This runs after positiveButton, so the server's text is applied last. A null
            // buttonText keeps the OK text.
            buttonText?.let { setPositiveText(it) }
        }

    /**
     * Hands the account token to the target package in a bundle under "transfer_account".
     * openAppOrStore opens the app, or its store page.
     */
    private fun openTransfer(context: Context, targetPackageName: String) {
        val bundle = Bundle()
        bundle.putString("transfer_account", AppPrefs.getToken(context))
        context.openAppOrStore(targetPackageName, bundle)
    }

    /** A button that sets the positive result, runs the action and closes the dialog. */
    private fun GameDialog.positiveButton(textRes: Int, action: () -> Unit = {}) {
        setPositiveTextRes(textRes)
        setPositiveAction {
            // The result is set before the action runs and the dialog closes, so the awaiting
            // caller sees it on dismissal.
            setPositiveResult()
            action()
            dismiss()
        }
    }

    /** A button that sets the negative result, runs the action and closes the dialog. */
    private fun GameDialog.negativeButton(textRes: Int, action: () -> Unit = {}) {
        setNegativeTextRes(textRes)
        setNegativeAction {
            // The order matches the positive button: result, then action, then dismiss.
            setNegativeResult()
            action()
            dismiss()
        }
    }
}
