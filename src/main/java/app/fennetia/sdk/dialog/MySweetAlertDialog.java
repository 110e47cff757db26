/*
 * Extends a SweetAlert dialog with display options that callers record before show(). When show()
 * runs, the base class first inflates its layout, and then each recorded option is applied to the
 * views found by id. Apart from setContentText, the setters only store flags and values, so they
 * take effect on the next show(). Button styling runs on every show. The removal of the layout's
 * last child is guarded by a flag, so repeated shows do not strip further rows.
 */
package app.fennetia.sdk.dialog;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.fennetia.sdk.ViewIds;
import app.fennetia.sdk.DrawableRes2;
import app.fennetia.sdk.ViewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

/**
 * Options set before show() are applied to the inflated views inside show(), since the views exist
 * only after super.show(). SweetAlert 1.6.2's alert_dialog layout names the dialog's LinearLayout
 * "loading", its message "content_text" and its middle button "neutral_button".
 */
public class MySweetAlertDialog extends SweetAlertDialog {
    private boolean showMessage;
    private boolean useConfirmBackground;
    private int confirmBackgroundResource;
    private boolean confirmButtonHidden;
    private int titleTextSize;
    private View contentView;
    private boolean useButtonPadding;
    private boolean useCustomWidth;
    private int customWidth;
    private int windowBackgroundResource;
    /**
     * Set once the dialog layout's last child has been removed, so a later show() does not remove
     * another child.
     */
    private boolean confirmRowRemoved;

