/*
 * Keeps the SDK's local state in Android SharedPreferences through static getters and setters,
 * each tied to a fixed preference file and key. Nearly every accessor goes through a few private
 * read and write helpers. These open the named file with MODE_PRIVATE and commit with apply(), so
 * a later read in the same process sees the new value at once while the disk write finishes in the
 * background. The save...Result methods take a server login, register or connect result and spread
 * it across the user, ad, remote string, drawable, form, config and retry files. They then push
 * the user id and tags to OneSignal and Crashlytics. Package-name checks pick the running app
 * variant, and several derived values combine stored numbers with the current clock.
 */
package app.fennetia.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.text.format.DateUtils;

import app.fennetia.sdk.control.LogRevenueControl;
import app.fennetia.sdk.games.DeviceInfo;
import app.fennetia.sdk.result.UserFacebookLoginV4Result;
import app.fennetia.sdk.result.UserLoginV4Result;
import app.fennetia.sdk.result.UserRegisterV4Result;
import app.fennetia.sdk.result.UserSetBasicInformationResult;
import app.fennetia.sdk.result.UserTwitterConnectV4Result;
import app.fennetia.sdk.result.UserTwitterLoginV4Result;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.onesignal.OneSignal;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static accessors for every value the SDK keeps in SharedPreferences. Each accessor pairs a
 * preference file name (the "preModule") with a key, and all files are opened with
 * MODE_PRIVATE. The same key string can appear in different files without clashing. For example,
 * shouldShowAds lives in the remoteShowingAds file, while the id key lives in the user information
 * file.
 */
public class AppPrefs {
    /**
     * Each key string is the identifier stored on the device. Changing a string here leaves values
     * saved under the old text unreadable, so the stored text must stay exactly as written. That
     * includes the trailing digit in the refill-time key.
     */
    private static String selectedThemeId = "SelectedThemeId";
    private static String quizRemainRefillTime = "QuizRemainRefillTime1";
    private static String hasViewedRankingFragment = "HasViewedRankingFragment";
    private static String hasShownOnboarding = "HasShownOnboarding";
    private static String quizTotalChances = "QuizTotalChances";
    private static String hasViewedCombatFragment = "HasViewedCombatFragment";
    private static String continuousLoginDays = "ContinuousLoginDays";
    private static String quizUsedChances = "QuizUsedChances";
    private static String hasViewedIndividualFragment = "HasViewedIndividualFragment";
    private static String disContinuousLoginDays = "DisContinuousLoginDays";
    private static String quizShowAdsPeriod = "QuizShowAdsPeriod";
    private static String group = "group";
    private static String hasClickTabQ = "HasClickTabQ";
    private static String quizShowAdsOffset = "QuizShowAdsOffset";
    private static String newbieOnboardingGroup = "NewbieOnboardingGroup";
    private static String twitterId = "TwitterId";
    private static String newbieEnterTestGroup = "NewbieEnterTestGroup";
    private static String webBasedRvGroup = "WebBasedRvGroup";
    private static String twitterToken = "TwitterToken";
    private static String quizNumberOfProblem = "QuizNumberOfProblem";
    private static String life = "Life";
    private static String utmResourceNeeded = "UtmResourceNeeded";
    private static String quizHasFinishNewbieQuiz = "QuizHasFinishNewbieQuiz";
    private static String lifeLastUpdatedTimeStamp = "LifeLastUpdatedTimeStamp";
    /**
     * Fields ending in Prefs name preference files rather than keys. Several plain key fields,
     * such as quiz, life, group, combat, autoCover and quizUac, are also passed as file names to
     * the read and write helpers.
     */
    public static String adInformationPrefs = "FenneTia_AdInformation";
    private static String quizDoubleRewardBuffRemainTime = "QuizDoubleRewardBuffRemainTime";
    private static String actionPointMode = "ActionPointMode";
    private static String impressions = "Impressions";
    private static String quizDoubleRewardBuffTimeStamp = "QuizDoubleRewardBuffTimeStamp";
    private static String recommendOtherGamesTimestamp = "RecommendOtherGamesTimestamp";
    private static String clicks = "Clicks";
    private static String quizShouldShowAdsInNewbieQuiz = "QuizShouldShowAdsInNewbieQuiz";
    private static String gameCenterRelated = "GameCenterRelated";
    private static String ctr = "CTR";
    private static String quizShowMilkingDialogCancelButton = "QuizShowMilkingDialogCancelButton";
    private static String token = "Token";
    private static String last500Ctr = "Last500CTR";
    private static String quizLevelPictureStyle = "QuizLevelPictureStyle";
    private static String successUpdated = "SuccessUpdated";
    public static String remoteStringsPrefs = "FenneTia_RemoteStrings";
    private static String quizLastLevelId = "QuizLastLevelId";
    private static String gemsStoreOpen = "GemsStoreOpen";
    public static String remoteDrawablesPrefs = "FenneTia_RemoteDrawables";
    private static String adsFreeNum = "AdsFreeNum";
    private static String gemsStoreEquipments = "GemsStoreEquipments";
    public static String remoteFormsPrefs = "FenneTia_RemoteForms";
    private static String adsFreeTotal = "AdsFreeTotal";
    private static String gemsStorePreString = "GemsStorePreString";
    public static String remoteConfigsPrefs = "FenneTia_RemoteConfigs";
    private static String adsFreeVideoDialogGroup = "AdsFreeVideoDialogGroup";
    private static String gemsStorePostString = "GemsStorePostString";
    public static String inAppDocsUrlsPrefs = "FenneTia_InAppDocsUrls";
    private static String enableCollectionAnimation = "EnableCollectionAnimation";
    private static String userInfoNeeded = "UserInfoNeeded";
    public static String ccrConfigsPrefs = "FenneTia_CcrConfigs";
    private static String slotMachineTextImageGroup = "SlotMachineTextImageGroup";
    private static String userInfoButton = "UserInfoButton";
    public static String stinkyTannerFailConfigsPrefs = "FenneTia_StinkyTannerFailConfigs";
    private static String notifyNewCombatDialogType = "NotifyNewCombatDialogType";
    private static String userInfoString = "UserInfoString";
    public static String stinkyTannerDismissConfigsPrefs = "FenneTia_StinkyTannerDismissConfigs";
    private static String hasShownTreasureFirstGetDollarDialog = "HasShownTreasureFirstGetDollarDialog";
    private static String userInfoImg = "UserInfoImg";
    public static String onBackDialogPrefs = "FenneTia_OnBackDialog";
    private static String hasSeenCombatRank = "HasSeenCombatRank";
    private static String gameCenterSyncCheck = "GameCenterSyncCheck";
    private static String onBackShownTimes = "OnBackShownTimes";
    private static String quizUac = "QuizUac";
    private static String targetPackageName = "TargetPackageName";
    private static String onBackShownTimeStamp = "OnBackShownTimeStamp";
    private static String quizUacRelatedTimeStamp = "QuizUacRelatedTimeStamp";
    private static String gemsMultiplier = "GemsMultiplier";
    public static String individualPagePrefs = "FenneTia_IndividualPage";
    /**
     * The stored key text does not match the field name letter for letter. The setter and the
     * reader both go through this field, so they agree, but editing the text would drop counts
     * already saved under it.
     */
    private static String todayInterstitialShowTimes = "TodayInsterstitialShowTimes";
    private static String upgradeSuccess = "UpgradeSuccess";
    /**
     * Public key read and written only in the individual page file, where a missing value means
     * sound is on.
     */
    public static String soundOn = "SoundOn";
    private static String todayProblemCompleteTimes = "TodayProblemCompleteTimes";
    private static String showUpgradeSuccessTimes = "ShowUpgradeSuccessTimes";
    public static String sdkSettingsPrefs = "FenneTia_SDKSettings";
    public static String installReferrerPrefs = "FenneTia_InstallReferrer";
    private static String totalProblemCompleteTimes = "TotalProblemCompleteTimes";
    private static String initialized = "Initialized";
    private static String referrer = "Referrer";
    private static String totalInterstitialClickTimes = "TotalInterstitialClickTimes";
    private static String currentApplicationId = "CurrentApplicationId";
    private static String shouldSend = "ShouldSend";
    private static String autoCover = "AutoCover";
    private static String countryCode = "CountryCode";
    private static String promoCode = "PromoCode";
    private static String timeStamp = "TimeStamp";
    private static String markAsTester = "MarkAsTester";
    private static String campaignName = "CampaignName";
    private static String timePeriod = "TimePeriod";
    private static String serverListUrl = "ServerListUrl";
    private static String sourceName = "SourceName";
    private static String remainTime = "RemainTime";
    private static String initMode = "InitMode";
    private static String mediumName = "MediumName";
    private static String autoCoverQuiz = "AutoCoverQuiz";
    /**
     * getTimeZoneId compares the result of resolveServerUrl with these three URL fields using
     * equals. A stored custom server URL that matches none of them falls through to GMT.
     */
    public static String devServerUrl = "https://dev-api.example/dev/";
    private static String helpersLetter = "HelpersLetter";
    private static String timeStampQuiz = "TimeStampQuiz";
    public static String prodJpServerUrl = "https://jp-api.example/jp/";
    private static String helpersLetterUrl = "HelpersLetterUrl";
    private static String timePeriodQuiz = "TimePeriodQuiz";
    public static String testServerUrl = "https://test-api.example/test/";
    private static String helpersLetterWord = "HelpersLetterWord";
    private static String quizContinueLogin = "QuizContinueLogin";
    /**
     * Unlike the URL fields around it, this is a key in the SDK settings file. When present, its
     * stored value takes priority over every package-based choice in resolveServerUrl.
     */
    public static String serverUrl = "ServerUrl";
    private static String helpersLetterTimeStamp = "HelpersLetterTimeStamp";
    private static String quizContinueLoginDays = "QuizContinueLoginDays";
    /**
     * Name of a file that drainSdkExtras reads in full and then empties, so each stored extra is
     * handed out once.
     */
    public static String sdkExtrasPrefs = "FenneTia_SDKExtras";
    private static String helpersLetterHasShown = "HelpersLetterHasShown";
    private static String quizContinueLoginCompleted = "QuizContinueLoginCompleted";
    public static String oneSignalPrefs = "FenneTia_OneSignal";
    private static String belmeFen = "BelmeFen";
    private static String quizContinueLoginPicture1 = "QuizContinueLoginPicture1";
    private static String enterLevelsFromPush = "EnterLevelsFromPush";
    private static String userPriceSum = "UserPriceSum";
    private static String quizContinueLoginPicture2 = "QuizContinueLoginPicture2";
    private static String enterLevelsFromPushLevelId = "EnterLevelsFromPushLevelId";
    private static String userImpression = "UserImpression";
    private static String quizContinueLoginPicture3 = "QuizContinueLoginPicture3";
    public static String userInformationPrefs = "FenneTia_UserInformation";
    private static String userRewardedPriceSum = "UserRewardedPriceSum";
    private static String quizContinueLoginPicture4 = "QuizContinueLoginPicture4";
    /**
     * Holds the server user id that the save...Result methods write. getUserId reads it with 0 as
     * the default, and syncUserTags forwards it to OneSignal and Crashlytics.
     */
    private static String id = "Id";
    private static String userRewardedImpressionSum = "UserRewardedImpressionSum";
    private static String quizContinueLoginDate = "QuizContinueLoginDate";
    private static String nickname = "Nickname";
    private static String app_instance_id = "app_instance_id";
    private static String quizContinueLoginDailyGem = "QuizContinueLoginDailyGem";
    private static String username = "Username";
    /**
     * Holds the revenue amount that reportPendingRevenue has not yet sent, stored as a float in
     * the game center file.
     */
    private static String accumulatePrice = "accumulate_price";
    private static String quizContinueLoginDailyCoin = "QuizContinueLoginDailyCoin";
    private static String password = "Password";
    /**
     * Used as a file name; its one key, shouldShowAds, reads as true when it has never been
     * written.
     */
    private static String remoteShowingAds = "RemoteShowingAds";
    public static String remainRefillChancesCount = "RemainRefillChancesCount";
    private static String avatar = "Avatar";
    private static String shouldShowAds = "ShouldShowAds";
    public static String subscriptionStatus = "SubscriptionStatus";
    private static String facebookId = "FacebookId";
    private static String quiz = "Quiz";
    public static String combat = "Combat";
    private static String facebookToken = "FacebookToken";
    private static String quizDollar = "QuizDollar";
    public static String userCodeCombat = "UserCodeCombat";
    private static String registerTime = "RegisterTime";
    private static String quizCoin = "QuizCoin";
    public static String hasNewCombats = "HasNewCombats";
    private static String point = "Point";
    private static String quizGem = "QuizGem";
    public static String hasShownCombatRules = "HasShownCombatRules";
    private static String isSetBasicInformation = "IsSetBasicInformation";
    private static String quizLimitedChances = "QuizLimitedChances";
    /**
     * File name that groups the has-viewed flags for the combat, individual and ranking screens.
     * Each flag defaults to false.
     */
    private static String newUserLog = "NewUserLog";

