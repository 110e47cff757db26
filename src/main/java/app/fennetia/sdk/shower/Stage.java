package app.fennetia.sdk.shower;

import androidx.viewbinding.ViewBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Each bind is paired with unbind on a binding of the same type T.
 */
public interface Stage<T extends ViewBinding> {
    void bind(T layoutBinding, int occurredStepIndex, Function1<? super AnimationHelper.StageResult, Unit> resultListener);
    void unbind(T layoutBinding);
}
