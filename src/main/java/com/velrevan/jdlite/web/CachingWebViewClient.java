/*
 * Drives a WebView that serves one registered page from an on-disk cache and decides where each
 * tapped link goes. The constructor registers the page URL with a ResourceCache under a file name.
 * shouldInterceptRequest serves that file while it is under five days old, and onPageFinished then
 * hands the rendered markup to a JavaScript interface, unless an earlier error reported a cache
 * miss. shouldOverrideUrlLoading sends phone, mail, whatsapp-scheme, market and store links to
 * other apps. It loads http and https links itself with extra parameters, and closes the activity
 * for jdext.php links.
 */
package com.velrevan.jdlite.web;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.MailTo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.Html;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velrevan.jdlite.JdLiteMainActivity;
import com.velrevan.jdlite.JdliteHelper;
import com.velrevan.jdlite.NetworkUtil;

import java.io.File;
import java.net.URISyntaxException;

public final class CachingWebViewClient extends WebViewClient {
   private WebView popupView;
   private Activity activity = null;
   private ResourceCache cache = null;
   private String cacheFileName = "";
   /**
    * Set by onReceivedError and never cleared in this class, so after one cache-miss error every
    * later page finish skips the HTML hand-off.
    */
   private boolean cacheMissed = false;
   private FrameLayout container;
   private TextView messageView;
   private String message;
   private Context context;
   private WebView mainWebView;
   /**
    * Registration keys the cache by the exact url string, so only requests for that same string
    * are answered from the file.
    */
   public CachingWebViewClient(Activity activity, String url, String fileName, String label, FrameLayout container, TextView textView, String message, WebView mainWebView) {
      this.activity = activity;
      this.context = activity;
      this.cache = new ResourceCache(activity);
      this.cacheFileName = fileName;
      this.container = container;
      this.cacheMissed = false;
      this.messageView = textView;
      this.message = message;
      this.mainWebView = mainWebView;
      this.cache.register(url, fileName, "text/html", "UTF-8", label);
   }

   public final void onPageFinished(WebView view, String url) {
      mainWebView.setVisibility(View.VISIBLE);
      if (!this.cacheMissed) {
         // Reads the full document markup, wraps it in html tags and passes it as one string to
         // the showHTML method of the JdLiteInterface object in the page.
         view.loadUrl("javascript:window.JdLiteInterface.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');");
      }
   }

   public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
      try {
         // Only a description containing ERR_CACHE_MISS changes state; a null description throws
         // inside the try and is just logged.
         if (description.contains("ERR_CACHE_MISS")) {
            this.cacheMissed = true;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }
   }

