/*
 * Shows a SweetAlertDialog with its content text set to 17sp and the view with id nicely_done
 * hidden, applying both changes each time show() runs.
 */
package app.fennetia.sdk;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

public class CustomSweetAlertDialog extends SweetAlertDialog {
    public CustomSweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }

    @Override
    public void show() {
        // The dialog's views exist only once super.show() has created the dialog, so the lookups
        // below must come after it.
        super.show();
        TextView contentText = (TextView) findViewById(R.id.content_text);
        contentText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        TextView nicelyDone = (TextView) findViewById(R.id.nicely_done);
        nicelyDone.setVisibility(View.GONE);
    }
};
