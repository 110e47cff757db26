/*
 * Sends a GET request to a stored URL on an AsyncTask background thread and ignores the response.
 */
package app.fennetia.sdk.tracking;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public class UrlPinger {

    String url;

    public UrlPinger(String url) {
        this.url = url;
    }

    public void sendPing() {
        // Each call starts a new task, so repeated calls send repeated requests.
        new PingTask().execute(url);
    }

    private class PingTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... strings) {
            String url = strings[0];
            // A new OkHttpClient is built for each request, and an IOException is printed and
            // swallowed, so callers are not told of failures.
            OkHttpClient client = new OkHttpClient();
            Request.Builder builder = new Request.Builder().url(url);
            Call call = client.newCall(builder.build());
            try {
                call.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

    }

}
