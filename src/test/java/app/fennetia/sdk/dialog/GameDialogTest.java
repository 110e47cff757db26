package app.fennetia.sdk.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fennetia.AppRunner;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.ViewIds;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;

/** showAndAwait() suspends its caller until the dialog closes and answers with the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class GameDialogTest {
    private AppRunner runner;
    private MainPageV4Activity page;

    @Before
    public void setUp() throws Exception {
        runner = new AppRunner();
        page = runner.start(null);
    }

    @After
    public void tearDown() throws Exception {
        runner.stop();
    }

    /** Calls showAndAwait as a suspended caller would, lets the user do press, and returns what the caller got. */
    private String awaitAfter(Consumer<GameDialog> press) {
        GameDialog dialog = GameDialogFactory.createGcPromoteDialog(page);
        String[] answer = {null};
        dialog.showAndAwait(new Continuation<String>() {
            @Override
            public CoroutineContext getContext() {
                return EmptyCoroutineContext.INSTANCE;
            }

            @Override
            public void resumeWith(Object result) {
                answer[0] = (String) result;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(answer[0]);
        press.accept(dialog);
        shadowOf(Looper.getMainLooper()).idle();
        return answer[0];
    }

    @Test
    public void returnsTheButtonPressed() {
        assertEquals("positive", awaitAfter(d -> AppRunner.tap(d.findViewById(ViewIds.labelText))));
        assertEquals("negative", awaitAfter(d -> AppRunner.tap(d.findViewById(ViewIds.hintText))));
        assertEquals("cancel", awaitAfter(GameDialog::cancel));
    }
}
