/*
 * Shows a given view as a borderless dialog that grows in from 5% scale and opacity when created,
 * and shrinks back before it is dismissed. The view must come from a constructor or from
 * setAnimatedView before the first show, because onCreate installs it as the content and starts
 * the open animation on it. Window size comes either from enableWrapHeight or from screen ratios.
 * applySize runs after the wrap setting, so ratio sizing takes precedence when both are on.
 */
package app.fennetia.sdk.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import app.fennetia.sdk.ViewUtils;

public class ScaleDialog extends Dialog {
    private View contentView;
    private boolean wrapHeight = false;
    private boolean useRatioSize = false;
    private float widthRatio = 0;
    private float heightRatio = 0;

    public ScaleDialog(Context context) {
        this(context, null);
    }

    ScaleDialog(Context context, View contentView) {
        super(context);
        this.contentView = contentView;
    }

    ScaleDialog(Context context, View contentView, int themeResId) {
        super(context, themeResId);
        this.contentView = contentView;
    }

    /**
     * Runs the animator for 300 ms. When closing is true, the dialog is dismissed only at the
     * animation's end, so the shrink is visible first. Android also calls onAnimationEnd after a
     * cancel, so a cancelled close still dismisses.
     */
    private static void startAnimation(final Dialog dialog, ObjectAnimator animator, final boolean closing) {
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (closing) {
                    dialog.dismiss();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Sizes the window as fractions of the screen; for example, a widthRatio of 0.8 on a 1080 px
     * wide screen gives 864 px. It does nothing unless ratio sizing is on.
     */
    private void applySize() {
        if (!useRatioSize) {
            return;
        }
        if (getWindow() != null) {
            getWindow().setLayout((int)(ViewUtils.getScreenWidth(getContext()) * widthRatio), (int)(ViewUtils.getScreenHeight(getContext()) * heightRatio));
        }
    }

    public void dismissWithAnimation() {
        // Scale and alpha run from 1 down to 0.05 rather than 0, and the listener then dismisses
        // the dialog.
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                contentView, PropertyValuesHolder.ofFloat("scaleX", 1f, .05f)
                , PropertyValuesHolder.ofFloat("scaleY", 1f, .05f)
                , PropertyValuesHolder.ofFloat("alpha", 1f, .05f)
        );
        startAnimation(this, animator, true);
    }

    public void setAnimatedView(View view) {
        this.contentView = view;
    }

    // 幅をMATCH_PARENT、高さをWRAP_CONTENTにする
    void enableWrapHeight() {
        // This flag is only read in onCreate, so it must be set before the dialog is first shown.
        this.wrapHeight = true;
    }

    public void showWithAnimation() {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(
                contentView, PropertyValuesHolder.ofFloat("scaleX", .05f, 1f)
                , PropertyValuesHolder.ofFloat("scaleY", .05f, 1f)
                , PropertyValuesHolder.ofFloat("alpha", .05f, 1f)
        );
        startAnimation(this, animator, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title feature has to be requested before setContentView, because Android throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // A transparent background removes the default dialog frame, so only the content view's
        // own drawing shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        if (wrapHeight) {
            getWindow().setLayout(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
            );
        }
        applySize();
        // The open animation starts as soon as the content is set, so every creation of the dialog
        // scales the view in.
        showWithAnimation();
    }

    @Override
    public void show() {
        super.show();
    }
}
