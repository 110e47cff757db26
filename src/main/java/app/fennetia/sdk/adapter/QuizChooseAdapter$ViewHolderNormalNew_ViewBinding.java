/*
 * Binds a normal level row: the container, the title and the coin and gem reward labels are found
 * in the inflated row and written into the holder. Each lookup throws if its view is absent or of
 * another type. unbind clears the holder reference and throws on a second call.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderNormalNew_ViewBinding implements Unbinder {
  private QuizChooseAdapter.ViewHolderNormalNew target;

  @UiThread
  public QuizChooseAdapter$ViewHolderNormalNew_ViewBinding(QuizChooseAdapter.ViewHolderNormalNew target,
      View source) {
    this.target = target;
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
    // The adapter writes "x"-prefixed reward counts into this label and the gem label below.
    target.tvCoin = Utils.findRequiredViewAsType(source, ViewIds.tv_coin, "field 'tvCoin'", TextView.class);
    target.tvGem = Utils.findRequiredViewAsType(source, ViewIds.tv_gem, "field 'tvGem'", TextView.class);
  }

  @Override
  public void unbind() {
    QuizChooseAdapter.ViewHolderNormalNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
