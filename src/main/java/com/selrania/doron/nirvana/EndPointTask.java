package com.selrania.doron.nirvana;

import android.os.AsyncTask;

import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a request object as JSON to one path of the game's server on a background thread; the
 * result is discarded and every failure is only logged. The server's base URL is one setting:
 * the system property "nirvana.server.url", or baseUrl set before the post.
 */
public class EndPointTask extends AsyncTask<Void, Void, Void> {

    /**
     * Read once when the class loads. path is appended with no separator, so the base must end
     * with a slash.
     */
    public static String baseUrl = System.getProperty("nirvana.server.url", "https://cards-api.example/");

    private final String path;
    /**
     * Non-final and package-visible; doInBackground reads it only when the task runs.
     */
    Object request;

    public EndPointTask(String path, Object request) {
        this.path = path;
        this.request = request;
    }

    /**
     * Runs on AsyncTask's worker thread; as with any AsyncTask, one instance can be executed only
     * once.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        // A null request skips the network call entirely.
        if (request != null) {
            try {
                URL url;
                HttpURLConnection urlConnection;

                // A malformed URL throws here and is only logged by the outer catch.
                url = new URL(baseUrl + path);
                urlConnection = (HttpURLConnection) url
                        .openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setDoOutput(true);
                urlConnection.setDoInput(true);

                // Request method and headers must be set before connect(); setting them afterwards
                // throws.
                urlConnection.connect();
                Gson gson = new Gson();
                // Gson serialises the request's fields by name, so renaming a field changes the
                // JSON body sent to the server.
                String json = gson.toJson(request);
                //create the HTTP Text
                DataOutputStream wr = new DataOutputStream(urlConnection.getOutputStream());
                // writeBytes keeps only the low byte of each char, so non-ASCII text in the
                // request is not sent as UTF-8.
                wr.writeBytes(json);
                wr.flush();
                // Closing the stream ends the request body; the response is read only after this.
                wr.close();

                //Launch the HTTP connection to the webserver and get the response.
                InputStreamReader in;
                // An I/O error while reading the response is only logged, and the connection is
                // still disconnected below.
                try {
                    StringBuilder builder = new StringBuilder();
                    String line;

                    // Any status other than 200 is read from the error stream; getErrorStream can
                    // return null, and the reader built from it then fails inside the catch.
                    if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                        in = new InputStreamReader(urlConnection.getInputStream());
                    } else {
                        in = new InputStreamReader(urlConnection.getErrorStream());
                    }

                    BufferedReader response = new BufferedReader(in);

                    // The body is read to the end so the connection completes, but the assembled
                    // text is never used.
                    while ((line = response.readLine()) != null) {
                        builder.append(line + "\n");
                    }
                    response.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // disconnect HTTP connection
                urlConnection.disconnect();

            } catch (Exception ex) {
                // Any other failure, such as a refused connection, is only printed; the caller
                // never learns of it.
                ex.printStackTrace();
            }
        }
        // The result is Void, so onPostExecute receives null whatever happened.
        return null;
    }

}
