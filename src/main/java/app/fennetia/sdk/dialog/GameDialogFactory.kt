package app.fennetia.sdk.dialog

import android.content.Context
import app.fennetia.sdk.AppPrefs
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
        setPositiveTextRes(R.string.dialog_open_game)
        setPositiveAction {
            setPositiveResult()
            context.launchApp(packageName)
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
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
        setPositiveTextRes(R.string.dialog_install_game)
        setPositiveAction {
            setPositiveResult()
            context.openInStore(packageName, utmCampaign)
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
    }

    /**
     * Promotes the game center app; showing it restarts the three-day wait.
     */
    @JvmStatic
    fun createGcPromoteDialog(context: Context): GameDialog = GameDialog(context).apply {
        setTag("GcPromoteDialog")
        AppPrefs.setGcPromoteDialogTimeStamp(context, System.currentTimeMillis())
        setTitle(R.string.dialog_gc_promote_title)
        setMessageRes(R.string.dialog_gc_promote_message)
        setPositiveTextRes(R.string.dialog_install_game)
        setPositiveAction {
            setPositiveResult()
            context.openAppOrStore(context.gcPackageName(), referrer = DeviceInfo.gamesQuizUtm(context))
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
    }

    /**
     * Asks to watch a rewarded video rather than wait blockDuration ms: positive watches it,
     * negative keeps waiting, and the wait's end closes the dialog with the custom result.
     */
    @JvmStatic
    fun createSkipWaitDialog(context: Context, blockDuration: Long): GameDialog = GameDialog(context).apply {
        setTag("SkipWaitDialog")
        setTitle(R.string.dialog_skip_wait_title)
        setMessage(context.getString(R.string.dialog_skip_wait_message, blockDuration / 1000))
        setPositiveTextRes(R.string.dialog_skip_wait_watch)
        setPositiveAction {
            setPositiveResult()
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
        getScope().launch {
            delay(blockDuration)
            setCustomResult()
            dismiss()
        }
    }

    /**
     * The service of this game ends: the user's gems move to the target game at gemsMultiplier;
     * positive opens the target game with the account.
     */
    @JvmStatic
    fun createEndServiceDialog(
        context: Context,
        gameName: String,
        gemsMultiplier: Float,
        targetPackageName: String,
        deviceId: String?
    ): GameDialog = GameDialog(context).apply {
        setTag("EndServiceDialog")
        setTitle(R.string.dialog_end_service_title)
        setMessage(context.getString(R.string.dialog_end_service_message, gameName, gemsMultiplier, deviceId))
        setPositiveTextRes(R.string.dialog_open_game)
        setPositiveAction {
            setPositiveResult()
            DeviceInfo.openTransferAccount(context, targetPackageName)
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
    }

    /**
     * Tells the user that the data of this game moves to the target game.
     */
    @JvmStatic
    fun createInformTransferDialog(
        context: Context,
        gameName: String,
        targetPackageName: String,
        deviceId: String?
    ): GameDialog = GameDialog(context).apply {
        setTag("InformTransferDialog")
        setTitle(R.string.dialog_inform_transfer_title)
        setMessage(context.getString(R.string.dialog_inform_transfer_message, gameName, deviceId))
        setPositiveTextRes(R.string.dialog_open_game)
        setPositiveAction {
            setPositiveResult()
            DeviceInfo.openTransferAccount(context, targetPackageName)
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
    }

    /**
     * The updated game is installed: asks to move this game's data there.
     */
    @JvmStatic
    fun createDataMigrationWebDialog(context: Context, targetPackageName: String): GameDialog = GameDialog(context).apply {
        setTag("DataMigrationDialog")
        setTitle(R.string.dialog_data_migration_title)
        setMessageRes(R.string.dialog_data_migration_message)
        setPositiveTextRes(R.string.dialog_open_game)
        setPositiveAction {
            setPositiveResult()
            DeviceInfo.openTransferAccount(context, targetPackageName)
            dismiss()
        }
        setNegativeTextRes(R.string.dialog_later)
        setNegativeAction {
            setNegativeResult()
            dismiss()
        }
    }

    /**
     * The data of the previous game arrived in this one.
     */
    @JvmStatic
    fun createMigrationDoneDialog(context: Context): GameDialog = GameDialog(context).apply {
        setTag("MigrationDoneDialog")
        setTitle(R.string.dialog_migration_done_title)
        setMessageRes(R.string.dialog_migration_done_message)
        setPositiveTextRes(R.string.ok)
        setPositiveAction {
            setPositiveResult()
            dismiss()
        }
    }
}
