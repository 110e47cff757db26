/*
 * Binds the icon, progress bar, close image, divider, WebView, title and subtitle of the web view
 * layout after checking that the inflated tree holds them all. Both inflate overloads inflate
 * unattached and pass the root to bind. bind looks up seven ids in order, returns the binding when
 * all exist, and otherwise throws naming the first missing one.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class WebViewLayoutBinding implements ViewBinding {
  /**
   * Unlike the other bindings, the root here is a LinearLayout, and getRoot returns that type.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView iconImage;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView closeImage;

  @NonNull
  public final View divider;

  @NonNull
  public final WebView webView;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final TextView subtitleText;

  private WebViewLayoutBinding(@NonNull LinearLayout rootView, @NonNull ImageView iconImage,
      @NonNull ProgressBar progressBar, @NonNull ImageView closeImage, @NonNull View divider,
      @NonNull WebView webView, @NonNull TextView titleText, @NonNull TextView subtitleText) {
    this.rootView = rootView;
    this.iconImage = iconImage;
    this.progressBar = progressBar;
    this.closeImage = closeImage;
    this.divider = divider;
    this.webView = webView;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WebViewLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With a null parent the inflater has no parent to build layout params from, so the root's
    // layout_ attributes are not applied. Because attachToParent is false, addView is never
    // reached with the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WebViewLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent, when given, only supplies layout params here; attachment is done by addView just
    // after.
    View root = inflater.inflate(LayoutRes.webViewLayout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WebViewLayoutBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = ViewIds.iconImage;
      ImageView iconImage = rootView.findViewById(id);
      if (iconImage == null) {
        break missingId;
      }

      id = ViewIds.progressBar;
      ProgressBar progressBar = rootView.findViewById(id);
      if (progressBar == null) {
        break missingId;
      }

      id = ViewIds.closeImage;
      ImageView closeImage = rootView.findViewById(id);
      if (closeImage == null) {
        break missingId;
      }

      id = ViewIds.divider;
      // Any view class satisfies this lookup because the divider is typed as plain View.
      View divider = rootView.findViewById(id);
      if (divider == null) {
        break missingId;
      }

      id = ViewIds.webView;
      // The WebView assignment casts the found view, so another class under this id throws
      // ClassCastException.
      WebView webView = rootView.findViewById(id);
      if (webView == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = rootView.findViewById(id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = rootView.findViewById(id);
      if (subtitleText == null) {
        break missingId;
      }

      // The cast requires bind's root argument to be a LinearLayout.
      return new WebViewLayoutBinding((LinearLayout) rootView, iconImage, progressBar, closeImage,
          divider, webView, titleText, subtitleText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
