package app.fennetia.sdk;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.luckywheel.LuckyWheelButton;
import app.fennetia.sdk.view.FallingView;

import butterknife.Unbinder;
import butterknife.b.a;

/**
 * Copies views from the inflated layout into the activity's fields; the activity must already hold
 * a view tree with every id below.
 */
public class MainPageV4Activity_ViewBinding implements Unbinder {
  @UiThread
  public MainPageV4Activity_ViewBinding(MainPageV4Activity target, View source) {
    // The surveyPop view is bound to the field mLoginLandscape; the id and field names differ, so
    // renaming either one must keep this pairing.
    target.mLoginLandscape = a.c(source, R.id.surveyPop, "field 'mLoginLandscape'", RelativeLayout.class);
    target.mLoginLandscapeLoading = a.c(source, R.id.pbLoadingLogin, "field 'mLoginLandscapeLoading'", ProgressBar.class);
    target.mBackButton = a.c(source, R.id.action_back, "field 'mBackButton'", ImageView.class);
    target.mGemStoreTab = a.c(source, R.id.gemStoreTab, "field 'mGemStoreTab'", ConstraintLayout.class);
    target.mGemStoreTabIcon = a.c(source, R.id.gemStoreTabIcon, "field 'mGemStoreTabIcon'", ImageView.class);
    target.mQuizTab = a.c(source, R.id.quizTab, "field 'mQuizTab'", LinearLayout.class);
    target.mIndividualTab = a.c(source, R.id.individualTab, "field 'mIndividualTab'", LinearLayout.class);
    target.mIndividualTabIcon = a.c(source, R.id.individualTabIcon, "field 'mIndividualTabIcon'", ImageView.class);
    target.mIndividualTabText = a.c(source, R.id.individualTabText, "field 'mIndividualTabText'", TextView.class);
    target.mCombatTab = a.c(source, R.id.combatTab, "field 'mCombatTab'", LinearLayout.class);
    target.mCombatTabIcon = a.c(source, R.id.combatTabIcon, "field 'mCombatTabIcon'", ImageView.class);
    target.mRankingTab = a.c(source, R.id.rankingTab, "field 'mRankingTab'", ConstraintLayout.class);
    target.mRankingTabIcon = a.c(source, R.id.rankingTabIcon, "field 'mRankingTabIcon'", ImageView.class);
    target.ivRankingTabRedCircleHint = a.c(source, R.id.ivRankingTabRedCircleHint, "field 'ivRankingTabRedCircleHint'", ImageView.class);
    target.mTabBar = a.c(source, R.id.tabBar, "field 'mTabBar'", RelativeLayout.class);
    target.mTabBarShadow = a.c(source, R.id.tabBarShadow, "field 'mTabBarShadow'", FrameLayout.class);
    target.mOriginalLogo = a.c(source, R.id.originalLogo, "field 'mOriginalLogo'", ImageView.class);
    target.mLogoTextTW = a.c(source, R.id.logoTextTW, "field 'mLogoTextTW'", TextView.class);
    target.mActionBar = a.c(source, R.id.actionBar, "field 'mActionBar'", RelativeLayout.class);
    target.fallingView = a.c(source, R.id.fallingView, "field 'fallingView'", FallingView.class);
    target.mQuizFullTab = a.c(source, R.id.quizFullTab, "field 'mQuizFullTab'", ImageView.class);
    target.mLuckyTimeLogo = a.c(source, R.id.luckyTimeLogo, "field 'mLuckyTimeLogo'", RelativeLayout.class);
    target.mLuckyTimeLogoCountdownText = a.c(source, R.id.luckyTimeLogoCountdownText, "field 'mLuckyTimeLogoCountdownText'", TextView.class);
    target.mLuckyTimeLogoText = a.c(source, R.id.luckyTimeLogoText, "field 'mLuckyTimeLogoText'", ImageView.class);
    // The fragment_container view goes into the field mMainPageActivity, which is a LinearLayout
    // here, so the layout must keep that type for this id.
    target.mMainPageActivity = a.c(source, R.id.fragment_container, "field 'mMainPageActivity'", LinearLayout.class);
    target.mBannerBottomLayout = a.c(source, R.id.bottom_layout, "field 'mBannerBottomLayout'", RelativeLayout.class);
    target.mBannerTopLayout = a.c(source, R.id.top_layout, "field 'mBannerTopLayout'", RelativeLayout.class);
    // Each call is given the field name and the expected class, so a missing id or a view of
    // another type fails while binding rather than later.
    target.mLuckyWheelButton = a.c(source, R.id.lucky_wheel_button, "field 'mLuckyWheelButton'", LuckyWheelButton.class);
  }
}