   @TargetApi(Build.VERSION_CODES.M)
   public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
      int errorCode = error.getErrorCode();
      String errorDescription = error.getDescription().toString();
      String url = request.getUrl().toString();
      this.onReceivedError(view, errorCode, errorDescription, url);
   }

   public final void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
      // Only SSL_INVALID asks the user to update the system WebView; every other SSL error cancels
      // the load with no dialog.
      if (error.getPrimaryError() == SslError.SSL_INVALID) {
         builder.setTitle("Justdial");
         builder.setMessage("Please update your Android Webview to run JD Lite App.");
         builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int whichButton) {
               try {
                  Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.webview"));
                  CachingWebViewClient.this.activity.startActivity(updateIntent);
               } catch (Exception e) {
               }

               // The load is cancelled and the activity closed even if the store page could not be
               // opened.
               handler.cancel();
               CachingWebViewClient.this.activity.finish();
            }
         });
         builder.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
            public final void onClick(DialogInterface dialog, int which) {
               handler.cancel();
               CachingWebViewClient.this.activity.finish();
            }
         });
         builder.create().show();
      } else {
         handler.cancel();
      }
   }

   @TargetApi(Build.VERSION_CODES.M)
   public final WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
      String url = request.getUrl().toString();
      return this.shouldInterceptRequest(view, url);
   }

   public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {

      // The file's age alone chooses between cache, network and deletion. A missing file sends the
      // request straight to the network, and nothing here creates the file.
      File cacheFile = new File(this.activity.getFilesDir().getPath() + File.separator + this.cacheFileName);
      if (cacheFile.exists()) {
         // 432000000 ms is five days, the same limit as a cache entry's maximum age. A stale file
         // is therefore deleted here, and the request left to the WebView, before the cache's own
         // age check sees it.
         if (System.currentTimeMillis() - cacheFile.lastModified() > 432000000L) {
            cacheFile.delete();
            return super.shouldInterceptRequest(view, url);
         } else {
            // Returns null for any url other than the registered one, so other resources still
            // load normally.
            return this.cache.getResponse(url);
         }
      } else {
         return null;
      }
   }

   /**
    * Returns true when the link is handled here and false to let the WebView load it. http, https,
    * intent and unknown schemes all return true, because any load for them is done explicitly
    * through view.loadUrl.
    */
   public final boolean shouldOverrideUrlLoading(WebView view, String url) {
      Uri uri = Uri.parse(url);
      boolean bReturn = false;

      if(url.startsWith("tel:")) {
         // ACTION_DIAL opens the dialer with the number filled in rather than placing the call.
         Intent i = new Intent(Intent.ACTION_DIAL);
         i.setData(Uri.parse(url));
         i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
         context.startActivity(i);
         return true;
      }
      else if(url.startsWith("mailto:")) {
         MailTo.parse(url);
         Intent i = JdliteHelper.createViewIntent(url);
         context.startActivity(i);
         return true;
      }

      if (uri.getScheme().equalsIgnoreCase("whatsapp")) {
         try {
            // The link is parsed as an intent URI. Clearing the component and selector and adding
            // the browsable category makes it resolve only by its action and data, not by a named
            // target.
            Intent whatsappIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            whatsappIntent.addCategory(Intent.CATEGORY_BROWSABLE);
            whatsappIntent.setComponent(null);
            whatsappIntent.setSelector(null);
            if (whatsappIntent.resolveActivity(this.activity.getPackageManager()) != null) {
               context.startActivity(whatsappIntent);
            } else {
               // With no app able to handle the link, the app's store listing is opened, first
               // through the market scheme and, if that has no handler, through the web address.
               try {
                  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.whatsapp")));
               } catch (ActivityNotFoundException e) {
                  context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=com.whatsapp")));
               }
            }
            bReturn = true;
         } catch (URISyntaxException exception) {
            bReturn = true;
         }
      } else {
         if (url.contains("https://play.google.com/store/apps/details?")) {
            try {
               // Tries an external handler for the store page and falls back to showing it inside
               // the WebView.
               context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
               bReturn = true;
            } catch (Exception e) {
               view.loadUrl(url);
               bReturn = false;
            }
         } else if (Uri.parse(url).getScheme().equals("market")) {
            try {
               Intent marketIntent = new Intent(Intent.ACTION_VIEW);
               marketIntent.setData(Uri.parse(url));
               context.startActivity(marketIntent);
               bReturn = true;
            } catch (ActivityNotFoundException e) {
               Uri marketUri = Uri.parse(url);
               view.loadUrl("http://play.google.com/store/apps/" + marketUri.getHost() + "?" + marketUri.getQuery());
               bReturn = false;
            }
         } else if (url.startsWith("http:") || url.startsWith("https:")) {

            // Any popup WebView is hidden and detached from the container before the main view
            // navigates.
            if(popupView != null) {
               popupView.setVisibility(View.GONE);
               container.removeView(popupView);
               popupView = null;
            }

            try {
               if (url.contains("jdext.php")) {

                  if (this.activity != null) {
                     String currentActivity = null;
                     // These defaults make a failed task lookup skip the relaunch below and only
                     // finish the activity.
                     int numRunning = 1;
                     try {
                        ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
                        currentActivity = activityManager.getRunningTasks(1).get(0).baseActivity.getClassName();
                        numRunning = activityManager.getRunningTasks(1).get(0).numRunning;
                     } catch (Exception e1) {
                        e1.printStackTrace();
                        numRunning = 1;
                        currentActivity = null;
                     }

                     // If ExternalWebviewActivity is the base of the top task and the only running
                     // activity, finishing it would leave the task empty. The main activity is
                     // therefore started first, with extras marking it as not the first launch.
                     if (currentActivity != null && !currentActivity.trim().isEmpty() && currentActivity.contains("ExternalWebviewActivity") && numRunning == 1) {
                        Intent mainIntent = new Intent(this.context, JdLiteMainActivity.class);
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mainIntent.putExtra("IsNotFirstTime", true);
                        mainIntent.putExtra("permissionasked",true);
                        this.context.startActivity(mainIntent);
                     }

                     this.activity.finish();
                     bReturn = true;
                  }
               } else if (url.contains("cnfrmpg=1")) {
                  if (message != null && message.trim().length() > 0) {
                     messageView.setText(Html.fromHtml(message));
                  }
                  // Confirmation pages then follow the same load path as other web links:
                  // parameters are added, and a network check shows a toast instead of loading
                  // when offline.
                  url = JdliteHelper.appendJdliteParams(url, context);
                  NetworkUtil.getInstance();
                  if (NetworkUtil.isNetworkAvailable(context)) { // to check the network availability
                     view.loadUrl(url);
                  } else {
                     JdliteHelper.showToast(context, "No internet connection");
                  }
                  bReturn = true;
               } else {
                  url = JdliteHelper.appendJdliteParams(url, context);
                  NetworkUtil.getInstance();
                  if (NetworkUtil.isNetworkAvailable(context)) { // to check the network availability
                     view.loadUrl(url);
                  } else {
                     JdliteHelper.showToast(context, "No internet connection");
                  }
                  bReturn = true;
               }
            } catch (Exception e2) {
               e2.printStackTrace();
            }
            // The link counts as handled even if an exception was caught above.
            bReturn = true;
         } else {
            if (url.startsWith("intent://")) {
               try {
                  Intent browserIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                  if (browserIntent != null) {
                     browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                     browserIntent.setComponent(null);
                     browserIntent.setSelector(null);
                     // A resolvable intent is started. Otherwise a non-blank browser_fallback_url
                     // is opened externally when it contains openexternal=1, and inside the
                     // WebView when it does not.
                     if (context.getPackageManager().resolveActivity(browserIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                        context.startActivity(browserIntent);
                     } else if (browserIntent.hasExtra("browser_fallback_url") && browserIntent.getStringExtra("browser_fallback_url") != null && browserIntent.getStringExtra("browser_fallback_url").trim().length() > 0) {
                        String fallbackUrl = browserIntent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl.contains("openexternal=1")) {
                           context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fallbackUrl)));
                        } else {
                           view.loadUrl(fallbackUrl);
                        }
                     }
                     bReturn = true;
                  }
               } catch (URISyntaxException e) {
               }
            }
            // Every other scheme is consumed here, so the WebView never tries to load it itself.
            bReturn = true;
         }
      }
      return bReturn;
   }

}