    public MySweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
        this.showMessage = true;
        this.useConfirmBackground = false;
        this.confirmButtonHidden = false;
        // -1 means no title size was chosen, and show() then leaves the title at the layout's
        // size.
        this.titleTextSize = -1;
        this.contentView = null;
        this.useButtonPadding = false;
        this.useCustomWidth = false;
        // -1 means no window background was given, and show() then skips that step.
        this.windowBackgroundResource = -1;
    }

    /**
     * Sets all three buttons to 14sp text and a 32dp height. The neutral button also gets a 20dp
     * right margin and its own background drawable. Any exception, such as a missing button, is
     * logged, and the steps after it are skipped.
     */
    private void styleButtons() {
        try {
            Button confirmButton = (Button)this.findViewById(ViewIds.confirm_button);
            Button secondButton = (Button)this.findViewById(cn.pedant.SweetAlert.R.id.neutral_button);
            Button cancelButton = (Button)this.findViewById(ViewIds.cancel_button);
            confirmButton.setTextSize(14.0F);
            secondButton.setTextSize(14.0F);
            cancelButton.setTextSize(14.0F);
            // Confirm and cancel share this params object: 32dp high, width WRAP_CONTENT.
            LinearLayout.LayoutParams confirmLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)ViewUtils.dpToPx(this.getContext(), 32.0F));
            // The neutral button gets separate params so that its right margin does not reach
            // confirm and cancel.
            LinearLayout.LayoutParams secondLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int)ViewUtils.dpToPx(this.getContext(), 32.0F));
            secondLayoutParams.setMargins(0, 0, (int)ViewUtils.dpToPx(this.getContext(), 20.0F), 0);
            confirmButton.setLayoutParams(confirmLayoutParams);
            secondButton.setLayoutParams(secondLayoutParams);
            cancelButton.setLayoutParams(confirmLayoutParams);
            secondButton.setBackground(this.getContext().getResources().getDrawable(DrawableRes2.second_button_background));
        } catch (Exception e) {
            ViewUtils.logException(e);
        }

    }

    /**
     * Returns this so calls can be chained; the button is only hidden during the next show().
     */
    public SweetAlertDialog hideConfirmButton() {
        this.confirmButtonHidden = true;
        return this;
    }

    public void hideMessage() {
        this.showMessage = false;
    }

    public void setWindowBackgroundResource(int resId) {
        this.windowBackgroundResource = resId;
    }

    public void setConfirmBackgroundResource(int resId) {
        this.useConfirmBackground = true;
        this.confirmBackgroundResource = resId;
    }

    public void setCustomWidth(int width) {
        this.useCustomWidth = true;
        this.customWidth = width;
    }

    /**
     * Passes the text straight to the base class and returns this for chaining.
     */
    public SweetAlertDialog setContentText(String messeage) {
        super.setContentText(messeage);
        return this;
    }

    /**
     * Does not replace the dialog's layout: the view is only kept here, and show() later inserts
     * it into the dialog layout.
     */
    public void setContentView(View v) {
        this.contentView = v;
    }

    public void show() {
        // This must come first, because every view looked up below exists only after the base
        // class has inflated its layout.
        super.show();
        LinearLayout linearLayout = (LinearLayout)this.findViewById(cn.pedant.SweetAlert.R.id.loading);
        if(linearLayout != null) {
            // These values are raw pixels, not dp.
            linearLayout.setPadding(20, 20, 20, 20);
        }

        this.styleButtons();
        if(!this.showMessage) {
            TextView messageText = (TextView)this.findViewById(cn.pedant.SweetAlert.R.id.content_text);
            messageText.setVisibility(View.GONE);
        }

        if(this.titleTextSize != -1) {
            TextView titleText = (TextView)this.findViewById(ViewIds.title_text);
            titleText.setTextSize((float)this.titleTextSize);
        }

        if(this.useConfirmBackground) {
            Button confirmButton = (Button)this.findViewById(ViewIds.confirm_button);
            confirmButton.setBackgroundResource(this.confirmBackgroundResource);
        }

        if(this.confirmButtonHidden) {
            Button confirmButton = (Button)this.findViewById(ViewIds.confirm_button);
            confirmButton.setVisibility(View.GONE);
            // Drops the last child of the dialog layout as well, once per dialog; this assumes
            // linearLayout was found, unlike the null check above.
            if(!this.confirmRowRemoved) {
                linearLayout.removeViewAt(linearLayout.getChildCount() - 1);
                this.confirmRowRemoved = true;
            }
        }

        if(this.useButtonPadding) {
            Button confirmButton = (Button)this.findViewById(ViewIds.confirm_button);
            confirmButton.setPadding((int)ViewUtils.dpToPx(this.getContext(), 64.0F), 0, (int)ViewUtils.dpToPx(this.getContext(), 64.0F), 0);
        }

        linearLayout = (LinearLayout)this.findViewById(cn.pedant.SweetAlert.R.id.loading);
        // Logs the child count after any row removal and before the custom view is inserted.
        Log.d("MySweetAlertDialog", String.valueOf(linearLayout.getChildCount()));
        if(this.contentView != null) {
            if(this.contentView.getParent() == null) {
                // The view is inserted just before the last child; for example, with 5 children it
                // goes at index 4. The parent check stops a second show() from re-adding a view
                // that is already attached, which Android would reject with an exception.
                linearLayout.addView(this.contentView, linearLayout.getChildCount() - 1);
            }
            TextView titleText = (TextView)this.findViewById(ViewIds.title_text);
            // The title is hidden whenever a custom view was given, even if that view was attached
            // on an earlier show.
            titleText.setVisibility(View.GONE);
        }

        if(this.useCustomWidth) {
            ViewGroup.LayoutParams params = linearLayout.getLayoutParams();
            params.width = this.customWidth;
            // The height wraps the content, so only the width is fixed by setCustomWidth.
            params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            linearLayout.setLayoutParams(params);
        }

        if(this.windowBackgroundResource != -1) {
            try {
                // Takes the first child of the window's content frame, which is the dialog's top
                // view, and sets the background there. Failures are logged rather than thrown.
                View root = ((ViewGroup)this.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
                root.setBackgroundResource(this.windowBackgroundResource);
            } catch (Exception e) {
                ViewUtils.logException(e);
            }
        }

    }
}
