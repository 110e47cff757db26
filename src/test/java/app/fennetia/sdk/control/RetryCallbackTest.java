/*
 * Checks RetryCallback against a local MockWebServer by queuing scripted answers, making a
 * Retrofit call whose callbacks are posted to the main looper, and driving that looper until the
 * callback reports it is finished. Each test queues its answers with answer, then calls run, which
 * counts finish calls and afterwards idles ten more seconds so that any late retry would show in
 * the server's request count. The request count then tells how many attempts were made.
 */
package app.fennetia.sdk.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.SocketPolicy;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import retrofit2.Call;
import retrofit2.http.GET;

/** RetryCallback's rules: retry on a network failure or HTTP 500 only, up to its limit, and finish in every case. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class) // the plain app: these tests need no start-up
public class RetryCallbackTest {
    interface Api {
        @GET("ping")
        Call<JsonObject> ping();
    }

    private final MockWebServer server = new MockWebServer();
    private Activity activity;
    /**
     * Counts finish() calls. JUnit makes a new instance for each test, so this starts at 0 in each
     * one, and it keeps adding up across both runs in givesUpAfterItsLimitAndFinishes.
     */
    private int finished;

    @Before
    public void setUp() throws Exception {
        app.fennetia.AppRunner.deviceCallbacks();
        server.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** Enqueues the call and runs the main looper (3 s retry timers included) until it finishes (or 200 s of clock pass). */
    private RetryCallback<JsonObject> run(boolean extended) {
        // On a device Retrofit answers on the main thread; under the JVM it needs telling.
        Call<JsonObject> call = new RetrofitProvider(activity, server.url("/").toString()).getApiRetrofit().newBuilder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build().create(Api.class).ping();
        // Counting before super.finish() means that if finish were reached more than once,
        // finished would go above 1.
        RetryCallback<JsonObject> callback = new RetryCallback<JsonObject>(activity, call, extended) {
            @Override
            public void finish() {
                finished++;
                super.finish();
            }
        };
        call.enqueue(callback);
        await(callback::isFinished);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10)); // no late retry
        return callback;
    }

    private void await(BooleanSupplier done) {
        // Moving the looper's clock does not wait for the network, so the short real sleep gives
        // OkHttp's thread time to deliver the response before the next round. If the callback
        // never finishes, the loop just stops and the test's assertions fail.
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void answer(int... codes) {
        for (int code : codes) {
            // A code of 0 makes the server drop the connection before answering, which the client
            // sees as a network failure. Any other code is sent back with an empty JSON object as
            // its body.
            server.enqueue(code == 0 ? new MockResponse().setSocketPolicy(SocketPolicy.DISCONNECT_AT_START)
                    : new MockResponse().setResponseCode(code).setBody("{}"));
        }
    }

    @Test
    public void retriesServerErrorsAndNetworkFailuresThenFinishesOnce() {
        // The 500 and the dropped connection are each retried, and the 200 ends it: 3 requests and
        // one finish.
        answer(500, 0, 200);
        run(false);
        assertEquals(3, server.getRequestCount());
        assertEquals(1, finished);
    }

    @Test
    public void otherErrorsFinishWithoutRetry() {
        // The 404 is not retried, so the queued 200 is never requested.
        answer(404, 200);
        run(false);
        assertEquals(1, server.getRequestCount());
        assertEquals(1, finished);
    }

    @Test
    public void givesUpAfterItsLimitAndFinishes() {
        // Nine answers are queued: the plain run uses 3 and the extended run uses the remaining 6.
        answer(500, 500, 500, 500, 500, 500, 500, 500, 500);
        run(false);
        assertEquals(3, server.getRequestCount());
        assertEquals(1, finished);
        run(true);
        assertEquals(3 + 6, server.getRequestCount());
        assertEquals(2, finished);
    }
}
