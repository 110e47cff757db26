/*
 * Copies the three views a combat row needs from the inflated row view into the holder's fields.
 * Any required view that is missing or of another type fails at once. unbind then releases the
 * holder and may be called only once.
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

public class QuizChooseAdapter$ViewHolderCombatNew_ViewBinding implements Unbinder {
  /**
   * Null after unbind, so a second unbind sees null and throws.
   */
  private QuizChooseAdapter.ViewHolderCombatNew target;

  @UiThread
  public QuizChooseAdapter$ViewHolderCombatNew_ViewBinding(QuizChooseAdapter.ViewHolderCombatNew target,
      View source) {
    this.target = target;
    target.clMainContainer = Utils.findRequiredViewAsType(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.ivBackground = Utils.findRequiredViewAsType(source, ViewIds.iv_background, "field 'ivBackground'", ImageView.class);
    target.tvLevelTitle = Utils.findRequiredViewAsType(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
  }

  @Override
  public void unbind() {
    QuizChooseAdapter.ViewHolderCombatNew target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
  }
}
