package app.fennetia.sdk.games

import android.content.Context
import android.os.Bundle
import android.util.Log
import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.buildUtmParams
import app.fennetia.sdk.isAppInstalled
import app.fennetia.sdk.launchApp
import app.fennetia.sdk.dialog.GameDialog
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.result.Game
import java.util.concurrent.TimeUnit

object DeviceInfo {

    private const val TAG = "app.fennetia.sdk.p0.a"

    var gameList = ArrayList<Game>()

    var currentGame: Game? = null

    /**
     * The promotion rules that the login and register requests read (has_install_gc).
     */
    @JvmField
    val promoRules = this

    fun hasInstallGc(context: Context): Boolean = context.isGcInstalled()

    /**
     * The game center token takes priority; the campaign name is used only when the medium names
     * an in-app games ad or a game upgrade.
     */
    private fun utmSource(context: Context): String {
        if (AppPrefs.getToken(context).isNotEmpty()) {
            return AppPrefs.getToken(context)
        }
        if (AppPrefs.getMediumName(context).contains("InAppAd_Games")) {
            return AppPrefs.getCampaignName(context)
        }
        if (AppPrefs.getMediumName(context).contains("Upgrade_Game")) {
            return AppPrefs.getCampaignName(context)
        }
        // Already URL-encoded, so it can go straight into the UTM parameters.
        return "not%20set"
    }

    private fun randomGame(): Game? {
        return gameList.randomOrNull()
    }

    private fun pickGame(context: Context): Game? {
        // 記録されている場合、そのゲームを推薦する
        currentGame?.let {
            return it
        }

        // Prefer games that are neither installed nor recommended today.
        // If there is none, pick any game from the list.
        val gameList2 = gameList.filter { game ->
            !ViewUtils.isPackageInstalled(context, game.packageName)
                    && !AppPrefs.isRecommendedToday(context, game.packageName)
        }

        // Falls back to any game when every candidate is installed or already recommended today;
        // null only when gameList is empty.
        return gameList2.randomOrNull() ?: randomGame()
    }

    private fun buildGameDialog(context: Context, game: Game): GameDialog {
        // An installed game gets the install-game dialog; otherwise the other-games dialog carries
        // the quiz UTM campaign.
        return if (ViewUtils.isPackageInstalled(context, game.packageName)) {
            GameDialogFactory.createInstallGameDialog(
                context = context,
                packageName = game.packageName,
                installGameName = game.appName,
                installImageResource = game.bannerRes,
                installImageUrl = game.bannerUrl
            )
        } else {
            GameDialogFactory.createInstallOtherGamesDialog(
                context = context,
                packageName = game.packageName,
                installGameName = game.appName,
                installImageResource = game.bannerRes,
                installImageUrl = game.bannerUrl,
                utmCampaign = gamesQuizUtm(context)
            )
        }
    }

    fun showRecommendedGame(context: Context): Boolean {
        Log.d(TAG, "Recommend games from list = $gameList")
        val game = pickGame(context)
        Log.d(TAG, "Recommended game = $game")

        if (game == null) {
            Log.e(
                TAG,
                "Can't recommend any games because no games are found. gameList might be empty."
            )
            return false
        }

        // Timestamps are written before the dialog shows, so the game counts as recommended today
        // on the next pick even if the dialog is dismissed.
        AppPrefs.setRecommendedGamesTimestamp(
            context,
            game.packageName,
            System.currentTimeMillis()
        )
        AppPrefs.setRecommendOtherGamesTimestamp(context, System.currentTimeMillis())

        val dialog = buildGameDialog(context, game)
        dialog.show()
        return true
    }

    fun organicUtm(context: Context?): String {
        return buildUtmParams(
            medium = "InAppAd_GameOrganic",
            campaign = AppPrefs.getUsername(context)
        )
    }

    fun gamesQuizUtm(context: Context): String {
        return buildUtmParams(
            medium = "InAppAd_Games_Quiz",
            campaign = utmSource(context)
        )
    }

    fun upgradeGameUtm(context: Context): String {
        return buildUtmParams(
            medium = "Upgrade_Game",
            campaign = utmSource(context)
        )
    }

