/*
 * Exposes the scroll layout's left, right and center images and its label text after verifying the
 * inflated tree. inflate creates the tree without attaching it, adds it to the parent when asked
 * and passes the root to bind. bind requires six views, including a LinearLayout under the content
 * id and a ScrollView, and throws naming the first absent id.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class ScrollLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView leftImage;

  @NonNull
  public final ImageView rightImage;

  @NonNull
  public final ImageView centerImage;

  @NonNull
  public final TextView labelText;

  private ScrollLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull LinearLayout formLayout,
      @NonNull ImageView leftImage, @NonNull ScrollView resultScroll, @NonNull ImageView rightImage,
      @NonNull ImageView centerImage, @NonNull TextView labelText) {
    this.rootView = rootView;
    this.leftImage = leftImage;
    this.rightImage = rightImage;
    this.centerImage = centerImage;
    this.labelText = labelText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScrollLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null because addView is called on it after
    // inflation.
    View root = inflater.inflate(LayoutRes.scrollLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScrollLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.contentLayout;
      // In this layout the contentLayout id must sit on a LinearLayout; another view class with
      // that id makes this assignment throw ClassCastException.
      LinearLayout formLayout = rootView.findViewById(id);
      if (formLayout == null) {
        break missingId;
      }

      id = ViewIds.headerImage;
      // The left image is found through the headerImage id.
      ImageView leftImage = rootView.findViewById(id);
      if (leftImage == null) {
        break missingId;
      }

      id = ViewIds.contentScroll;
      ScrollView resultScroll = rootView.findViewById(id);
      if (resultScroll == null) {
        break missingId;
      }

      id = ViewIds.rightImage;
      ImageView rightImage = rootView.findViewById(id);
      if (rightImage == null) {
        break missingId;
      }

      id = ViewIds.centerImage;
      ImageView centerImage = rootView.findViewById(id);
      if (centerImage == null) {
        break missingId;
      }

      id = ViewIds.captionText;
      // The labelText field is filled from the captionText id.
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      // Casting the root means bind needs a ConstraintLayout root.
      return new ScrollLayoutBinding((ConstraintLayout) rootView, formLayout, leftImage,
          resultScroll, rightImage, centerImage, labelText);
    }
    // If only the caption is missing, id is ViewIds.captionText here and its resource name goes
    // into the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
