package app.fennetia.sdk.shower;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public interface AnimationHelper {
    /**
     * Outcome passed to result listeners; these three values are the only ones.
     */
    enum StageResult {
        NONE,
        LEAVE,
        RETRY,
    }

    View getView();

    int getLayoutId();

    void setResultListener(Function1<? super StageResult, Unit> action);

    void requestAction(int action, Function1<? super StageResult, Unit> requestedAction);

    void setCancelable(boolean cancelable);

    void onResume();

    void onPause();
}
