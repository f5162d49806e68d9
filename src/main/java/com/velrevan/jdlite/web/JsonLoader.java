/*
 * Fetches a URL with a GET request and turns the body into a JSONObject, replacing failures with
 * an object whose results array is empty. An IOException, a body containing the uppercase <HTML>
 * tag, or a body that does not parse all yield that empty result. Only an unexpected exception, or
 * a failure to build the fallback itself, returns null.
 */
package com.velrevan.jdlite.web;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JsonLoader {
   public InputStream inputStream = null;
   public JSONObject json = null;
   public String text = "";
   public JSONArray jsonArray = null;
   Context context;

   public JsonLoader(Context context) {
      this.context = context;
   }

   public static JSONObject fetchJson(String url) {
      String jsonString = null;
      HttpURLConnection connection = null;
      BufferedReader reader = null;

      JSONObject json;
      try {
         URL apiUrl = new URL(url);
         connection = (HttpURLConnection) apiUrl.openConnection();
         connection.setRequestMethod("GET");
         connection.connect();
         InputStream inputStream = connection.getInputStream();
         StringBuilder builder = new StringBuilder();
         // Lines are read with the platform default charset and rejoined with '\n' before parsing.
         reader = new BufferedReader(new InputStreamReader(inputStream));
         String line;
         while (null != (line = reader.readLine())) {
            builder.append(line).append("\n");
         }
         jsonString = builder.toString();
      } catch (IOException exception) {
         jsonString = null;
      } finally {
         // Connection and reader are released whether or not reading succeeded; a close failure is
         // ignored.
         if (null != connection) {
            connection.disconnect();
         }
         try {
            if (null != reader) {
               reader.close();
            }
         } catch (IOException ex) {

         }
      }

      try {
         if(jsonString == null) {
            json = new JSONObject("{ results: [] }");
         }else if (jsonString.contains("<HTML>")){
            json = new JSONObject("{ results: [] }");
         }else{
            json = new JSONObject(jsonString);
         }
      } catch (JSONException e) {
         try {
            json = new JSONObject("{ results: [] }");
         } catch (JSONException e1) {
            e1.printStackTrace();
            json = null;
         }
      } catch (Exception e2) {
         e2.printStackTrace();
         json = null;
      }

      return json;
   }
}
