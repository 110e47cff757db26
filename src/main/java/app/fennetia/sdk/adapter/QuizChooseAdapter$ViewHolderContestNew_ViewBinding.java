/*
 * Looks up the six views of a contest row in the inflated row and stores them in the holder, so
 * the adapter's bind code and its countdown timer can write to them directly. Each lookup throws
 * if its view is missing or not of the stated class. unbind releases the holder once, and a second
 * call throws.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderContestNew_ViewBinding implements Unbinder {
  private QuizChooseAdapter.ViewHolderContestNew target;

  @UiThread
  public QuizChooseAdapter$ViewHolderContestNew_ViewBinding(QuizChooseAdapter.ViewHolderContestNew target,
      View source) {
    this.target = target;
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
    target.tvStatus = Utils.findRequiredViewAsType(source, ViewIds.tv_status, "field 'tvStatus'", TextView.class);
    target.tvCountdown = Utils.findRequiredViewAsType(source, ViewIds.tv_countdown, "field 'tvCountdown'", TextView.class);
    // The adapter always shows or hides both dollar icons together, depending on the contest prize
    // type.
    target.ivDollar1 = Utils.findRequiredViewAsType(source, ViewIds.iv_dollar1, "field 'ivDollar1'", ImageView.class);
    target.ivDollar2 = Utils.findRequiredViewAsType(source, ViewIds.iv_dollar2, "field 'ivDollar2'", ImageView.class);
  }

  @Override
  public void unbind() {
    QuizChooseAdapter.ViewHolderContestNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
