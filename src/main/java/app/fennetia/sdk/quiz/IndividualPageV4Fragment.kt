/*
 * Builds a profile and settings screen: a vertical menu of MenuItem2 rows, a header with nickname,
 * avatar and cover image, a copyable username, and a Twitter connect button that is shown only in
 * debuggable builds. loadButtons builds the full item list from AppPrefs and activity state, and
 * rebuildButtonList turns the visible items into rows with dividers. reloadButtonList runs both,
 * and it runs again when the fragment is shown or a Twitter connection succeeds. Network calls go
 * through control classes that get this fragment, the shared retrofit and show/dismiss tasks for a
 * progress dialog. The activity, retrofit and analytics fields are set in onCreate or attach, and
 * handlers that use them depend on that.
 */
package app.fennetia.sdk.quiz

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import app.fennetia.sdk.AppPrefs
import app.fennetia.sdk.ColorIds
import app.fennetia.sdk.DrawableIds
import app.fennetia.sdk.MainPageV4Activity
import app.fennetia.sdk.StringIds
import app.fennetia.sdk.ViewUtils
import app.fennetia.sdk.loadImageResource
import app.fennetia.sdk.loadImageUrl
import app.fennetia.sdk.binding.FragmentIndividualPageBinding
import app.fennetia.sdk.control.AvailableThemeControl
import app.fennetia.sdk.control.RetrofitProvider
import app.fennetia.sdk.control.Task
import app.fennetia.sdk.control.UserGetBasicInformationV2Control
import app.fennetia.sdk.control.UserSetBasicInformationControl
import app.fennetia.sdk.control.UserTwitterConnectV4Control
import app.fennetia.sdk.dialog.DialogFactory
import app.fennetia.sdk.dialog.DialogFactory2
import app.fennetia.sdk.dialog.GameDialogFactory
import app.fennetia.sdk.dialog.ProgressDialogs
import app.fennetia.sdk.dialog.QuizDialogs
import app.fennetia.sdk.listitem.MenuItem2
import app.fennetia.sdk.combat.EventLogManager
import app.fennetia.sdk.games.DeviceInfo
import app.fennetia.sdk.result.AvailableThemeResult
import app.fennetia.sdk.result.UserGetBasicInformationResult
import app.fennetia.sdk.result.UserSetBasicInformationResult
import app.fennetia.sdk.result.UserTwitterConnectV4Result
import app.fennetia.sdk.shower.ShowerView

import com.google.firebase.analytics.FirebaseAnalytics
import com.twitter.sdk.android.core.Callback
import com.twitter.sdk.android.core.DefaultLogger
import com.twitter.sdk.android.core.Result
import com.twitter.sdk.android.core.Twitter
import com.twitter.sdk.android.core.TwitterAuthConfig
import com.twitter.sdk.android.core.TwitterAuthToken
import com.twitter.sdk.android.core.TwitterConfig
import com.twitter.sdk.android.core.TwitterException
import com.twitter.sdk.android.core.TwitterSession

import java.util.Random

import kotlinx.coroutines.launch

import retrofit2.Retrofit

class IndividualPageV4Fragment : Fragment() {
    /**
     * Host activity, taken from getActivity() in onCreate or passed to attach; most AppPrefs reads
     * and menu actions use it, and with the safe calls they do nothing while it is null.
     */
    private var activity: MainPageV4Activity? = null
    /**
     * API client shared by the basic-information, theme and Twitter controls; it is rebuilt on
     * every onCreate or attach call.
     */
    private var retrofit: Retrofit? = null
    private var analytics: FirebaseAnalytics? = null
    private var binding: FragmentIndividualPageBinding? = null

    /**
     * Full menu model, hidden entries included; loadButtons replaces it and rebuildButtonList
     * reads it.
     */
    private var items = arrayListOf<MenuItem2>()

