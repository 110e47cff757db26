/*
 * Binds the six views of an old-style row into the holder; the adapter uses this row for every
 * level when its picture-style check picks it. A missing or mistyped view throws at once. unbind
 * releases the holder and rejects a second call.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.UiThread;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderOld_ViewBinding implements Unbinder {
  private QuizChooseAdapter.ViewHolderOld target;

  @UiThread
  public QuizChooseAdapter$ViewHolderOld_ViewBinding(QuizChooseAdapter.ViewHolderOld target,
      View source) {
    this.target = target;
    target.mMainContainer = Utils.findRequiredViewAsType(source, ViewIds.main_container, "field 'mMainContainer'", RelativeLayout.class);
    target.mMainPicture = Utils.findRequiredViewAsType(source, ViewIds.main_picture, "field 'mMainPicture'", ImageView.class);
    target.mCoinNumber = Utils.findRequiredViewAsType(source, ViewIds.coin_number, "field 'mCoinNumber'", TextView.class);
    target.mGemNumber = Utils.findRequiredViewAsType(source, ViewIds.gem_number, "field 'mGemNumber'", TextView.class);
    // Shown only for locked levels, where it holds the purchase coin count.
    target.mUnlockNumber = Utils.findRequiredViewAsType(source, ViewIds.unlock_number, "field 'mUnlockNumber'", TextView.class);
    // Carries the contest state text, which the adapter's enter timer rewrites every second while
    // it counts down.
    target.mContestStatusText = Utils.findRequiredViewAsType(source, ViewIds.contest_status_text, "field 'mContestStatusText'", TextView.class);
  }

  @Override
  public void unbind() {
    QuizChooseAdapter.ViewHolderOld target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
