/*
 * A WebView that forwards each scroll position change to one optional listener after the base
 * class has handled it.
 */
package app.fennetia.sdk.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ObservableWebView extends WebView {

    /**
     * Only one callback is held: setting a new one replaces the old, and null stops forwarding.
     */
    private OnScrollChangedCallback scrollCallback;

    public interface OnScrollChangedCallback {
        public void onScrollChanged2(int l, int t, int oldl, int oldt);
    }

    public ObservableWebView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public OnScrollChangedCallback getOnScrollChangedCallback()
    {
        return scrollCallback;
    }

    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        // Passes the new and old horizontal and vertical scroll offsets through unchanged.
        if(scrollCallback != null)scrollCallback.onScrollChanged2(l, t, oldl, oldt);
    }

    public void setOnScrollChangedCallback(
            final OnScrollChangedCallback callback)
    {
        this.scrollCallback = callback;
    }
}
