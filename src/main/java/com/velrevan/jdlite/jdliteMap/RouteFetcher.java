/*
 * Downloads a route response as text from a URL and passes it, with the caller's params, to the
 * PayloadListener. fetchRoute does the blocking read and can run from RouteFetchTask's background
 * step. Callers must assign routeRequest before either path runs, because every outcome calls it.
 */
package com.velrevan.jdlite.jdliteMap;

import android.os.AsyncTask;

import com.velrevan.jdlite.listener.PayloadListener;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONObject;

public final class RouteFetcher {

    public JSONObject params;
    public PayloadListener routeRequest;

    public final class RouteFetchTask extends AsyncTask {


        @Override
        protected final Object doInBackground(Object[] vars) {

            // The first argument is taken as the route URL. The result goes to the listener, not
            // through onPostExecute, so the task returns null.
            String value = ((String[]) vars)[0];
            fetchRoute(value);
            return null;
        }



        @Override
        protected final void onCancelled(Object obj) {
            super.onCancelled(obj);
        }

        @Override
        protected final void onCancelled() {
            super.onCancelled();
        }



        @Override
        protected final void onPostExecute(Object obj) {
            super.onPostExecute(obj);
        }
    }

    /**
     * Lines are joined without line breaks, so "{" then "}" becomes "{}". Non-blank text goes to
     * onPayload. Blank text, a malformed URL or any read error goes to onDetails instead. The text
     * read so far is returned in every case.
     */
    public final String fetchRoute(String url) {

        URL routeUrl;
        String inputLine;
        String wholeOutput = "";
        BufferedReader in = null;
        try {
            routeUrl = new URL(url);
            in = new BufferedReader(new InputStreamReader(routeUrl.openStream()));
            while ((inputLine = in.readLine()) != null) {
                wholeOutput += inputLine;
            }

            if (wholeOutput.trim().length() > 0) {
                routeRequest.onPayload(wholeOutput, params);
            } else {
                routeRequest.onDetails(params);
            }

        } catch (MalformedURLException me) {
            routeRequest.onDetails(params);
        } catch (IOException ioe) {
            routeRequest.onDetails(params);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return wholeOutput;
    }
}
