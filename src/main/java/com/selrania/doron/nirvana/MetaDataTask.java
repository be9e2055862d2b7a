/*
 * Fetches a JSON metadata document over HTTPS on a background thread and hands its
 * body.storyVersion string to a callback on the main thread. doInBackground stores the parsed
 * value in the storyVersion field, and onPostExecute then reads that field and passes it to the
 * listener. A timeout, network or parse failure is logged and leaves storyVersion null, and the
 * listener is still called with that null.
 */
package com.selrania.doron.nirvana;

import android.content.Context;
import android.os.AsyncTask;

import com.selrania.doron.nirvana.utils.Logger;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.json.JSONObject;

public class MetaDataTask extends AsyncTask<Void, Void, Void> {

    /**
     * Callback that onPostExecute invokes once per task run, with the version string or null.
     */
    public interface onMetadataRecived {
        void onStoryVersionReceived(String storyVersion);

    }
    private onMetadataRecived listener;
    private Context context;
    private String storyVersion;

    public MetaDataTask(Context context, onMetadataRecived listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        try {
            // Used for both the connect and the read timeout, so either step may wait up to 10
            // seconds before SocketTimeoutException.
            int mTimeOutInMs  = 10000;
            StringBuilder sb = new StringBuilder(100000);
            URL url = new URL("https://cards-service.example/api/cards/metadata/");
            long st = System.nanoTime();
            Logger.d(Logger.eLogType.NETWORK, "reaching "+url);

            URLConnection c = url.openConnection();
            c.setConnectTimeout(mTimeOutInMs);
            c.setReadTimeout(mTimeOutInMs);
            BufferedReader reader = new BufferedReader(new InputStreamReader(c.getInputStream()));

            // Read Server Response
            String line;
            // readLine strips line terminators, so "\n" is added back; JSON parsing ignores this
            // whitespace.
            while((line = reader.readLine()) != null)
            {
                // Append server response in string
                sb.append(line).append("\n");
            }
            reader.close();

            long elapsed = System.nanoTime() - st;
            // Nanoseconds divided by 1,000,000 give whole milliseconds, e.g. 2,345,678,901 ns logs
            // 2345.
            Logger.d(Logger.eLogType.NETWORK, "Elapsed (ms): " + (elapsed / 1000000));
            Logger.d(Logger.eLogType.NETWORK, "Answer:");
            Logger.d(Logger.eLogType.NETWORK, sb.toString());
          JSONObject metaData = new JSONObject(sb.toString());
           // A missing "body" object or "storyVersion" key throws JSONException, which the generic
           // catch handles, so storyVersion stays null.
           storyVersion = metaData.getJSONObject("body").getString("storyVersion");

        } catch (SocketTimeoutException ste) {
            Logger.d(Logger.eLogType.NETWORK, "More than " + 10000 + " elapsed.");
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);
        try {
            // This runs on the main thread. Both references are cleared only after delivery
            // succeeds.
            listener.onStoryVersionReceived(storyVersion);
            this.listener = null;
            this.context = null;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
