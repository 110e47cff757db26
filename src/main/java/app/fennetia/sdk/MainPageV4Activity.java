package app.fennetia.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import android.text.format.DateUtils;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.constraintlayout.widget.ConstraintLayout;

import java.util.ArrayList;
import java.util.List;

import app.fennetia.sdk.combat.CombatManager;
import app.fennetia.sdk.combat.DialogManager;
import app.fennetia.sdk.combat.MailListManager;
import app.fennetia.sdk.combat.PromotionCodeManager;
import app.fennetia.sdk.control.AddFriendControl;
import app.fennetia.sdk.control.GetServerListControl;
import app.fennetia.sdk.control.RetrofitProvider;
import app.fennetia.sdk.control.RetryCallback;
import app.fennetia.sdk.control.RetryQueue;
import app.fennetia.sdk.control.UpdateUtmControl;
import app.fennetia.sdk.control.UserFacebookLoginV4Control;
import app.fennetia.sdk.control.UserLoginV4Control;
import app.fennetia.sdk.control.UserRegisterV4Control;
import app.fennetia.sdk.control.UserTwitterLoginV4Control;
import app.fennetia.sdk.dialog.DialogFactory2;
import app.fennetia.sdk.luckywheel.LuckyWheelButton;
import app.fennetia.sdk.quiz.GemStoreFragment;
import app.fennetia.sdk.quiz.IndividualPageV4Fragment;
import app.fennetia.sdk.quiz.QuizFragment;
import app.fennetia.sdk.dialog.GameDialog;
import app.fennetia.sdk.quiz.CombatFragment;
import app.fennetia.sdk.quiz.CombatQuestionFragment;
import app.fennetia.sdk.quiz.RankingFragment;
import app.fennetia.sdk.result.AddFriendResult;
import app.fennetia.sdk.result.AnnouncementGetResult;
import app.fennetia.sdk.result.ConnectGameCenterResult;
import app.fennetia.sdk.result.GetGemsNumberResult;
import app.fennetia.sdk.result.GetServerListResult;
import app.fennetia.sdk.result.LoginRegisterConnectResult;
import app.fennetia.sdk.result.Treasure;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;
import app.fennetia.sdk.result.UserLoginV4Result;
import app.fennetia.sdk.result.UserRegisterV4Result;
import app.fennetia.sdk.view.FallingView;

import com.mixerboxlabs.commonlib.CommonUtils;

import butterknife.Unbinder;
import retrofit2.Retrofit;

/**
 * The SDK's main page: fetches the server list, registers on the first run or logs in with the
 * stored Facebook or Twitter id or credentials, saves the result and shows the tabs.
 */
public class MainPageV4Activity extends AppCompatActivity {
    /**
     * The API base URL in use; it follows AppPrefs.resolveServerUrl().
     */
    public static String BASE_URL;

    RelativeLayout mLoginLandscape;
    ProgressBar mLoginLandscapeLoading;
    ImageView mBackButton;
    ConstraintLayout mGemStoreTab;
    ImageView mGemStoreTabIcon;
    LinearLayout mQuizTab;
    LinearLayout mIndividualTab;
    ImageView mIndividualTabIcon;
    TextView mIndividualTabText;
    LinearLayout mCombatTab;
    ImageView mCombatTabIcon;
    ConstraintLayout mRankingTab;
    ImageView mRankingTabIcon;
    ImageView ivRankingTabRedCircleHint;
    RelativeLayout mTabBar;
    FrameLayout mTabBarShadow;
    ImageView mOriginalLogo;
    TextView mLogoTextTW;
    RelativeLayout mActionBar;
    FallingView fallingView;
    ImageView mQuizFullTab;
    RelativeLayout mLuckyTimeLogo;
    TextView mLuckyTimeLogoCountdownText;
    ImageView mLuckyTimeLogoText;
    LinearLayout mMainPageActivity;
    RelativeLayout mBannerBottomLayout;
    RelativeLayout mBannerTopLayout;
    LuckyWheelButton mLuckyWheelButton;

