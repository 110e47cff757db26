package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the combat row views by id. Utils.c fetches each view and checks it against the given
 * class, naming the field for error messages.
 */
public class QuizChooseAdapter$ViewHolderCombatNew_ViewBinding implements Unbinder {
  @UiThread
  public QuizChooseAdapter$ViewHolderCombatNew_ViewBinding(QuizChooseAdapter.ViewHolderCombatNew target,
      View source) {
    target.clMainContainer = Utils.c(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.ivBackground = Utils.c(source, ViewIds.iv_background, "field 'ivBackground'", ImageView.class);
    target.tvLevelTitle = Utils.c(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
  }
}