    /**
     * Only quiz-package builds read the stored mode from the Life file. Every other package gets
     * 0, whatever setActionPointMode wrote.
     */
    public static int getActionPointMode(Context ctx) {
        if (AppPrefs.isAnyQuizApp(ctx)) {
            return readIntWithDefault(ctx, life, actionPointMode, 0);
        }
        return 0;
    }

    public static int getQuizContinueLoginDays(Context ctx) {
        return readIntWithDefault(ctx, quizContinueLogin, quizContinueLoginDays, 0);
    }

    public static String getUserInfoButton(Context ctx) {
        // Like most string getters here, it returns an empty string rather than null when nothing
        // has been stored.
        return readStringWithDefault(ctx, gameCenterRelated, userInfoButton, "");
    }

    public static void setAdsFreeVideoDialogGroup(Context ctx, int value) {
        writeInt(ctx, quiz, adsFreeVideoDialogGroup, value);
    }

    /**
     * Stores the buff length in seconds, then stamps the current wall-clock time in milliseconds.
     * getRemainingDoubleRewardBuffTime needs both values, so writing one without the other would
     * shift the countdown.
     */
    public static void setQuizDoubleRewardBuff(Context ctx, int value) {
        writeInt(ctx, quiz, quizDoubleRewardBuffRemainTime, value);
        setQuizDoubleRewardBuffTimeStamp(ctx, new Date().getTime());
    }

    public static void setWebBasedRvGroup(Context ctx, int value) {
        writeInt(ctx, group, webBasedRvGroup, value);
    }

    public static int getAdsFreeNum(Context ctx) {
        return readIntWithDefault(ctx, quiz, adsFreeNum, 0);
    }

    public static String getQuizContinueLoginPicture1(Context ctx) {
        return readStringWithDefault(ctx, quizContinueLogin, quizContinueLoginPicture1, "");
    }

