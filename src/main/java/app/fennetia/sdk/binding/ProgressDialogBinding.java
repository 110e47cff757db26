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

import app.fennetia.sdk.R;

/**
 * Binding for the shower story's completion dialog (progress_dialog): background, bonus and the
 * play-again and dismiss buttons.
 */
public final class ProgressDialogBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;
    @NonNull
    public final ImageView uiBackgroundImage;
    @NonNull
    public final TextView uiBonusText;
    @NonNull
    public final ImageView uiBonusIcon;
    @NonNull
    public final ImageView uiButtonPositive;
    @NonNull
    public final ImageView uiButtonDismiss;

    private ProgressDialogBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        this.uiBackgroundImage = rootView.findViewById(R.id.ui_background_image);
        this.uiBonusText = rootView.findViewById(R.id.ui_bonus_text);
        this.uiBonusIcon = rootView.findViewById(R.id.ui_bonus_icon);
        this.uiButtonPositive = rootView.findViewById(R.id.ui_button_positive);
        this.uiButtonDismiss = rootView.findViewById(R.id.ui_button_dismiss);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ProgressDialogBinding((ConstraintLayout) root);
    }
}