    private Unbinder unbinder;
    private Retrofit retrofit;
    private final RetryQueue pendingRequests = new RetryQueue();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binding must come before anything that touches a view. The tab setup sets listeners, and
        // the back-stack listener reads mTabBar.
        setContentView(R.layout.activity_main_page);
        unbinder = new MainPageV4Activity_ViewBinding(this, getWindow().getDecorView());
        // Built from the stored server URL so that the server-list request has a retrofit;
        // onServerListResult builds it again.
        buildRetrofit();
        setupIndividualPageTabs();
        // Only back-stack changes call this. showTabFragment commits outside the back stack, so a
        // tab switch alone does not call it.
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTabBarVisibility);
        GetServerListControl.getServerList(this, retrofit, this::showLoginLoading, null);
    }

    @Override
    protected void onDestroy() {
        // Queued requests are cancelled while the views are still bound.
        pendingRequests.cancelAll();
        unbinder.unbind();
        super.onDestroy();
    }

    private void buildRetrofit() {
        // BASE_URL is static and rewritten on every build, so it names the URL of the last
        // retrofit built.
        BASE_URL = AppPrefs.resolveServerUrl(this);
        retrofit = new RetrofitProvider(this, BASE_URL).getApiRetrofit();
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public void addListener(RetryCallback<?> callback) {
        pendingRequests.add(callback);
    }

    public void removeListener(RetryCallback<?> callback) {
        pendingRequests.remove(callback);
    }

    // ---- start: server list, register, login

    /**
     * Takes the list entry of the device's country, else the list's default, as the API server.
     */
    public void onServerListResult(GetServerListResult result) {
        // The default stays when no entry matches the country. With several matches the last one
        // in the list wins, because the loop does not stop.
        String url = result.getDefaultX();
        String country = CommonUtils.getCountryCode(this);
        if (result.getList() != null) {
            for (GetServerListResult.ListBean server : result.getList()) {
                // The match ignores case, so "JP" matches "jp".
                if (server.getCountry_code() != null && server.getCountry_code().equalsIgnoreCase(country)) {
                    url = server.getBase_url();
                }
            }
        }
        // A null or empty choice keeps the stored URL; the retrofit is rebuilt either way.
        if (url != null && !url.isEmpty()) {
            AppPrefs.setServerUrl(this, url);
        }
        buildRetrofit();
        // Account order: Facebook, then Twitter, then register when the stored username is null or
        // empty, else a login with the stored credentials.
        if (AppPrefs.hasFacebookAccount(this)) {
            UserFacebookLoginV4Control.loginWithFacebook(this, retrofit, this::showLoginLoading, this::hideLoginLoading);
        } else if (AppPrefs.hasTwitterAccount(this)) {
            UserTwitterLoginV4Control.INSTANCE.requestLogin(this, retrofit, this::showLoginLoading, this::hideLoginLoading);
        } else if (android.text.TextUtils.isEmpty(AppPrefs.getUsername(this))) {
            UserRegisterV4Control.register(this, retrofit, this::showLoginLoading, this::hideLoginLoading);
        } else {
            UserLoginV4Control.login(this, retrofit, this::showLoginLoading, this::hideLoginLoading);
        }
    }

    public void onRegisterResult(UserRegisterV4Result result) {
        // A refused answer stops here: nothing is saved and the main page is not shown.
        if (isRefused(result.getStatus())) {
            return;
        }
        AppPrefs.saveRegisterResult(this, result);
        // applyQuizBean must run before onLoginRegisterResult, which passes the mailBox it fills
        // to mailController. applyGroupConfig must also run first, because the onboarding check
        // reads the stored group.
        applyQuizBean(result.getQuiz());
        applyGroupConfig(result.getGroup());
        applyLoginRegisterConnect(result);
        showMainPage();
        onLoginRegisterResult(result);
    }

    public void onLoginResult(UserLoginV4Result result) {
        if (isRefused(result.getStatus())) {
            return;
        }
        // Same order as onRegisterResult.
        AppPrefs.saveLoginResult(this, result);
        applyQuizBean(result.getQuiz());
        applyGroupConfig(result.getGroup());
        applyLoginRegisterConnect(result);
        showMainPage();
        onLoginRegisterResult(result);
    }

    /** A login or register the server refused is told with the request-failed text. */
    private boolean isRefused(String status) {
        // Only the exact "SUCCESS" passes; a null status is refused too.
        if ("SUCCESS".equals(status)) {
            return false;
        }
        Toast.makeText(this, R.string.request_failed, Toast.LENGTH_SHORT).show();
        return true;
    }

    private void showLoginLoading() {
        mLoginLandscape.setVisibility(View.VISIBLE);
        mLoginLandscapeLoading.setVisibility(View.VISIBLE);
    }

    private void hideLoginLoading() {
        // Hides only the spinner; mLoginLandscape stays visible until showMainPage.
        mLoginLandscapeLoading.setVisibility(View.GONE);
    }

    private void showMainPage() {
        mLoginLandscape.setVisibility(View.GONE);
        mActionBar.setVisibility(View.VISIBLE);
        mTabBar.setVisibility(View.VISIBLE);
        mIndividualTabText.setText(AppPrefs.getNickname(this));
        // The combat, ranking and quiz tabs get their listeners only after a login. The gem store
        // and individual tabs got theirs in onCreate.
        setupCombatAndRankingTabs();
        // Runs on every login, so earlier ads are dropped and loaded again.
        BelmeFenManager.INSTANCE.init(this);
        getTitleContainer().loadRvAd();
        mQuizTab.setOnClickListener(v -> switchToQuizTab());
        switchToQuizTab();
    }

    // ---- shared UI

    /** The startup dialog chain; dialogs asked for while paused wait for onResume. */
    public final DialogManager lifeController = new DialogManager(this);
    public final PromotionCodeManager promotionController = new PromotionCodeManager(this);
    public final MailListManager mailController = new MailListManager(this);

    /** The user info asked for at login has been sent: the after-login dialogs run. */
    public void onPrepareLoginDone() {
        lifeController.onLoginRegister();
    }

    /**
     * A login or register answer: its transfer settings, the utm values when the server asks for
     * them, offered code and mails, then the startup dialogs.
     */
    private void onLoginRegisterResult(LoginRegisterConnectResult result) {
        AppPrefs.setGemsMultiplier(this, result.getGemsMultiplier());
        AppPrefs.setTargetPackageName(this, result.getTargetPackageName());
        if (AppPrefs.getUtmResourceNeeded(this)) {
            UpdateUtmControl.INSTANCE.start(this, retrofit, null, null);
        }
        promotionController.applyPromotionCode(result.getPromotion_code());
        // mailBox comes from the last applyQuizBean. A Facebook login applies none, so it passes
        // what an earlier answer left, or an empty list.
        mailController.setMailList(mailBox);
        mailController.showNextMail();
        onPrepareLoginDone();
        // the onboarding, when the login's group asks for it and it has not been finished (Done) yet
        if (AppPrefs.getNewbieOnboardingGroup(this) != 0 && !AppPrefs.hasShownOnboarding(this)) {
            startActivity(new Intent(this, PagerActivity.class));
        }
    }

    @Override
    protected void onPause() {
        isPaused = true;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before lifeController.onResume, which runs the dialogs that waited.
        isPaused = false;
        lifeController.onResume();
    }

    // ---- rewards and ads

    /**
     * What the rewarded video being watched pays for (0 answer, 1 daily reward, 2 double reward,
     * 3 ads-free, 4 spin wheel, 6 daily quiz, 10006 lucky wheel): the reward result is applied by it.
     */
    public static int rewardVideoType;

    /** The lucky wheel's state from the last quiz data: its amounts, daily count and spins left. */
    public List<Integer> rewardedWheelItems = new ArrayList<>();
    public int rewardedWheelCountDaily;
    public int rewardedWheelLeft;

    public static boolean canShowRewardedVideo(Context ctx) {
        // Readiness comes from BelmeFenManager alone and is false before its init.
        return BelmeFenManager.INSTANCE.isAdReady();
    }

    /**
     * Plays a rewarded video for the given reward type; with none ready the user is told so and
     * nothing is paid.
     */
    public void watchRewardedVideo(int type) {
        // Set even when no video is ready. The next claimed reward reads this static value,
        // whichever screen started it.
        rewardVideoType = type;
        if (BelmeFenManager.INSTANCE.isAdReady()) {
            BelmeFenManager.INSTANCE.showRewardedVideo();
        } else {
            Toast.makeText(this, StringIds.NO_RV_AVAILABLE, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens the lucky wheel (LuckyWheelButton's tap).
     */
    public void showLuckyWheel() {
        // The tag is the one BelmeFenManager's onSlotClosed looks up to set the wheel back to
        // IDLE.
        setFragment(new app.fennetia.sdk.luckywheel.LuckyWheelFragment(), "LuckyWheelFragment");
    }

    /** The lucky wheel's state of the login's quiz data. */
    private void applyRewardedWheel(UserRegisterV4Result.QuizBean quiz) {
        // The list reference is shared with the quiz bean, not copied.
        rewardedWheelItems = quiz.rewarded_video_wheel_items;
        rewardedWheelCountDaily = quiz.rewarded_video_wheel_count_daily;
        rewardedWheelLeft = quiz.rewarded_video_wheel_left;
        // The server's never-spun flag becomes the flag that isWheelPending reads.
        hasPendingRequest = quiz.rewarded_video_wheel_never_spun;
    }

    /** The lucky wheel's step of the startup dialogs. */
    public final WheelController wheelController = new WheelController();

    public class WheelController {
        /** A spin never used opens the lucky wheel; true when it opened. */
        public boolean isWheelPending() {
            // The flag is not cleared here, so each call while it is true opens the wheel again.
            if (!hasPendingRequest) {
                return false;
            }
            showLuckyWheel();
            return true;
        }
    }

    /** No completed treasure left: a new user is offered the newbie invite. */
    public void checkNewUserBonus() {
        lifeController.tryShowNewbieInvite();
    }

    // ---- network layer: results of the controls that report to the main page

    /** The Facebook login's answer carries no quiz data or group: the rest goes on as a login's. */
    public void onFacebookLoginResult(UserFacebookLoginV4Result result) {
        // A null answer returns without the request-failed toast; a refused one shows it.
        if (result == null || isRefused(result.getStatus())) {
            return;
        }
        AppPrefs.saveFacebookLoginResult(this, result);
        // No quiz data or group is applied, so levels, userData and the stored group keep their
        // earlier values.
        applyLoginRegisterConnect(result);
        showMainPage();
        onLoginRegisterResult(result);
    }

    public void onTwitterLoginResult(UserTwitterLoginV4Result result) {
        if (result == null || isRefused(result.getStatus())) {
            return;
        }
        AppPrefs.saveTwitterLoginResult(this, result);
        applyQuizBean(result.getQuiz());
        applyGroupConfig(result.getGroup());
        applyLoginRegisterConnect(result);
        showMainPage();
        onLoginRegisterResult(result);
    }

    /** The announcement answer carries only its status: nothing to keep. */
    public void onAnnouncementResult(AnnouncementGetResult result) {
    }

    /** The connect answer carries only its status: nothing to keep. */
    public void onConnectGameCenterResult(ConnectGameCenterResult result) {
    }

    public void onGetGemsResult(GetGemsNumberResult result) {
        if ("SUCCESS".equals(result.getStatus())) {
            // Any other status leaves the stored gems unchanged.
            AppPrefs.setQuizGem(this, result.getGems());
        }
    }

    // ---- quiz tab

    /** The quiz tab's page (levels, questions, lives, treasures). */
    public final QuizFragment homeFragment = new QuizFragment();

    /**
     * A level is in play: the tab bar and the lucky wheel button hide until resetMainPage; the
     * button hides on a combat's question page too.
     */
    public void setBusy(boolean busy) {
        isBusy = busy;
        updateTabBarVisibility();
    }

    public void updateTabBarVisibility() {
        mTabBar.setVisibility(isBusy ? View.GONE : View.VISIBLE);
        // The wheel button also hides while a combat question page is on top, busy or not.
        mLuckyWheelButton.setVisibility(isBusy || getCurrentFragment() instanceof CombatQuestionFragment ? View.GONE : View.VISIBLE);
    }

    /** Back from a level to the level list. */
    public void resetMainPage() {
        setBusy(false);
    }

    /** The in-level back button: leaves the level for the level list, as its top button does. */
    public void goBack() {
        homeFragment.resetProblem();
    }

    /** No lives left: the time to the next refill. */
    public void showNoLivesDialog() {
        GameDialog dialog = new GameDialog(this);
        // The remaining time is stored in ms, but formatElapsedTime takes seconds: 125000 ms shows
        // as 02:05.
        dialog.setMessage(getString(R.string.no_lives_message,
                DateUtils.formatElapsedTime(AppPrefs.getQuizNextRefillRemainTime(this) / 1000)));
        dialog.setPositiveTextRes(R.string.dialog_ok);
        dialog.setPositiveAction(() -> {
            dialog.dismiss();
            return kotlin.Unit.INSTANCE;
        });
        dialog.show();
    }

    /** The quiz page's "get more gems" opens the gem store tab. */
    public void showGemStore() {
        // Goes through the tab's click listener, so stacked pages pop just as they do on a real
        // tap.
        mGemStoreTab.performClick();
    }

    public ArrayList<UserRegisterV4Result.QuizBean.LevelsBean> levels = new ArrayList<>();
    public UserRegisterV4Result.QuizBean.DailyQuizBean dailyQuiz = new UserRegisterV4Result.QuizBean.DailyQuizBean();
    private ArrayList<Treasure> treasures = new ArrayList<>();
    public boolean isPaused;
    public boolean isBusy;

    public void applyQuizBean(UserRegisterV4Result.QuizBean quiz) {
        if (quiz == null) {
            return;
        }
        // The whole bean is kept; the fields below are also taken from it.
        userData = quiz;
        // The tabs read balances and lives from AppPrefs (seconds from the server, ms stored).
        AppPrefs.setQuizDollar(this, quiz.getDollar());
        AppPrefs.setQuizCoin(this, quiz.getCoin());
        AppPrefs.setQuizGem(this, quiz.getGem());
        AppPrefs.setQuizLimitedChances(this, quiz.getLimited_chances());
        AppPrefs.setQuizTotalChances(this, quiz.getTotal_chances());
        AppPrefs.setQuizUsedChances(this, quiz.getUsed_chances());
        // Seconds from the server become ms, and the L makes the product a long: 1800 s becomes
        // 1800000 ms.
        AppPrefs.setQuizRemainRefillTime(this, quiz.getRemain_refill_time() * 1000L);
        AppPrefs.setAutoCoverQuizTimePeriod(this, quiz.getRefill_period() * 1000L);
        // These lists are the bean's own objects, not copies.
        mailBox = quiz.mail_list;
        levels = quiz.getLevels();
        dailyQuiz = quiz.getDaily_quiz();
        treasures = quiz.treasure_chest;
        cashOutConfig = quiz.getCash_out();
        contest = quiz.getContest();
        applyRewardedWheel(quiz);
    }

    /**
     * Stacks a screen over the current one; popFragment goes back.
     */
    public void setFragment(Fragment fragment) {
        setFragment(fragment, null);
    }

    /** As setFragment, under a tag that findFragmentByTag finds. */
    public void setFragment(Fragment fragment, String tag) {
        // A null fragment is ignored, and no transaction starts.
        if (fragment == null) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hiding the top page leaves only the new one unhidden, which getCurrentFragment relies
        // on. A pop shows the hidden page again.
        Fragment current = getCurrentFragment();
        if (current != null) {
            transaction.hide(current);
        }
        // addToBackStack lets popFragment and popStackedPages undo both the add and the hide.
        transaction.add(R.id.fragment_container, fragment, tag).addToBackStack(null).commit();
    }

    public void popFragment() {
        // This pop is immediate, so the back-stack count has already dropped when it returns;
        // popStackedPages loops on that count.
        getSupportFragmentManager().popBackStackImmediate();
    }

    /** The page shown on top in fragment_container (a tab's page hidden by another tab is not). */
    public Fragment getCurrentFragment() {
        List<Fragment> pages = getSupportFragmentManager().getFragments();
        // Searches from the last-added page down and skips pages outside fragment_container.
        for (int i = pages.size() - 1; i >= 0; i--) {
            if (pages.get(i).getId() == R.id.fragment_container && !pages.get(i).isHidden()) {
                return pages.get(i);
            }
        }
        // Returns null when every page in the container is hidden or none was added.
        return null;
    }

    /** Shows the quiz tab, the home tab after login, with no page stacked over it. */
    public void switchToQuizTab() {
        // Popping must come first. Each pop shows again the page it had hidden, and
        // showTabFragment then hides all but the tab's page.
        popStackedPages();
        showTabFragment(homeFragment);
    }

    private void popStackedPages() {
        while (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            popFragment();
        }
    }

    /** The quiz data of the last login or answer; null until the first one arrives. */
    public UserRegisterV4Result.QuizBean userData;
    public ArrayList<UserRegisterV4Result.QuizBean.MailBean> mailBox = new ArrayList<>();
    /** Background of the special reward dialog the server asked for; "" when none. */
    public String specialRewardPic = "";
    public boolean isDoubledReward;
    public boolean needsTreasureAnimation;
    /** The lucky wheel has a spin never used (rewarded_video_wheel_never_spun). */
    public boolean hasPendingRequest;
    public boolean isStopped;

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
    }

    @Override
    protected void onStop() {
        isStopped = true;
        super.onStop();
    }

    public boolean isJpServer() {
        // An exact string match, so a URL that differs only by a trailing slash does not count.
        return AppPrefs.prodJpServerUrl.equals(AppPrefs.resolveServerUrl(this));
    }

    /** Registered today (the d0 events). */
    public boolean isLoginToday() {
        // True only on the same calendar day as the stored register time.
        return android.text.format.DateUtils.isToday(AppPrefs.getRegisterTime(this));
    }

    /** Registered at most the given number of days ago (the d1 events). */
    public boolean isWithinDays(long days) {
        // 1 day is 86400000 ms, and the bound is inclusive.
        return AppPrefs.getTimeSinceRegister(this) <= days * android.text.format.DateUtils.DAY_IN_MILLIS;
    }

    public void logEvent(String name, Bundle params) {
        com.google.firebase.analytics.FirebaseAnalytics.getInstance(this).logEvent(name, params);
    }

    public void logFacebookEvent(String name, Bundle params) {
        com.facebook.appevents.AppEventsLogger.newLogger(this).logEvent(name, params);
    }

    /** The treasure to open next: a completed one first, else the one being unlocked; -1 when none. */
    public int getNextTreasureIndex() {
        // A completed treasure comes before the ongoing one.
        int index = getCompletedTreasureIndex();
        return index != -1 ? index : getUnlockableTreasureIndex();
    }

    private app.fennetia.sdk.combat.QuizWebBasedRvManager titleContainer;

    /** The web-based rewarded video that a level start may wait for. */
    public app.fennetia.sdk.combat.QuizWebBasedRvManager getTitleContainer() {
        // Created once per activity; later calls return the same manager.
        if (titleContainer == null) {
            titleContainer = new app.fennetia.sdk.combat.QuizWebBasedRvManager(this);
        }
        return titleContainer;
    }

    public ArrayList<Treasure> getTreasures() {
        return treasures;
    }

    public void setTreasures(ArrayList<Treasure> treasures) {
        this.treasures = treasures;
    }

    /**
     * The code reads three slots, so fewer means no treasures.
     */
    public boolean hasTreasures() {
        // Null or fewer than three counts as no treasures, and the index lookups then give -1.
        return treasures != null && treasures.size() >= 3;
    }

    public boolean canOpenTreasure() {
        return hasTreasures() && !isBusy;
    }

    /**
     * The treasure that answered quizzes unlock now, or null.
     */
    public Treasure getOngoingTreasure() {
        int index = getUnlockableTreasureIndex();
        return index == -1 ? null : treasures.get(index);
    }

    public int getUnlockableTreasureIndex() {
        // The hasTreasures check in the loop condition returns -1 at once when there are fewer
        // than three treasures.
        for (int i = 0; hasTreasures() && i < treasures.size(); i++) {
            if (treasures.get(i).getUnlock_quiz_ongoing()) {
                return i;
            }
        }
        return -1;
    }

    public Treasure getCompletedTreasure() {
        int index = getCompletedTreasureIndex();
        return index == -1 ? null : treasures.get(index);
    }

    /** The first treasure ready to open, or -1. */
    public int getCompletedTreasureIndex() {
        for (int i = 0; hasTreasures() && i < treasures.size(); i++) {
            // The first COMPLETED treasure in list order wins.
            if (treasures.get(i).getStatus() == Treasure.COMPLETED) {
                return i;
            }
        }
        return -1;
    }

    // ---- individual page

    /** A theme the user can pick on the individual page; its index in tabThemes is its id. */
    public static class TabTheme {
        private final String name;

        TabTheme(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    /** The themes, by id; the server says which of them are available. */
    public final List<TabTheme> tabThemes = new ArrayList<>();
    /** Cash-out rules of the user's quiz (enable, minimum, interval), as the server last sent them. */
    public UserRegisterV4Result.QuizBean.CashOutBean cashOutConfig = new UserRegisterV4Result.QuizBean.CashOutBean();
    private GemStoreFragment gemStoreFragment;
    public final IndividualPageV4Fragment individualFragment = new IndividualPageV4Fragment();

    public void changeTheme(int themeId) {
        AppPrefs.setSelectedThemeId(this, themeId);
    }

    public void shareText(String text) {
        android.content.Intent share = new android.content.Intent(android.content.Intent.ACTION_SEND)
                .setType("text/plain").putExtra(android.content.Intent.EXTRA_TEXT, text);
        startActivity(android.content.Intent.createChooser(share, null));
    }

    public void applyGroupConfig(UserRegisterV4Result.QuizGroupAdsExpBean group) {
        AppPrefs.setAdsFreeVideoDialogGroup(this, group.getAds_free_video_dialog_group());
        AppPrefs.setActionPointMode(this, group.action_point_mode);
        AppPrefs.setQuizShowAdsPeriod(this, group.getPeriod());
        AppPrefs.setQuizShowAdsOffset(this, group.getOffset());
        AppPrefs.setQuizShouldShowAdsInNewbieQuiz(this, group.isShould_show_ads_in_newbie_quiz());
        AppPrefs.setQuizShowMilkingDialogCancelButton(this, group.isShow_milking_dialog_cancel_button());
        AppPrefs.setNewbieEnterTestGroup(this, group.getNewbie_enter_test_group());
        AppPrefs.setNewbieOnboardingGroup(this, group.getNewbie_onboarding_group());
        AppPrefs.setQuizLevelPictureStyle(this, group.getLevel_picture_style());
        AppPrefs.setEnableCollectionAnimation(this, group.getEnable_collection_animation());
        AppPrefs.setSlotMachineTextImageGroup(this, group.getSlot_machine_text_image_group());
        AppPrefs.setNotifyNewCombatDialogType(this, group.getNotify_new_combat_dialog_type());
    }

    /** Keeps the gem store and user-info settings of a login, register or connect answer. */
    public void applyLoginRegisterConnect(LoginRegisterConnectResult result) {
        AppPrefs.setGemsStoreOpen(this, result.getGems_store_open());
        AppPrefs.setGemsStoreEquipments(this, result.getGems_store_equipments());
        AppPrefs.setGemsStorePreString(this, result.getGems_store_pre_string());
        AppPrefs.setGemsStorePostString(this, result.getGems_store_post_string());
        AppPrefs.setUserInfoNeeded(this, result.getUser_info_needed());
        AppPrefs.setUserInfoButton(this, result.getUser_info_button());
        AppPrefs.setUserInfoString(this, result.getUser_info_string());
        AppPrefs.setUserInfoImg(this, result.getUser_info_img());
    }

    /** The individual and gem-store tabs show their pages in fragment_container. */
    private void setupIndividualPageTabs() {
        for (int i = 1; i <= 3; i++) {
            // Names use 1 to 3 while ids are the indexes 0 to 2, so theme id 0 carries the name
            // made with 1.
            tabThemes.add(new TabTheme(getString(R.string.theme_name, i)));
        }
        mGemStoreTab.setOnClickListener(v -> {
            // Created on the first tap and reused after that.
            if (gemStoreFragment == null) {
                gemStoreFragment = new GemStoreFragment();
            }
            popStackedPages();
            showTabFragment(gemStoreFragment);
        });
        mIndividualTab.setOnClickListener(v -> {
            popStackedPages();
            showTabFragment(individualFragment);
        });
    }

    /** Shows the tab's page in fragment_container and hides the other pages there. */
    private void showTabFragment(Fragment page) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Hides every other fragment of the manager, whether it is in fragment_container or not.
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment != page) {
                transaction.hide(fragment);
            }
        }
        // A page added earlier is shown again, not added twice.
        if (page.isAdded()) {
            transaction.show(page);
        } else {
            transaction.add(R.id.fragment_container, page);
        }
        // commitNow runs at once, so isAdded is current on the next tap. It cannot be used with
        // the back stack, so tab pages stay out of popStackedPages' reach.
        transaction.commitNow();
    }

    // ---- contests

    /** The live contest of the quiz bean; the contest level's row, dialogs and screen read it. */
    public UserRegisterV4Result.QuizBean.ContestBean contest;

    // ---- push and alarms

    /**
     * Sets the alarm that AlertReceiver turns into the life-refill notification, at the time the
     * last missing life comes back; with full lives nothing is set.
     */
    public void scheduleLifeRefillPush() {
        // missing counts the lives below the limit; zero or fewer means lives are full, so no
        // alarm is set.
        int missing = AppPrefs.getQuizLimitedChances(this) - AppPrefs.getQuizAvailableChances(this);
        if (missing <= 0) {
            return;
        }
        // The next refill plus one period for each further missing life. With 3 missing, 5 min to
        // the next refill and a 30 min period, the delay is 5 + 2×30 = 65 min; the product is a
        // long.
        long delay = AppPrefs.getQuizNextRefillRemainTime(this) + (missing - 1) * AppPrefs.getAutoCoverQuizTimePeriod(this);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so a new alarm
        // replaces the last one. Apps targeting Android 12 or later must state mutability, hence
        // FLAG_IMMUTABLE.
        android.app.PendingIntent alarm = android.app.PendingIntent.getBroadcast(this, 0,
                new android.content.Intent(this, AlertReceiver.class),
                android.app.PendingIntent.FLAG_UPDATE_CURRENT | android.app.PendingIntent.FLAG_IMMUTABLE);
        ((android.app.AlarmManager) getSystemService(ALARM_SERVICE))
                .set(android.app.AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarm);
    }

    // ---- combat and rankings

    public final CombatManager combatController = new CombatManager(this);
    public final RankingFragment rankingFragment = new RankingFragment();
    private final CombatFragment combatFragment = new CombatFragment();

    private void setupCombatAndRankingTabs() {
        mCombatTab.setOnClickListener(v -> switchToCombatTab());
        mRankingTab.setOnClickListener(v -> switchToRankingTab());
        // The red dot is checked once at setup; updateRankingRedDot must be called again after the
        // ranking is seen.
        updateRankingRedDot();
    }

    public void switchToCombatTab() {
        popStackedPages();
        showTabFragment(combatFragment);
    }

    public void switchToRankingTab() {
        popStackedPages();
        showTabFragment(rankingFragment);
    }

    /** The ranking tab's red dot shows until the combat ranking has been seen. */
    public void updateRankingRedDot() {
        ivRankingTabRedCircleHint.setVisibility(AppPrefs.hasSeenCombatRank(this) ? View.GONE : View.VISIBLE);
    }

    public void addFriend(String friendUserCode) {
        AddFriendControl.INSTANCE.start(this, retrofit, null, null, friendUserCode);
    }

    /** The add-friend answer carries the updated combat lists. */
    public void onAddFriendResult(AddFriendResult result) {
        if ("SUCCESS".equals(result.getStatus())) {
            // The combat lists are replaced only on success. On failure they stay, and the error
            // dialog shows the general error text.
            combatController.updateCombatLists(result.getCombat_list(), result.getOther_friend_list());
            DialogFactory2.createFriendAddedDialog(this).show();
        } else {
            DialogFactory2.createCombatErrorDialog(this, getString(StringIds.general_error), null).show();
        }
    }
}
