/*
 * Abstract base for a screen that reports a StageResult through a settable listener and can be
 * released.
 */
package app.fennetia.sdk.shower;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public abstract class BaseScreen {
    /**
     * 결과를 알기 위한 콜백
     */
    public abstract void setResultListener(Function1<? super AnimationHelper.StageResult, Unit> action);
    public abstract void release();

}
