/*
 * Binds a row layout with a title, a value and an icon. inflate loads the layout; bind finds each
 * child by id and either returns a binding with all three set or throws naming the first id it
 * could not find.
 */
package app.fennetia.sdk.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import app.fennetia.sdk.LayoutRes;
import app.fennetia.sdk.ViewIds;

public final class RowTextBinding implements ViewBinding {

    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final TextView titleText;

    @NonNull
    public final TextView valueText;

    @NonNull
    public final ImageView iconImage;

    /**
     * Private, so bind is the only path to an instance.
     */
    private RowTextBinding(@NonNull ConstraintLayout rootView, @NonNull TextView titleText, @NonNull TextView valueText, @NonNull ImageView iconImage) {
        this.rootView = rootView;
        this.titleText = titleText;
        this.valueText = valueText;
        this.iconImage = iconImage;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RowTextBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params. With attachToParent true the row is added below, so
        // parent must then be non-null.
        View root = inflater.inflate(LayoutRes.row_text, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RowTextBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // Checks run title, value, icon in that order. For example, a row missing both value
            // and icon reports value_text.
            id = ViewIds.row_title_text;
            TextView titleText = rootView.findViewById(id);
            if (titleText == null) {
                break missingId;
            }

            id = ViewIds.value_text;
            TextView valueText = rootView.findViewById(id);
            if (valueText == null) {
                break missingId;
            }

            id = ViewIds.row_icon_image;
            ImageView iconImage = rootView.findViewById(id);
            if (iconImage == null) {
                break missingId;
            }

            // Reached only after all three lookups. The cast requires the root to be a
            // ConstraintLayout.
            return new RowTextBinding((ConstraintLayout) rootView, titleText, valueText, iconImage);
        }

        // Reached only via a break, with id still set to the lookup that returned null.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
