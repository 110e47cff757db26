/*
 * Binds the lucky wheel layout, which holds a LuckyWheelView with its surrounding images, two
 * inner ConstraintLayouts, a close button and a loading mask view. inflate loads the layout and
 * passes its root to bind. bind finds each child by id, stops at the first one that is absent, and
 * builds the binding only when all are present. Every field is final and non-null, so callers can
 * use them without checks once a binding exists.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.luckywheel.LuckyWheelView;

public final class LuckyWheelBinding implements ViewBinding {

    /**
     * Top-level ConstraintLayout returned by getRoot. bind obtains it by casting the view it was
     * given.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView bgImage;

    @NonNull
    public final ImageView pointerImage;

    @NonNull
    public final ConstraintLayout wheelLayout;

    /**
     * Typed as LuckyWheelView, so the view found under the wheel id must be of that class. Any
     * other class fails the assignment in bind with a ClassCastException.
     */
    @NonNull
    public final LuckyWheelView wheel;

    @NonNull
    public final ImageView centerImage;

    @NonNull
    public final ImageView frameImage;

    @NonNull
    public final ImageView ticketImage;

    @NonNull
    public final ImageView coinImage;

    @NonNull
    public final ImageView bonusImage;

    @NonNull
    public final ImageView starImage;

    @NonNull
    public final ConstraintLayout footerLayout;

    @NonNull
    public final ImageView closeButton;

    @NonNull
    public final ImageView helpImage;

    @NonNull
    public final ImageView badgeImage;

    /**
     * Typed as plain View, so any view class under ui_loading_mask satisfies the lookup.
     */
    @NonNull
    public final View uiLoadingMask;

    /**
     * Private, so an instance is built only by bind after every lookup has returned non-null. Many
     * neighbouring parameters share the ImageView type, so a swapped argument would still compile
     * and bind the wrong view to a field.
     */
    private LuckyWheelBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bgImage, @NonNull ImageView pointerImage, @NonNull ConstraintLayout wheelLayout, @NonNull LuckyWheelView wheel, @NonNull ImageView centerImage, @NonNull ImageView frameImage, @NonNull ImageView ticketImage, @NonNull ImageView coinImage, @NonNull ImageView bonusImage, @NonNull ImageView starImage, @NonNull ConstraintLayout footerLayout, @NonNull ImageView closeButton, @NonNull ImageView helpImage, @NonNull ImageView badgeImage, @NonNull View uiLoadingMask) {
        this.rootView = rootView;
        this.bgImage = bgImage;
        this.pointerImage = pointerImage;
        this.wheelLayout = wheelLayout;
        this.wheel = wheel;
        this.centerImage = centerImage;
        this.frameImage = frameImage;
        this.ticketImage = ticketImage;
        this.coinImage = coinImage;
        this.bonusImage = bonusImage;
        this.starImage = starImage;
        this.footerLayout = footerLayout;
        this.closeButton = closeButton;
        this.helpImage = helpImage;
        this.badgeImage = badgeImage;
        this.uiLoadingMask = uiLoadingMask;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LuckyWheelBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attach set to false still lets parent supply layout params. A true
        // attachToParent then adds the view below and needs parent to be non-null.
        View root = inflater.inflate(LayoutRes.lucky_wheel, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LuckyWheelBinding bind(@NonNull View rootView) {
        // Records the id of the current lookup. After a break, it still holds the id whose lookup
        // came back null.
        int id;
        missingId: {
            // Lookups follow a fixed order and the first miss wins. For example, if bg_image and
            // pointer_image exist but wheel_layout does not, id is ViewIds.wheel_layout when the
            // block exits and later ids are never checked.
            id = ViewIds.bg_image;
            ImageView bgImage = rootView.findViewById(id);
            if (bgImage == null) {
                break missingId;
            }

            id = ViewIds.pointer_image;
            ImageView pointerImage = rootView.findViewById(id);
            if (pointerImage == null) {
                break missingId;
            }

            id = ViewIds.wheel_layout;
            ConstraintLayout wheelLayout = rootView.findViewById(id);
            if (wheelLayout == null) {
                break missingId;
            }

            id = ViewIds.wheel;
            LuckyWheelView wheel = rootView.findViewById(id);
            if (wheel == null) {
                break missingId;
            }

            id = ViewIds.center_image;
            ImageView centerImage = rootView.findViewById(id);
            if (centerImage == null) {
                break missingId;
            }

            id = ViewIds.frame_image;
            ImageView frameImage = rootView.findViewById(id);
            if (frameImage == null) {
                break missingId;
            }

            id = ViewIds.ticket_image;
            ImageView ticketImage = rootView.findViewById(id);
            if (ticketImage == null) {
                break missingId;
            }

            id = ViewIds.coin_image;
            ImageView coinImage = rootView.findViewById(id);
            if (coinImage == null) {
                break missingId;
            }

            id = ViewIds.bonus_image;
            ImageView bonusImage = rootView.findViewById(id);
            if (bonusImage == null) {
                break missingId;
            }

            id = ViewIds.star_image;
            ImageView starImage = rootView.findViewById(id);
            if (starImage == null) {
                break missingId;
            }

            // The footer layout, like wheel_layout, must resolve to a ConstraintLayout, since the
            // lookup result is assigned to that type.
            id = ViewIds.footer_layout;
            ConstraintLayout footerLayout = rootView.findViewById(id);
            if (footerLayout == null) {
                break missingId;
            }

            id = ViewIds.close_button;
            ImageView closeButton = rootView.findViewById(id);
            if (closeButton == null) {
                break missingId;
            }

            id = ViewIds.help_image;
            ImageView helpImage = rootView.findViewById(id);
            if (helpImage == null) {
                break missingId;
            }

            id = ViewIds.badge_image;
            ImageView badgeImage = rootView.findViewById(id);
            if (badgeImage == null) {
                break missingId;
            }

            // Last lookup. Only when it succeeds does control reach the return below.
            id = ViewIds.ui_loading_mask;
            View uiLoadingMask = rootView.findViewById(id);
            if (uiLoadingMask == null) {
                break missingId;
            }

            // The cast requires the root itself to be a ConstraintLayout, whatever its children
            // are.
            return new LuckyWheelBinding((ConstraintLayout) rootView, bgImage, pointerImage,
                wheelLayout, wheel, centerImage, frameImage, ticketImage, coinImage, bonusImage,
                starImage, footerLayout, closeButton, helpImage, badgeImage, uiLoadingMask);
        }

        // Reached only via a break. getResourceName turns the id into its package:type/entry name,
        // so the message names the absent view.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
