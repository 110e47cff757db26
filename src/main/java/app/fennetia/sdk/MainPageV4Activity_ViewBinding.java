/*
 * Binds the views of a MainPageV4Activity layout into the activity's fields with ButterKnife. The
 * constructor looks up each view by id in the given source view, casts it to the field's declared
 * type and assigns it. unbind() then drops this object's reference to the activity. It must be
 * built after the activity's layout is in place, since every lookup is required.
 */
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
import butterknife.internal.Utils;

public class MainPageV4Activity_ViewBinding implements Unbinder {
  private MainPageV4Activity target;

  /**
   * Each findRequiredViewAsType call fails with an exception naming the field if its id is absent
   * from source or the view is not of the requested class, so a layout missing any of these ids
   * stops binding at that field.
   */
  @UiThread
  public MainPageV4Activity_ViewBinding(MainPageV4Activity target, View source) {
    this.target = target;
    // Field names and ids do not always match here: this field takes the surveyPop view, so
    // renaming one side alone breaks the binding.
    target.mLoginLandscape = Utils.findRequiredViewAsType(source, R.id.surveyPop, "field 'mLoginLandscape'", RelativeLayout.class);
    target.mLoginLandscapeLoading = Utils.findRequiredViewAsType(source, R.id.pbLoadingLogin, "field 'mLoginLandscapeLoading'", ProgressBar.class);
    target.mBackButton = Utils.findRequiredViewAsType(source, R.id.action_back, "field 'mBackButton'", ImageView.class);
    target.mGemStoreTab = Utils.findRequiredViewAsType(source, R.id.gemStoreTab, "field 'mGemStoreTab'", ConstraintLayout.class);
    target.mGemStoreTabIcon = Utils.findRequiredViewAsType(source, R.id.gemStoreTabIcon, "field 'mGemStoreTabIcon'", ImageView.class);
    target.mQuizTab = Utils.findRequiredViewAsType(source, R.id.quizTab, "field 'mQuizTab'", LinearLayout.class);
    target.mIndividualTab = Utils.findRequiredViewAsType(source, R.id.individualTab, "field 'mIndividualTab'", LinearLayout.class);
    target.mIndividualTabIcon = Utils.findRequiredViewAsType(source, R.id.individualTabIcon, "field 'mIndividualTabIcon'", ImageView.class);
    target.mIndividualTabText = Utils.findRequiredViewAsType(source, R.id.individualTabText, "field 'mIndividualTabText'", TextView.class);
    target.mCombatTab = Utils.findRequiredViewAsType(source, R.id.combatTab, "field 'mCombatTab'", LinearLayout.class);
    target.mCombatTabIcon = Utils.findRequiredViewAsType(source, R.id.combatTabIcon, "field 'mCombatTabIcon'", ImageView.class);
    target.mRankingTab = Utils.findRequiredViewAsType(source, R.id.rankingTab, "field 'mRankingTab'", ConstraintLayout.class);
    target.mRankingTabIcon = Utils.findRequiredViewAsType(source, R.id.rankingTabIcon, "field 'mRankingTabIcon'", ImageView.class);
    target.ivRankingTabRedCircleHint = Utils.findRequiredViewAsType(source, R.id.ivRankingTabRedCircleHint, "field 'ivRankingTabRedCircleHint'", ImageView.class);
    target.mTabBar = Utils.findRequiredViewAsType(source, R.id.tabBar, "field 'mTabBar'", RelativeLayout.class);
    target.mTabBarShadow = Utils.findRequiredViewAsType(source, R.id.tabBarShadow, "field 'mTabBarShadow'", FrameLayout.class);
    target.mOriginalLogo = Utils.findRequiredViewAsType(source, R.id.originalLogo, "field 'mOriginalLogo'", ImageView.class);
    target.mLogoTextTW = Utils.findRequiredViewAsType(source, R.id.logoTextTW, "field 'mLogoTextTW'", TextView.class);
    target.mActionBar = Utils.findRequiredViewAsType(source, R.id.actionBar, "field 'mActionBar'", RelativeLayout.class);
    target.fallingView = Utils.findRequiredViewAsType(source, R.id.fallingView, "field 'fallingView'", FallingView.class);
    target.mQuizFullTab = Utils.findRequiredViewAsType(source, R.id.quizFullTab, "field 'mQuizFullTab'", ImageView.class);
    target.mLuckyTimeLogo = Utils.findRequiredViewAsType(source, R.id.luckyTimeLogo, "field 'mLuckyTimeLogo'", RelativeLayout.class);
    target.mLuckyTimeLogoCountdownText = Utils.findRequiredViewAsType(source, R.id.luckyTimeLogoCountdownText, "field 'mLuckyTimeLogoCountdownText'", TextView.class);
    target.mLuckyTimeLogoText = Utils.findRequiredViewAsType(source, R.id.luckyTimeLogoText, "field 'mLuckyTimeLogoText'", ImageView.class);
    // The fragment_container view is bound to mMainPageActivity, so that activity field must stay
    // a LinearLayout or the type check fails.
    target.mMainPageActivity = Utils.findRequiredViewAsType(source, R.id.fragment_container, "field 'mMainPageActivity'", LinearLayout.class);
    target.mBannerBottomLayout = Utils.findRequiredViewAsType(source, R.id.bottom_layout, "field 'mBannerBottomLayout'", RelativeLayout.class);
    target.mBannerTopLayout = Utils.findRequiredViewAsType(source, R.id.top_layout, "field 'mBannerTopLayout'", RelativeLayout.class);
    // LuckyWheelButton is a project view class, so the layout must declare that exact type for
    // this id.
    target.mLuckyWheelButton = Utils.findRequiredViewAsType(source, R.id.lucky_wheel_button, "field 'mLuckyWheelButton'", LuckyWheelButton.class);
  }

  /**
   * Only clears this binding's reference to the activity; the view fields already assigned on the
   * activity are left as they are.
   */
  @Override
  public void unbind() {
    MainPageV4Activity target = this.target;
    // A second unbind() throws because target is already null, so callers must unbind exactly
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
