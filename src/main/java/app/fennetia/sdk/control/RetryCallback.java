/*
 * Wraps a Retrofit callback so that network failures and HTTP 500 responses are retried after a
 * fixed delay, up to a retry limit, with optional user messages. A retry clones the last call and
 * enqueues it again with this same callback, so the retry count carries across attempts. finish
 * marks the callback done, and isFinished exposes that flag.
 */
package app.fennetia.sdk.control;

import android.app.Activity;
import android.os.CountDownTimer;

import app.fennetia.sdk.AppUtils;
import app.fennetia.sdk.MainPageV4Activity;
import app.fennetia.sdk.StringIds;

import java.util.concurrent.atomic.AtomicBoolean;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Retrying failed request
 */
public abstract class RetryCallback<T> implements Callback<T> {
    /**
     * The limits count retries, not attempts: 2 allows three calls in all and 5 allows six. Each
     * retry waits 3000 ms.
     */
    private static int DEFAULT_RETRIES = 2, EXTENDED_RETRIES = 5, RETRY_DELAY_MS = 3000;
    private int retryCount = 0, maxRetries = DEFAULT_RETRIES;
    private boolean silent = false;

    private Activity activity;
    private AtomicBoolean finished;
    private Call<T> call;
    private CountDownTimer retryTimer;

    public RetryCallback(Activity activity, Call<T> call, boolean extended,
                         boolean silent) {
        this(activity, call, extended);
        this.silent = silent;
    }

    public RetryCallback(Activity activity,
                         Call<T> call,
                         boolean extended) {

        this(activity, call);
        if (extended)
            maxRetries = EXTENDED_RETRIES;
    }

    public RetryCallback(Activity activity,
                         Call<T> call) {

        this.activity = activity;
        this.call = call;
        finished = new AtomicBoolean(false);

        // A fresh callback joins the main page's pending requests and leaves them in finish(),
        // so the main page can cancel what is still running.
        if (activity instanceof MainPageV4Activity) {
            MainPageV4Activity mainActivity = (MainPageV4Activity) activity;
            mainActivity.addListener(this);
        }
    }

    private void retry() {
        // The count is raised before the check. With maxRetries 2, the third failure makes
        // retryCount 3 and ends in the limit branch.
        if (++retryCount <= maxRetries) {
            final RetryCallback<T> callback = this;
            // The 1000 ms tick interval has no effect because onTick is empty; only the 3000 ms
            // finish matters.
            retryTimer = new CountDownTimer(RETRY_DELAY_MS, 1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // A Retrofit call can run only once, so a clone is enqueued. Storing it in
                    // call lets cancel reach the latest attempt.
                    call = call.clone();
                    call.enqueue(callback);
                }
            };
            retryTimer.start();
        } else {
            // An IllegalStateException while showing the message is swallowed so that finish still
            // runs.
            try {
                if (!silent)
                    AppUtils.showMessage(activity, activity.getString(StringIds.retryLimitReached));
            } catch (IllegalStateException e) {
                //Ignore
            }
            finish();
        }
    }

    /**
     * Stops a pending delay and the current call. It does not call finish.
     */
    public void cancel() {
        if (retryTimer != null)
            retryTimer.cancel();
        if (!call.isCanceled())
            call.cancel();
    }

    public void finish() {
        finished.set(true);
        if (activity instanceof MainPageV4Activity) {
            MainPageV4Activity mainActivity = (MainPageV4Activity) activity;
            mainActivity.removeListener(this);
        }
    }

    public boolean isFinished() {
        return finished.get();
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) { //Network error
        // Checks the stored call, which is the latest clone. After cancel, a failure shows no
        // message, does not retry and does not finish.
        if (!this.call.isCanceled()) {
            try {
                if (!silent)
                    AppUtils.showMessage(activity, activity.getString(StringIds.networkError));
            } catch (IllegalStateException e) {
                //Ignore
            }
            retry();
        }
    }

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // Only status 500 leads to a retry. Any other code finishes the callback.
        if (response.code() == 500) { //Server error
            try {
                if (!silent)
                    AppUtils.showMessage(activity, activity.getString(StringIds.serverError));
            } catch (IllegalStateException e) {
                //Ignore
            }
            retry();
        } else
            finish();
    }

}
