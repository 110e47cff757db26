/*
 * Binds the input layout's label, hint, counter, error and divider views, its two icons, its form
 * layout and its text field to fields, after confirming that the inflated tree contains them.
 * inflate inflates the layout resource unattached, adds it to the parent on request and passes the
 * root to bind. bind checks eleven ids in order, including a progress bar and a scroll view, and
 * either returns the binding or throws naming the first id it cannot find.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class InputLayoutBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView labelText;

  @NonNull
  public final TextView hintText;

  @NonNull
  public final ConstraintLayout formLayout;

  @NonNull
  public final TextView counterText;

  @NonNull
  public final ImageView clearImage;

  @NonNull
  public final EditText inputField;

  @NonNull
  public final ImageView searchImage;

  @NonNull
  public final TextView errorText;

  /**
   * Typed as plain View, so any widget carrying the divider id satisfies the lookup.
   */
  @NonNull
  public final View dividerView;

  private InputLayoutBinding(@NonNull ConstraintLayout rootView, @NonNull TextView labelText,
      @NonNull TextView hintText, @NonNull ConstraintLayout formLayout,
      @NonNull TextView counterText, @NonNull ImageView clearImage, @NonNull EditText inputField,
      @NonNull ImageView searchImage, @NonNull ProgressBar progressBar,
      @NonNull ScrollView resultScroll, @NonNull TextView errorText, @NonNull View dividerView) {
    this.rootView = rootView;
    this.labelText = labelText;
    this.hintText = hintText;
    this.formLayout = formLayout;
    this.counterText = counterText;
    this.clearImage = clearImage;
    this.inputField = inputField;
    this.searchImage = searchImage;
    this.errorText = errorText;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static InputLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches directly. When attachToParent is true the root is added next with
    // addView, which needs a non-null parent.
    View root = inflater.inflate(LayoutRes.inputLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static InputLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Example: if the label and hint are found but the contentLayout lookup returns null, the
    // break leaves id equal to ViewIds.contentLayout and no later lookup runs.
    missingId: {
      id = ViewIds.labelText;
      TextView labelText = rootView.findViewById(id);
      if (labelText == null) {
        break missingId;
      }

      id = ViewIds.hintText;
      TextView hintText = rootView.findViewById(id);
      if (hintText == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      ConstraintLayout formLayout = rootView.findViewById(id);
      if (formLayout == null) {
        break missingId;
      }

      id = ViewIds.counterText;
      TextView counterText = rootView.findViewById(id);
      if (counterText == null) {
        break missingId;
      }

      id = ViewIds.headerImage;
      // The clear image is found through the headerImage id, so that id must be on an ImageView in
      // this layout.
      ImageView clearImage = rootView.findViewById(id);
      if (clearImage == null) {
        break missingId;
      }

      id = ViewIds.inputField;
      // Assigning to EditText makes the lookup cast the view, so a plain TextView with this id
      // throws ClassCastException.
      EditText inputField = rootView.findViewById(id);
      if (inputField == null) {
        break missingId;
      }

      id = ViewIds.searchImage;
      ImageView searchImage = rootView.findViewById(id);
      if (searchImage == null) {
        break missingId;
      }

      id = ViewIds.inputProgressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.resultScroll;
      ScrollView resultScroll = rootView.findViewById(id);
      if (resultScroll == null) {
        break missingId;
      }

      id = ViewIds.errorText;
      TextView errorText = rootView.findViewById(id);
      if (errorText == null) {
        break missingId;
      }

      id = ViewIds.dividerView;
      View dividerView = rootView.findViewById(id);
      if (dividerView == null) {
        break missingId;
      }

      // The root cast requires bind's argument to be a ConstraintLayout.
      return new InputLayoutBinding((ConstraintLayout) rootView, labelText, hintText, formLayout,
          counterText, clearImage, inputField, searchImage, progressBar, resultScroll, errorText,
          dividerView);
    }
    // The numeric id is turned into its resource name so the message identifies the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
