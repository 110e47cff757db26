/*
 * Binds the text panel layout and exposes a title, a header layout, a message and a separator view
 * to callers. inflate loads the layout and hands its root to bind. bind looks up each child by id
 * in a fixed order and requires every one of them, including children that have no public field
 * here. The layout must therefore contain all of them, or binding throws with the first missing
 * id.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class PanelTextBinding implements ViewBinding {

    /**
     * Root ConstraintLayout, returned by getRoot. bind casts the given view to that type to get
     * it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final ConstraintLayout headerLayout;

    @NonNull
    public final TextView messageText;

    @NonNull
    public final View separator;

    /**
     * Private. bind calls it only after every lookup has succeeded, passing the children in the
     * order it found them.
     */
    private PanelTextBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView rightImage, @NonNull TextView titleText, @NonNull ConstraintLayout headerLayout, @NonNull TextView detailTitlePostText, @NonNull ConstraintLayout detailLayout, @NonNull TextView messageText, @NonNull ScrollView contentLayout, @NonNull TextView detailText, @NonNull View separator) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.headerLayout = headerLayout;
        this.messageText = messageText;
        this.separator = separator;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PanelTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent lends layout params only. Attaching happens below, so a true attachToParent needs
        // a non-null parent.
        View root = inflater.inflate(LayoutRes.panel_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PanelTextBinding bind(@NonNull View rootView) {
        // Holds the id being looked up, so the exception below names the child that came back
        // null.
        int id;
        missingId: {
            // The right image is checked first, so a layout lacking it fails here before the title
            // is looked up.
            id = ViewIds.right_image;
            ImageView rightImage = rootView.findViewById(id);
            if (rightImage == null) {
                break missingId;
            }

            id = ViewIds.title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.header_layout;
            ConstraintLayout headerLayout = rootView.findViewById(id);
            if (headerLayout == null) {
                break missingId;
            }

            // The subtitle_text id is looked up into detailTitlePostText and must be present like
            // the rest.
            id = ViewIds.subtitle_text;
            TextView detailTitlePostText = rootView.findViewById(id);
            if (detailTitlePostText == null) {
                break missingId;
            }

            id = ViewIds.detail_layout;
            ConstraintLayout detailLayout = rootView.findViewById(id);
            if (detailLayout == null) {
                break missingId;
            }

            id = ViewIds.message_text;
            TextView messageText = rootView.findViewById(id);
            if (messageText == null) {
                break missingId;
            }

            // content_layout must resolve to a ScrollView, since the result is assigned to that
            // type.
            id = ViewIds.content_layout;
            ScrollView contentLayout = rootView.findViewById(id);
            if (contentLayout == null) {
                break missingId;
            }

            id = ViewIds.detail_text;
            TextView detailText = rootView.findViewById(id);
            if (detailText == null) {
                break missingId;
            }

            id = ViewIds.separator;
            View separator = rootView.findViewById(id);
            if (separator == null) {
                break missingId;
            }

            return new PanelTextBinding((ConstraintLayout) rootView, rightImage, titleText,
                headerLayout, detailTitlePostText, detailLayout, messageText, contentLayout, detailText,
                separator);
        }

        // Only reached via a break. For example, if only separator is missing, id is
        // ViewIds.separator and the message ends with its resource name.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
