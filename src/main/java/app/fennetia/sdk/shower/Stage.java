package app.fennetia.sdk.shower;

import androidx.viewbinding.ViewBinding;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * One stage of a story on a binding of type T: bind shows its scene, apply also opens its dialog
 * and reports the result.
 */
public interface Stage<T extends ViewBinding> {
    void bind(T layoutBinding);

    void apply(T layoutBinding, int bonus, Function1<? super AnimationHelper.StageResult, Unit> resultListener);
}
