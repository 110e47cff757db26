/*
 * Holds typed references to the views of the progress_dialog layout under one ConstraintLayout
 * root. inflate inflates the layout, optionally adds it to a parent, and passes the root to the
 * private constructor. The constructor looks up each view once by id and stores it in a final
 * field. Unlike a lookup that checks each result, it stores whatever findViewById returns, so an
 * id absent from the layout leaves that field null.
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

import app.fennetia.sdk.R;

/**
 * Binding for the challenge stories' completion dialog (progress_dialog): background, bonus and the
 * play-again and dismiss buttons; the kenken story also shows its seven items and a message.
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
    @NonNull
    public final ImageView uiKenken;
    @NonNull
    public final ImageView uiBowtie;
    @NonNull
    public final ImageView uiHat;
    @NonNull
    public final ImageView uiBag;
    @NonNull
    public final ImageView uiToy;
    @NonNull
    public final ImageView uiBento;
    @NonNull
    public final ImageView uiTransportation;
    /**
     * Named message but bound from R.id.ui_message.
     */
    @NonNull
    public final TextView message;

    /**
     * Private, so inflate is the only way in; each lookup searches the root and its descendants.
     */
    private ProgressDialogBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        this.uiBackgroundImage = rootView.findViewById(R.id.ui_background_image);
        this.uiBonusText = rootView.findViewById(R.id.ui_bonus_text);
        this.uiBonusIcon = rootView.findViewById(R.id.ui_bonus_icon);
        this.uiButtonPositive = rootView.findViewById(R.id.ui_button_positive);
        this.uiButtonDismiss = rootView.findViewById(R.id.ui_button_dismiss);
        this.uiKenken = rootView.findViewById(R.id.ui_kenken);
        this.uiBowtie = rootView.findViewById(R.id.ui_bowtie);
        this.uiHat = rootView.findViewById(R.id.ui_hat);
        this.uiBag = rootView.findViewById(R.id.ui_bag);
        this.uiToy = rootView.findViewById(R.id.ui_toy);
        this.uiBento = rootView.findViewById(R.id.ui_bento);
        this.uiTransportation = rootView.findViewById(R.id.ui_transportation);
        this.message = rootView.findViewById(R.id.ui_message);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProgressDialogBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // False makes inflate return the inflated root rather than the parent; attaching happens
        // below and needs a non-null parent.
        View root = inflater.inflate(R.layout.progress_dialog, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // Throws ClassCastException if the layout's root is not a ConstraintLayout.
        return new ProgressDialogBinding((ConstraintLayout) root);
    }
}
