package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the old picture layout views. contest_status_text is the view the countdown tick writes
 * into.
 */
public class QuizChooseAdapter$ViewHolderOld_ViewBinding implements Unbinder {
  @UiThread
  public QuizChooseAdapter$ViewHolderOld_ViewBinding(QuizChooseAdapter.ViewHolderOld target,
      View source) {
    target.mMainContainer = Utils.c(source, ViewIds.main_container, "field 'mMainContainer'", RelativeLayout.class);
    target.mMainPicture = Utils.c(source, ViewIds.main_picture, "field 'mMainPicture'", ImageView.class);
    target.mCoinNumber = Utils.c(source, ViewIds.coin_number, "field 'mCoinNumber'", TextView.class);
    target.mGemNumber = Utils.c(source, ViewIds.gem_number, "field 'mGemNumber'", TextView.class);
    target.mUnlockNumber = Utils.c(source, ViewIds.unlock_number, "field 'mUnlockNumber'", TextView.class);
    target.mContestStatusText = Utils.c(source, ViewIds.contest_status_text, "field 'mContestStatusText'", TextView.class);
  }
}
