/*
 * Binds the info layout's logo image and its title and message texts to fields after checking that
 * the inflated tree is complete. inflate builds the tree without attaching it, adds it to the
 * parent on request, then calls bind. bind requires six views to be present before it builds the
 * binding, and otherwise throws naming the first id it cannot find.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class InfoLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView logoImage;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView messageText;

  private InfoLayoutBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout infoLayout, @NonNull ImageView logoImage,
      @NonNull TextView titleText, @NonNull TextView subtitleText, @NonNull TextView messageText,
      @NonNull LinearLayout buttonLayout) {
    this.rootView = rootView;
    this.logoImage = logoImage;
    this.titleText = titleText;
    this.messageText = messageText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InfoLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated unattached and added by addView afterwards, so parent must be
    // non-null whenever attachToParent is true.
    View root = inflater.inflate(LayoutRes.infoLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InfoLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      // Each find is typed by its variable, so a view with this id but another class fails with
      // ClassCastException rather than reaching the null check.
      ConstraintLayout infoLayout = rootView.findViewById(id);
      if (infoLayout == null) {
        break missingId;
      }

      id = ViewIds.headerImage;
      ImageView logoImage = rootView.findViewById(id);
      if (logoImage == null) {
        break missingId;
      }

      id = ViewIds.infoTitleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.infoSubtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.messageText;
      TextView messageText = rootView.findViewById(id);
      if (messageText == null) {
        break missingId;
      }

      id = ViewIds.buttonLayout;
      LinearLayout buttonLayout = rootView.findViewById(id);
      if (buttonLayout == null) {
        break missingId;
      }

      // Casting the root requires bind's argument to be a ConstraintLayout.
      return new InfoLayoutBinding((ConstraintLayout) rootView, infoLayout, logoImage, titleText,
          subtitleText, messageText, buttonLayout);
    }
    // getResourceName gives the full resource name of the id, so the exception names the view. For
    // example, if the content layout and header image exist but the title is missing, id still
    // holds ViewIds.infoTitleText here.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