    public static String getUserInfoImg(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, userInfoImg, "");
    }

    public static void setContinuousLoginDays(Context ctx, int value) {
        writeInt(ctx, userInformationPrefs, continuousLoginDays, value);
    }

    /**
     * Private; only setQuizDoubleRewardBuff writes this stamp, so it always pairs with the latest
     * buff length.
     */
    private static void setQuizDoubleRewardBuffTimeStamp(Context ctx, long value) {
        writeLong(ctx, quiz, quizDoubleRewardBuffTimeStamp, value);
    }

    /**
     * False until saveReferrer runs, true after it, and false again once
     * setShouldSendReferrer(false) is called.
     */
    public static boolean shouldSendReferrer(Context ctx) {
        return readBoolean(ctx, installReferrerPrefs, shouldSend);
    }

    public static int getAdsFreeTotal(Context ctx) {
        return readIntWithDefault(ctx, quiz, adsFreeTotal, 0);
    }

    public static String getQuizContinueLoginPicture2(Context ctx) {
        return readStringWithDefault(ctx, quizContinueLogin, quizContinueLoginPicture2, "");
    }

    public static boolean isUserInfoNeeded(Context ctx) {
        return readBooleanWithDefault(ctx, gameCenterRelated, userInfoNeeded, false);
    }

    public static void setCountryCode(Context ctx, String value) {
        writeString(ctx, sdkSettingsPrefs, countryCode, value);
    }

    public static void setQuizGem(Context ctx, int value) {
        writeInt(ctx, quiz, quizGem, value);
    }

    /**
     * The remote config show_dollar_in_game acts as a tri-state: 1 forces the dollar display on,
     * -1 forces it off, and any other value defers to shouldShowHpInGame. A missing key reads as 0
     * and so also defers. Example: a value of 0 with show_hp_in_game set to 1 returns true.
     */
    public static boolean shouldShowDollarInGame(Context ctx) {
        int mode = AppPrefs.getRemoteConfigIntWithDefault(ctx, "show_dollar_in_game", 0);
        if (mode == 1) {
            return true;
        } else if (mode == -1) {
            return false;
        } else {
            return shouldShowHpInGame(ctx);
        }
    }

    public static int getAdsFreeVideoDialogGroup(Context ctx) {
        return readIntWithDefault(ctx, quiz, adsFreeVideoDialogGroup, 0);
    }

    public static String getQuizContinueLoginPicture3(Context ctx) {
        return readStringWithDefault(ctx, quizContinueLogin, quizContinueLoginPicture3, "");
    }

    public static String getUserInfoString(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, userInfoString, "");
    }

    public static void setCurrentApplicationId(Context ctx, String value) {
        writeString(ctx, sdkSettingsPrefs, currentApplicationId, value);
    }

    public static void setQuizHasFinishNewbieQuiz(Context ctx, boolean value) {
        writeBoolean(ctx, quiz, quizHasFinishNewbieQuiz, value);
    }

    /**
     * Only a stored value of exactly 1 enables it. A missing key, 0, -1 or any other number gives
     * false.
     */
    public static boolean shouldShowHpInGame(Context ctx) {
        int mode = AppPrefs.getRemoteConfigIntWithDefault(ctx, "show_hp_in_game", 0);
        return mode == 1;
    }

    /**
     * Returns null when no login or register result has stored an avatar yet.
     */
    public static String getAvatar(Context ctx) {
        return readString(ctx, userInformationPrefs, avatar);
    }

    public static String getQuizContinueLoginPicture4(Context ctx) {
        return readStringWithDefault(ctx, quizContinueLogin, quizContinueLoginPicture4, "");
    }

    /**
     * Running float total, starting at 0, that only addUserPriceSum changes through the private
     * setter.
     */
    public static float getUserPriceSum(Context ctx) {
        return readFloat(ctx, belmeFen, userPriceSum, 0f);
    }

    public static void setDisContinuousLoginDays(Context ctx, int value) {
        writeInt(ctx, userInformationPrefs, disContinuousLoginDays, value);
    }

    public static void setQuizLastLevelId(Context ctx, int LevelId) {
        writeInt(ctx, quiz, quizLastLevelId, LevelId);
    }

    /**
     * Reads the current flag, which defaults to true, and writes its negation. The first call on a
     * fresh install therefore turns sound off.
     */
    public static void toggleSound(Context ctx) {
        setSoundOn(ctx, !isSoundOn(ctx));
    }

    public static String getCampaignName(Context ctx) {
        return readStringWithDefault(ctx, installReferrerPrefs, campaignName, "");
    }

    /**
     * Returns a boxed Float from the float stored in the quiz file; 0.0 when it has never been
     * set.
     */
    public static Float getQuizDollar(Context ctx) {
        return readFloat(ctx, quiz, quizDollar, 0.0f);
    }

    public static int getUserRewardedImpressionSum(Context ctx) {
        return readIntWithDefault(ctx, belmeFen, userRewardedImpressionSum, 0);
    }

    public static void setEnableCollectionAnimation(Context ctx, int value) {
        writeInt(ctx, quiz, enableCollectionAnimation, value);
    }

    public static void setQuizLimitedChances(Context ctx, int value) {
        writeInt(ctx, quiz, quizLimitedChances, value);
    }

    /**
     * Defaults to null, unlike most string getters in this class, so callers must handle a missing
     * country. syncUserTags passes this value straight into the OneSignal tags.
     */
    public static String getCountryCode(Context ctx) {
        return readStringWithDefault(ctx, sdkSettingsPrefs, countryCode, null);
    }

    /**
     * Subtracts whole seconds elapsed since the buff was stamped from the stored length. Example:
     * a 600-second buff stamped 90.5 seconds ago gives 600 - 90 = 510. The result goes negative
     * once the buff has run out. With no buff ever set, it is 0 minus the seconds since the epoch.
     */
    public static int getRemainingDoubleRewardBuffTime(Context ctx) {
        long current = new Date().getTime();
        long timeStamp = AppPrefs.getQuizDoubleRewardBuffTimeStamp(ctx);
        int elapsedTimeInSecond = (int) ((current - timeStamp) / 1000);
        return readIntWithDefault(ctx, quiz, quizDoubleRewardBuffRemainTime, 0) - elapsedTimeInSecond;
    }

    public static float getUserRewardedPriceSum(Context ctx) {
        return readFloat(ctx, belmeFen, userRewardedPriceSum, 0f);
    }

    /**
     * The boxed value is unboxed when passed to writeBoolean, so null throws NullPointerException.
     */
    public static void setEnterLevelsFromPush(Context ctx, Boolean value) {
        writeBoolean(ctx, oneSignalPrefs, enterLevelsFromPush, value);
    }

    public static void setQuizNumberOfProblem(Context ctx, int value) {
        writeInt(ctx, quiz, quizNumberOfProblem, value);
    }

    public static int getDisContinuousLoginDays(Context ctx) {
        return readIntWithDefault(ctx, userInformationPrefs, disContinuousLoginDays, 0);
    }

    /**
     * The default 0 from readLong means an unset buff is measured from the epoch.
     */
    private static long getQuizDoubleRewardBuffTimeStamp(Context ctx) {
        return readLong(ctx, quiz, quizDoubleRewardBuffTimeStamp);
    }

    public static String getUsername(Context ctx) {
        return readString(ctx, userInformationPrefs, username);
    }

    public static void setEnterLevelsFromPushLevelId(Context ctx, int value) {
        writeInt(ctx, oneSignalPrefs, enterLevelsFromPushLevelId, value);
    }

    /**
     * Stamps the life update time before storing the remaining refill time.
     * getQuizAvailableChances and getQuizNextRefillRemainTime measure elapsed time from that
     * stamp, so the two values describe the same moment.
     */
    public static void setQuizRemainRefillTime(Context ctx, long value) {
        setLifeLastUpdatedTimeStamp(ctx, new Date().getTime());
        writeLong(ctx, quiz, quizRemainRefillTime, value);
    }

    public static int getEnableCollectionAnimation(Context ctx) {
        return readIntWithDefault(ctx, quiz, enableCollectionAnimation, 0);
    }

    public static int getQuizGem(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizGem, 0);
    }

    /**
     * False when never written. The save...Result methods refresh it from the server's utm-needed
     * flag.
     */
    public static boolean getUtmResourceNeeded(Context ctx) {
        return readBoolean(ctx, userInformationPrefs, utmResourceNeeded);
    }

    public static void setFacebookId(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, facebookId, value);
    }

    public static void setQuizShouldShowAdsInNewbieQuiz(Context ctx, boolean value) {
        writeBoolean(ctx, quiz, quizShouldShowAdsInNewbieQuiz, value);
    }

    public static Boolean getEnterLevelsFromPush(Context ctx) {
        return readBooleanWithDefault(ctx, oneSignalPrefs, enterLevelsFromPush, false);
    }

    public static boolean isQuizHasFinishNewbieQuiz(Context ctx) {
        return readBooleanWithDefault(ctx, quiz, quizHasFinishNewbieQuiz, false);
    }

    public static int getWebBasedRvGroup(Context ctx) {
        return readIntWithDefault(ctx, group, webBasedRvGroup, 0);
    }

    public static void setFacebookToken(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, facebookToken, value);
    }

    public static void setQuizShowAdsOffset(Context ctx, int value) {
        writeInt(ctx, quiz, quizShowAdsOffset, value);
    }

    /**
     * Returns -1 when no level id has been stored from a push, so a valid level id is expected to
     * be non-negative.
     */
    public static int getEnterLevelsFromPushLevelId(Context ctx) {
        return readIntWithDefault(ctx, oneSignalPrefs, enterLevelsFromPushLevelId, -1);
    }

    /**
     * Defaults to level 1 rather than 0 when no level has been recorded.
     */
    public static int getQuizLastLevelId(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizLastLevelId, 1);
    }

    /**
     * Builds the remote string key from the stored group number. Groups 1 and 2 each get their own
     * built-in ad unit fallback. Any other group, including the default 0, gets null when the
     * remote string is missing. Example: group 2 looks up quiz_web_based_rv_group_ad_unit_2 and
     * falls back to the second built-in id.
     */
    public static String getWebBasedRvAdUnitId(Context ctx) {
        int groupNum = getWebBasedRvGroup(ctx);
        String prefName = "quiz_web_based_rv_group_ad_unit_" + groupNum;
        String defaultAdUnitId = "/YOUR_NETWORK_CODE/web/quiz4jpwebrv-3";

        if (groupNum == 1) {
            return getRemoteString(ctx, prefName, defaultAdUnitId);
        } else if (groupNum == 2) {
            defaultAdUnitId = "/YOUR_NETWORK_CODE/web/quiz4jpwebrv-2";
            return getRemoteString(ctx, prefName, defaultAdUnitId);
        } else {
            return getRemoteString(ctx, prefName, null);
        }
    }

    public static void setAppInstanceId(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, app_instance_id, value);
    }

    public static void setQuizShowAdsPeriod(Context ctx, int value) {
        writeInt(ctx, quiz, quizShowAdsPeriod, value);
    }

    /**
     * Copies every entry of the extras file into a new map, then clears the file, so a second call
     * returns an empty map. Each stored value must be a String, or the cast throws
     * ClassCastException before anything is cleared.
     */
    public static Map<String, String> drainSdkExtras(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(sdkExtrasPrefs, Context.MODE_PRIVATE);
        Map<String, ?> allMap = sharedPreferences.getAll();
        Map<String, String> cast = new HashMap<String, String>();
        for (Map.Entry<String, ?> entry : allMap.entrySet()) {
            cast.put(entry.getKey(), (String) entry.getValue());
        }
        // Clearing happens only after the copy is complete, and the returned map is independent of
        // the preference storage.
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.clear();
        edit.apply();
        return cast;
    }

    public static int getQuizLimitedChances(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizLimitedChances, 0);
    }

    /**
     * The remote string url_web_based_rv_continue_questions, when present, replaces the built-in
     * page address.
     */
    public static String getWebBasedRvContinueUrl(Context ctx) {
        return getRemoteString(ctx, "url_web_based_rv_continue_questions", "games.example/games/rv.html");
    }

    public static void setGameCenterSyncCheck(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, gameCenterSyncCheck, value);
    }

    public static void setQuizShowMilkingDialogCancelButton(Context ctx, Boolean value) {
        writeBoolean(ctx, quiz, quizShowMilkingDialogCancelButton, value);
    }

    public static String getFacebookId(Context ctx) {
        return readString(ctx, userInformationPrefs, facebookId);
    }

    public static int getQuizNumberOfProblem(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizNumberOfProblem, 0);
    }

    /**
     * Stored in the quiz file, with false when the key is missing.
     */
    public static boolean isSubscriptionStatus(Context ctx) {
        return readBooleanWithDefault(ctx, quiz, subscriptionStatus, false);
    }

    public static void setToken(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, token, value);
    }

    public static void setQuizTotalChances(Context ctx, int value) {
        writeInt(ctx, quiz, quizTotalChances, value);
    }

    public static String getFacebookToken(Context ctx) {
        return readString(ctx, userInformationPrefs, facebookToken);
    }

    /**
     * Private; the remaining refill time, which defaults to 0 and is read only by the
     * chance-refill calculations.
     */
    private static long getQuizRemainRefillTime(Context ctx) {
        return readLongWithDefault(ctx, quiz, quizRemainRefillTime, 0L);
    }

    public static boolean isInitialized(Context ctx) {
        return readBoolean(ctx, sdkSettingsPrefs, initialized);
    }

    public static void setGemsMultiplier(Context ctx, Float value) {
        writeFloat(ctx, installReferrerPrefs, gemsMultiplier, value);
    }

    public static void setQuizUacRelatedTimeStamp(Context ctx, long value) {
        writeLong(ctx, quizUac, quizUacRelatedTimeStamp, value);
    }

    public static String getAppInstanceId(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, app_instance_id, "");
    }

    public static boolean isQuizShouldShowAdsInNewbieQuiz(Context ctx) {
        return readBoolean(ctx, quiz, quizShouldShowAdsInNewbieQuiz);
    }

    /**
     * getQuizAvailableChances can exceed the limit when it returns its first branch, and is capped
     * at the limit otherwise, so >= treats both as full. Example: 6 available with a limit of 5
     * counts as full.
     */
    public static boolean isQuizChancesFull(Context ctx) {
        return getQuizAvailableChances(ctx) >= getQuizLimitedChances(ctx);
    }

    public static void setGemsStoreEquipments(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, gemsStoreEquipments, value);
    }

    public static void setQuizUsedChances(Context ctx, int value) {
        writeInt(ctx, quiz, quizUsedChances, value);
    }

    /**
     * Defaults to null, so a missing sync check is different from an empty one.
     */
    public static String getGameCenterSyncCheck(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, gameCenterSyncCheck, null);
    }

    public static int getQuizShowAdsOffset(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizShowAdsOffset, 0);
    }

    public static boolean isMarkAsTester(Context ctx) {
        return readBoolean(ctx, sdkSettingsPrefs, markAsTester);
    }

    public static void setGemsStoreOpen(Context ctx, boolean value) {
        writeBoolean(ctx, gameCenterRelated, gemsStoreOpen, value);
    }

    public static void setRecommendOtherGamesTimestamp(Context ctx, long value) {
        writeLong(ctx, life, recommendOtherGamesTimestamp, value);
    }

    public static String getToken(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, token, "");
    }

    /**
     * Defaults to 6 when nothing is stored. Devices that DeviceInfo marks for low ad frequency get
     * four times the period, so 6 becomes 24.
     */
    public static int getQuizShowAdsPeriod(Context ctx) {
        int period = readIntWithDefault(ctx, quiz, quizShowAdsPeriod, 6);
        return DeviceInfo.INSTANCE.shouldApplyLowAdFrequency(ctx) ? period * 4 : period;
    }

    /**
     * The package checks compare the running package name with a release id and its .debug
     * variant, and treat both as the same app.
     */
    public static boolean isFreeGiftQuizJpApp(Context ctx) {
        return "app.free.gift.quiz.jp".equals(ViewUtils.getPackageName(ctx)) || "app.free.gift.quiz.jp.debug".equals(ViewUtils.getPackageName(ctx));
    }

    public static void setGemsStorePostString(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, gemsStorePostString, value);
    }

    /**
     * One long per id, stored in the RecommendedGames file under RecommendedTimestamp followed by
     * the id. Example: id 42 uses key RecommendedTimestamp42.
     */
    public static void setRecommendedGamesTimestamp(Context ctx, String id, long value) {
        writeLong(ctx, "RecommendedGames", "RecommendedTimestamp" + id, value);
    }

    /**
     * Defaults to 1.0, so an unset multiplier leaves amounts unchanged when multiplied.
     */
    public static Float getGemsMultiplier(Context ctx) {
        return readFloat(ctx, installReferrerPrefs, gemsMultiplier, 1.0f);
    }

    public static boolean isQuizShowMilkingDialogCancelButton(Context ctx) {
        return readBooleanWithDefault(ctx, quiz, quizShowMilkingDialogCancelButton, false);
    }

    public static boolean isQuizJpApp(Context ctx) {
        return "app.quiz.jp".equals(ViewUtils.getPackageName(ctx)) || "app.quiz.jp.debug".equals(ViewUtils.getPackageName(ctx));
    }

    public static void setGemsStorePreString(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, gemsStorePreString, value);
    }

    public static void setRegisterTime(Context ctx, long value) {
        writeLong(ctx, userInformationPrefs, registerTime, value);
    }

    /**
     * Defaults to an underscore rather than an empty string when no equipment string is stored.
     */
    public static String getGemsStoreEquipments(Context ctx) {
        return readStringWithDefault(ctx, gameCenterRelated, gemsStoreEquipments, "_");
    }

    public static int getQuizTotalChances(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizTotalChances, 0);
    }

    public static boolean isTriviaJpApp(Context ctx) {
        return "app.trivia.jp".equals(ViewUtils.getPackageName(ctx)) || "app.trivia.jp.debug".equals(ViewUtils.getPackageName(ctx));
    }

    public static void setHasClickTabQ(Context ctx, boolean value) {
        writeBoolean(ctx, userInformationPrefs, hasClickTabQ, value);
    }

    /**
     * Public count kept in the quiz file; reading it back with getRemainRefillChancesCount gives 0
     * when unset.
     */
    public static void setRemainRefillChancesCount(Context ctx, int value) {
        writeInt(ctx, quiz, remainRefillChancesCount, value);
    }

    public static boolean isGemsStoreOpen(Context ctx) {
        return readBooleanWithDefault(ctx, gameCenterRelated, gemsStoreOpen, false);
    }

    public static long getQuizUacRelatedTimeStamp(Context ctx) {
        return AppPrefs.readLongWithDefault(ctx, quizUac, quizUacRelatedTimeStamp, 0);
    }

    public static boolean isFreeQuizJpApp(Context ctx) {
        return "app.free.quiz.jp".equals(ViewUtils.getPackageName(ctx)) || "app.free.quiz.jp.debug".equals(ViewUtils.getPackageName(ctx));
    }

    public static void setHasNewCombats(Context ctx, boolean value) {
        writeBoolean(ctx, combat, hasNewCombats, value);
    }

    /**
     * The boxed Long is unboxed for writeLong, so null throws NullPointerException. The same holds
     * for the other Long-taking auto-cover setters.
     */
    public static void setAutoCoverRemainTime(Context ctx, Long value) {
        writeLong(ctx, autoCover, remainTime, value);
    }

    /**
     * Uses a literal key in the user information file, shared with incrementGoToStoreCount.
     */
    public static int getGoToStoreCount(Context ctx) {
        return readIntWithDefault(ctx, userInformationPrefs, "GoToStoreCount", 0);
    }

    public static int getQuizUsedChances(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizUsedChances, 0);
    }

    public static boolean isFreeOrLiteQuizApp(Context ctx) {
        return isFreeQuizJpApp(ctx) || isLiteQuizJpApp(ctx);
    }

    public static void setHasSeenCombatRank(Context ctx, boolean value) {
        writeBoolean(ctx, quiz, hasSeenCombatRank, value);
    }

    public static void setServerListUrl(Context ctx, String value) {
        writeString(ctx, sdkSettingsPrefs, serverListUrl, value);
    }

    public static boolean hasNewCombats(Context ctx) {
        return readBoolean(ctx, combat, hasNewCombats);
    }

    /**
     * With no stored timestamp the default 0 is subtracted, so the result is the time since the
     * epoch. That large value passes any elapsed-time threshold.
     */
    public static long getTimeSinceRecommendOtherGames(Context ctx) {
        return System.currentTimeMillis() - AppPrefs.readLongWithDefault(ctx, life, recommendOtherGamesTimestamp, 0L);
    }

    public static boolean isLiteQuizJpApp(Context ctx) {
        return "app.free.quiz.lite.jp".equals(ViewUtils.getPackageName(ctx)) || "app.free.quiz.lite.jp.debug".equals(ViewUtils.getPackageName(ctx));
    }

    public static void setHasShownCombatRules(Context ctx, boolean value) {
        writeBoolean(ctx, combat, hasShownCombatRules, value);
    }

    public static void setServerUrl(Context ctx, String value) {
        writeString(ctx, sdkSettingsPrefs, serverUrl, value);
    }

    public static boolean hasSeenCombatRank(Context ctx) {
        return readBooleanWithDefault(ctx, quiz, hasSeenCombatRank, false);
    }

    public static long getRecommendedGamesTimestamp(Context ctx, String id) {
        return readLong(ctx, "RecommendedGames", "RecommendedTimestamp" + id);
    }

    /**
     * True for any of the five quiz packages. The lucky quiz US package is checked separately and
     * is not included here.
     */
    public static boolean isAnyQuizApp(Context ctx) {
        return isFreeGiftQuizJpApp(ctx) || isQuizJpApp(ctx) || isTriviaJpApp(ctx) || isFreeQuizJpApp(ctx) || isLiteQuizJpApp(ctx);
    }

    // The quiz apps' variants: the JP quiz apps play for coins, with quiz hints, treasure
    // hunt V1 and the treasure row; the US lucky quiz for gems, with hints, V2 and the treasure header.

    public static boolean isCoinsMode(Context ctx) {
        return isAnyQuizApp(ctx);
    }

    public static boolean isGemsMode(Context ctx) {
        return isLuckyQuizUsApp(ctx);
    }

    public static boolean isQuizMode(Context ctx) {
        return isAnyQuizApp(ctx);
    }

    public static boolean isHintMode(Context ctx) {
        return isLuckyQuizUsApp(ctx);
    }

    public static boolean isTreasureHuntV1(Context ctx) {
        return isAnyQuizApp(ctx);
    }

    public static boolean isTreasureHuntV2(Context ctx) {
        return isLuckyQuizUsApp(ctx);
    }

    public static boolean isTreasureRowLayout(Context ctx) {
        return isAnyQuizApp(ctx);
    }

    public static boolean isTreasureHeaderLayout(Context ctx) {
        return isLuckyQuizUsApp(ctx);
    }

    /** Rewarded videos are for the quiz apps only. */
    public static boolean isRewardedVideoDisabled(Context ctx) {
        return !isAnyQuizApp(ctx) && !isLuckyQuizUsApp(ctx);
    }

    public static void setHasShownOnboarding(Context ctx, boolean value) {
        writeBoolean(ctx, userInformationPrefs, hasShownOnboarding, value);
    }

    public static boolean hasShownOnboarding(Context ctx) {
        return readBooleanWithDefault(ctx, userInformationPrefs, hasShownOnboarding, false);
    }

    public static void setShouldSendReferrer(Context ctx, boolean value) {
        writeBoolean(ctx, installReferrerPrefs, shouldSend, value);
    }

    public static boolean hasShownCombatRules(Context ctx) {
        return readBooleanWithDefault(ctx, combat, hasShownCombatRules, false);
    }

    public static long getRegisterTime(Context ctx) {
        return readLongWithDefault(ctx, userInformationPrefs, registerTime, 0L);
    }

    /**
     * DateUtils.isToday compares against the device's current day. An id that was never
     * recommended reads as 0, which is the epoch and never today.
     */
    public static boolean isRecommendedToday(Context ctx, String id) {
        return DateUtils.isToday(getRecommendedGamesTimestamp(ctx, id));
    }

    public static void setHasShownTreasureFirstGetDollarDialog(Context ctx, boolean value) {
        writeBoolean(ctx, quiz, hasShownTreasureFirstGetDollarDialog, value);
    }

    public static void setShouldShowAds(Context ctx, boolean value) {
        writeBoolean(ctx, remoteShowingAds, shouldShowAds, value);
    }

    public static boolean hasShownTreasureFirstGetDollarDialog(Context ctx) {
        return readBooleanWithDefault(ctx, quiz, hasShownTreasureFirstGetDollarDialog, false);
    }

    /**
     * Measured in milliseconds. When no register time is stored the default 0 makes this the time
     * since the epoch.
     */
    public static long getTimeSinceRegister(Context ctx) {
        return System.currentTimeMillis() - getRegisterTime(ctx);
    }

    /**
     * Sound is on by default when the flag has never been written.
     */
    public static boolean isSoundOn(Context ctx) {
        return readBooleanWithDefault(ctx, individualPagePrefs, soundOn, true);
    }

    public static void setHasViewedCombatFragment(Context ctx, boolean value) {
        writeBoolean(ctx, newUserLog, hasViewedCombatFragment, value);
    }

    /**
     * Stored in a file literally named Dialog, together with the invite rating stamp.
     */
    public static void setGcPromoteDialogTimeStamp(Context ctx, Long value) {
        writeLong(ctx, "Dialog", "show_gc_promote_dialog_time_stamp", value);
    }

    static boolean hasViewedCombatFragment(Context ctx) {
        return readBooleanWithDefault(ctx, newUserLog, hasViewedCombatFragment, false);
    }

    public static int getRemainRefillChancesCount(Context ctx) {
        return readIntWithDefault(ctx, quiz, remainRefillChancesCount, 0);
    }

    public static boolean isLuckyQuizUsApp(Context ctx) {
        return "app.free.lucky.quiz.us".equals(ViewUtils.getPackageName(ctx)) || "app.free.lucky.quiz.us.debug".equals(ViewUtils.getPackageName(ctx));
    }

    /** The castle game is none of the quiz apps above (QuizDialogs' castle layouts). */
    public static boolean isCastleApp(Context ctx) {
        return !isAnyQuizApp(ctx) && !isLuckyQuizUsApp(ctx);
    }

    public static void setHasViewedIndividualFragment(Context ctx, boolean value) {
        writeBoolean(ctx, newUserLog, hasViewedIndividualFragment, value);
    }

    public static void setShowUpgradeSuccessTimes(Context ctx, int value) {
        writeInt(ctx, installReferrerPrefs, showUpgradeSuccessTimes, value);
    }

    /**
     * Default false. The boxed Boolean it returns is unboxed by callers declared with primitive
     * return types.
     */
    private static Boolean readBoolean(Context ctx, String preModule, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, false);
    }

    static boolean hasViewedIndividualFragment(Context ctx) {
        return readBooleanWithDefault(ctx, newUserLog, hasViewedIndividualFragment, false);
    }

    /**
     * Reads an int saved by saveConfigs; a missing config reads as 0, the same as a stored 0.
     */
    public static int getRemoteConfigInt(Context ctx, String key) {
        return readInt(ctx, remoteConfigsPrefs, key);
    }

    /**
     * Returns 0 when the on-back dialog count has never been written.
     */
    public static int getOnBackShownTimes(Context ctx) {
        return readInt(ctx, onBackDialogPrefs, onBackShownTimes);
    }

    public static void setHasViewedRankingFragment(Context ctx, boolean value) {
        writeBoolean(ctx, newUserLog, hasViewedRankingFragment, value);
    }

    public static void setSlotMachineTextImageGroup(Context ctx, int value) {
        writeInt(ctx, quiz, slotMachineTextImageGroup, value);
    }

    private static Boolean readBooleanWithDefault(Context ctx, String preModule, String key, boolean defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getBoolean(key, defaultValue);
    }

    static boolean hasViewedRankingFragment(Context ctx) {
        return readBooleanWithDefault(ctx, newUserLog, hasViewedRankingFragment, false);
    }

    /**
     * Lets callers tell a missing remote config apart from 0 by passing a different default.
     * shouldShowDollarInGame relies on this.
     */
    public static int getRemoteConfigIntWithDefault(Context ctx, String key, int defaultValue) {
        return readIntWithDefault(ctx, remoteConfigsPrefs, key, defaultValue);
    }

    /**
     * Zeros the per-day interstitial and problem counters in the quizUac file. The total counters
     * in that file stay unchanged.
     */
    public static void resetDailyCounts(Context ctx) {
        setTodayInterstitialShowTimes(ctx, 0);
        setTodayProblemCompleteTimes(ctx, 0);
        setTodayInterstitialShowTimes(ctx, 0);
    }

    public static void setHelpersLetterHasShown(Context ctx, Boolean value) {
        writeBoolean(ctx, helpersLetter, helpersLetterHasShown, value);
    }

    public static void setSoundOn(Context ctx, boolean value) {
        writeBoolean(ctx, individualPagePrefs, soundOn, value);
    }

    /**
     * Returns a boxed Float; getQuizDollar and getGemsMultiplier expose it as is, and the others
     * unbox it.
     */
    private static Float readFloat(Context ctx, String preModule, String key, float defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getFloat(key, defaultValue);
    }

    public static Boolean getHelpersLetterHasShown(Context ctx) {
        return readBooleanWithDefault(ctx, helpersLetter, helpersLetterHasShown, false);
    }

    /**
     * Reads from the remote strings file, which saveStrings replaces in full on each login that
     * carries strings.
     */
    public static String getRemoteString(Context ctx, String key, String defaultValue) {
        return readStringWithDefault(ctx, remoteStringsPrefs, key, defaultValue);
    }

    /**
     * Writes the four ad metrics through one editor, so they land together in a single apply. The
     * bean must be non-null, because each getter is called on it.
     */
    private static void saveAdInfo(Context ctx, UserRegisterV4Result.AdInfoBean adInfoBean) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(adInformationPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();

        edit.putInt(AppPrefs.impressions, adInfoBean.getImpressions());
        edit.putInt(AppPrefs.clicks, adInfoBean.getClicks());
        edit.putFloat(AppPrefs.ctr, adInfoBean.getCtr());
        edit.putFloat(last500Ctr, adInfoBean.getLast_500_ctr());

        edit.apply();
    }

    public static void setInitMode(Context ctx, String value) {
        writeString(ctx, sdkSettingsPrefs, initMode, value);
    }

    public static void setSuccessUpdated(Context ctx, boolean value) {
        writeBoolean(ctx, gameCenterRelated, successUpdated, value);
    }

    /**
     * Default 0, used for ids and counters where an unset value and a stored 0 read the same.
     */
    private static int readInt(Context ctx, String preModule, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, 0);
    }

    public static long getHelpersLetterTimeStamp(Context ctx) {
        return readLongWithDefault(ctx, helpersLetter, helpersLetterTimeStamp, 0);
    }

    /**
     * Returns 0 when no theme has been selected.
     */
    public static int getSelectedThemeId(Context ctx) {
        return readInt(ctx, userInformationPrefs, selectedThemeId);
    }

    public static void setCampaignName(Context ctx, String value) {
        writeString(ctx, installReferrerPrefs, campaignName, value);
    }

    public static void setInitialized(Context ctx, boolean value) {
        writeBoolean(ctx, sdkSettingsPrefs, initialized, value);
    }

    public static void setTargetPackageName(Context ctx, String value) {
        writeString(ctx, installReferrerPrefs, targetPackageName, value);
    }

    private static int readIntWithDefault(Context ctx, String preModule, String key, int defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getInt(key, defaultValue);
    }

    public static String getHelpersLetterUrl(Context ctx) {
        return readStringWithDefault(ctx, helpersLetter, helpersLetterUrl, "");
    }

    /**
     * Falls back to the SDK's built-in server list URL when none has been stored.
     */
    public static String getServerListUrl(Context ctx) {
        return readStringWithDefault(ctx, sdkSettingsPrefs, serverListUrl, SdkDefaults.SERVER_LIST_URL);
    }

    /**
     * Stores each config's probabilities as one space-separated string keyed by its ad unit id.
     * Example: probabilities 10, 20 and 70 become "10 20 70". Locale.ENGLISH keeps the digits
     * ASCII. Ad unit ids missing from the new list keep their old strings.
     */
    private static void saveCcrConfigs(Context ctx, List<UserRegisterV4Result.CcrConfigsBean> ccrConfigs) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(ccrConfigsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (UserRegisterV4Result.CcrConfigsBean ccr : ccrConfigs) {
            ArrayList<String> arrayList = new ArrayList<String>();
            for (Integer i : ccr.getProbabilities()) {
                arrayList.add(String.format(Locale.ENGLISH, "%d", i));
            }
            edit.putString(ccr.getAdunitid(), TextUtils.join(" ", arrayList));
        }
        edit.apply();
    }

    /**
     * Stamps the current time in milliseconds; getTimeSinceInviteRating reads it back.
     */
    public static void setInviteRatingTimeStamp(Context ctx) {
        writeLong(ctx, "Dialog", "InviteRatingTimeStamp", System.currentTimeMillis());
    }

    public static void setAutoCoverTimePeriod(Context ctx, Long value) {
        writeLong(ctx, autoCover, timePeriod, value);
    }

    /**
     * Default 0, which turns an unset timestamp into the epoch for the elapsed-time getters.
     */
    private static long readLong(Context ctx, String preModule, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, 0);
    }

    public static String getHelpersLetterWord(Context ctx) {
        return readStringWithDefault(ctx, helpersLetter, helpersLetterWord, "");
    }

    /**
     * A stored server URL wins whenever the key exists. After that, a debuggable build uses the
     * test server, any quiz package uses the JP production server, and everything else uses the
     * dev server. Example: a debuggable quiz build with no stored URL gets the test server.
     */
    public static String resolveServerUrl(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(sdkSettingsPrefs, Context.MODE_PRIVATE);
        if (sharedPreferences.contains(serverUrl)) {
            return sharedPreferences.getString(serverUrl, devServerUrl);
        }
        if ((ViewUtils.isDebuggable(ctx))) {
            return testServerUrl;
        }
        if (AppPrefs.isAnyQuizApp(ctx)) {
            return prodJpServerUrl;
        }
        if (isLuckyQuizUsApp(ctx)) {
            return devServerUrl;
        }
        return devServerUrl;
    }

    /**
     * Stores each document URL under its name. Names missing from the new list keep their previous
     * URL.
     */
    private static void saveInAppDocsUrls(Context ctx, List<UserRegisterV4Result.InAppDocsUrlsBean> inAppDocsUrls) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(inAppDocsUrlsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (UserRegisterV4Result.InAppDocsUrlsBean urlBean : inAppDocsUrls) {
            edit.putString(urlBean.getName(), urlBean.getValue());
        }
        edit.apply();
    }

    public static void setIsSetBasicInformation(Context ctx, boolean value) {
        writeBoolean(ctx, userInformationPrefs, isSetBasicInformation, value);
    }

    public static void setAutoCoverQuizTimePeriod(Context ctx, Long value) {
        writeLong(ctx, autoCoverQuiz, timePeriodQuiz, value);
    }

    /**
     * All typed helpers follow this pattern: open the named file in private mode and return the
     * stored value, or the given default.
     */
    private static long readLongWithDefault(Context ctx, String preModule, String key, long defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getLong(key, defaultValue);
    }

    /**
     * Returns unknown when no init mode has been stored.
     */
    public static String getInitMode(Context ctx) {
        return readStringWithDefault(ctx, sdkSettingsPrefs, initMode, "unknown");
    }

    /**
     * Ads are shown by default until setShouldShowAds(false) is stored.
     */
    public static boolean isRemoteShowingAds(Context ctx) {
        return readBooleanWithDefault(ctx, remoteShowingAds, shouldShowAds, true);
    }

    /**
     * Stores the referrer and raises the send flag in one editor, so shouldSendReferrer becomes
     * true in the same apply that makes hasReferrer true.
     */
    public static void saveReferrer(Context ctx, String value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(installReferrerPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(referrer, value);
        edit.putBoolean(shouldSend, true);
        edit.apply();
    }

    public static void setQuizLevelPictureStyle(Context ctx, int value) {
        writeInt(ctx, quiz, quizLevelPictureStyle, value);
    }

    public static void setAutoCoverTimeStamp(Context ctx, Long value) {
        writeLong(ctx, autoCover, timeStamp, value);
    }

    /**
     * Returns null for a missing key. hasReferrer and the other null checks depend on this.
     */
    private static String readString(Context ctx, String preModule, String key) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, null);
    }

    public static String getReferrer(Context ctx) {
        return readString(ctx, installReferrerPrefs, referrer);
    }

    /**
     * Returns a boxed Long; with no stamp stored, this is the time since the epoch.
     */
    public static Long getTimeSinceGcPromoteDialog(Context ctx) {
        return System.currentTimeMillis() - getGcPromoteDialogTimeStamp(ctx);
    }

    public static void setMediumName(Context ctx, String value) {
        writeString(ctx, installReferrerPrefs, mediumName, value);
    }

    public static void setLifeLastUpdatedTimeStamp(Context ctx, long value) {
        writeLong(ctx, life, lifeLastUpdatedTimeStamp, value);
    }

    public static void setAutoCoverQuizTimeStamp(Context ctx, Long value) {
        writeLong(ctx, autoCoverQuiz, timeStampQuiz, value);
    }

    private static String readStringWithDefault(Context ctx, String preModule, String key, String defaultValue) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, defaultValue);
    }

    /**
     * Reads the stamp with default 0, so an app that never recorded an invite gets the full time
     * since the epoch.
     */
    public static long getTimeSinceInviteRating(Context ctx) {
        long timeStamp = AppPrefs.readLong(ctx, "Dialog", "InviteRatingTimeStamp");
        long currentTime = System.currentTimeMillis();
        return currentTime - timeStamp;
    }

    public static Long getGcPromoteDialogTimeStamp(Context ctx) {
        return readLongWithDefault(ctx, "Dialog", "show_gc_promote_dialog_time_stamp", 0L);
    }

    public static void setPromoCode(Context ctx, String value) {
        writeString(ctx, installReferrerPrefs, promoCode, value);
    }

    public static void setMarkAsTester(Context ctx, boolean value) {
        writeBoolean(ctx, sdkSettingsPrefs, markAsTester, value);
    }

    public static void setTodayInterstitialShowTimes(Context ctx, int value) {
        writeInt(ctx, quizUac, todayInterstitialShowTimes, value);
    }

    /**
     * apply() updates the in-memory map at once and writes to disk in the background. No failure
     * is reported to the caller.
     */
    private static void writeBoolean(Context ctx, String preModule, String key, boolean value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putBoolean(key, value);
        edit.apply();
    }

    /**
     * Defaults to style 1 when no picture style has been stored.
     */
    public static int getQuizLevelPictureStyle(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizLevelPictureStyle, 1);
    }

    /**
     * Also requires the remote config show_give_us_five_stars_button to be exactly 1. With no
     * register time stored, the age is measured from the epoch, so the one-day check passes.
     */
    public static boolean shouldShowFiveStarsButton(Context ctx) {
        long timeSinceRegister = getTimeSinceRegister(ctx);
        // only offered one day after registration
        if (timeSinceRegister < 86400000L) {
            return false;
        }
        return getRemoteConfigIntWithDefault(ctx, "show_give_us_five_stars_button", 0) == 1;
    }

    /**
     * Saves each config as an int under its name. Configs missing from the new list keep their old
     * values.
     */
    private static void saveConfigs(Context ctx, List<UserRegisterV4Result.ConfigsBean> configs) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(remoteConfigsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (UserRegisterV4Result.ConfigsBean stringBean : configs) {
            edit.putInt(stringBean.getName(), stringBean.getValue());
        }
        edit.apply();
    }

    public static void setNewbieEnterTestGroup(Context ctx, int value) {
        writeInt(ctx, quiz, newbieEnterTestGroup, value);
    }

    public static void setTodayProblemCompleteTimes(Context ctx, int value) {
        writeInt(ctx, quizUac, todayProblemCompleteTimes, value);
    }

    private static void writeFloat(Context ctx, String preModule, String key, float value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putFloat(key, value);
        edit.apply();
    }

    /**
     * When the unused stored chances already exceed the limit, they are returned as is, without
     * any refill. Otherwise time-based refills are added and the result is capped at the limit.
     * Example: total 5, used 4, limit 5, elapsed 250, period 120, remaining refill 50 gives (250 +
     * 120 - 50) / 120 = 2 refills, and min(5 + 2 - 4, 5) = 3. A stored period of 0 makes the
     * division throw ArithmeticException.
     */
    public static int getQuizAvailableChances(Context ctx) {
        if (getQuizTotalChances(ctx) - getQuizUsedChances(ctx) > getQuizLimitedChances(ctx)) {
            return getQuizTotalChances(ctx) - getQuizUsedChances(ctx);
        }
        // Elapsed time runs from the stamp written by setQuizRemainRefillTime or
        // setLifeLastUpdatedTimeStamp; an unset stamp counts from the epoch.
        long elapsed = System.currentTimeMillis() - getLifeLastUpdatedTimeStamp(ctx);
        long remainRefillTime = getQuizRemainRefillTime(ctx);
        long period = getAutoCoverQuizTimePeriod(ctx);
        // chances refilled since the last update, one per period
        int refilled = (int) ((elapsed + period - remainRefillTime) / period);
        // The cap at the limit keeps a long absence from creating more chances than the limit
        // allows.
        return Math.min(getQuizTotalChances(ctx) + refilled - getQuizUsedChances(ctx), getQuizLimitedChances(ctx));
    }

    public static int getShowUpgradeSuccessTimes(Context ctx) {
        return readIntWithDefault(ctx, installReferrerPrefs, showUpgradeSuccessTimes, 0);
    }

    /**
     * Stores each drawable's image string under its name. Names missing from the new list keep
     * their previous image.
     */
    private static void saveDrawables(Context ctx, List<UserRegisterV4Result.DrawablesBean> drawables) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(remoteDrawablesPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (UserRegisterV4Result.DrawablesBean drawableBean : drawables) {
            edit.putString(drawableBean.getName(), drawableBean.getImage());
        }
        edit.apply();
    }

    public static void setNewbieOnboardingGroup(Context ctx, int value) {
        writeInt(ctx, group, newbieOnboardingGroup, value);
    }

    public static void setTotalInterstitialClickTimes(Context ctx, int value) {
        writeInt(ctx, quizUac, totalInterstitialClickTimes, value);
    }

    /**
     * Each call opens the file and applies its own editor. Multi-key writes that must land
     * together, such as the save...Result user fields, build one editor instead.
     */
    private static void writeInt(Context ctx, String preModule, String key, int value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(key, value);
        edit.apply();
    }

    /**
     * Returns 0 when no life update has been stamped, which makes elapsed times count from the
     * epoch.
     */
    public static long getLifeLastUpdatedTimeStamp(Context ctx) {
        return readLong(ctx, life, lifeLastUpdatedTimeStamp);
    }

    public static int getSlotMachineTextImageGroup(Context ctx) {
        return readIntWithDefault(ctx, quiz, slotMachineTextImageGroup, 0);
    }

    /**
     * Stores each form value under its name. Forms missing from the new list keep their previous
     * value.
     */
    private static void saveForms(Context ctx, List<UserRegisterV4Result.FormsBean> forms) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(remoteFormsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        for (UserRegisterV4Result.FormsBean formBean : forms) {
            edit.putString(formBean.getName(), formBean.getValue());
        }
        edit.apply();
    }

    public static void setNotifyNewCombatDialogType(Context ctx, int value) {
        writeInt(ctx, quiz, notifyNewCombatDialogType, value);
    }

    public static void setTotalProblemCompleteTimes(Context ctx, int value) {
        writeInt(ctx, quizUac, totalProblemCompleteTimes, value);
    }

    private static void writeLong(Context ctx, String preModule, String key, long value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putLong(key, value);
        edit.apply();
    }

    /**
     * Gives the time until the next refill, using the same numbers as getQuizAvailableChances.
     * Example: elapsed 250, period 120, remaining 50 gives 120 - (320 % 120) = 120 - 80 = 40. The
     * result lies between 1 and the period when elapsed is at least the remaining time.
     */
    public static long getQuizNextRefillRemainTime(Context ctx) {
        long elapsed = System.currentTimeMillis() - getLifeLastUpdatedTimeStamp(ctx);
        long remainRefillTime = getQuizRemainRefillTime(ctx);
        long period = getAutoCoverQuizTimePeriod(ctx);
        return period - (elapsed + period - remainRefillTime) % period;
    }

    public static String getSourceName(Context ctx) {
        return readStringWithDefault(ctx, installReferrerPrefs, sourceName, "");
    }

    /**
     * Unlike the other remote savers, this one replaces the whole file. Removals and puts share
     * one editor, so keys missing from the new list disappear, while keys in it end with their new
     * value.
     */
    private static void saveStrings(Context ctx, List<UserRegisterV4Result.StringsBean> strings) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(remoteStringsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        // drop every previously stored remote string before saving the new set
        for (Map.Entry<String, ?> entry : sharedPreferences.getAll().entrySet()) {
            edit.remove(entry.getKey());
        }
        for (UserRegisterV4Result.StringsBean stringBean : strings) {
            edit.putString(stringBean.getName(), stringBean.getValue());
        }
        edit.apply();
    }

    public static void setOnBackShownTimeStamp(Context ctx, long value) {
        writeLong(ctx, onBackDialogPrefs, onBackShownTimeStamp, value);
    }

    public static void setTwitterId(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, twitterId, value);
    }

    /**
     * Passing null as the value removes the key, so later readString calls return null and the
     * contains checks report false.
     */
    private static void writeString(Context ctx, String preModule, String key, String value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(preModule, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putString(key, value);
        edit.apply();
    }

    public static String getMediumName(Context ctx) {
        return readStringWithDefault(ctx, installReferrerPrefs, mediumName, "");
    }

    public static String getTargetPackageName(Context ctx) {
        return readStringWithDefault(ctx, installReferrerPrefs, targetPackageName, null);
    }

    /**
     * Same effect as writeInt on the user information file, written inline.
     */
    public static void setSelectedThemeId(Context ctx, int value) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPreferences.edit();
        edit.putInt(selectedThemeId, value);
        edit.apply();
    }

    /**
     * Sets the OneSignal external user id and sends Country and PackageName tags, then sets the
     * Crashlytics user id. Both use the stored user id, so the caller must save the uid first. A
     * JSONException leaves the tags built so far, which are still sent. A failure in Crashlytics
     * is ignored.
     */
    private static void syncUserTags(Context ctx) {
        JSONObject tags = new JSONObject();
        try {
            OneSignal.setExternalUserId(String.valueOf(getUserId(ctx)));
            // A null country code makes org.json drop the Country mapping instead of storing a
            // null tag.
            tags.put("Country", getCountryCode(ctx));
            tags.put("PackageName", ctx.getPackageName());
        } catch (JSONException e) {
        }
        OneSignal.sendTags(tags);
        try {
            FirebaseCrashlytics.getInstance().setUserId(String.valueOf(getUserId(ctx)));
        } catch (Exception e) {
        }
    }

    public static void setTwitterToken(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, twitterToken, value);
    }

    /**
     * Adds the price to the stored total and sends it only once it reaches 0.01 and an app
     * instance id is stored. Example: 0.004 then 0.003 gives 0.007, which is only stored. A
     * further 0.005 gives 0.012, which is sent, and the total then resets to 0. Without an
     * instance id the total just keeps growing.
     */
    public static void reportPendingRevenue(Context ctx, float price) {
        float priceAccumulated = getAccumulatePrice(ctx) + price;
        if (priceAccumulated >= 0.01) {
            if (!getAppInstanceId(ctx).equals("")) {
                LogRevenueControl.INSTANCE.start(ctx, getAppInstanceId(ctx), priceAccumulated, null, null);
                // The accumulator is reset only after the log call returns. If start throws,
                // the pending amount is kept.
                setAccumulatePrice(ctx, 0.0f);
            } else {
                setAccumulatePrice(ctx, priceAccumulated);
            }
        } else {
            setAccumulatePrice(ctx, priceAccumulated);
        }
    }

    /**
     * Defaults to group 1, while newbieOnboardingGroup defaults to 0.
     */
    public static int getNewbieEnterTestGroup(Context ctx) {
        return readIntWithDefault(ctx, quiz, newbieEnterTestGroup, 1);
    }

    /**
     * Defaults to 120 when no quiz refill period is stored. It is the divisor in both
     * chance-refill calculations, so a stored 0 makes them throw.
     */
    public static long getAutoCoverQuizTimePeriod(Context ctx) {
        return readLongWithDefault(ctx, autoCoverQuiz, timePeriodQuiz, 120L);
    }

    public static void setSourceName(Context ctx, String value) {
        writeString(ctx, installReferrerPrefs, sourceName, value);
    }

    public static void setPassword(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, password, value);
    }

    public static void setUpgradeSuccess(Context ctx, boolean value) {
        writeBoolean(ctx, installReferrerPrefs, upgradeSuccess, value);
    }

    /**
     * Reads the count, where a missing key counts as 0, and writes it back plus one. Example: a
     * stored 2 becomes 3, and the first call ever writes 1.
     */
    public static void incrementGoToStoreCount(Context ctx) {
        int count = getGoToStoreCount(ctx);
        writeInt(ctx, userInformationPrefs, "GoToStoreCount", count + 1);
    }

    /**
     * Stored in the group file, with 0 when no group has been assigned.
     */
    public static int getNewbieOnboardingGroup(Context ctx) {
        return readIntWithDefault(ctx, group, newbieOnboardingGroup, 0);
    }

    /**
     * Resolves the zone id chosen by getTimeZoneId, so the zone follows the selected server rather
     * than the device.
     */
    public static TimeZone getTimeZone(Context ctx) {
        String timeZoneId = AppPrefs.getTimeZoneId(ctx);
        return TimeZone.getTimeZone(timeZoneId);
    }

    /**
     * Writes two parallel maps, one for fail retry counts and one for dismiss retry counts, each
     * keyed by the config number as a decimal string. Example: config 3 with fail 2 and dismiss 1
     * stores "3" as 2 in the fail file and "3" as 1 in the dismiss file.
     */
    public static void saveStinkyTannerConfigs(Context ctx, List<UserRegisterV4Result.StinkyTannerConfigsBean> configs) {
        SharedPreferences failPreferences = ctx.getSharedPreferences(stinkyTannerFailConfigsPrefs, Context.MODE_PRIVATE);
        SharedPreferences dismissPreferences = ctx.getSharedPreferences(stinkyTannerDismissConfigsPrefs, Context.MODE_PRIVATE);
        SharedPreferences.Editor failEdit = failPreferences.edit();
        SharedPreferences.Editor dismissEdit = dismissPreferences.edit();
        for (UserRegisterV4Result.StinkyTannerConfigsBean config : configs) {
            failEdit.putInt(String.valueOf(config.getNo()), config.getFail_retry());
            dismissEdit.putInt(String.valueOf(config.getNo()), config.getDismiss_retry());
        }
        failEdit.apply();
        dismissEdit.apply();
    }

    public static void setQuizCoin(Context ctx, int value) {
        writeInt(ctx, quiz, quizCoin, value);
    }

    public static void setCombatUserCode(Context ctx, String value) {
        writeString(ctx, combat, userCodeCombat, value);
    }

    /**
     * Reads the stored count, which defaults to 0, and writes back the sum. A negative value
     * lowers it.
     */
    public static void addShowUpgradeSuccessTimes(Context ctx, int value) {
        setShowUpgradeSuccessTimes(ctx, getShowUpgradeSuccessTimes(ctx) + value);
    }

    public static String getNickname(Context ctx) {
        return readString(ctx, userInformationPrefs, nickname);
    }

    /**
     * Maps the resolved server to a fixed zone: JP production to GMT+9:00, dev and test to
     * GMT-7:00, and any other stored URL to GMT.
     */
    private static String getTimeZoneId(Context ctx) {
        String server = resolveServerUrl(ctx);
        if (server.equals(prodJpServerUrl)) {
            return "GMT+9:00";
        } else if (server.equals(devServerUrl)) {
            return "GMT-7:00";
        } else if (server.equals(testServerUrl)) {
            return "GMT-7:00";
        } else {
            return "GMT";
        }
    }

    /**
     * Stores the user fields through one editor first. It then saves every remote bundle, the
     * login streaks and the auto-cover refill period, remaining time and current stamp, and calls
     * syncUserTags last so it sees the new uid.
     */
    public static void saveFacebookLoginResult(Context ctx, UserFacebookLoginV4Result result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putInt(id, result.getUid());
        edit.putInt(point, result.getCurrent_point());
        edit.putString(nickname, result.getNickname());
        edit.putString(avatar, result.getAvatar_picture());
        edit.apply();
        saveAdInfo(ctx, result.getAd_info());
        saveStrings(ctx, result.getStrings());
        saveDrawables(ctx, result.getDrawables());
        saveForms(ctx, result.getForms());
        saveConfigs(ctx, result.getConfigs());
        saveInAppDocsUrls(ctx, result.getIn_app_docs_urls());
        saveCcrConfigs(ctx, result.getCcr_configs());
        saveStinkyTannerConfigs(ctx, result.getStinky_tanner_configs());
        setContinuousLoginDays(ctx, result.getContinuous_login_days());
        setDisContinuousLoginDays(ctx, result.getDiscontinuous_login_days());
        setUtmResourceNeeded(ctx, result.isUtm_medium_needed());
        // The refill period and remaining time from the result are cast to long for the AutoCover
        // file. The quiz chance math reads the separate AutoCoverQuiz file instead.
        setAutoCoverTimePeriod(ctx, (long) result.getRefill_period());
        setAutoCoverRemainTime(ctx, (long) result.getRemain_refill_time());
        setAutoCoverTimeStamp(ctx, new Date().getTime());
        syncUserTags(ctx);
    }

    public static void setQuizContinueLoginCompleted(Context ctx, boolean value) {
        writeBoolean(ctx, quizContinueLogin, quizContinueLoginCompleted, value);
    }

    private static void setUserImpression(Context ctx, int value) {
        writeInt(ctx, belmeFen, userImpression, value);
    }

    /**
     * Read-modify-write on the impression counter, starting from 0 when unset.
     */
    public static void addUserImpression(Context ctx, int value) {
        setUserImpression(ctx, getUserImpression(ctx) + value);
    }

    public static int getNotifyNewCombatDialogType(Context ctx) {
        return readIntWithDefault(ctx, quiz, notifyNewCombatDialogType, 1);
    }

    public static int getTodayProblemCompleteTimes(Context ctx) {
        return readIntWithDefault(ctx, quizUac, todayProblemCompleteTimes, 0);
    }

    /**
     * Same user fields and remote bundles as the Facebook variant. The auto-cover refill period
     * and remaining time are left untouched, and only the stamp is refreshed.
     */
    public static void saveLoginResult(Context ctx, UserLoginV4Result result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putInt(id, result.getUid());
        edit.putInt(point, result.getCurrent_point());
        edit.putString(nickname, result.getNickname());
        edit.putString(avatar, result.getAvatar_picture());
        edit.apply();
        saveAdInfo(ctx, result.getAd_info());
        saveStrings(ctx, result.getStrings());
        saveDrawables(ctx, result.getDrawables());
        saveForms(ctx, result.getForms());
        saveConfigs(ctx, result.getConfigs());
        saveInAppDocsUrls(ctx, result.getIn_app_docs_urls());
        saveCcrConfigs(ctx, result.getCcr_configs());
        saveStinkyTannerConfigs(ctx, result.getStinky_tanner_configs());
        setContinuousLoginDays(ctx, result.getContinuous_login_days());
        setDisContinuousLoginDays(ctx, result.getDiscontinuous_login_days());
        setUtmResourceNeeded(ctx, result.isUtm_medium_needed());
        setAutoCoverTimeStamp(ctx, new Date().getTime());
        syncUserTags(ctx);
    }

    public static void setQuizContinueLoginDailyCoin(Context ctx, int value) {
        writeInt(ctx, quizContinueLogin, quizContinueLoginDailyCoin, value);
    }

    public static void setUserInfoButton(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, userInfoButton, value);
    }

    /**
     * Adds to the float total; a missing value starts at 0.
     */
    public static void addUserPriceSum(Context ctx, float value) {
        setUserPriceSum(ctx, getUserPriceSum(ctx) + value);
    }

    public static long getOnBackShownTimeStamp(Context ctx) {
        return readLongWithDefault(ctx, onBackDialogPrefs, onBackShownTimeStamp, 0L);
    }

    public static int getTotalInterstitialClickTimes(Context ctx) {
        return readInt(ctx, quizUac, totalInterstitialClickTimes);
    }

    /**
     * The only saver that also stores username and password. One Date supplies both the auto-cover
     * stamp and the register time, so the two values are identical.
     */
    public static void saveRegisterResult(Context ctx, UserRegisterV4Result result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putInt(id, result.getUid());
        edit.putString(nickname, result.getNickname());
        edit.putString(username, result.getUsername());
        edit.putString(password, result.getPassword());
        edit.putString(avatar, result.getAvatar_picture());
        edit.putInt(point, result.getCurrent_point());
        edit.apply();
        saveAdInfo(ctx, result.getAd_info());
        saveStrings(ctx, result.getStrings());
        saveDrawables(ctx, result.getDrawables());
        saveForms(ctx, result.getForms());
        saveConfigs(ctx, result.getConfigs());
        saveInAppDocsUrls(ctx, result.getIn_app_docs_urls());
        saveCcrConfigs(ctx, result.getCcr_configs());
        saveStinkyTannerConfigs(ctx, result.getStinky_tanner_configs());
        setContinuousLoginDays(ctx, result.getContinuous_login_days());
        setDisContinuousLoginDays(ctx, result.getDiscontinuous_login_days());
        setUtmResourceNeeded(ctx, result.isUtm_medium_needed());
        Date date = new Date();
        setAutoCoverTimeStamp(ctx, date.getTime());
        setRegisterTime(ctx, date.getTime());
        syncUserTags(ctx);
    }

    public static void setQuizContinueLoginDailyGem(Context ctx, int value) {
        writeInt(ctx, quizContinueLogin, quizContinueLoginDailyGem, value);
    }

    public static void setUserInfoImg(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, userInfoImg, value);
    }

    /**
     * Read-modify-write on the rewarded impression counter, starting from 0 when unset.
     */
    public static void addUserRewardedImpressionSum(Context ctx, int value) {
        setUserRewardedImpressionSum(ctx, getUserRewardedImpressionSum(ctx) + value);
    }

    public static String getPassword(Context ctx) {
        return readString(ctx, userInformationPrefs, password);
    }

    public static int getTotalProblemCompleteTimes(Context ctx) {
        return readIntWithDefault(ctx, quizUac, totalProblemCompleteTimes, 0);
    }

    /**
     * Updates only nickname and avatar in one editor. The uid and the remote bundles stay as they
     * were.
     */
    public static void saveBasicInformationResult(Context ctx, UserSetBasicInformationResult result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putString(nickname, result.getNickname());
        edit.putString(avatar, result.getAvatar_picture());
        edit.apply();
    }

    public static void setQuizContinueLoginDate(Context ctx, String value) {
        writeString(ctx, quizContinueLogin, quizContinueLoginDate, value);
    }

    public static void setUserInfoNeeded(Context ctx, boolean value) {
        writeBoolean(ctx, gameCenterRelated, userInfoNeeded, value);
    }

    /**
     * Adds to the rewarded float total; a missing value starts at 0.
     */
    public static void addUserRewardedPriceSum(Context ctx, float value) {
        setUserRewardedPriceSum(ctx, getUserRewardedPriceSum(ctx) + value);
    }

    /**
     * Uses the remote game_privacy_policy string when it exists. Otherwise quiz packages get one
     * built-in document and other packages get a casual template. Every #APP_NAME in the chosen
     * text, including text from a remote override, is then replaced with the app name.
     */
    public static String getPrivacyPolicyUrl(Context ctx) {
        return getRemoteString(ctx, "game_privacy_policy",
                isAnyQuizApp(ctx)
                ? "https://docs.example/DOC/Privacy+Policy.revised.pdf"
                : "https://privacy.example/casual.privacy-policy.html?app=#APP_NAME")
                .replaceAll("#APP_NAME", ViewUtils.getAppName(ctx));
    }

    public static String getTwitterId(Context ctx) {
        return readString(ctx, userInformationPrefs, twitterId);
    }

    /**
     * Stores uid, nickname, both Twitter credentials and avatar, then the login streaks and the
     * four streak pictures. The picture list must hold at least four entries, or get throws
     * IndexOutOfBoundsException after the user fields are already applied.
     */
    public static void saveTwitterConnectResult(Context ctx, UserTwitterConnectV4Result result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putInt(id, result.getUid());
        edit.putString(nickname, result.getNickname());
        edit.putString(twitterId, result.getTwitter_id());
        edit.putString(twitterToken, result.getTwitter_token());
        edit.putString(avatar, result.getAvatar());
        edit.apply();
        setContinuousLoginDays(ctx, result.getContinuous_login_days());
        setDisContinuousLoginDays(ctx, result.getDiscontinuous_login_days());
        setQuizContinueLoginCompleted(ctx, result.getContinuous_login_completed());
        setQuizContinueLoginPicture1(ctx, result.getContinuous_login_days_pic().get(0));
        setQuizContinueLoginPicture2(ctx, result.getContinuous_login_days_pic().get(1));
        setQuizContinueLoginPicture3(ctx, result.getContinuous_login_days_pic().get(2));
        setQuizContinueLoginPicture4(ctx, result.getContinuous_login_days_pic().get(3));
        // A null remaining refill time skips the write, so the earlier stored remaining time
        // stays, while the stamp below is still refreshed.
        if (result.getRemain_refill_time() != null) {
            setAutoCoverRemainTime(ctx, (long) result.getRemain_refill_time().intValue());
        }
        setAutoCoverTimeStamp(ctx, new Date().getTime());
        syncUserTags(ctx);
    }

    public static void setQuizContinueLoginDays(Context ctx, int value) {
        writeInt(ctx, quizContinueLogin, quizContinueLoginDays, value);
    }

    public static void setUserInfoString(Context ctx, String value) {
        writeString(ctx, gameCenterRelated, userInfoString, value);
    }

    /**
     * True once saveReferrer has stored a non-null referrer.
     */
    public static boolean hasReferrer(Context ctx) {
        return getReferrer(ctx) != null;
    }

    public static int getQuizCoin(Context ctx) {
        return readIntWithDefault(ctx, quiz, quizCoin, 0);
    }

    public static String getTwitterToken(Context ctx) {
        return readString(ctx, userInformationPrefs, twitterToken);
    }

    /**
     * Saves the remote strings, drawables, forms, configs, document URLs and retry configs, but
     * not ad info or the probability configs that the other login savers include. A null remaining
     * refill time keeps the previous value.
     */
    public static void saveTwitterLoginResult(Context ctx, UserTwitterLoginV4Result result) {
        SharedPreferences.Editor edit = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE).edit();
        edit.putInt(id, result.getUid());
        edit.putString(nickname, result.getNickname());
        edit.putString(avatar, result.getAvatar_picture());
        edit.apply();
        saveStrings(ctx, result.getStrings());
        saveDrawables(ctx, result.getDrawables());
        saveForms(ctx, result.getForms());
        saveConfigs(ctx, result.getConfigs());
        saveInAppDocsUrls(ctx, result.getIn_app_docs_urls());
        saveStinkyTannerConfigs(ctx, result.getStinky_tanner_configs());
        setContinuousLoginDays(ctx, result.getContinuous_login_days());
        setDisContinuousLoginDays(ctx, result.getDiscontinuous_login_days());
        setUtmResourceNeeded(ctx, result.getUtm_medium_needed());
        setAutoCoverTimePeriod(ctx, (long) result.getRefill_period());
        if (result.getRemain_refill_time() != null) {
            setAutoCoverRemainTime(ctx, (long) result.getRemain_refill_time().intValue());
        }
        setAutoCoverTimeStamp(ctx, new Date().getTime());
        syncUserTags(ctx);
    }

    public static void setQuizContinueLoginPicture1(Context ctx, String value) {
        writeString(ctx, quizContinueLogin, quizContinueLoginPicture1, value);
    }

    private static void setUserPriceSum(Context ctx, float value) {
        writeFloat(ctx, belmeFen, userPriceSum, value);
    }

    /**
     * Checks that both keys exist. Because putString with null removes a key, a result with a null
     * username or password makes this false.
     */
    public static boolean hasUsernameAndPassword(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE);
        return sharedPreferences.contains(username) && sharedPreferences.contains(password);
    }

    public static boolean isQuizContinueLoginCompleted(Context ctx) {
        return readBooleanWithDefault(ctx, quizContinueLogin, quizContinueLoginCompleted, false);
    }

    public static boolean isUpgradeSuccess(Context ctx) {
        return readBooleanWithDefault(ctx, installReferrerPrefs, upgradeSuccess, false);
    }

    /**
     * Only reportPendingRevenue and external callers change this total; a missing value reads as
     * 0.
     */
    public static void setAccumulatePrice(Context ctx, float value) {
        writeFloat(ctx, gameCenterRelated, accumulatePrice, value);
    }

    public static void setQuizContinueLoginPicture2(Context ctx, String value) {
        writeString(ctx, quizContinueLogin, quizContinueLoginPicture2, value);
    }

    private static void setUserRewardedImpressionSum(Context ctx, int value) {
        writeInt(ctx, belmeFen, userRewardedImpressionSum, value);
    }

    /**
     * Both the Facebook id and token keys must exist. A null value removes the key, so it also
     * counts as missing.
     */
    public static boolean hasFacebookAccount(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE);
        return sharedPreferences.contains(facebookId) && sharedPreferences.contains(facebookToken);
    }

    public static int getQuizContinueLoginDailyCoin(Context ctx) {
        return readIntWithDefault(ctx, quizContinueLogin, quizContinueLoginDailyCoin, 0);
    }

    public static String getCombatUserCode(Context ctx) {
        return readStringWithDefault(ctx, combat, userCodeCombat, "");
    }

    public static void setActionPointMode(Context ctx, int value) {
        writeInt(ctx, life, actionPointMode, value);
    }

    public static void setQuizContinueLoginPicture3(Context ctx, String value) {
        writeString(ctx, quizContinueLogin, quizContinueLoginPicture3, value);
    }

    private static void setUserRewardedPriceSum(Context ctx, float value) {
        writeFloat(ctx, belmeFen, userRewardedPriceSum, value);
    }

    /**
     * Both the Twitter id and token keys must exist, as set by saveTwitterConnectResult or the
     * individual setters.
     */
    public static boolean hasTwitterAccount(Context ctx) {
        SharedPreferences sharedPreferences = ctx.getSharedPreferences(userInformationPrefs, Context.MODE_PRIVATE);
        return sharedPreferences.contains(twitterId) && sharedPreferences.contains(twitterToken);
    }

    public static int getQuizContinueLoginDailyGem(Context ctx) {
        return readIntWithDefault(ctx, quizContinueLogin, quizContinueLoginDailyGem, 0);
    }

    /**
     * Returns 0 before any save...Result has stored a uid. syncUserTags would then send "0" as the
     * user id.
     */
    public static int getUserId(Context ctx) {
        return readInt(ctx, userInformationPrefs, id);
    }

    public static void setAdsFreeNum(Context ctx, int value) {
        writeInt(ctx, quiz, adsFreeNum, value);
    }

    public static void setQuizContinueLoginPicture4(Context ctx, String value) {
        writeString(ctx, quizContinueLogin, quizContinueLoginPicture4, value);
    }

    public static void setUsername(Context ctx, String value) {
        writeString(ctx, userInformationPrefs, username, value);
    }

    /**
     * Unsent revenue total, 0 when nothing is pending.
     */
    public static float getAccumulatePrice(Context ctx) {
        return readFloat(ctx, gameCenterRelated, accumulatePrice, 0.0f);
    }

    public static String getQuizContinueLoginDate(Context ctx) {
        return readStringWithDefault(ctx, quizContinueLogin, quizContinueLoginDate, "");
    }

    /**
     * Impression count in the same file as the price sums, 0 when unset.
     */
    public static int getUserImpression(Context ctx) {
        return readIntWithDefault(ctx, belmeFen, userImpression, 0);
    }

    public static void setAdsFreeTotal(Context ctx, int value) {
        writeInt(ctx, quiz, adsFreeTotal, value);
    }

    /**
     * The boxed Float is unboxed for writeFloat, so null throws NullPointerException.
     */
    public static void setQuizDollar(Context ctx, Float value) {
        writeFloat(ctx, quiz, quizDollar, value);
    }

    public static void setUtmResourceNeeded(Context ctx, boolean value) {
        writeBoolean(ctx, userInformationPrefs, utmResourceNeeded, value);
    }
}