    /**
     * Returns an empty package name for apps that are neither quiz variant, so isGcInstalled
     * checks an empty name.
     */
    fun Context.gcPackageName(): String {
        return when {
            AppPrefs.isAnyQuizApp(this) -> "app.member.center.jp"
            AppPrefs.isLuckyQuizUsApp(this) -> "app.member.center.us"
            else -> ""
        }
    }

    fun Context.isGcInstalled(): Boolean {
        return isAppInstalled(gcPackageName())
    }

    /**
     * An installed GC always means normal frequency; otherwise an organic medium or an empty
     * source means low frequency.
     */
    fun shouldApplyLowAdFrequency(context: Context): Boolean {
        // Check whether GC has been installed.
        // If GC is installed, we should not apply low ad frequency.
        if (context.isGcInstalled()) {
            // Found GC has been installed.
            Log.d(
                "AdFrequency",
                "Should apply normal ad frequency because the user has installed GC."
            )
            return false
        }

        // Check utm medium is organic.
        val isOrganic = AppPrefs.getMediumName(context) == "organic"
        if (isOrganic) {
            Log.d("AdFrequency", "Should apply low ad frequency because utm medium is organic.")
            return true
        }

        // Check utm source is empty.
        val isUtmSourceEmpty = AppPrefs.getSourceName(context).isEmpty()
        if (isUtmSourceEmpty) {
            Log.d("AdFrequency", "Should apply low ad frequency because utm source is empty.")
            return true
        }

        Log.d("AdFrequency", "Apply normal ad frequency.")
        return false
    }

    /**
     * Debug mode skips every check below, including whether GC is already installed.
     */
    fun shouldShowGcPromoteDialog(context: Context): Boolean {
        // Debug Mode.
        if (ViewUtils.isDebuggable(context)) {
            Log.d(TAG, "Show GcPromoteDialog because this is debug mode")
            return true
        }

        // 1. 登録から1日経過しているか
        // 2. GC がインストールされていない
        // 3. 最後に GC プロモートダイアログが表示してから3日経過しているか

        // Check whether GC has been installed.
        // If GC is installed, we should not show the dialog.
        if (context.isGcInstalled()) {
            // Found GC has been installed.
            Log.d(
                TAG,
                "Not show GcPromoteDialog because the user has installed GC already."
            )
            return false
        }

        val registerTime = AppPrefs.getTimeSinceRegister(context)
        val oneDayInMillis = TimeUnit.DAYS.toMillis(1L)
        // getTimeSinceRegister is compared as elapsed milliseconds; below 86,400,000 the dialog is
        // held back.
        if (registerTime < oneDayInMillis) {
            Log.d(
                TAG,
                "Not show GcPromoteDialog because the user registered not more than one day."
            )
            return false
        }

        val timeGcPromote = AppPrefs.getTimeSinceGcPromoteDialog(context)
        val threeDaysInMillis = TimeUnit.DAYS.toMillis(3L)
        // Below 259,200,000 ms since the last showing, the dialog stays hidden.
        if (timeGcPromote < threeDaysInMillis) {
            Log.d(
                TAG,
                "Not show GcPromoteDialog because it was shown in the past 3 days."
            )
            return false
        }

        return true
    }

    fun openTransferAccount(context: Context, targetPackageName: String) {
        val bundle = Bundle()
        // Passes the game center token so the target app can take over the account.
        bundle.putString("transfer_account", AppPrefs.getToken(context))
        context.launchApp(targetPackageName, bundle)
    }

    // Wait until the dialog is closed.
    // It returns true if a dialog was shown.
    // It returns false if a dialog was not shown.
    // This function decides whether a dialog will be shown with NO user interaction.
    suspend fun waitGcPromoteDialogOrNot(context: Context): Boolean {
        if (!shouldShowGcPromoteDialog(context)) {
            // Should not show GcPromoteDialog logically.
            return false
        }
        val gcPromoteDialog = GameDialogFactory.createGcPromoteDialog(context)
        // Suspends until the dialog closes, so callers resume only after the user has dismissed
        // it.
        gcPromoteDialog.showAndAwait()
        // Whether the user transferred or canceled is not known here,
        // so return true because a dialog has been shown.
        return true
    }
}
