package app.fennetia.sdk.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.fennetia.sdk.ViewIds;

import butterknife.Unbinder;
import butterknife.internal.Utils;

/**
 * Binds the normal row views used for the level title and the coin and gem rewards.
 */
public class QuizChooseAdapter$ViewHolderNormalNew_ViewBinding implements Unbinder {
  @UiThread
  public QuizChooseAdapter$ViewHolderNormalNew_ViewBinding(QuizChooseAdapter.ViewHolderNormalNew target,
      View source) {
    target.clMainContainer = Utils.c(source, ViewIds.cl_main_container, "field 'clMainContainer'", ConstraintLayout.class);
    target.tvLevelTitle = Utils.c(source, ViewIds.tv_level_title, "field 'tvLevelTitle'", TextView.class);
    target.tvCoin = Utils.c(source, ViewIds.tv_coin, "field 'tvCoin'", TextView.class);
    target.tvGem = Utils.c(source, ViewIds.tv_gem, "field 'tvGem'", TextView.class);
  }
}
