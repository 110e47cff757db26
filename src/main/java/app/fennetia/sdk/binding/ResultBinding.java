/*
 * Binds the result layout: side images, a prize area, a label, a StrokedTextView and eight
 * numbered line text views. inflate loads the layout and hands its root to bind. bind fetches each
 * child by id in a fixed order and throws, with that id's resource name, at the first child that
 * is absent. Only when every lookup succeeds does bind call the private constructor, so each
 * public field of a returned binding is non-null.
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
import app.fennetia.sdk.view.StrokedTextView;

public final class ResultBinding implements ViewBinding {

    /**
     * Root ConstraintLayout returned by getRoot. bind obtains it by a cast, which fails for any
     * other root type.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView leftImage;

    @NonNull
    public final ImageView rightImage;

    @NonNull
    public final ImageView prizeImage;

    @NonNull
    public final ConstraintLayout prizeLayout;

    @NonNull
    public final TextView labelText;

    /**
     * Declared as StrokedTextView, so the view under stroked_text must be of that class for the
     * assignment in bind to succeed.
     */
    @NonNull
    public final StrokedTextView strokedText;

    /**
     * line1Text through line8Text are separate fields, bound one to one, in number order, to ids
     * line1_text through line8_text.
     */
    @NonNull
    public final TextView line1Text;

    @NonNull
    public final TextView line2Text;

    @NonNull
    public final TextView line3Text;

    @NonNull
    public final TextView line4Text;

    @NonNull
    public final TextView line5Text;

    @NonNull
    public final TextView line6Text;

    @NonNull
    public final TextView line7Text;

    @NonNull
    public final TextView line8Text;

    /**
     * Parameter order must match bind's call. Most neighbouring parameters share the TextView or
     * ImageView type, so swapped arguments would compile and bind the wrong views.
     */
    private ResultBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView leftImage,
        @NonNull ImageView rightImage, @NonNull TextView subtitleText,
        @NonNull ConstraintLayout prizeFrame, @NonNull ImageView prizeImage,
        @NonNull ConstraintLayout prizeLayout, @NonNull TextView labelText,
        @NonNull StrokedTextView strokedText, @NonNull TextView line1Text,
        @NonNull TextView line2Text, @NonNull TextView line3Text, @NonNull TextView line4Text,
        @NonNull TextView line5Text, @NonNull TextView line6Text, @NonNull TextView line7Text,
        @NonNull TextView line8Text) {
        this.rootView = rootView;
        this.leftImage = leftImage;
        this.rightImage = rightImage;
        this.prizeImage = prizeImage;
        this.prizeLayout = prizeLayout;
        this.labelText = labelText;
        this.strokedText = strokedText;
        this.line1Text = line1Text;
        this.line2Text = line2Text;
        this.line3Text = line3Text;
        this.line4Text = line4Text;
        this.line5Text = line5Text;
        this.line6Text = line6Text;
        this.line7Text = line7Text;
        this.line8Text = line8Text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ResultBinding inflate(@NonNull LayoutInflater inflater,
        @Nullable ViewGroup parent, boolean attachToParent) {
        // parent gives layout params only. When attachToParent is true the view is added below,
        // which requires a non-null parent.
        View root = inflater.inflate(LayoutRes.result, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ResultBinding bind(@NonNull View rootView) {
        // Keeps the id of the lookup in progress, so the message after the block can name the
        // missing child.
        int id;
        missingId: {
            // The order is fixed and the first miss ends binding. For example, if left_image and
            // right_image exist but subtitle_text does not, no later id is checked.
            id = ViewIds.left_image;
            ImageView leftImage = rootView.findViewById(id);
            if (leftImage == null) {
                break missingId;
            }

            id = ViewIds.right_image;
            ImageView rightImage = rootView.findViewById(id);
            if (rightImage == null) {
                break missingId;
            }

            // subtitle_text and prize_frame must be present for bind to succeed, like every other
            // id here.
            id = ViewIds.subtitle_text;
            TextView subtitleText = rootView.findViewById(id);
            if (subtitleText == null) {
                break missingId;
            }

            id = ViewIds.prize_frame;
            ConstraintLayout prizeFrame = rootView.findViewById(id);
            if (prizeFrame == null) {
                break missingId;
            }

            id = ViewIds.prize_image;
            ImageView prizeImage = rootView.findViewById(id);
            if (prizeImage == null) {
                break missingId;
            }

            id = ViewIds.prize_layout;
            ConstraintLayout prizeLayout = rootView.findViewById(id);
            if (prizeLayout == null) {
                break missingId;
            }

            id = ViewIds.label_text;
            TextView labelText = rootView.findViewById(id);
            if (labelText == null) {
                break missingId;
            }

            id = ViewIds.stroked_text;
            StrokedTextView strokedText = rootView.findViewById(id);
            if (strokedText == null) {
                break missingId;
            }

            // Eight line views follow in number order. A layout with only the first seven fails at
            // line8_text, and that id appears in the message.
            id = ViewIds.line1_text;
            TextView line1Text = rootView.findViewById(id);
            if (line1Text == null) {
                break missingId;
            }

            id = ViewIds.line2_text;
            TextView line2Text = rootView.findViewById(id);
            if (line2Text == null) {
                break missingId;
            }

            id = ViewIds.line3_text;
            TextView line3Text = rootView.findViewById(id);
            if (line3Text == null) {
                break missingId;
            }

            id = ViewIds.line4_text;
            TextView line4Text = rootView.findViewById(id);
            if (line4Text == null) {
                break missingId;
            }

            id = ViewIds.line5_text;
            TextView line5Text = rootView.findViewById(id);
            if (line5Text == null) {
                break missingId;
            }

            id = ViewIds.line6_text;
            TextView line6Text = rootView.findViewById(id);
            if (line6Text == null) {
                break missingId;
            }

            id = ViewIds.line7_text;
            TextView line7Text = rootView.findViewById(id);
            if (line7Text == null) {
                break missingId;
            }

            id = ViewIds.line8_text;
            TextView line8Text = rootView.findViewById(id);
            if (line8Text == null) {
                break missingId;
            }

            // The root is cast here, after all lookups, so a wrong root type fails even when every
            // child was found.
            return new ResultBinding((ConstraintLayout) rootView, leftImage, rightImage, subtitleText,
                prizeFrame, prizeImage, prizeLayout, labelText, strokedText, line1Text, line2Text,
                line3Text, line4Text, line5Text, line6Text, line7Text, line8Text);
        }

        // Reached only via a break. getResourceName turns the int id into the package:type/entry
        // name shown in the message.
        throw new NullPointerException("Missing required view with ID: ".concat(
            rootView.getResources().getResourceName(id)));
    }
}
