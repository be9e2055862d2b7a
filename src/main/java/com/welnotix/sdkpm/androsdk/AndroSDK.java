/*
 * Sends a one-time install event for the host app when the singleton is first created. On that
 * first call, checkFirstRun reads a flag from the default SharedPreferences and, if the install
 * has not been reported, clears the flag and calls sendInstallEvent. That method fills the package
 * name and GAID into a GET URL and requests it on a background thread. A non-null response is
 * stored under SDKPM_ID. The static instance must already be assigned before checkFirstRun runs,
 * because both helper methods call through it.
 */
package com.welnotix.sdkpm.androsdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class AndroSDK {

    private static AndroSDK instance;

    private AndroSDK() {

    }

    /**
     * Later calls return the existing instance and ignore their context and gaid arguments.
     */
    public static AndroSDK getInstance(Context context, String gaid) {
        if (instance != null) {
            return instance;
        } else {
            // The assignment must come before checkFirstRun, which dereferences instance;
            // otherwise the flag would already be cleared and the event lost.
            instance = new AndroSDK();
            checkFirstRun(context, gaid);
            return instance;
        }
    }


    /**
     * Make http get query to url
     *
     * @param url - url
     * @return result on success and null on error
     */
    private String fetchContent(String url) {
        HttpURLConnection urlConnection = null;
        try {
            URL connectURL = new URL(url);
            urlConnection = (HttpURLConnection) connectURL.openConnection();
            urlConnection.setRequestMethod("GET");
            urlConnection.setUseCaches(false);
            urlConnection.setDoOutput(true);
            InputStream input = urlConnection.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(input));
            StringBuilder result = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Each line ends in a carriage return, so "abc\n" from the server becomes "abc\r"
                // here.
                result.append(line).append((char) 13);
            }
            reader.close();

            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        // Reached only when the request or read threw.
        return null;
    }

    private void sendInstallEvent(final String packageName, final String gaid, final SharedPreferences prefs) {
        try {
            String url = "https://tracker.example/pbhandler/?codadv=224&sdkserach=1&codandroidid={GAID}&event_name=install&event_value=1&placement_id=1&app={PACKAGENAME}";
            // A null gaid makes replace throw, which the outer catch swallows, so no request is
            // sent.
            final String installUrl = url.replace("{PACKAGENAME}", packageName).replace("{GAID}", gaid);
            new Thread() {
                @Override
                public void run() {
                    try {
                        String result = instance.fetchContent(installUrl);
                        if (result != null) {
                            // Undoes the appended carriage returns, so "abc\r" is stored as "abc".
                            result = result.replace("\t", "").replace("\r", "");
                            prefs.edit().putString("SDKPM_ID", result).apply();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } catch (Exception ignored) {

        }
    }

    private static void checkFirstRun(Context context, String gaid) {
        try {
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // A missing key counts as a first run.
            boolean isFirstRun = prefs.getBoolean("SDKPM_FIRST_RUN", true);

            if (!isFirstRun) {
                return;
            }

            // Cleared before sending, so a failed request is never retried on later launches.
            prefs.edit().putBoolean("SDKPM_FIRST_RUN", false).apply();
            instance.sendInstallEvent(context.getPackageName(), gaid, prefs);
        } catch (Exception ignored) {

        }
    }
}
