/*
 * Scroll view that calls an optional listener whenever a scroll change leaves the last child's
 * bottom edge exactly at the bottom of the visible area.
 */
package app.fennetia.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

public class InteractiveScrollView extends ScrollView {

    OnBottomReachedListener onBottomReachedListener;

    public InteractiveScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public InteractiveScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnBottomReachedListener getOnBottomReachedListener() {
        return onBottomReachedListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // This needs at least one child. With none, getChildAt(-1) gives null and getBottom cannot
        // be called.
        View view = getChildAt(getChildCount() - 1);
        // The child's bottom minus the visible bottom. For example, bottom 2000, height 800 and
        // scrollY 1200 give 0. Only an exact zero fires the listener, and it fires again on each
        // later change ending there.
        int diff = (view.getBottom() - (getHeight() + getScrollY()));
        if (diff == 0) {
            if (onBottomReachedListener != null) {
                onBottomReachedListener.onBottomReached();
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setOnBottomReachedListener(
            OnBottomReachedListener onBottomReachedListener) {
        this.onBottomReachedListener = onBottomReachedListener;
    }

    /**
     * Event listener interface
     */
    public interface OnBottomReachedListener {
        void onBottomReached();
    }
}
