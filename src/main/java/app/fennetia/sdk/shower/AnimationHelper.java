package app.fennetia.sdk.shower;

import android.view.View;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * A challenge story shown above a quiz level (ShowerView, KenkenProgress): its view, the progress
 * that right answers move, and the dialogs that report a StageResult.
 */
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

    /** The bonus the story gives on completion; -1 when disabled. */
    int getBonus();

    /** Moves the story to progress and shows the stage reached; onResult gets NONE when no dialog asks otherwise. */
    void updateProgress(int progress, Function1<? super StageResult, Unit> onResult);

    /** At the level's end with the story not completed: the dialog offering RETRY or LEAVE. */
    void showFailure(Function1<? super StageResult, Unit> onResult);

    void setEnabled(boolean enabled);

    boolean isEnabled();

    void onResume();

    void onPause();
}
