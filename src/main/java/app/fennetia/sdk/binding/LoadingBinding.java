/*
 * Binds the loading layout. inflate loads it and passes the root to bind, which finds each
 * required child in turn and stores the children next to the root in final fields. Any child that
 * cannot be found ends bind with an exception naming its id, so a returned binding never holds a
 * null view. The root must be a ConstraintLayout, because bind casts it before building the
 * holder.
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

public final class LoadingBinding implements ViewBinding {

    /**
     * Same object as the ring layout passed to the constructor, because bind hands the cast root
     * in both positions.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView backImage;

    @NonNull
    public final ImageView ringImage;

    @NonNull
    public final ImageView lightImage;

    @NonNull
    public final ImageView arrowImage;

    @NonNull
    public final ImageView shadowImage;

    @NonNull
    public final ProgressBar loadingBar;

    @NonNull
    public final ImageView glowImage;

    @NonNull
    public final ImageView sparkImage;

    @NonNull
    public final ImageView badgeImage;

    /**
     * Private, so bind is the only path to an instance. Several neighbouring parameters share the
     * ImageView type, so their order must match bind's call exactly.
     */
    private LoadingBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView backImage,
        @NonNull ImageView ringImage, @NonNull ImageView lightImage, @NonNull ImageView arrowImage,
        @NonNull ImageView shadowImage, @NonNull ConstraintLayout loadingLayout,
        @NonNull ProgressBar loadingBar, @NonNull ImageView glowImage,
        @NonNull ConstraintLayout ringLayout, @NonNull ImageView sparkImage,
        @NonNull ImageView badgeImage) {
        this.rootView = rootView;
        this.backImage = backImage;
        this.ringImage = ringImage;
        this.lightImage = lightImage;
        this.arrowImage = arrowImage;
        this.shadowImage = shadowImage;
        this.loadingBar = loadingBar;
        this.glowImage = glowImage;
        this.sparkImage = sparkImage;
        this.badgeImage = badgeImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here. When attachToParent is true, the view is added
        // by hand below, which then requires a non-null parent.
        View root = inflater.inflate(LayoutRes.loading, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingBinding bind(@NonNull View rootView) {
        // Tracks the id currently being looked up, so the throw after the block can name whichever
        // view was missing.
        int id;
        missingId: {
            // Each lookup searches rootView and its descendants. The first null breaks out of the
            // block with id left at that view's id.
            id = ViewIds.back_image;
            ImageView backImage = rootView.findViewById(id);
            if (backImage == null) {
                break missingId;
            }

            id = ViewIds.ring_image;
            ImageView ringImage = rootView.findViewById(id);
            if (ringImage == null) {
                break missingId;
            }

            id = ViewIds.light_image;
            ImageView lightImage = rootView.findViewById(id);
            if (lightImage == null) {
                break missingId;
            }

            id = ViewIds.arrow_image;
            ImageView arrowImage = rootView.findViewById(id);
            if (arrowImage == null) {
                break missingId;
            }

            id = ViewIds.shadow_image;
            ImageView shadowImage = rootView.findViewById(id);
            if (shadowImage == null) {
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

            id = ViewIds.glow_image;
            ImageView glowImage = rootView.findViewById(id);
            if (glowImage == null) {
                break missingId;
            }

            // The root view itself serves as the ring layout.
            ConstraintLayout ringLayout = (ConstraintLayout) rootView;

            // The root cast just above runs before the spark_image and loading_badge_image
            // lookups. A root of the wrong type therefore fails with ClassCastException even when
            // those children exist.
            id = ViewIds.spark_image;
            ImageView sparkImage = rootView.findViewById(id);
            if (sparkImage == null) {
                break missingId;
            }

            id = ViewIds.loading_badge_image;
            ImageView badgeImage = rootView.findViewById(id);
            if (badgeImage == null) {
                break missingId;
            }

            // ringLayout, the cast root, fills both the root slot and the ring layout slot.
            return new LoadingBinding(ringLayout, backImage, ringImage, lightImage,
                arrowImage, shadowImage, loadingLayout, loadingBar, glowImage, ringLayout, sparkImage,
                badgeImage);
        }

        // Only reached through a break. For example, if glow_image is absent, id holds
        // ViewIds.glow_image and the message ends with that id's package:type/entry resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
