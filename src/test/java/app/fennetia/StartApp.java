package app.fennetia;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's start here (README): runs the game-server stand-in on 127.0.0.1, starts the app on
 * Robolectric and prints what is on screen. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        // There is no fixture in this class, so the test builds and stops its own runner.
        AppRunner runner = new AppRunner();
        runner.start(null);
        System.out.println("== " + runner.mainPage.getClass().getSimpleName());
        for (String text : AppRunner.visibleTexts(runner.mainPage)) {
            System.out.println(text);
        }
        runner.stop();
    }
}
