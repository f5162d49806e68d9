/*
 * Maps page URLs to files in the app's private files directory and serves those files to a WebView
 * as WebResourceResponse objects. getResponse only reads existing files. When a file is older than
 * its entry's maximum age, it is deleted and loadResponse downloads it again, recursing until a
 * file is present or a retry limit is hit. The two retry counters are shared by all entries and
 * reset only by register.
 */
package com.velrevan.jdlite.web;

import android.app.Activity;
import android.content.Context;
import android.webkit.WebResourceResponse;

import com.velrevan.jdlite.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public final class ResourceCache {
   protected Map<String, ResourceCache.CacheEntry> entries = new HashMap<>();
   /**
    * Counts stale-file deletions; after two, stale files are served as they are.
    */
   private int reloadCount = 0;
   /**
    * Counts download attempts; after two, loadResponse returns null instead of downloading again.
    */
   private int fetchCount = 0;
   protected Activity activity = null;
   protected File cacheDir = null;

   public ResourceCache(Activity activity) {
      this.activity = activity;
      this.cacheDir = this.activity.getFilesDir();
   }

   /**
    * Streams the URL into the entry's file with a ten-second read timeout, checking the network
    * before writing each 8 KB chunk. The file is kept only when the stream ended with the network
    * still up. A lost network, a timeout or any other exception deletes it, and none of these
    * reach the caller.
    */
   private void download(String urlString, ResourceCache.CacheEntry entry) throws IOException {
      boolean completed = true;

      try {
         URL url = new URL(urlString);
         URLConnection connection = url.openConnection();
         connection.setReadTimeout(10000);

         InputStream input = connection.getInputStream();
         FileOutputStream output = this.activity.openFileOutput(entry.fileName, Context.MODE_PRIVATE);
         byte[] data = new byte[8192];

         int count;
         while((count = input.read(data)) != -1) {
            NetworkUtil.getInstance();
            if(NetworkUtil.isNetworkAvailable(this.activity)) { // to check the network availability
               output.write(data, 0, count);
            } else {
               completed = false;
               break;
            }
         }

         input.close();
         output.close();
         if (completed) {
            NetworkUtil.getInstance();
            if(NetworkUtil.isNetworkAvailable(this.activity)) { // to check the network availability
               return;
            }
         }

         File deleteFile = new File(this.cacheDir.getPath() + File.separator + entry.fileName);
         if(deleteFile.exists()){
            deleteFile.delete();
         }
      } catch (SocketTimeoutException ex) {
         File deleteFile = new File(this.cacheDir.getPath() + File.separator + entry.fileName);
         if(deleteFile.exists()){
            deleteFile.delete();
         }
         ex.printStackTrace();
      } catch (Exception ex) {
         new File(this.cacheDir.getPath() + File.separator + entry.fileName).delete();
         ex.printStackTrace();
      }

   }

   /**
    * A second registration for the same url replaces the first entry, and every registration
    * resets both counters.
    */
   public final void register(String url, String fileName, String mimeType, String encoding, String label) {
      this.reloadCount = 0;
      this.fetchCount = 0;
      ResourceCache.CacheEntry entry = new ResourceCache.CacheEntry(url, fileName, mimeType, encoding, label);
      this.entries.put(url, entry);
   }

   public final WebResourceResponse getResponse(String url) {
      ResourceCache.CacheEntry entry = this.entries.get(url);
      if (entry == null) {
         return null;
      } else {
         File file = new File(this.cacheDir.getPath() + File.separator + entry.fileName);
         if (file.exists()) {
            // Example: with reloadCount at 0, a stale file is deleted and refetched; once two
            // reloads have happened, a stale file is returned as it is.
            if (System.currentTimeMillis() - file.lastModified() > entry.maxAgeMillis && this.reloadCount < 2) {
               file.delete();
               this.reloadCount++;
               return this.loadResponse(url);
            } else {
               WebResourceResponse response;
               try {
                  response = new WebResourceResponse(entry.mimeType, entry.encoding, new FileInputStream(file));
               } catch (FileNotFoundException ex) {
                  response = null;
               }
               return response;
            }
         } else {
            // A missing file gives null here; downloading happens only through the stale-file
            // path.
            return null;
         }
      }
   }

   private WebResourceResponse loadResponse(String url) {
      try {
         ResourceCache.CacheEntry entry = this.entries.get(url);
         if (entry == null) {
            return null;
         } else {
            File file = new File(this.cacheDir.getPath() + File.separator + entry.fileName);
            if (file.exists()) {
               if (System.currentTimeMillis() - file.lastModified() > entry.maxAgeMillis && this.reloadCount < 2) {
                  file.delete();
                  this.reloadCount++;
                  return this.loadResponse(url);
               } else {
                  WebResourceResponse response;
                  try {
                     response = new WebResourceResponse(entry.mimeType, entry.encoding, new FileInputStream(file));
                  } catch (FileNotFoundException ex) {
                     response = null;
                  }
                  return response;
               }
            } else {
               try {
                  NetworkUtil.getInstance();
                  if(NetworkUtil.isNetworkAvailable(this.activity) && this.fetchCount < 2) { // to check the network availability
                     ++ this.fetchCount;
                     this.download(url, entry);
                     // The recursive call serves the new file or, if the download left nothing,
                     // tries again. With fetchCount starting at 0, two failed downloads raise it
                     // to 2, and the third call returns null.
                     return this.loadResponse(url);
                  } else
                     return null;
               } catch (Exception e) {
                  return null;
               }
            }
         }
      } catch (Exception ex) {
         ex.printStackTrace();
         return null;
      }
   }

   /**
    * Describes one cached resource: its file name under the files directory, the MIME type and
    * encoding used for responses, and its maximum age.
    */
   private static final class CacheEntry {
      public String url;
      public String fileName;
      public String mimeType;
      public String encoding;
      public long maxAgeMillis;
      private String label;

      private CacheEntry(String url, String fileName, String mimeType, String encoding, String label) {
         this.url = url;
         this.fileName = fileName;
         this.mimeType = mimeType;
         this.encoding = encoding;
         this.maxAgeMillis = 432000000L; // five days in milliseconds
         this.label = label;
      }

   }
}