    /**
     * lifecycleScope uses Dispatchers.Main.immediate, so when this is called on the main thread
     * the body, which never suspends, finishes before launch returns. That is why reloadButtonList
     * and onActivityCreated can call rebuildButtonList right after it.
     */
    private fun loadButtons() = lifecycleScope.launch {
        // With no context the old list is kept and nothing is rebuilt.
        val context = this@IndividualPageV4Fragment.context ?: return@launch
        // Visibility flags are read once here, so a change in prefs or remote config shows only
        // after the next reloadButtonList.
        items = arrayListOf(
            MenuItem2(
                context,
                DrawableIds.ic_promo_code,
                getString(StringIds.promo_code),
                activity?.promotionController?.isAvailable() ?: false,
                true,
            ) {
                // If promotionController is null, the fourth argument above is false and the click
                // does nothing.
                activity?.promotionController?.showPromotionDialog()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                getString(StringIds.continue_login_button),
                AppPrefs.getRemoteConfigIntWithDefault(
                    activity,
                    "enable_continuous_login_bonus",
                    0
                ) == 1,
            ) {
                // Only a remote config value of exactly 1 counts; a missing key gives the default
                // 0, so this entry is hidden by default.
                DialogFactory.createRewardCalendarDialog(activity, false).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_basic_information,
                getString(StringIds.basic_information),
                true,
            ) {
                analytics?.logEvent("click_tab_account_nickname", Bundle())
                // Shows a progress dialog while the control loads the user's basic information.
                fetchBasicInformation()
            },
            MenuItem2(
                context,
                if (AppPrefs.isSoundOn(activity)) {
                    DrawableIds.ic_sound_on
                } else {
                    DrawableIds.ic_sound_off
                },
                getString(
                    if (AppPrefs.isSoundOn(activity)) {
                        StringIds.sound_on
                    } else {
                        StringIds.sound_off
                    }
                ),
                true,
                true,
            ) { button ->
                AppPrefs.toggleSound(activity)
                // After the toggle the home fragment and the current fragment are both told to
                // adjust; only the three fragment types below get a sound-specific call, and any
                // other current fragment gets none.
                activity?.homeFragment?.handleReturn()
                // Give current fragment a chance to update itself:
                val fragment = activity?.currentFragment
                if (fragment is ContestFragment) {
                    fragment.resumeAudio()
                } else if (fragment is CombatQuestionFragment) {
                    fragment.updateMusic()
                } else if (fragment is SpinWheelFragment) {
                    fragment.cleanupSounds()
                }
                // The setting is read again after the toggle, so icon and text show the new state;
                // for example, a toggle from on gives ic_sound_off and sound_off.
                button.setIcon(
                    if (AppPrefs.isSoundOn(activity)) {
                        DrawableIds.ic_sound_on
                    } else {
                        DrawableIds.ic_sound_off
                    },
                    true
                )
                button.setDescription(
                    getString(
                        if (AppPrefs.isSoundOn(activity)) {
                            StringIds.sound_on
                        } else {
                            StringIds.sound_off
                        }
                    )
                )
            },
            MenuItem2(
                context,
                DrawableIds.ic_give_us_star,
                getString(StringIds.give_us_star),
                AppPrefs.shouldShowFiveStarsButton(activity)
            ) {
                analytics?.logEvent("click_tab_account_comment", Bundle())
                // This entry is built only when `shouldShowFiveStarsButton` is true at build time.
                QuizDialogs.factory.createTrackedDialog(context).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_contest_history,
                getString(StringIds.contest_history),
                (AppPrefs.isAnyQuizApp(activity) || AppPrefs.isLuckyQuizUsApp(activity)) && (activity?.contest != null)
            ) {
                // Navigation goes through the host activity, so this does nothing if activity is
                // null.
                activity?.setFragment(ContestHistoryListFragment())
            },
            MenuItem2(
                context,
                DrawableIds.ic_cash_out_history,
                getString(StringIds.cash_out_history),
                (AppPrefs.isAnyQuizApp(activity) || AppPrefs.isLuckyQuizUsApp(activity)),
                true,
            ) {
                activity?.setFragment(CashOutHistoryFragment())
            },
            MenuItem2(
                context,
                DrawableIds.ic_contact_us,
                getString(StringIds.contact_us),
                true,
            ) {
                analytics?.logEvent("click_tab_account_feedback", Bundle())
                // Passes this fragment to the dialog, which can then call back into it, such as
                // sendSupportEmail.
                DialogFactory2.createLogoutDialog(activity, this@IndividualPageV4Fragment).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_change_theme,
                getString(StringIds.change_theme),
                false,
            ) {
                analytics?.logEvent("click_tab_account_theme", Bundle())
                // Not reached from the menu while its visible flag is false, because
                // `rebuildButtonList` skips hidden items. If it is enabled, `retrofit` must be
                // set by `onCreate` or `attach`, or `!!` throws.
                AvailableThemeControl.start(
                    this@IndividualPageV4Fragment,
                    retrofit!!,
                    null,
                    null,
                )
            },
            MenuItem2(
                context,
                DrawableIds.ic_privacy_policy,
                getString(StringIds.privacy_policy_button),
                true
            ) {
                // ActivityNotFoundException means no installed app can view the URL; the user gets
                // a toast and the exception is logged with the original message attached.
                try {
                    val privacyPolicyUrl = AppPrefs.getPrivacyPolicyUrl(context)
                    val viewIntent = Intent(Intent.ACTION_VIEW, Uri.parse(privacyPolicyUrl))
                    startActivity(viewIntent)
                } catch (throwable: ActivityNotFoundException) {
                    Toast.makeText(context, StringIds.privacy_policy_open_failed, Toast.LENGTH_SHORT).show()
                    ViewUtils.logException(
                        ActivityNotFoundException(
                            "Click privacy button." +
                                    "${throwable.message}"
                        )
                    )
                } finally {
                    // Runs in finally, so the click is logged whether or not a browser opened.
                    EventLogManager.logPrivacyPolicyClick(context)
                }
            },
            // Debug entries, only shown in debug mode
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_KENKEN_SHOWER_SUCCESS_DIALOG",
                ViewUtils.isDebuggable(context)
            ) {
                // Debug-only entries are built in every build but get no row unless
                // ViewUtils.isDebuggable returns true.
                ShowerView.createProgressDialog(context, 1000, null).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_KENKEN_SHOWER_SUCCESS_DIALOG_NO_BONUS",
                ViewUtils.isDebuggable(context)
            ) {
                ShowerView.createProgressDialog(context, -1, null).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_RECOMMEND_OTHER_GAME",
                ViewUtils.isDebuggable(context)
            ) {
                DeviceInfo.showRecommendedGame(context)
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_NO_ENERGY_INSTALL_OTHER_GAMES_DIALOG",
                ViewUtils.isDebuggable(context)
            ) {
                // `random()` throws on an empty list, so `gameList` must hold at least one
                // entry here.
                val installInfo = DeviceInfo.gameList.random()
                // The dialog gets the picked game's package, name and banner, plus a link from
                // DeviceInfo.gamesQuizUtm.
                val directUrl = DeviceInfo.gamesQuizUtm(context)
                GameDialogFactory.createInstallOtherGamesDialog(
                    context,
                    installInfo.packageName,
                    installInfo.appName,
                    installInfo.bannerRes,
                    installInfo.bannerUrl,
                    directUrl,
                ).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_ADS_FREE_VIDEO_DIALOG_0",
                ViewUtils.isDebuggable(context)
            ) {
                DialogFactory.createAdsFreeVideoDialog(activity, 20).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_ADS_FREE_VIDEO_DIALOG_1",
                ViewUtils.isDebuggable(context)
            ) {
                // Unlike the entry above, this one uses activity!!, so it throws if the activity
                // is null.
                GameDialogFactory.createAdsFreeVideoDialog(activity!!, 20).show()
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_GC_PROMOTE_DIALOG",
                ViewUtils.isDebuggable(context)
            ) {
                // The three dialogs run one after another inside one coroutine; requireContext
                // throws IllegalStateException if the fragment is detached when a later call runs.
                lifecycleScope.launch {
                    GameDialogFactory.createGcPromoteDialog(requireContext()).showAndAwait()
                    GameDialogFactory.createGcPromoteDialog(requireContext()).showAndAwait()
                    GameDialogFactory.createGcPromoteDialog(requireContext()).showAndAwait()
                }
            },
            MenuItem2(
                context,
                DrawableIds.ic_continue_login,
                "DEBUG_END_SERVICE_DIALOG",
                ViewUtils.isDebuggable(context)
            ) {
                // Same pattern as above, three end-of-service dialogs in sequence, each built with
                // the same arguments.
                lifecycleScope.launch {
                    GameDialogFactory.createEndServiceDialog(
                        context,
                        context.getString(StringIds.app_name),
                        0.5f,
                        "app.free.quiz.jp",
                        DeviceInfo.upgradeGameUtm(context)
                    ).showAndAwait()
                    GameDialogFactory.createEndServiceDialog(
                        context,
                        context.getString(StringIds.app_name),
                        0.5f,
                        "app.free.quiz.jp",
                        DeviceInfo.upgradeGameUtm(context)
                    ).showAndAwait()
                    GameDialogFactory.createEndServiceDialog(
                        context,
                        context.getString(StringIds.app_name),
                        0.5f,
                        "app.free.quiz.jp",
                        DeviceInfo.upgradeGameUtm(context)
                    ).showAndAwait()
                }
            }
        )
    }

    /**
     * Does nothing before the fragment is added, so no listener is attached to a missing view.
     */
    private fun initListeners() {
        if (!isAdded) {
            return
        }
        binding?.nicknameText?.setOnClickListener {
            fetchBasicInformation()
        }
        // Fills the header once the listeners are set; refreshCover itself returns early while the
        // fragment is not visible.
        refreshCover()
    }

    private fun initTwitterLogin() {
        Log.d("Twitter", "init twitter connect")
        // The callback is set only when no Twitter account is stored, so a connected user's button
        // gets no login handler.
        if (!AppPrefs.hasTwitterAccount(activity)) {
            Log.d("Twitter", "twitter login button")
            binding?.twitterButton?.callback =
                    object : Callback<TwitterSession>() {
                        override fun failure(exception: TwitterException) {
                            Log.d("Twitter", "twitter call back failure, exception = " + exception.message)
                            Toast.makeText(activity, activity?.getString(StringIds.twitter_connect_failed), Toast.LENGTH_SHORT).show()
                        }

                        // connectTwitter returns early on a null token; any exception raised while
                        // starting the connection is logged instead of thrown.
                        override fun success(result: Result<TwitterSession>) {
                            try {
                                connectTwitter(result.data.authToken)
                            } catch (e: Exception) {
                                ViewUtils.logException(e)
                            }
                        }
                    }
        }
    }

    /**
     * Public hook for loading a drawable resource into the cover; it does nothing once the view is
     * destroyed.
     */
    fun setCoverImage(resId: Int) {
        binding?.coverImage?.loadImageResource(resId)
    }

    fun onBasicInformationSaved(
        response: UserSetBasicInformationResult
    ) {
    }

    /**
     * Passes this fragment to the theme dialog so the chosen theme can be reported back to it.
     */
    fun showThemeDialog(result: AvailableThemeResult) {
        DialogFactory2.createThemeChoiceDialog(activity, this, result).show()
    }

    fun showBasicInformationDialog(result: UserGetBasicInformationResult) {
        val dialog = DialogFactory2.createProfileEditDialog(activity, result)
        dialog.show()
    }

    /**
     * Only the exact status "SUCCESS" is applied; any other status shows the failure toast and
     * changes nothing.
     */
    fun handleTwitterResult(result: UserTwitterConnectV4Result) {
        Log.d("Twitter", "process twitter context result, result status = " + result.status)
        if (result.status == "SUCCESS") {
            // Stores the result first, so the refreshCover and reloadButtonList calls below read
            // the new account state from AppPrefs.
            AppPrefs.saveTwitterConnectResult(activity, result)
            activity?.applyQuizBean(result.quiz)
            activity?.applyGroupConfig(result.group)

            refreshCover()
            reloadButtonList()
            activity?.applyLoginRegisterConnect(result)
            activity?.homeFragment?.refreshViewsDependOnUser()
        } else {
            Toast.makeText(activity, activity?.getString(StringIds.twitter_connect_failed), Toast.LENGTH_SHORT)
                .show()
        }
    }

    /**
     * Another way to set up the same three fields as onCreate, from a given activity instead of
     * getActivity().
     */
    fun attach(activity: MainPageV4Activity) {
        this.activity = activity
        this.retrofit = RetrofitProvider(activity, MainPageV4Activity.BASE_URL).getApiRetrofit()
        this.analytics = FirebaseAnalytics.getInstance(activity)
    }

    /**
     * Creates a new progress dialog for each call; the control gets tasks to show and dismiss it
     * around the request.
     */
    fun updateBasicInformation(
        name: String,
        avatarId: Int,
        menuType: Int,
    ) {
        val progressDialog = ProgressDialogs.createProgressDialog(activity)
        UserSetBasicInformationControl.setBasicInformationWithoutAdapter(
            activity,
            this,
            retrofit,
            Task {
                progressDialog.show()
            },
            Task {
                progressDialog.dismiss()
            },
            name,
            avatarId,
            menuType,
        )
    }

    /**
     * Same show/dismiss pattern as updateBasicInformation, but for reading the user's basic
     * information.
     */
    fun fetchBasicInformation() {
        val progressDialog = ProgressDialogs.createProgressDialog(activity)
        UserGetBasicInformationV2Control.getBasicInformation(
            activity,
            this,
            retrofit,
            Task {
                progressDialog.show()
            },
            Task {
                progressDialog.dismiss()
            },
        )
    }

    /**
     * Header refresh that returns early while the fragment is hidden, so onHiddenChanged calls it
     * again when the fragment is shown.
     */
    fun refreshCover() {
        Log.d("IndividualPageV4F", "update cover, is visible ?= " + isVisible)
        if (!isVisible) {
            return
        }
        // Matches onActivityCreated, which sets up the Twitter callback only in debuggable builds.
        if (ViewUtils.isDebuggable(requireContext())) {
            binding?.twitterButton?.visibility = View.VISIBLE
        } else {
            binding?.twitterButton?.visibility = View.GONE
        }
        // A fixed suffix is added to the nickname only when both the quiz-app check and the
        // subscription check pass.
        if (AppPrefs.isAnyQuizApp(activity) && AppPrefs.isSubscriptionStatus(activity)) {
            binding?.nicknameText?.text = AppPrefs.getNickname(activity) + " (プレミアム会員)"
        } else {
            binding?.nicknameText?.text = AppPrefs.getNickname(activity)
        }
        // AppPrefs.getAvatar is loaded as a URL, with default_avatar as the fallback image.
        binding?.avatarImage?.loadImageUrl(
                AppPrefs.getAvatar(activity),
                DrawableIds.default_avatar
            )
    }

    /**
     * clear() empties the old list object before loadButtons replaces the field with a new one.
     */
    fun reloadButtonList() {
        if (!isAdded) {
            return
        }
        items.clear()
        loadButtons()
        rebuildButtonList()
    }

    private fun onCopyClick(view: View) {
        copyToClipboard()
    }

    /**
     * Returns silently if there is no activity or the clipboard service is not a ClipboardManager.
     */
    private fun copyToClipboard() {
        val clipboard =
            activity?.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                ?: return
        // Copies the same username that onActivityCreated puts in usernameText.
        val clip = ClipData.newPlainText("Label", AppPrefs.getUsername(activity))
        clipboard.setPrimaryClip(clip)
        val toast = Toast.makeText(
            activity,
            resources.getString(StringIds.copied_to_clipboard),
            Toast.LENGTH_LONG
        )
        // The toast is centered on screen instead of using the default position.
        toast.setGravity(Gravity.CENTER, 0, 0)
        toast.show()
    }

    /**
     * The avatar tap handler calls this to make usernameText visible.
     */
    private fun showPromoCode() {
        binding?.usernameText?.text = AppPrefs.getUsername(activity)
        binding?.usernameText?.visibility = View.VISIBLE
    }

    /**
     * Clearing first lets this run again and again without adding duplicate rows.
     */
    private fun rebuildButtonList() {
        binding?.menuContainer?.removeAllViews()
        items.forEach {
            // Hidden items get no row and no divider.
            if (it.visible) {
                binding?.menuContainer?.addView(it.binding.root)
                // Divider line below each item
                val split = View(activity)
                // The divider height is 1dp converted to pixels and then truncated; at density
                // 2.75 this gives 2.75, then 2 px.
                split.layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewUtils.dpToPx(requireContext(), 1.0f).toInt()
                )
                split.setBackgroundColor(resources.getColor(ColorIds.divider))
                binding?.menuContainer?.addView(split)
            }
        }
    }

    /**
     * Order matters here: initListeners fills the header, then the menu is built, then the Twitter
     * callback is set in debuggable builds only.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initListeners()
        // Records in AppPrefs that this screen has been opened.
        AppPrefs.setHasViewedIndividualFragment(activity, true)
        loadButtons()
        rebuildButtonList()
        if (ViewUtils.isDebuggable(requireContext())) {
            initTwitterLogin()
        }
        binding?.usernameText?.text = AppPrefs.getUsername(activity)
        binding?.copyButton?.isClickable = true
        binding?.copyButton?.setOnClickListener { onCopyClick(it) }
        binding?.avatarImage?.setOnClickListener {
            showPromoCode()
        }
    }

    /**
     * Passes the activity result to the Twitter button so its login flow can finish and reach the
     * callback set in initTwitterLogin.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        binding?.twitterButton?.onActivityResult(
            requestCode,
            resultCode,
            data
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast assumes the host is a MainPageV4Activity, and analytics uses activity!!, which
        // throws if there is no host.
        activity = getActivity() as MainPageV4Activity?
        retrofit = RetrofitProvider(activity, MainPageV4Activity.BASE_URL).getApiRetrofit()
        analytics = FirebaseAnalytics.getInstance(activity!!)
        Log.d("Twitter", "twitter configs")
        // Twitter is set up again on every onCreate, with debug logging and keys read from
        // ViewUtils.
        val builder = TwitterConfig.Builder(activity)
        builder.logger(DefaultLogger(3))
        builder.twitterAuthConfig(
            TwitterAuthConfig(
                ViewUtils.getTwitterConsumerKey(activity),
                ViewUtils.getTwitterConsumerSecret(activity)
            )
        )
        // Debug mode is turned on here whether or not the build is debuggable.
        builder.debug(true)
        Twitter.initialize(builder.build())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The binding lives only between onCreateView and onDestroyView, so the binding?. calls
        // elsewhere do nothing outside that window.
        binding = FragmentIndividualPageBinding.inflate(inflater, container, false)
        return binding?.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    /**
     * On showing again, the menu and header are rebuilt, because sound, promotion and account
     * state may have changed while the fragment was hidden.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            reloadButtonList()
            refreshCover()
        }
    }

    /**
     * A null token is ignored; otherwise the connection goes through UserTwitterConnectV4Control
     * with the shared progress-dialog tasks.
     */
    private fun connectTwitter(token: TwitterAuthToken?) {
        if (token == null) return

        val progressDialog = ProgressDialogs.createProgressDialog(activity)
        UserTwitterConnectV4Control.start(
            activity,
            this,
            retrofit!!,
            Task { progressDialog.show() },
            Task { progressDialog.dismiss() },
            token,
        )
    }

    /**
     * The subject holds the user id, the app version and a random number from 0 to 9999. For
     * example, user 42 on version 1.2 could give "…42/v1.2/317]". For app types other than these
     * two, no email is sent.
     */
    fun sendSupportEmail() {
        val rand: Random = Random()
        if (AppPrefs.isAnyQuizApp(activity)) {
            sendEmail("[当たるクイズ お問い合わせ ${AppPrefs.getUserId(activity)}/v${ViewUtils.getVersionName(requireContext())}/${rand.nextInt(10000)}]")
        } else if (AppPrefs.isLuckyQuizUsApp(activity)) {
            sendEmail("[LuckyQuiz Support ${AppPrefs.getUserId(activity)}/v${ViewUtils.getVersionName(requireContext())}/${rand.nextInt(10000)}]")
        }
    }

    /**
     * Returns true only when an app accepted the intent; a null context or no matching app gives
     * false.
     */
    fun sendEmail(title: String): Boolean {
        return this.context?.let { context ->
            val sendTo =
                if (AppPrefs.isAnyQuizApp(context)) {
                    "support-jp@mail.example"
                } else if (AppPrefs.isLuckyQuizUsApp(context)) {
                    "support-us@mail.example"
                } else {
                    "support@mail.example"
                }
            // ACTION_SENDTO with a bare mailto: URI limits the choice to email apps; the recipient
            // and subject go in as extras.
            val gmailIntent = Intent(Intent.ACTION_SENDTO).apply {
                data = Uri.parse("mailto:")
                putExtra(Intent.EXTRA_EMAIL, arrayOf(sendTo))
                putExtra(Intent.EXTRA_SUBJECT, title)
            }
            if (gmailIntent.resolveActivity(context.packageManager) != null) {
                this.startActivity(gmailIntent)
                // This return exits sendEmail itself, since let is inline and allows the non-local
                // return.
                return true
            }
            return false
        } ?: false
    }
}
