package app.fennetia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import app.fennetia.sdk.AppPrefs;
import app.fennetia.sdk.MainPageV4Activity;
import quizserver.QuizServer;

/**
 * Starts the app the way a user does, on the game-server stand-in: points the stored server
 * settings at it, launches MainActivity and follows the activity it opens.
 */
public class AppRunner {
    static {
        deviceCallbacks();
    }

    /**
     * Retrofit posts its callbacks to the main thread when the VM is Dalvik, as on a device; the
     * host JVM isn't, so Retrofit's platform is settled once under that name.
     */
    public static void deviceCallbacks() {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, AppRunner.class.getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    public final QuizServer server = new QuizServer();
    public MainActivity launcher;
    public MainPageV4Activity mainPage;
    /** Turns the main page as a device does (configurationChange after a qualifier change). */
    public ActivityController<MainPageV4Activity> mainPageController;
    /** What the main page opened as it started (the onboarding on a first run), or null. */
    public Intent opened;

    public AppRunner() throws Exception {
        server.start();
        Context app = RuntimeEnvironment.getApplication();
        // A device creates the manifest's providers as the process starts (Picasso's hands
        // Picasso.get() its context, Firebase's starts FirebaseApp); Robolectric only on first use.
        for (ProviderInfo provider : app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            app.getContentResolver().acquireContentProviderClient(provider.authority).close();
        }
        AppPrefs.setServerUrl(app, server.baseUrl());
        AppPrefs.setServerListUrl(app, server.serverListUrl());
    }

    /** Launches MainActivity with the given intent (or a plain one) and opens the main page it starts. */
    public MainPageV4Activity start(Intent launchIntent) {
        launcher = launchIntent == null
                ? Robolectric.buildActivity(MainActivity.class).setup().get()
                : Robolectric.buildActivity(MainActivity.class, launchIntent).setup().get();
        Intent next = shadowOf(launcher).getNextStartedActivity();
        mainPageController = Robolectric.buildActivity(MainPageV4Activity.class, next).setup();
        mainPage = mainPageController.get();
        waitFor(() -> AppPrefs.getUserId(mainPage) > 0 && mainPage.findViewById(app.fennetia.sdk.R.id.tabBar).isShown());
        opened = shadowOf(mainPage).getNextStartedActivity();
        return mainPage;
    }

    /** Starts the app as the app that hands over an account does: with the server user's login in the launch. */
    public MainPageV4Activity startAs(QuizServer.User user) {
        return start(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("connect_method", 0).putExtra("username", user.username).putExtra("password", user.password));
    }

    /** Runs the main looper, letting network threads answer, until the condition holds (10 s at most). */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view as a user does: it has to be shown, have a size and lie on the screen. */
    public static void tap(View view) {
        // a user first scrolls the lists and pages that hold the view until it is on the screen
        if (view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0
                || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            throw new AssertionError("can't tap " + view + ": shown " + view.isShown()
                    + ", " + view.getWidth() + "x" + view.getHeight());
        }
        view.performClick();
    }

    /** Waits for the question on the quiz page to offer the choice, then taps it. */
    public static void tapChoice(MainPageV4Activity page, String choice) {
        View quiz = page.homeFragment.requireView();
        int[] choices = {app.fennetia.sdk.R.id.choice_1, app.fennetia.sdk.R.id.choice_2,
                app.fennetia.sdk.R.id.choice_3, app.fennetia.sdk.R.id.choice_4};
        waitFor(() -> quiz.findViewById(choices[3]).isShown() && java.util.Arrays.stream(choices)
                .anyMatch(id -> choice.contentEquals(((TextView) quiz.findViewById(id)).getText())));
        for (int id : choices) {
            if (choice.contentEquals(((TextView) quiz.findViewById(id)).getText())) {
                tap(quiz.findViewById(id));
                return;
            }
        }
    }

    /** Taps a level's row in the quiz tab's list, scrolling through its categories as a user does. */
    public static void tapLevel(MainPageV4Activity page, String level) {
        androidx.recyclerview.widget.RecyclerView categories =
                page.homeFragment.requireView().findViewById(app.fennetia.sdk.R.id.level_list);
        for (int position = 0; position < categories.getAdapter().getItemCount(); position++) {
            categories.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (int i = 0; i < categories.getChildCount(); i++) {
                ViewGroup rows = categories.getChildAt(i).findViewById(app.fennetia.sdk.R.id.level_list);
                for (int j = 0; rows != null && j < rows.getChildCount(); j++) {
                    TextView title = rows.getChildAt(j).findViewById(app.fennetia.sdk.R.id.tv_level_title);
                    if (title != null && level.contentEquals(title.getText())) {
                        tap(rows.getChildAt(j).findViewById(app.fennetia.sdk.R.id.cl_main_container));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no row " + level);
    }

    /** Taps the individual page's menu row of that title, after a moment's look (taps closer than 600 ms are dropped). */
    public static void tapRow(MainPageV4Activity page, int title) {
        ViewGroup menu = page.findViewById(app.fennetia.sdk.R.id.menuContainer);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView text = menu.getChildAt(i).findViewById(app.fennetia.sdk.R.id.row_title_text);
            if (text != null && page.getString(title).contentEquals(text.getText())) {
                tap(menu.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no row " + page.getString(title));
    }

    /** The texts a user sees on the activity: every shown TextView, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        return visibleTexts(activity.getWindow().getDecorView());
    }

    /** The texts of the shown TextViews in the view, in layout order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public void stop() throws Exception {
        server.shutdown();
    }
}
