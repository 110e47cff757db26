/*
 * Fills the two view fields of a completed-level row holder from the inflated row, and each lookup
 * throws if its view is absent or has the wrong class. unbind drops the holder reference and
 * throws if it is called again.
 */
package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class QuizChooseAdapter$ViewHolderCompletedNew_ViewBinding implements Unbinder {
  private QuizChooseAdapter.ViewHolderCompletedNew target;

  @UiThread
  public QuizChooseAdapter$ViewHolderCompletedNew_ViewBinding(QuizChooseAdapter.ViewHolderCompletedNew target,
      View source) {
    this.target = target;
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    // Only this binder's reference is cleared; the holder keeps the views already written into its
    // fields.
    QuizChooseAdapter.ViewHolderCompletedNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
