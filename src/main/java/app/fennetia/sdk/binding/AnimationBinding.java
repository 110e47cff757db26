/*
 * Gives typed access to the views of the animation layout. inflate loads the layout and hands its
 * root to bind, which looks up each required child by id in a fixed order and wraps them, with the
 * root, in an immutable holder. A missing child, or a root that is not a ConstraintLayout, makes
 * binding fail at once, so no field is left null. Callers reach the top-level view through getRoot
 * and the children through the public final fields.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

import com.yuyashuai.frameanimation.FrameAnimationView;

public final class AnimationBinding implements ViewBinding {

    /**
     * Root of the inflated layout, returned by getRoot. bind casts the given view to
     * ConstraintLayout to get it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backgroundImage;

    @NonNull
    public final FrameAnimationView frameAnimation;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final ImageView iconImage;

    @NonNull
    public final ImageView overlayImage;

    /**
     * Private, so instances come only from bind, after every lookup has succeeded.
     */
    private AnimationBinding(@NonNull ConstraintLayout rootView,
        @NonNull ImageView backgroundImage, @NonNull FrameAnimationView frameAnimation,
        @NonNull ConstraintLayout loadingLayout, @NonNull ProgressBar loadingBar,
        @NonNull ImageView iconImage, @NonNull ImageView overlayImage,
        @NonNull ConstraintLayout headerLayout) {
        this.rootView = rootView;
        this.backgroundImage = backgroundImage;
        this.frameAnimation = frameAnimation;
        this.loadingBar = loadingBar;
        this.iconImage = iconImage;
        this.overlayImage = overlayImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static AnimationBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with attach set to false lets the inflater build layout params from
        // parent without adding the view. Attaching is done explicitly below, so a true
        // attachToParent needs a non-null parent.
        View root = inflater.inflate(LayoutRes.animation, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static AnimationBinding bind(@NonNull View rootView) {
        // Holds the id of the lookup in progress, so after a break the exception below can name
        // the view that was absent.
        int id;
        missingId: {
            // Lookups stop at the first miss. For example, if background_image is found but
            // frame_animation is not, id still equals ViewIds.frame_animation when the break
            // fires.
            id = ViewIds.background_image;
            ImageView backgroundImage = rootView.findViewById(id);
            if (backgroundImage == null) {
                break missingId;
            }

            id = ViewIds.frame_animation;
            FrameAnimationView frameAnimation = rootView.findViewById(id);
            if (frameAnimation == null) {
                break missingId;
            }

            id = ViewIds.loading_layout;
            ConstraintLayout loadingLayout = rootView.findViewById(id);
            if (loadingLayout == null) {
                break missingId;
            }

            id = ViewIds.loading_bar;
            ProgressBar loadingBar = rootView.findViewById(id);
            if (loadingBar == null) {
                break missingId;
            }

            id = ViewIds.icon_image;
            ImageView iconImage = rootView.findViewById(id);
            if (iconImage == null) {
                break missingId;
            }

            id = ViewIds.glow_image;
            ImageView overlayImage = rootView.findViewById(id);
            if (overlayImage == null) {
                break missingId;
            }

            // The root view doubles as the header layout.
            return new AnimationBinding((ConstraintLayout) rootView, backgroundImage, frameAnimation,
                loadingLayout, loadingBar, iconImage, overlayImage, (ConstraintLayout) rootView);
        }

        // Reached only through a break. getResourceName turns the numeric id into its
        // package:type/entry name, so the message names the missing view.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
