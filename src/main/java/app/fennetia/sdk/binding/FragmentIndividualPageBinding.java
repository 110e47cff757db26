/*
 * Wraps the inflated individual-page layout in one object whose public final fields point at views
 * inside it. inflate inflates the layout, optionally adds it to a parent, and hands the root to
 * bind; callers that already hold the root view can call bind directly. bind looks up every view
 * by id before the private constructor runs, so a binding is only ever built with all its views
 * found. A missing view ends in a NullPointerException that names the resource instead of a
 * binding.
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
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

import com.twitter.sdk.android.core.identity.TwitterLoginButton;

/**
 * Typed handles to the views of the individual page. The root must be a ScrollView or bind fails
 * at the cast.
 */
public final class FragmentIndividualPageBinding implements ViewBinding {
  /**
   * Returned by getRoot; it is the same view bind received, cast to ScrollView.
   */
  @NonNull
  private final ScrollView rootView;

  @NonNull
  public final ImageView coverImage;

  @NonNull
  public final ImageView avatarImage;

  @NonNull
  public final TextView nicknameText;

  @NonNull
  public final TextView usernameText;

  @NonNull
  public final TextView copyButton;

  @NonNull
  public final TwitterLoginButton twitterButton;

  @NonNull
  public final LinearLayout menuContainer;

  private FragmentIndividualPageBinding(@NonNull ScrollView rootView, @NonNull ImageView coverImage,
      @NonNull ImageView avatarImage, @NonNull TextView nicknameText, @NonNull TextView usernameText,
      @NonNull TextView copyButton, @NonNull TwitterLoginButton twitterButton,
      @NonNull LinearLayout menuContainer) {
    this.rootView = rootView;
    this.coverImage = coverImage;
    this.avatarImage = avatarImage;
    this.nicknameText = nicknameText;
    this.usernameText = usernameText;
    this.copyButton = copyButton;
    this.twitterButton = twitterButton;
    this.menuContainer = menuContainer;
  }

  @Override
  @NonNull
  public ScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentIndividualPageBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates with no parent and without attaching, so the root takes no layout params from any
    // container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentIndividualPageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the inflated layout itself rather than the parent, which
    // bind needs as the root; attaching is done separately below.
    View root = inflater.inflate(LayoutRes.fragment_individual_page, parent, false);
    if (attachToParent) {
      // A caller passing true must also pass a parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentIndividualPageBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    // Every failed lookup jumps to the error path after this block with id still set to that
    // lookup's id; the return inside is reached only when all seven lookups succeed.
    missingId: {
      id = ViewIds.coverImage;
      // findViewById searches the root and all its descendants, so each view may sit at any depth;
      // a view of the wrong type fails at this assignment with a ClassCastException.
      ImageView coverImage = rootView.findViewById(id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.avatarImage;
      ImageView avatarImage = rootView.findViewById(id);
      if (avatarImage == null) {
        break missingId;
      }

      id = ViewIds.nicknameText;
      TextView nicknameText = rootView.findViewById(id);
      if (nicknameText == null) {
        break missingId;
      }

      id = ViewIds.usernameText;
      TextView usernameText = rootView.findViewById(id);
      if (usernameText == null) {
        break missingId;
      }

      id = ViewIds.copyButton;
      TextView copyButton = rootView.findViewById(id);
      if (copyButton == null) {
        break missingId;
      }

      id = ViewIds.twitterButton;
      TwitterLoginButton twitterButton = rootView.findViewById(id);
      if (twitterButton == null) {
        break missingId;
      }

      id = ViewIds.menuContainer;
      LinearLayout menuContainer = rootView.findViewById(id);
      if (menuContainer == null) {
        break missingId;
      }

      return new FragmentIndividualPageBinding((ScrollView) rootView, coverImage, avatarImage,
          nicknameText, usernameText, copyButton, twitterButton, menuContainer);
    }
    // getResourceName turns the numeric id into its full package:type/entry name for the message;
    // for example a missing avatar view reports the name behind ViewIds.avatarImage.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
